/*
 * Shows a fixed array of strings as spinner drop-down rows, one row per entry; a null array gives
 * an empty spinner.
 */
package com.zc.hsxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** Spinner rows of plain texts. */
public class MSpinnerAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mItems;

	public MSpinnerAdapter(Context context, String[] items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		// A null array counts as zero rows, so getItem and getView are not asked for any position.
		return mItems == null ? 0 : mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of the platform drop-down layout is a text view, so getView casts it and
			// sets the row text directly.
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		}
		((TextView) convertView).setText(mItems[position]);
		return convertView;
	}
}
