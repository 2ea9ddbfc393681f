/*
 * Translates a TaskType enum constant into the relative path string for that request, such as
 * "user/login" or "paycost/refundlist", through one static lookup. The class declares no fields,
 * so calls share no state, need no order and depend only on their argument. Cases are loosely
 * grouped by the first path segment. A constant with no case yields null rather than an error.
 * Several constants share one string, so a returned path cannot be mapped back to a single
 * constant.
 */
package com.model;

/**
 * Declares no fields or constructor, so there is nothing to set up before use and getMethodName is
 * reached statically.
 */
public class InterfaceNameHandler {
	/**
	 * Returns the path mapped to type by walking the switch below, where each case assigns result
	 * and then breaks. For example, TaskOrMethod_UserLogin reaches the case that sets
	 * "user/login", and that string is returned unchanged. A null type throws NullPointerException
	 * as soon as the switch evaluates it, as Java does for any switch on a null enum. A constant
	 * without a case falls to default and the method returns null, so callers must check the
	 * result before using it.
	 */
	public static String getMethodName(TaskType type){
		// Starts as null because the default branch assigns nothing, which makes null the answer
		// for any unlisted constant.
		String result = null;
		// Java does not require a switch statement to cover every enum constant, so a TaskType
		// value added without a case here compiles and maps to null. Case labels must be unique,
		// so each constant appears at most once, and the order of the cases does not change which
		// string is returned.
		switch(type){
		
		
		// The strings are spelled out one by one and cannot be derived from the constant names,
		// because wording and casing differ. For instance, TaskOrMethod_SecondHandandLostPublish
		// further down gives "secondhandandlost/sendSecond", so every new mapping needs its own
		// explicit case.
		case TaskOrMethod_SettingsGet:
			result = "settings/get";
			break;
		// Paths under "user/" start here, but they are not all kept together: friends, photo
		// upload and deletion, new registration and the verify calls appear in later blocks, so
		// search the whole switch before adding a user path.
		case TaskOrMethod_UserGetUser:
			result = "user/getUser";
			break;
		case TaskOrMethod_UserLogin:
			result = "user/login";
			break;
		case TaskOrMethod_UserLogout:
			result = "user/logout";
			break;
		case TaskOrMethod_UserRegister:
			result = "user/register";
			break;
		case TaskOrMethod_UserGetPhoto:
			result = "user/getPhoto";
			break;
		case TaskOrMethod_UserCheckName:
			result = "user/checkName";
			break;
		case TaskOrMethod_UserGetCode:
			result = "user/getCode";
			break;
		// The string is returned character for character, including the all-lowercase
		// "verifyimage" beside camelCase neighbours such as "user/sendPhoneCode".
		case TaskOrMethod_UserVerifyimage:
			result = "user/verifyimage";
			break;
		case TaskOrMethod_UserSendPhoneCode:
			result = "user/sendPhoneCode";
			break;
		case TaskOrMethod_UserCheckCode:
			result = "user/checkCode";
			break;
		case TaskOrMethod_UserResetPwd:
			result = "user/resetPwd";
			break;
		case TaskOrMethod_UserSetProfile:
			result = "user/setProfile";
			break;
		case TaskOrMethod_UserSetProperties:
			result = "user/setProperties";
			break;
		case TaskOrMethod_UserListIntegrals:
			result = "user/listIntegrals";
			break;
		case TaskOrMethod_UserShare:
			result = "user/share";
			break;
		case TaskOrMethod_UserUntreated:
			result = "user/untreated";
			break;
		case TaskOrMethod_UserOrdersCount:
			result = "user/ordersCount";
			break;
		case TaskOrMethod_UserUpdatePwd:
			result = "user/updatePwd";
			break;
		case TaskOrMethod_UserBangdingPhone:
			result = "user/bangdingPhone";
			break;
		// The "mycampus/" and "campus/" prefixes are separate strings, and a constant's name does
		// not show which of the two it maps to.
		case TaskOrMethod_MycampusSearch:
			result = "mycampus/search";
			break;
		case TaskOrMethod_MycampusMoreServers:
			result = "mycampus/moreServers";
			break;
		case TaskOrMethod_MycampusMoreInformations:
			result = "mycampus/moreInformations";
			break;
		case TaskOrMethod_MycampusMoreActivities:
			result = "mycampus/moreActivities";
			break;
		case TaskOrMethod_CampusListTypes:
			result = "campus/listTypes";
			break;
		case TaskOrMethod_CampusListServers:
			result = "campus/listServers";
			break;
		case TaskOrMethod_CampusFavorites:
			result = "campus/favorites";
			break;
		case TaskOrMethod_CampusGetServer:
			result = "campus/getServer";
			break;
		case TaskOrMethod_ActivityListActivities:
			result = "activity/listActivities";
			break;
		case TaskOrMethod_ActivityGetActivity:
			result = "activity/getActivity";
			break;
		// Sits apart from the other "mycampus/" cases. Where a case is placed has no effect on the
		// lookup.
		case TaskOrMethod_MycampusGet:
			result = "mycampus/get";
			break;
		case TaskOrMethod_HobbygroupListTypes:
			result = "hobbygroup/listTypes";
			break;
		case TaskOrMethod_HobbygroupListHobbyGroups:
			result = "hobbygroup/listHobbyGroups";
			break;
		case TaskOrMethod_HobbygroupGetHobbyGroup:
			result = "hobbygroup/getHobbyGroup";
			break;
		case TaskOrMethod_HobbygroupListPosts:
			result = "hobbygroup/listPosts";
			break;
		case TaskOrMethod_HobbygroupDeletePosts:
			result = "hobbygroup/deletePosts";
			break;
		case TaskOrMethod_HobbygroupRepliedPosts:
			result = "hobbygroup/repliedPosts";
			break;
		case TaskOrMethod_InformationListInformations:
			result = "information/listInformations";
			break;
		case TaskOrMethod_InformationGetInformation:
			result = "information/getInformation";
			break;
		case TaskOrMethod_DiscussListDiscussions:
			result = "discuss/listDiscussions";
			break;
		case TaskOrMethod_DiscussSendDiscussion:
			result = "discuss/sendDiscussion";
			break;
		case TaskOrMethod_DiscussDeleteDiscussion:
			result = "discuss/deleteDiscussion";
			break;
		case TaskOrMethod_CommunityListCommunities:
			result = "community/listCommunities";
			break;
		case TaskOrMethod_CommunityGetCommunity:
			result = "community/getCommunity";
			break;
		case TaskOrMethod_FavoriteApply:
			result = "favorite/apply";
			break;
		case TaskOrMethod_FavoriteMallApply:
			result = "favorite/mallApply";
			break;
		case TaskOrMethod_FavoriteList:
			result = "favorite/list";
			break;
		case TaskOrMethod_FavoriteMallList:
			result = "favorite/mallList";
			break;
		case TaskOrMethod_HobbygroupSendPost:
			result = "hobbygroup/sendPost";
			break;
		// This constant's enum spelling starts with a lowercase "hobbygroup", but its string uses
		// the same "hobbygroup/" prefix as the neighbouring cases.
		case TaskOrMethod_hobbygroupGetPost:
			result = "hobbygroup/getPost";
			break;
		case TaskOrMethod_HobbygroupAgrenPosts:
			result = "hobbygroup/agrenPosts";
			break;
		// This value has three segments, "campus", "mlhs" and "types". Any code that splits
		// results on "/" cannot assume exactly two parts.
		case TaskOrMethod_CampusMlhsTypes:
			result = "campus/mlhs/types";
			break;
		case TaskOrMethod_MessageClassifiedMsgs:
			result = "message/classifiedMsgs";
			break;
		case TaskOrMethod_MessageListAdminMsgs:
			result = "message/listAdminMsgs";
			break;
		case TaskOrMethod_MessageListChat:
			result = "message/listChat";
			break;
		case TaskOrMethod_MessageSendMsg:
			result = "message/sendMsg";
			break;
		case TaskOrMethod_MessageUpdateMsgStatus:
			result = "message/updateMsgStatus";
			break;
		case TaskOrMethod_UserListFriends:
			result = "user/listFriends";
			break;
		case TaskOrMethod_UserListQuasiFriends:
			result = "user/listQuasiFriends";
			break;
		case TaskOrMethod_InformationListTypes:
			result = "information/listTypes";
			break;
		case TaskOrMethod_UserApprove:
			result = "user/approve";
			break;
		case TaskOrMethod_UserApply:
			result = "user/apply";
			break;
		// These two labels fall through to one assignment, so both the mall upload and the plain
		// upload constant yield "user/uploadPhoto". The returned string alone cannot tell them
		// apart. Putting any statement between the two labels would end that sharing.
		case TaskOrMethod_UserMallUploadPhoto:
		case TaskOrMethod_UserUploadPhoto:
			result = "user/uploadPhoto";
			break;
		case TaskOrMethod_UserDeletePhoto:
			result = "user/deletePhoto";
			break;
		case TaskOrMethod_MessageListMsgs:
			result = "message/listMsgs";
			break;
			
			
			
		// Uses the prefix "setting/" while TaskOrMethod_SettingsGet and
		// TaskOrMethod_SettingsGetPayShow use "settings/". Each string is returned exactly as
		// spelled.
		case TaskOrMethod_SettingGetDictionary:
			result = "setting/getDictionary";
			break;
		case TaskOrMethod_SurveyHome:
			result = "survey/home";
			break;
		case TaskOrMethod_SurveyGetTopic:
			result = "survey/getTopic";
			break;
		case TaskOrMethod_SurveySubmit:
			result = "survey/submit";
			break;
		case TaskOrMethod_EnrolProgress:
			result = "enrol/progress";
			break;
		case TaskOrMethod_EnrolListqa:
			result = "enrol/listqa";
			break;
		case TaskOrMethod_CourseListCourse:
			result = "course/listCourse";
			break;
		case TaskOrMethod_ReportSaveReport:
			result = "report/saveReport";
			break;
		case TaskOrMethod_VoteGetVoteTopic:
			result = "vote/getVoteTopic";
			break;
		case TaskOrMethod_VoteVoteSubmit:
			result = "vote/voteSubmit";
			break;	
			
			
			
		// Goods, shop, shopping-car, order and address paths begin here. Each one uses its own
		// camelCase prefix such as "goodsType/" or "userAddress/".
		case TaskOrMethod_MallHomeHome:
			result = "mallHome/home";
			break;
		case TaskOrMethod_GoodsTypeListGoodsType:
			result = "goodsType/listGoodsType";
			break;
		case TaskOrMethod_ShopShopData:
			result = "shop/shopData";
			break;
		case TaskOrMethod_GoodsListGoods:
			result = "goods/listGoods";
			break;
		case TaskOrMethod_GoodsGoodsData:
			result = "goods/goodsData";
			break;
		case TaskOrMethod_ShoppingCarSaveShoppingCar:
			result = "shoppingCar/saveShoppingCar";
			break;
		case TaskOrMethod_ShoppingCarListShoppingCar:
			result = "shoppingCar/listShoppingCar";
			break;
		case TaskOrMethod_OrdersSaveOrders:
			result = "orders/saveOrders";
			break;
		// Similar names map to different strings. This case gives "orders/saveNewOrders",
		// TaskOrMethod_SaveNewOrders gives "common/saveNewOrders", and
		// TaskOrMethod_GroupBuyingSaveNewOrder gives "groupbuying/saveNewOrders". Choosing a
		// constant by its name alone can select the wrong path.
		case TaskOrMethod_OrdersSaveNewOrders:
			result = "orders/saveNewOrders";
			break;
		case TaskOrMethod_UserAddressListUserAddress:
			result = "userAddress/listUserAddress";
			break;
		case TaskOrMethod_OrdersListOrders:
			result = "orders/listOrders";
			break;
		case TaskOrMethod_UserAddressSaveUserAddress:
			result = "userAddress/saveUserAddress";
			break;
		case TaskOrMethod_UserAddressUpdateUserAddress:
			result = "userAddress/updateUserAddress";
			break;
		case TaskOrMethod_UserAddressDelUserAddress:
			result = "userAddress/delUserAddress";
			break;
		case TaskOrMethod_ShopListShop:
			result = "shop/listShop";
			break;
		case TaskOrMethod_HotRecommendlistGoods:
			result = "hotRecommend/listGoods";
			break;
		case TaskOrMethod_ShoppingCarDelShoppingCar:
			result = "shoppingCar/delShoppingCar";
			break;	
		case TaskOrMethod_Shop_ListShopType:
			result = "shop/listShopType";
			break;	
		case TaskOrMethod_ShoppingCarCheckGoods:
			result = "shoppingCar/checkGoods";
			break;	
		case TaskOrMethod_Goods_GoodsEvaluate:
			result = "goods/goodsEvaluate";
			break;	
		case TaskOrMethod_CustomGoodsList:
			result = "customgoods/goodsList";
			break;


		// The second-hand and recruit entries each cover list, send, delete, finish and get. The
		// constants say Publish and Details where the strings say "sendSecond"/"sendRecruit" and
		// "getSecond"/"getRecruit".
		case TaskOrMethod_SecondHandandLost:
			result="secondhandandlost/listSecond";
			break;
		case TaskOrMethod_SecondHandandLostDelete:
			result="secondhandandlost/deleteSecond";
			break;
		case TaskOrMethod_SecondHandandLostPublish:
			result="secondhandandlost/sendSecond";
			break;
		case TaskOrMethod_SecondHandandLostFinish:
			result="secondhandandlost/finishSecond";
			break;
		case TaskOrMethod_SecondHandandLostDetails:
			result="secondhandandlost/getSecond";
			break;
		case TaskOrMethod_RecruitServiceList:
			result="recruit/listRecruit";
			break;
		case TaskOrMethod_RecruitServiceSend:
			result="recruit/sendRecruit";
			break;
		case TaskOrMethod_RecruitServiceDelete:
			result="recruit/deleteRecruit";
			break;
		case TaskOrMethod_RecruitServiceFinish:
			result="recruit/finishRecruit";
			break;
		case TaskOrMethod_RecruitServiceDetails:
			result="recruit/getRecruit";
			break;
			
			
		// The constant name and the string share no wording here: TaskOrMethod_GetEnglishScore
		// maps to "thirdparty/getCET".
		case TaskOrMethod_GetEnglishScore:
			result = "thirdparty/getCET";
			break;
		case TaskOrMethod_CommonServerInfo:
			result = "common/getCommonServer";
			break;
		case TaskOrMethod_CommonServerSubmit:
			result = "common/submitCommonServer";
			break;
		// "getway" is a single segment with no slash, unlike almost every other value in this
		// switch.
		case TaskOrMethod_GetWay:
			result = "getway";
			break;
		case TaskOrMethod_OneCardSolutionGetCard:
			result = "card/getCard";
			break;
		case TaskOrMethod_OneCardSolutionList:
			result = "card/getConsumeOrSave";
			break;
		case TaskOrMethod_OneCardSolutionReportLoss:
			result = "card/custLoss";
			break;
		case TaskOrMethod_OrdersEvaluateOrders:
			result = "orders/evaluateOrders";
			break;
		case TaskOrMethod_OrdersUpdateOrderStatus:
			result = "orders/updateOrderStatus";
			break;
		case TaskOrMethod_CommonGetPayUrl:
			result = "common/getPayUrl";
			break;
		case TaskOrMethod_ApplyCommunity:	
			result = "community/applyCommunity";
			break;
		case TaskOrMethod_CommunityGetStructure:
			result = "community/getStructure";
			break;
		case TaskOrMethod_CommunityGetUserStructure:
			result = "community/getUserCommunity";
			break;
		case TaskOrMethod_QualityCountCredits:
			result = "quality/countCredits";
			break;
		case TaskOrMethod_QualityActivityList:
			result = "quality/activityList";
			break;
		case TaskOrMethod_QualityGetActivity:
			result = "quality/getActivity";
			break;
		case TaskOrMethod_QualityDetailedCredits:
			result = "quality/detailedCredits";
			break;
		case TaskOrMethod_QualityCheckActivity:
			result = "quality/checkActivity";
			break;
		case TaskOrMethod_LeaveSchoolActivity:
			result = "procedures/leaveSchool";
			break;
		case TaskOrMethod_LeaveSchoolHomeActivity:
			result = "procedures/leaveSchool_home";
			break;
		case TaskOrMethod_LeaveSchoolGetLeaveSchoolServiceInfo:
			result = "procedures/getLeaveSchoolServiceInfo";
			break;
		case TaskOrMethod_AppmenubarGetAppMenuBar:
			result = "appmenubar/getAppMenuBar";
			break;
		case TaskOrMethod_InformationGetInformationList:
			result = "information/getInformationList";
			break;
		case TaskOrMethod_CampusGetHomePage:
			result = "campus/getHomePage";
			break;
		case TaskOrMethod_CampusGetListTypes:
			result = "campus/getListTypes";
			break;
		case TaskOrMethod_SearchSearch:
			result = "search/search";
			break;
		case TaskOrMethod_StumessageGetHomePage:
			result = "stumessage/getHomePage";
			break;
		case TaskOrMethod_StumessageGetCommunityList:
			result = "stumessage/getCommunityList";
			break;
		case TaskOrMethod_StumessageGetActivityList:
			result = "stumessage/getActivityList";
			break;
		case TaskOrMethod_GetPayTypeParams:
			result = "orders/getPayTypeParams";
			break;
		case TaskOrMethod_SaveNewOrders:
			result = "common/saveNewOrders";
			break;
		// Returns the singular "common/getPayTypeParam". The "orders/", "paycost/", "groupbuying/"
		// and "repair/" cases use the plural "getPayTypeParams". The string is returned as
		// spelled.
		case TaskOrMethod_GetPayDataParams:
			result = "common/getPayTypeParam";
			break;
		case TaskOrMethod_UpdataOrderGoods:
			result = "orders/updateOrderGoods";
			break; 
		// Returns the same "search/search" as TaskOrMethod_SearchSearch, so the result cannot show
		// which of the two constants was passed.
		case TaskOrMethod_SecondHandSerach:
			result = "search/search";
			break;
		// The "paycost/" entries start here. Their strings are mostly lowercase ("itemlist",
		// "indexdata"), unlike the camelCase constant names.
		case TaskOrMethod_GetWaitPayList:
			result = "paycost/list";
			break;
		case TaskOrMethod_GetPayDetail:
			result = "paycost/itemlist";
			break;
		case TaskOrMethod_GetRefundDetail:
			result = "paycost/refundlist";
			break;
		case TaskOrMethod_PayHomePage:
			result = "paycost/indexdata";
			break;
		// Shares "paycost/refundlist" with TaskOrMethod_GetRefundDetail above, so both constants
		// produce an identical string.
		case TaskOrMethod_GetWaitPayRefundList:
			result = "paycost/refundlist";
			break;
		case TaskOrMethod_GetWaitPayCenterParams:
			result = "paycost/getPayTypeParams";
			break;
		// The constant names newcomers, but the string is "schoolInfo/getSchoolInfo", so the
		// prefix cannot be worked out from the name.
		case TaskOrMethod_GetNewcomersInform:
			result = "schoolInfo/getSchoolInfo";
			break;
		case TaskOrMethod_NewcomersEnrollist:
			result = "enrol/enrollist";
			break;
		case TaskOrMethod_EnrolGetEnrol:
			result = "enrol/getEnrol";
			break;
		case TaskOrMethod_EnrolRealNamePhone:
			result = "enrol/realNamePhone";
			break;
		case TaskOrMethod_EnrolTakeRoomKey:
			result = "enrol/takeRoomKey";
			break;
		case TaskOrMethod_EnrolSaveStudentInfo:
			result = "enrol/saveStudentInfo";
			break;
		case TaskOrMethod_EnrolGetStudentInfo:
			result = "enrol/getStudentInfo";
			break;
		case TaskOrMethod_GoodsListTypeGoods:
			result = "goods/listTypeGoods";
			break;
		case TaskOrMethod_GreenChannelSave:
			result = "greenChannel/save";
			break;
		case TaskOrMethod_SettingsGetPayShow:
			result = "settings/getPayShow";
			break;
		case TaskOrMethod_PayCostBankList:
			result = "paycost/bankList";
			break;
		case TaskOrMethod_PayCostAddBankCard:
			result = "paycost/addBankCard";
			break;
		case TaskOrMethod_PayCostUserBankList:
			result = "paycost/userBankList";
			break;
		case TaskOrMethod_PayCostRemoveBankCard:
			result = "paycost/removeBankCard";
			break;
		case TaskOrMethod_PayCostSaveRefund:
			result = "paycost/saverefund";
			break;
		case TaskOrMethod_UserNewregister:
			result = "user/newregister";
			break;
		case TaskOrMethod_UserVerifyUserType:
			result = "user/verifyUserType";
			break;
		case TaskOrMethod_UserGetOrganization:
			result = "user/getOrganization";
			break;
		case TaskOrMethod_UserGetStaff:
			result = "user/getStaff";
			break;
		case TaskOrMethod_UserVerifyPatriarch:
			result = "user/verifyPatriarch";
			break;
		case TaskOrMethod_CommonWorkGetCommonWork:
			result = "commonwork/getCommonWork";
			break;
		case TaskOrMethod_CommonWorkSubmitCommonWork:
			result = "commonwork/submitCommonWork";
			break;
		case TaskOrMethod_CommonWorkCancelCommonWork:
			result = "commonwork/cancelCommonWork";
			break;
		case TaskOrMethod_CommonWorkGetCommonWorkQuestion:
			result = "commonwork/getCommonWorkQuestion";
			break;
		case TaskOrMethod_CommonWorkGetApprovalList:
			result = "commonwork/getApprovalList";
			break;
		// Although the constant says ActivityList, the string is "groupbuying/goodsList". The
		// group-buying block otherwise keeps constant and path names closely aligned.
		case TaskOrMethod_GroupBuyingGetActivityList:
			result = "groupbuying/goodsList";
			break;
		case TaskOrMethod_GroupBuyingGetGoodsInfo:
			result = "groupbuying/getGoodsInfo";
			break;
		case TaskOrMethod_GroupBuyingSaveNewOrder:
			result = "groupbuying/saveNewOrders";
			break;
		case TaskOrMethod_GroupBuyingGetPayTypeParams:
			result = "groupbuying/getPayTypeParams";
			break;
		case TaskOrMethod_GroupBuyingListOrder:
			result = "groupbuying/listOrders";
			break;
		case TaskOrMethod_GroupBuyingEvaluateOrders:
			result = "groupbuying/evaluateOrders";
			break;
		case TaskOrMethod_GroupBuyingGoodsEvaluate:
			result = "groupbuying/goodsEvaluate";
			break;
		case TaskOrMethod_GroupBuyingGetBuyingCode:
			result = "groupbuying/getBuyingCode";
			break;
		case TaskOrMethod_GroupBuyingGetOrderInfo:
			result = "groupbuying/getOrderInfo";
			break;
		case TaskOrMethod_GroupBuyingConfirmOrder:
			result = "groupbuying/confirmOrder";
			break;
		case TaskOrMethod_GroupBuyingOrderIsExist:
			result = "groupbuying/orderIsExist";
			break;
		case TaskOrMethod_HomepageGethomelist:
			result = "homepage/gethomelist";
			break;
		case TaskOrMethod_AppmenubarColumnOneClick:
			result = "appmenubar/columnOneClick";
			break;
		case TaskOrMethod_CampusServerPageView:
			result = "campus/serverPageView";
			break;
		case TaskOrMethod_UserAddressGetBuildingList:
			result = "userAddress/getBuildingList";
			break;
		case TaskOrMethod_stumessageGetInformations:
			result = "stumessage/getInformations";
			break;
		case TaskOrMethod_CommonAppPayNotify:
			result="common/appPayNotify";
			break;
		// This value and the cancel and delete cases just below start with "/".
		// TaskOrMethod_GetHotShopTypeList and TaskOrMethod_ShopAndOrdersRemindOrders, under the
		// same "ShopAndOrders" prefix, do not. Every string is returned exactly as written,
		// leading slash included.
		case TaskOrMethod_PingNotifyPayResult:
			result="/pingNotify/payResult";
			break;
		case TaskOrMethod_CancelOrders:
			result="/ShopAndOrders/cancelOrders";
			break;
		case TaskOrMethod_DeleteOrders:
			result="/ShopAndOrders/deleteOrders";
			break;
		case TaskOrMethod_GetHotShopTypeList:
			result="ShopAndOrders/getHotShopTypeList";
			break;
		case TaskOrMethod_ShopAndOrdersRemindOrders:
			result = "ShopAndOrders/remindOrders";
			break;
		// The two dorm constants are named after enrolment but map to the separate prefix "dorm/",
		// not "enrol/".
		case TaskOrMethod_EnrolDormList:
			result="dorm/list";
			break;
		case TaskOrMethod_EnrolDormSave:
			result="dorm/save";
			break;
		// The TaskOrMethod_Api cases from here through TaskOrMethod_ApiGetStudentInfo return the
		// same strings as TaskOrMethod_NewcomersEnrollist, TaskOrMethod_EnrolGetEnrol,
		// TaskOrMethod_EnrolSaveStudentInfo and TaskOrMethod_EnrolGetStudentInfo earlier. Only
		// TaskOrMethod_ApiCheckRealName brings a path not seen elsewhere, "enrol/checkRealName".
		case TaskOrMethod_ApiEnrollist:
			result="enrol/enrollist";
			break;
		case TaskOrMethod_ApiGetEnrol:
			result = "enrol/getEnrol";
			break;
		case TaskOrMethod_ApiSaveStudentInfo:
			result="enrol/saveStudentInfo";
			break;
		case TaskOrMethod_ApiGetStudentInfo:
			result="enrol/getStudentInfo";
			break;
		case TaskOrMethod_ApiCheckRealName:
			result="enrol/checkRealName";
			break;
		// The method segment starts with a capital letter, "CancelUpdateOrderGoods", while
		// "orders/updateOrderGoods" above does not. The case is kept as written.
		case TaskOrMethod_CancelUpdateOrderGoods:
			result="orders/CancelUpdateOrderGoods";
			break;
		case TaskOrMethod_GetRefundInfo:
			result="orders/getRefundInfo";
			break;
		case TaskOrMethod_AchievementApplyExamList:
			result="achievement/applyExamList";
			break;
		case TaskOrMethod_AchievementGetFinalYear:
			result = "achievement/getFinalYear";
			break;
		case TaskOrMethod_AchievementFinalExamList:
			result="achievement/finalExamList";
			break;
		case TaskOrMethod_AchievementGetFinalExam:
			result="achievement/getFinalExam";
			break;
		// The intern and intern-log cases use varied spacing after case, which has no effect.
		// TaskOrMethod_InternLog_SaveInternLog maps to the shorter "internLog/saveLog".
		case  TaskOrMethod_Internlist:
			result="intern/list";
			break;
		case  TaskOrMethod_InternPublish:
			result="intern/getInternPublish";
			break;
		case  TaskOrMethod_SubmitInternPublish:
			result="intern/submitInternPublish";
			break;
		case   TaskOrMethod_InternHistory:
			result="intern/internHistory";
			break;
		case   TaskOrMethod_internLog_list:
			result="internLog/list";
			break;
		case  TaskOrMethod_InternLog_GetInternLog:
			result="internLog/getInternLog";
			break;
		case   TaskOrMethod_InternLog_SaveInternLog:
			result="internLog/saveLog";
			break;
		case   TaskOrMethod_SchoolmatecenterGethomelist:
			result="schoolmatecenter/gethomelist";
			break;
		case  TaskOrMethod_SchoolmatecenterSchoolorganization:
			result="schoolmatecenter/schoolorganization";
			break;
		case   TaskOrMethod_DonationList:
			result="donation/list";
			break;
		case   TaskOrMethod_DonationListGetAlumniDonation:
			result="donation/getAlumniDonation";
			break;
		case   TaskOrMethod_DonationListSubmitDonation:
			result="donation/submitDonation";
			break;
		case   TaskOrMethod_DonationGetWantDonation:
			result="donation/getWantDonation";
			break;
		case   TaskOrMethod_DonationAlumniHistory:
			result="donation/alumniHistory";
			break;
		case   TaskOrMethod_DonationIWantDonationHistory:
			result="donation/iWantDonationHistory";
			break;
		case   TaskOrMethod_DonationGetAlumniDetails:
			result="donation/getAlumniDetails";
			break;
		case   TaskOrMethod_DonationGetWantDetails:
			result="donation/getWantDetails";
			break;
		// The two contacts paths have three segments under "schoolmatecenter/", even though their
		// constants carry no schoolmatecenter prefix.
		case  TaskOrMethod_contactsList:
			result="schoolmatecenter/contacts/list";
			break;
		case   TaskOrMethod_ContactsGet:
			result="schoolmatecenter/contacts/get";
			break;
		case  TaskOrMethod_DonationDirectories:
			result="donation/donationDirectories";
			break;
		// Three segments, beginning with "combinationpage/", which appears in no constant name.
		// The online-teaching constants below say Tech while their prefix is "onlineTeach/".
		case   TaskOrMethod_Teachingcenter_Gethomelist:
			result="combinationpage/teachingcenter/gethomelist";
			break;
		case    TaskOrMethod_Teachingcenter_OnlineExamList:
			result="onlineExam/OnlineExamList";
			break;
		case    TaskOrMethod_ExamSchedule_GetExamSchedule:
			result="examSchedule/getExamSchedule";
			break;
		case    TaskOrMethod_Courseware_List:
			result="courseware/list";
			break;
		case     TaskOrMethod_Courseware_Detail:
			result="courseware/detail";
			break;
		case    TaskOrMethod_OnlineTechList:
			result="onlineTeach/onlineTechList";
			break;
		case   TaskOrMethod_OnlineTechInfo:
			result="onlineTeach/onlineTechInfo";
			break;
		case    TaskOrMethod_OnlineTeach_ChangeLikes:
			result="onlineTeach/changeLikes";
			break;
		// The plural constant TaskOrMethod_OnlineExam_OnlineExamInfos maps to the singular
		// "onlineExam/OnlineExamInfo", with capitalised method names like the other "onlineExam/"
		// entries.
		case    TaskOrMethod_OnlineExam_OnlineExamInfos:
			result="onlineExam/OnlineExamInfo";
			break;
		case   TaskOrMethod_OnlineExam_OnlineExamSubmit:
			result="onlineExam/OnlineExamSubmit";
			break;
		// The emergency-contacts cases cover list, add, update and delete, all under the lowercase
		// prefix "emergencycontacts/".
		case   TaskOrMethod_EmergencyContacts_List:
			result="emergencycontacts/list";
			break;
		case  TaskOrMethod_EmergencyContacts_Add:
			result="emergencycontacts/add";
			break;
		case   TaskOrMethod_EmergencyContacts_Update:
			result="emergencycontacts/update";
			break;
		case   TaskOrMethod_EmergencyContacts_Delete:
			result="emergencycontacts/delete";
			break;
			
		case   TaskOrMethod_RepairGetPayTypeParams:
			result="repair/getPayTypeParams";
			break;
			
		// Reached by every TaskType constant that has no case above. result stays null and is
		// returned as is, so an unmapped request produces null instead of an exception.
		default:
			break;
			
		}
		// The only exit. result holds the string assigned by the matching case, or null when
		// default was taken.
		return result;
	}
}
