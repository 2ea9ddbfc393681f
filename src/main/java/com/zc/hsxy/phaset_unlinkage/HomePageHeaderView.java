/*
 * Builds the top of the home list from one inflated layout that holds a banner and a service grid,
 * and lets the caller feed each part JSON data. Each setter first shows or hides its part by
 * whether the array has entries, then passes the data on. Until the first call, both parts stay as
 * the layout sets them.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The head of the home list: the banner (BannerView, home type) above the campus services
 * (HomepageServiceModuleView). An empty part is hidden.
 */
public class HomePageHeaderView extends FrameLayout {

	BannerView mBannerView;
	HomepageServiceModuleView mServiceView;

	public HomePageHeaderView(Context context) {
		super(context);
		initView(context);
	}

	public HomePageHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		inflate(context, R.layout.headerview_unlinkage_homepage, this);
		mBannerView = (BannerView) findViewById(R.id.banner);
		// The banner type is set once here, before any data reaches the banner.
		mBannerView.setType(BannerView.Type_HomePage);
		mServiceView = (HomepageServiceModuleView) findViewById(R.id.view_service);
	}

	public void setBannerList(JSONArray banner) {
		mBannerView.setVisibility(banner != null && banner.length() > 0 ? View.VISIBLE : View.GONE);
		mBannerView.setData(banner);
	}

	public void setServiceList(JSONArray campusServer, JSONObject campusMore) {
		// Only campusServer decides visibility; campusMore is passed along, but an empty service
		// list hides the grid even when campusMore is set.
		mServiceView.setVisibility(campusServer != null && campusServer.length() > 0 ? View.VISIBLE : View.GONE);
		mServiceView.setData(campusServer, campusMore);
	}
}
