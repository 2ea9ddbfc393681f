/*
 * Loads one image-gallery article by the intent's "id" extra and shows it as swipeable photos with
 * a caption, a comment bar, and share, favorite and comment-list actions. onCreate builds the
 * pager and sends the information request; taskFinished stores the returned "item" in mDataObj,
 * and setData fills the views and derives mImgList from it. The inner adapter, the page listener
 * and the caption builder all read mImgList, so each of them guards against null until the request
 * returns. Comment-count updates also arrive as messages through a Handler that is registered with
 * NewPhaseMessageManager and removed again in onDestroy.
 */
package com.zc.hsxy.phaset;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.layout.CommentSpecialView;
import com.layout.SaveImgDialog;
import com.layout.emoji.EmojiUtils;
import com.layout.photoview.PhotoView;
import com.layout.photoview.PhotoViewAttacher;
import com.model.CacheHandler;
import com.model.DataLoader;
import com.model.NewPhaseMessageManager;
import com.model.TaskType;
import com.model.UMShareBuilder;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.umeng.socialize.UMShareAPI;
import com.util.PageGuide;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.ContactListActivity;
import com.zc.hsxy.LoginActivity;
import com.zc.hsxy.R;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageTextActivity extends BaseActivity {
	
	SamplePagerAdapter mSamplePagerAdapter;
	ViewPager mViewPager;
	private CommentSpecialView mCommentSpecialView;
	PageGuide mPageGuide;
	
	/**
	 * Kept in a field so that onDestroy unregisters the same instance that initViewPager
	 * registered.
	 */
	Handler mHandler;
	
	/**
	 * The "item" object from the information response, null until that task returns; later events
	 * change its discussionNum and favoriteStatus in place, and every later read sees those
	 * values.
	 */
	JSONObject mDataObj;
	/**
	 * The "images" array taken from mDataObj; the adapter's page count, each page's image and the
	 * caption's total all come from it.
	 */
	JSONArray mImgList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagetext);
		getNavibar().setVisibility(View.GONE);//隐藏通用导航栏
		// Runs before the request is sent, so the adapter and message handler exist by the time
		// taskFinished calls setData.
		initViewPager();
		//加载数据
		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The same "id" extra is reused as resourceId when commenting and is passed on to the
		// comment list.
		params.put("informationId", getIntent().getStringExtra("id"));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_InformationGetInformation, params, this);
	}
	
	private void initViewPager(){
		mViewPager = (ViewPager)findViewById(R.id.viewpager_photoview);
		mViewPager.setPageMargin(Utils.dipToPixels(this, 5));
		
		mSamplePagerAdapter = new SamplePagerAdapter();
		mViewPager.setAdapter(mSamplePagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){

			@Override
			public void onPageSelected(int position) {
				// Pages can be selected before data arrives or with an empty list; the caption is
				// then left as is.
				if(mImgList == null || mImgList.length() == 0){
					return;
				}
				JSONObject obj = mImgList.optJSONObject(position);
				if(obj == null){
					return;
				}
				setPageIntroTag(position, obj.optString("intro"));
			}
			
		});
		NewPhaseMessageManager.getInstance().setHandlerListenner(mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Messages carry their values as an Object array; a missing or empty array is
				// ignored for every message code.
				Object[] params = (Object[])msg.obj;
				if(params == null || params.length == 0){
					return;
				}
                switch (msg.what)
                {
                    case 2://评论数更新
                        // params[0] holds the new count as an Integer; storing it in mDataObj lets
                        // setCommentNum and the comment-list intent read the same number.
                        int commentNum = (Integer)params[0];
                        if(mDataObj != null){
                        	try {
								mDataObj.put("discussionNum", commentNum);
							} catch (Exception e) {
								e.printStackTrace();
							}
                        }
                        setCommentNum();
                        break;
                }
			}
			
		});
	}
	
	private void setData(){
		if(mDataObj == null){
			return;
		}
		// A count of 0 hides the badge rather than showing "0".
		int commentNum = mDataObj.optInt("discussionNum", 0);
		if(commentNum == 0){
			findViewById(R.id.tv_comment_count).setVisibility(View.GONE);
		}
		else{
			findViewById(R.id.tv_comment_count).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tv_comment_count)).setText(commentNum + "");
		}
		
		// A missing allowComment key counts as false here, so the bottom bar stays hidden.
		if(!mDataObj.optBoolean("allowComment", false)){//不可以评论
			findViewById(R.id.group_bottom).setVisibility(View.GONE);
		}
		else{
			findViewById(R.id.group_bottom).setVisibility(View.VISIBLE);
		}
		
		mImgList = mDataObj.optJSONArray("images");//图集
		
		//ViewPager
		if(mSamplePagerAdapter != null)
		{
			// Makes the adapter re-read getCount from the new mImgList.
			mSamplePagerAdapter.notifyDataSetChanged();
		}
		// If there are no images or the first entry is not an object, the method returns here. The
		// comment box lookup and its listeners below are then never set up.
		JSONObject obj = mImgList == null ? null : mImgList.optJSONObject(0);
		if(obj == null){
			return;
		}
		// The caption for page 0 is set directly, because moving to the page that is already
		// current need not fire onPageSelected.
		setPageIntroTag(0, obj.optString("intro"));
		mViewPager.setCurrentItem(0);
		
		//评论表情框
		mCommentSpecialView = (CommentSpecialView)findViewById(R.id.view_comment_special);
		// Unlike group_bottom above, a missing allowComment key leaves these two groups visible;
		// only an explicit false hides them.
		if(mDataObj != null 
				&& mDataObj.has("allowComment")
				&& !mDataObj.optBoolean("allowComment")){
			findViewById(R.id.group_comment_default).setVisibility(View.GONE);
			findViewById(R.id.group_comment_num).setVisibility(View.GONE);
		}
		else{
			findViewById(R.id.group_comment_default).setVisibility(View.VISIBLE);
			findViewById(R.id.group_comment_num).setVisibility(View.VISIBLE);
		}
		// Tapping the default comment area moves focus to the comment view's editor.
		findViewById(R.id.group_comment_default).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mCommentSpecialView != null){
					mCommentSpecialView.requestFouce();
				}
			}
			
		});
		mCommentSpecialView.setOnSendListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onSendClick(v);
			}
			
		});
	}
	
	/**
	 * <p>Title: onSendClick</p >  
	 * <p>Description: 发送评论</p >  
	 */
	public void onSendClick(View v){
		// Without a login, a dialog offers to open LoginActivity; the comment is not sent and the
		// typed text stays in the editor.
		if(!DataLoader.getInstance().isLogin()){
			new AlertDialog.Builder(this).setCancelable(false).setMessage(getResources().getString(R.string.login_notify))
			.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent_login = new Intent(ImageTextActivity.this, LoginActivity.class);
					startActivity(intent_login);
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				}
				
			})
			.setNegativeButton(getResources().getString(R.string.cancel), null)
			.show();
			return;
		}
		//提交评论
		if(!Utils.isInternetAvaiable(this)){
			Toast.makeText(this, getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
			return;
		}
		String publishCont = mCommentSpecialView.getEditView().getText().toString();
		// The 300-character limit is checked on the raw text, before emoji are converted.
		if(publishCont.length() > 300){
			Toast.makeText(this, getResources().getString(R.string.publish_content_up), Toast.LENGTH_SHORT).show();
			return;
		}
		
		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The "resouceType" extra is read under that spelling and defaults to 4; it is sent as an
		// Integer here but as a String in the favorite request.
		params.put("resourceType", getIntent().getIntExtra("resouceType", 4));
		params.put("resourceId", getIntent().getStringExtra("id"));
		params.put("content", EmojiUtils.convertToUnicode(publishCont));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussSendDiscussion, params, this);
	}
	
	/**
	 * <p>Title: setPageIntroTag</p >  
	 * <p>Description: 【当前页/总数 说明】</p >  
	 * @param position
	 * @param str
	 */
	private void setPageIntroTag(int position, String str){
		// Example: position 2 of 5 images with intro "Sunset" gives "3/5 Sunset". The span runs
		// from index 2 to 3 and covers only the total "5", drawn at 10dp. With 12 images at
		// position 9 the text is "10/12 ...", and indices 3 to 5 cover "12".
		String positionStr = (position + 1) + "";
		String imgCount = mImgList.length() + "";
		String text = positionStr + "/" + imgCount + " " + str;
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		style.setSpan(new TextAppearanceSpan(null, 0, Utils.dipToPixels(ImageTextActivity.this, 10), null, null), positionStr.length() + 1, positionStr.length() + imgCount.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		((TextView)findViewById(R.id.tv_intro)).setText(style);
		
		((TextView)findViewById(R.id.tv_pagetag)).setText(positionStr + "/" + imgCount);
	}
	
	/**
	 * <p>Title: onNavBarClick</p >  
	 * <p>Description: 导航栏点击</p >  
	 * @param v
	 */
	public void onNavBarClick(View v){
		switch(v.getId()){
			case R.id.group_left:
				finish();
				break;
			case R.id.group_share:
				//分享
				if(mDataObj == null){
					return;
				}
				// The share payload uses the article name and the first image's intro and path. An
				// exception while filling it stops at that point and is swallowed, so sharing goes
				// on with the fields already put.
				JSONObject obj = new JSONObject();  
		    	try {
					obj.put("name", mDataObj.optString("name"));
					JSONObject item = mImgList.optJSONObject(0);
					obj.put("description", item.optString("intro"));
					obj.put("image", item.optString("path"));		    		
				} catch (Exception e) {
				}
				UMShareBuilder shareBuilder = new UMShareBuilder(this).customSharePlatform(obj, 2, 1);
				shareBuilder.setOnFavoriteClick(new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						// Login is judged by a non-empty header user id; without one, the user is
						// sent to LoginActivity.
						String useid = DataLoader.getInstance().getHeaderUsetId();
						if(useid == null || useid.length() == 0){
							Toast.makeText(ImageTextActivity.this, getResources().getString(R.string.login_notify), Toast.LENGTH_SHORT).show();
							Intent intent_login = new Intent(ImageTextActivity.this, LoginActivity.class);
							startActivity(intent_login);
							overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
							return;
						}
						// "0" is the value that taskFinished writes after a successful favorite,
						// so a second tap in the same session is stopped without a request.
						if(mDataObj.has("favoriteStatus") && mDataObj.optString("favoriteStatus").equalsIgnoreCase("0")){
							Toast.makeText(ImageTextActivity.this, getResources().getString(R.string.favorite_already), Toast.LENGTH_SHORT).show();
							return;
						}
						
						showDialogCustom(1001);
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("resourceType", getIntent().getIntExtra("resouceType", 4) + "");
						params.put("resourceIds", mDataObj.optString("id"));
						params.put("statuses", "0");
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoriteApply, params, ImageTextActivity.this);
					}
					
				});
				shareBuilder.setOnFriendClick(new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						String useid = DataLoader.getInstance().getHeaderUsetId();
						if(useid == null || useid.length() == 0){
							Toast.makeText(ImageTextActivity.this, getResources().getString(R.string.login_notify), Toast.LENGTH_SHORT).show();
							Intent intent_login = new Intent(ImageTextActivity.this, LoginActivity.class);
							startActivity(intent_login);
							overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
							return;
						}
						// Once logged in, this only opens the contact list; no article data is
						// passed to it.
						Intent intent = new Intent();
						intent.setClass(ImageTextActivity.this, ContactListActivity.class);
						startActivity(intent);
					}
					
				});
				break;
			case R.id.group_comment_num:
				//评论列表
				if(mDataObj == null){
					return;
				}
				// The comment list gets the id, the current local count, the resource type and the
				// allowComment flag, with the same defaults used here.
				Intent intent = new Intent(ImageTextActivity.this, CommentListActivity.class);
				intent.putExtra("id", getIntent().getStringExtra("id"));
				intent.putExtra("discussionNum", mDataObj.optInt("discussionNum", 0));
	            intent.putExtra("resouceType", getIntent().getIntExtra("resouceType", 4));//资源类型
	            intent.putExtra("allowComment", mDataObj.optBoolean("allowComment", false));//允许评论
	            startActivity(intent);
				break;
		}
	}
	
	/**
	 * Downloads nothing. It maps the URL to the image loader's local cache file, copies that file
	 * into the user's save folder under its name plus ".jpg", and broadcasts a media-scan request
	 * so other apps can list it. Any exception while copying or broadcasting returns false.
	 */
	public boolean saveHttpImgUrl(final Context context, final String url){
    	String filePath = ImageLoaderConfigs.getImgLocPath(url);
        File file = new File(filePath);
    	try {  
			File saveFile = new File(CacheHandler.getUserSaveImageCacheDir(context) + "/" 
		    			+ file.getName() + ".jpg");
		    Utils.copyFile(file, saveFile);  
		    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        Uri uri = Uri.fromFile(saveFile);
	        intent.setData(uri);
	        context.sendBroadcast(intent);
	        return true;
		  }  
		  catch (Exception e) {  
		    e.printStackTrace();
		    return false;
		  }
    }
	
	private void setCommentNum(){
    	try {
			((TextView)findViewById(R.id.tv_comment_count)).setText(mDataObj.optString("discussionNum"));
			findViewById(R.id.tv_comment_count).setVisibility(mDataObj.optInt("discussionNum", 0) == 0 ? View.GONE : View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	@Override
	protected void onGlobalChange(boolean up){
		super.onGlobalChange(up);
		if(up){
			if(mCommentSpecialView != null && mCommentSpecialView.getVisibility() != View.VISIBLE){
				mCommentSpecialView.setVisibility(View.VISIBLE);
				findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);
			}
		}
		else{
			if(mCommentSpecialView != null){
				if(mCommentSpecialView.isEmojiShow()){
					mCommentSpecialView.setVisibility(View.VISIBLE);
					findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);
				}
				else{
					mCommentSpecialView.setVisibility(View.GONE);
					findViewById(R.id.view_nav_buffle).setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, the manager would keep delivering count messages to a destroyed activity.
		NewPhaseMessageManager.getInstance().removeHandlerListenner(mHandler);
		
		UMShareAPI.get(this).release();
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object obj, boolean isCache) {
		super.taskFinished(taskType, obj, isCache);
		// Runs before the result checks, so a failed request also closes the loading dialog.
		removeDialogCustom();
		if(obj == null){
			return;
		}
		// Exception, Error and String results are errors: their message is shown and the
		// task-specific handling below is skipped.
		if(obj instanceof Exception){
			Toast.makeText(this, ((Exception)obj).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		else if(obj instanceof Error){
			Toast.makeText(this, ((Error)obj).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		else if(obj instanceof String){
			Toast.makeText(this, (String)obj, Toast.LENGTH_SHORT).show();
			return;
		}
		
		switch(taskType){
			case TaskOrMethod_InformationGetInformation:
				if(obj instanceof JSONObject){
					JSONObject object = (JSONObject)obj;
					// With no "item" key, mDataObj keeps its earlier value (null on the first
					// load), and setData then returns at once.
					if(object.has("item")){
						mDataObj = object.optJSONObject("item");
					}
				}
				setData();
				break;
			case TaskOrMethod_FavoriteApply:
				if(mDataObj != null){
					try {
						mDataObj.put("favoriteStatus", "0");//已被收藏
					} catch (Exception e) {
					}
				}
				removeDialogCustom();
				Toast.makeText(this, getResources().getString(R.string.umeng_favorite_success), Toast.LENGTH_SHORT).show();
				break;
			case TaskOrMethod_DiscussSendDiscussion:
				if(obj instanceof JSONObject){
					JSONObject object = (JSONObject)obj;
					if(object.has("item")){
						JSONObject item = object.optJSONObject("item");
						EmojiUtils.replaceEmoji(item);
						try {
							// The count goes up by one locally instead of being fetched again, so
							// the badge matches the comment just sent.
							mDataObj.put("discussionNum", mDataObj.optInt("discussionNum", 0) + 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
						setCommentNum();
					}
				}
				// The editor is reset whenever the send task returns a non-error result, even one
				// without an item.
				if(mCommentSpecialView != null){
					mCommentSpecialView.resetCustomEditview(this);
				}
				break;
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Each page is inflated fresh in instantiateItem and dropped in destroyItem; nothing is
     * recycled between pages.
     */
    class SamplePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImgList != null && mImgList.length() > 0 ? mImgList.length() : 0;
		}
		
		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			final FrameLayout root = (FrameLayout)ViewGroup.inflate(ImageTextActivity.this, R.layout.photoview_cell, null);
			final PhotoView photoView = (PhotoView)root.findViewById(R.id.photoview);
			if(mImgList != null && mImgList.length() > 0){
				JSONObject obj = mImgList.optJSONObject(position);
				if(obj != null){
					ImageLoader.getInstance().displayImage(obj.optString("path"), photoView, ImageLoaderConfigs.displayImageOptionsBg);
				}
			}
			container.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener(){
				@Override
				public void onViewTap(View view, float x, float y) {
					// Tapping a photo toggles between two states: the intro and bottom bars, or
					// the page tag alone. Only one of the two is visible at a time. The bottom
					// bar comes back only when the article allows comments.
					if(findViewById(R.id.group_intro_bottom).getVisibility() == View.VISIBLE){
						findViewById(R.id.group_intro_bottom).setVisibility(View.GONE);
						findViewById(R.id.group_bottom).setVisibility(View.GONE);
						findViewById(R.id.tv_pagetag).setVisibility(View.VISIBLE);
					}
					else{
						findViewById(R.id.group_intro_bottom).setVisibility(View.VISIBLE);
						findViewById(R.id.group_bottom).setVisibility(mDataObj != null && mDataObj.optBoolean("allowComment", false) ? View.VISIBLE : View.GONE);
						findViewById(R.id.tv_pagetag).setVisibility(View.GONE);
					}
				}
			});
			// Any item chosen in the dialog saves this page's image, since which is not checked.
			// Returning true consumes the long press.
			photoView.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View view) {
					final SaveImgDialog dialog = new SaveImgDialog(ImageTextActivity.this);
					dialog.setItemSelectListener(new SaveImgDialog.OnItemSelectListener(){

						@Override
						public void onItemClick(int which) {
							// The copy runs on the UI thread between showing and removing the
							// dialog, so the toast reflects the finished save.
							showDialogCustom(1001);
							boolean saveSuccess = false;
							if(mImgList != null && mImgList.length() > 0){
								JSONObject obj = mImgList.optJSONObject(position);
								if(obj != null){
									saveSuccess = saveHttpImgUrl(ImageTextActivity.this, obj.optString("path"));
								}
							}
							removeDialogCustom();
							Toast.makeText(ImageTextActivity.this, saveSuccess ? R.string.save_success : R.string.save_fail, Toast.LENGTH_SHORT).show();
						}
						
					});
					dialog.show();
					return true;
				}
			});
			return root;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View root = (View)object;
			container.removeView(root);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the root view itself as the page key, so identity comparison
			// is enough.
			return view == object;
		}
    }
}
