/*
 * Pages an exam's questions, building a fresh OnlineExamListCellView for each page the pager asks
 * for and removing it when the page is dropped. The cell view itself serves as the page key. Every
 * cell gets the read-only flag and the check listener.
 */
package com.zc.hsxy.teaching_center.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zc.hsxy.teaching_center.entity.OnlineExamEntity;
import com.zc.hsxy.teaching_center.view.OnlineExamListCellView;

import java.util.List;

/** One page per question of an exam, answerable or (read-only) showing right and wrong. */
public class OnlineExamPagerAdapter extends PagerAdapter {

	public interface OnExamCheckListener {
		void onCheckChange(OnlineExamEntity.QuestionBean.OptionsBean optionsBean);
	}

	private final Context mContext;
	private final List<OnlineExamEntity.QuestionBean> mQuestions;
	private final boolean mReadOnly;
	private final OnExamCheckListener mListener;

	public OnlineExamPagerAdapter(Context context, List<OnlineExamEntity.QuestionBean> questions, boolean readOnly, OnExamCheckListener listener) {
		mContext = context;
		mQuestions = questions;
		mReadOnly = readOnly;
		mListener = listener;
	}

	@Override
	public int getCount() {
		// A null question list gives an empty pager rather than failing.
		return mQuestions == null ? 0 : mQuestions.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		OnlineExamListCellView cell = new OnlineExamListCellView(mContext);
		// Set ahead of setData, so the flag is in place when the cell takes its question.
		cell.isReadOnly = mReadOnly;
		cell.setData(mContext, mQuestions.get(position), mListener);
		container.addView(cell);
		return cell;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
