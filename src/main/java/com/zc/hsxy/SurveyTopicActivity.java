/*
 * The getTopic answer decides the path: favoriteStatus "6" goes straight to openResult, and
 * anything else builds the form in showTopic. showTopic also fills mQuestions and reveals submit
 * only at its end. submit reads mQuestions back into one questionId/optionIds entry per question.
 * Question titles come from SurveyTopicResultActivity.addQuestionTitle, so both screens number
 * questions alike.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.model.EventManager;
import com.model.TaskType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers a survey (extras id, resouceType 3): its questions from survey/getTopic, one choice or
 * several per question, sent with survey/submit. After sending, EventManager message 10 {id}
 * marks the survey done in the lists and the result page opens; a survey already answered opens
 * the result page at once.
 */
public class SurveyTopicActivity extends BaseActivity {

	/** Per question: its id and the choice buttons, each tagged with its option id. */
	List<Object[]> mQuestions = new ArrayList<Object[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_survey_topic);
		setTitleText(R.string.survey_title);
		((TextView) findViewById(R.id.textview_submit)).setText(R.string.survey_submit);
		// Submit stays hidden until showTopic has built the questions, so no empty answer list can
		// be sent.
		findViewById(R.id.textview_submit).setVisibility(View.GONE);
		findViewById(R.id.textview_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", getIntent().getStringExtra("id"));
		load(TaskType.TaskOrMethod_SurveyGetTopic, params);
	}

	void showTopic(JSONObject item) {
		((TextView) findViewById(R.id.textview_name)).setText(item.optString("name"));
		((TextView) findViewById(R.id.textview_desc)).setText(item.optString("description"));
		LinearLayout group = (LinearLayout) findViewById(R.id.group_questions);
		group.removeAllViews();
		// mQuestions is cleared together with the views, so a second answer leaves no stale
		// buttons for submit to read.
		mQuestions.clear();
		JSONArray questions = item.optJSONArray("questions");
		for (int i = 0; questions != null && i < questions.length(); i++) {
			JSONObject q = questions.optJSONObject(i);
			SurveyTopicResultActivity.addQuestionTitle(group, i + 1, q.optString("title"), 8);
			List<CompoundButton> buttons = new ArrayList<CompoundButton>();
			JSONArray options = q.optJSONArray("options");
			// Single-choice questions go in a RadioGroup, which keeps one direct RadioButton
			// checked at a time. Multiple-choice ones use a plain LinearLayout of CheckBoxes, with
			// no limit on how many are ticked.
			LinearLayout box = q.optBoolean("multiple") ? new LinearLayout(this) : new RadioGroup(this);
			box.setOrientation(LinearLayout.VERTICAL);
			for (int k = 0; options != null && k < options.length(); k++) {
				JSONObject o = options.optJSONObject(k);
				CompoundButton b = q.optBoolean("multiple") ? new CheckBox(this) : new RadioButton(this);
				b.setText(o.optString("content"));
				// The tag holds the option id as a string, and submit puts that tag into
				// optionIds.
				b.setTag(o.optString("id"));
				box.addView(b);
				buttons.add(b);
			}
			group.addView(box);
			// Index 0 is the question id and index 1 is the button list; submit casts them back in
			// that order.
			mQuestions.add(new Object[] { q.optString("id"), buttons });
		}
		findViewById(R.id.textview_submit).setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("unchecked")
	void submit() {
		JSONArray answers = new JSONArray();
		try {
			for (Object[] q : mQuestions) {
				JSONArray ids = new JSONArray();
				for (CompoundButton b : (List<CompoundButton>) q[1])
					if (b.isChecked())
						ids.put(b.getTag());
				// Every question needs at least one choice: with three questions and the second
				// left blank, the toast shows and nothing is sent, even though the first was
				// already read.
				if (ids.length() == 0) {
					Toast.makeText(this, R.string.survey_unanswered, Toast.LENGTH_SHORT).show();
					return;
				}
				answers.put(new JSONObject().put("questionId", q[0]).put("optionIds", ids));
			}
		} catch (Exception e) {
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", getIntent().getStringExtra("id"));
		params.put("answers", answers);
		load(TaskType.TaskOrMethod_SurveySubmit, params);
	}

	void openResult() {
		Intent intent = new Intent(this, SurveyTopicResultActivity.class);
		intent.putExtra("id", getIntent().getStringExtra("id"));
		intent.putExtra("resouceType", 3);
		startActivity(intent);
		// finish removes the form, so going back from the result page does not return to it.
		finish();
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		JSONObject answer = takeAnswer(result);
		if (answer == null)
			return;
		switch (type) {
		case TaskOrMethod_SurveyGetTopic: {
			JSONObject item = answer.optJSONObject("item");
			if (item == null)
				return;
			// optString turns a numeric 6 into "6" as well, so both forms of the status match.
			if ("6".equals(item.optString("favoriteStatus")))
				openResult();
			else
				showTopic(item);
			break;
		}
		case TaskOrMethod_SurveySubmit:
			Toast.makeText(this, R.string.survey_submit_success, Toast.LENGTH_SHORT).show();
			EventManager.getInstance().sendMessage(10, getIntent().getStringExtra("id"));
			openResult();
			break;
		default:
			break;
		}
	}
}
