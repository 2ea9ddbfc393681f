/*
 * Shows one post with its newest comments, and lets the user comment, reply, delete their own
 * comment, favorite, share and report. Loading happens in two steps. onCreate requests the post,
 * and when the post reply arrives, taskFinished builds the list and header and then requests the
 * comment page. Every later server reply also arrives in taskFinished, which updates mHeaderObj,
 * mCommentArr and the count label. The reply target fields are shared by the comment click
 * listener, onSendClick and the reset callbacks, so a send goes to the post unless a comment was
 * tapped just before. A manager handler and onResume work together to reload comments when a new
 * comment count is pushed in.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.layout.CommentSpecialView;
import com.layout.ConsumeTextView;
import com.layout.CustomWebView;
import com.layout.ImageListGroup;
import com.layout.Mdialog;
import com.layout.TouchableSpan;
import com.layout.emoji.EmojiTextView;
import com.layout.emoji.EmojiUtils;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.NewPhaseMessageManager;
import com.model.TaskType;
import com.model.UMShareBuilder;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.umeng.socialize.UMShareAPI;
import com.util.AutoGallery;
import com.util.ContentAdapter;
import com.util.PageGuide;
import com.util.Utils;
import com.zc.hsxy.phaset_unlinkage.CommentFooterView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 
 * 帖子详情
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class PostDetailsActivity extends BaseActivity {

	/**
	 * Post item taken from the server's "item" field. It is null until the post reply arrives, or
	 * stays null when that reply lacks "item"; header and count code either checks for null or
	 * relies on a catch.
	 */
	private JSONObject mHeaderObj;
	/**
	 * Comments from the latest list reply, replaced whole on each reply. After a successful send,
	 * the new comment is pushed to the top.
	 */
	private JSONArray mCommentArr;
	private View mHeaderView;

	private ContentAdapter mListAdapter;
	private ListView mListView;

	private int mPageNo = 1;

	ImageListGroup mImageListGroup;
	private JSONArray mImagesPathList;

	private AutoGallery mAutoGallery;

	/**
	 * Commenter user id and comment id of the comment being replied to. When both are null, a send
	 * targets the post itself. They are set by OnListCommentClick and cleared by a header tap, the
	 * reset listener and every send reply.
	 */
	private String mCommentReplyUserId = null;
	private String mCommentReplyId = null;

	CustomWebView mCustomWebView;
	/**
	 * Row position recorded by OnListCommentClick before the delete dialog opens. taskFinished
	 * removes this index once the delete succeeds, so it must still match that row at that time.
	 */
	private int mCommentDeleteIndex = 0;

	private PageGuide mPageGuide;

	private CommentFooterView mFooterView;

	private CommentSpecialView mCommentSpecialView;

	String mimeType = "text/html";
	String encoding = "UTF-8";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_postdetails);

		setTitleText(R.string.postdetails_title);

		mMainLayout.findViewById(R.id.ico_share).setVisibility(View.VISIBLE);

		// Loading dialog 1001 stays up through the post load and the first comment load. It is
		// closed by removeDialogCustom in taskFinished or initListView.
		showDialogCustom(1001);

		HashMap<String, Object> detailsMap = new HashMap<String, Object>();
		// The post id comes from the "id" extra. The same extra is reused as the resource id for
		// the comment list, sending and reporting.
		detailsMap.put("postId", getIntent().getStringExtra("id"));
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_hobbygroupGetPost, detailsMap, this);

		// Registers a handler that is removed again in onDestroy. Message 2 carries the new
		// comment count in obj[0]; the handler stores the count and sets the refresh flag, and the
		// actual reload waits for onResume.
		NewPhaseMessageManager.getInstance().setHandlerListenner(mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Object[] receivers = (Object[]) msg.obj;

				// A null or empty payload is dropped, because case 2 reads the first element.
				if (receivers == null || receivers.length == 0) {
					return;
				}
				switch (msg.what) {
				case 2:
					mIsNeedRefreshComment = true;
					int commentNum = (Integer) receivers[0];
					if (mHeaderObj != null) {
						try {
							mHeaderObj.put("discussionNum", commentNum);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// setCommentNum catches its own exceptions, so this call does no harm if the
					// header is not built yet.
					setCommentNum();
					break;
				}
			}
		});
	}

	/**
	 * Must run after mListView is assigned, because it adds the header to that list; initListView
	 * calls it right after finding the list. It fills the author, time, count, avatar and body
	 * from mHeaderObj when present, then wires up the bottom comment box.
	 */
	private void initHeaderView() {

		mHeaderView = View.inflate(PostDetailsActivity.this,
				R.layout.listcell_postdetails_header, null);
		mHeaderView.setFocusable(true);
		mHeaderView.requestFocus();
		// The header is added with isSelectable false, so tapping it is not handled as a list item
		// click.
		mListView.addHeaderView(mHeaderView, null, false);

		// A tap on the header drops any pending reply: the box is reset and both targets are
		// nulled, so the next send goes to the post.
		mHeaderView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mCommentSpecialView != null) {
					mCommentSpecialView.resetCustomEditview(PostDetailsActivity.this);
					mCommentReplyUserId = null;
					mCommentReplyId = null;
				}
			}

		});
		// 基础设置
		if (mHeaderObj != null) {

			String nickName = "";
			String headerImgUrl = "";
			String content = "";

			if (mHeaderObj.has("user")) {
				JSONObject user = mHeaderObj.optJSONObject("user");
				if (user != null) {
					nickName = user.optString("nickName");
					headerImgUrl = user.optString("headImage");
				}
			}

			// Names longer than 10 chars are cut. A 14-char name becomes its first 10 chars plus
			// "...", 13 chars in total; a name of exactly 10 chars stays whole.
			if (!Utils.isTextEmpty(nickName) && nickName.length() > 10) {
				nickName = nickName.substring(0, 10) + "...";
			}

			// 发布人
			((TextView) mHeaderView.findViewById(R.id.textview_owner)).setText(nickName);
			// 发布时间
			((TextView) mHeaderView.findViewById(R.id.textview_ownerdate)).setText(Utils
					.getAlmostTime(PostDetailsActivity.this, mHeaderObj.optLong("createDate")));

			// 评论数
			setCommentNum();

			// 加载头像
			try {
				ImageLoader.getInstance().displayImage(headerImgUrl,
						(ImageView) mHeaderView.findViewById(R.id.imageview),
						ImageLoaderConfigs.displayImageOptionsRound);
			} catch (Exception | Error e) {
			}

			// type、类型
			int type = mHeaderObj.optInt("type", 2);
			// A missing "type" defaults to 2, so only an explicit 1 uses the web view; every other
			// value shows a plain title and an emoji text body.
			if (type != 1) {
				// 显示 TextView ：普通版本
				mHeaderView.findViewById(R.id.webview).setVisibility(View.GONE);
				mHeaderView.findViewById(R.id.group_details_type2).setVisibility(View.VISIBLE);

				((TextView) mHeaderView.findViewById(R.id.textview_title)).setText(mHeaderObj
						.optString("name"));

				// The body falls back to "intro" when "content" is absent.
				content = mHeaderObj.has("content") ? mHeaderObj.optString("content") : mHeaderObj
						.optString("intro");
				((EmojiTextView) mHeaderView.findViewById(R.id.textview_content))
						.setEmojiText(EmojiUtils.convertToTag(content));
			} else {
				// 显示 WebView
				mHeaderView.findViewById(R.id.webview).setVisibility(View.VISIBLE);
				mHeaderView.findViewById(R.id.group_details_type2).setVisibility(View.GONE);
				// mCustomWebView is assigned only here. For posts of any other type it stays null,
				// and every later web view call (images, resume, pause, destroy) is skipped.
				mCustomWebView = (CustomWebView) mHeaderView.findViewById(R.id.webview);
				mCustomWebView.setVisibility(View.VISIBLE);

				content = mHeaderObj.has("content") ? mHeaderObj.optString("content") : mHeaderObj
						.optString("intro");
			}

			// 加载图片
			if (mHeaderObj.has("images")) {
				mImagesPathList = mHeaderObj.optJSONArray("images");
				mImageListGroup = (ImageListGroup) mHeaderView.findViewById(R.id.group_imglist);

				// For web posts, the online image list is handed to the web view before the HTML
				// is loaded. The image group then receives the web view's list as its local list.
				if (mCustomWebView != null) {
					mCustomWebView.setOnlineImgList(mImagesPathList);
					mCustomWebView.loadUrlHtml(this, content);
					mImageListGroup.setLocalImgList(mCustomWebView.getOnLineImgList());
				}

				mImageListGroup.setData(PostDetailsActivity.this, mImagesPathList);
			} else {
				if (mCustomWebView != null) {
					mCustomWebView.loadUrlHtml(this, content);
				}
			}
		}

		// 底部评论输入框
		mCommentSpecialView = (CommentSpecialView) findViewById(R.id.view_comment_special);

		// 评论
		if (mHeaderObj == null
				|| !(mHeaderObj.has("allowComment") && !mHeaderObj.optBoolean("allowComment"))) {
			// The comment area is hidden only when "allowComment" is present and false. A missing
			// key or a null post leaves it visible: {} or {"allowComment":true} shows it,
			// {"allowComment":false} hides it.
			findViewById(R.id.group_comment_default).setVisibility(View.VISIBLE);
			mHeaderView.findViewById(R.id.group_comment).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.group_comment_default).setVisibility(View.GONE);
			mHeaderView.findViewById(R.id.group_comment).setVisibility(View.GONE);
		}
		findViewById(R.id.group_comment_default).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mCommentSpecialView != null) {
					mCommentSpecialView.requestFouce();
				}
			}
		});

		// The send button routes to onSendClick, which reads the reply target fields.
		mCommentSpecialView.setOnSendListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onSendClick(view);
			}
		});

		mCommentSpecialView.setOnResetViewListener(new CommentSpecialView.OnResetViewListener() {

			@Override
			public void onResetView() {
				mCommentReplyUserId = null;
				mCommentReplyId = null;
			}
		});
	}

	// 创建ListView
	private void initListView() {
		// 基础设置
		mListView = (ListView) findViewById(R.id.pullto_listview);
		// Header
		initHeaderView();
		// 数据类设置
		mListView.setAdapter(mListAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				// The row count is capped at 3. For example, a full page of 6 comments shows 3
				// rows; setFooterViewStatu shows the footer only when more than 3 exist.
				if (mCommentArr == null || mCommentArr.length() <= 0) {
					return 0;
				}

				// 限制显示条数
				if (mCommentArr.length() > 3) {
					return 3;
				}

				return mCommentArr.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View view = null;
				// Rows reuse convertView, so every field a row shows must be set again for each
				// position.
				if (convertView == null) {
					view = View.inflate(PostDetailsActivity.this, R.layout.listcell_postdetails,
							null);
					view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT));
				} else {
					view = convertView;
				}

				final JSONObject obj = mCommentArr.optJSONObject(position);
				if (obj != null) {

					String fromNickName = null;
					JSONObject fromUser = null;
					if (obj.optJSONObject("fromUser") != null) {
						fromUser = obj.optJSONObject("fromUser");
						fromNickName = fromUser.optString("nickName");
					}

					// A comment without a fromUser object returns the view unfilled.
					if (fromUser == null)
						return view;

					String toNickName = null;
					JSONObject toUser = null;

					if (obj.optJSONObject("toUser") != null) {
						toUser = obj.optJSONObject("toUser");
						toNickName = toUser.optString("nickName");
					}

					String commentStr = "";
					SpannableString spanText = null;
					// There are two forms. With toUser, the format holds the from-name, the
					// to-name and the text, and each name gets its own tappable span; without
					// toUser, only the from-name does.
					if (toUser != null) {

						commentStr = String.format(
								getResources().getString(R.string.comment_reply_more), fromNickName,
								toNickName, obj.optString("content"));

						spanText = new SpannableString(EmojiUtils.getEmojiCharSequence(commentStr));

						// 设置第一段文字的点击事件
						TouchableSpan span = new TouchableSpan(PostDetailsActivity.this,
								Color.argb(255, 82, 107, 146), Color.argb(255, 82, 107, 146),
								Color.argb(90, 0, 0, 0));
						span.setPressString(fromNickName);
						span.setPressUserId(fromUser.optString("id"));

						// Span bounds come from indexOf on the formatted string. If the format
						// puts a from-name "Ann" first, the span covers offsets 0 to 3.
						spanText.setSpan(span, commentStr.toString().indexOf(fromNickName),
								commentStr.indexOf(fromNickName) + fromNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						// 设置第二段文字的点击事件
						TouchableSpan span2 = new TouchableSpan(PostDetailsActivity.this,
								Color.argb(255, 82, 107, 146), Color.argb(255, 82, 107, 146),
								Color.argb(90, 0, 0, 0));

						span2.setPressString(toNickName);
						span2.setPressUserId(toUser.optString("id"));

						// This search starts at offset fromNickName.length(). If both names are
						// "Ann" and the from-name sits at 0, the match at 0 is skipped and the
						// later "Ann" gets span2.
						spanText.setSpan(
								span2,
								commentStr.toString().indexOf(toNickName, fromNickName.length()),
								commentStr.toString().indexOf(toNickName, fromNickName.length())
										+ toNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					} else {
						commentStr = String.format(
								getResources().getString(R.string.comment_reply), fromNickName,
								obj.optString("content"));

						// 创建一个 SpannableString对象
						spanText = new SpannableString(EmojiUtils.getEmojiCharSequence(commentStr));

						// 设置点击事件
						TouchableSpan span = new TouchableSpan(PostDetailsActivity.this,
								Color.argb(255, 82, 107, 146), Color.argb(255, 82, 107, 146),
								Color.argb(90, 0, 0, 0));
						span.setPressString(fromNickName);
						span.setPressUserId(fromUser.optString("id"));

						spanText.setSpan(span, commentStr.toString().indexOf(fromNickName),
								commentStr.indexOf(fromNickName) + fromNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}

					((ConsumeTextView) view.findViewById(R.id.textview_title)).setText(spanText,
							TextView.BufferType.SPANNABLE);
					((ConsumeTextView) view.findViewById(R.id.textview_title))
							.setMovementMethod(ConsumeTextView.LocalLinkMovementMethod.getInstance());

					((TextView) view.findViewById(R.id.textview_date)).setText(Utils.friendlyTime(
							PostDetailsActivity.this, obj.optLong("createDate")));

					// 加载图片
					String imgUrl = fromUser.optString("headImage");
					ImageLoader.getInstance().displayImage(imgUrl,
							(ImageView) view.findViewById(R.id.imageview),
							ImageLoaderConfigs.displayImageOptionsRound);

					// 加载头像的点击事件
					view.findViewById(R.id.group_imageview).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									// An avatar tap needs a login. Guests get a toast and the
									// login screen instead of a dialog.
									if (!DataLoader.getInstance().isLogin()) {
										Toast.makeText(
												PostDetailsActivity.this,
												getResources().getString(R.string.login_notify),
												Toast.LENGTH_SHORT).show();
										startActivity(new Intent(PostDetailsActivity.this,
												LoginActivity.class));
										overridePendingTransition(R.anim.push_bottom_in,
												R.anim.push_bottom_out);
										return;
									}

									String userId = null;
									// fromUser is read again from obj; the catch turns a failure
									// into a null id and an early return.
									try {
										userId = obj.optJSONObject("fromUser").optString("id");
									} catch (Exception e) {
										userId = null;
									}

									if (userId == null)
										return;

									// The logged-in id is compared ignoring case. A match opens
									// MyAccountActivity; otherwise PersonPageActivity opens with
									// the "id" extra.
									if (userId.equalsIgnoreCase(DataLoader.getInstance()
											.getHeaderUsetId())) {
										// 自己的主页
										Intent intent = new Intent(PostDetailsActivity.this,
												MyAccountActivity.class);
										startActivity(intent);
									} else {
										// 别人的主页
										Intent intent = new Intent(PostDetailsActivity.this,
												PersonPageActivity.class);
										intent.putExtra("id", userId);
										startActivity(intent);
									}
								}
							});

					// The text area gets a listener that holds the commenter object, the comment
					// id and the row position, which it uses for a reply or a delete.
					view.findViewById(R.id.group_content).setOnClickListener(
							new OnListCommentClick(fromUser, obj.optString("id"), position));
				}

				return view;
			}
		});

		// FooterView
		addFooterView();

		// This uses the same allowComment rule as the header. When comments are off, no list reply
		// will arrive to close the loading dialog, so it is closed here.
		if (mHeaderObj != null && mHeaderObj.has("allowComment")
				&& !mHeaderObj.optBoolean("allowComment")) {

			removeDialogCustom();
		} else {
			startGetDiscussList();
		}
	}

	/**
	 * The footer is created and added only once; later calls only pass it the post again together
	 * with the value 9. It starts hidden until setFooterViewStatu sees more than 3 comments.
	 */
	private void addFooterView() {

		if (mFooterView == null) {
			mFooterView = new CommentFooterView(this);
			Utils.setViewStatus(mFooterView, View.GONE);

			// If the list is not assigned yet, the footer exists but is never attached;
			// initListView calls this method after assigning mListView.
			if (mListView != null) {
				mListView.addFooterView(mFooterView, null, false);
			}
		}
		mFooterView.setData(mHeaderObj, 9);
	}

	private void setFooterViewStatu() {
		if (mFooterView == null) {
			return;
		}

		// This matches the cap in getCount: 4 comments show the footer, 3 hide it.
		if (mCommentArr != null && mCommentArr.length() > 3) {
			Utils.setViewStatus(mFooterView, View.VISIBLE);
		} else {
			Utils.setViewStatus(mFooterView, View.GONE);
		}
	}

	// 获取评论列表
	private void startGetDiscussList() {

		HashMap<String, Object> map = new HashMap<String, Object>();
		// The extra key is spelled "resouceType" here and in the send and favorite paths, with 9
		// used when it is absent.
		map.put("resourceType", getIntent().getIntExtra("resouceType", 9));
		map.put("resourceId", getIntent().getStringExtra("id"));
		// pageSize is sent as the string "6". Each reply replaces mCommentArr rather than
		// appending to it.
		map.put("pageNo", mPageNo);
		map.put("pageSize", "6");

		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_DiscussListDiscussions,
				map, this);
	}

	// 分享
	public void onShareClick(View view) {

		// The share sheet opens only once the post is loaded. The favorite, friend and report
		// callbacks each check for a login first.
		if (mHeaderObj != null) {

			new UMShareBuilder(PostDetailsActivity.this)
					.customSharePlatform(mHeaderObj, 3, 0)
					.setOnFavoriteClick(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							String userId = DataLoader.getInstance().getHeaderUsetId();
							if (userId == null || userId.length() == 0) {
								Toast.makeText(PostDetailsActivity.this,
										getResources().getString(R.string.login_notify),
										Toast.LENGTH_SHORT).show();
								startActivity(new Intent(PostDetailsActivity.this,
										LoginActivity.class));
								overridePendingTransition(R.anim.push_bottom_in,
										R.anim.push_bottom_out);
								return;
							}

							// A favoriteStatus of "0" counts as already favorited. taskFinished
							// writes "0" after FavoriteApply succeeds, so a second tap only shows
							// a toast.
							if (mHeaderObj.has("favoriteStatus")
									&& mHeaderObj.optString("favoriteStatus").equalsIgnoreCase("0")) {
								Toast.makeText(
										PostDetailsActivity.this,
										getResources().getString(
												R.string.favorite_already), Toast.LENGTH_SHORT)
										.show();
								return;
							}

							showDialogCustom(1001);

							HashMap<String, Object> favMap = new HashMap<String, Object>();
							// resourceType is sent here as a string built from the extra, along
							// with the post's own "id" as resourceIds and the status "0".
							favMap.put(
									"resourceType",
									"" + getIntent().getIntExtra("resouceType", 9));
							favMap.put("resourceIds", mHeaderObj.optString("id"));
							favMap.put("statuses", "0");

							DataLoader.getInstance().startTaskForResult(
									TaskType.TaskOrMethod_FavoriteApply, favMap,
									PostDetailsActivity.this);
						}
					}).setOnFriendClick(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							String userId = DataLoader.getInstance().getHeaderUsetId();
							if (userId == null || userId.length() == 0) {
								Toast.makeText(PostDetailsActivity.this,
										getResources().getString(R.string.login_notify),
										Toast.LENGTH_SHORT).show();
								startActivity(new Intent(PostDetailsActivity.this,
										LoginActivity.class));
								overridePendingTransition(R.anim.push_bottom_in,
										R.anim.push_bottom_out);
								return;
							}

							startActivity(new Intent(PostDetailsActivity.this,
									ContactListActivity.class));
						}
					}).setOnReportClick(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Reporting needs a login. Guests get a non-cancelable dialog whose
							// confirm button opens the login screen.
							if (!DataLoader.getInstance().isLogin()) {
								new AlertDialog.Builder(PostDetailsActivity.this)
										.setCancelable(false)
										.setMessage(
												getResources()
														.getString(R.string.login_notify))
										.setPositiveButton(
												getResources().getString(R.string.confirm),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog, int which) {
														startActivity(new Intent(
																PostDetailsActivity.this,
																LoginActivity.class));
														overridePendingTransition(
																R.anim.push_bottom_in,
																R.anim.push_bottom_out);
													}
												})
										.setNegativeButton(
												getResources().getString(R.string.cancel), null)
										.show();
								return;
							}

							// The report is about the post's author.
							Mdialog dialog = new Mdialog(PostDetailsActivity.this,
									mHeaderObj.optJSONObject("user") != null ? mHeaderObj.optJSONObject("user").optString("id") : null, getIntent().getStringExtra("id"));
							dialog.setCancelable(true);
							dialog.show();
						}
					});
		}
	}

	// 发布评论
	public void onSendClick(View view) {

		// Checks run in order: login, then network, then length. Only after all three pass is the
		// loading dialog shown and the comment sent.
		if (!DataLoader.getInstance().isLogin()) {
			new AlertDialog.Builder(this)
					.setCancelable(false)
					.setMessage(getResources().getString(R.string.login_notify))
					.setPositiveButton(getResources().getString(R.string.confirm),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									startActivity(new Intent(PostDetailsActivity.this,
											LoginActivity.class));
									overridePendingTransition(R.anim.push_bottom_in,
											R.anim.push_bottom_out);
								}
							}).setNegativeButton(getResources().getString(R.string.cancel), null)
					.show();
			return;
		}

		if (!Utils.isInternetAvaiable(this)) {
			Toast.makeText(this, getResources().getString(R.string.internet_avaiable_false),
					Toast.LENGTH_SHORT).show();
			return;
		}

		String comentString = mCommentSpecialView.getEditView().getText().toString();

		// The length is counted with String.length(). 300 chars pass; 301 are rejected with a
		// toast and nothing is sent.
		if (comentString.length() > 300) {
			Toast.makeText(this, getResources().getString(R.string.publish_content_up),
					Toast.LENGTH_SHORT).show();
			return;
		}

		showDialogCustom(1001);

		HashMap<String, Object> sendMap = new HashMap<String, Object>();
		// A reply goes against the comment: resourceType is the string "6", resourceId is the
		// comment id, and toUserId is set. Otherwise the post's type (an int, default 9) and the
		// post id are sent.
		if (mCommentReplyUserId != null) {
			sendMap.put("toUserId", mCommentReplyUserId);
			sendMap.put("resourceType", "6");
			sendMap.put("resourceId", mCommentReplyId);
		} else {
			sendMap.put("resourceType",
					getIntent().getIntExtra("resouceType", 9));
			sendMap.put("resourceId", getIntent().getStringExtra("id"));
		}
		// Emoji are converted before sending; incoming comments go through EmojiUtils.replaceEmoji
		// in taskFinished.
		sendMap.put("content", EmojiUtils.convertToUnicode(comentString));
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_DiscussSendDiscussion, sendMap, this);
	}

	// 头像点击
	public void onHeaderImgClick(View view) {

		if (!DataLoader.getInstance().isLogin()) {
			Toast.makeText(PostDetailsActivity.this,
					getResources().getString(R.string.login_notify), Toast.LENGTH_SHORT).show();
			startActivity(new Intent(PostDetailsActivity.this, LoginActivity.class));
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			return;
		}

		// A tap on the header avatar opens the author's profile, using the same own-or-other rule
		// as the comment rows.
		if (mHeaderObj != null && mHeaderObj.has("user")) {
			String userId = mHeaderObj.optJSONObject("user").optString("id");

			if (userId.equalsIgnoreCase(DataLoader.getInstance().getHeaderUsetId())) {
				// 自己的主页
				Intent intent = new Intent(PostDetailsActivity.this, MyAccountActivity.class);
				startActivity(intent);
			} else {
				// 别人的主页
				Intent intent = new Intent(PostDetailsActivity.this, PersonPageActivity.class);
				intent.putExtra("id", userId);
				startActivity(intent);
			}
		}
	}

	// 评论数显示
	private void setCommentNum() {
		// Any exception is printed and leaves the label unchanged, for example when a handler
		// message arrives before the header exists. The count shows discussionNum, or 0 when the
		// key is missing.
		try {
			((TextView) mHeaderView.findViewById(R.id.tv_comment_num)).setText(String.format(
					getResources().getString(R.string.unlinkage_info_comment_title),
					"" + mHeaderObj.optInt("discussionNum", 0)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 导航栏底部拦截
	public void onNavBuffleClick(View view) {
		// A tap on the overlay under the nav bar collapses the comment box.
		if (mCommentSpecialView != null) {
			mCommentSpecialView.resetCustomEditview(PostDetailsActivity.this);
		}
	}

	@Override
	protected void onGlobalChange(boolean isVisible) {
		super.onGlobalChange(isVisible);
		if (isVisible) {
			// 键盘弹出
			if (mCommentSpecialView != null && mCommentSpecialView.getVisibility() != View.VISIBLE) {
				mCommentSpecialView.setVisibility(View.VISIBLE);
				findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);
			}
		} else {
			// 键盘没弹出
			if (mCommentSpecialView != null) {
				if (mCommentSpecialView.isEmojiShow()) {
					if (mCommentSpecialView.getVisibility() == View.GONE) {
						mCommentSpecialView.setVisibility(View.VISIBLE);
						findViewById(R.id.view_nav_buffle).setVisibility(View.VISIBLE);
					}
				} else {
					if (mCommentSpecialView.getVisibility() == View.VISIBLE) {
						try {
							mCommentSpecialView.resetCustomEditview(PostDetailsActivity.this);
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The web view is detached from the main layout and destroyed; this is skipped for posts
		// that never created one.
		if (mCustomWebView != null) {
			mCustomWebView.setVisibility(View.GONE);
			if (mMainLayout != null)
				mMainLayout.removeView(mCustomWebView);

			mCustomWebView.removeAllViews();
			mCustomWebView.destroy();
		}
		// Unregistering the handler stops the manager from delivering messages to this finished
		// activity.
		NewPhaseMessageManager.getInstance().removeHandlerListenner(mHandler);

		// 释放内存 结束Activity会调用此语句
		UMShareAPI.get(this).release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCustomWebView != null)
			mCustomWebView.onCusResume();

		// 需要刷新评论，在onResume执行
		if (mIsNeedRefreshComment) {
			// The flag is cleared before the request, so one message causes exactly one reload.
			mIsNeedRefreshComment = false;

			showDialogCustom(1001);
			startGetDiscussList();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCustomWebView != null)
			mCustomWebView.onCusPause(this);
	}

	@Override
	public void taskFinished(final TaskType type, final Object result, final boolean isHistory) {
		// This handles the replies for all five request types. A null result only closes the
		// dialog; an Error also shows its message. In both cases the switch is skipped.
		super.taskFinished(type, result, isHistory);

		if (result == null) {
			removeDialogCustom();
			return;
		}

		if (result instanceof Error) {
			removeDialogCustom();
			try {
				Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
			return;
		}

		switch (type) {
		case TaskOrMethod_hobbygroupGetPost:

			if (result instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) result;
				// If the reply lacks "item", mHeaderObj stays null, but initListView still runs
				// and builds a header with no post data and comments enabled.
				if (jsonObject.has("item")) {
					mHeaderObj = jsonObject.optJSONObject("item");
				}
			}

			initListView();
			break;
		case TaskOrMethod_DiscussListDiscussions:

			removeDialogCustom();
			if (result instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) result;
				if (jsonObject.has("items")) {
					// The whole array is replaced and passed through emoji replacement before the
					// adapter redraws.
					mCommentArr = jsonObject.optJSONArray("items");
					EmojiUtils.replaceEmoji(mCommentArr);
				}
			}

			// 设置Footer
			setFooterViewStatu();

			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
			break;
		case TaskOrMethod_DiscussSendDiscussion:
			// The reply target is cleared on any send reply that reaches here, whether or not the
			// reply holds "item".
			mCommentReplyUserId = null;
			mCommentReplyId = null;
			removeDialogCustom();

			if (result instanceof JSONObject) {
				JSONObject jsonObject = (JSONObject) result;

				if (jsonObject.has("item")) {
					JSONObject itemObj = jsonObject.optJSONObject("item");

					EmojiUtils.replaceEmoji(itemObj);

					// insertStacktop puts the new comment at the top, so it shows in the first of
					// the three visible rows.
					mCommentArr = DataLoader.getInstance().insertStacktop(mCommentArr, itemObj);

					// Event 12 carries the post id and the number of comments loaded (the array
					// length, not discussionNum).
					EventManager.getInstance().sendMessage(
							12,
							getIntent().getStringExtra("id"), mCommentArr.length());

					try {
						// The count goes up locally, for example 5 to 6. A null mHeaderObj throws
						// here and the catch handles it.
						mHeaderObj.put("discussionNum",
								mHeaderObj.optInt("discussionNum", 0) + 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					setCommentNum();
				}
			}

			// 清除输入
			if (mCommentSpecialView != null) {
				mCommentSpecialView.resetCustomEditview(PostDetailsActivity.this);
			}

			// 设置Footer
			setFooterViewStatu();

			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
			break;
		case TaskOrMethod_DiscussDeleteDiscussion:

			removeDialogCustom();
			if (mCommentArr != null) {
				// Removes the index recorded at click time; the count then goes down locally, for
				// example 6 to 5.
				Utils.removeIndex(mCommentArr, mCommentDeleteIndex);

				try {
					mHeaderObj.put("discussionNum", mHeaderObj.optInt("discussionNum", 0) - 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				setCommentNum();
			}

			// 设置Footer
			setFooterViewStatu();

			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
			break;
		case TaskOrMethod_FavoriteApply:

			// 标记收藏
			if (mHeaderObj != null) {
				try {
					// Marking "0" locally makes onShareClick refuse a repeat favorite.
					mHeaderObj.put("favoriteStatus", "0");
				} catch (Exception e) {
				}
			}

			removeDialogCustom();
			Toast.makeText(this, getResources().getString(R.string.umeng_favorite_success),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	// 列表
	class OnListCommentClick implements View.OnClickListener {

		JSONObject obj;
		String commentId;
		int position;

		public OnListCommentClick(JSONObject obj, String commentId, int position) {
			this.obj = obj;
			this.commentId = commentId;
			this.position = position;
		}

		@Override
		public void onClick(View view) {

			if (obj == null)
				return;

			String userId = DataLoader.getInstance().getHeaderUsetId();
			if (userId == null || userId.length() == 0) {

				new AlertDialog.Builder(PostDetailsActivity.this)
						.setCancelable(false)
						.setMessage(getResources().getString(R.string.login_notify))
						.setPositiveButton(getResources().getString(R.string.confirm),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										startActivity(new Intent(PostDetailsActivity.this,
												LoginActivity.class));
										overridePendingTransition(R.anim.push_bottom_in,
												R.anim.push_bottom_out);
									}
								}).setNegativeButton(getResources().getString(R.string.cancel), null)
						.show();
				return;
			}

			// obj is the fromUser object, so "id" here is the commenter's user id.
			if (obj.optString("id").equalsIgnoreCase(userId)) {
				// 自己
				mCommentDeleteIndex = position;

				new AlertDialog.Builder(PostDetailsActivity.this)
						.setMessage(R.string.comment_detele)
						.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								showDialogCustom(1001);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("discussionId", commentId);
								DataLoader.getInstance().startTaskForResult(
										TaskType.TaskOrMethod_DiscussDeleteDiscussion, map,
										PostDetailsActivity.this);
							}
						}).setNegativeButton(R.string.cancel, null).show();

				// 清除位置数据
				if (mCommentSpecialView != null) {
					// The input box is reset whether or not the delete is confirmed.
					mCommentSpecialView.resetCustomEditview(PostDetailsActivity.this);
				}

			} else {
				// 别人
				mCommentReplyUserId = obj.optString("id");
				// commentId is the comment's own id, used as the reply resource and as the
				// discussionId for delete.
				mCommentReplyId = commentId;

				if (mCommentSpecialView != null) {
					mCommentSpecialView.requestFouce();
					// The hint shows the commenter's nickname and any typed text is cleared;
					// onSendClick later reads the reply target set above.
					mCommentSpecialView.setEditViewHint(String.format(
							getResources().getString(R.string.custom_reply_user),
							obj.optString("nickName")));
					mCommentSpecialView.setEditViewText("");
				}
			}
		}
	}

	// [StartActivityForResult]
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to UMShareAPI.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

}
