/*
 * Shows one form field as a title and a drop-down spinner filled from the JSON "items" array, and
 * keeps the id and name of the chosen item. setData rebuilds the layout, attaches a
 * SpinnerAdapterView, and makes a tap on the whole container row open the spinner. It also
 * registers a listener that copies the picked item's "id" and "name" into fields and a text label.
 * Last it selects the first item flagged "checked", or position 0. Until the listener has run,
 * both getters return null.
 */
package com.zc.hsxy.phaset.unioffices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpinnerView extends FrameLayout {
	ViewGroup mGroupView;
	Spinner mSpinner;
	/**
	 * Kept after setData because the selection listener uses the reported position directly as an
	 * index into this array.
	 */
	JSONArray mDataList;
	String mSelectId;
	String mSelectName;

	public SpinnerView(Context context) {
		super(context);
	}

	public SpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpinnerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initView(Context mContext) {
		mGroupView = (ViewGroup) View.inflate(mContext,
				R.layout.group_transact_spinnerview, this);
		mSpinner = (Spinner) mGroupView.findViewById(R.id.spinner);
	}

	public void setData(Context mContext, JSONObject obj) {
		this.removeAllViews();
		mSelectId = null;
		mSelectName = null;
		if (obj == null)
			return;
		this.initView(mContext);
		String name = obj.optString("name");
		boolean required = obj.optBoolean("isRequired", false);
		if (required) {
			name += mContext.getResources().getString(R.string.text_need_full);
		}
		((TextView) mGroupView.findViewById(R.id.tv_name)).setText(name);
		// Assigned before the emptiness check, so a missing or empty array leaves the spinner
		// without an adapter and both selection fields null.
		mDataList = obj.optJSONArray("items");
		if (mDataList == null || mDataList.length() == 0) {
			return;
		}
		SpinnerAdapterView spinnerAdapter = new SpinnerAdapterView(mContext,
				mDataList);
		mSpinner.setAdapter(spinnerAdapter);
		mGroupView.findViewById(R.id.group_spinner).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSpinner.performClick();
			}
		});
		mSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						if (mDataList == null || mDataList.length() == 0) {
							return;
						}
						JSONObject o = mDataList.optJSONObject(position);
						if (o != null) {
							// optString yields an empty string when the item has no id or name.
							mSelectId = o.optString("id");
							mSelectName = o.optString("name");
							((TextView) mGroupView.findViewById(R.id.tv_select))
									.setText(o.optString("name"));
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// 设置默认值
		int select = 0;
		// Picks the first item whose checked is true: if only indexes 1 and 2 are checked, select
		// becomes 1; with none checked it stays 0.
		for (int i = 0; i < mDataList.length(); i++) {
			JSONObject o = mDataList.optJSONObject(i);
			if (o != null) {
				if (o.optBoolean("checked", false)) {
					select = i;
					break;
				}
			}
		}
		mSpinner.setSelection(select, true);
	}

	/**
	 * Holds the last item reported by onItemSelected; null if none has been reported since the
	 * last setData.
	 */
	public String getSelectId() {
		return mSelectId;
	}
	
	public String getSelectName() {
		return mSelectName;
	}
}
