/*
 * mVoted decides the whole view. It starts from the favoriteStatus extra, showTopic turns it on
 * when the loaded item says "6", and a successful submit sets it before reloading, so the same
 * screen redraws as results. Before voting, showTopic builds one CheckBox per option, tagged with
 * its id, and submit joins the checked ids. After voting, rows come from
 * SurveyTopicResultActivity.addResultRow.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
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
 * A vote (extras favoriteStatus, id, resouceType 3) from vote/getVoteTopic. Before voting it shows
 * the options to choose (up to maxSelect) and sends them with vote/voteSubmit; once voted
 * (favoriteStatus 6) it shows each option's votes. A vote sends EventManager message 15 {id}.
 */
public class VoteActivity extends BaseActivity {

	List<CheckBox> mOptions = new ArrayList<CheckBox>();
	/**
	 * Always at least 1; showTopic overwrites it from the item's maxSelect.
	 */
	int mMaxSelect = 1;
	/**
	 * Once true it stays true, since showTopic only ORs the item's status into it.
	 */
	boolean mVoted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_survey_topic);
		setTitleText(R.string.vote_title);
		mVoted = getIntent().getIntExtra("favoriteStatus", 0) == 6;
		((TextView) findViewById(R.id.textview_submit)).setText(R.string.vote_submit);
		findViewById(R.id.textview_submit).setVisibility(View.GONE);
		findViewById(R.id.textview_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		load();
	}

	void load() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", getIntent().getStringExtra("id"));
		load(TaskType.TaskOrMethod_VoteGetVoteTopic, params);
	}

	void showTopic(JSONObject item) {
		mVoted = mVoted || "6".equals(item.optString("favoriteStatus"));
		// A missing, zero or negative maxSelect still allows one choice, e.g. 0 becomes 1.
		mMaxSelect = Math.max(1, item.optInt("maxSelect", 1));
		((TextView) findViewById(R.id.textview_name)).setText(item.optString("name"));
		String desc = item.optString("description");
		((TextView) findViewById(R.id.textview_desc)).setText(mVoted ? desc + "\n" + getString(R.string.vote_already)
				: desc + "\n" + getString(R.string.vote_choose_max, mMaxSelect));
		LinearLayout group = (LinearLayout) findViewById(R.id.group_questions);
		group.removeAllViews();
		mOptions.clear();
		JSONArray options = item.optJSONArray("options");
		// Shares are taken against the item's own total, not the sum of the options' num values.
		int total = item.optInt("total");
		for (int i = 0; options != null && i < options.length(); i++) {
			JSONObject o = options.optJSONObject(i);
			if (mVoted) {
				SurveyTopicResultActivity.addResultRow(group, o.optString("content"), o.optInt("num"), total);
				continue;
			}
			CheckBox box = new CheckBox(this);
			box.setText(o.optString("content"));
			box.setTag(o.optString("id"));
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					// The box is already checked when the listener runs, so checkedIds counts it.
					// With mMaxSelect 2, ticking a third box gives 3 > 2, and it is unchecked
					// again; that uncheck calls the listener with checked false, which does
					// nothing.
					if (checked && checkedIds().size() > mMaxSelect) {
						button.setChecked(false);
						Toast.makeText(VoteActivity.this, getString(R.string.vote_choose_max, mMaxSelect), Toast.LENGTH_SHORT).show();
					}
				}
			});
			group.addView(box);
			mOptions.add(box);
		}
		findViewById(R.id.textview_submit).setVisibility(mVoted ? View.GONE : View.VISIBLE);
	}

	List<String> checkedIds() {
		List<String> ids = new ArrayList<String>();
		for (CheckBox box : mOptions)
			if (box.isChecked())
				ids.add((String) box.getTag());
		return ids;
	}

	void submit() {
		List<String> ids = checkedIds();
		if (ids.isEmpty()) {
			Toast.makeText(this, R.string.vote_none_selected, Toast.LENGTH_SHORT).show();
			return;
		}
		StringBuilder joined = new StringBuilder();
		for (String id : ids)
			joined.append(joined.length() == 0 ? "" : ",").append(id);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", getIntent().getStringExtra("id"));
		params.put("optionIds", joined.toString());
		load(TaskType.TaskOrMethod_VoteVoteSubmit, params);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		JSONObject answer = takeAnswer(result);
		if (answer == null)
			return;
		switch (type) {
		case TaskOrMethod_VoteGetVoteTopic: {
			JSONObject item = answer.optJSONObject("item");
			if (item != null)
				showTopic(item);
			break;
		}
		case TaskOrMethod_VoteVoteSubmit:
			Toast.makeText(this, R.string.vote_success, Toast.LENGTH_SHORT).show();
			// mVoted is set before the reload, so showTopic draws result rows even if the reloaded
			// item does not yet report status 6.
			mVoted = true;
			EventManager.getInstance().sendMessage(15, getIntent().getStringExtra("id"));
			load();
			break;
		default:
			break;
		}
	}
}
