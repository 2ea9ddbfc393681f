/*
 * Runs a message screen in one of two modes: feedback to the administrators (resource type "14"),
 * or a chat with one user held in mFriendInfo. A non-null mFriendInfo selects chat mode
 * everywhere: which list request a pull sends, which send parameters are used and the adapter's
 * message type. onCreate takes the friend from the "data" extra. On a push intent it first fetches
 * the user, and taskFinished then sets mFriendInfo and runs initView. Paging uses mPageNo, which
 * starts at 1 and advances after each non-empty page. Sent text or photos go through
 * MessageSendMsg, and the returned item is appended locally. mIsSendPhoto marks whether it was a
 * photo.
 */
package com.zc.hsxy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.layout.CustomCommentView;
import com.layout.PhotoAlbumDialog;
import com.layout.PullToRefreshListView;
import com.layout.emoji.EmojiUtils;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈页面
 * 从推送消息跳转进来携带的intent参数：id 为fromId
 */
public class FeedbackActivity extends BaseActivity{
	
	/** 聊天内容view */
	private PullToRefreshListView mListView;
	/** 数据内容 */
	private JSONArray mDataArr;
	/** 聊天对象（反馈为null） */
	private JSONObject mFriendInfo;
	/** 聊天对象id (反馈为0) */
	private long mFriendId;
	/** 适配器 */
	private ChatMsgViewAdapter mListAdapter;
	/** 编辑框 */
	private CustomCommentView mCustomCommentView;
	
	/** 请求记录数 */
    private int mPageSize = 20;
    /** 请求页数 */
    private int mPageNo = 1;
    /** 是否发送图片 */
    boolean mIsSendPhoto = false;
    
    /** 获取图片dialog */
    PhotoAlbumDialog mPhotoAlbumDialog;
    /** 页面上下文 */
    private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		setContentView(R.layout.activity_feedback);
		
		// On the push path onCreate returns early. The title, initView and the comment view setup
		// in chat mode (2) happen in taskFinished once the user has been fetched.
		if (getIntent().hasExtra("isPush") && getIntent().getBooleanExtra("isPush", false)) {	//推送数据进来
			showDialogCustom(1001);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("otherUserId", getIntent().getStringExtra("id"));
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserGetUser, params, this);
			return ;
		}
		if (getIntent().hasExtra("isFeedback") && getIntent().getBooleanExtra("isFeedback", false)) {
			setTitleText(getString(R.string.feedback_title));
		}
		// "data" is either a message holding a nested "fromUser" or the user object itself. The
		// title and mFriendId come from whichever is present.
		if (getIntent().hasExtra("data")) {
			try {
				mFriendInfo = new JSONObject(getIntent().getStringExtra("data"));
				if (mFriendInfo != null) {
					if (mFriendInfo.has("fromUser")) {
						JSONObject info = mFriendInfo.optJSONObject("fromUser");
						setTitleText(info.optString("nickName"));
						mFriendId = info.optLong("id");
					}else {
						setTitleText(mFriendInfo.optString("nickName"));
						mFriendId = mFriendInfo.optLong("id");
					}
				}
			} catch (JSONException e) {
				// If the JSON cannot be parsed, mFriendInfo stays null and the screen runs in
				// feedback mode.
				e.printStackTrace();
			}
		}
		
		mCustomCommentView = (CustomCommentView) findViewById(R.id.custom_commentview);
		// Mode 1 for feedback, 2 for every other case.
		mCustomCommentView.initView(this, getIntent().getBooleanExtra("isFeedback", false)?1:2);
		mCustomCommentView.setOnPhotoViewListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built once and reused. The camera entry is hidden, so only the
				// album and cancel items are handled.
				if (mPhotoAlbumDialog == null) {
					mPhotoAlbumDialog = new PhotoAlbumDialog(FeedbackActivity.this);
					mPhotoAlbumDialog.isShowCamera(false);
					mPhotoAlbumDialog.setItemSelectListener(new PhotoAlbumDialog.OnItemSelectListener() {
						@Override
						public void onItemClick(int id) {
							switch (id) {
							case R.id.dialog_item2://相册
								Intent intent = new Intent();
								intent.setType("image/*");
								intent.setAction(Intent.ACTION_GET_CONTENT);
								// Request code 10010 is the one onActivityResult checks before
								// reading the picked image.
								startActivityForResult(intent, 10010);
								break;
							case R.id.dialog_item3://取消
								mPhotoAlbumDialog.cancel();
								break;
							}
						}
					});
				}
				mPhotoAlbumDialog.show();
			}
		});
		
		initView();
	}
	
	/**
	 * 初始化界面
	 */
	protected void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.listView);
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Both requests send the current mPageNo, which taskFinished advances only after a
				// non-empty page arrives.
				if (mFriendInfo != null) {	//和好友聊天
					HashMap<String, Object> params = new HashMap<String, Object>();
		    		params.put("fromId", mFriendId);
		    		params.put("pageSize", mPageSize);
		    		params.put("pageNo", mPageNo);
		    		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageListChat, params, FeedbackActivity.this);
				}else {		//意见反馈
					HashMap<String, Object> params = new HashMap<String, Object>();
		    		params.put("pageSize", mPageSize);
		    		params.put("pageNo", mPageNo);
		    		params.put("resourceType", "14");
		    		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageListAdminMsgs, params, FeedbackActivity.this);
				}
			}
		});
        
        // An empty id and headImage are used when no user info is stored.
        JSONObject userInfo = DataLoader.getInstance().getUserInfoObj();
        String id = "";
        String headImage = "";
        if (userInfo != null) {
        	id = userInfo.optString("id");
        	headImage = userInfo.optString("headImage");
		}
        mListAdapter = new ChatMsgViewAdapter(this, id, headImage);
        if (mFriendInfo != null) {	//与好友聊天，请求记录时当做一种聊天记录
			mListAdapter.setMsgType(0);	
		}else {		//意见反馈
			// Only feedback mode turns on the photo button in the comment view.
			mListAdapter.setMsgType(14);	//意见反馈
			if (mCustomCommentView != null) {
				mCustomCommentView.setPhotoView(true);
			}
		}
        mListView.setAdapter(mListAdapter);
        // Called after the adapter is set, so rows from the first response have an adapter to go
        // into.
        mListView.startRefresh();
	}
	
	/**
	 * 评论 发送
	 * @param view
	 */
	public void onSendClick(View view){
		if (!Utils.isInternetAvaiable(this)) {
			Toast.makeText(this, getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
			return;
		}
		String data = mCustomCommentView.getEditView().getText().toString();
		// Only space characters are stripped for the check. For example "   " becomes "" and is
		// rejected, but a string of tabs or newlines is sent.
		if (data == null || data.length()==0 || data.replaceAll(" ", "").length()==0) {
			Toast.makeText(this, getString(R.string.feedback_please_input), Toast.LENGTH_SHORT).show();
			return ;
		}
		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Chat sends toResource "1" with the friend's id. Feedback sends toResource "14" with type
		// "1" for text.
		if (mFriendInfo != null) {
			params.put("toResource", "1");
			params.put("toId", mFriendId);
		}else {
			params.put("toResource", "14");
			params.put("type", "1");
		}
		// The text is run through EmojiUtils.convertToUnicode before it is sent.
		params.put("content", EmojiUtils.convertToUnicode(data));	//转码
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageSendMsg, params, this);
	}
	
	/**
	 * 触碰事件 隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Acts only on ACTION_DOWN and always passes the event on to super, so the touch still
		// reaches its target after the keyboard is hidden.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) { 
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) { 
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
                if(v!=null&&imm!=null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);         
            } 
        } 
        return super.dispatchTouchEvent(ev); 
	}
	
	/**
	 * Returns false when the touch falls inside the bounds of the focused EditText's parent, so
	 * taps within the input bar keep the keyboard open. For example, with the parent at y 1700 and
	 * 150 px high, a tap at y 1750 returns false. It returns true for any other point, or when the
	 * focus is not an EditText.
	 */
	private boolean isShouldHideInput(View v, MotionEvent ev) { 
        if (v != null && (v instanceof EditText)) { 
            View vg = (View) v.getParent();
            int[] leftTop = { 0, 0 };
            vg.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + vg.getHeight();
            int right = left + vg.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) { 
                return false;
            } else {
                return true; 
            } 
        } 
        return true; 
    } 
	
	/**
	 * Encodes the bitmap as quality-100 JPEG and then Base64, and sends it as a type "2" feedback
	 * message. mIsSendPhoto is set first so that taskFinished tags the echoed message as an image.
	 * A null bitmap throws inside the try and nothing is sent.
	 */
	private void setImage(Bitmap bm) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			byte[] photodata = baos.toByteArray();
			String base64 = Base64.encodeToString(photodata, Base64.DEFAULT);
			mIsSendPhoto = true;
			showDialogCustom(1001);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("toResource", "14");
			params.put("content", base64);
			params.put("type", "2");
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageSendMsg, params, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setImage(String filePath) {
		try {
			File photoFile = new File(filePath);
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(photoFile));

			BitmapFactory.Options decodeBoundsOnlyOptions = new BitmapFactory.Options();
			decodeBoundsOnlyOptions.inJustDecodeBounds = true;
			// The first pass reads only the image dimensions. The stream is then closed and
			// reopened because decoding has consumed it.
			BitmapFactory.decodeStream(bis, null, decodeBoundsOnlyOptions);
			bis.close();
			bis = null;
			int shift = 0;
			// Finds the smallest power-of-two shift that brings both sides to 1000 or less. For
			// example, 3000x2000 needs shift 2 (750x500), which gives inSampleSize 4. A 0 or -1
			// size from a failed bounds read stops at shift 0.
			while (true) {

				if (decodeBoundsOnlyOptions.outWidth >> shift <= 1000
						&& decodeBoundsOnlyOptions.outHeight >> shift <= 1000) {
					break;
				}
				shift++;
			}

			bis = new BufferedInputStream(new FileInputStream(photoFile));
			decodeBoundsOnlyOptions.inSampleSize = (int) Math.pow(2d, shift);
			decodeBoundsOnlyOptions.inJustDecodeBounds = false;
			Bitmap newbm = BitmapFactory.decodeStream(bis, null, decodeBoundsOnlyOptions);

			// The identity matrix only copies the bitmap at its decoded size.
			Matrix matrix = new Matrix();
			Bitmap bm = Bitmap.createBitmap(newbm, 0, 0, newbm.getWidth(),
					newbm.getHeight(), matrix, true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			byte[] photodata = baos.toByteArray();
			String base64 = Base64.encodeToString(photodata, Base64.DEFAULT);
			mIsSendPhoto = true;
			showDialogCustom(1001);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("toResource", "14");
			params.put("content", base64);
			params.put("type", "2");
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageSendMsg, params, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick for request 10010 is handled. super gets every result.
		if (resultCode == RESULT_OK ){
			if (requestCode==10010) {
				if (!Utils.isInternetAvaiable(this)) {
					Toast.makeText(this, getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
					return ;
				}
				try {
					Uri uri = data.getData();
					// The picked image is scaled so its longer side is about 800 px or less before
					// being encoded.
					setImage(getThumbnail(mContext, uri, 800));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * Decodes in two passes: bounds first, then pixels with a power-of-two inSampleSize. Returns
     * null when the bounds cannot be read (-1). For example, 3000x2000 with size 800 gives ratio
     * 3.75, floor 3, highest one bit 2, so the result is 1500x1000. An image no larger than size
     * is decoded at full scale.
     */
    public static Bitmap getThumbnail(Context context, Uri uri, int size) throws IOException{
    	InputStream input = context.getContentResolver().openInputStream(uri);
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
    	onlyBoundsOptions.inJustDecodeBounds = true;
    	onlyBoundsOptions.inDither = true; // optional
    	onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888; // optional
    	BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
    	input.close();
    	if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
            return null;
    	}
    	int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth)
                        ? onlyBoundsOptions.outHeight: onlyBoundsOptions.outWidth;
        
    	double ratio = (originalSize > size) ? (double) originalSize / size : 1.0;
    	BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    	bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
    	bitmapOptions.inDither = true; // optional
    	bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
    	input = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
    	return bitmap;
    }
    	
    private static int getPowerOfTwoForSampleRatio(double ratio){
        // Rounds the ratio down to a power of two, so the result can be larger than size rather
        // than smaller. For example, ratio 3.75 gives 2.
        int k = Integer.highestOneBit((int)Math.floor(ratio));
        if (k==0) return 1;
        else return k;
    }
	
	/**
	 * @param type 当前请求的类型
	 * @param obj 请求返回内容
	 * @param isCache  是否缓存数据
	 */
	@Override
	public void taskFinished(TaskType type, Object obj, boolean isCache) {
		super.taskFinished(type, obj, isCache);
		
		// The pull indicator and dialog are cleared before the null and Error checks, so every
		// result ends them.
		if (mListView != null) {
			mListView.complete();
		}
		removeDialogCustom();
		if (obj == null) {
			// Clearing mIsSendPhoto on failure keeps the next text message from being tagged as an
			// image.
			if (mIsSendPhoto) {
				mIsSendPhoto = false;
			}
			return ;
		}
		if (obj instanceof Error) {
			Error error = (Error) obj;
			Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
			if (mIsSendPhoto) {
				mIsSendPhoto = false;
			}
			return;
		}
		
		switch (type) {
		case TaskOrMethod_UserGetUser:		//查询聊天对象的个人信息
			if (obj instanceof JSONObject) {
				JSONObject jsonobj = (JSONObject) obj;
				if (jsonobj.has("item")) {
					// A fetched user becomes the chat partner, and initView then runs in chat mode
					// because mFriendInfo is now set.
					mFriendInfo = jsonobj.optJSONObject("item");
					setTitleText(mFriendInfo.optString("nickName"));
					mFriendId = mFriendInfo.optLong("id");
					initView();
					mCustomCommentView = (CustomCommentView) findViewById(R.id.custom_commentview);
					mCustomCommentView.initView(this, 2);
				}
			}
			break;
		case TaskOrMethod_MessageSendMsg:	//评论完成
			if (obj instanceof JSONObject) {
				JSONObject jsonobj = (JSONObject) obj;
				if (jsonobj.has("item")) {
					if (mCustomCommentView != null) {
						mCustomCommentView.resetCustomEditview(this);
					}
					JSONObject item = jsonobj.optJSONObject("item");
					if (item != null) {
						EmojiUtils.replaceEmoji(item);	//替换表情
						// Builds a local copy of the sent message with the current user as
						// fromUser and appends it to the end of mDataArr. The list then scrolls to
						// that last row.
						JSONObject msgObj = new JSONObject();
						try {
							msgObj.put("id", item.optString("id"));
							msgObj.put("createDate", item.optString("createDate"));
							msgObj.put("content", item.optString("content"));
							// Every branch of this case clears mIsSendPhoto once the result has
							// been handled.
							if (mIsSendPhoto) {
								mIsSendPhoto = false;
								msgObj.put("type", "2");	//图片
							}else {
								msgObj.put("type", "1");	//文本
							}
							JSONObject userInfo = DataLoader.getInstance().getUserInfoObj();
							String id = "";
							String headImage = "";
							if (userInfo != null) {
								id = userInfo.optString("id");
								headImage = userInfo.optString("headImage");
							}
							JSONObject fromUser = new JSONObject();
							fromUser.put("id", id);
							fromUser.put("headImage", headImage);
							msgObj.put("fromUser", fromUser);
							if (mDataArr == null) {
								mDataArr = new JSONArray();
							}
							mDataArr.put(msgObj);
							mListAdapter.setData(mDataArr);
							mListAdapter.notifyDataSetChanged();
							mListView.setSelection(mDataArr.length()-1);
						} catch (JSONException e) {
							e.printStackTrace();
							if (mIsSendPhoto) {
								mIsSendPhoto = false;
							}
						}
					}else {
						if (mIsSendPhoto) {
							mIsSendPhoto = false;
						}
					}
				}else {
					if (mIsSendPhoto) {
						mIsSendPhoto = false;
					}
				}
			}else {
				if (mIsSendPhoto) {
					mIsSendPhoto = false;
				}
			}
			
			break;
		case TaskOrMethod_MessageListAdminMsgs:		//意见反馈
			if (obj instanceof JSONObject) {
				JSONObject jsonobj = (JSONObject) obj;
				if (jsonobj.has("items")) {
					// A page-1 response replaces the data instead of being joined to the earlier
					// rows.
					if (mPageNo == 1) {
						mDataArr = null;
					}
					JSONArray arr = jsonobj.optJSONArray("items");
					if (arr != null && arr.length()>0) {
						EmojiUtils.replaceEmoji(arr);
						int len = arr.length();
						mDataArr = DataLoader.getInstance().joinJSONArray(arr, mDataArr);
						mListAdapter.setData(mDataArr);
						mListAdapter.notifyDataSetChanged();
						// Page 1 scrolls to the last row. Later pages select row len-1 of the
						// joined array, for example row 19 for 20 new items.
						if (mPageNo == 1) {
							mListView.setSelection(mDataArr.length()-1);
						}else {
							mListView.setSelection(len-1);
						}
						
						// An empty page leaves mPageNo unchanged, so the next pull asks for the
						// same page again.
						mPageNo++;
					}
				}
			}
			
			break;
		// Handled the same way as the feedback list, for chat history.
		case TaskOrMethod_MessageListChat:		//与好友聊天记录
			if (obj instanceof JSONObject) {
				JSONObject jsonobj = (JSONObject) obj;
				if (jsonobj.has("items")) {
					if (mPageNo == 1) {
						mDataArr = null;
					}
					JSONArray arr = jsonobj.optJSONArray("items");
					if (arr != null && arr.length()>0) {
						EmojiUtils.replaceEmoji(arr);
						int len = arr.length();
						mDataArr = DataLoader.getInstance().joinJSONArray(arr, mDataArr);
						mListAdapter.setData(mDataArr);
						mListAdapter.notifyDataSetChanged();
						if (mPageNo == 1) {
							mListView.setSelection(mDataArr.length()-1);
						}else {
							mListView.setSelection(len-1);
						}
						
						mPageNo++;
					}
				}
			}
			
			break;

		}
	}
}
