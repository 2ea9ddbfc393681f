/*
 * Builds an application form from a server JSON object into the header of a pull-to-refresh list,
 * collects the answers from the generated field views, and submits, cancels, reopens or pays for
 * the form through DataLoader tasks. setData must run before onCreate, because initHeaderView
 * reads mDataObj directly. initViews gives each field view the id of its item index plus
 * SpecialId, and onCommitClick later looks the views up again by that same id. Image fields keep
 * their uploaded paths in mImgUrlMap under their view id, and mImgSelectId marks the field that
 * the photo dialog and the next upload result belong to. All DataLoader results come back through
 * taskFinished, which clears pending commit items, stops the refresh and rebuilds the views after
 * refresh, submit and cancel results.
 */
package com.zc.hsxy.phaset.unioffices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.layout.PhotoAlbumDialog;
import com.layout.PullToRefreshListView;
import com.layout.photoalbum.Bimp;
import com.layout.photoalbum.FileUtils;
import com.layout.photoalbum.PhotoAlbumActivity;
import com.model.CacheHandler;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;
import com.zc.hsxy.pay.CommodityDetails;
import com.zc.hsxy.pay.PayConfigs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnLineTransactFragment extends BaseFragment {
	
	/**
	 * Offset added to an item's index in mDataList to form its view id, so the item at index 3
	 * gets id 1003.
	 */
	final static int SpecialId = 1000;
	
	/**
	 * The multi-choice fee view gets id SpecialId + SpecialFeesId = 2001.
	 */
	final static int SpecialFeesId = 1001;
	
	/**
	 * The single-choice fee view gets id SpecialId + SpecialFeesSingleId = 2002.
	 */
	final static int SpecialFeesSingleId = 1002;
	
	/**
	 * Header of the list that holds the generated field views and the cover view.
	 */
	ViewGroup mHeaderView; 
	/**
	 * Form object read for "way", "isUnit", "auditStatus", "commonStatus", "isfree" and the fee
	 * keys; it is replaced by setData and by refresh results.
	 */
	JSONObject mDataObj;
	/**
	 * The "items" array of mDataObj. setData only replaces it when the new object has "items", so
	 * otherwise the previous array stays in use.
	 */
	JSONArray mDataList;
	/**
	 * Reset from "cost" on each commit, and replaced by the sum of the chosen fees when a fee view
	 * is shown.
	 */
	double mPayCost;  //支付金额
	String mCostItems = ""; //费用项目ID string
	
	/**
	 * Status that onRedoClick writes locally to reopen the form for editing; startCommit sends it
	 * to the server as 1.
	 */
	final static int AuditStatus101 = 101;
	
	/**
	 * 图片选择对话框
	 */
	PhotoAlbumDialog mPhotoAlbumDialog;
	/**
	 * View id of the image field whose picker was opened last; each upload result is added to this
	 * field's list.
	 */
	int mImgSelectId;
	/**
	 * Absolute path of the file given to the camera intent, read back when request 10011 returns.
	 */
	String mCameraPath;
	/**
	 * Uploaded image paths for each image field, keyed by view id. On rebuild an existing list is
	 * cleared and refilled from the item's "result", not replaced.
	 */
	HashMap<Integer, ArrayList<String>> mImgUrlMap = new HashMap<Integer, ArrayList<String>>();
	/**
	 * Set once the last pending upload has been started; taskFinished removes the loading dialog
	 * on the next upload result it receives and clears the flag.
	 */
	boolean mIsImgUploadFinish = false;
	/**
	 * Listener registered with EventManager here and removed in onDestroy.
	 */
	Handler mHandler;
	
	//下拉刷新ListView
	PullToRefreshListView mListView = null;
	
	//listView的适配器
	ContentAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must come first so mMainLayout exists, and the header must be built
		// before initListView attaches it to the list.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_unioffices_onlinetransac_list);
		initHeaderView();
		initListView();
		EventManager.getInstance().setHandlerListenner(mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// On event message 29 the loading dialog is removed and the list refreshes, which
				// reloads the form.
				if(msg.what == 29){
					try{
						removeDialogCustom();
						if(mListView != null){
							mListView.startRefresh();
						}
					} catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		
		});
	}
	
	/**
	 * Inflates the header and picks one of three states. If "way" is false, the "offlineMes" text
	 * is shown and the form is hidden. If "way" is true and "isUnit" is 0 (e.g.
	 * {"way":true,"isUnit":0}), a fixed notice is shown instead. Otherwise the form and bottom
	 * buttons are shown and the fields are built.
	 */
	private void initHeaderView(){
		mHeaderView = (ViewGroup) ViewGroup.inflate(mActivity, R.layout.fragment_unioffices_onlinetransac, null);
		//填写部分内容
		if(mDataObj.optBoolean("way", false)){
			if(mDataObj.optInt("isUnit", 1) == 0){
				mMainLayout.findViewById(R.id.tv_ungoing).setVisibility(View.VISIBLE);
                ((TextView) mMainLayout.findViewById(R.id.tv_ungoing)).setText(R.string.unioffices_isunit);
                mHeaderView.findViewById(R.id.group_content_frame).setVisibility(View.GONE);
                mMainLayout.findViewById(R.id.group_content_bottom).setVisibility(View.GONE);
                mMainLayout.findViewById(R.id.line_bottom).setVisibility(View.GONE);
			} else {
				mMainLayout.findViewById(R.id.tv_ungoing).setVisibility(View.GONE);
				mHeaderView.findViewById(R.id.group_content_frame).setVisibility(View.VISIBLE);
				mMainLayout.findViewById(R.id.group_content_bottom).setVisibility(View.VISIBLE);
				initViews();
			}
		}else{//不能办理通道
			mMainLayout.findViewById(R.id.tv_ungoing).setVisibility(View.VISIBLE);
			((TextView)mMainLayout.findViewById(R.id.tv_ungoing)).setText(mDataObj.optString("offlineMes"));
			mHeaderView.findViewById(R.id.group_content_frame).setVisibility(View.GONE);
			mMainLayout.findViewById(R.id.group_content_bottom).setVisibility(View.GONE);
			mMainLayout.findViewById(R.id.line_bottom).setVisibility(View.GONE);
		}
		
		//免受点击事件
		mMainLayout.findViewById(R.id.tv_ungoing).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returning true consumes every touch on the notice, so views underneath it never
				// receive them.
				return true;
			}
		});
	}
	
	/**
	 * 初始化下拉刷新列表
	 */
	private void initListView(){
		// The header must already exist, since it is added here before setAdapter is called.
		mListView = (PullToRefreshListView) (mMainLayout.findViewById(R.id.listview));
		// Lets the list take focus before the input views inside its header.
		mListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		mListView.addHeaderView(mHeaderView, null, true);
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				HashMap<String, Object> params = new HashMap<>();
				// With no "platform_id" extra the form is loaded by the "id" extra; otherwise
				// platform_id is sent as "orderNum".
				if(mActivity.getIntent() == null || Utils.isTextEmpty(mActivity.getIntent().getStringExtra("platform_id"))){
					params.put("id", mActivity.getIntent().getStringExtra("id"));
				} else {
					params.put("orderNum", mActivity.getIntent().getStringExtra("platform_id"));
				}
				// The result arrives in taskFinished under TaskOrMethod_CommonWorkGetCommonWork,
				// which rebuilds the views.
				DataLoader.getInstance()
						.startTaskForResult(TaskType.TaskOrMethod_CommonWorkGetCommonWork, params, OnLineTransactFragment.this);
				
			}
		});
		
		mListView.setAdapter(mAdapter = new ContentAdapter());
		mListView.setRemoreable(false);
	}
	
	/**
	 * Stores the form; a null object or one without "items" leaves mDataList unchanged.
	 */
	public void setData(JSONObject dataObj){
		mDataObj = dataObj;
		if(mDataObj != null && mDataObj.has("items")){
			mDataList = mDataObj.optJSONArray("items");
		}
	}
	
	/**
	 * 渲染View
	 */
	private void initViews(){
		// With no items nothing is built, including the fee, opinion, button and cover parts
		// below.
		if(mDataList == null){
			return;
		}
		((LinearLayout)mHeaderView.findViewById(R.id.group_content)).removeAllViews();
		((LinearLayout)mMainLayout.findViewById(R.id.group_content_bottom)).removeAllViews();
		// Each child's id comes from its index, and onCommitClick repeats this walk, so the array
		// must not change between building and committing.
		for(int i = 0; i < mDataList.length(); i ++){
			JSONObject dataObj = mDataList.optJSONObject(i);
			// Items with neither key are skipped, but the index still advances, so ids keep
			// matching array positions.
			if(dataObj != null && (dataObj.has("type") || dataObj.has("questionType"))){
				// A non-zero questionType takes priority over "type".
				int questionType = dataObj.optInt("questionType", 0);
				//图片相关
				if(questionType != 0){
					// questionType 9 is the avatar field: an upload view appears only when the
					// user info has no "gktx" value; otherwise a display-only avatar view is
					// shown.
					if(questionType == 9){
						//用户头像
						String avaterStr = DataLoader.getInstance().getUsetInfoKey("gktx");
						/**
						 * 只有用户头像为空才显示；
						 * */		
						if(Utils.isTextEmpty(avaterStr)){
							ImageUploadView mUploadView = new ImageUploadView(mActivity);
							mUploadView.setId(i + SpecialId);
							// The avatar field accepts a single image.
							mUploadView.setMaxImgSize(1);
							mUploadView.setAuditStatus(mDataObj.optInt("auditStatus"));
							mUploadView.setData(mActivity, dataObj);
							((LinearLayout)mHeaderView.findViewById(R.id.group_content)).addView(mUploadView);		
							mUploadView.setOnShowListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Records which field opened the picker so the upload result
									// goes into that field's list.
									mImgSelectId = mUploadView.getId();
									if(v != null){
										showImgDialog();
									}
								}
							});
							
							// Reuses the same list for this id on rebuild, emptied and then
							// refilled from the server result.
							if(mImgUrlMap.containsKey(mUploadView.getId())){
								mImgUrlMap.get(mUploadView.getId()).clear();
							} else {
								mImgUrlMap.put(mUploadView.getId(), new ArrayList<String>());
							}
							// "result" holds comma-separated paths, e.g. "a.jpg,b.jpg" adds two
							// entries and "a.jpg" adds one.
							String value = dataObj.optString("result");
							if(!Utils.isTextEmpty(value)){
								if(value.contains(",")){
									for(String item : value.split(",")){
										mImgUrlMap.get(mUploadView.getId()).add(item);
									}									
								} else {
									mImgUrlMap.get(mUploadView.getId()).add(value);
								}
								
								mUploadView.setImgUrlList(mImgUrlMap.get(mUploadView.getId()));
								mUploadView.updateAdapter();
							}
						} else {
							//使用默认用户头像
							UserAvatarView mUserAvatarView = new UserAvatarView(mActivity);
							// This view gets no id; onCommitClick submits the stored "gktx" value
							// for it instead.
							mUserAvatarView.setData(mActivity, dataObj);
							((LinearLayout)mHeaderView.findViewById(R.id.group_content)).addView(mUserAvatarView);												
						}
					} else {
						//官方类
						QuestionTypeView official = new QuestionTypeView(mActivity);
						// Any other non-zero questionType becomes a QuestionTypeView, read back
						// through isRequired and getValue on commit.
						official.setId(i + SpecialId);
						official.setData(mActivity, dataObj);
						((LinearLayout)mHeaderView.findViewById(R.id.group_content)).addView(official);						
					}
				} else {
					// Types 0 to 4 map to single select, multi select, text, spinner and image
					// upload; any other type adds no view, and commit skips it too.
					switch (dataObj.optInt("type", 0)) {
					case 0:
						SingleSelectView singleSelectView = new SingleSelectView(mActivity);
						singleSelectView.setId(i + SpecialId);
						singleSelectView.setData(mActivity, dataObj);
						((LinearLayout)mHeaderView.findViewById(R.id.group_content)).addView(singleSelectView);
						break;
						
					case 1:
						MultiSelectView multiSelectView = new MultiSelectView(mActivity);
						multiSelectView.setId(i + SpecialId);
						multiSelectView.setData(mActivity, dataObj);
						((LinearLayout)mHeaderView.findViewById(R.id.group_content)).addView(multiSelectView);
						break;
						
					case 2:
						TransactEdtTextView mTransactEdtTextView = new TransactEdtTextView(mActivity);
						mTransactEdtTextView.setId(i + SpecialId);
						// A "row" of 1 selects the three-argument setData variant.
						if(dataObj.optInt("row") == 1){
							mTransactEdtTextView.setData(mActivity, dataObj, true);
						} else {
							mTransactEdtTextView.setData(mActivity, dataObj);
						}							
						((LinearLayout)mHeaderView.findViewById(R.id.group_content)).addView(mTransactEdtTextView);
						break;
						
					case 3:
						SpinnerView mSpinnerView = new SpinnerView(mActivity);
						mSpinnerView.setId(i + SpecialId);
						mSpinnerView.setData(mActivity, dataObj);
						((LinearLayout)mHeaderView.findViewById(R.id.group_content)).addView(mSpinnerView);							
						break;
						
					case 4:
						// Same wiring as the avatar upload view, but without a limit of one image
						// set here.
						final ImageUploadView mUploadView = new ImageUploadView(mActivity);
						mUploadView.setId(i + SpecialId);
						mUploadView.setAuditStatus(mDataObj.optInt("auditStatus"));
						mUploadView.setData(mActivity, dataObj);
						((LinearLayout)mHeaderView.findViewById(R.id.group_content)).addView(mUploadView);		
						mUploadView.setOnShowListener(new View.OnClickListener() {							
							@Override
							public void onClick(View v) {
								mImgSelectId = mUploadView.getId();
								if(v != null){
									showImgDialog();
								}								
							}
						});
						
						if(mImgUrlMap.containsKey(mUploadView.getId())){
							mImgUrlMap.get(mUploadView.getId()).clear();
						} else {
							mImgUrlMap.put(mUploadView.getId(), new ArrayList<String>());
						}
						String value = dataObj.optString("result");
						if(!Utils.isTextEmpty(value)){
							if(value.contains(",")){
								for(String item : value.split(",")){
									mImgUrlMap.get(mUploadView.getId()).add(item);
								}									
							} else {
								mImgUrlMap.get(mUploadView.getId()).add(value);
							}
							
							mUploadView.setImgUrlList(mImgUrlMap.get(mUploadView.getId()));
							mUploadView.updateAdapter();
						}							
						break;
					}
				}	
			}
		}
		
		//增加费用相关view
		if(mDataObj.optInt("isfree", 0) == 2 && mDataObj.has("moreCost")){
			switch (mDataObj.optInt("moreCostType", 0)) {
			case 1:
				SingleFeesView singleFeesView = new SingleFeesView(mActivity);
				singleFeesView.setId(SpecialId + SpecialFeesSingleId);
				singleFeesView.setData(mActivity, mDataObj);
				((LinearLayout)mHeaderView.findViewById(R.id.group_content)).addView(singleFeesView);
				break;
				
			case 2:
				MultiFeesView mMultiFeesView = new MultiFeesView(mActivity);
				mMultiFeesView.setId(SpecialId + SpecialFeesId);
				mMultiFeesView.setData(mActivity, mDataObj);
				((LinearLayout)mHeaderView.findViewById(R.id.group_content)).addView(mMultiFeesView);
				break;
			}
		}
		int auditStatus = mDataObj.optInt("auditStatus");
		// The opinion view is shown for status 1 and for the local reopen status 101.
		if(auditStatus == 1 || auditStatus == AuditStatus101){
			OpinionView mOpinionView = new OpinionView(mActivity);
			mOpinionView.setData(mActivity, mDataObj);
			((LinearLayout)mHeaderView.findViewById(R.id.group_content)).addView(mOpinionView);
		}
		TransactBottomBtnView mTransactBottomBtnView = new TransactBottomBtnView(mActivity);
		// A missing "auditStatus" is treated as 5 for the buttons.
		mTransactBottomBtnView.setData(mActivity, mDataObj.optInt("auditStatus", 5), mDataObj);	
		LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are 5dp top and bottom and 10dp left and right.
		childParams.bottomMargin = Utils.dipToPixels(mActivity, 5);
		childParams.topMargin = Utils.dipToPixels(mActivity, 5);
		childParams.leftMargin = Utils.dipToPixels(mActivity, 10);
		childParams.rightMargin = Utils.dipToPixels(mActivity, 10);
		((LinearLayout)mMainLayout.findViewById(R.id.group_content_bottom)).addView(mTransactBottomBtnView, childParams);
		mTransactBottomBtnView.setBtnListener(new TransactBottomBtnView.OnBtnListener() {
			
			@Override
			public void onClick(int what) {
				// Each button code from the bottom view is routed to its handler here.
				switch (what) {
				case TransactBottomBtnView.Trs_Commit:
					onCommitClick();
					break;
				case TransactBottomBtnView.Trs_Cancle:
					onCancleClick();
					break;
				case TransactBottomBtnView.Trs_Pay:
					onPayClick();
					break;
				case TransactBottomBtnView.Trs_Redo:
					onRedoClick();
					break;
				}				
			}
		});
		
		// 遮罩层：可编辑状态下隐藏，否则显示并拦截点击
		switch(mDataObj.optInt("commonStatus", 1)){
			case 2:
				int status = mDataObj.optInt("auditStatus");
				switch (status) {
				case AuditStatus101:
				case 4:
				case 5:
					mHeaderView.findViewById(R.id.view_cover).setVisibility(View.GONE);
					break;
					
				default:
					mHeaderView.findViewById(R.id.view_cover).setVisibility(View.VISIBLE);
					mHeaderView.findViewById(R.id.view_cover).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							return;
						}
					});
					break;
				}
				break;
			case 1:
			case 3:
				mHeaderView.findViewById(R.id.view_cover).setVisibility(View.VISIBLE);
	            mHeaderView.findViewById(R.id.view_cover).setOnClickListener(new View.OnClickListener() {  
	                  
	                @Override  
	                public void onClick(View v) {  
	                }  
	            });  
				break;
		}
		
	}
	
	/**
	 * Validates and collects every answer, then works out the fee, then submits. Any failed
	 * required check clears the collected items, shows a dialog naming the field and returns
	 * without submitting.
	 */
	public void onCommitClick(){

		if(mDataList == null || mDataList.length() == 0){
			Toast.makeText(getContext(), R.string.unioffices_no_matter, Toast.LENGTH_SHORT).show();
			return;
		}
		for(int i = 0; i < mDataList.length(); i ++){
			JSONObject dataObj = mDataList.optJSONObject(i);
			if(dataObj != null && (dataObj.has("type") || dataObj.has("questionType"))){
				int questionType = dataObj.optInt("questionType", 0);
				if(questionType != 0){
					//头像
					if(questionType == 9){
						//用户头像
						if (dataObj.optBoolean("isRequired", false)){
							/**
							 * 只有用户头像为空时才要提交；
							 * */
							String avaterStr = DataLoader.getInstance().getUsetInfoKey("gktx");
							// A required avatar is only checked when the user has no "gktx" value.
							if(Utils.isTextEmpty(avaterStr)){
								if(mImgUrlMap.get(i + SpecialId) == null
										|| mImgUrlMap.get(i + SpecialId).size() == 0){
									resetCommitItems();
									String dialogMes = String.format(mActivity.getResources().
					                        getString(R.string.unioffices_image_notify), dataObj.optString("name"));  
					                new AlertDialog.Builder(mActivity).setMessage(dialogMes).setPositiveButton(R.string.confirm, null).show();  
									return;
								}
							}
						}
						
						/**
						 * 从官方获取到用户头像则直接提交官方头像
						 * */
						String avaterStr = DataLoader.getInstance().getUsetInfoKey("gktx");
						if(Utils.isTextEmpty(avaterStr)){
							if(mImgUrlMap.get(i + SpecialId) != null
									&& mImgUrlMap.get(i + SpecialId).size() > 0){
								// Paths are joined with commas and the trailing comma is dropped,
								// e.g. ["a","b"] gives "a,b," and then "a,b".
								String result = "";
								for(String item : mImgUrlMap.get(i + SpecialId)){
									result += (item + ",");
								}	
								if(!Utils.isTextEmpty(result)){
									if(result.endsWith(",")){
										result = result.substring(0, result.length() - 1);
									}
								}
								if(!Utils.isTextEmpty(result)){
									addCommitItem(String.valueOf(dataObj.optString("id")), result);
								}											
							}
						} else {
							//官方头像
							addCommitItem(String.valueOf(dataObj.optString("id")), DataLoader.getInstance().getUsetInfoKey("gktx"));
						}						
					} else {
						// The cast relies on initViews having created a QuestionTypeView for this
						// same index.
						QuestionTypeView official = (QuestionTypeView) mHeaderView.findViewById(i + SpecialId);
						if(official.isRequired()){
							if(Utils.isTextEmpty(official.getValue())){
								resetCommitItems();
								new AlertDialog.Builder(mActivity).setMessage(official.getName() + "不能为空!").setPositiveButton(R.string.confirm, null).show();
								return;
							}							
						}
						addCommitItem(String.valueOf(dataObj.optString("id")), official.getValue());
					}
				}else{
					switch (dataObj.optInt("type", 0)) {
					case 0:  
						SingleSelectView singleSelectView = (SingleSelectView) mHeaderView.findViewById(i + SpecialId);
						String checkRadioId = singleSelectView.getCheckId();
						if(dataObj.optBoolean("isRequired", false)){
							// A check id of "-1" counts as nothing selected.
							if(Utils.isTextEmpty(checkRadioId) || checkRadioId.equalsIgnoreCase("-1")){
								resetCommitItems();
				                String dialogMes = String.format(mActivity.getResources().  
				                        getString(R.string.unioffices_multi_notify), dataObj.optString("name"));  
				                new AlertDialog.Builder(mActivity).setMessage(dialogMes).setPositiveButton(R.string.confirm, null).show();  
				                return;  
							}
						}
						addCommitItem(String.valueOf(dataObj.optString("id")), singleSelectView.getCheckId());
						break;
						
					case 1:
						MultiSelectView multiSelectView = (MultiSelectView) mHeaderView.findViewById(i + SpecialId);
						HashMap<Integer, String> selectMap = multiSelectView.getSelectMap();
						if(dataObj.optBoolean("isRequired", false)){
							if(selectMap == null || selectMap.size() == 0){
								resetCommitItems();
				                String dialogMes = String.format(mActivity.getResources().  
				                        getString(R.string.unioffices_multi_notify), dataObj.optString("name"));
				                new AlertDialog.Builder(mActivity).setMessage(dialogMes).setPositiveButton(R.string.confirm, null).show();  
				                return; 
							}
						}
						if(selectMap != null && selectMap.size() > 0){
							String itemResult = "";
							// Only the map keys are sent, joined with commas; HashMap iteration
							// order is not fixed, so the order of ids can vary.
							for(int key : selectMap.keySet()){
								itemResult += (key + ",");
							}
							if(!Utils.isTextEmpty(itemResult)){
								if(itemResult.endsWith(",")){
									itemResult = itemResult.substring(0, itemResult.length() - 1);
								}
							}
							addCommitItem(String.valueOf(dataObj.optString("id")), itemResult);
						}					
						break;
						
					case 2:
						TransactEdtTextView mTransactEdtTextView = (TransactEdtTextView) mHeaderView.findViewById(i + SpecialId);
						// A required text must be non-empty; an optional one is sent only when
						// non-empty.
						String resultStr = mTransactEdtTextView.getText();
						if(dataObj.optBoolean("isRequired", false)){
							if(Utils.isTextEmpty(resultStr)){
								resetCommitItems();
				                String dialogMes = String.format(mActivity.getResources().  
				                        getString(R.string.unioffices_edt_notify), dataObj.optString("name"));
				                new AlertDialog.Builder(mActivity).setMessage(dialogMes).setPositiveButton(R.string.confirm, null).show();  
				                return; 
							}
							addCommitItem(String.valueOf(dataObj.optString("id")), mTransactEdtTextView.getText());		
						}else{
							if(!Utils.isTextEmpty(resultStr)){
								addCommitItem(String.valueOf(dataObj.optString("id")), mTransactEdtTextView.getText());		
							}
						}
						break;
						
					case 3:
						SpinnerView mSpinnerView = (SpinnerView) mHeaderView.findViewById(i + SpecialId);
						// The spinner value is sent with no required check.
						addCommitItem(String.valueOf(dataObj.optString("id")), mSpinnerView.getSelectId());
						break;
						
					case 4:
						// Image fields are checked against mImgUrlMap rather than the view.
						if(dataObj.optBoolean("isRequired", false)){
							if(mImgUrlMap.get(i + SpecialId) == null
									|| mImgUrlMap.get(i + SpecialId).size() == 0){
								resetCommitItems();
				                String dialogMes = String.format(mActivity.getResources().  
				                        getString(R.string.unioffices_image_notify), dataObj.optString("name"));  
				                new AlertDialog.Builder(mActivity).setMessage(dialogMes).setPositiveButton(R.string.confirm, null).show();  
								return; 
							}
						}
						if(mImgUrlMap.get(i + SpecialId) != null
								&& mImgUrlMap.get(i + SpecialId).size() > 0){
							String result = "";
							for(String item : mImgUrlMap.get(i + SpecialId)){
								result += (item + ",");
							}	
							if(!Utils.isTextEmpty(result)){
								if(result.endsWith(",")){
									result = result.substring(0, result.length() - 1);
								}
							}
							if(!Utils.isTextEmpty(result)){
								addCommitItem(String.valueOf(dataObj.optString("id")), result);
							}										
						}					
						break;
					}						
				}
				
			}
		}		
		
		// The base price comes from "cost" (0 when missing), and mCostItems starts empty so the
		// joins below do not carry over from an earlier commit.
		mPayCost = mDataObj.optDouble("cost", 0);
		mCostItems = "";
		//处理费用信息
		if(mDataObj.optInt("isfree", 0) == 2 && mDataObj.has("moreCost")){
			switch (mDataObj.optInt("moreCostType", 0)) {
			case 1:
				SingleFeesView singleFeesView = (SingleFeesView) mHeaderView.findViewById(SpecialId + SpecialFeesSingleId);
				String checkRadioId = singleFeesView.getCheckId();
				if(Utils.isTextEmpty(checkRadioId) || checkRadioId.equalsIgnoreCase("-1")){
					resetCommitItems();
	                String dialogMes = String.format(mActivity.getResources().  
	                        getString(R.string.unioffices_multi_notify), mDataObj.optString("moreCostTitle"));  
	                new AlertDialog.Builder(mActivity).setMessage(dialogMes).setPositiveButton(R.string.confirm, null).show();  
	                return;  
				}
				
				// Single choice: the price becomes the chosen fee, e.g. id "7" costing 20.0 gives
				// mCostItems "7" and mPayCost 20.0.
				mPayCost = 0;
				mCostItems = singleFeesView.getCheckId();
				mPayCost += singleFeesView.getCheckCost();
				break;
				
			case 2:
				MultiFeesView mMultiFeesView = (MultiFeesView) mHeaderView.findViewById(SpecialId + SpecialFeesId);
				HashMap<Integer, Double> feesMap = mMultiFeesView.getSelectMap();
				if(feesMap == null || feesMap.size() == 0){
					resetCommitItems();
	                String dialogMes = String.format(mActivity.getResources().  
	                        getString(R.string.unioffices_multi_notify), mDataObj.optString("moreCostTitle"));  
	                new AlertDialog.Builder(mActivity).setMessage(dialogMes).setPositiveButton(R.string.confirm, null).show(); 
	                return;
				}
				mPayCost = 0;
				// Multi choice: ids are joined and costs summed, e.g. {3:10.0, 5:2.5} gives "3,5"
				// (in map order) and 12.5.
				for(int key : feesMap.keySet()){
					mCostItems += (key + ",");
					mPayCost += feesMap.get(key);
				}
				if(!Utils.isTextEmpty(mCostItems)){
					if(mCostItems.endsWith(",")){
						mCostItems = mCostItems.substring(0, mCostItems.length() - 1);
					}
				}
				break;
			}
		}
		//最后处理提交
		startCommit();
	}
	
	/**
	 * 提交的Item
	 */
	JSONArray mCommitItems;
	
	/**
	 * Creates the array lazily, so resetCommitItems can drop it by setting it to null.
	 */
	private JSONArray getCommitItems(){
		if(mCommitItems == null){
			mCommitItems = new JSONArray();
		}
		return mCommitItems;
	}
	
	/**
	 * Discards collected answers so the next commit starts from an empty array.
	 */
	private void resetCommitItems(){
		if(mCommitItems != null){
			mCommitItems = null;
		}
	}
	
	/**
	 * Appends {"id":id,"value":result}; a JSON error is printed and that item is left out.
	 */
	private void addCommitItem(String id, String result){
		try{
			JSONObject result_obj = new JSONObject();
			result_obj.put("id", id);
			result_obj.put("value", result);
			getCommitItems().put(result_obj);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 开始提交
	 */
	private void startCommit(){
		// The loading dialog is removed by taskFinished, or in the catch below if building the
		// request fails.
		showDialogCustom();
		try{
			int auditStatus = mDataObj.optInt("auditStatus", 5);
			// The local reopen status 101 is sent as 1.
			if(auditStatus == AuditStatus101){
				auditStatus = 1;
			}
			JSONObject result_obj = new JSONObject();
			// The id comes from the form, or from the activity's "id" extra when the form has
			// none.
			if(!mDataObj.has("id") ||  mDataObj == null) {
				result_obj.put("id", mActivity.getIntent().getStringExtra("id"));
			} else {
				result_obj.put("id", mDataObj.optLong("id"));
			}
			result_obj.put("auditStatus", auditStatus);
			result_obj.put("costItems", mCostItems);
			result_obj.put("items", getCommitItems());
			result_obj.put("cost", mPayCost);
			HashMap<String, Object> params = new HashMap<>();
			// The whole request (id, auditStatus, costItems, items, cost) is sent as one JSON
			// string under "items".
			params.put("items", result_obj.toString());
			DataLoader.getInstance()
			.startTaskForResult(TaskType.TaskOrMethod_CommonWorkSubmitCommonWork, params, this);		
		}catch(Exception e){
			e.printStackTrace();
			removeDialogCustom();
			resetCommitItems();
		}
	}
	
	/**
	 * 取消申领
	 */
	private void onCancleClick(){
		// The result is handled in taskFinished, which sets auditStatus to 5 and rebuilds the
		// form.
		showDialogCustom();
		HashMap<String, Object> params = new HashMap<>();
		if(!mDataObj.has("id") ||  mDataObj == null) {
			params.put("id", mActivity.getIntent().getStringExtra("id"));
		} else {
			params.put("id", mDataObj.optLong("id"));
		}
		DataLoader.getInstance()
		.startTaskForResult(TaskType.TaskOrMethod_CommonWorkCancelCommonWork, params, this);		
	}
	
	/**
	 * 重新编辑
	 */
	private void onRedoClick(){
		// No server call: status 101 makes initViews hide the cover under commonStatus 2 and show
		// the opinion view, so the existing answers can be edited.
		if(mDataObj != null){
			try {
				mDataObj.put("auditStatus", AuditStatus101);
			} catch (Exception e) {
				e.printStackTrace();
			}
			initViews();
		}
	}
	
	/**
	 * 跳转支付
	 */
	private void onPayClick(){
		// Creates an order for this form; taskFinished opens CommodityDetails with the returned
		// order.
		showDialogCustom();
		HashMap<String, Object> params = new HashMap<>();
		params.put("resourceType", String.valueOf(19));
		if(!mDataObj.has("id") ||  mDataObj == null) {
			params.put("resourceId", mActivity.getIntent().getStringExtra("id"));
		} else {
			params.put("resourceId", mDataObj.optLong("id"));
		}
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SaveNewOrders, params, OnLineTransactFragment.this);
	}	
	
	/**
	 * 弹出图片选择
	 */
	private void showImgDialog(){
		// The dialog is created once; its listener reads mImgSelectId at click time, so one dialog
		// serves every image field.
		if(mPhotoAlbumDialog == null){
			mPhotoAlbumDialog = new PhotoAlbumDialog(mActivity);
			mPhotoAlbumDialog.setItemSelectListener(new PhotoAlbumDialog.OnItemSelectListener() {
				
				@Override
				public void onItemClick(int viewID) {
					// cleanBimp resets imgMaxSize to 9, so it must run before the limit of 6 is
					// set.
					cleanBimp();
					//选择单独字段的时候，重置图片最大数量。
					Bimp.imgMaxSize = 6;
					((PlatformApp) mActivity.getApplication()).tybsImgSize = mImgUrlMap.get(mImgSelectId).size();
					// When the field already holds 6 images, a toast is shown and no picker opens.
					if(mImgUrlMap.get(mImgSelectId).size() == Bimp.imgMaxSize){
						Toast.makeText(mActivity, String.format(mActivity.getResources().getString(R.string.photoalbum_most_pic), 
								Bimp.imgMaxSize + ""), 
								Toast.LENGTH_SHORT).show();
						return;						
					}
					switch(viewID){
					case R.id.dialog_item1:
						// The camera writes to this file, and its path is kept for request 10011.
						File mFile = CacheHandler.getCameraImgPath(mActivity);
						mCameraPath = mFile.getAbsolutePath();
						Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));	
						startActivityForResult(it, 10011);			
						break;
								
					case R.id.dialog_item2:
						// The album screen leaves the chosen paths in Bimp.drr, which request
						// 10010 reads back.
						Intent intent = new Intent(mActivity, PhotoAlbumActivity.class);
						startActivityForResult(intent, 10010);							
						break;
							
					case R.id.dialog_item3:
						mPhotoAlbumDialog.cancel();
						break;
					}
				}
			});
		}
		mPhotoAlbumDialog.show();				
	}
	
	/**
	 * 开始上传图片
	 */
	private void startUpload(String url){
		// Sends a base64 image; the returned path is added to the mImgSelectId field in
		// taskFinished.
		HashMap<String, Object> params = new HashMap<>();
		params.put("imgStr", url);
		params.put("resourceType", "19");
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserUploadPhoto, params, this);				
	}
	
	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		// Only RESULT_OK results are processed.
		if (resCode == Activity.RESULT_OK){
			if(resCode == Activity.RESULT_CANCELED){
				return;
			}
			switch(reqCode){
			case 10010:
				showDialogCustom();
				// Processing is posted to a Handler and runs after 300 ms.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							int len = 0;
							// Each chosen path is resized into base64Arr and its newest entry is
							// uploaded; with 3 paths the finish flag is set on the third pass,
							// just before the last upload starts.
							for(String urlItem : Bimp.drr){
								len ++;
								if(len == Bimp.drr.size()){
									mIsImgUploadFinish = true;
								}
								Bimp.revitionImageSize(urlItem, false);
								startUpload(Bimp.base64Arr.get(Bimp.base64Arr.size() - 1));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}							
						// The shared Bimp state is cleared only after every upload has been
						// started.
						cleanBimp();				
					}
				}, 300);
								
				break;

			case 10011:
				showDialogCustom();
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// A camera capture gives one image, so the flag is set before its only
						// upload.
						mIsImgUploadFinish = true;
						try {
							Bimp.revitionImageSize(mCameraPath, true);
							startUpload(Bimp.base64Arr.get(0));
						} catch (Exception e) {
							e.printStackTrace();
							removeDialogCustom();
						}
						cleanBimp();
					}
				}, 200);

				break;
			}
		}
	}	
	
	private void cleanBimp(){
		// Resets the static Bimp buffers, counters and limit to 9, and deletes the directory
		// handled by FileUtils.deleteDir, so no images carry over to the next pick.
		if (Bimp.drr.size() != 0) {
			Bimp.drr.clear();
			Bimp.drr = new ArrayList<String>();
		}
		if (Bimp.bmp.size() != 0) {
			Bimp.bmp.clear();
			Bimp.bmp = new ArrayList<>();
		}
		if (Bimp.base64Arr.size() != 0) {
			Bimp.base64Arr.clear();
			Bimp.base64Arr = new ArrayList<String>();
		}
		Bimp.max = 0;
		Bimp.imgMaxSize = 9;
		FileUtils.deleteDir();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears Bimp state and unregisters the event listener so it gets no further messages.
		cleanBimp();
		EventManager.getInstance().removeHandlerListenner(mHandler);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
		super.taskFinished(taskType, result, isSuccess);		
		// Every result, uploads included, discards pending commit items, so they only live for one
		// commit.
		resetCommitItems();
		if(mListView != null){
			mListView.complete();
		}
		
		// A null result only removes the loading dialog.
		if(result == null){
			removeDialogCustom();
			return;
		}
		
		// Cancel errors appear in a non-cancelable dialog whose confirm button refreshes the list;
		// other errors appear as a toast.
		if(result instanceof Error){
			removeDialogCustom();
			try{
				if(taskType == TaskType.TaskOrMethod_CommonWorkCancelCommonWork){
					new AlertDialog.Builder(mActivity).setCancelable(false).setMessage(((Error) result).getMessage())
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						mListView.startRefresh();
					}
				}).show();
				}else{
					Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
				}				
			} catch(Exception e){
				e.printStackTrace();
			}	
			return;
		}
		
		switch (taskType) {
		case TaskOrMethod_UserUploadPhoto:
			if(mIsImgUploadFinish){
				mIsImgUploadFinish = false;
				removeDialogCustom();
			}
			if(result instanceof JSONObject){
				JSONObject obj = (JSONObject)result;
				if(obj.has("item")){
					JSONObject item = obj.optJSONObject("item");
					// The returned path goes into the list of the field that opened the picker,
					// and that view is redrawn.
					mImgUrlMap.get(mImgSelectId).add(item.optString("path"));
					ImageUploadView mImageUploadView = (ImageUploadView)mHeaderView.findViewById(mImgSelectId);
					mImageUploadView.setImgUrlList(mImgUrlMap.get(mImgSelectId));
					mImageUploadView.updateAdapter();
				}
			}
			break;
		
		case TaskOrMethod_CommonWorkSubmitCommonWork:
			removeDialogCustom();
			
			if(result instanceof JSONObject){
				JSONObject dataObj = (JSONObject)result;
				// The submit response carries the updated form in "item", which replaces the
				// current one before the rebuild.
				setData(dataObj.optJSONObject("item"));
				initViews();
				try{
					new AlertDialog.Builder(mActivity).setMessage(R.string.identify_commit_succeed).setPositiveButton(R.string.confirm, null).show();			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			
		case TaskOrMethod_CommonWorkGetCommonWork:
			removeDialogCustom();
			if(result instanceof JSONObject){
				JSONObject obj = (JSONObject)result;
				if(obj.has("item")){
					// mDataObj is replaced only when the response has "item"; setData then
					// refreshes mDataList before the rebuild.
					mDataObj = obj.optJSONObject("item");
				}
			}
			setData(mDataObj);
			initViews();
			break;
			
		case TaskOrMethod_CommonWorkCancelCommonWork:
			removeDialogCustom();
			try{
				new AlertDialog.Builder(mActivity).setMessage(R.string.unioffices_auditStatus_7).setPositiveButton(R.string.confirm, null).show();
				// Message 28 is sent to EventManager listeners after a successful cancel, and also
				// after an order is created.
				EventManager.getInstance().sendMessage(28);
			}catch(Exception e){
				e.printStackTrace();
			}			
			if(mDataObj != null){
				try {
					// The local status becomes 5 so the rebuilt form matches the cancelled state
					// without a reload.
					mDataObj.put("auditStatus", 5);
				} catch (Exception e) {
					e.printStackTrace();
				}
				initViews();
			}				
			break;
		
		case TaskOrMethod_SaveNewOrders:
			removeDialogCustom();
			if(result instanceof JSONObject){
				JSONObject obj = (JSONObject)result;
				if(obj.has("item")){
					JSONObject itemObj = obj.optJSONObject("item");
					// The order number, payment tools, description and amount from the response
					// are passed to the payment screen.
					Intent intent = new Intent(mActivity, CommodityDetails.class);
					intent.putExtra("orderNum", itemObj.optString("orderNum"));
					intent.putExtra("isTybs", true);
					intent.putExtra("pay_show", obj.optString("payTools"));
					intent.putExtra("name", itemObj.optString("description"));
					intent.putExtra("money", itemObj.optDouble("money"));
					intent.putExtra("pay_type", PayConfigs.PAY_TYPE_COMMON_WORKS);
					startActivity(intent);
					EventManager.getInstance().sendMessage(28);
				}
			}
			break;
		default:
			break;
		}
	}

}
