/*
 * Runs an endlessly looping, auto-scrolling banner carousel with a page indicator. setData stores
 * the banner array, moves the gallery far into a huge virtual range, configures auto-scroll and
 * redraws. The adapter, the selection listener and the click listener each map a virtual position
 * back onto a real banner with a modulo. mType, set through setType, decides the cell height and
 * how a tap is handled. Home and schoolmate banners go through DataLoader.openResource, while life
 * banners open store, shop, goods or web screens.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.model.DataLoader;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.AutoGallery;
import com.util.ContentAdapter;
import com.util.PageGuide;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.store.StoreDetailActivity;
import com.zc.hsxy.store.StoreGoodsMoreDetailsActivity;
import com.zc.hsxy.store.StorePersonActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerView extends FrameLayout {

	/**
	 * Page kinds accepted by setType; life banners use their own height and their own click
	 * routing.
	 */
	public static final int Type_HomePage = 0;// 首页
	public static final int Type_Life = 1;// 生活
	public static final int Type_Schoolmate = 2;// 校友

	Context mContext;
	PageGuide mPageGuide;
	AutoGallery mGallery;

	int mType = Type_HomePage;

	JSONArray mBannerList;
	/**
	 * Extra data set only by the two-argument setData; a life-type store banner passes it on as
	 * "Data".
	 */
	private JSONArray mMoreType;
	ViewGroup mGroupView;

	public BannerView(Context context) {
		super(context);
		initView(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {

		mContext = context;
		mGroupView = (ViewGroup) ViewGroup.inflate(context,
				R.layout.headerview_newphase_headline, this);

		initBannerView();

	}

	/**
	 * Call this before setData, because a cell's height is fixed when the cell is first inflated
	 * and recycled cells keep it.
	 */
	public void setType(int type) {
		mType = type;

	}

	private void initBannerView() {

		mPageGuide = (PageGuide) mGroupView.findViewById(R.id.pageguide);
		mPageGuide.setRes(R.drawable.bg_newphase_banner_pageguide_p,
				R.drawable.bg_newphase_banner_pageguide_n);

		mGallery = (AutoGallery) mGroupView.findViewById(R.id.gallery);
		mGallery.setAdapter(mGalleryAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				// More than one banner reports Integer.MAX_VALUE items so the gallery can scroll
				// on with no end; zero or one banner reports its real count, which turns looping
				// off.
				if (mBannerList != null) {
					if (mBannerList.length() == 0) {
						return 0;
					} else if (mBannerList.length() == 1) {
						return 1;
					}
					return Integer.MAX_VALUE;
				}
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(mContext,
							R.layout.listcell_myschoolyard_headercell, null);
					// The height comes from Utils by page type; types other than these three keep
					// the inflated layout's own params.
					switch (mType) {
					case Type_HomePage:
					case Type_Schoolmate:
						convertView.setLayoutParams(new Gallery.LayoutParams(
								LayoutParams.MATCH_PARENT, Utils
										.realUnlinkageBannerHeight(mContext)));
						break;
					case Type_Life:
						convertView
								.setLayoutParams(new Gallery.LayoutParams(
										LayoutParams.MATCH_PARENT, Utils
												.realUnlinkageLifeBannerHeight(mContext)));
						break;
					}

				}

				// Virtual positions are folded back with a modulo, e.g. with 3 banners position
				// 3000004 maps to index 1.
				int LoopPosition = position;
				if (mBannerList.length() > 1
						&& LoopPosition >= mBannerList.length()) {
					LoopPosition = LoopPosition % mBannerList.length();
				}
				JSONObject object = mBannerList.optJSONObject(LoopPosition);
				if (object != null) {
					ImageLoader.getInstance().displayImage(
							object.optString("image"),
							(ImageView) convertView
									.findViewById(R.id.imageview),
							ImageLoaderConfigs.displayImageOptionsBg);
				}
				return convertView;
			}
		});
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (mBannerList == null || mBannerList.length() == 0) {
					return;
				}
				// The indicator gets the same folded index, so it moves through banners 0 to n-1
				// whatever the virtual position is.
				int LoopPosition = position;
				if (mBannerList.length() > 1
						&& LoopPosition >= mBannerList.length()) {
					LoopPosition = LoopPosition % mBannerList.length();
				}
				if (mPageGuide != null) {
					mPageGuide.setSelect(LoopPosition);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mBannerList == null || mBannerList.length() == 0) {
					return;
				}
				int LoopPosition = position;
				if (mBannerList.length() > 1
						&& LoopPosition >= mBannerList.length()) {
					LoopPosition = LoopPosition % mBannerList.length();
				}
				JSONObject object = mBannerList.optJSONObject(LoopPosition);
				if (object == null) {
					return;
				}
				Intent intent = null;
				// Home and schoolmate banners let DataLoader route by "ownerResource", which
				// defaults to 0.
				switch (mType) {
				case Type_HomePage:
				case Type_Schoolmate:
					DataLoader.getInstance().openResource(mContext,
							object.optInt("ownerResource", 0), object);
					break;
				case Type_Life:
					// The banner's "type" chooses the screen: 0 store detail, 1 shop by id, 2
					// goods details, 3 a web page at "targetUrl". Any other type opens nothing.
					switch (object.optInt("type")) {
					case 0:
						intent = new Intent(mContext, StoreDetailActivity.class);
						intent.putExtra("nativeCode",
								object.optInt("nativeCode"));
						intent.putExtra("storeGoods", 1);
						// mMoreType is filled only by the two-argument setData.
						intent.putExtra("Data", mMoreType.toString());

						break;
					case 1:
						intent = new Intent(mContext, StorePersonActivity.class);
						intent.putExtra("shopId", object.optString("nativeCode"));

						break;
					case 2:
						intent = new Intent(mContext, StoreGoodsMoreDetailsActivity.class);
						intent.putExtra("shopId", object.optString("nativeCode"));
						break;
					case 3:
						intent = new Intent(mContext, WebViewActivity.class);
						intent.putExtra("url", object.optString("targetUrl"));
						break;
					}
					if (intent != null) {
						mContext.startActivity(intent);
					}
					break;
				}
			}
		});
	}

	ContentAdapter mGalleryAdapter;

	/**
	 * Starting at length times 1000000 puts the gallery deep in the virtual range so the user can
	 * swipe both ways; that start is a multiple of the length, so the first banner shows (3
	 * banners gives 3000000, and 3000000 % 3 = 0). The indicator and auto-scroll are set up only
	 * for a non-empty list, but the adapter is refreshed even for null or empty lists.
	 */
	public void setData(final JSONArray bannerList) {
		mBannerList = bannerList;
		if (bannerList != null && bannerList.length() > 0) {
			mPageGuide.setParams(mBannerList.length(),
					Utils.dipToPixels(mContext, 11),
					Utils.dipToPixels(mContext, 3));
			if (bannerList.length() == 1) {
				mGallery.setSelection(0);
			} else {
				mGallery.setSelection(mBannerList.length() * 1000000);
			}

			mGallery.setLength(mBannerList.length());
			mGallery.setDuration(4 * 1000);
			mGallery.setAutoScroll();
		}
		onNotify();
	}

	/**
	 * Works the same as the one-argument form, and also keeps moreType for life-type store
	 * banners.
	 */
	public void setData(final JSONArray bannerList, JSONArray moreType) {
		mBannerList = bannerList;
		mMoreType = moreType;
		if (bannerList != null && bannerList.length() > 0) {
			mPageGuide.setParams(mBannerList.length(),
					Utils.dipToPixels(mContext, 11),
					Utils.dipToPixels(mContext, 3));
			if (bannerList.length() == 1) {
				mGallery.setSelection(0);
			} else {
				mGallery.setSelection(mBannerList.length() * 1000000);
			}

			mGallery.setLength(mBannerList.length());
			mGallery.setDuration(4 * 1000);
			mGallery.setAutoScroll();
		}
		onNotify();
	}

	public void onNotify() {
		if (mGalleryAdapter != null) {
			mGalleryAdapter.notifyDataSetChanged();
		}
	}

}
