/*
 * Shows a home feed as a pull-to-refresh list whose header is an endlessly looping banner gallery.
 * A refresh, triggered by a pull, by setColumn, by onCreate in unlinkage mode or by a pending
 * login change seen in onResume, requests page 1; load-more requests the next page. Both requests
 * end in taskFinished, which fills mBannerList and mDataList and tells the two adapters to redraw.
 * The list adapter picks one of three row layouts from each item's styleCode, and taps on banners
 * or rows open the item through DataLoader.openResource.
 */
package com.zc.hsxy.phaset;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.layout.emoji.EmojiUtils;
import com.model.DataLoader;
import com.model.NewPhaseMessageManager;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.AutoGallery;
import com.util.ContentAdapter;
import com.util.PageGuide;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.data.Definds;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data and paging state (mDataObj, mDataList, mPageNo, mIsReadMore, mIsNeedRefresh) live in
 * PageListViewPullFragment and are read and written across the callbacks below.
 */
public class FragmentSchoolmateHomepage extends PageListViewPullFragment {

	/**
	 * Banner items from the last home-page result; the gallery adapter and both gallery listeners
	 * read it, and taskFinished replaces it.
	 */
	JSONArray mBannerList;
	/**
	 * Read only in onCreate, so it must be set through setIsUnlinkage before onCreate runs to
	 * trigger the automatic first refresh.
	 */
	boolean mIsUnlinkage = false;

	// 头部
	ViewGroup mHeaderView;
	PageGuide mPageGuide;
	AutoGallery mGallery;
	ContentAdapter mGalleryAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load-more stays off until taskFinished sees a page of at least 20 items.
		mListView.setRemoreable(false);
		mMainLayout
				.findViewById(R.id.view_icon_post)
				.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NewPhaseMessageManager.getInstance()
										.sendMessage(4, true);
							}
						});

		// In unlinkage mode the first load starts by itself instead of waiting for setColumn or a
		// pull; the null check covers the list being gone when the delayed task runs.
		if (mIsUnlinkage) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mListView != null) {
						mListView.startRefresh();
					}
				}
			}, 100);
		}
	}

	public void setIsUnlinkage(boolean is) {
		mIsUnlinkage = is;
	}

	/**
	 * Ignores the menu argument; it only schedules a refresh, and only if no data has been loaded
	 * yet or a refresh is pending.
	 */
	public void setColumn(JSONObject menu) {
		if (!mIsNeedRefresh && mDataObj != null) {
			return;
		}
		// Cleared before the delayed refresh so a second call in the meantime returns early
		// instead of queueing another refresh.
		mIsNeedRefresh = false;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mListView != null) {
					mListView.startRefresh();
				}
			}
		}, 300);
	}

	@Override
	public void getHeaderView() {
		// Builds the banner header once and adds it to the list; taskFinished later shows or hides
		// it depending on whether the result has banners.
		mHeaderView = (ViewGroup) ViewGroup.inflate(mActivity,
				R.layout.headerview_newphase_headline, null);
		mPageGuide = (PageGuide) mHeaderView.findViewById(R.id.pageguide);
		mPageGuide.setRes(R.drawable.bg_newphase_banner_pageguide_p,
				R.drawable.bg_newphase_banner_pageguide_n);

		mGallery = (AutoGallery) mHeaderView.findViewById(R.id.gallery);
		mGallery.setAdapter(mGalleryAdapter = new ContentAdapter() {

			@Override
			public int getCount() {
				// Reporting Integer.MAX_VALUE gives the gallery a practically endless strip, so it
				// can scroll forward without reaching an end; every listener maps a position back
				// with a modulo.
				return mBannerList == null || mBannerList.length() == 0 ? 0
						: Integer.MAX_VALUE;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = ViewGroup.inflate(mActivity,
							R.layout.listcell_myschoolyard_headercell, null);
					convertView.setLayoutParams(new Gallery.LayoutParams(
							Gallery.LayoutParams.MATCH_PARENT, Utils
									.realUnlinkageBannerHeight(mActivity)));
				}

				// Maps the virtual position onto a real banner, e.g. with 3 banners position
				// 3000001 gives 3000001 % 3 = 1, the second banner.
				if (position >= mBannerList.length()) {
					position %= mBannerList.length();
				}

				JSONObject data = mBannerList.optJSONObject(position);
				if (data != null) {
					String imgUrl = data.optString("image");
					ImageView imageView = (ImageView) convertView
							.findViewById(R.id.imageview);
					ImageLoader.getInstance().displayImage(imgUrl, imageView,
							ImageLoaderConfigs.displayImageOptionsBg);
				}

				return convertView;
			}
		});
		// Keeps the page-guide dots in step with the banner shown, using the same modulo mapping
		// as the adapter.
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Selection events may arrive while no banners are loaded; the guard also keeps
				// the modulo from dividing by zero.
				if (mBannerList == null || mBannerList.length() == 0) {
					return;
				}
				if (position >= mBannerList.length()) {
					position %= mBannerList.length();
				}
				if (mPageGuide != null) {
					mPageGuide.setSelect(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// A banner tap opens its item through the same DataLoader.openResource call that list rows
		// use, keyed by ownerResource (0 when absent).
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mBannerList == null || mBannerList.length() == 0) {
					return;
				}
				if (position >= mBannerList.length()) {
					position %= mBannerList.length();
				}
				JSONObject content = mBannerList.optJSONObject(position);
				if (content != null) {
					DataLoader.getInstance().openResource(
							mActivity,
							content.optInt("ownerResource", 0), content);
				}
			}
		});
		mListView.addHeaderView(mHeaderView);
	}

	@Override
	public void getAdapter() {
		// Each row is one of three layouts: styleCode 1 gives a text row 90 dp high, 2 a one-image
		// row 200 dp high, and 3 a three-image row 170 dp high.
		mListAdapter = new ContentAdapter() {
			// 多样式配置
			@Override
			public int getViewTypeCount() {
				// Must stay equal to the number of distinct values getItemViewType returns, or the
				// list would recycle rows into the wrong layout.
				return 3;
			}

			@Override
			public int getItemViewType(int position) {
				if (mDataList != null && mDataList.length() > 0) {
					JSONObject data = mDataList.optJSONObject(position);
					if (!data.has("styleCode")) {
						return 0;
					}
					// styleCode is 1-based while view types are 0-based, so styleCode 2 maps to
					// type 1 (one image); an item without the key falls back to type 0.
					return data.optInt("styleCode", 0) - 1;
				}
				return 0;
			}

			@Override
			public int getCount() {
				return mDataList == null || mDataList.length() <= 0 ? 0
						: mDataList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Only one of the three holders is set in a call, the one matching the row type,
				// so each "holder != null" block below applies to this row's layout alone.
				int type = getItemViewType(position);
				ViewHolderNormal holderNormal = null;
				ViewHolderImg1 holderImg1 = null;
				ViewHolderImg3 holderImg3 = null;

				JSONObject content = mDataList.optJSONObject(position);
				if (content != null) {
					// A new row is inflated with its fixed height and its holder stored as the
					// tag; a recycled row gets its holder back from the tag, which matches because
					// the list only reuses rows of the same view type.
					if (convertView == null) {
						switch (type) {
						case 0: {
							convertView = ViewGroup.inflate(mActivity,
									R.layout.itemcell_information_normal, null);
							convertView.setLayoutParams(new AbsListView.LayoutParams(
									AbsListView.LayoutParams.MATCH_PARENT, Utils
											.dipToPixels(mActivity, 90)));
							holderNormal = new ViewHolderNormal();
							holderNormal.convertView = convertView;
							convertView.setTag(holderNormal);
						}
							break;
						case 1: {
							convertView = ViewGroup.inflate(mActivity,
									R.layout.itemcell_information_img1, null);
							convertView.setLayoutParams(new AbsListView.LayoutParams(
									AbsListView.LayoutParams.MATCH_PARENT, Utils
											.dipToPixels(mActivity, 200)));
							holderImg1 = new ViewHolderImg1();
							holderImg1.convertView = convertView;
							convertView.setTag(holderImg1);
						}
							break;
						case 2: {
							convertView = ViewGroup.inflate(mActivity,
									R.layout.itemcell_information_img3, null);
							convertView.setLayoutParams(new AbsListView.LayoutParams(
									AbsListView.LayoutParams.MATCH_PARENT, Utils
											.dipToPixels(mActivity, 170)));
							holderImg3 = new ViewHolderImg3();
							holderImg3.convertView = convertView;
							convertView.setTag(holderImg3);
						}
							break;
						}
					} else {
						switch (type) {
						case 0:
							holderNormal = (ViewHolderNormal) convertView
									.getTag();
							break;
						case 1:
							holderImg1 = (ViewHolderImg1) convertView.getTag();
							break;
						case 2:
							holderImg3 = (ViewHolderImg3) convertView.getTag();
							break;
						}
					}
					// 资源类型为9时显示时间、评论和阅读数，否则显示类型标签
					boolean visible = false;
					if (content.optInt("ownerResource", 0) == 9) {
						visible = true;
					}

					// 赋值
					String title = content.optString("name");
					// pageView is read as a string and shown as is; OnItemClickListener raises it
					// by one locally when a row is opened.
					String clickCount = content.optString("pageView");
					String commentCount = content.optString("discussionNum", "0");
					// createDate is passed as a long, and 0 when absent, to Utils.friendlyTime for
					// the relative time label.
					String time = Utils.friendlyTime(
							mActivity,
							content.optLong("createDate"));
					// 赋值
					if (holderNormal != null) {
						// Every visibility is set on each bind, not only when showing, because a
						// recycled row may still carry the state of the item it showed before.
						holderNormal.convertView.findViewById(R.id.group_time)
								.setVisibility(visible ? View.VISIBLE : View.GONE);
						holderNormal.convertView
								.findViewById(R.id.group_comment)
								.setVisibility(visible ? View.VISIBLE : View.GONE);
						holderNormal.convertView.findViewById(R.id.group_type)
								.setVisibility(View.GONE);
						holderNormal.convertView.findViewById(R.id.tv_tag).setVisibility(View.GONE);
						holderNormal.convertView.findViewById(R.id.tv_hot).setVisibility(View.GONE);
						holderNormal.convertView.findViewById(R.id.group_read)
								.setVisibility(visible ? View.VISIBLE : View.GONE);
						((TextView) holderNormal.convertView
								.findViewById(R.id.tv_read)).setText(clickCount);
						((TextView) holderNormal.convertView
								.findViewById(R.id.tv_time)).setText(time);
						((TextView) holderNormal.convertView
								.findViewById(R.id.tv_comment))
								.setText(commentCount);
						((TextView) holderNormal.convertView
								.findViewById(R.id.tv_title)).setText(title);
					}
					if (holderImg1 != null) {
						holderImg1.convertView.findViewById(R.id.group_time)
								.setVisibility(visible ? View.VISIBLE : View.GONE);
						holderImg1.convertView
								.findViewById(R.id.group_comment)
								.setVisibility(visible ? View.VISIBLE : View.GONE);
						holderImg1.convertView.findViewById(R.id.group_type)
								.setVisibility(View.GONE);
						holderImg1.convertView.findViewById(R.id.tv_hot).setVisibility(View.GONE);
						holderImg1.convertView.findViewById(R.id.group_read)
								.setVisibility(visible ? View.VISIBLE : View.GONE);
						((TextView) holderImg1.convertView
								.findViewById(R.id.tv_read))
								.setText(clickCount);
						((TextView) holderImg1.convertView
								.findViewById(R.id.tv_time)).setText(time);
						((TextView) holderImg1.convertView
								.findViewById(R.id.tv_comment))
								.setText(commentCount);
						((TextView) holderImg1.convertView
								.findViewById(R.id.tv_title)).setText(title);
					}
					if (holderImg3 != null) {
						holderImg3.convertView.findViewById(R.id.group_time)
								.setVisibility(visible ? View.VISIBLE : View.GONE);
						holderImg3.convertView
								.findViewById(R.id.group_comment)
								.setVisibility(visible ? View.VISIBLE : View.GONE);
						holderImg3.convertView.findViewById(R.id.group_type)
								.setVisibility(View.GONE);
						holderImg3.convertView.findViewById(R.id.tv_hot).setVisibility(View.GONE);
						holderImg3.convertView.findViewById(R.id.group_read)
								.setVisibility(visible ? View.VISIBLE : View.GONE);
						((TextView) holderImg3.convertView
								.findViewById(R.id.tv_read))
								.setText(clickCount);
						((TextView) holderImg3.convertView
								.findViewById(R.id.tv_time)).setText(time);
						((TextView) holderImg3.convertView
								.findViewById(R.id.tv_comment))
								.setText(commentCount);
						((TextView) holderImg3.convertView
								.findViewById(R.id.tv_title)).setText(title);
					}
					// When logos is missing or empty, three placeholder entries are put in so that
					// optString at indexes 0, 1 and 2 each find an entry for the image slots
					// below.
					JSONArray iconArr = content.optJSONArray("logos");
					if (iconArr == null || iconArr.length() == 0) {
						iconArr = new JSONArray();
						iconArr.put("");
						iconArr.put("");
						iconArr.put("");
					}

					// When time, comments and reads are hidden, the type badge takes their place;
					// its background, text and color all come from Definds, keyed by ownerResource
					// and nativeCode.
					if (!visible) {
						if (holderNormal != null) {
							holderNormal.convertView
									.findViewById(R.id.group_type).setVisibility(
											View.VISIBLE);
							holderNormal.convertView.findViewById(R.id.view_type)
									.setBackgroundResource(
											Definds.getOwnerResourceId(
													content.optInt(
															"ownerResource",
															0),
													content.optString("nativeCode")));
							((TextView) holderNormal.convertView
									.findViewById(R.id.tv_type))
									.setText(Definds.getOwnerTypeName(
											mActivity,
											content.optInt(
													"ownerResource", 0),
											content.optString("nativeCode")));
							((TextView) holderNormal.convertView
									.findViewById(R.id.tv_type))
									.setTextColor(Definds.getOwnerTypeTextColor(
											mActivity,
											content.optInt(
													"ownerResource", 0),
											content.optString("nativeCode")));
						}
						if (holderImg1 != null) {
							holderImg1.convertView
									.findViewById(R.id.group_type).setVisibility(
											View.VISIBLE);
							holderImg1.convertView.findViewById(R.id.view_type)
									.setBackgroundResource(
											Definds.getOwnerResourceId(
													content.optInt(
															"ownerResource",
															0),
													content.optString("nativeCode")));
							((TextView) holderImg1.convertView
									.findViewById(R.id.tv_type))
									.setText(Definds.getOwnerTypeName(
											mActivity,
											content.optInt(
													"ownerResource", 0),
											content.optString("nativeCode")));
							((TextView) holderImg1.convertView
									.findViewById(R.id.tv_type))
									.setTextColor(Definds.getOwnerTypeTextColor(
											mActivity,
											content.optInt(
													"ownerResource", 0),
											content.optString("nativeCode")));
						}
						if (holderImg3 != null) {
							holderImg3.convertView
									.findViewById(R.id.group_type).setVisibility(
											View.VISIBLE);
							holderImg3.convertView.findViewById(R.id.view_type)
									.setBackgroundResource(
											Definds.getOwnerResourceId(
													content.optInt(
															"ownerResource",
															0),
													content.optString("nativeCode")));
							((TextView) holderImg3.convertView
									.findViewById(R.id.tv_type))
									.setText(Definds.getOwnerTypeName(
											mActivity,
											content.optInt(
													"ownerResource", 0),
											content.optString("nativeCode")));
							((TextView) holderImg3.convertView
									.findViewById(R.id.tv_type))
									.setTextColor(Definds.getOwnerTypeTextColor(
											mActivity,
											content.optInt(
													"ownerResource", 0),
											content.optString("nativeCode")));
						}
					}

					// The in-progress tag is set only on the text and one-image layouts; the
					// three-image branch above never touches tv_tag.
					if (content.has("activityStatus")
							&& content.optInt("activityStatus", 0) == 1) {
						if (holderNormal != null) {
							holderNormal.convertView.findViewById(R.id.tv_tag)
									.setVisibility(View.VISIBLE);
							((TextView) holderNormal.convertView
									.findViewById(R.id.tv_tag))
									.setText(R.string.activity_going);
						}
						if (holderImg1 != null) {
							holderImg1.convertView.findViewById(R.id.tv_tag)
									.setVisibility(View.VISIBLE);
							((TextView) holderImg1.convertView
									.findViewById(R.id.tv_tag))
									.setText(R.string.activity_going);
						}
					} else {
						if (holderNormal != null) {
							holderNormal.convertView.findViewById(R.id.tv_tag)
									.setVisibility(View.GONE);
						}
						if (holderImg1 != null) {
							holderImg1.convertView.findViewById(R.id.tv_tag)
									.setVisibility(View.GONE);
						}
					}

					String img = "", img1 = "", img2 = "", img3 = "";
					// Switches on the raw styleCode, so case 1 matches type 0 (the normal holder),
					// case 2 type 1 and case 3 type 2.
					switch (content.optInt("styleCode", 0)) {
					case 1:
						// Items with ownerResource 3 show address and start time in place of the
						// digest; each branch sets both views, since a recycled row may have shown
						// the other kind.
						if (content.optInt("ownerResource", 0) == 3) {
							// 活动
							holderNormal.convertView
									.findViewById(R.id.tv_digest).setVisibility(
											View.GONE);
							holderNormal.convertView.findViewById(
									R.id.group_addresstime).setVisibility(
									View.VISIBLE);
							((TextView) holderNormal.convertView
									.findViewById(R.id.tv_address))
									.setText(content
											.optString("address"));
							((TextView) holderNormal.convertView
									.findViewById(R.id.tv_time_avtivity))
									.setText(Utils.getAlmostTime(mActivity,
											content.optLong(
													"startDate", 0)));
						} else {
							holderNormal.convertView.findViewById(
									R.id.group_addresstime).setVisibility(
									View.GONE);
							holderNormal.convertView
									.findViewById(R.id.tv_digest).setVisibility(
											View.VISIBLE);
							((TextView) holderNormal.convertView
									.findViewById(R.id.tv_digest))
									.setText(content
											.optString("digest"));
						}
						// The text layout shows only the first logo.
						img = iconArr.optString(0);
						ImageLoader.getInstance().displayImage(
								img,
								((ImageView) holderNormal.convertView
										.findViewById(R.id.img)),
								ImageLoaderConfigs.displayImageOptionsBg);
						break;
					case 2:
						img = iconArr.optString(0);
						ImageLoader.getInstance().displayImage(
								img,
								((ImageView) holderImg1.convertView
										.findViewById(R.id.img)),
								ImageLoaderConfigs.displayImageOptionsBg);
						break;
					case 3:
						// Fills the three image slots in order from logos indexes 0, 1 and 2.
						try {
							img1 = iconArr.optString(0);
							ImageLoader.getInstance().displayImage(
									img1,
									((ImageView) holderImg3.convertView
											.findViewById(R.id.img_1)),
									ImageLoaderConfigs.displayImageOptionsBg);
							img2 = iconArr.optString(1);
							ImageLoader.getInstance().displayImage(
									img2,
									((ImageView) holderImg3.convertView
											.findViewById(R.id.img_2)),
									ImageLoaderConfigs.displayImageOptionsBg);
							img3 = iconArr.optString(2);
							ImageLoader.getInstance().displayImage(
									img3,
									((ImageView) holderImg3.convertView
											.findViewById(R.id.img_3)),
									ImageLoaderConfigs.displayImageOptionsBg);
						} catch (Exception e) {
						}
						break;
					}
				}
				return convertView;
			}
		};

	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position,
			long id) {
		if (mDataList == null || mDataList.length() == 0) {
			return;
		}
		// Maps a list position to a data index by subtracting 2, so the first item is taken to sit
		// at position 2, after header rows such as mHeaderView; header taps give a negative index,
		// for which optJSONObject returns null.
		int index = position - 2;
		JSONObject content = mDataList.optJSONObject(index);
		if (content == null) {// 最后一个可能会null
			return;
		}
		// Raises the stored read count before opening, so the row shows the new number when the
		// list redraws, e.g. in onResume; items without pageView are left untouched.
		if (content.has("pageView")) {
			try {
				int oldNumber = content.optInt("pageView", 0);
				content.put("pageView", oldNumber + 1);
			} catch (Exception e) {
			}
		}
		DataLoader.getInstance().openResource(
				mActivity,
				content.optInt("ownerResource", 0),
				content);
	}

	@Override
	public void OnRefreshListener() {
		// Starting again from page 1 with mIsReadMore left false makes taskFinished replace the
		// list rather than append.
		mPageNo = 1;
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_StumessageGetHomePage,
				DataLoader.getInstance().getStumessageParams(mPageNo), this);
	}

	@Override
	public void OnReMoreListener() {
		// The page number is raised before the request; taskFinished gives it back when no JSON
		// page arrives.
		mPageNo++;
		// Tells taskFinished to append the returned items to mDataList instead of replacing it.
		mIsReadMore = true;
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_StumessageGetHomePage,
				DataLoader.getInstance().getStumessageParams(mPageNo), this);
	}

	@Override
	protected void onReceive(String action) {
		super.onReceive(action);
		// A login change only marks the data stale; the reload happens in onResume, or in
		// setColumn when it is next called.
		if (action.equalsIgnoreCase("LoginStateChange")) {
			mIsNeedRefresh = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Consumes a pending refresh once: the flag is cleared before posting, so resuming again
		// within the delay does not schedule a second refresh.
		if (mIsNeedRefresh) {
			if (mListView != null) {
				mIsNeedRefresh = false;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mListView.startRefresh();
					}
				}, 200);
			}
		} else {
			// With nothing to reload, ends any pull indicator still showing and redraws rows,
			// picking up local edits such as the read count raised on a tap.
			if (mListView != null) {
				mListView.complete();
			}
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isHistory) {
		super.taskFinished(taskType, result, isHistory);
		// The pull indicator and any progress dialog are closed for every result, including errors
		// and null.
		if (mListView != null) {
			mListView.complete();
		}
		removeDialogCustom();
		// A load-more that got no page gives its page back, so the next refresh replaces the list
		// and the next load-more asks for that page again.
		if (mIsReadMore && !(result instanceof JSONObject)) {
			mIsReadMore = false;
			mPageNo--;
		}
		// Error results (null, Exception, Error or a plain String message) stop here before any
		// list data is touched, so the current list stays on screen.
		if (result == null) {
			return;
		}
		if (result instanceof Exception) {
			Toast.makeText(mActivity, ((Exception) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(mActivity, ((Error) result).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (result instanceof String) {
			Toast.makeText(mActivity, (String) result, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		switch (taskType) {
		case TaskOrMethod_StumessageGetHomePage: {
			if (result instanceof JSONObject) {
				mDataObj = (JSONObject) result;
				// Banners are only updated when the result has a banner key; without it the header
				// keeps its previous banners.
				if (mDataObj.has("banner")) {
					mBannerList = mDataObj.optJSONArray("banner");
					if (mBannerList == null || mBannerList.length() == 0) {
						Definds.setViewStatus(mHeaderView, View.GONE);
					} else {
						Definds.setViewStatus(mHeaderView, View.VISIBLE);

						mPageGuide.setParams(mBannerList.length(), Utils
								.dipToPixels(mActivity, 11), Utils
								.dipToPixels(mActivity, 3));
						// Starts the endless gallery at a multiple of the banner count, e.g.
						// 1000000 * 4 = 4000000, which maps to banner 0 and leaves room to scroll
						// back.
						mGallery.setSelection(1000000 * mBannerList.length());
						mGallery.setLength(mBannerList.length());
						mGallery.setDuration(4000);
						mGallery.setAutoScroll();
					}
					if (mGalleryAdapter != null) {
						mGalleryAdapter.notifyDataSetChanged();
					}
				}
				if (mDataObj.has("items")) {
					JSONArray data = mDataObj.optJSONArray("items");
					// A page of 19 or fewer items is taken as the last one and load-more is
					// switched off; 20 or more turns it on.
					if (data == null || data.length() <= 19) {
						mListView.setRemoreable(false);
					} else {
						mListView.setRemoreable(true);
					}
					// Emoji replacement runs on each new page before it is stored or joined, so
					// items already in the list are not processed again.
					EmojiUtils.replaceEmoji(data);
					if (mIsReadMore) {
						mIsReadMore = false;
						// joinJSONArray merges the old list with the new page; the flag is cleared
						// first so the next response is taken as a refresh unless another
						// load-more sets it again.
						mDataList = DataLoader.getInstance().joinJSONArray(
								mDataList, data);
					} else {
						mDataList = data;
					}
				} else {
					mListView.setRemoreable(false);
				}
			} else {
				mListView.setRemoreable(false);
			}

			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		}
			break;
		}
	}

	/**
	 * Each holder keeps its inflated row; the holder's class records which of the three layouts
	 * the row holds, which getView relies on when it casts the tag back.
	 */
	class ViewHolderImg3 {
		View convertView;
	}

	class ViewHolderImg1 {
		View convertView;
	}

	class ViewHolderNormal {
		View convertView;
	}
}
