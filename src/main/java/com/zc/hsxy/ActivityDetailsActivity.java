/*
 * Shows one activity's details with a header (title, applicant count, place and times, an HTML
 * introduction and a join button whose look follows the activity and apply status) above at most
 * three comments, plus a comment bar for posting, replying and deleting. onCreate asks DataLoader
 * for the activity, and every server reply comes back through taskFinished. The first activity
 * reply builds the list and then asks for comments. Later activity replies only refresh the
 * header. The fields mIsJoin, mIsFavorite, mCommentReplyUserId, mCommentReplyId and
 * mCommentDeleteIndex carry state from the call that starts a task to the taskFinished branch that
 * handles its result. Handler messages from NewPhaseMessageManager update the comment count and
 * mark the comments for a reload on the next onResume.
 */
package com.zc.hsxy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.layout.ActivityJoinDialog;
import com.layout.CommentSpecialView;
import com.layout.ConsumeTextView;
import com.layout.CustomWebView;
import com.layout.PullToRefreshListView;
import com.layout.TouchableSpan;
import com.layout.emoji.EmojiUtils;
import com.model.DataLoader;
import com.model.NewPhaseMessageManager;
import com.model.TaskType;
import com.model.UIHelper;
import com.model.UMShareBuilder;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.umeng.socialize.UMShareAPI;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.phaset_unlinkage.CommentFooterView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

//互动活动详情界面
@SuppressLint("SetJavaScriptEnabled")
public class ActivityDetailsActivity extends BaseActivity{
	
	/**
	 * Inflated by initHeaderView and added as the list header; setHeaderData and setCommentNum
	 * look up their views inside it.
	 */
	View mHeaderView;
	/**
	 * The "item" object from the activity reply. It also serves as a local cache: discussionNum
	 * and favoriteStatus are edited in place after tasks finish, so the header updates without
	 * another request.
	 */
	JSONObject mHeaderObj;
	PullToRefreshListView mListView;
	ContentAdapter mListAdapter;
	/**
	 * Comments from the last list reply, with new replies inserted and deleted ones removed
	 * locally. Only the first three are shown.
	 */
	JSONArray mCommentListArr;
	CommentSpecialView mCommentSpecialView;
	CustomWebView mCustomWebView;
	
	String mimeType = "text/html";
	String encoding = "UTF-8";

	/**
	 * Both reply fields stay null for a top-level comment. OnListCommentClick sets them when the
	 * user replies to someone else's comment. A reset of the comment bar, a header tap or a
	 * finished send clears them again.
	 */
	String mCommentReplyUserId = null;
	String mCommentReplyId = null;
	/**
	 * The adapter position saved when the delete dialog opens. The delete result removes this
	 * index from mCommentListArr.
	 */
	int mCommentDeleteIndex = 0;
	
	int mPageNo = 1;
	boolean mIsReadMore = false;
	/**
	 * True while a join or apply request is in flight. It makes the activity reply that follows
	 * refresh only the header instead of running initListView again.
	 */
	boolean mIsJoin = false;
	/**
	 * Tells the FavoriteApply result handler that the request was a favorite rather than a join.
	 * Every error path clears it.
	 */
	boolean mIsFavorite = false;
	boolean mIsNotifyToFriends = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activitydetails);
		setTitleText(R.string.activitydetails_title);
		((View)mMainLayout.findViewById(R.id.ico_share)).setVisibility(View.VISIBLE);
		// The loading dialog stays up until taskFinished removes it. On first load that happens
		// after the comment list arrives, or at once if comments are turned off.
		showDialogCustom(1001);
	
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("activityId", getIntent().getStringExtra("id"));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ActivityGetActivity, map, this);
		
		// The handler is registered here and removed in onDestroy. Message 2 carries the new
		// comment count in vals[0].
		NewPhaseMessageManager.getInstance().setHandlerListenner(mHandler = new Handler()
		{ 
			@Override 
			public void handleMessage(Message msg) 
			{ 
			    super.handleMessage(msg); 
			 
			    Object []vals = (Object [])msg.obj; 
			    if(vals == null || vals.length == 0) 
			    	return; 
			 
			    switch (msg.what) 
			    { 
				case 2: 
					// Makes onResume fetch page 1 of the comments again the next time this screen
					// comes to the front.
					mIsNeedRefreshComment = true;
					int commentCount = (Integer)vals[0];
					if(mHeaderObj != null)
					{
						try {
							mHeaderObj.put("discussionNum", commentCount);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Can run before the activity has loaded. In that case mHeaderView is still
					// null, and the try block in setCommentNum catches the failure.
					setCommentNum();
					break; 
				} 
			}
		});
	}
	
	/**
	 * Must run before the adapter is set, so the header is added first. It also binds the comment
	 * bar, whose reset listener clears the reply target and turns the next send back into a
	 * top-level comment.
	 */
	private void initHeaderView()
	{
		mHeaderView = View.inflate(this, R.layout.listcell_activitydetails_header, null);
		mListView.addHeaderView(mHeaderView);
		mCommentSpecialView = (CommentSpecialView)findViewById(R.id.view_comment_special);
		mCommentSpecialView.setOnResetViewListener(new CommentSpecialView.OnResetViewListener() 
		{ 
			@Override 
			public void onResetView()
			{ 
				mCommentReplyUserId = null;
				mCommentReplyId = null;
			} 
		});
		
	}
	
	@SuppressLint("SimpleDateFormat") 
	private void setHeaderData()
	{
		// Needs mHeaderView, so it is only safe after initListView has run. taskFinished keeps
		// that order.
		if(mHeaderObj==null) return;
		
		// The start and end times are epoch milliseconds. A missing time becomes 0 and is
		// formatted as that instant.
		SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.time_format1));
		((TextView)mHeaderView.findViewById(R.id.textview_title)).setText(mHeaderObj.optString("name"));
		//参加人数
		((TextView)mHeaderView.findViewById(R.id.textview_count)).setText(String.format(getString(R.string.activity_apply_number), mHeaderObj.optString("applicants")));
		//时间和地点
		((TextView)mHeaderView.findViewById(R.id.textview_date)).setText(String.format(getResources().getString(R.string.activitydetails_addresstimeend),  mHeaderObj.optString("address"), dateFormat.format(new Date(mHeaderObj.optLong("startTime", 0))), dateFormat.format(new Date(mHeaderObj.optLong("endTime", 0)))));
		
		setCommentNum();
		
		//文本
		((TextView)mHeaderView.findViewById(R.id.textview_title)).setText(mHeaderObj.optString("name"));
		
		mCustomWebView = (CustomWebView)mHeaderView.findViewById(R.id.webview);
		mCustomWebView.loadUrlHtml(this, mHeaderObj.optString("introduction"));
		
		// The button is enabled here each time, and the status branches below disable it again
		// where joining is not possible.
		mHeaderView.findViewById(R.id.textview_join).setEnabled(true);
		// startStatus: 0 未开始, 1 进行中, 2 已结束, 8 已中止
		switch (mHeaderObj.optInt("startStatus", 0)) 
		{
		case 0:
			mHeaderView.findViewById(R.id.textview_join).setBackgroundResource(R.drawable.btn_red_button_selector);
			((TextView)mHeaderView.findViewById(R.id.textview_join)).setTextColor(Color.argb(0xFF, 0xF0, 0xF0, 0xF0));
			((TextView)mHeaderView.findViewById(R.id.textview_join)).setText(getResources().getString(R.string.activitydetails_join));
			// Only a not-yet-started activity looks at applyStatus. Code 2 keeps the button active
			// but shows the auditing text, and onJoinClick handles it differently. Codes 4, 5 and
			// 6 grey the button out. Any other code keeps the red join button.
			if(mHeaderObj.has("applyStatus"))
			{
				switch (mHeaderObj.optInt("applyStatus", 0))
				{
				case 2:
					((TextView)mHeaderView.findViewById(R.id.textview_join)).setText(getResources().getString(R.string.activitydetails_auditing));
					break;
				case 4:
					mHeaderView.findViewById(R.id.textview_join).setBackgroundResource(R.drawable.bg_activity_statu_finish);
					((TextView)mHeaderView.findViewById(R.id.textview_join)).setTextColor(Color.argb(0xFF, 0xBE, 0xBE, 0xBE));
					((TextView)mHeaderView.findViewById(R.id.textview_join)).setText(getResources().getString(R.string.activitydetails_join_already));
					mHeaderView.findViewById(R.id.textview_join).setEnabled(false);
					break;
				case 5:
					mHeaderView.findViewById(R.id.textview_join).setBackgroundResource(R.drawable.bg_activity_statu_finish);
					((TextView)mHeaderView.findViewById(R.id.textview_join)).setTextColor(Color.argb(0xFF, 0xBE, 0xBE, 0xBE));
					((TextView)mHeaderView.findViewById(R.id.textview_join)).setText(getResources().getString(R.string.activitydetails_refuse));
					mHeaderView.findViewById(R.id.textview_join).setEnabled(false);
					break;
				case 6:
					mHeaderView.findViewById(R.id.textview_join).setBackgroundResource(R.drawable.bg_activity_statu_finish);
					((TextView)mHeaderView.findViewById(R.id.textview_join)).setTextColor(Color.argb(0xFF, 0xBE, 0xBE, 0xBE));
					((TextView)mHeaderView.findViewById(R.id.textview_join)).setText(getResources().getString(R.string.activitydetails_join_partin));
					mHeaderView.findViewById(R.id.textview_join).setEnabled(false);
					break;
				}
			}
			break;
		case 1:
			mHeaderView.findViewById(R.id.textview_join).setEnabled(false);
			mHeaderView.findViewById(R.id.textview_join).setBackgroundResource(R.drawable.bg_activity_statu_going);
			((TextView)mHeaderView.findViewById(R.id.textview_join)).setTextColor(Color.argb(0xFF, 0xE9, 0x4E, 0x51));
			((TextView)mHeaderView.findViewById(R.id.textview_join)).setText(getResources().getString(R.string.activitylist_going));
			break;
		case 2:
			mHeaderView.findViewById(R.id.textview_join).setEnabled(false);
			mHeaderView.findViewById(R.id.textview_join).setBackgroundResource(R.drawable.bg_activity_statu_finish);
			((TextView)mHeaderView.findViewById(R.id.textview_join)).setTextColor(Color.argb(0xFF, 0xBE, 0xBE, 0xBE));
			((TextView)mHeaderView.findViewById(R.id.textview_join)).setText(getResources().getString(R.string.activitylist_finish));
			break;
		case 8:
			mHeaderView.findViewById(R.id.textview_join).setEnabled(false);
			mHeaderView.findViewById(R.id.textview_join).setBackgroundResource(R.drawable.bg_activity_statu_finish);
			((TextView)mHeaderView.findViewById(R.id.textview_join)).setTextColor(Color.argb(0xFF, 0xBE, 0xBE, 0xBE));
			((TextView)mHeaderView.findViewById(R.id.textview_join)).setText(getResources().getString(R.string.activitylist_aborted));
			break;
		default:
			break;
		}
		
		// If allowComment is missing, commenting counts as allowed. Only an explicit false hides
		// the default comment entry.
		if(mHeaderObj != null && mHeaderObj.has("allowComment"))
		{
			if(mHeaderObj.optBoolean("allowComment") == false)
			{
				findViewById(R.id.group_comment_default).setVisibility(View.GONE);
			}else 
			{
				findViewById(R.id.group_comment_default).setVisibility(View.VISIBLE);
			}
		}else 
		{
			findViewById(R.id.group_comment_default).setVisibility(View.VISIBLE);
		}
		
		findViewById(R.id.group_comment_default).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if(mCommentSpecialView != null)
				{
					mCommentSpecialView.requestFouce();
				}
			}
		});
		
		// Tapping the header closes the input and drops any pending reply target, so the next send
		// is a top-level comment again.
		mHeaderView.setOnClickListener(new View.OnClickListener() 
		{ 
			@Override 
			public void onClick(View v) 
			{ 
				if(mCommentSpecialView != null) 
				{ 
					mCommentSpecialView.resetCustomEditview(ActivityDetailsActivity.this); 
					mCommentReplyUserId = null;
					mCommentReplyId = null;
				} 
			} 
	    }); 
	}
	
	/**
	 * Called once, on the first activity reply. It builds the header, adapter and footer, then
	 * asks for page 1 of the comments, up to 20 items. The footer takes over when there are more
	 * than three.
	 */
	private void initListView()
	{
		mListView = (PullToRefreshListView)findViewById(R.id.pullto_listview);
		initHeaderView();
		mListView.setAdapter(mListAdapter = new ContentAdapter() 
		{
			@Override
			public int getCount() 
			{
				// Caps the list at three rows. For example, 7 comments give 3 rows, 2 give 2, and
				// a null or empty array gives 0.
				if(mCommentListArr!=null && mCommentListArr.length()>0)
				{
					if(mCommentListArr.length() > 3)
						return 3;
					else 
						return mCommentListArr.length();					
				}
				return 0;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				if(convertView == null)
				{
					convertView = View.inflate(ActivityDetailsActivity.this, R.layout.listcell_postdetails, null);
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				}
				
				// Each row is one comment: an avatar, a formatted line with clickable user names,
				// and a friendly time.
				final JSONObject comment = mCommentListArr.optJSONObject(position);
				if(comment != null)
				{
					String fromUserName = null;
					JSONObject fromUser = null;
					if(comment.optJSONObject("fromUser") != null) 
					{
						fromUser = comment.optJSONObject("fromUser");
						fromUserName = fromUser.optString("nickName");
					}
					
					// A comment with no fromUser is skipped. A recycled view then keeps whatever
					// the earlier row put in it.
					if(fromUser == null)
						return convertView;
					
					String toUserName = null;
					JSONObject toUser = null;
					if(comment.optJSONObject("toUser") != null) 
					{
						toUser = comment.optJSONObject("toUser");
						toUserName = toUser.optString("nickName");
					}
					
					SpannableString spBuf = null;
					if(toUser != null)
					{
						// A reply names both users. The span positions are found with indexOf on
						// the plain formatted text, before the emoji conversion.
						String text = String.format(getResources().getString(R.string.comment_reply_more), fromUserName, toUserName, comment.optString("content"));
						spBuf = new SpannableString(EmojiUtils.getEmojiCharSequence(text));
						TouchableSpan spanFromUser = new TouchableSpan(ActivityDetailsActivity.this, Color.argb(255, 82, 107, 146), Color.argb(255, 82, 107, 146), Color.argb(90, 0, 0, 0));
						spanFromUser.setPressString(fromUserName);
						spanFromUser.setPressUserId(fromUser.optString("id"));
						spBuf.setSpan(spanFromUser, text.toString().indexOf(fromUserName), text.toString().indexOf(fromUserName) + fromUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						TouchableSpan spanToUser = new TouchableSpan(ActivityDetailsActivity.this, Color.argb(255, 82, 107, 146), Color.argb(255, 82, 107, 146), Color.argb(90, 0, 0, 0));
						spanToUser.setPressString(toUserName);
						spanToUser.setPressUserId(toUser.optString("id"));
						// The search for toUserName starts at fromUserName.length() so a target
						// with the same name as the author is not matched at the author's place.
						// For example, with author "Ann" at index 0 and target "Ann", the search
						// starts at 3 and finds the second "Ann".
						spBuf.setSpan(spanToUser, text.toString().indexOf(toUserName, fromUserName.length()), text.toString().indexOf(toUserName, fromUserName.length())+toUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else 
					{
						// A top-level comment needs only one span, for the author.
						String text = String.format(getResources().getString(R.string.comment_reply), fromUserName, comment.optString("content"));
						spBuf = new SpannableString(EmojiUtils.getEmojiCharSequence(text));

						TouchableSpan spanFromUser = new TouchableSpan(ActivityDetailsActivity.this, Color.argb(255, 82, 107, 146), Color.argb(255, 82, 107, 146), Color.argb(90, 0, 0, 0));
						spanFromUser.setPressString(fromUserName);
						spanFromUser.setPressUserId(fromUser.optString("id"));
						spBuf.setSpan(spanFromUser, text.toString().indexOf(fromUserName), text.toString().indexOf(fromUserName) + fromUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					((ConsumeTextView)convertView.findViewById(R.id.textview_title)).setText(spBuf, TextView.BufferType.SPANNABLE);	
					((ConsumeTextView)convertView.findViewById(R.id.textview_title)).setMovementMethod(ConsumeTextView.LocalLinkMovementMethod.getInstance());
					((TextView)convertView.findViewById(R.id.textview_date)).setText(Utils.friendlyTime(ActivityDetailsActivity.this, comment.optLong("createDate")));
					// Shows the author's avatar. Tapping it needs a login, then opens the user's
					// own account page or another user's page.
					ImageLoader.getInstance().displayImage(fromUser.optString("headImage"), (ImageView)convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsRound);
					convertView.findViewById(R.id.group_imageview).setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							if(!DataLoader.getInstance().isLogin())
							{
								presentLoginActivity();
								return;
							}
							String peopleId = null;
							try {
								// Re-reads the author id from the comment at click time. The catch
								// leaves peopleId null, and the click is then ignored.
								peopleId = comment.optJSONObject("fromUser").optString("id");
							} catch (Exception e) {
							}
							if(peopleId == null)	return;
							Intent i = null;
							// The id is compared without case against the logged-in user id.
							if(peopleId.equalsIgnoreCase(DataLoader.getInstance().getHeaderUsetId()))
							{
								i = new Intent(ActivityDetailsActivity.this, MyAccountActivity.class);
							}else 
							{
								i= new Intent(ActivityDetailsActivity.this, PersonPageActivity.class);
								i.putExtra("id", peopleId);
							}
							startActivity(i);
						}
					});
					
					// Passes the author object, not the comment, as obj. The comment id goes in as
					// commentId.
					convertView.findViewById(R.id.group_content).setOnClickListener(new OnListCommentClick(fromUser, comment.optString("id"), position));
					
				}
				
				return convertView;
			}
		});
		
		// addFooterView creates the footer only once and refreshes its data on every call.
		addFooterView();
		mListView.setRemoreable(false);
		
		// Comments are only requested when allowed. Otherwise the loading dialog from onCreate is
		// closed here, because no comment reply will close it.
		if(mHeaderObj != null && mHeaderObj.has("allowComment"))
		{
			if(mHeaderObj.optBoolean("allowComment") == false)
			{
				removeDialogCustom();
			}else 
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("resourceType", "3");
				map.put("resourceId", getIntent().getStringExtra("id"));
				map.put("pageNo", 1);
				map.put("pageSize", "20");
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussListDiscussions, map, this);
			}
		}else 
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("resourceType", "3");
			map.put("resourceId", getIntent().getStringExtra("id"));
			map.put("pageNo", 1);
			map.put("pageSize", "20");
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussListDiscussions, map, this);
		}
	}
	
	/**
	 * Does nothing until the activity has loaded. The share panel also offers favorite and friend
	 * actions, and both require a login.
	 */
	public void onShareClick(View view)
	{
		if(mHeaderObj != null)
		{
			new UMShareBuilder(this).customSharePlatform(mHeaderObj, 1, 1).setOnFavoriteClick(new View.OnClickListener() 
			{ 
				@Override 
				public void onClick(View v) 
				{ 
					String userId = DataLoader.getInstance().getHeaderUsetId(); 
					if(userId == null || userId.length()==0) 
					{ 
						presentLoginActivity(); 
						return; 
					} 
					
					// A favoriteStatus of "0" means the activity is already a favorite. The
					// favorite result sets that same value after success.
					if(mHeaderObj.has("favoriteStatus") && mHeaderObj.optString("favoriteStatus").equalsIgnoreCase("0")) 
					{ 
						Toast.makeText(ActivityDetailsActivity.this, getResources().getString(R.string.favorite_already), Toast.LENGTH_SHORT).show(); 
						return; 
					} 
					
					// Set before the request so taskFinished knows the FavoriteApply result came
					// from a favorite.
					mIsFavorite = true; 
					showDialogCustom(1001); 
					HashMap<String, Object> map = new HashMap<String, Object>(); 
					
					map.put("resourceType", "3"); 
					map.put("resourceIds", mHeaderObj.optString("id")); 
					map.put("statuses", "0"); 
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoriteApply, map, ActivityDetailsActivity.this); 
				} 
			}).setOnFriendClick(new View.OnClickListener() { 
				@Override 
				public void onClick(View v) 
				{ 
					String userId = DataLoader.getInstance().getHeaderUsetId(); 
					if(userId == null || userId.length()==0) 
					{ 
						presentLoginActivity(); 
						return; 
					} 
					
					startActivity(new Intent(ActivityDetailsActivity.this, ContactListActivity.class)); 
					
				} 
			}); 
		}
	}
	
	/**
	 * Needs a login and loaded data. It then refuses when the applicant count has reached
	 * maxNumber, which defaults to 1000 when missing.
	 */
	public void onJoinClick(final View view)
	{
		String userId = DataLoader.getInstance().getHeaderUsetId();
		if(userId == null || userId.length()==0)
		{
			presentLoginActivity();
			return;
		}
		
		if(mHeaderObj == null) return;
		
		if(mHeaderObj.optInt("applicants", 0) >= mHeaderObj.optInt("maxNumber", 1000))
		{
			Toast.makeText(this, String.format(getResources().getString(R.string.activitydetails_joincount_max), mHeaderObj.optString("maxNumber")), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// When the apply status is 2, the request is sent at once with status "3" and no confirm
		// dialog. The button is turned off to stop a double tap and turned back on 20 ms later.
		if(mHeaderObj.has("applyStatus") && mHeaderObj.optString("applyStatus").equalsIgnoreCase("2"))
		{
			view.setEnabled(false);
			mIsJoin = true;
			showDialogCustom(1001);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("resourceType", "3");
			map.put("resourceIds", mHeaderObj.optString("id"));
			if(mHeaderObj.has("applyStatus") && mHeaderObj.optString("applyStatus").equalsIgnoreCase("2"))
				map.put("statuses", "3");
			else 
				map.put("statuses", "2");
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoriteApply, map, this);
			
			new Handler().postDelayed(new Runnable() { 
				@Override 
				public void run() 
				{ 
					view.setEnabled(true); 
				} 
			}, 20); 
			
			return;
		}
		
		// Any other state asks for confirmation first. Confirming sends status "2" together with
		// the dialog's check value as isInform.
		final ActivityJoinDialog dialog = new ActivityJoinDialog(this, mHeaderObj.optString("name"));
		dialog.setOnCheckListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				if(view.getId() == R.id.btn_confirm)
				{
					mIsJoin = true;
					showDialogCustom(1001);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("resourceType", "3");
					map.put("resourceIds", mHeaderObj.optString("id"));
					map.put("statuses", "2");
					map.put("isInform", dialog.getIsCheck());
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoriteApply, map, ActivityDetailsActivity.this);
				}
			}
		});
		dialog.show();
	}
	
	//处理登录
	private void presentLoginActivity()
	{
		UIHelper.presentLoginActivity(this);
	}

	/**
	 * Sends the text in the comment bar. With a pending reply target it posts resource type 6
	 * against the replied comment's id, otherwise resource type 3 against this activity. Text
	 * longer than 300 characters is refused before any request is made.
	 */
	public void onSendClick(View view)
	{
		if(!DataLoader.getInstance().isLogin())
		{
			new AlertDialog.Builder(this).setCancelable(false).setMessage(getResources().getString(R.string.login_notify)).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					presentLoginActivity();
				}
			}).setNegativeButton(getResources().getString(R.string.cancel), null).show();
			return;
		}
		
		if(!Utils.isInternetAvaiable(this))
		{
			Toast.makeText(this, getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
			return;
		}
		
		String content = mCommentSpecialView.getEditView().getText().toString();
		if(content.length()>300)
		{
			Toast.makeText(this, getResources().getString(R.string.publish_content_up), Toast.LENGTH_SHORT).show();
			return;
		}
		
		showDialogCustom(1001);
		HashMap<String, Object> map = new HashMap<String, Object>();
		if(mCommentReplyUserId != null)
		{
			map.put("toUserId", mCommentReplyUserId);
			
			map.put("resourceType", "6");
			map.put("resourceId", mCommentReplyId);
		}else 
		{
			map.put("resourceType", "3");
			map.put("resourceId", getIntent().getStringExtra("id"));
		}

		// Emoji in the text are converted by EmojiUtils before sending. Comments that come back
		// are passed through replaceEmoji for display.
		map.put("content", EmojiUtils.convertToUnicode(content));
		
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussSendDiscussion, map, this);
	}
	
	/**
	 * Click handler for a comment's text. obj is the comment's author and commentId is the
	 * comment's id. Tapping your own comment offers to delete it, tapping anyone else's starts a
	 * reply, and without a login you are prompted to log in.
	 */
	class OnListCommentClick implements android.view.View.OnClickListener
	{
		JSONObject obj;
		int position;
		String commentId;
		public OnListCommentClick(JSONObject obj,  String commentId, int position)
		{
			this.obj = obj;
			this.commentId = commentId;
			this.position = position;
		}
		@Override
		public void onClick(View v) 
		{
			if(obj == null)	return;
			
			String userId = DataLoader.getInstance().getHeaderUsetId();
			
			if(userId != null && userId.length()>0)//登录
			{
				if(obj.optString("id").equalsIgnoreCase(userId))
				{
					// Saved before the dialog shows. The delete result removes this position, so
					// the list must not change while the request runs.
					mCommentDeleteIndex = position;
					
					new AlertDialog.Builder(ActivityDetailsActivity.this).setMessage(R.string.comment_detele).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							showDialogCustom(1001);
							
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("discussionId", commentId);
							DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussDeleteDiscussion, map, ActivityDetailsActivity.this);
						}
					}).setNegativeButton(R.string.cancel, null).show();
					if(mCommentSpecialView != null)
					{
						mCommentSpecialView.hideKeyBoard(ActivityDetailsActivity.this);
					}
				}else 
				{
					// Puts the bar into reply mode. The hint names the author and any text already
					// typed is cleared.
					mCommentReplyUserId = obj.optString("id");
					mCommentReplyId = commentId;
					
					if(mCommentSpecialView != null)
					{
						mCommentSpecialView.requestFouce();
						mCommentSpecialView.setEditViewHint(String.format(ActivityDetailsActivity.this.getResources().getString(R.string.custom_reply_user), obj.optString("nickName")));
						mCommentSpecialView.setEditViewText("");
					}
				}
				
			}else 
			{
				new AlertDialog.Builder(ActivityDetailsActivity.this).setCancelable(false).setMessage(getResources().getString(R.string.login_notify)).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						presentLoginActivity();
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), null).show();
			}
		}
		
	}
	
	private CommentFooterView mFooterView;
	/**
	 * Created only once and added as a non-selectable footer that starts hidden.
	 * setFooterViewStatu decides when it shows.
	 */
	private void addFooterView()
	{
		if(mFooterView == null)
		{
			mFooterView = new CommentFooterView(this);
			Utils.setViewStatus(mFooterView, View.GONE);
			if(mListView != null)
				mListView.addFooterView(mFooterView, null, false);
		}
		mFooterView.setData(mHeaderObj, 3);
	}
	
	private void setFooterViewStatu()
	{
		if(mFooterView == null)	return;
		
		// Shown only when there are more comments than the three rows the adapter displays. For
		// example, 4 comments show it and 3 hide it.
		if(mCommentListArr != null  && mCommentListArr.length() > 3)
		{
			Utils.setViewStatus(mFooterView, View.VISIBLE);
		}else 
		{
			Utils.setViewStatus(mFooterView, View.GONE);
		}
	}
	
	/**
	 * The try block covers the case where the header view or the activity data is still null, such
	 * as a handler message that arrives before the first load.
	 */
	private void setCommentNum()
	{
		try {
			((TextView)mHeaderView.findViewById(R.id.tv_comment_num)).setText(String.format(this.getResources().getString(R.string.unlinkage_info_comment_title), "" + mHeaderObj.optInt("discussionNum",0)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	};
	
	/**
	 * Tapping the overlay next to the comment bar closes and resets the bar.
	 */
	public void onNavBuffleClick(View view)
	{
		if(mCommentSpecialView != null)
		{
			mCommentSpecialView.resetCustomEditview(this);
		}
	}
	
	/**
	 * When isVisible is true, the input bar and nav overlay are shown. When it is false, they stay if
	 * the emoji panel is open; otherwise the bar is reset and hidden.
	 */
	@Override
	protected void onGlobalChange(boolean isVisible) 
	{
		// Keeping the bar visible while the emoji panel is open stops the emoji picker from
		// vanishing when the soft keyboard hides.
		super.onGlobalChange(isVisible);
		if(isVisible)
		{
			if(mCommentSpecialView!=null && mCommentSpecialView.getVisibility()!=View.VISIBLE)
			{
				mCommentSpecialView.setVisibility(View.VISIBLE);
				findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);
			}
		}else 
		{
			if(mCommentSpecialView != null)
			{
				if(mCommentSpecialView.isEmojiShow())
				{
					if(mCommentSpecialView.getVisibility()==View.GONE)
					{
						mCommentSpecialView.setVisibility(View.VISIBLE);
						findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);
					}
				}else 
				{
					if(mCommentSpecialView.getVisibility()==View.VISIBLE)
					{
						try {
							mCommentSpecialView.resetCustomEditview(this);
						} catch (Exception e) {
							e.printStackTrace();
						}
						mCommentSpecialView.setVisibility(View.GONE);
						findViewById(R.id.view_nav_buffle).setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	/**
	 * Takes the web view out of the layout before destroying it, stops handler messages from
	 * NewPhaseMessageManager, and releases the share API.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mCustomWebView!=null){
			mCustomWebView.setVisibility(View.GONE);
			if(mMainLayout!=null) mMainLayout.removeView(mCustomWebView);
			mCustomWebView.removeAllViews();
			mCustomWebView.destroy();
		}
		
		NewPhaseMessageManager.getInstance().removeHandlerListenner(mHandler);
		UMShareAPI.get(this).release();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mCustomWebView!=null)
			mCustomWebView.onCusResume();
		
		// The flag is cleared first, so a single count message from the handler causes one reload
		// of page 1.
		if(mIsNeedRefreshComment)
		{
			mIsNeedRefreshComment = false;
			showDialogCustom(1001);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("resourceType", "3");
			map.put("resourceId", getIntent().getStringExtra("id"));
			map.put("pageNo", 1);
			map.put("pageSize", "20");
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussListDiscussions, map, this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mCustomWebView!=null)
			mCustomWebView.onCusPause(ActivityDetailsActivity.this);
	}
	
	/**
	 * One entry point for every task this screen starts. A null, Error or Exception result closes
	 * the dialog, clears mIsFavorite and shows the message if there is one. A success result is
	 * handled by task type.
	 */
	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isHistory) 
	{
		super.taskFinished(taskType, result, isHistory);
		
		// Ends any pull-to-refresh animation, whatever the result was.
		if(mListView != null)
		{
			mListView.complete();
		}
		
		if(result == null)
		{
			mIsFavorite = false;
			removeDialogCustom();
			return;
		}else if(result instanceof Error)
		{
			mIsFavorite = false;
			removeDialogCustom();
			Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}else if(result instanceof Exception)
		{
			mIsFavorite = false;
			removeDialogCustom();
			Toast.makeText(this, ((Exception)result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		
		switch (taskType) 
		{
		case TaskOrMethod_ActivityGetActivity:
			if(result instanceof JSONObject)
			{
				JSONObject objREs = (JSONObject)result;
				if(objREs.has("item"))	mHeaderObj = objREs.optJSONObject("item");
			}
			
			// An activity reply after a join only closes the dialog. The first reply builds the
			// list, and initListView closes the dialog once comments arrive. setHeaderData then
			// runs in both cases, after the header exists.
			if(mIsJoin)
			{
				mIsJoin = false;
				removeDialogCustom();
			}else 
			{
				initListView();
			}
			setHeaderData();
			return;
		case TaskOrMethod_DiscussListDiscussions:
			removeDialogCustom();
			if(result instanceof JSONObject)
			{
				JSONObject objREs = (JSONObject)result;
				if(objREs.has("items"))
				{
					// Replaces the whole list with page 1 of the response. A reply without "items"
					// keeps the previous list.
					mCommentListArr = objREs.optJSONArray("items");
					EmojiUtils.replaceEmoji(mCommentListArr);
				}
			}
			
			setFooterViewStatu();
			
			if(mListAdapter != null)	mListAdapter.notifyDataSetChanged();
			break;
		case TaskOrMethod_DiscussSendDiscussion:
			// Whatever the result, a finished send drops the reply target, so the next send is
			// top-level.
			mCommentReplyUserId = null;
			mCommentReplyId = null;
			
			removeDialogCustom();
			if(result instanceof JSONObject)
			{
				JSONObject objResult = (JSONObject)result;
				if(objResult.has("item"))
				{
					JSONObject replyObj = objResult.optJSONObject("item");
					EmojiUtils.replaceEmoji(replyObj);
					// The new comment goes into the cached array and the count goes up by one
					// locally, with no reload.
					mCommentListArr = DataLoader.getInstance().insertStacktop(mCommentListArr, replyObj);
					try {
						mHeaderObj.put("discussionNum", mHeaderObj.optInt("discussionNum", 0) + 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					setCommentNum();
				}
			}
			
			setFooterViewStatu();
			
			if(mCommentSpecialView != null)
			{
				mCommentSpecialView.resetCustomEditview(this);
			}
			if(mListAdapter != null)	mListAdapter.notifyDataSetChanged();
			break;
		case TaskOrMethod_FavoriteApply:
			// A favorite result only updates the cached status and shows a toast. A join result
			// fetches the activity again, and because mIsJoin is still true that fetch only
			// refreshes the header.
			if(mIsFavorite)
			{
				mIsFavorite = false;
				if(mHeaderObj != null)
				{
					try {
						mHeaderObj.put("favoriteStatus", "0");
					} catch (Exception e) {
					}
				}
				removeDialogCustom();
				Toast.makeText(this, getResources().getString(R.string.umeng_favorite_success), Toast.LENGTH_SHORT).show();
			}else 
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("activityId", getIntent().getStringExtra("id"));
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ActivityGetActivity, map, this);
			}
			break;
		case TaskOrMethod_DiscussDeleteDiscussion:
			removeDialogCustom();
			if(mCommentListArr != null)
			{
				// Removes the row saved when the delete dialog opened and lowers the cached count
				// by one.
				Utils.removeIndex(mCommentListArr, mCommentDeleteIndex);
				try {
					mHeaderObj.put("discussionNum", mHeaderObj.optInt("discussionNum", 0) - 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				setCommentNum();
			}
			
			setFooterViewStatu();
			
			if(mListAdapter != null)	mListAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Passes results back to the share API so share flows opened from onShareClick can finish.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
