/*
 * Loads one exam by the "id" extra, turns the answer's "item" into an OnlineExamEntity with Gson
 * and shows one question per page in an OnlineExamViewPager. The prev and next buttons step the
 * pager by one page, and each page change refreshes the position label. Submit gathers each
 * question's checked options into a JSON array and posts it. When that answer arrives, the score
 * is toasted, RESULT_OK is set and the exam is loaded again, so it returns in its submitted,
 * read-only form. Both requests show the same progress dialog, and taskFinished removes it.
 */
package com.zc.hsxy.teaching_center;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.teaching_center.adapter.OnlineExamPagerAdapter;
import com.zc.hsxy.teaching_center.entity.OnlineExamEntity;
import com.zc.hsxy.teaching_center.view.OnlineExamViewPager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * One online exam (onlineExam/OnlineExamInfo, extra "id"): a question a page, answered and
 * submitted (OnlineExamSubmit); a submitted exam shows read-only with its score, right and wrong.
 */
public class OnlineExamActivity extends BaseActivity {
	OnlineExamViewPager mViewPager;
	/**
	 * Null until the info answer arrives; submit does nothing while it is null.
	 */
	OnlineExamEntity mExam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_exam);
		setTitleText(R.string.online_exam_title);
		mViewPager = (OnlineExamViewPager) findViewById(R.id.viewpager);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex();
			}
		});
		findViewById(R.id.btn_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the first page this asks for -1, which ViewPager clamps to 0; next on the
				// last page is clamped the same way.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
			}
		});
		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			}
		});
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		load();
	}

	private void load() {
		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", getIntent().getStringExtra("id"));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_OnlineExam_OnlineExamInfos, params, this);
	}

	/**
	 * Shows the current page and the total, e.g. 3 and 10 on the third of ten questions; before an
	 * adapter is set the total is 0.
	 */
	private void showIndex() {
		((TextView) findViewById(R.id.tv_index)).setText(getString(R.string.online_exam_index, mViewPager.getCurrentItem() + 1,
				mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount()));
	}

	/** Sends the options chosen per question: [{id, options:"optionId,optionId"}]. */
	private void submit() {
		// Nothing is sent before the exam has loaded with its questions.
		if (mExam == null || mExam.getQuestions() == null)
			return;
		JSONArray answers = new JSONArray();
		try {
			for (OnlineExamEntity.QuestionBean q : mExam.getQuestions()) {
				StringBuilder options = new StringBuilder();
				// Joins checked option ids with commas, e.g. options 7 and 9 checked give "7,9"; a
				// question with nothing checked is still sent, with an empty string.
				for (OnlineExamEntity.QuestionBean.OptionsBean o : q.getOptions())
					if (o.getIsCheck() == 1)
						options.append(options.length() == 0 ? "" : ",").append(o.getId());
				answers.put(new JSONObject().put("id", q.getId()).put("options", options.toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Uses the id of the loaded exam, not the intent extra.
		params.put("id", mExam.getId());
		params.put("answers", answers);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_OnlineExam_OnlineExamSubmit, params, this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		removeDialogCustom();
		// An Error result means the request failed: its message is toasted and nothing else
		// changes.
		if (result instanceof Error) {
			toast(((Error) result).getMessage());
			return;
		}
		if (!(result instanceof JSONObject))
			return;
		JSONObject item = ((JSONObject) result).optJSONObject("item");
		// Submit's answer only carries the score; reloading rebuilds the pager from the server's
		// submitted version of the exam.
		if (type == TaskType.TaskOrMethod_OnlineExam_OnlineExamSubmit) {
			toast(getString(R.string.online_exam_done, item == null ? "" : item.optString("score")));
			setResult(RESULT_OK);
			load();
			return;
		}
		if (item == null)
			return;
		// Each info answer builds a new entity and a new adapter, so choices not yet submitted are
		// dropped on a reload.
		mExam = new Gson().fromJson(item.toString(), OnlineExamEntity.class);
		setTitleText(mExam.getName());
		mViewPager.setAdapter(new OnlineExamPagerAdapter(this, mExam.getQuestions(), mExam.isSubmit(),
				new OnlineExamPagerAdapter.OnExamCheckListener() {
					@Override
					public void onCheckChange(OnlineExamEntity.QuestionBean.OptionsBean optionsBean) {
					}
				}));
		// A submitted exam hides the submit button and shows its score; an open one shows an empty
		// score line.
		findViewById(R.id.btn_submit).setVisibility(mExam.isSubmit() ? View.GONE : View.VISIBLE);
		((TextView) findViewById(R.id.tv_score)).setText(mExam.isSubmit() ? getString(R.string.online_exam_score, mExam.getScore()) : "");
		showIndex();
	}
}
