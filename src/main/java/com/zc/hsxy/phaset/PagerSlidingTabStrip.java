/*
 * Draws one text tab per column in a horizontally scrolling row and keeps the selected tab
 * coloured and scrolled into view. A tab tap goes through setItem. That either moves the attached
 * ViewPager, whose page listener then calls select, or calls select directly. select is the single
 * place that records mCurrent, recolours the tabs, centres the tab and sends message 1, so each
 * selection is announced once.
 */
package com.zc.hsxy.phaset;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.NewPhaseMessageManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The column tab bar above FragmentPageList's pager: one tab per column (its "name"). A tab tap or
 * a page change selects the column; each selection is announced as NewPhaseMessageManager message
 * 1 {index, movePager}, which FragmentPageList handles.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	LinearLayout mTabsContainer;
	ViewPager mViewPager;
	JSONArray mData;
	/**
	 * These defaults apply until setTextColor replaces them.
	 */
	int mNormalColor = 0xff797979, mSelectedColor = 0xffde504f;
	/**
	 * The index of the coloured tab. setData resets it to 0.
	 */
	int mCurrent = 0;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// fillViewport together with the tabs' weight of 1 stretches a short tab row over the full
		// width. A long row scrolls instead.
		setFillViewport(true);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTextColor(int normal, int selected) {
		mNormalColor = normal;
		mSelectedColor = selected;
		// Recolours the tabs that already exist right away.
		updateTabs();
	}

	/**
	 * Every call rebuilds all tabs. A null array leaves the strip empty, so setItem then returns
	 * at once.
	 */
	public void setData(JSONArray columns) {
		mData = columns;
		mTabsContainer.removeAllViews();
		if (columns == null)
			return;
		// The 12dp horizontal padding is converted to pixels for the screen's density.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		for (int i = 0; i < columns.length(); i++) {
			JSONObject column = columns.optJSONObject(i);
			TextView tab = new TextView(getContext());
			// A non-object entry still gets a tab, with empty text, so tab indexes stay equal to
			// column indexes.
			tab.setText(column == null ? "" : column.optString("name"));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(pad, 0, pad, 0);
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setItem(index);
				}
			});
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f));
		}
		// Resetting the selection here recolours tab 0 without sending a message.
		mCurrent = 0;
		updateTabs();
	}

	public void setViewPager(ViewPager pager) {
		// The same pager is not registered twice, which would make every page change announce
		// twice.
		if (pager == null || pager == mViewPager)
			return;
		mViewPager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position, false);
			}
		});
	}

	/** Selects column position: moves the pager there and announces the column. */
	public void setItem(int position) {
		if (mData == null || position < 0 || position >= mData.length())
			return;
		// For example, the pager is on page 0 and tab 2 is tapped: the pager moves and
		// onPageSelected sends {2, false}. With no pager, or the pager already on 2, select sends
		// {2, true}.
		if (mViewPager != null && mViewPager.getCurrentItem() != position) {
			// onPageSelected announces it
			mViewPager.setCurrentItem(position, false);
		} else {
			select(position, true);
		}
	}

	private void select(int position, boolean movePager) {
		mCurrent = position;
		updateTabs();
		View tab = mTabsContainer.getChildAt(position);
		if (tab != null)
			smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
		NewPhaseMessageManager.getInstance().sendMessage(1, position, movePager);
	}

	private void updateTabs() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			((TextView) mTabsContainer.getChildAt(i)).setTextColor(i == mCurrent ? mSelectedColor : mNormalColor);
		}
	}
}
