package com.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A grid that shows all its rows at full height, for use inside scrolling parents and list headers. */
public class StaticGridView extends GridView {

	public StaticGridView(Context context) {
		super(context);
	}

	public StaticGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StaticGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
