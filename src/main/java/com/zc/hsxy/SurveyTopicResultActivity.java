/*
 * Reuses the survey form layout with submit hidden, loads the same getTopic answer, and draws it
 * as numbers instead of buttons. The two static helpers are shared: SurveyTopicActivity uses
 * addQuestionTitle and VoteActivity uses addResultRow, so changes to them show on those screens
 * too.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.model.TaskType;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The result of a survey (extras id, resouceType 3): for every question the count and share of
 * each option, from survey/getTopic.
 */
public class SurveyTopicResultActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_survey_topic);
		setTitleText(R.string.survey_result_title);
		findViewById(R.id.textview_submit).setVisibility(View.GONE);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", getIntent().getStringExtra("id"));
		load(TaskType.TaskOrMethod_SurveyGetTopic, params);
	}

	/** Adds a question's numbered title line. */
	static void addQuestionTitle(LinearLayout group, int number, String text, int bottomPadding) {
		TextView title = new TextView(group.getContext());
		// The number is used as passed, so callers give it 1-based, e.g. "2. Title" for the second
		// question.
		title.setText(number + ". " + text);
		title.setTextColor(0xff333333);
		title.setTextSize(16);
		// setPadding takes raw pixels, not dp; callers pass 8 below a title that precedes buttons
		// and 4 below one that precedes result rows.
		title.setPadding(0, 24, 0, bottomPadding);
		group.addView(title);
	}

	/** Adds one option's line: its text, its count and share, and a bar of that share. */
	static void addResultRow(LinearLayout group, String text, int count, int total) {
		// The share is rounded to the nearest percent, and a total of 0 gives 0 instead of
		// dividing by zero. For example, counts 1, 1 and 1 out of 3 give 33.33 each, shown as 33,
		// so the shares add to 99 rather than 100.
		int percent = total == 0 ? 0 : Math.round(count * 100f / total);
		TextView line = new TextView(group.getContext());
		line.setText(text + "  " + group.getContext().getString(R.string.survey_option_count, count, percent));
		line.setTextColor(0xff333333);
		line.setPadding(0, 8, 0, 2);
		group.addView(line);
		ProgressBar bar = new ProgressBar(group.getContext(), null, android.R.attr.progressBarStyleHorizontal);
		bar.setMax(100);
		bar.setProgress(percent);
		// The bar is full width and 16 pixels tall, and with max 100 its progress is the percent
		// itself.
		group.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 16));
	}

	void showResult(JSONObject item) {
		((TextView) findViewById(R.id.textview_name)).setText(item.optString("name"));
		((TextView) findViewById(R.id.textview_desc)).setText(getString(R.string.survey_participants, item.optInt("participants")));
		LinearLayout group = (LinearLayout) findViewById(R.id.group_questions);
		group.removeAllViews();
		JSONArray questions = item.optJSONArray("questions");
		for (int i = 0; questions != null && i < questions.length(); i++) {
			JSONObject q = questions.optJSONObject(i);
			addQuestionTitle(group, i + 1, q.optString("title"), 4);
			JSONArray options = q.optJSONArray("options");
			// The total is the sum of this question's option counts, not the participants figure,
			// so the shares describe the choices made on this question.
			int total = 0;
			for (int k = 0; options != null && k < options.length(); k++)
				total += options.optJSONObject(k).optInt("count");
			for (int k = 0; options != null && k < options.length(); k++) {
				JSONObject o = options.optJSONObject(k);
				addResultRow(group, o.optString("content"), o.optInt("count"), total);
			}
		}
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		JSONObject answer = takeAnswer(result);
		if (type == TaskType.TaskOrMethod_SurveyGetTopic && answer != null) {
			JSONObject item = answer.optJSONObject("item");
			if (item != null)
				showResult(item);
		}
	}
}
