/*
 * Shows one item's "opinion" text, or a stock "no opinion" string when that text is empty or
 * missing. A null item leaves the view empty.
 */
package com.zc.hsxy.phaset.unioffices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zc.hsxy.R;

import org.json.JSONObject;

/**
 * The reviewer's opinion on a returned application (the item's "opinion").
 */
public class OpinionView extends FrameLayout {
	ViewGroup mGroupView;

	public OpinionView(Context context) {
		super(context);
	}

	public OpinionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(Context context, JSONObject item) {
		removeAllViews();
		if (item == null)
			return;
		mGroupView = (ViewGroup) View.inflate(context, R.layout.group_opinion, this);
		// optString gives "" when the key is missing, so a missing opinion and an empty one both
		// show the stock string.
		String opinion = item.optString("opinion");
		((TextView) mGroupView.findViewById(R.id.tv_opinion))
				.setText(opinion.length() == 0 ? context.getString(R.string.unioffices_opinion_none) : opinion);
	}
}
