/*
 * Shows a paged list of messages and opens a matching screen when one is tapped. A pull-to-refresh
 * or load-more request asks DataLoader for a page of 20, and the result comes back through
 * taskFinished. There it either replaces or extends mMsgArr, which the anonymous ContentAdapter
 * draws row by row according to each message's fromResource code. mPageNo and mIsReadMore are
 * shared between the request listeners and taskFinished, so a load-more must be answered before
 * the next one is sent to keep page numbers in step. Tapping an unread row marks it read both
 * locally and on the server before navigating.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.layout.PullToRefreshListView;
import com.layout.emoji.EmojiTextView;
import com.layout.emoji.EmojiUtils;
import com.model.Configs;
import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.pay.WaitPayCenterNewList;
import com.zc.hsxy.phaset.IdentifyRequestActivity;
import com.zc.hsxy.phaset.integral.IntegralWebViewActivity;
import com.zc.hsxy.phaset.unioffices.UniOfficesActivity;
import com.zc.hsxy.store.StoreGoodsMoreDetailsActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @功能描述 私信 列表
 */
public class MyMessageActivity extends BaseActivity {

	private PullToRefreshListView mListView;

	private ContentAdapter mListAdapter;
	/**
	 * Starts at 1; each refresh resets it to 1, and each load-more raises it before sending the
	 * request.
	 */
	private int mPageNo = 1;//列表页码
	/**
	 * Holds every message loaded so far; it is null until the first page arrives, and getCount
	 * then reports zero rows.
	 */
	private JSONArray mMsgArr;//消息列表
	/**
	 * Header row that shows the empty-list text; it is hidden while mMsgArr has any entries.
	 */
	private ViewGroup mHeaderMsgNotifyView;
	private boolean mIsReadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_message);
		initView();

	}

	protected void initView() {
		((TextView) findViewById(R.id.textview_title)).setText(getString(R.string.message_title));
		

		// Each row is filled from mMsgArr at the same position, and its title, body, icon and
		// unread dot are all set from that message.
		mListAdapter = new ContentAdapter() {

			// 获取列表行的View,
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// Recycled rows keep the visibility and background set for an earlier message, so
				// the switch below sets these again for each type it handles.
				if (convertView == null) {
					convertView = View.inflate(MyMessageActivity.this, R.layout.listcell_mymsg, null);
				}

				JSONObject tempJson = mMsgArr.optJSONObject(position);
				if (tempJson != null) {
					
					((EmojiTextView) convertView.findViewById(R.id.textview_content)).setEmojiText(tempJson.optString("content"));
					((TextView) convertView.findViewById(R.id.textview_date)).setText(Utils.friendlyTime(MyMessageActivity.this, tempJson.optLong("createDate")));
					
					// Where the icon and title come from: a "resource" object first, then a
					// "fromUser" object, and otherwise a blank image only for fromResource 1.
					if (tempJson.has("resource")) {
						JSONObject resourceJson = tempJson.optJSONObject("resource");
						if (resourceJson != null) {
							
							// For fromResource 15, the title shows the message text and the body
							// shows the resource's name, the reverse of every other type.
							if(tempJson.optInt("fromResource") != 15){
								((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(resourceJson.optString(resourceJson.has("nickName") ? "nickName" : "name"));
							}else{
								//商品消息需要显示当前消息
								((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(tempJson.optString("content"));
								((EmojiTextView) convertView.findViewById(R.id.textview_content)).setEmojiText(resourceJson.optString("name"));
								
								
							}
							// A resource that has "nickName" gets the round image style and its
							// "headImage"; any other resource uses "image" with the background
							// style.
							ImageLoader.getInstance().displayImage(resourceJson.optString(resourceJson.has("headImage") ? "headImage" : "image"), (ImageView) convertView.findViewById(R.id.imageview), resourceJson.has("nickName") ? ImageLoaderConfigs.displayImageOptionsRound : ImageLoaderConfigs.displayImageOptionsBg); 
						}
					}else if(tempJson.has("fromUser")){
						JSONObject userJson = tempJson.optJSONObject("fromUser");
						if(userJson != null){
							((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(userJson.optString("nickName"));
							ImageLoader.getInstance().displayImage(userJson.optString("headImage"), (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsRound);
						}
					}else if(tempJson.optInt("fromResource") == 1){
						ImageLoader.getInstance().displayImage("", (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsRound);
					}
					
					//根据消息类型来赋值
					switch (tempJson.optInt("fromResource")) {
					case 0://系统消息
						((View) convertView.findViewById(R.id.textview_content)).setVisibility(View.GONE);
						((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(tempJson.optString("content"));
						ImageLoader.getInstance().displayImage("", (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptions);
						convertView.findViewById(R.id.imageview).setBackgroundResource(R.drawable.information_system);

						break;
					case 13:
						((View) convertView.findViewById(R.id.textview_content)).setVisibility(View.GONE);
						((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(tempJson.optString("content"));
						ImageLoader.getInstance().displayImage("", (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptions);
						convertView.findViewById(R.id.imageview).setBackgroundResource(R.drawable.consultationicon);
						break;
					case 14:
						((View) convertView.findViewById(R.id.textview_content)).setVisibility(View.GONE);
						((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(tempJson.optString("content"));
						ImageLoader.getInstance().displayImage("", (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptions);
						convertView.findViewById(R.id.imageview).setBackgroundResource(R.drawable.feedbackicon);
						break;
					case 19://统一办公
						((View) convertView.findViewById(R.id.textview_content)).setVisibility(View.VISIBLE);
						// Only the text before the first "_des_" is shown; for example, "Leave
						// request_des_detail" displays "Leave request", and content without the
						// marker is shown whole.
						try {
							((EmojiTextView) convertView.findViewById(R.id.textview_content)).setEmojiText(tempJson.optString("content").split("_des_")[0]);
						} catch (Exception e) {
							e.printStackTrace();
							((EmojiTextView) convertView.findViewById(R.id.textview_content)).setEmojiText(tempJson.optString("content"));
						}
						((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(getResources().getString(R.string.message_tybs));
						ImageLoader.getInstance().displayImage("", (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptions);
						convertView.findViewById(R.id.imageview).setBackgroundResource(R.drawable.icon_work);
						break;

					case 26:
						((View) convertView.findViewById(R.id.textview_content)).setVisibility(View.VISIBLE);
						((EmojiTextView) convertView.findViewById(R.id.textview_content)).setEmojiText(tempJson.optString("content"));
						((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(getResources().getString(R.string.identify_msg));
						ImageLoader.getInstance().displayImage("", (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptions);
						convertView.findViewById(R.id.imageview).setBackgroundResource(R.drawable.icon_verification);

						break;
					case 27://积分消息
						String content = tempJson.optString("content");
						// Clears any icon background left on a recycled row, because this case
						// sets no icon of its own.
						convertView.findViewById(R.id.imageview).setBackgroundResource(0);


						// The text is split on the full-width colon. "Points：+10" gives the title
						// "Points：" and the body "+10". "Points：" with nothing after it splits to
						// one part, so it shows a title only. A third part, as in "a：b：c", is not
						// shown.
						if(!Utils.isTextEmpty(content) && content.contains("：")){
							String strArray[] = content.split("：");
							if(strArray != null){
								if(strArray.length == 1){
									((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(strArray[0]);
									((View) convertView.findViewById(R.id.textview_content)).setVisibility(View.GONE);
								}else{
									((View) convertView.findViewById(R.id.textview_content)).setVisibility(View.VISIBLE);
									((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(strArray[0] + "：");
									((EmojiTextView) convertView.findViewById(R.id.textview_content)).setEmojiText(strArray[1]);
								}
							}
						}else{
							((View) convertView.findViewById(R.id.textview_content)).setVisibility(View.GONE);
							((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(content);
						}

						break;

					case 46: //充值消息
						((View) convertView.findViewById(R.id.textview_content)).setVisibility(View.VISIBLE);
						((EmojiTextView) convertView.findViewById(R.id.textview_content)).setEmojiText(tempJson.optString("content"));
						((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(getResources().getString(R.string.message_charging));
						ImageLoader.getInstance().displayImage("", (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptions);
						convertView.findViewById(R.id.imageview).setBackgroundResource(R.drawable.icon_charging);

						break;

					case 47: //订单消息
						((View) convertView.findViewById(R.id.textview_content)).setVisibility(View.VISIBLE);



						((EmojiTextView) convertView.findViewById(R.id.textview_content)).setEmojiText(tempJson.optString("content"));

						((EmojiTextView) convertView.findViewById(R.id.textview_title)).setEmojiText(getResources().getString(R.string.message_order));
						ImageLoader.getInstance().displayImage("", (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptions);
						convertView.findViewById(R.id.imageview).setBackgroundResource(R.drawable.icon_cancel_order);

						break;

					default:
						((View) convertView.findViewById(R.id.textview_content)).setVisibility(View.VISIBLE);
						// Other types keep whatever title and image the resource branch set, and
						// only clear a leftover icon background.
						convertView.findViewById(R.id.imageview).setBackgroundResource(0);

						break;
					}
					

					//设置未读
					if (tempJson.has("status") && tempJson.optString("status").equalsIgnoreCase("10")) {
						((View) convertView.findViewById(R.id.view_unread)).setVisibility(View.GONE);
					} else {
						((View) convertView.findViewById(R.id.view_unread)).setVisibility(View.VISIBLE);
					}

				}
				return convertView;
			}

			//返回列表所有行数
			@Override
			public int getCount() {
				return mMsgArr == null ? 0 : mMsgArr.length();
			}
		};
		//个人聊天列表
		mListView = (PullToRefreshListView) findViewById(R.id.pullto_listview);
		
		// Added as a non-selectable header, so it cannot be clicked, and it stays hidden until
		// taskFinished finds the list empty.
		mHeaderMsgNotifyView = (ViewGroup) View.inflate(this, R.layout.header_my_chat, null);
		((TextView) mHeaderMsgNotifyView.findViewById(R.id.textview_msgnull)).setText(getResources().getString(R.string.message_null));
		mHeaderMsgNotifyView.setVisibility(View.GONE);

		mListView.addHeaderView(mHeaderMsgNotifyView, null, false);
		mListView.setAdapter(mListAdapter);
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh always asks again for page 1; taskFinished then replaces mMsgArr,
				// because mIsReadMore is false at that point.
				mPageNo = 1;
				HashMap<String, Object> maps = new HashMap<String, Object>();
				maps.put("pageNo", mPageNo);
				maps.put("pageSize", 20);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageClassifiedMsgs, maps, MyMessageActivity.this);
			}
		});

		// Load-more stays off until a full page of 20 arrives.
		mListView.setRemoreable(false);
		mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {

			@Override
			public void onRemore() {
				// The page number is raised before the request is sent; if the request fails,
				// taskFinished lowers it again.
				mPageNo += 1;
				// This flag tells taskFinished to append the next page to mMsgArr instead of
				// replacing it. It is cleared when that page arrives or fails.
				mIsReadMore = true;
				HashMap<String, Object> maps = new HashMap<String, Object>();
				maps.put("pageNo", mPageNo);
				maps.put("pageSize", 20);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageClassifiedMsgs, maps, MyMessageActivity.this);
			}
		});

		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

				// Subtracting two turns the list position into an index in mMsgArr. Header
				// positions give an index outside the array, so optJSONObject returns null and the
				// click does nothing.
				JSONObject tempJson = mMsgArr.optJSONObject(position - 2);
				if (tempJson != null) {
					
					// Unread messages are marked "10" locally, so the dot stays hidden when the
					// row is redrawn. The server is sent status "11" with the message id and its
					// fromResource code. This is done before any navigation.
					if (!tempJson.has("status") || !tempJson.optString("status").equalsIgnoreCase("10")) {
						try {
							tempJson.put("status", "10");
						} catch (Exception e) {

							e.printStackTrace();
						}
						// Hides the dot on the clicked view right away, without waiting for the
						// adapter to refresh.
						itemView.findViewById(R.id.view_unread).setVisibility(View.GONE);

						HashMap<String, Object> maps = new HashMap<String, Object>();
						maps.put("messageId", tempJson.optString("id"));
						maps.put("status", "11");
						maps.put("resourceType", tempJson.optString("fromResource"));
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageUpdateMsgStatus, maps, MyMessageActivity.this);
					}


					
					// The target screen is chosen by fromResource. Codes that have no case here go
					// to the default branch.
					switch (tempJson.optInt("fromResource")) {
					
					case 13:
						Intent openOnlineConsultIntent = new Intent(MyMessageActivity.this, OnlineConsultActivity.class);
						openOnlineConsultIntent.putExtra("resourceType", 13);
						openOnlineConsultIntent.putExtra("typeNum", tempJson.optString("typeNum"));
						startActivity(openOnlineConsultIntent);
						break;
						
					case 14:
						Intent mintent = new Intent(MyMessageActivity.this, FeedbackActivity.class);
						mintent.putExtra("isFeedback", true);
						startActivity(mintent);
						break;
						
					case 15:
						if(tempJson.has("resource")){
							JSONObject indentJson = tempJson.optJSONObject("resource");
							if (indentJson != null) {
								Intent intent = new Intent(MyMessageActivity.this,StoreGoodsMoreDetailsActivity.class);
									intent.putExtra("shopId", indentJson.optString("id"));
								startActivity(intent);
							} 
						}
						
						break;
						
					case 17://17	二手货，闲置品，失物招领
						if(tempJson.has("resource")){
							JSONObject goodsJson = tempJson.optJSONObject("resource");
							if (goodsJson != null) {
								
									Intent intent = new Intent(MyMessageActivity.this, SecondHandandLostDetailsActivity.class);
									intent.putExtra("goodsid", goodsJson.optString("id"));
									// A resource with no "type" is opened with type 1.
									intent.putExtra("nativeCode", goodsJson.optInt("type", 1));
									startActivity(intent);

								
							} 
						}
						break;

					case 19://19 统一办公
						// The work's id follows "_workId_" in the content; a message without it opens
						// nothing.
						String[] workParts = tempJson.optString("content").split("_workId_");
						// For example, "done_workId_42" splits into ["done", "42"] and opens the
						// work with id "42".
						if (workParts.length > 1) {
							Intent intentW = new Intent(MyMessageActivity.this, UniOfficesActivity.class)
							.putExtra("id", workParts[1]);
							startActivity(intentW);
						}
						break;


					case 21://21	招聘信息申请工作
						if(tempJson.has("resource")){
							JSONObject goodsJson = tempJson.optJSONObject("resource");
							if (goodsJson != null) {
									Intent intent = new Intent(MyMessageActivity.this, PublishRecruitDetailsActivity.class);
									intent.putExtra("id", goodsJson.optString("id"));
									startActivity(intent);


							} 
						}
						break;
						//验证通知
					case 26:
						Intent identityIntent = new Intent(MyMessageActivity.this, IdentifyRequestActivity.class);
						identityIntent.putExtra("id", tempJson.optString("id"));
						identityIntent.putExtra("fromId", tempJson.optString("fromId"));
						identityIntent.putExtra("content", tempJson.optString("content"));
						identityIntent.putExtra("verifyStatus", tempJson.optInt("verifyStatus", 1));
						// Request code 10021 is matched in onActivityResult, which reloads the
						// list when the screen returns RESULT_OK.
						startActivityForResult(identityIntent,10021);
						break;
						//积分赠送商品申请通知
					case 27:
						if(tempJson.has("resource")){
							JSONObject goodsJson = tempJson.optJSONObject("resource");
							if (goodsJson != null) {

								Intent pIntent = new Intent(MyMessageActivity.this, IntegralWebViewActivity.class);
								String code = Configs.ClientCode;
								// The page URL carries the user id, token and client code as query
								// parameters, followed by the resource's id.
								pIntent.putExtra("url",Configs.WebUrl+"integral/gift_details/gift_details.html"+"?XPS-UserId="+DataLoader.getInstance().getHeaderUsetId()
										+"&XPS-Token="+SharedPreferenceHandler.getXPSToken(MyMessageActivity.this)
										+"&XPS-ClientCode="+code
										+"&id="+goodsJson.optString("id"));
								startActivity(pIntent);

							}
						}
						break;

						
					
						
						//充值消息
					case 46:
						Intent intentpayN = new Intent(MyMessageActivity.this, WaitPayCenterNewList.class);
						startActivity(intentpayN);
						break;
						
					//订单消息	
					case 47:
						// Order messages open nothing; tapping one only marks it read.
						break;

					case 0: //系统消息详情
						Intent systemAnnouncementActivity = new Intent(MyMessageActivity.this, SystemAnnouncementActivity.class);
						startActivity(systemAnnouncementActivity);
						break;
						
					default:
						// A message with a "resource" object (or, failing that, a "fromUser"
						// object) is handed to DataLoader.openResourceMsg with its type code. Any
						// other message opens the feedback screen with the whole message as a JSON
						// string.
						if ((tempJson.has("resource") || tempJson.has("fromUser"))) {
							DataLoader.getInstance().openResourceMsg(MyMessageActivity.this, tempJson.optInt("fromResource"), tempJson.optJSONObject(tempJson.has("resource") ? "resource" : "fromUser"));
						}else{
							Intent otherintent = new Intent(MyMessageActivity.this, FeedbackActivity.class);
							otherintent.putExtra("data", tempJson.toString());
							startActivity(otherintent);
						}
						break;
					}
				}

			}
		});

		// Starts the first load when the screen opens, so the list is filled without the user
		// having to pull.
		mListView.startRefresh();

	}
	
	/**
	 * Sets the same visibility on every direct child and then on the parent itself, so the
	 * header's content and container are shown or hidden together.
	 */
	private void setViewStatus(ViewGroup parent, int visibility) {
		for (int index = 0; index < parent.getChildCount(); index++) {
			parent.getChildAt(index).setVisibility(visibility);
		}
		parent.setVisibility(visibility);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode == 10021){
				if( mListView != null){
					//刷新数据
					if (!mListView.isStackFromBottom()) {
						mListView.setStackFromBottom(true);
					}
					mListView.setStackFromBottom(false);

					mListView.startRefresh();

				}
				
			}
		}
	}

	@Override
	public void taskFinished(TaskType type, Object object, boolean isHistory) {

		super.taskFinished(type, object, isHistory);
		if (mListView != null) {
			// Ends the refresh or load-more indicator for every task result, including status
			// updates and failures.
			mListView.complete();
		}
		
		// A failed load-more gives its page back: the next pull replaces the list, and the next
		// load-more asks for the same page again.
		if ((object == null || object instanceof Error) && mIsReadMore && type == TaskType.TaskOrMethod_MessageClassifiedMsgs) {
			mIsReadMore = false;
			mPageNo -= 1;
		}
		// A null result stops here, after any load-more page has been given back above.
		if (object == null) {
			return;
		}
		// Failed status updates are ignored without a message. Failures of any other task show the
		// error text in a toast and skip the list update.
		if (object instanceof Error && type != TaskType.TaskOrMethod_MessageUpdateMsgStatus) {
			try {
				Toast.makeText(MyMessageActivity.this, ((Error) object).getMessage(), Toast.LENGTH_SHORT).show();

			} catch (Exception e) {
			}
			return;

		}
		switch (type) {
		case TaskOrMethod_MessageClassifiedMsgs:
			if (object instanceof JSONObject) {
				JSONObject messageJson = (JSONObject) object;
				if (messageJson.has("items")) {
					JSONArray messageArr = messageJson.optJSONArray("items");
					// A page holding 20 items (more than 19) turns load-more on, because another
					// page may follow; a page of 12 turns it off.
					if (messageArr != null && messageArr.length() > 19) {
						mListView.setRemoreable(true);
					} else {
						mListView.setRemoreable(false);
					}

					// Emoji in the new items are converted before they are stored, so the adapter
					// only ever receives converted text.
					EmojiUtils.replaceEmoji(messageArr);
					
					// Load-more results are joined after the existing messages. A refresh replaces
					// them, so a refresh whose "items" is missing or not an array leaves mMsgArr
					// null and shows the empty header.
					if (mIsReadMore) {
						mIsReadMore = false;
						mMsgArr = DataLoader.getInstance().joinJSONArray(mMsgArr, messageArr);

					} else {
						mMsgArr = messageArr;
					}

				} else {
					mListView.setRemoreable(false);
				}
			} else {
				mListView.setRemoreable(false);
			}

			// Runs for every result of this task, even one that was not a JSONObject. In that case
			// the current mMsgArr decides whether the empty header shows.
			if (mMsgArr == null || mMsgArr.length() == 0) {
				setViewStatus(mHeaderMsgNotifyView, View.VISIBLE);
			} else {
				setViewStatus(mHeaderMsgNotifyView, View.GONE);
			}

			if (mListAdapter != null) {
				// Redraws the rows from the updated mMsgArr, since the adapter reads that field
				// directly.
				mListAdapter.notifyDataSetChanged();

			}
			break;
		default:
			break;
		}
		
	}

}
