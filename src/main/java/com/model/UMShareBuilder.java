package com.model;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

/**
 * Chained form of UMShareHandler: opens the share board for a resource, then takes the custom
 * button listeners. The handler reads them when a button is tapped, so they may come after the board
 * was opened.
 */
public class UMShareBuilder {

	private final UMShareHandler mHandler;

	public UMShareBuilder(Activity context) {
		mHandler = new UMShareHandler(context);
	}

	public UMShareBuilder customSharePlatform(JSONObject resource, int infoType, int sharePlace) {
		mHandler.customSharePlanel(resource, infoType, sharePlace);
		return this;
	}

	public UMShareBuilder setOnFavoriteClick(View.OnClickListener listener) {
		mHandler.setOnFavoriteClick(listener);
		return this;
	}

	public UMShareBuilder setOnFriendClick(View.OnClickListener listener) {
		mHandler.setOnFriendClick(listener);
		return this;
	}

	public UMShareBuilder setOnReportClick(View.OnClickListener listener) {
		mHandler.setOnReportClick(listener);
		return this;
	}
}
