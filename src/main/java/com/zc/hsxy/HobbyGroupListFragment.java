/*
 * Shows a paged, pull-to-refresh list of posts for one hobby group, with a header card describing
 * the group and a publish button when the tab type is 0. initListView wires the adapter and the
 * listeners, then either starts a refresh directly or first requests the group details.
 * taskFinished receives every response, fills mHeaderObj or mDataArr, and notifies the adapter.
 * Paging state is kept in mPageNo and mIsReadMore, which the load-more listener sets and the
 * matching response clears. Each request takes the group id from mHeaderObj once it exists,
 * otherwise from the hosting activity's "id" extra.
 */
package com.zc.hsxy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.layout.PullToRefreshListView;
import com.layout.emoji.EmojiTextView;
import com.layout.emoji.EmojiUtils;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.UIHelper;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mTabType is read once, in initListView during onCreate, to decide whether to add the header and
 * which request starts the first load. Set the tab type and any group data before the fragment is
 * created.
 */
@SuppressLint("InflateParams")
public class HobbyGroupListFragment extends BaseFragment {

	/**
	 * Kept so that onDestroy can unregister the same instance from EventManager.
	 */
	private Handler mHandler;
	/**
	 * Page of the most recent list request. A refresh resets it to 1, a load-more increments it,
	 * and a failed load-more decrements it again.
	 */
	private int mPageNo = 1;
	private PullToRefreshListView mListView;
	/**
	 * True from a load-more request until its response, so that taskFinished appends the response
	 * instead of replacing the list.
	 */
	private boolean mIsReadMore = false;
	/**
	 * When set, the next group-details response only redraws the header and does not start a list
	 * refresh. It is set on login change and after a favourite toggle, and is cleared by that
	 * response.
	 */
	private boolean mIsChangeLogin = false;
	private ContentAdapter mAdapter;

	/**
	 * The refresh and load-more listeners also accept 3, which sends the replied-posts task with
	 * only the group id.
	 */
	private int mTabType = 0; // 0=列表，1=我发布,2=我评论
	/**
	 * Rows for the adapter. Null until the first list response that carries "items".
	 */
	private JSONArray mDataArr;
	/**
	 * Group details. They may be passed in through setGetDataObj and are replaced by the "item" of
	 * each group-details response.
	 */
	private JSONObject mHeaderObj;
	/**
	 * Built only for tab type 0. On other tabs it stays null, so setHeaderVisible and
	 * setHeaderData return early.
	 */
	private RelativeLayout mHeaderView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflated with no parent. initListView looks up all its views from this layout, so the
		// layout must exist first.
		mMainLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_hobbygrouplist, null);
		initListView();

		// Messages carry an Object array of {post id, new comment count}. A message with a null
		// obj is ignored.
		EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Object[] value = (Object[]) msg.obj;
				if (value == null) {
					return;
				}
				// 更新帖子评论数
				if (msg.what == 12) {
					if (mDataArr == null || mDataArr.length() == 0) {
						return;
					}
					// Linear search by id, ignoring case, that stops at the first match. Example:
					// {"42", 7} sets discussionNum of post "42" to 7, and the redraw then shows 7
					// in its comment count.
					for (int i = 0; i < mDataArr.length(); i++) {
						JSONObject obj = mDataArr.optJSONObject(i);
						if (obj != null && obj.optString("id").equalsIgnoreCase((String) value[0])) {
							try {
								obj.put("discussionNum", value[1]);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						}
					}
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * Only has an effect before onCreate, because the header and the first load are chosen there.
	 */
	public void setTabType(int type) {
		mTabType = type;
	}

	/**
	 * When set, this object's "id" is used as the group id instead of the activity's "id" extra.
	 */
	public void setGetDataObj(JSONObject obj) {
		mHeaderObj = obj;
	}

	private void initHeaderView() {
		// The header row has a fixed height of 105dp, set through list-row layout params so the
		// ListView can measure it.
		mHeaderView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.fragment_hobbygrouplist_header, null);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(mActivity, 105f)));
		// Children stay hidden until setHeaderData has group data, so a blank card is not shown
		// while the details load.
		setHeaderVisible(View.GONE);
		mListView.addHeaderView(mHeaderView);

		// The publish button is only made visible here, so only tab type 0 shows it.
		mMainLayout.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
		mMainLayout.findViewById(R.id.bottom).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!DataLoader.getInstance().isLogin()) {
					UIHelper.presentLoginActivity(mActivity);
					return;
				}

				// If this user has accepted the publish agreement before (looked up by user id),
				// the publish screen opens directly with request code 10013.
				if (SharedPreferenceHandler.getPublishProtocolPost(mActivity, DataLoader.getInstance().getUsetInfoKey("id"))) {
					// 跳發文
					Intent mIntent = new Intent(mActivity, PublishActivity.class);
					if (mHeaderObj == null) {
						mIntent.putExtra("hobbyGroupId", mActivity.getIntent().getStringExtra("id"));
					} else {
						mIntent.putExtra("hobbyGroupId", mHeaderObj.optString("id"));
					}
					mIntent.putExtra("resouceType", 9);
					startActivityForResult(mIntent, 10013);
				} else {
					// Otherwise, if DataLoader reports agreement, the acceptance is saved for this
					// user and the publisher opens. Failing both, the agreement screen opens with
					// code 10015, and onActivityResult opens the publisher after an OK result.
					if (DataLoader.getInstance().isPostAgree()) {
						// 跳發文
						SharedPreferenceHandler.savePublishProtocol(mActivity, DataLoader.getInstance().getUsetInfoKey("id"));
						Intent mIntent = new Intent(mActivity, PublishActivity.class);
						if (mHeaderObj == null) {
							mIntent.putExtra("hobbyGroupId", mActivity.getIntent().getStringExtra("id"));
						} else {
							mIntent.putExtra("hobbyGroupId", mHeaderObj.optString("id"));
						}
						mIntent.putExtra("resouceType", 9);
						startActivityForResult(mIntent, 10013);
					} else {
						// 跳公約
						Intent mIntent = new Intent(mActivity, PublishProtocolActivity.class);
						mIntent.putExtra("protocol", 112);
						startActivityForResult(mIntent, 10015);
					}
				}
			}
		});
	}

	/**
	 * Hides or shows each child rather than the header itself, so the header keeps its 105dp row
	 * in the list.
	 */
	private void setHeaderVisible(int visible) {
		if (mHeaderView == null) {
			return;
		}
		for (int i = 0; i < mHeaderView.getChildCount(); i++) {
			mHeaderView.getChildAt(i).setVisibility(visible);
		}
	}

	private void setHeaderData() {
		// Needs both the header view and the group data, so it does nothing on tabs other than 0
		// or before any details exist.
		if (mHeaderObj == null || mHeaderView == null) {
			return;
		}
		setHeaderVisible(View.VISIBLE);
		ImageLoader.getInstance().displayImage(mHeaderObj.optString("image"), (ImageView) mHeaderView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsPreRound);

		((TextView) mHeaderView.findViewById(R.id.textview_name)).setText(mHeaderObj.optString("name"));
		// The cast only succeeds inside HobbyGroupListActivity. In any other host the exception is
		// swallowed and no title is set.
		try {
			((HobbyGroupListActivity) mActivity).setTopTitle(mHeaderObj.optString("name"));
		} catch (Exception e) {
			;
		}
		// Formats the "applicants" value into the hobbygroup_count string. A formatting error
		// leaves the old text.
		try {
			((TextView) mHeaderView.findViewById(R.id.textview_count)).setText(String.format(mActivity.getResources().getString(R.string.hobbygroup_count), mHeaderObj.optString("applicants")));
		} catch (Exception e) {
			;
		}
		try {
			// A favoriteStatus of "0" shows the hobbygroup_attention_cancle text. Any other value,
			// or no field, shows hobbygroup_attention.
			if (mHeaderObj.has("favoriteStatus") && mHeaderObj.optString("favoriteStatus").equalsIgnoreCase("0")) {
				((TextView) mHeaderView.findViewById(R.id.textview_attention)).setText(mActivity.getResources().getString(R.string.hobbygroup_attention_cancle));
			} else {
				((TextView) mHeaderView.findViewById(R.id.textview_attention)).setText(mActivity.getResources().getString(R.string.hobbygroup_attention));
			}

		} catch (Exception e) {
			;
		}
		// The click listener is attached only after the null check above, so mHeaderObj is
		// non-null when a click runs.
		mHeaderView.findViewById(R.id.textview_attention).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!DataLoader.getInstance().isLogin()) {
					UIHelper.presentLoginActivity(mActivity);
					return;
				}
				// The dialog is not removed on FavoriteApply success. It stays until the follow-up
				// group-details response arrives.
				showDialogCustom();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("resourceType", "8");
				map.put("resourceIds", mHeaderObj.optString("id"));
				// Sends the opposite of the shown state: status "0" sends 1, and anything else
				// sends 0, with resourceType "8".
				if (mHeaderObj.has("favoriteStatus") && mHeaderObj.optString("favoriteStatus").equalsIgnoreCase("0")) {
					map.put("statuses", 1);
				} else {
					map.put("statuses", 0);
				}
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_FavoriteApply, map, HobbyGroupListFragment.this);
			}
		});
	}

	private void initListView() {
		mListView = (PullToRefreshListView) mMainLayout.findViewById(R.id.pullto_listview);

		// The header is added before setAdapter, which older ListView versions require for header
		// views.
		if (mTabType == 0) {
			initHeaderView();
		}

		mListView.setAdapter(mAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				// Counts posts only. The ListView adds its header rows on top of this count.
				if (mDataArr == null || mDataArr.length() <= 0) {
					return 0;
				}
				return mDataArr.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(mActivity, R.layout.listcell_post, null);
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				}
				// Rows are recycled, so every visibility and text below is set again for each
				// position.
				JSONObject obj = mDataArr.optJSONObject(position);

				String imageurl = "";
				String imagecount = "";
				// The image-count label is hidden by default and shown only when a post has more
				// than one image.
				convertView.findViewById(R.id.textview_imagecount).setVisibility(View.GONE);
				if (obj != null) {
					if (obj.has("images")) {
						JSONArray imgarr = obj.optJSONArray("images");
						if (imgarr != null && imgarr.length() > 0) {
							JSONObject imgobj = imgarr.optJSONObject(0);
							if (imgobj != null) {
								imageurl = imgobj.optString("path");
							}
							if (imgarr.length() > 1) {
								convertView.findViewById(R.id.textview_imagecount).setVisibility(View.VISIBLE);
							} else {
								convertView.findViewById(R.id.textview_imagecount).setVisibility(View.GONE);
							}
							// Example: a post with 3 images shows the first image's "path" and the
							// label formatted with 3. A post with one image still formats the
							// label but keeps it hidden.
							imagecount = String.format(mActivity.getResources().getString(R.string.mypost_imagecount), imgarr.length());
						}
					}

					ImageLoader.getInstance().displayImage(imageurl, (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);

					String strTitle = obj.optString("name");

					// A post with a non-empty "sequence" shows the view_hongqi marker, and its
					// title is prefixed with the R.string.retract text.
					if (obj.has("sequence") && !Utils.isTextEmpty(obj.optString("sequence"))) {
						convertView.findViewById(R.id.view_hongqi).setVisibility(View.VISIBLE);
						strTitle = mActivity.getResources().getString(R.string.retract) + strTitle;
					} else {
						convertView.findViewById(R.id.view_hongqi).setVisibility(View.GONE);
					}

					((TextView) convertView.findViewById(R.id.textview_title)).setText(strTitle);
					((EmojiTextView) convertView.findViewById(R.id.textview_desc)).setEmojiText(EmojiUtils.convertToTag(obj.optString(obj.has("digest") ? "digest" : "intro")));

					((TextView) convertView.findViewById(R.id.textview_imagecount)).setText(imagecount);
					((TextView) convertView.findViewById(R.id.textview_date)).setText(Utils.friendlyTime(mActivity, obj.optLong("createDate")));
					((TextView) convertView.findViewById(R.id.textview_readcount)).setText(Utils.getChangeCount(obj.optInt("clickAmount", 0)));
					((TextView) convertView.findViewById(R.id.textview_commentcount)).setText(Utils.getChangeCount(obj.optInt("discussionNum", 0)));
				}
				return convertView;
			}
		});

		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh always requests page 1. The response replaces mDataArr unless
				// mIsReadMore is still set.
				mPageNo = 1;
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("pageNo", mPageNo);
				map.put("pageSize", PageSize);

				// Tabs 0 and 3 need no login. Tab 1 adds the user as "fromId", and tab 2 adds the
				// user as "replierId".
				switch (mTabType) {
					case 0:
						if (mHeaderObj == null) {
							map.put("hobbyGroupId", mActivity.getIntent().getStringExtra("id"));
						} else {
							map.put("hobbyGroupId", mHeaderObj.optString("id"));
						}

						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupListPosts, map, HobbyGroupListFragment.this);
						break;
					case 1:
						// When logged out, no request is sent. The pull indicator is closed after
						// 500 ms, and a dialog offers the login screen.
						if (!DataLoader.getInstance().isLogin()) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									mListView.complete();
								}
							}, 500);

							new AlertDialog.Builder(mActivity).setCancelable(false).setMessage(mActivity.getResources().getString(R.string.login_notify)).setPositiveButton(mActivity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									UIHelper.presentLoginActivity(mActivity);
								}
							}).setNegativeButton(mActivity.getResources().getString(R.string.cancel), null).show();
							return;
						}
						map.put("fromId", DataLoader.getInstance().getHeaderUsetId());
						if (mHeaderObj == null) {
							map.put("hobbyGroupId", mActivity.getIntent().getStringExtra("id"));
						} else {
							map.put("hobbyGroupId", mHeaderObj.optString("id"));
						}
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupListPosts, map, HobbyGroupListFragment.this);
						break;
					case 2:
						if (!DataLoader.getInstance().isLogin()) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									mListView.complete();
								}
							}, 500);

							new AlertDialog.Builder(mActivity).setCancelable(false).setMessage(mActivity.getResources().getString(R.string.login_notify)).setPositiveButton(mActivity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									UIHelper.presentLoginActivity(mActivity);
								}
							}).setNegativeButton(mActivity.getResources().getString(R.string.cancel), null).show();
							return;
						}
						map.put("replierId", DataLoader.getInstance().getHeaderUsetId());
						if (mHeaderObj == null) {
							map.put("hobbyGroupId", mActivity.getIntent().getStringExtra("id"));
						} else {
							map.put("hobbyGroupId", mHeaderObj.optString("id"));
						}
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupRepliedPosts, map, HobbyGroupListFragment.this);
						break;
					case 3:
						if (mHeaderObj == null) {
							map.put("hobbyGroupId", mActivity.getIntent().getStringExtra("id"));
						} else {
							map.put("hobbyGroupId", mHeaderObj.optString("id"));
						}
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupRepliedPosts, map, HobbyGroupListFragment.this);
						break;
				}
			}
		});
		// Load-more stays off until a list response returns more than 10 items.
		mListView.setRemoreable(false);
		mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
			@Override
			public void onRemore() {
				// The page is advanced before sending. If the request fails, taskFinished steps it
				// back.
				mPageNo++;
				mIsReadMore = true;

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("pageNo", mPageNo);
				map.put("pageSize", PageSize);

				switch (mTabType) {
					case 0:
						if (mHeaderObj == null) {
							map.put("hobbyGroupId", mActivity.getIntent().getStringExtra("id"));
						} else {
							map.put("hobbyGroupId", mHeaderObj.optString("id"));
						}
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupListPosts, map, HobbyGroupListFragment.this);
						break;
					case 1:
						map.put("fromId", DataLoader.getInstance().getHeaderUsetId());
						if (mHeaderObj == null) {
							map.put("hobbyGroupId", mActivity.getIntent().getStringExtra("id"));
						} else {
							map.put("hobbyGroupId", mHeaderObj.optString("id"));
						}
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupListPosts, map, HobbyGroupListFragment.this);
						break;
					case 2:
						map.put("replierId", DataLoader.getInstance().getHeaderUsetId());
						if (mHeaderObj == null) {
							map.put("hobbyGroupId", mActivity.getIntent().getStringExtra("id"));
						} else {
							map.put("hobbyGroupId", mHeaderObj.optString("id"));
						}
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupRepliedPosts, map, HobbyGroupListFragment.this);
						break;
					case 3:
						if (mHeaderObj == null) {
							map.put("hobbyGroupId", mActivity.getIntent().getStringExtra("id"));
						} else {
							map.put("hobbyGroupId", mHeaderObj.optString("id"));
						}
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupRepliedPosts, map, HobbyGroupListFragment.this);
						break;
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mDataArr == null || mDataArr.length() == 0) {
					return;
				}
				// The code treats row positions as offset by header rows: two on tab 0, which adds
				// the group header, and one otherwise. Example: position 3 on tab 0 opens post 1.
				// optJSONObject returns null for an index out of range, so clicks on header rows
				// do nothing.
				JSONObject obj = mDataArr.optJSONObject(mTabType == 0 ? position - 2 : position - 1);
				if (obj != null) {
					Intent mIntent = new Intent(mActivity, PostDetailsActivity.class);
					mIntent.putExtra("id", obj.optString("id"));
					mIntent.putExtra("resouceType", 9);
					startActivity(mIntent);

					try {
						// Counts the view locally so the read count rises without a refetch. The
						// redraw is delayed 800 ms, while the detail screen is opening.
						obj.put("clickAmount", obj.optInt("clickAmount", 0) + 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						}
					}, 800);
				}
			}
		});

		// Tab 0 loads the group details first, and their response starts the list refresh.
		if (mTabType != 0) {
			// 无头部view，直接刷新
			mListView.startRefresh();
		} else {
			showDialogCustom();
			// 获取兴趣组信息，头部加载完再刷新列表
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (mHeaderObj == null) {
				map.put("hobbyGroupId", mActivity.getIntent().getStringExtra("id"));
			} else {
				map.put("hobbyGroupId", mHeaderObj.optString("id"));
			}
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupGetHobbyGroup, map, HobbyGroupListFragment.this);
		}
	}

	// 登入登出
	@Override
	protected void onReceive(String action) {
		super.onReceive(action);
		// Reloads the group details with mIsChangeLogin set, so the header is redrawn but the list
		// is not refreshed.
		if (action.equalsIgnoreCase("LoginStateChange")) {
			mIsChangeLogin = true;
			showDialogCustom();
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (mHeaderObj == null) {
				map.put("hobbyGroupId", mActivity.getIntent().getStringExtra("id"));
			} else {
				map.put("hobbyGroupId", mHeaderObj.optString("id"));
			}
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupGetHobbyGroup, map, HobbyGroupListFragment.this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored for both request codes.
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == 10013) {
				// 发帖返回
				if (mListView != null) {
					// 刷新，列表置顶
					if (!mListView.isStackFromBottom()) {
						// Setting stackFromBottom to true and then back to false forces the
						// ListView to lay out again. A single call that does not change the value
						// would do nothing.
						mListView.setStackFromBottom(true);
					}
					mListView.setStackFromBottom(false);
					mListView.startRefresh();
				}
			} else if (requestCode == 10015) {
				// 同意公约返回
				Intent mIntent = new Intent(mActivity, PublishActivity.class);
				// Same publish request as the button uses, so a successful post comes back as
				// 10013 and refreshes the list.
				if (mHeaderObj == null) {
					mIntent.putExtra("hobbyGroupId", mActivity.getIntent().getStringExtra("id"));
				} else {
					mIntent.putExtra("hobbyGroupId", mHeaderObj.optString("id"));
				}
				mIntent.putExtra("resouceType", 9);
				startActivityForResult(mIntent, 10013);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the handler so EventManager no longer delivers comment-count updates to this
		// fragment.
		EventManager.getInstance().removeHandlerListenner(mHandler);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isHistory) {
		super.taskFinished(taskType, result, isHistory);
		if (mListView != null) {
			// The pull or load indicator is closed for every response, including group-details and
			// favourite responses.
			mListView.complete();
		}
		// A failed load-more gives its page back: the next pull replaces the list, and the next
		// load-more asks for the same page again.
		if ((result == null || result instanceof Error) && mIsReadMore
				&& (taskType == TaskType.TaskOrMethod_HobbygroupListPosts || taskType == TaskType.TaskOrMethod_HobbygroupRepliedPosts)) {
			mIsReadMore = false;
			mPageNo--;
		}
		// With no result, only the dialog is removed. The list and header stay as they were.
		if (result == null) {
			removeDialogCustom();
			return;
		}
		if (result instanceof Error) {
			removeDialogCustom();
			try {
				// Shows the error's message. Any failure to show the toast is swallowed.
				Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				;
			}
			return;
		}
		switch (taskType) {
			case TaskOrMethod_FavoriteApply:
				// After a successful favourite toggle, the group is reloaded so the label follows
				// the server's state. mIsChangeLogin keeps that reload from also refreshing the
				// list.
				mIsChangeLogin = true;
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("hobbyGroupId", mHeaderObj.optString("id"));
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupGetHobbyGroup, map, HobbyGroupListFragment.this);
				break;
			case TaskOrMethod_HobbygroupGetHobbyGroup:
				// 获取兴趣组信息
				removeDialogCustom();
				if (result instanceof JSONObject) {
					JSONObject obj = (JSONObject) result;
					// A response without "item" keeps the previous group data, which is redrawn
					// anyway.
					if (obj.has("item")) {
						mHeaderObj = obj.optJSONObject("item");
					}
				}
				setHeaderData();
				// The flag is consumed by one response. The next group-details response starts a
				// refresh again.
				if (mIsChangeLogin) {
					mIsChangeLogin = false;
				} else {
					// 获取第一页的数据
					mListView.startRefresh();
				}
				break;
			case TaskOrMethod_HobbygroupListPosts:
				if (result instanceof JSONObject) {
					JSONObject json = (JSONObject) result;
					if (json.has("items")) {
						JSONArray arr = json.optJSONArray("items");
						// More than 10 items enables load-more. Example: a page of 11 turns it on,
						// and a page of 10 or fewer turns it off.
						if (arr != null && arr.length() > 10) {
							mListView.setRemoreable(true);
						} else {
							mListView.setRemoreable(false);
						}
						// Emoji replacement runs on the page before it is stored or joined.
						EmojiUtils.replaceEmojiIntro(arr);
						// A load-more response is appended to the current data, and any other
						// response replaces it. The flag is set in onRemore and reset by the first
						// response that carries "items", or by a failed one.
						if (mIsReadMore) {
							mIsReadMore = false;
							mDataArr = DataLoader.getInstance().joinJSONArray(mDataArr, arr);
						} else {
							mDataArr = arr;
						}
					}
				}
				// The adapter is notified even when the response had no "items", which redraws the
				// current rows.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case TaskOrMethod_HobbygroupRepliedPosts:
				if (result instanceof JSONObject) {
					JSONObject json = (JSONObject) result;
					if (json.has("items")) {
						JSONArray arr = json.optJSONArray("items");
						// Same handling as the list-posts case. Here, though, a response without
						// "items", or one that is not a JSONObject, also turns load-more off.
						if (arr != null && arr.length() > 10) {
							mListView.setRemoreable(true);
						} else {
							mListView.setRemoreable(false);
						}
						EmojiUtils.replaceEmojiIntro(arr);
						if (mIsReadMore) {
							mIsReadMore = false;
							mDataArr = DataLoader.getInstance().joinJSONArray(mDataArr, arr);
						} else {
							mDataArr = arr;
						}
					} else {
						mListView.setRemoreable(false);
					}
				} else {
					mListView.setRemoreable(false);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
		}

	}

}
