package com.zc.hsxy.phaset;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The main frame's tab bar: a row of equal-width cells from the adapter (selected or not-selected
 * view). A tap asks the before-listener first (true blocks it), then selects the cell and tells
 * the listener.
 */
public class TabBarView extends LinearLayout {

	public interface TabBarAdapter {
		int getCount();

		View getSeletedView(int position, View convertView);

		View getNOSeletedView(int position, View convertView);
	}

	public interface OnItemSelectedListeners {
		/** isReverse: only the look changes; the tab's content is not swapped. */
		void onItemSelected(int position, boolean isReverse);
	}

	public interface onItemSelectedBeforeListeners {
		/** Returns true to block the selection. */
		boolean onItemSelectedBefore(int position);
	}

	TabBarAdapter mAdapter;
	OnItemSelectedListeners mListener;
	onItemSelectedBeforeListeners mBeforeListener;
	int mSelected = -1;

	public TabBarView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public TabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setAdapter(TabBarAdapter adapter) {
		mAdapter = adapter;
		mSelected = -1;
		removeAllViews();
		if (adapter == null)
			return;
		for (int i = 0; i < adapter.getCount(); i++) {
			addCell(i, adapter.getNOSeletedView(i, null));
		}
	}

	public void setOnItemSelectedListener(OnItemSelectedListeners listener) {
		mListener = listener;
	}

	public void setOnItemSelectedBeforeListeners(onItemSelectedBeforeListeners listener) {
		mBeforeListener = listener;
	}

	public int getSelectedItem() {
		return mSelected;
	}

	/** Shows position as selected, the others as not selected, and tells the listener. */
	public void selectItem(int position, boolean isReverse) {
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount())
			return;
		mSelected = position;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View old = getChildAt(i);
			View cell = i == position ? mAdapter.getSeletedView(i, old) : mAdapter.getNOSeletedView(i, old);
			if (cell != old) {
				removeViewAt(i);
				addCell(i, cell);
			}
		}
		if (mListener != null)
			mListener.onItemSelected(position, isReverse);
	}

	private void addCell(final int position, View cell) {
		LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		cell.setClickable(true);
		cell.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBeforeListener != null && mBeforeListener.onItemSelectedBefore(position))
					return;
				selectItem(position, false);
			}
		});
		addView(cell, position, lp);
	}
}
