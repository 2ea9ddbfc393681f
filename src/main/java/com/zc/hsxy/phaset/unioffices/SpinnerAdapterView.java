/*
 * Backs a spinner with a JSON array and shows each choice's "name" in a padded TextView. The list
 * may be null, in which case the adapter has no rows.
 */
package com.zc.hsxy.phaset.unioffices;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Spinner adapter over a JSON array of choices {id, name}; each row shows the name.
 */
public class SpinnerAdapterView extends BaseAdapter implements SpinnerAdapter {
	Context mContext;
	JSONArray mDataList;

	public SpinnerAdapterView(Context context, JSONArray dataList) {
		mContext = context;
		mDataList = dataList;
	}

	@Override
	public int getCount() {
		// A null array gives zero rows, so the spinner shows nothing rather than failing.
		return mDataList == null ? 0 : mDataList.length();
	}

	@Override
	public Object getItem(int position) {
		return mDataList == null ? null : mDataList.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the row id; the choice's own "id" is read by callers through getItem.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is a TextView; otherwise a new one is made.
		TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		int padding = Utils.dipToPixels(mContext, 10);
		textView.setPadding(padding, padding, padding, padding);
		textView.setTextSize(15);
		textView.setTextColor(0xff333333);
		JSONObject item = (JSONObject) getItem(position);
		// A slot that is not an object shows as an empty row.
		textView.setText(item == null ? "" : item.optString("name"));
		return textView;
	}
}
