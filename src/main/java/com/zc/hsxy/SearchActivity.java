/*
 * Runs a keyword search and shows the results as an always-expanded grouped list, one group per
 * resource type. Submitting a non-empty key from the search field stores it in mSearchKey, shows a
 * dialog and starts the DataLoader search task with this activity as the callback. taskFinished
 * closes the dialog and takes the response's "items" array as mResultList. It then re-sets the
 * adapter and expands every group. The adapter reads mResultList live and picks a row layout from
 * each group's resourceType. mSearchKey is shared by the submit path, the EventManager handler
 * that repeats the search, the match highlighting and the "more" navigation; the handler is
 * registered in onCreate and must be removed in onDestroy.
 */
package com.zc.hsxy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.phaset.data.Definds;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SearchActivity extends BaseActivity {

	/**
	 * Last submitted non-empty key. It stays null until the first submit and is reused for repeat
	 * searches, highlighting and the "more" screen.
	 */
	private String mSearchKey;
	private ExpandableListView mExpandableListView;
	private BaseExpandableListAdapter mAdapter;
	/**
	 * Group array from the latest search response, or null before any result. It is replaced only
	 * when a response carries "items", so a response without that key leaves the previous groups
	 * on screen.
	 */
	private JSONArray mResultList;
	/**
	 * Registered with EventManager in onCreate so that certain events rerun the search; onDestroy
	 * unregisters it.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		findViewById(R.id.navbar_base).setVisibility(View.GONE);
		// Must run before any search finishes, because taskFinished uses mExpandableListView and
		// mAdapter without null checks.
		initExpandableListView();
		((EditText) findViewById(R.id.editview)).setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts either the keyboard's search action or an Enter key event; event is null
				// for plain IME actions, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String key = ((EditText) findViewById(R.id.editview)).getText().toString();
					if (!Utils.isTextEmpty(key)) {
						mSearchKey = key;
						Utils.removeSoftKeyboard(SearchActivity.this);
						// The dialog is opened before the task starts; taskFinished dismisses it
						// first, whatever the outcome.
						showDialogCustom(1001);
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SearchSearch, DataLoader.getInstance().getSearchAllParams(key), SearchActivity.this);
					} else {
						Toast.makeText(SearchActivity.this, getResources().getString(R.string.search_hint), Toast.LENGTH_SHORT).show();
					}
				}
				// Returns true for every editor action, including ones that trigger no search, so
				// the default editor handling never runs.
				return true;
			}
		});
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Messages 10 and 15 rerun the search with the stored key, not with the field's
				// current text, so the list refreshes for the last submitted search.
				case 10:
				case 15:
					DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SearchSearch,
							DataLoader.getInstance().getSearchAllParams(mSearchKey), SearchActivity.this);
					break;
				}
			};
		};
		EventManager.getInstance().setHandlerListenner(mHandler);
		// After 300 ms, focuses the search field and toggles the soft keyboard so the user can
		// type at once.
		Handler delayHandler = new Handler();
		delayHandler.postDelayed(new Runnable() {
			public void run() {
				((EditText) findViewById(R.id.editview)).requestFocus();
				InputMethodManager inputManager = (InputMethodManager) ((EditText) findViewById(R.id.editview)).getContext().getSystemService(
						SearchActivity.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 300);
	}

	/**
	 * Builds the adapter over mResultList and installs the click handlers; groups cannot be
	 * collapsed and the fourth child row of a group opens the full list.
	 */
	private void initExpandableListView() {
		mExpandableListView = (ExpandableListView) findViewById(R.id.expandablelistview);
		mAdapter = new BaseExpandableListAdapter() {

			@Override
			public int getGroupCount() {
				// Zero groups until a response with items arrives.
				if (mResultList != null && mResultList.length() > 0) {
					return mResultList.length();
				}
				return 0;
			}

			@Override
			public Object getGroup(int groupPosition) {
				if (mResultList != null && mResultList.length() > 0) {
					return mResultList.optJSONObject(groupPosition);
				}
				return null;
			}

			@Override
			public long getGroupId(int groupPosition) {
				return 0;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

				if (convertView == null) {
					convertView = View.inflate(SearchActivity.this, R.layout.listcell_search_group, null);
					// Group headers get a fixed 40dp height, applied only when a view is first
					// inflated.
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(SearchActivity.this, 40));
					convertView.setLayoutParams(params);
				}

				JSONObject item = (JSONObject) getGroup(groupPosition);
				if (item != null) {
					((TextView) convertView.findViewById(R.id.textview)).setText(Definds.getSearchResourceName(SearchActivity.this, item.optInt("resourceType")));
				}

				return convertView;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				JSONObject item = (JSONObject) getGroup(groupPosition);
				if (item != null && item.has("items")) {
					// Uses the server's "total", not the length of "items", and caps it at 4:
					// total 2 gives 2 rows, total 7 gives 4 rows (three results plus the "more"
					// row).
					return item.optInt("total") > 3 ? 4 : item.optInt("total");
				} else {
					return 0;
				}
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				JSONObject group = (JSONObject) getGroup(groupPosition);
				if (group == null) {
					return null;
				}
				JSONArray children = group.optJSONArray("items");
				if (children != null && children.length() > 0) {
					// optJSONObject returns null for an index past the array end, so a child row
					// with no matching item gets null.
					return children.optJSONObject(childPosition);
				}
				return null;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return 0;
			}

			@Override
			public int getChildTypeCount() {
				// Must cover every value getChildType returns (0 to 7), because the list recycles
				// a view only for rows of the same type.
				return 8;
			}

			// Maps the group's resourceType to a layout type; for example, resourceType 9 gives
			// type 3. A missing group, any unlisted resource type and the "more" row all give type
			// 7.
			public int getChildType(int groupPosition, int childPosition) {
				JSONObject group = (JSONObject) getGroup(groupPosition);
				if (group == null) {
					return 7;
				}
				// the fourth row of a group with more than three results is the "more" row
				if (getChildrenCount(groupPosition) == 4 && childPosition == 3) {
					return 7;
				}
				int resourceType = group.optInt("resourceType");
				switch (resourceType) {
				case 23:
					return 6;
				case 22:
					return 5;
				case 3:
					return 0;
				case 4:
					return 1;
				case 9:
					return 3;
				case 19:
					return 4;
				case 5:
					return 2;
				default:
					return 7;
				}
			};

			@SuppressLint("DefaultLocale")
			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
				// The type decides both which layout is inflated and which holder class the
				// recycled view's tag is cast to.
				int childType = getChildType(groupPosition, childPosition);
				ViewHolder3 holder3 = null;
				ViewHolder4 holder4 = null;
				ViewHolder5 holder5 = null;
				ViewHolder9 holder9 = null;
				ViewHolder19 holder19 = null;
				ViewHolder22 holder22 = null;
				ViewHolder23 holder23 = null;
				ViewHolderMore holderMore = null;
				// convert starts as the recycled view and is replaced only when a new row must be
				// inflated.
				View convert = convertView;
				if (convertView == null) {
					switch (childType) {
					case 0:
						convert = View.inflate(SearchActivity.this, R.layout.listcell_activities, null);
						holder3 = new ViewHolder3();
						holder3.convertView = convert;
						convert.setTag(holder3);
						break;
					case 1:
						convert = View.inflate(SearchActivity.this, R.layout.itemcell_newphase_search_4, null);
						// Types 1, 3 and 4 share one 100dp layout, and types 5 and 6 share one
						// 90dp layout; each type still keeps its own holder class.
						AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(SearchActivity.this, 100));
						convert.setLayoutParams(params1);
						holder4 = new ViewHolder4();
						holder4.convertView = convert;
						convert.setTag(holder4);
						break;
					case 2:
						convert = ViewGroup.inflate(SearchActivity.this, R.layout.itemcell_newphase_serivce_typelist, null);
						AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(SearchActivity.this, 80));
						convert.setLayoutParams(params2);
						holder5 = new ViewHolder5();
						holder5.convertView = convert;
						convert.setTag(holder5);
						break;
					case 3:
						convert = View.inflate(SearchActivity.this, R.layout.itemcell_newphase_search_4, null);
						AbsListView.LayoutParams params3 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(SearchActivity.this, 100));
						convert.setLayoutParams(params3);
						holder9 = new ViewHolder9();
						holder9.convertView = convert;
						convert.setTag(holder9);
						break;
					case 4:
						convert = View.inflate(SearchActivity.this, R.layout.itemcell_newphase_search_4, null);
						AbsListView.LayoutParams params4 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(SearchActivity.this, 100));
						convert.setLayoutParams(params4);
						holder19 = new ViewHolder19();
						holder19.convertView = convert;
						convert.setTag(holder19);
						break;
					case 5:
						convert = View.inflate(SearchActivity.this, R.layout.itemcell_newphase_vote, null);
						AbsListView.LayoutParams params5 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(SearchActivity.this, 90));
						convert.setLayoutParams(params5);
						holder22 = new ViewHolder22();
						holder22.convertView = convert;
						convert.setTag(holder22);
						break;
					case 6:
						convert = View.inflate(SearchActivity.this, R.layout.itemcell_newphase_vote, null);
						AbsListView.LayoutParams params6 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(SearchActivity.this, 90));
						convert.setLayoutParams(params6);
						holder23 = new ViewHolder23();
						holder23.convertView = convert;
						convert.setTag(holder23);
						break;
					case 7:
						convert = View.inflate(SearchActivity.this, R.layout.listcell_searchmore_readmore, null);
						holderMore = new ViewHolderMore();
						holderMore.convertView = convert;
						convert.setTag(holderMore);
						break;
					}
				} else {
					// Reuse path: the tag is cast to this type's holder. A cast failure is caught
					// and leaves that holder null.
					try {
						switch (childType) {
						case 0:
							holder3 = (ViewHolder3) convertView.getTag();
							break;
						case 1:
							holder4 = (ViewHolder4) convertView.getTag();
							break;
						case 2:
							holder5 = (ViewHolder5) convertView.getTag();
							break;
						case 3:
							holder9 = (ViewHolder9) convertView.getTag();
							break;
						case 4:
							holder19 = (ViewHolder19) convertView.getTag();
							break;
						case 5:
							holder22 = (ViewHolder22) convertView.getTag();
							break;
						case 6:
							holder23 = (ViewHolder23) convertView.getTag();
							break;
						case 7:
							holderMore = (ViewHolderMore) convertView.getTag();
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Binding reads the child item. A null item, such as a "more" row past the end of
				// "items", leaves the row as inflated or recycled.
				JSONObject item = (JSONObject) getChild(groupPosition, childPosition);
				JSONArray logos = null;
				if (item != null) {
					String name = item.optString("name");
					SpannableString spannableString = new SpannableString(name);
					int startIndex = 0;
					try {
						// Case-insensitive match position of the key in the name. For name "Campus
						// Music Week" and key "music", startIndex is 7 and the colored span covers
						// 7 to 12.
						startIndex = name.toLowerCase().indexOf(mSearchKey.toLowerCase());
					} catch (Exception e) {

					}
					// With no match, indexOf gives -1 and only an empty 0-to-0 span is added, so
					// nothing is colored.
					if (startIndex < 0) {
						ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#de504f"));
						spannableString.setSpan(foregroundColorSpan, 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#de504f"));
						spannableString.setSpan(foregroundColorSpan, startIndex, startIndex + mSearchKey.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					// Only the first logo is shown. A missing or empty array passes an empty URL
					// to the image loader with the background display options.
					if (item.has("logos")) {
						logos = item.optJSONArray("logos");
					}
					try {
						switch (childType) {
						case 0:
							((TextView) holder3.convertView.findViewById(R.id.textview_title)).setText(spannableString);
							((TextView) holder3.convertView.findViewById(R.id.tv_address)).setText(item.optString("address"));
							((TextView) holder3.convertView.findViewById(R.id.tv_time)).setText(Utils.getTimeQuantum(SearchActivity.this,
									item.optLong("startDate", 0l), item.optLong("endDate", 0l)));
							((TextView) holder3.convertView.findViewById(R.id.textview_date)).setText(Utils.getAlmostTimeDay(SearchActivity.this, item.optLong("createDate")));
							// Status 0, 1, 2 and 8 each set the badge background, color and text.
							// Any other value changes nothing, so a recycled row keeps its
							// previous badge.
							final int status = item.optInt("activityStatus", 0);
							switch (status) {
							case 0:
								holder3.convertView.findViewById(R.id.textview_statu).setBackgroundResource(R.drawable.bg_activity_statu_going);
								((TextView) holder3.convertView.findViewById(R.id.textview_statu)).setTextColor(Color.argb(255, 233, 78, 81));
								((TextView) holder3.convertView.findViewById(R.id.textview_statu)).setText(getResources().getString(R.string.activitylist_unstart));
								break;
							case 1:
								holder3.convertView.findViewById(R.id.textview_statu).setBackgroundResource(R.drawable.bg_activity_statu_going);
								((TextView) holder3.convertView.findViewById(R.id.textview_statu)).setTextColor(Color.argb(255, 233, 78, 81));
								((TextView) holder3.convertView.findViewById(R.id.textview_statu)).setText(getResources().getString(R.string.activitylist_going));
								break;
							case 2:
								holder3.convertView.findViewById(R.id.textview_statu).setBackgroundResource(R.drawable.bg_activity_statu_finish);
								((TextView) holder3.convertView.findViewById(R.id.textview_statu)).setTextColor(Color.argb(255, 190, 190, 190));
								((TextView) holder3.convertView.findViewById(R.id.textview_statu)).setText(getResources().getString(R.string.activitylist_finish));
								break;
							case 8:
								holder3.convertView.findViewById(R.id.textview_statu).setBackgroundResource(R.drawable.bg_activity_statu_finish);
								((TextView) holder3.convertView.findViewById(R.id.textview_statu)).setTextColor(Color.argb(255, 190, 190, 190));
								((TextView) holder3.convertView.findViewById(R.id.textview_statu)).setText(getResources().getString(R.string.activitylist_aborted));
								break;
							}

							// Count text comes from applicants and maxNumber, each "0" when
							// absent; Utils.getActivityNum receives the applicant count alongside
							// it.
							final String countStr = String.format(getResources().getString(R.string.activitylist_personcount), item.optString("applicants", "0"),
									item.optString("maxNumber", "0"));
							((TextView) holder3.convertView.findViewById(R.id.textview_personcount)).setText(Utils.getActivityNum(countStr, item.optString("applicants", "0")));
							break;
						case 1:
							((TextView) holder4.convertView.findViewById(R.id.tv_name)).setText(spannableString);
							((TextView) holder4.convertView.findViewById(R.id.tv_time)).setText(Utils.getAlmostTime(SearchActivity.this, item.optLong("createDate")));

							if (logos != null && logos.length() != 0) {
								String img = logos.optString(0);
								ImageLoader.getInstance().displayImage(img, (ImageView) convert.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
							} else {
								ImageLoader.getInstance().displayImage("", (ImageView) convert.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
							}
							break;
						case 2:
							((TextView) holder5.convertView.findViewById(R.id.textview_title)).setText(spannableString);
							((TextView) holder5.convertView.findViewById(R.id.textview_desc)).setText(item.optString("digest"));
							if (logos != null && logos.length() != 0) {
								String img = logos.optString(0);
								ImageLoader.getInstance().displayImage(img, (ImageView) convert.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
							} else {
								ImageLoader.getInstance().displayImage("", (ImageView) convert.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
							}
							break;
						// Types 3 and 4 share the same fields and bind through convert directly,
						// so their holders are set but not read here.
						case 3:
						case 4:
							((TextView) convert.findViewById(R.id.tv_name)).setText(spannableString);
							((TextView) convert.findViewById(R.id.tv_time)).setText(Utils.getAlmostTime(SearchActivity.this, item.optLong("createDate")));

							if (logos != null && logos.length() != 0) {
								String img = logos.optString(0);
								ImageLoader.getInstance().displayImage(img, (ImageView) convert.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
							} else {
								ImageLoader.getInstance().displayImage("", (ImageView) convert.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
							}
							break;
						case 5:
							// The vote-style rows show a relative time built from createDate.
							String timeFeel = Utils.friendlyTime(SearchActivity.this, item.optLong("createDate"));
							holder22.convertView.findViewById(R.id.group_time).setVisibility(View.VISIBLE);
							((TextView) holder22.convertView.findViewById(R.id.tv_time)).setText(timeFeel);
							((TextView) holder22.convertView.findViewById(R.id.tv_title)).setText(spannableString);
							// The tag is shown only when activityStatus is present and equals 1,
							// and is hidden otherwise so a recycled row does not keep an old tag.
							if (item.has("activityStatus") && item.optInt("activityStatus", 0) == 1) {
								holder22.convertView.findViewById(R.id.tv_tag).setVisibility(View.VISIBLE);
								((TextView) holder22.convertView.findViewById(R.id.tv_tag)).setText(R.string.activity_going);
							} else {
								holder22.convertView.findViewById(R.id.tv_tag).setVisibility(View.GONE);
							}

							if (logos != null && logos.length() != 0) {
								String img = logos.optString(0);
								ImageLoader.getInstance().displayImage(img, (ImageView) holder22.convertView.findViewById(R.id.img), ImageLoaderConfigs.displayImageOptionsBg);
							} else {
								ImageLoader.getInstance().displayImage("", (ImageView) holder22.convertView.findViewById(R.id.img), ImageLoaderConfigs.displayImageOptionsBg);
							}
							break;
						case 6:
							String timeFeel2 = Utils.friendlyTime(SearchActivity.this, item.optLong("createDate"));
							holder23.convertView.findViewById(R.id.group_time).setVisibility(View.VISIBLE);
							((TextView) holder23.convertView.findViewById(R.id.tv_time)).setText(timeFeel2);
							((TextView) holder23.convertView.findViewById(R.id.tv_title)).setText(spannableString);
							// Same rule as the type 5 row: the tag is visible only for
							// activityStatus 1.
							if (item.has("activityStatus") && item.optInt("activityStatus", 0) == 1) {
								holder23.convertView.findViewById(R.id.tv_tag).setVisibility(View.VISIBLE);
								((TextView) holder23.convertView.findViewById(R.id.tv_tag)).setText(R.string.activity_going);
							} else {
								holder23.convertView.findViewById(R.id.tv_tag).setVisibility(View.GONE);
							}

							if (logos != null && logos.length() != 0) {
								String img = logos.optString(0);
								ImageLoader.getInstance().displayImage(img, (ImageView) holder23.convertView.findViewById(R.id.img), ImageLoaderConfigs.displayImageOptionsBg);
							} else {
								ImageLoader.getInstance().displayImage("", (ImageView) holder23.convertView.findViewById(R.id.img), ImageLoaderConfigs.displayImageOptionsBg);
							}
							break;
						// The "more" row's layout needs no item data.
						case 7:
							break;
						}
					} catch (Exception e) {

					}
				}
				// Returns the recycled or new view; its tag is the holder matching this row's
				// type.
				return convert;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}
		};
		mExpandableListView.setAdapter(mAdapter);
		// Consuming group clicks keeps every group expanded, since taskFinished expands them all
		// and they can never collapse.
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if (mAdapter != null) {
					JSONObject group = (JSONObject) mAdapter.getGroup(groupPosition);
					// Position 3 is always the "more" row (see getChildrenCount), so it opens the
					// full list for this group's resource type and the stored key instead of a
					// single item.
					if (childPosition == 3) {//gotoMore
						Intent intent = new Intent(SearchActivity.this, SearchMoreActivity.class);
						intent.putExtra("resourceType", group.optInt("resourceType"));
						intent.putExtra("key", mSearchKey);
						startActivity(intent);
					} else {
						JSONObject child = (JSONObject) mAdapter.getChild(groupPosition, childPosition);
						if (child != null) {
							// Other rows open the tapped item through DataLoader, which receives
							// the group's resourceType and the item object.
							DataLoader.getInstance().openResource(SearchActivity.this, group.optInt("resourceType"), child);
						}
					}
				}
				return true;
			}
		});
	}

	/**
	 * Closes the search screen.
	 */
	public void onCancelClick(View view) {
		finish();
	}

	/**
	 * Clears the field only; the shown results and mSearchKey stay unchanged.
	 */
	public void onSearchTextDelete(View view) {
		((EditText) findViewById(R.id.editview)).setText("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the handler so that EventManager events no longer start searches for this
		// finished activity.
		EventManager.getInstance().removeHandlerListenner(mHandler);
	}

	/**
	 * Each holder keeps only its row view; the holder's class records which layout a recycled view
	 * was inflated with.
	 */
	class ViewHolder3 {
		View convertView;
	}

	class ViewHolder4 {
		View convertView;
	}

	class ViewHolder5 {
		View convertView;
	}

	class ViewHolder9 {
		View convertView;
	}

	class ViewHolder19 {
		View convertView;
	}

	class ViewHolder22 {
		View convertView;
	}

	class ViewHolder23 {
		View convertView;
	}

	class ViewHolderMore {
		View convertView;
	}

	@Override
	public void taskFinished(TaskType taskType, Object obj, boolean iscache) {
		// The dialog is dismissed first so that it closes for every outcome, including a null
		// result.
		removeDialogCustom();
		if (obj == null) {
			return;
		}
		// An Error result shows its message and leaves the current list unchanged.
		if (obj instanceof Error) {
			Error error = (Error) obj;
			Toast.makeText(SearchActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_SearchSearch:
			if (obj instanceof JSONObject) {
				JSONObject result = (JSONObject) obj;
				// A response without "items" keeps the previous groups.
				if (result.has("items")) {
					mResultList = result.optJSONArray("items");
				}
			}
			// Re-setting the adapter rebuilds the list from mResultList. Every group is then
			// expanded, because group clicks are blocked and collapsed groups could not be opened.
			mExpandableListView.setAdapter(mAdapter);
			for (int i = 0; i < mAdapter.getGroupCount(); i++) {
				mExpandableListView.expandGroup(i);
			}
			break;
		}
	}
}
