/*
 * Shows the comments on one resource in a pull-to-refresh list and lets the user post a comment,
 * reply to another user's comment or delete their own. Every network call goes through
 * DataLoader.startTaskForResult with this activity as the receiver. All replies come back in
 * taskFinished, which branches on the task type. The paging state (mPageNo, mIsReadMore), the
 * reply target (mCommentReplyUserId, mCommentReplyId) and mCommentDeleteIndex are set in click or
 * refresh handlers and read later in taskFinished, so each must be set before its request starts.
 * The count shown in the title lives in the intent extra "discussionNum" and is rewritten after
 * each successful send or delete.
 */
package com.zc.hsxy.phaset;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.layout.CommentSpecialView;
import com.layout.ConsumeTextView;
import com.layout.PullToRefreshListView;
import com.layout.TouchableSpan;
import com.layout.emoji.EmojiUtils;
import com.model.DataLoader;
import com.model.NewPhaseMessageManager;
import com.model.TaskType;
import com.model.UIHelper;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.MyAccountActivity;
import com.zc.hsxy.PersonPageActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListActivity extends BaseActivity
{
	PullToRefreshListView mListView;
	/**
	 * Comments as the server returned them: replaced on refresh, appended to on load-more, and
	 * changed in place on send and delete. It stays null until the first list reply.
	 */
	JSONArray mCommentList;
	/**
	 * Kept so that taskFinished can call notifyDataSetChanged after each change to mCommentList.
	 */
	ContentAdapter mListAdapter;
	
	/**评论框控制器*/
	CommentSpecialView mCommentSpecialView;
	
	/**回复用户的id*/
	String mCommentReplyUserId = null;
	
	/**回复帖子的id*/
	String mCommentReplyId = null;
	
	/**用来标识读取数据的页码*/
	int mPageNo = 1;
	
	/**评论删除index*/
	int mCommentDeleteIndex = 0;
	
	/**是否是加载更多数据*/
	boolean mIsReadMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newphase_commentlist);
		
		// The intent's "discussionNum" fills the title's placeholder. Example: 12 gives "12", and
		// a missing extra gives "0".
		setTitleText(String.format(getResources().getString(R.string.unlinkage_info_commentlist_title), "" + getIntent().getIntExtra("discussionNum", 0)));
		
		// initListview ends by starting the list's refresh, so the first page is requested while
		// the screen is being built.
		initCommentView();
		
		initListview();
	}
	
	
	/**
	 * 初始化评论框
	 */
	private void initCommentView()
	{
		mCommentSpecialView = (CommentSpecialView)findViewById(R.id.view_comment_special);
		
		// "allowComment" defaults to false, so the default comment bar stays hidden unless the
		// caller asks for it.
		if(getIntent().getBooleanExtra("allowComment", false))
		{
			findViewById(R.id.group_comment_default).setVisibility(View.VISIBLE);
		} else
		{
			findViewById(R.id.group_comment_default).setVisibility(View.GONE);
		}
		
		// Clearing the reply target here means the next send posts to the resource itself instead
		// of answering a comment.
		mCommentSpecialView.setOnResetViewListener(new CommentSpecialView.OnResetViewListener() {
			
			@Override
			public void onResetView()
			{
				mCommentReplyUserId = null;
				mCommentReplyId = null;
			}
		});
		findViewById(R.id.group_comment_default).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if(mCommentSpecialView != null)
				{
					mCommentSpecialView.requestFouce();
				}
			}
		});
	}
	
	
	/**
	 * @param view 事件
	 * 评论框发送数据
	 */
	public void onSendClick(View view)
	{
		// Checks run in order: login, network, then length. Each failure shows a prompt and
		// returns before the dialog opens, so no request starts.
		if(!DataLoader.getInstance().isLogin())
		{
			new AlertDialog.Builder(CommentListActivity.this).setCancelable(false).setMessage(getResources().getString(R.string.login_notify)).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					UIHelper.presentLoginActivity(CommentListActivity.this);
				}
			}).setNegativeButton(getResources().getString(R.string.cancel), null).show();
			return;
		}
		
		
		if(!Utils.isInternetAvaiable(this))
		{
			Toast.makeText(this, getResources().getString(R.string.internet_avaiable_false), Toast.LENGTH_SHORT).show();
			return;
		}
		String comment = mCommentSpecialView.getEditView().getText().toString();
		// The limit counts chars of the raw text before emoji conversion: 300 passes and 301 is
		// rejected.
		if(comment.length() > 300)
		{
			Toast.makeText(this, getResources().getString(R.string.publish_content_up), Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog opened here is closed by removeDialogCustom in every branch of taskFinished
		// that this send can reach.
		showDialogCustom(1001);
		HashMap<String, Object> param = new HashMap<String, Object>();
		// With a reply target set, the post goes against the tapped comment: resourceType is the
		// string "6", resourceId is that comment's id, and toUserId is the user being answered.
		// Otherwise it goes to the intent's resource, with "resouceType" defaulting to 9 on this
		// path.
		if(mCommentReplyUserId != null)
		{
			param.put("toUserId", mCommentReplyUserId);
			param.put("resourceType", "6");
			param.put("resourceId", mCommentReplyId);
		} else
		{
			param.put("resourceType", getIntent().getIntExtra("resouceType", 9));
			param.put("resourceId", getIntent().getStringExtra("id"));
		}
		param.put("content", EmojiUtils.convertToUnicode(comment));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussSendDiscussion, param, this);
	}
	
	
	/**
	 * @param view
	 * 透明遮罩层点击事件，用于隐藏评论框
	 */
	public void onNavBuffleClick(View view)
	{
		if(mCommentSpecialView != null)
		{
			mCommentSpecialView.resetCustomEditview(this);
		}
	}
	
	
	/**
	 * Click handler for a row's content area. obj is the comment's fromUser object, postId is the
	 * comment's id, and position is its row index, all set by getView.
	 */
	class OnListCommentClick implements View.OnClickListener
	{
		JSONObject obj;
		
		String postId;
		
		int position;

		public OnListCommentClick(JSONObject user, String id, int position)
		{
			obj = user;
			postId = id;
			this.position = position;
		}
		
		@Override
		public void onClick(View v)
		{
			
			if(obj == null)
			{
				return;
			}
			
			// A null or empty header user id counts as logged out and leads to the login prompt
			// instead of a reply or delete.
			String headerUserId = DataLoader.getInstance().getHeaderUsetId();
			if(headerUserId == null || headerUserId.length() == 0)
			{
				new AlertDialog.Builder(CommentListActivity.this).setCancelable(false).setMessage(getResources().getString(R.string.login_notify)).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						UIHelper.presentLoginActivity(CommentListActivity.this);
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), null).show();
				return;
			}
			
			// On the user's own comment (sender id equals the header user id, ignoring case), the
			// row index is saved for the delete branch of taskFinished and deletion is confirmed
			// by dialog. The keyboard is hidden while the dialog shows.
			if(obj.optString("id").equalsIgnoreCase(headerUserId))
			{
				mCommentDeleteIndex = position;
				new AlertDialog.Builder(CommentListActivity.this).setMessage(R.string.comment_detele).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						showDialogCustom(1001);
						HashMap<String, Object> param = new HashMap<String, Object>();
						param.put("discussionId", postId);
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussDeleteDiscussion, param, CommentListActivity.this);
					}
				}).setNegativeButton(R.string.cancel, null).show();
				if(mCommentSpecialView != null)
				{
					mCommentSpecialView.hideKeyBoard(CommentListActivity.this);
				}
				return;
			}
			
			// On someone else's comment, that user becomes the reply target that onSendClick
			// reads. The editor is focused, its hint names the user and any typed text is cleared.
			mCommentReplyUserId = obj.optString("id");
			mCommentReplyId = postId;
			if(mCommentSpecialView != null)
			{
				mCommentSpecialView.requestFouce();
				mCommentSpecialView.setEditViewHint(String.format(getResources().getString(R.string.custom_reply_user), obj.optString("nickName")));
				mCommentSpecialView.setEditViewText("");
			}
		}
	}
	
	
	private void initListview()
	{
		mListView = (PullToRefreshListView)findViewById(R.id.pullto_listview);
		
		mListView.setAdapter(mListAdapter = new ContentAdapter() {
			
			@Override
			public int getCount()
			{
				// A null or empty mCommentList gives zero rows.
				if(mCommentList == null || mCommentList.length() <= 0)
				{
					return 0;
				}
				return mCommentList.length();
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = convertView;
				if(view == null)
				{
					view = View.inflate(CommentListActivity.this, R.layout.listcell_postdetails, null);
					view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				}
				// A row whose item is not an object, or has no fromUser object, is returned
				// without being filled.
				JSONObject comment = mCommentList.optJSONObject(position);
				if(comment == null)
				{
					return view;
				}
				JSONObject toUser = null;
				String toNickName = null;
				JSONObject fromUser = null;
				String fromNickName = null;
				
				if(comment.optJSONObject("fromUser") != null)
				{
					fromUser = comment.optJSONObject("fromUser");
					fromNickName = fromUser.optString("nickName");
				}
				if(fromUser == null)
				{
					return view;
				}
				if(comment.optJSONObject("toUser") != null)
				{
					toUser = comment.optJSONObject("toUser");
					toNickName = toUser.optString("nickName");
				}
				
				SpannableString spannableString;
				
				// With a toUser, the row reads as a reply from one user to another, and both
				// nicknames become tappable TouchableSpans carrying that user's id. Otherwise only
				// the sender's name is a span. Each span is placed by searching the formatted text
				// for the nickname.
				if(toUser != null)
				{
					String text = String.format(getResources().getString(R.string.comment_reply_more), fromNickName, toNickName, comment.optString("content"));
					spannableString = new SpannableString(EmojiUtils.getEmojiCharSequence(text));
					TouchableSpan spanSinger = new TouchableSpan(CommentListActivity.this, Color.argb(255, 82, 107, 146), Color.argb(255, 82, 107, 146), Color.argb(90, 0, 0, 0));
					spanSinger.setPressString(fromNickName);
					spanSinger.setPressUserId(fromUser.optString("id"));
					spannableString.setSpan(spanSinger, text.indexOf(fromNickName), text.indexOf(fromNickName) + fromNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					TouchableSpan spanSinger1 = new TouchableSpan(CommentListActivity.this, Color.argb(255, 82, 107, 146), Color.argb(255, 82, 107, 146), Color.argb(90, 0, 0, 0));
					spanSinger1.setPressString(toNickName);
					spanSinger1.setPressUserId(toUser.optString("id"));
					// The search for toNickName starts at fromNickName.length(), so that equal
					// nicknames still get two spans when the format puts the sender first.
					// Example: with both names "Ann", the first span covers 0–3 and the second
					// covers the next "Ann" found from index 3.
					spannableString.setSpan(spanSinger1, text.indexOf(toNickName, fromNickName.length()), text.indexOf(toNickName, fromNickName.length()) + toNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else
				{
					String text = String.format(getResources().getString(R.string.comment_reply), fromNickName, comment.optString("content"));
					spannableString = new SpannableString(EmojiUtils.getEmojiCharSequence(text));
					TouchableSpan spanSinger = new TouchableSpan(CommentListActivity.this, Color.argb(255, 82, 107, 146), Color.argb(255, 82, 107, 146), Color.argb(90, 0, 0, 0));
					spanSinger.setPressString(fromNickName);
					spanSinger.setPressUserId(fromUser.optString("id"));
					spannableString.setSpan(spanSinger, text.indexOf(fromNickName), text.indexOf(fromNickName) + fromNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				((ConsumeTextView)view.findViewById(R.id.textview_title)).setText(spannableString, TextView.BufferType.SPANNABLE);
				((ConsumeTextView)view.findViewById(R.id.textview_title)).setMovementMethod(ConsumeTextView.LocalLinkMovementMethod.getInstance());
				((TextView)view.findViewById(R.id.textview_date)).setText(Utils.friendlyTime(CommentListActivity.this, (comment.optLong("createDate"))));
				ImageLoader.getInstance().displayImage(fromUser.optString("headImage"), (ImageView)view.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsRound);
				
				// Avatar tap: a logged-out user goes straight to login. The sender's id is read
				// again from the row's JSON, and if that read fails userId stays null and the
				// click ends. The viewer's own id opens MyAccountActivity; any other id opens
				// PersonPageActivity with that id.
				view.findViewById(R.id.group_imageview).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v)
					{
						if(!DataLoader.getInstance().isLogin())
						{
							UIHelper.presentLoginActivity(CommentListActivity.this);
							return;
						}
						String userId = null;
						try
						{
							userId = comment.optJSONObject("fromUser").optString("id");
						} catch (Exception e){}
						
						if(userId == null)
						{
							return;
						}
						
						Intent intent;
						if(userId.equalsIgnoreCase(DataLoader.getInstance().getHeaderUsetId()))
						{
							intent = new Intent(CommentListActivity.this, MyAccountActivity.class);
						} else
						{
							intent = new Intent(CommentListActivity.this, PersonPageActivity.class);
							intent.putExtra("id", userId);
						}
						startActivity(intent);
					}
				});
				// The row position passed here is what a later delete removes from mCommentList.
				view.findViewById(R.id.group_content).setOnClickListener(new OnListCommentClick(fromUser, comment.optString("id"), position));
				return view;
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh()
			{
			    // Refresh always asks for page 1 with 20 per page, and "resouceType" defaults to 4
			    // on this path.
			    mPageNo = 1;
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("resourceType", getIntent().getIntExtra("resouceType", 4));
				param.put("resourceId", getIntent().getStringExtra("id"));
				param.put("pageNo", mPageNo);
				param.put("pageSize", "20");
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussListDiscussions, param, CommentListActivity.this);
			}
		});
		// Load-more stays off until a list reply with more than 5 items turns it on.
		mListView.setRemoreable(false);
		mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
			
			@Override
			public void onRemore()
			{
				// The page is advanced before the request, and mIsReadMore tells taskFinished to
				// append. If no page comes back, taskFinished steps mPageNo back. Example: after
				// page 1 this asks for page 2.
				mPageNo ++;
				mIsReadMore = true;
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("resourceType", getIntent().getIntExtra("resouceType", 4));
				param.put("resourceId", getIntent().getStringExtra("id"));
				param.put("pageNo", mPageNo);
				param.put("pageSize", "20");
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussListDiscussions, param, CommentListActivity.this);
			}
		});
		mListView.startRefresh();
	}
	
	
	@Override
	protected void onGlobalChange(boolean isVisible)
	{
		// When the flag passed from BaseActivity is true, the comment box and the view_nav_buffle
		// overlay are both shown.
		super.onGlobalChange(isVisible);
		if(isVisible)
		{
			if(mCommentSpecialView != null && mCommentSpecialView.getVisibility() != View.VISIBLE)
			{
				mCommentSpecialView.setVisibility(View.VISIBLE);
				findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);
			}
		} else
		{
			if(mCommentSpecialView != null)
			{
				// When the flag is false and the emoji panel is open, the box stays shown.
				// Otherwise the editor is reset, with exceptions printed rather than thrown, and
				// the box and overlay are hidden together.
				if(mCommentSpecialView.isEmojiShow())
				{
					if(mCommentSpecialView.getVisibility() == View.GONE)
					{
						mCommentSpecialView.setVisibility(View.VISIBLE);
						findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);
					}
				} else
				{
					if(mCommentSpecialView.getVisibility() == View.VISIBLE)
					{
						try
						{
							mCommentSpecialView.resetCustomEditview(this);
						} catch (Exception e1)
						{
							e1.printStackTrace();
						}
						mCommentSpecialView.setVisibility(View.GONE);
						findViewById(R.id.view_nav_buffle).setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	/**
	 * Ends the list's refresh state for every task type, including send and delete. Before the
	 * per-task switch, failures are handled: null closes the dialog silently, while Exception,
	 * Error and String results close it and show their message as a toast.
	 */
	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isHistory)
	{
		super.taskFinished(taskType, result, isHistory);
		if(mListView != null)
		{
			mListView.complete();
		}
		// A list load-more that got no page gives its page back, so the next refresh replaces the
		// list and the next load-more asks for that page again.
		if(taskType == TaskType.TaskOrMethod_DiscussListDiscussions && mIsReadMore && !(result instanceof JSONObject))
		{
			mIsReadMore = false;
			mPageNo --;
		}
		if(result == null)
		{
			removeDialogCustom();
			return;
		}
		if(result instanceof Exception)
		{
			removeDialogCustom();
			Toast.makeText(this, ((Exception)result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if(result instanceof Error)
		{
			removeDialogCustom();
			Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if(result instanceof String)
		{
			removeDialogCustom();
			Toast.makeText(this, ((String)result), Toast.LENGTH_SHORT).show();
			return;
		}
		
		
		switch (taskType)
		{
			case TaskOrMethod_DiscussListDiscussions:
			{
				removeDialogCustom();
				if(result instanceof JSONObject)
				{
					JSONObject commentResult = (JSONObject)result;
					if(commentResult.has("items"))
					{
						JSONArray comments = commentResult.optJSONArray("items");
						// More than 5 items in a page turns load-more on. Example: a page of 20
						// turns it on and a page of 5 turns it off. A reply with no "items", or
						// one that is not a JSONObject, turns it off.
						if(comments != null && comments.length() > 5)
						{
							mListView.setRemoreable(true);
						} else
						{
							mListView.setRemoreable(false);
						}
						
						// Emoji are replaced in the fetched array before it is stored, so getView
						// works on converted text.
						EmojiUtils.replaceEmoji(comments);
						
						if(mIsReadMore)
						{
							mIsReadMore = false;
							mCommentList = DataLoader.getInstance().joinJSONArray(mCommentList, comments);
						} else
						{
							mCommentList = comments;
						}
					} else
					{
						mListView.setRemoreable(false);
					}
				} else
				{
					mListView.setRemoreable(false);
				}
				if(mListAdapter != null)
				{
				    mListAdapter.notifyDataSetChanged();
				}
				break;
			}
			case TaskOrMethod_DiscussSendDiscussion:
			{
			    // The reply target is cleared once a send reply gets past the failure checks, so
			    // the next post goes to the resource.
			    mCommentReplyUserId = null;
		        mCommentReplyId = null;
				removeDialogCustom();
				
				if(result instanceof JSONObject)
				{
					JSONObject commentResult = (JSONObject)result;
					if(commentResult.has("item"))
					{
						JSONObject comment = commentResult.optJSONObject("item");
						EmojiUtils.replaceEmoji(comment);
						// The new comment goes to the top of the list. The count kept in the
						// intent's "discussionNum" goes up by one. Example: 10 becomes 11.
						mCommentList = DataLoader.getInstance().insertStacktop(mCommentList, comment);
						getIntent().putExtra("discussionNum", getIntent().getIntExtra("discussionNum", 0) + 1);
						// Hands the updated count to NewPhaseMessageManager, then rewrites the
						// title with it.
						NewPhaseMessageManager.getInstance().sendMessage(2, getIntent().getIntExtra("discussionNum", 0));
						setTitleText(String.format(getResources().getString(R.string.unlinkage_info_commentlist_title), "" + getIntent().getIntExtra("discussionNum", 0)));
					}
				}
				// The editor is reset after every send reply that reaches this branch, even one
				// without an "item".
				if(mCommentSpecialView != null)
				{
					mCommentSpecialView.resetCustomEditview(this);
				}
				
				if(mListAdapter != null)
				{
				    mListAdapter.notifyDataSetChanged();
				}
				break;
			}
			case TaskOrMethod_DiscussDeleteDiscussion:
			{
				// A delete reply that gets past the failure checks is treated as success.
				removeDialogCustom();
				if(mCommentList != null)
				{
					// Removes the row at the index saved when the comment was tapped, then lowers
					// the count kept in "discussionNum" by one.
					Utils.removeIndex(mCommentList, mCommentDeleteIndex);
					getIntent().putExtra("discussionNum", getIntent().getIntExtra("discussionNum", 0) - 1);
					NewPhaseMessageManager.getInstance().sendMessage(2, getIntent().getIntExtra("discussionNum", 0));
					setTitleText(String.format(getResources().getString(R.string.unlinkage_info_commentlist_title), "" + getIntent().getIntExtra("discussionNum", 0)));
				}
				if(mListAdapter != null)
				{
				    mListAdapter.notifyDataSetChanged();
				}
				break;
			}
			default:
				break;
		}
	}
}
