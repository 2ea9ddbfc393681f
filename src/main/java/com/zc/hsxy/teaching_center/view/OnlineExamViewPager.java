/*
 * A ViewPager whose swiping can be switched off, and it starts switched off. While off, both touch
 * methods return false without calling super, so a drag never reaches the paging logic and only
 * code can change the page.
 */
package com.zc.hsxy.teaching_center.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** 可控制是否左右滑动的ViewPager */
public class OnlineExamViewPager extends ViewPager {
    //默认不可滚动
    private boolean isScrollable = false;

    public OnlineExamViewPager(Context context) {
        super(context);
    }

    public OnlineExamViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isScrollable() {
        return isScrollable;
    }

    public void setScrollable(boolean scrollable) {
        isScrollable = scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isScrollable) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isScrollable) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
