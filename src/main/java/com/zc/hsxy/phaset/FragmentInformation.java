/*
 * Shows one news column as a pull-to-refresh list of JSON items, with an optional looping banner
 * header and, for the Huashang column type, a three-tab bar whose tabs each load their own menu
 * code. setColumn must be called first with the column JSON: it records the style and column
 * codes, decides whether the banner and the vote/survey row layout apply, and schedules a refresh.
 * Refresh and load-more requests go to DataLoader with the current code, and taskFinished takes
 * the reply, fills mBannerList and mDataList, and notifies both adapters. The list adapter picks
 * one of three row layouts from each item's styleCode and fills it from the item's fields. A
 * login-state broadcast marks the list stale so that onResume reloads it.
 */
package com.zc.hsxy.phaset;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

public class FragmentInformation extends PageListViewPullFragment
{
	/**
	 * Banner header; only inflated by getHeaderView when mIsHasBanner is true, so it stays null
	 * otherwise.
	 */
	ViewGroup mHeaderView;
	PageGuide mPageGuide;
	AutoGallery mGallery;
	ContentAdapter mGalleryAdapter;
	
	/**
	 * Banner items from the last list reply that had a "banner" key; the gallery adapter and both
	 * gallery listeners read it with modulo indexing.
	 */
	JSONArray mBannerList;	
	/**
	 * The "items" array of a Huashang column; entries 0 to 2 label the three tabs and give the
	 * code each tab loads.
	 */
	JSONArray mMenuList;
	
	JSONObject mColumnObj;
	
	/**
	 * Code sent with every list request; for a Huashang column, HsTabbarSelectItem overwrites it
	 * with the selected tab's code.
	 */
	String mColumnCode;
	String mStyleCode;
	/**
	 * Code of the selected Huashang tab; the refresh and load-more methods send this instead of
	 * mColumnCode for that column type.
	 */
	String mCurrentMenuCode;
	
	/**
	 * Not read or written anywhere else in this class; the selected tab is passed as an argument
	 * instead.
	 */
	int mHsTabIndex = 0;
	
	/**
	 * Set to true only in setColumn, for StyleCodeType_1; it controls the banner header, the
	 * hidden time group and the tap position offset.
	 */
	boolean mIsHasBanner = false;
	/**
	 * True for survey and vote columns; rows of the normal layout then show a three-line title and
	 * collapse the digest.
	 */
	boolean mIsVoteSurvey = false;

	public FragmentInformation()
	{
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Load-more stays off until taskFinished sees a reply with 20 or more items.
		mListView.setRemoreable(false);
	};
	
	/**
	 * Rows hide their time group when this is true, which is exactly when the column has a banner.
	 */
	private boolean isHeadLine()
	{
		return this.mIsHasBanner;
	}
	
	/**
	 * Each holder keeps only the inflated row so that a recycled row can be told apart by the
	 * tag's class; views are looked up on it on every bind.
	 */
	class ViewHolderNormal
	{
		View convertView;
	}
	
	class ViewHolderImg1
	{
		View convertView;
	}
	
	class ViewHolderImg3
	{
		View convertView;
	}
	
	/**
	 * Takes the column JSON and sets up the fragment for it, then schedules the first load; a null
	 * argument is ignored.
	 */
	public void setColumn(JSONObject columnObj)
	{
		if (null == columnObj) return;
		mColumnObj = columnObj;		
		mStyleCode = columnObj.optString("stylecode");
		
		// Only StyleCodeType_1 turns the banner on; no case here turns it back off.
		switch (Definds.getStyleCodeType(mStyleCode))
		{
			case StyleCodeType_1:
				mIsHasBanner = true;
				break;
		}
		
		mColumnCode = columnObj.optString("code"); 
		// Stops here unless a refresh is pending or the list has never loaded and a code is
		// present, so calling again with the same column does not reload.
		if (!(mIsNeedRefresh || mDataList == null && !Utils.isTextEmpty(mColumnCode))) return;
		switch(Definds.getColumnEnumType(mColumnCode))
		{		
		    case ColumnType_Survey://调查问卷
		    case ColumnType_Vote://投票
		    	mIsVoteSurvey=true;
				break;
			default:
				mIsVoteSurvey=false;
				break;
		}
		// Cleared before the refresh is scheduled so that onResume does not post a second one.
		mIsNeedRefresh = false;		
		
		switch(Definds.getColumnEnumType(mColumnCode))
		{		
		    case ColumnType_Huashang:
		    	// Missing entries make optJSONObject return null, so a list with fewer than three
		    	// items throws inside the try and the remaining labels keep their layout text.
		    	if (columnObj.has("items"))
		    	{
		    		mMenuList = columnObj.optJSONArray("items");
		    		
		    		try
		    		{
		    			((TextView) mMainLayout.findViewById(R.id.tv_tab1name_ch)).setText(mMenuList.optJSONObject(0).optString("name"));
		    			((TextView) mMainLayout.findViewById(R.id.tv_tab1name_eh)).setText(mMenuList.optJSONObject(0).optString("ename"));
		    			((TextView) mMainLayout.findViewById(R.id.tv_tab2name_ch)).setText(mMenuList.optJSONObject(1).optString("name"));
		    			((TextView) mMainLayout.findViewById(R.id.tv_tab2name_eh)).setText(mMenuList.optJSONObject(1).optString("ename"));
		    			((TextView) mMainLayout.findViewById(R.id.tv_tab3name_ch)).setText(mMenuList.optJSONObject(2).optString("name"));
		    			((TextView) mMainLayout.findViewById(R.id.tv_tab3name_eh)).setText(mMenuList.optJSONObject(2).optString("ename"));
		    		}
		    		catch (Exception e)
		    		{
		    			
		    		}		    		
		    	}
		    	mMainLayout.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
		    	mMainLayout.findViewById(R.id.group_huashang_tabbar).setVisibility(View.VISIBLE);
		    	
		    	mMainLayout.findViewById(R.id.group_tab1).setOnClickListener(new OnHuaShangTabClick());
		    	mMainLayout.findViewById(R.id.group_tab2).setOnClickListener(new OnHuaShangTabClick());
		    	mMainLayout.findViewById(R.id.group_tab3).setOnClickListener(new OnHuaShangTabClick());
		    	
		    	// Selecting tab 0 sets the tab's code and posts the first refresh, so this branch
		    	// needs no separate refresh call.
		    	HsTabbarSelectItem(0, true);
				break;
			default:
		    	// The 300 ms delay lets the list view finish setting up before the refresh starts;
		    	// the run checks mListView in case it is gone by then.
		    	new Handler().postDelayed(new Runnable()
		    	{			
		    		@Override
		    		public void run()
		    		{
		    			if (null == mListView) return;
		    			mListView.startRefresh();
		    		}
		    	}, 300);
				break;
		}		
	}
	
	/**
	 * Recolors the tab labels so only the chosen one is highlighted, switches mStyleCode and
	 * mColumnCode to that tab's menu entry and posts a refresh; with no menu or an entry without
	 * "code" it only recolors.
	 */
	private void HsTabbarSelectItem(int index, boolean isDelay)
	{
		((TextView)mMainLayout.findViewById(R.id.tv_tab1name_ch)).setTextColor(Color.parseColor("#797979"));
		((TextView)mMainLayout.findViewById(R.id.tv_tab1name_eh)).setTextColor(Color.parseColor("#797979"));
		
		((TextView)mMainLayout.findViewById(R.id.tv_tab2name_ch)).setTextColor(Color.parseColor("#797979"));
		((TextView)mMainLayout.findViewById(R.id.tv_tab2name_eh)).setTextColor(Color.parseColor("#797979"));
		
		((TextView)mMainLayout.findViewById(R.id.tv_tab3name_ch)).setTextColor(Color.parseColor("#797979"));
		((TextView)mMainLayout.findViewById(R.id.tv_tab3name_eh)).setTextColor(Color.parseColor("#797979"));
		
		// Indexes outside 0 to 2 leave every label in the unselected color.
		switch(index)
		{
			case 0:
				((TextView)mMainLayout.findViewById(R.id.tv_tab1name_ch)).setTextColor(Color.parseColor("#5f8bf1"));
				((TextView)mMainLayout.findViewById(R.id.tv_tab1name_eh)).setTextColor(Color.parseColor("#5f8bf1"));
				break;
			case 1:
				((TextView)mMainLayout.findViewById(R.id.tv_tab2name_ch)).setTextColor(Color.parseColor("#a072f5"));
				((TextView)mMainLayout.findViewById(R.id.tv_tab2name_eh)).setTextColor(Color.parseColor("#a072f5"));
				break;
			case 2:
				((TextView)mMainLayout.findViewById(R.id.tv_tab3name_ch)).setTextColor(Color.parseColor("#52c1ad"));
				((TextView)mMainLayout.findViewById(R.id.tv_tab3name_eh)).setTextColor(Color.parseColor("#52c1ad"));
				break;
		}
		
		if (null == mMenuList || mMenuList.length() == 0) return;
		
		JSONObject menuObj = mMenuList.optJSONObject(index);
		if (null == menuObj || menuObj.has("code") == false) return;
		
		mStyleCode = menuObj.optString("stylecode");
		mColumnCode = menuObj.optString("code");
		// OnRefreshListener and OnReMoreListener read this copy for the Huashang column type.
		mCurrentMenuCode = mColumnCode;
		
    	// The first selection from setColumn waits 200 ms; a tab tap refreshes after 10 ms.
    	new Handler().postDelayed(new Runnable()
    	{			
    		@Override
    		public void run()
    		{
    			if (null == mListView) return;
    			mListView.startRefresh();
    		}
    	}, isDelay ? 200 : 10);
	}
	
	/**
	 * Maps each of the three tab groups to its index; each tap reloads the list for that tab.
	 */
	class OnHuaShangTabClick implements View.OnClickListener 
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.group_tab1:
					HsTabbarSelectItem(0, false);
					break;
				case R.id.group_tab2:
					HsTabbarSelectItem(1, false);
					break;
				case R.id.group_tab3:
					HsTabbarSelectItem(2, false);
					break;
			}
		}		
	};
	
	/**
	 * Compared without regard to case against the style code of the column or of the selected tab;
	 * it hides read counts and switches the time format.
	 */
	private boolean isStyleHs()
	{
	    return mStyleCode.equalsIgnoreCase("3");//华商样式
	}
	
	/**
	 * Builds the banner header only for banner columns and attaches it to the list before any data
	 * arrives; taskFinished later shows or hides it.
	 */
	@Override
	public void getHeaderView()
	{
		if (!mIsHasBanner) return;
		mHeaderView = (ViewGroup) ViewGroup.inflate(mActivity, R.layout.headerview_newphase_headline, null);
		mPageGuide = (PageGuide) mHeaderView.findViewById(R.id.pageguide);
		mPageGuide.setRes(R.drawable.bg_newphase_banner_pageguide_p, R.drawable.bg_newphase_banner_pageguide_n);
		mGallery = (AutoGallery) mHeaderView.findViewById(R.id.gallery);
		// The gallery adapter reports Integer.MAX_VALUE items whenever there is at least one
		// banner, so the gallery can scroll on in either direction, and each position maps back to
		// a banner by modulo.
		mGallery.setAdapter(mGalleryAdapter = new ContentAdapter()
		{

			@Override
			public int getCount()
			{
				if (mBannerList == null || mBannerList.length() == 0) return 0;
				return Integer.MAX_VALUE;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				if (convertView == null)
				{
					convertView = View.inflate(mActivity, R.layout.listcell_myschoolyard_headercell, null);
					convertView.setLayoutParams(new Gallery.LayoutParams(-1, Utils.realPhast3BannerHeight(mActivity)));
				}
				// With 3 banners, position 3000001 becomes 3000001 % 3 = 1, so the second banner's
				// image is shown.
				position = position >= mBannerList.length() ? position % mBannerList.length() : position;
				
				JSONObject dict = mBannerList.optJSONObject(position);
				
				if(null != dict)
				{
					ImageView imageview = (ImageView) convertView.findViewById(R.id.imageview);
					ImageLoader.getInstance().displayImage(dict.optString("image"), imageview, ImageLoaderConfigs.displayImageOptionsBg);
				}

				return convertView;
			}
			
		});
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Keeps the page dots in step with the looping gallery by reducing the position
				// the same way as getView.
				if (mBannerList == null || mBannerList.length() == 0) return;

				position = position >= mBannerList.length() ? position % mBannerList.length() : position;
				if (mPageGuide != null) mPageGuide.setSelect(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}

		});
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (mBannerList == null || mBannerList.length() == 0) return;

				position = position >= mBannerList.length() ? position % mBannerList.length() : position;

				JSONObject dict = mBannerList.optJSONObject(position);

				// Opens the banner with its ownerResource, or 0 when absent, and passes the whole
				// banner object along.
				if(null != dict) DataLoader.getInstance().openResource(mActivity, dict.optInt("ownerResource", 0), dict);
			}

		});
		
		// Added before the list adapter is used, so list positions include this row;
		// OnItemClickListener corrects for it.
		mListView.addHeaderView(mHeaderView);
	}
	
	@Override
	public void getAdapter()
	{
		mListAdapter = new ContentAdapter()
		{
			@Override
			public int getViewTypeCount()
			{
				// Three layouts: normal, one image and three images, numbered 0 to 2.
				return 3;
			}
			
			@Override
			public int getCount()
			{
				if (null == mDataList || mDataList.length() <= 0) return 0;
				return mDataList.length();
			}
			
			@Override
			public int getItemViewType(int position)
			{
				if (null == mDataList || mDataList.length() <= 0) return 0;
				JSONObject object = mDataList.optJSONObject(position);
				if(!object.has("styleCode")) return 0;
				// Maps styleCode 1, 2 and 3 to view types 0, 1 and 2; an item without styleCode
				// uses the normal layout.
				return object.optInt("styleCode", 0) - 1;
			}
			
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// The view type decides which holder is created or read from the tag, and the
				// styleCode switch further down fills that same holder.
				int type = getItemViewType(position);
				
				JSONObject object = mDataList.optJSONObject(position);
				
				if (null != object)
				{
					ViewHolderNormal holderNormal = null;
					ViewHolderImg1 holderImg1 = null;
					ViewHolderImg3 holderImg3 = null;
					
					// A new row is inflated with a fixed height per layout: 90 dp normal, 200 dp
					// one image, 170 dp three images.
					if (null == convertView)
					{
						switch (type)
						{
							case 0:
								convertView = ViewGroup.inflate(mActivity, R.layout.itemcell_information_normal, null);
								convertView.setLayoutParams(new AbsListView.LayoutParams(-1, Utils.dipToPixels(mActivity, 90)));
								holderNormal = new ViewHolderNormal();
								holderNormal.convertView = convertView;
								convertView.setTag(holderNormal);
								break;
							case 1:
								convertView = ViewGroup.inflate(mActivity, R.layout.itemcell_information_img1, null);
								convertView.setLayoutParams(new AbsListView.LayoutParams(-1, Utils.dipToPixels(mActivity, 200)));
								holderImg1 = new ViewHolderImg1();
								holderImg1.convertView = convertView;
								convertView.setTag(holderImg1);
								break;
							case 2:
								convertView = ViewGroup.inflate(mActivity, R.layout.itemcell_information_img3, null);
								convertView.setLayoutParams(new AbsListView.LayoutParams(-1, Utils.dipToPixels(mActivity, 170)));
								holderImg3 = new ViewHolderImg3();
								holderImg3.convertView = convertView;
								convertView.setTag(holderImg3);
								break;
						}
					}
					else
					{
						switch (type)
						{
							case 0:
								holderNormal = (ViewHolderNormal) convertView.getTag();
								break;
							case 1:
								holderImg1 = (ViewHolderImg1) convertView.getTag();
								break;
							case 2:
								holderImg3 = (ViewHolderImg3) convertView.getTag();
								break;
						}						
					}
					
					
					
					
					// Items with ownerResource 5 or 19 never show the read count.
					boolean isHideRead = false;
					switch (object.optInt("ownerResource", 0))
					{
						case 5:
						case 19:
							isHideRead = true;
							break;
					}
					
					//如果是调查问卷或者投票 去掉摘要 增加 长标题
					if(holderNormal!=null){
						if(mIsVoteSurvey){
							((TextView)holderNormal.convertView.findViewById(R.id.tv_title)).setSingleLine(false);
							((TextView)holderNormal.convertView.findViewById(R.id.tv_title)).setLines(3);
							((TextView)holderNormal.convertView.findViewById(R.id.tv_title)).setMaxLines(3);
							//如果分成3行 还是长则省略号
							((TextView)holderNormal.convertView.findViewById(R.id.tv_title)).setEllipsize(TextUtils.TruncateAt.END);
							
							((TextView)holderNormal.convertView.findViewById(R.id.tv_digest)).setSingleLine(true);
							((TextView)holderNormal.convertView.findViewById(R.id.tv_digest)).setLines(0);
							((TextView)holderNormal.convertView.findViewById(R.id.tv_digest)).setMaxLines(0);
		
						}else{
							((TextView)holderNormal.convertView.findViewById(R.id.tv_digest)).setSingleLine(false);
							((TextView)holderNormal.convertView.findViewById(R.id.tv_digest)).setLines(2);
							((TextView)holderNormal.convertView.findViewById(R.id.tv_digest)).setMaxLines(2);
							//如果分成2行 还是长则省略号
							((TextView)holderNormal.convertView.findViewById(R.id.tv_digest)).setEllipsize(TextUtils.TruncateAt.END);
							//恢复 单行
							((TextView)holderNormal.convertView.findViewById(R.id.tv_title)).setSingleLine(true);
							((TextView)holderNormal.convertView.findViewById(R.id.tv_title)).setEllipsize(TextUtils.TruncateAt.END);
						}
						
					}
					
					//读
					String readText = isStyleHs() ? "" : object.optString("pageView");
					
					//时间
					String timeText = isStyleHs() ? Utils.getAlmostTime(mActivity, object.optLong("createDate")) : Utils.friendlyTime(mActivity, object.optLong("createDate"));
					
					// The type badge, tag and hot label start hidden on every bind and are shown
					// again below only when the item calls for them.
					if (null != holderNormal)
					{
						holderNormal.convertView.findViewById(R.id.group_time).setVisibility(isHeadLine() ? View.GONE : View.VISIBLE);
						holderNormal.convertView.findViewById(R.id.group_type).setVisibility(View.GONE);
						holderNormal.convertView.findViewById(R.id.tv_tag).setVisibility(View.GONE);
						holderNormal.convertView.findViewById(R.id.tv_hot).setVisibility(View.GONE);
						
						holderNormal.convertView.findViewById(R.id.group_read).setVisibility((isStyleHs() || isHideRead) ? View.GONE : View.VISIBLE);
						
						((TextView)holderNormal.convertView.findViewById(R.id.tv_read)).setText(readText);
						((TextView)holderNormal.convertView.findViewById(R.id.tv_time)).setText(timeText);
					}
					
					if (null != holderImg1)
					{
						holderImg1.convertView.findViewById(R.id.group_time).setVisibility(isHeadLine() ? View.GONE : View.VISIBLE);
						holderImg1.convertView.findViewById(R.id.group_type).setVisibility(View.GONE);
						holderImg1.convertView.findViewById(R.id.tv_hot).setVisibility(View.GONE);

						
						holderImg1.convertView.findViewById(R.id.group_read).setVisibility((isStyleHs() || isHideRead) ? View.GONE : View.VISIBLE);
						
						((TextView)holderImg1.convertView.findViewById(R.id.tv_read)).setText(readText);
						((TextView)holderImg1.convertView.findViewById(R.id.tv_time)).setText(timeText);
					}
					
					if (null != holderImg3)
					{
						holderImg3.convertView.findViewById(R.id.group_time).setVisibility(isHeadLine() ? View.GONE : View.VISIBLE);
						holderImg3.convertView.findViewById(R.id.group_type).setVisibility(View.GONE);
						holderImg3.convertView.findViewById(R.id.tv_hot).setVisibility(View.GONE);

						
						holderImg3.convertView.findViewById(R.id.group_read).setVisibility((isStyleHs() || isHideRead) ? View.GONE : View.VISIBLE);
						
						((TextView)holderImg3.convertView.findViewById(R.id.tv_read)).setText(readText);
						((TextView)holderImg3.convertView.findViewById(R.id.tv_time)).setText(timeText);
					}
					// When logos is missing or empty, a three-entry array of empty strings is used
					// so each image slot is still handed a string.
					JSONArray array = object.optJSONArray("logos");
					
					if (null == array || array.length() == 0)
					{
						array = new JSONArray();
						array.put("");
						array.put("");
						array.put("");
					}
					//类型
					boolean isShowType = false;
					// Only items with ownerResource 3, 5 or 9 show the type badge, whose
					// background, label and color come from Definds using ownerResource and
					// nativeCode.
					switch (object.optInt("ownerResource", 0))
					{
						case 3:
						case 5:
						case 9:
							isShowType = true;
							break;
					}
					if (isShowType)
					{
						if (holderNormal != null)
						{
							holderNormal.convertView.findViewById(R.id.group_type).setVisibility(View.VISIBLE);
							((View) holderNormal.convertView.findViewById(R.id.view_type)).setBackgroundResource(Definds.getOwnerResourceId(object.optInt("ownerResource", 0), object.optString("nativeCode")));						
							((TextView) holderNormal.convertView.findViewById(R.id.tv_type)).setText(Definds.getOwnerTypeName(mActivity, object.optInt("ownerResource", 0), object.optString("nativeCode")));
							((TextView) holderNormal.convertView.findViewById(R.id.tv_type)).setTextColor(Definds.getOwnerTypeTextColor(mActivity, object.optInt("ownerResource", 0), object.optString("nativeCode")));
						}
						
						if (holderImg1 != null)
						{
							holderImg1.convertView.findViewById(R.id.group_type).setVisibility(View.VISIBLE);
							((View) holderImg1.convertView.findViewById(R.id.view_type)).setBackgroundResource(Definds.getOwnerResourceId(object.optInt("ownerResource", 0), object.optString("nativeCode")));						
							((TextView) holderImg1.convertView.findViewById(R.id.tv_type)).setText(Definds.getOwnerTypeName(mActivity, object.optInt("ownerResource", 0), object.optString("nativeCode")));
							((TextView) holderImg1.convertView.findViewById(R.id.tv_type)).setTextColor(Definds.getOwnerTypeTextColor(mActivity, object.optInt("ownerResource", 0), object.optString("nativeCode")));
						}
						
						if (holderImg3 != null)
						{
							holderImg3.convertView.findViewById(R.id.group_type).setVisibility(View.VISIBLE);
							((View) holderImg3.convertView.findViewById(R.id.view_type)).setBackgroundResource(Definds.getOwnerResourceId(object.optInt("ownerResource", 0), object.optString("nativeCode")));						
							((TextView) holderImg3.convertView.findViewById(R.id.tv_type)).setText(Definds.getOwnerTypeName(mActivity, object.optInt("ownerResource", 0), object.optString("nativeCode")));
							((TextView) holderImg3.convertView.findViewById(R.id.tv_type)).setTextColor(Definds.getOwnerTypeTextColor(mActivity, object.optInt("ownerResource", 0), object.optString("nativeCode")));
						}
					}
					
					//活动状态
					if (object.has("activityStatus"))
					{
						if (object.optInt("activityStatus", 0) == 1)
						{
							if (holderNormal != null)
							{
								holderNormal.convertView.findViewById(R.id.tv_tag).setVisibility(View.VISIBLE);
								((TextView) holderNormal.convertView.findViewById(R.id.tv_tag)).setText(R.string.activity_going);
							}
							
							if (holderImg1 != null)
							{
								holderImg1.convertView.findViewById(R.id.tv_tag).setVisibility(View.VISIBLE);
								((TextView) holderImg1.convertView.findViewById(R.id.tv_tag)).setText(R.string.activity_going);
							}
							
							if (holderImg3 != null)
							{
								holderImg3.convertView.findViewById(R.id.tv_tag).setVisibility(View.VISIBLE);
								((TextView) holderImg3.convertView.findViewById(R.id.tv_tag)).setText(R.string.activity_going);
							}
						}
					}	
					
					
					// Fills title, images and the hot label in the holder that matches the
					// styleCode; styleCode 1 rows also get a digest.
					switch (object.optInt("styleCode", 0))
					{				
						case 1:
							switch (object.optInt("ownerResource", 0))
							{				
								case 4:
									// Only items with ownerResource 4 that carry hotUrgent get a
									// label: 1 shows the urgency text, 2 the hot text, and any
									// other value hides it.
									if (object.has("hotUrgent"))
									{
										holderNormal.convertView.findViewById(R.id.tv_hot).setVisibility(View.VISIBLE);
										switch (object.optInt("hotUrgent", 0))
										{
											case 1:
												((TextView) holderNormal.convertView.findViewById(R.id.tv_hot)).setText(R.string.notify_urgency);
												break;
											case 2:
												((TextView) holderNormal.convertView.findViewById(R.id.tv_hot)).setText(R.string.notify_hot);
												break;
											default:
												holderNormal.convertView.findViewById(R.id.tv_hot).setVisibility(View.GONE);
												break;
										}
									}							
									break;
							}
							
							//摘要
							if (object.optInt("ownerResource", 0) == 3)
							{
								((TextView) holderNormal.convertView.findViewById(R.id.tv_digest)).setText(String.format(getResources().getString(R.string.activitydetails_addresstime), object.optString("address"), Utils.getAlmostTime(mActivity, object.optLong("startDate", 0))));
							}
							else
							{
								((TextView) holderNormal.convertView.findViewById(R.id.tv_digest)).setText(object.optString("digest"));
							}
							
							((TextView) holderNormal.convertView.findViewById(R.id.tv_title)).setText(object.optString("name"));
							
							// Normal rows show only the first logo.
							ImageLoader.getInstance().displayImage(array.optString(0),  ((ImageView) holderNormal.convertView.findViewById(R.id.img)), ImageLoaderConfigs.displayImageOptionsBg);
							break;
						case 2:
							switch (object.optInt("ownerResource", 0))
							{				
								case 4:
									if (object.has("hotUrgent"))
									{
										holderImg1.convertView.findViewById(R.id.tv_hot).setVisibility(View.VISIBLE);
										switch (object.optInt("hotUrgent", 0))
										{
											case 1:
												((TextView) holderImg1.convertView.findViewById(R.id.tv_hot)).setText(R.string.notify_urgency);
												break;
											case 2:
												((TextView) holderImg1.convertView.findViewById(R.id.tv_hot)).setText(R.string.notify_hot);
												break;
											default:
												holderImg1.convertView.findViewById(R.id.tv_hot).setVisibility(View.GONE);
												break;
										}
									}							
									break;
							}
							
							((TextView) holderImg1.convertView.findViewById(R.id.tv_title)).setText(object.optString("name"));
							ImageLoader.getInstance().displayImage(array.optString(0), ((ImageView) holderImg1.convertView.findViewById(R.id.img)), ImageLoaderConfigs.displayImageOptionsBg);
							break;
						case 3:
							switch (object.optInt("ownerResource", 0))
							{				
								case 4:
									if (object.has("hotUrgent"))
									{
										holderImg3.convertView.findViewById(R.id.tv_hot).setVisibility(View.VISIBLE);
										switch (object.optInt("hotUrgent", 0))
										{
											case 1:
												((TextView) holderImg3.convertView.findViewById(R.id.tv_hot)).setText(R.string.notify_urgency);
												break;
											case 2:
												((TextView) holderImg3.convertView.findViewById(R.id.tv_hot)).setText(R.string.notify_hot);
												break;
											default:
												holderImg3.convertView.findViewById(R.id.tv_hot).setVisibility(View.GONE);
												break;
										}
									}							
									break;
							}
							
							((TextView) holderImg3.convertView.findViewById(R.id.tv_title)).setText(object.optString("name"));
							// Each of the three image slots gets the logo at the same index;
							// optString gives an empty string for a missing entry.
							try
							{
								ImageLoader.getInstance().displayImage(array.optString(0), ((ImageView) holderImg3.convertView.findViewById(R.id.img_1)), ImageLoaderConfigs.displayImageOptionsBg);
								ImageLoader.getInstance().displayImage(array.optString(1), ((ImageView) holderImg3.convertView.findViewById(R.id.img_2)), ImageLoaderConfigs.displayImageOptionsBg);
								ImageLoader.getInstance().displayImage(array.optString(2), ((ImageView) holderImg3.convertView.findViewById(R.id.img_3)), ImageLoaderConfigs.displayImageOptionsBg);
							}
							catch (Exception e)
							{
								
							}							
							break;
					}			
				}		
				
				return convertView;
			}
		};
	}
	
	/**
	 * Opens the tapped item through DataLoader and raises its local pageView count first.
	 */
	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id)
	{
		if (mDataList == null || mDataList.length() == 0) return;
		// List positions count the header rows, so one is subtracted, or two with a banner; with a
		// banner, position 2 opens mDataList row 0.
		position = mIsHasBanner ? position - 2 : position - 1;
		
		JSONObject object = mDataList.optJSONObject(position);
		if (null == object) return;

		if (object.has("pageView"))
		{
			try
			{
				// Only the in-memory item changes, so the higher count shows when onResume
				// notifies the adapter after returning from the opened item.
				object.put("pageView", object.optInt("pageView", 0) + 1);
			}
			catch (Exception e)
			{
				
			}
		}
		
		DataLoader.getInstance().openResource(mActivity, object.optInt("ownerResource", 0), object);
	}
	
	/**
	 * Reloads from page 1; taskFinished replaces mDataList because mIsReadMore is not set here.
	 */
	@Override
	public void OnRefreshListener()
	{
		String columnCode = mColumnCode;
		// A Huashang column loads the selected tab's code rather than its own.
		switch (Definds.getColumnEnumType(mColumnCode))
		{
			case ColumnType_Huashang:
				columnCode = mCurrentMenuCode;
				break;
		}
		
		mPageNo = 1;
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_InformationGetInformationList, DataLoader.getInstance().getInformationListParams(mPageNo, PageSize, columnCode), this);
	}

	@Override
	public void OnReMoreListener()
	{
		String columnCode = mColumnCode;
		switch (Definds.getColumnEnumType(mColumnCode))
		{
			case ColumnType_Huashang:
				columnCode = mCurrentMenuCode;
				break;
		}
		
		// The flag makes taskFinished append the reply, or give the page back if no JSON comes.
		mIsReadMore = true;
		mPageNo++;
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_InformationGetInformationList, DataLoader.getInstance().getInformationListParams(mPageNo, PageSize, columnCode), this);
	}

	@Override
    protected void onReceive(String action) 
    {
		super.onReceive(action);
		// A login change only marks the list stale; the reload happens in onResume.
		if (action.equalsIgnoreCase("LoginStateChange"))
		{
    		mIsNeedRefresh = true;
		}
    }

    @Override
    public void onResume()
    {
        super.onResume();
        
        // With a pending refresh, the flag is cleared only once the list view exists and a column
        // code is known, so a later resume can still pick it up.
        if (mIsNeedRefresh)
        {
            if (null == mListView || Utils.isTextEmpty(mColumnCode)) return;
            mIsNeedRefresh = false;
            
            new Handler().postDelayed(new Runnable()
            {			
                @Override
                public void run()
                {
                    mListView.startRefresh();
                }
            }, 200);
        }
        else
        {
            // Without a pending refresh, any running refresh animation is stopped and rows are
            // redrawn to show changes such as a raised pageView count.
            if (mListView != null) mListView.complete();
            if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
        }
    }
	
	/**
	 * Handles every task reply: stops the refresh indicator, rolls back a failed load-more, shows
	 * errors as a toast and for the list task stores banner and item data.
	 */
	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory)
	{
		super.taskFinished(type, result, isHistory);
		if (mListView != null) mListView.complete();
		
		removeDialogCustom();
		
		// A load-more that got no page gives its page back, so the next refresh replaces the rows
		// and the next load-more asks for that page again.
		if (mIsReadMore && !(result instanceof JSONObject))
		{
			mIsReadMore = false;
			mPageNo--;
		}
		
		// A null result leaves the current rows unchanged after the load-more rollback above.
		if (result == null) return;

		if (result instanceof Exception)
		{
			Toast.makeText(mActivity, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		else if (result instanceof Error)
		{
			Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		else if (result instanceof String)
		{
			Toast.makeText(mActivity, (String) result, Toast.LENGTH_SHORT).show();
			return;
		}
		
		switch (type)
		{
			case TaskOrMethod_InformationGetInformationList:
				if (result instanceof JSONObject)
				{
					// Banner data is only used when the header was built; a reply without a
					// "banner" key leaves the banner as it was.
					if (mIsHasBanner)
					{
						JSONObject json = (JSONObject) result;
						if (json.has("banner"))
						{
							mBannerList = json.optJSONArray("banner");
							if (mBannerList == null || mBannerList.length() == 0)
							{
								Definds.setViewStatus(mHeaderView, View.GONE);
							}
							else
							{
								Definds.setViewStatus(mHeaderView, View.VISIBLE);
								mPageGuide.setParams(mBannerList.length(), Utils.dipToPixels(mActivity, 11), Utils.dipToPixels(mActivity, 3));
								// Starting far into the looping range lets the user swipe back at
								// once; with 3 banners the selection is 3000000, which maps to
								// banner 0.
								mGallery.setSelection(mBannerList.length() * 1000000);
								mGallery.setLength(mBannerList.length());
								mGallery.setDuration(4000);
								mGallery.setAutoScroll();
							}
							
							if (mGalleryAdapter != null) mGalleryAdapter.notifyDataSetChanged();
						}
					}
					
					
					JSONObject json = (JSONObject) result;
					if (json.has("items"))
					{
						JSONArray array = json.optJSONArray("items");
						// Load-more is offered only when the reply held 20 or more items, since a
						// shorter page means there is nothing more to fetch.
						if (array != null && array.length() > 19)
						{
							mListView.setRemoreable(true);
						}
						else
						{
							mListView.setRemoreable(false);
						}
						// Emoji in the items are replaced before the rows are stored and shown.
						EmojiUtils.replaceEmoji(array);
						if (mIsReadMore)
						{
							mIsReadMore = false;
							// A load-more reply is appended to the rows already loaded; a refresh
							// reply replaces them.
							mDataList = DataLoader.getInstance().joinJSONArray(mDataList, array);
						}
						else
						{
							mDataList = array;
						}
					}
					else
					{
						mListView.setRemoreable(false);
					}
				}
				else
				{
					mListView.setRemoreable(false);
				}
				
				// Runs even when the reply lacked items, so the list reflects the current
				// mDataList.
				if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
				break;
		}
	}	
}
