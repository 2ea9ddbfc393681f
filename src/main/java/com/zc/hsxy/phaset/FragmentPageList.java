/*
 * Shows a row of tabs over a swipeable pager. Each tab is one entry of the "columns" array passed
 * to setData. An entry's "parentcode" picks a channel and its "code" picks a column type, and
 * together they decide which page fragment goes into that entry's slot in mFragment. Slots are
 * filled lazily, either by the adapter's getItem or by the handler registered with
 * NewPhaseMessageManager. That handler acts on message 1 (switch column), 4 (jump to the
 * "ColumnCode_plate" column) and 3 (cart count). The pager and tab strip read mListColumn and
 * mFragment when onCreate builds them, so setData needs to run first.
 */
package com.zc.hsxy.phaset;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.layout.qrcode.QRcodeCaptureActivity;
import com.model.DataLoader;
import com.model.NewPhaseMessageManager;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.UIHelper;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.MyClassmateHobbyGroupFragment;
import com.zc.hsxy.R;
import com.zc.hsxy.SearchActivity;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.phaset.data.ChannelEnum;
import com.zc.hsxy.phaset.data.Definds;
import com.zc.hsxy.phaset.enrollment.fragment.FragmentEnrol;
import com.zc.hsxy.store.StoreSearchActivity;
import com.zc.hsxy.store.StoreShoppingCarActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**新学期Page - In page里面的列表页
 *
 */
public class FragmentPageList extends BaseFragment{
	/**
	 * Kept in a field so onDestroy can unregister the same Handler instance that onCreate
	 * registered.
	 */
	Handler mHandler;
	
	/**
	 * Column entries from setData; a column's index in this array is also its pager position and
	 * its slot in mFragment. Entries are read for "parentcode", "code", "name" and "stylecode".
	 */
	JSONArray	mListColumn, mListChannel;
	JSONObject 	mAppMenuObj;
	PagerSlidingTabStrip 	mPagerSlidingTabStrip;
	ViewPager	mViewPager;
	ViewPagerAdapter  mViewPagerAdapter;
	FragmentManager mFragmentManager;
	FragmentTransaction mFragmentTransaction;
	
	/**
	 * One page slot per column, sized by setData. getItem and the handler both index it by pager
	 * position, so it must be at least as long as mListColumn.
	 */
	Fragment[] 	mFragment;
	Fragment	mCurrentFragment;
	
	ArrayList<Integer> 	mIdList = new ArrayList<Integer>();
	/**
	 * Starts as ChannelType_1, so changeNavBarType does nothing for a first information column and
	 * the layout's default bar stays as inflated.
	 */
	ChannelEnum	mCurrentChannelType = ChannelEnum.ChannelType_1;
	/**
	 * Index of the selected column, shared by the handler, onResume, onEnrolClick and
	 * initPagerSlidingView.
	 */
	int mCurrentPage = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newphase_homepage_fragment_listpage);
		// Assumes the host activity is a FragmentActivity; its manager is handed to the pager
		// adapter.
		mFragmentManager = ((FragmentActivity) mActivity).getSupportFragmentManager();
		// initViewPager must run before initPagerSlidingView, which binds the strip to mViewPager
		// and calls mViewPagerAdapter.getItem.
		initViewPager();
		initPagerSlidingView();
		// Every message carries an Object[] in msg.obj; msg.what selects the action.
		NewPhaseMessageManager.getInstance().setHandlerListenner(mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Object[] params = (Object[]) msg.obj;
				// A null or empty array drops the message for every msg.what value, including the
				// cart count.
				if (params == null || params.length == 0) 
					return;
				
				switch (msg.what) {
				case 1:		//栏目切换
					// Stored before the empty-list check, so the index is kept even when there are
					// no columns. params[0] is the column index and params[1] says whether to move the
					// pager.
					mCurrentPage = (Integer) params[0];
					if (mListColumn == null || mListColumn.length() == 0)
						return;
					
					// When true, the pager jumps to the page without a scroll animation; when
					// false, the pager is left where it is.
					if ((Boolean) params[1])
						mViewPager.setCurrentItem(mCurrentPage,false);

					JSONObject obj = mListColumn.optJSONObject(mCurrentPage);
					String channeCode = obj.optString("parentcode");
					// The top bar is updated before the page, so it matches the channel even if
					// the page is created here for the first time.
					changeNavBarType(channeCode);
					String columnCode =  obj.optString("code");
					switch (Definds.getChannelEnumType(channeCode)) {
					case ChannelType_1:		//资讯
						// Same channel-to-class choice as getItem, so an existing slot is reused.
						// The column is then set again and onResume is called directly, so the
						// selected page reloads for that column on each switch.
						if (mFragment[mCurrentPage] == null) {
							mFragment[mCurrentPage] = new FragmentInformation();
						}
						((FragmentInformation)mFragment[mCurrentPage]).setColumn(obj);
						((FragmentInformation)mFragment[mCurrentPage]).onResume();
						break;
					case ChannelType_2:		//校园
						switch (Definds.getColumnEnumType(columnCode)) {
						case ColumnCode_serve:
							if (mFragment[mCurrentPage] == null) {
								mFragment[mCurrentPage] = new FragmentServices();
							}
							((FragmentServices)mFragment[mCurrentPage]).setColumn(obj);
							((FragmentServices)mFragment[mCurrentPage]).onResume();
							break;
						case ColumnCode_hall:
							if (mFragment[mCurrentPage] == null) {
								mFragment[mCurrentPage] = new FragmentHall();
							}
							((FragmentHall)mFragment[mCurrentPage]).setColumn(obj);
							((FragmentHall)mFragment[mCurrentPage]).onResume();
							break;
						case ColumnCode_enrol:
							if (mFragment[mCurrentPage] == null) {
								mFragment[mCurrentPage] = new FragmentEnrol();
							}
							((FragmentEnrol)mFragment[mCurrentPage]).setColumn(obj);
							((FragmentEnrol)mFragment[mCurrentPage]).onResume();
							break;
						// The graduate column gets a TestFragment, which is given neither a column
						// nor an onResume call.
						case ColumnCode_graduate:	//毕业季
							if (mFragment[mCurrentPage] == null) {
								mFragment[mCurrentPage] = new TestFragment();
							}
							break;
						default:
							if (mFragment[mCurrentPage] == null) {
								mFragment[mCurrentPage] = new FragmentServices();
							}
							((FragmentServices)mFragment[mCurrentPage]).setColumn(obj);
							((FragmentServices)mFragment[mCurrentPage]).onResume();
							break;
						}
						break;
					case ChannelType_3:		//华商街
						switch (Definds.getColumnEnumType(columnCode)) {
						// An unknown column code in this channel falls through to the same street
						// page.
						case ColumnCode_huashangjie:		//华商街
						default:
							if (mFragment[mCurrentPage] == null) {
								mFragment[mCurrentPage] = new FragmentHSStreet();
							}
							((FragmentHSStreet)mFragment[mCurrentPage]).setColumn(obj);
							((FragmentHSStreet)mFragment[mCurrentPage]).onResume();
							break;
						}
						break;
					case ChannelType_4:		//同学
						switch (Definds.getColumnEnumType(columnCode)) {
						case ColumnCode_activity:		//同学活动
							if (mFragment[mCurrentPage] == null) {
								mFragment[mCurrentPage] = new FragmentSchoolmateActivity();
							}
							((FragmentSchoolmateActivity)mFragment[mCurrentPage]).setColumn(obj);
							((FragmentSchoolmateActivity)mFragment[mCurrentPage]).onResume();
							break;
						case ColumnCode_community:		//同学社区
							if (mFragment[mCurrentPage] == null) {
								mFragment[mCurrentPage] = new FragmentSchoolmateCommunity();
							}
							((FragmentSchoolmateCommunity)mFragment[mCurrentPage]).setColumn(obj);
							((FragmentSchoolmateCommunity)mFragment[mCurrentPage]).onResume();
							break;
						case ColumnCode_plate:		//版块
							if (mFragment[mCurrentPage] == null) {
								mFragment[mCurrentPage] = new MyClassmateHobbyGroupFragment();
							}
							((MyClassmateHobbyGroupFragment)mFragment[mCurrentPage]).setColumn(obj);
							((MyClassmateHobbyGroupFragment)mFragment[mCurrentPage]).onResume();
							break;
						case ColumnCode_casual:		//同学闲聊
						// Unknown column codes in this channel get the casual page.
						default:
							if (mFragment[mCurrentPage] == null) {
								mFragment[mCurrentPage] = new FragmentSchoolmateHomepage();
							}
							((FragmentSchoolmateHomepage)mFragment[mCurrentPage]).setColumn(obj);
							((FragmentSchoolmateHomepage)mFragment[mCurrentPage]).onResume();
							break;
						}
						break;
					case ChannelType_5:
						if (mFragment[mCurrentPage] == null) {
							mFragment[mCurrentPage] = new TestFragment();
						}
						break;
					default:
						if (mFragment[mCurrentPage] == null) {
							mFragment[mCurrentPage] = new TestFragment();
						}
						break;
					}
					//通知频道变化
					NewPhaseMessageManager.getInstance().sendMessage(0, channeCode);
					break;
				case 4:		//切换到版块栏目
					if (mListColumn == null || mListColumn.length() == 0)
						return;
					
					// Only the first column whose code equals "ColumnCode_plate" (ignoring case)
					// is selected; the break stops the search there.
					for (int i = 0; i < mListColumn.length(); i++) {
						String code = mListColumn.optJSONObject(i).optString("code");
						if (!Utils.isTextEmpty(code) && code.equalsIgnoreCase("ColumnCode_plate")) {
							if (mPagerSlidingTabStrip != null)
								mPagerSlidingTabStrip.setItem(i);
							break;
						}
					}
					break;
				case 3:		//购物车数量变化
					// The badge shows only for a logged-in user and a nonzero Integer, e.g. 3
					// shows "3". A 0, a non-Integer or a logged-out user hides it.
					if (DataLoader.getInstance().isLogin() && params[0] != null && params[0] instanceof Integer && ((Integer)params[0]) != 0) {
						try {
							mMainLayout.findViewById(R.id.tv_shopcar_num).setVisibility(View.VISIBLE);
							((TextView)mMainLayout.findViewById(R.id.tv_shopcar_num)).setText("" + params[0]);
						} catch (Exception e) {e.printStackTrace();}
					} else {
						mMainLayout.findViewById(R.id.tv_shopcar_num).setVisibility(View.GONE);
					}
					break;
				}
			}
		});
	}
	
	/**
	 * Changes the top bar only when the channel type changes, so repeated switches within one
	 * channel leave it alone. It first restores the normal bar, and only the shop channel swaps it
	 * for the shop bar.
	 */
	private void changeNavBarType(String channelCode) {
		ChannelEnum type = Definds.getChannelEnumType(channelCode);
		if (mCurrentChannelType == type)
			return;
	
		mCurrentChannelType = type;
		mMainLayout.findViewById(R.id.group_newphase_topbar_normal).setVisibility(View.VISIBLE);
		mMainLayout.findViewById(R.id.group_newphase_topbar_shop).setVisibility(View.GONE);
		switch (type) {
		case ChannelType_1:		//资讯
			mMainLayout.findViewById(R.id.view_logo).setVisibility(View.VISIBLE);
			mMainLayout.findViewById(R.id.textview_channel_name).setVisibility(View.GONE);
			break;
		case ChannelType_2:		//校园
			mMainLayout.findViewById(R.id.view_logo).setVisibility(View.GONE);
			mMainLayout.findViewById(R.id.textview_channel_name).setVisibility(View.VISIBLE);
			((TextView)mMainLayout.findViewById(R.id.textview_channel_name)).setText(R.string.channel_name_xiaoyuan);
			break;
		case ChannelType_3:		//华商街
			mMainLayout.findViewById(R.id.group_newphase_topbar_shop).setVisibility(View.VISIBLE);
			mMainLayout.findViewById(R.id.group_newphase_topbar_normal).setVisibility(View.GONE);
			break;
		case ChannelType_4:		//同学
			mMainLayout.findViewById(R.id.view_logo).setVisibility(View.GONE);
			mMainLayout.findViewById(R.id.textview_channel_name).setVisibility(View.VISIBLE);
			((TextView)mMainLayout.findViewById(R.id.textview_channel_name)).setText(R.string.channel_name_tongxue);
			break;
		// For ChannelType_5 and unknown types, the logo and channel name keep whatever state the
		// previous channel left.
		case ChannelType_5:
		default:
			break;
		}
	}
	
	/**点击Tab栏 **/
	public void onNewPhaseTabBarClick(View v) {
		Intent intent;
		// Dispatches on the clicked view's id; ids not listed here are ignored.
		switch (v.getId()) {
		case R.id.group_newphase_qr:
			intent = new Intent(mActivity, QRcodeCaptureActivity.class);
			startActivity(intent);
			break;
		case R.id.group_newphase_search:
			intent = new Intent(mActivity, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.view_logo: 	//首页 Icon
			intent = new Intent(mActivity, WebViewActivity.class);
			// The page address comes from the "operate" setting in DataLoader.
			intent.putExtra("url", DataLoader.getInstance().getSettingKey("operate"));
			startActivity(intent);
			break;
		case R.id.group_shopcar_num:	//购物车BTN
			// The cart needs a login; a logged-out user is sent to the login screen instead.
			if (DataLoader.getInstance().isLogin()) {
				intent = new Intent(mActivity, StoreShoppingCarActivity.class);
				startActivity(intent);
			} else 
				UIHelper.presentLoginActivity((BaseActivity)mActivity);
			break;
		case R.id.group_shop_search:	//搜索BTN
			intent = new Intent(mActivity, StoreSearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	public void setData(final JSONObject data) {
		// mFragment is reset before the null check, so even a null input leaves a one-slot array
		// and mFragment[0] lookups do not fail. Calling setData again drops references to pages
		// already created.
		mFragment = new Fragment[1]; 
		if (data == null)
			return;

		mAppMenuObj = data;
		// A missing key leaves the previously stored array in place.
		if (data.has("channels")) {
			mListChannel = data.optJSONArray("channels");
		}
		if (data.has("columns")) {
			mListColumn = data.optJSONArray("columns");
		}
		// For example, 5 columns give 5 slots. An empty list keeps the single slot while getCount
		// reports 0.
		if (mListColumn != null && mListColumn.length() > 0) {
			mFragment = new Fragment[mListColumn.length()];
		}
	}

	/** 切换到指定栏目 */
	public void setPagerItem(int position) {
		// The strip exists only after onCreate; earlier calls are ignored.
		if (mPagerSlidingTabStrip != null) {
			mPagerSlidingTabStrip.setItem(position);
		}
	}
	
	public void onEnrolClick(View v) {
		// Forwards the click only when the selected page is the enrolment page.
		if (mFragment[mCurrentPage] != null && mFragment[mCurrentPage]instanceof FragmentEnrol) {
			((FragmentEnrol)mFragment[mCurrentPage]).onEnrolClick(v);
		}
	}


	protected void initPagerSlidingView() {
		mPagerSlidingTabStrip = (PagerSlidingTabStrip) mMainLayout.findViewById(R.id.view_pagersliding);
		mPagerSlidingTabStrip.setTextColor(Color.parseColor("#797979"), Color.parseColor("#de504f"));
		mPagerSlidingTabStrip.setData(mListColumn);
		mPagerSlidingTabStrip.setViewPager(mViewPager);
		// The first shown column gets the page its channel asks for, as the pager makes it; an
		// information page is given its column here, any other page when its column is selected.
		// Any failure here, such as a null column list, is swallowed so page creation continues.
		try {
			mViewPagerAdapter.getItem(mCurrentPage);
			JSONObject obj = mListColumn.optJSONObject(mCurrentPage);
			if (mFragment[mCurrentPage] instanceof FragmentInformation)
				((FragmentInformation)mFragment[mCurrentPage]).setColumn(obj);
			NewPhaseMessageManager.getInstance().sendMessage(0, obj.optString("parentcode"));
			
		} catch (Exception e) {}
	}

	protected void initViewPager() {
		mViewPager = (ViewPager) mMainLayout.findViewById(R.id.view_pager);
		mViewPagerAdapter = new ViewPagerAdapter(mFragmentManager);
		mViewPager.setAdapter(mViewPagerAdapter);
		// Keeps up to two pages on each side of the current one alive, so nearby pages are not
		// rebuilt while swiping.
		mViewPager.setOffscreenPageLimit(2);
		
		// 4 dp is converted to pixels for the screen density, e.g. 8 px at density 2.0.
		int pageMargin = (int) TypedValue.applyDimension(
		        TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		mViewPager.setPageMargin(pageMargin);
	}

	/**PagerSlidingView 的 Adapter */
	public class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Returns null when there is no column list or when position holds no JSON object,
		 * including positions out of range.
		 */
		public JSONObject getColumnsObj (int position) {
			if (mListColumn != null) {
				return mListColumn.optJSONObject(position);
			}
			return null;
		}
		
		/**
		 * Falls back to an empty title when the column is missing.
		 */
		public String getTitle(int position) {
			JSONObject obj = getColumnsObj(position);
			if (obj != null) {
				return obj.optString("name");
			}
			return "";
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getTitle(position);
		}

		@Override
		public int getCount() {
			// No columns means no pages.
			if (mListColumn != null && mListColumn.length() > 0) {
				return mListColumn.length();
			}
			return 0;
		}

		@Override
		public Fragment getItem(int position) {
			JSONObject obj = getColumnsObj(position);
			String channelCode = obj.optString("parentcode");
			String columnCode =  obj.optString("code");
			switch (Definds.getChannelEnumType(channelCode)) {
			case ChannelType_1:		//资讯
				if (mFragment[position] == null) {
					mFragment[position] = new FragmentInformation();
				}
				switch (Definds.getStyleCodeType(obj.optString("stylecode"))) {
				default:
					break;
				}
				break;
			case ChannelType_2:		//校园
				switch (Definds.getColumnEnumType(columnCode)) {
				case ColumnCode_serve:
					if (mFragment[position] == null) {
						mFragment[position] = new FragmentServices();
					}
					break;
				case ColumnCode_hall:
					if (mFragment[position] == null) {
						mFragment[position] = new FragmentHall();
					}
					break;
				case ColumnCode_enrol:
					if (mFragment[position] == null) {
						mFragment[position] = new FragmentEnrol();
					}
					break;
				case ColumnCode_graduate:	//毕业季
					if (mFragment[position] == null) {
						mFragment[position] = new TestFragment();
					}
					break;
				default:
					if (mFragment[position] == null) {
						mFragment[position] = new FragmentServices();
					}
					break;
				}
				break;
			case ChannelType_3:		//华商街
				switch (Definds.getColumnEnumType(columnCode)) {
				case ColumnCode_huashangjie:
				default:
					if (mFragment[position] == null) {
						mFragment[position] = new FragmentHSStreet();
					}
					break;
				}
				break;
			case ChannelType_4:		//同学
				switch (Definds.getColumnEnumType(columnCode)) {
				case ColumnCode_activity:		//同学活动
					if (mFragment[position] == null) {
						mFragment[position] = new FragmentSchoolmateActivity();
					}
					break;
				case ColumnCode_community:		//同学社区
					if (mFragment[position] == null) {
						mFragment[position] = new FragmentSchoolmateCommunity();
					}
					break;
				case ColumnCode_plate:		//版块
					if (mFragment[position] == null) {
						mFragment[position] = new MyClassmateHobbyGroupFragment();
					}
					break;
				case ColumnCode_casual:		//同学闲聊
				default:
					if (mFragment[position] == null) {
						mFragment[position] = new FragmentSchoolmateHomepage();
					}
					break;
				}
				break;
			case ChannelType_5:
				if (mFragment[position] == null) {
					mFragment[position] = new TestFragment();
				}
				break;
			default:
				break;
			}
			return mFragment[position];
		}
	}
	
	/** 用于页面恢复时给购物车赋值 */
	@Override
	public void onResume() {
		super.onResume();
		// Only the shop channel's street column refreshes the badge here. It uses the count saved
		// in shared preferences, so the badge is correct after returning from other screens.
		if (mListColumn == null || mListColumn.length() == 0)
			return;
		
		JSONObject obj = mListColumn.optJSONObject(mCurrentPage);
		if (obj == null)
			return;
		
		String channelCode = obj.optString("parentcode");
		String columnCode =  obj.optString("code");
		switch (Definds.getChannelEnumType(channelCode)) {
		case ChannelType_3:		//华商街
			switch (Definds.getColumnEnumType(columnCode)) {
			case ColumnCode_huashangjie:
				// The stored count is read twice, once for the check and once for the text.
				if (DataLoader.getInstance().isLogin() && SharedPreferenceHandler.getShopcarNum(mActivity) != 0) {
					try {
						mMainLayout.findViewById(R.id.tv_shopcar_num).setVisibility(View.VISIBLE);
						((TextView)mMainLayout.findViewById(R.id.tv_shopcar_num)).setText("" + SharedPreferenceHandler.getShopcarNum(mActivity));
					} catch (Exception e) {e.printStackTrace();}
				} else {
					mMainLayout.findViewById(R.id.tv_shopcar_num).setVisibility(View.GONE);
				}
				break;
			// Other shop column codes leave the badge unchanged here, although the handler and
			// getItem map them to the street page.
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the handler so the manager stops delivering messages to this destroyed
		// fragment.
		NewPhaseMessageManager.getInstance().removeHandlerListenner(mHandler);
	}
	
	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isHistory) {
		// Adds nothing beyond the base class handling.
		super.taskFinished(taskType, result, isHistory);
	}
}
