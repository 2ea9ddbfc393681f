package com.model;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/** Counts visits of resources through the analytics SDK. */
public class UmengStatHandler {
	private static UmengStatHandler instance;

	public static synchronized UmengStatHandler getInstance() {
		if (instance == null)
			instance = new UmengStatHandler();
		return instance;
	}

	/** Counts one visit of the resource prefix+id. */
	public void statEventVisit(Context context, String prefix, String id) {
		MobclickAgent.onEvent(context, prefix + id);
	}
}
