/*
 * A PopupWindow whose content is a plain ListView. setDataList turns each JSON object into a text
 * label, and showPopup drops the list below an anchor at the anchor's width. A row click closes
 * the popup first and then forwards the click to the listener, with the row position equal to the
 * index in the given array.
 */
package com.layout;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A drop-down list of organizations ("organization") or departments ("department") under the
 * view that opened it; a picked row reports its index in the array given to setDataList.
 */
public class OrgDepartPopupView extends PopupWindow {

	private final Context mContext;
	private final ListView mListView;
	private AdapterView.OnItemClickListener mListener;

	public OrgDepartPopupView(Context context) {
		super(context);
		mContext = context;
		mListView = new ListView(context);
		mListView.setBackgroundColor(0xffffffff);
		setContentView(mListView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Focusable and outside-touchable, so a touch outside the list closes the popup.
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (mListener != null)
					mListener.onItemClick(parent, view, position, id);
			}
		});
	}

	public void setDataList(JSONArray dataList) {
		ArrayList<String> labels = new ArrayList<>();
		if (dataList != null) {
			for (int i = 0; i < dataList.length(); i++) {
				JSONObject item = dataList.optJSONObject(i);
				// Entries that are not objects get an empty label instead of being skipped, which
				// keeps positions in line with array indexes. [objA, "x", objB] gives labels [A,
				// "", B], and tapping B reports 2.
				if (item == null)
					labels.add("");
				else
					labels.add(item.has("organization") ? item.optString("organization") : item.optString("department"));
			}
		}
		// A new adapter on every call replaces the old rows, and null data gives an empty list.
		mListView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, labels));
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListener = listener;
	}

	public void showPopup(View anchor) {
		// An anchor that has not been laid out yet has width 0, so the popup falls back to
		// WRAP_CONTENT.
		setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
		showAsDropDown(anchor);
	}
}
