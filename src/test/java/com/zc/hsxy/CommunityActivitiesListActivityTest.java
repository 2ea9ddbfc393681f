/*
 * Exercises CommunityActivitiesListActivity for community 1 against the local backend. Tests open
 * the list, find a row by the boolean flag on its JSON item, tap it, and follow the screen that
 * tap starts: SurveyTopicActivity, SurveyTopicResultActivity, VoteActivity or LoginActivity. List
 * positions count the header row, so position p maps to item p-1 of mListArr. One test adds
 * surveys straight into the backend's list to force a second page, then checks that a refresh
 * after a refused load-more does not duplicate rows.
 */
package com.zc.hsxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** A community's activities, surveys and votes; surveys and votes ask for a login first. */
@RunWith(RobolectricTestRunner.class)
public class CommunityActivitiesListActivityTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
	}

	static CommunityActivitiesListActivity openCommunity(String id) {
		Intent intent = new Intent().putExtra("id", id);
		CommunityActivitiesListActivity a = SchoolmateTesting.open(CommunityActivitiesListActivity.class, intent);
		// The seeded community 1 shows four rows, and waiting for that count means the first page
		// has arrived.
		SchoolmateTesting.waitFor(() -> SchoolmateTesting.rows(a.mListView) == 4);
		return a;
	}

	/** The list position (header row counted) of the row whose item has flag set. */
	static int position(CommunityActivitiesListActivity a, String flag) throws Exception {
		// The loop starts at 1 because position 0 is the list header; for example, the item at
		// position 2 is mListArr entry 1.
		for (int p = 1; p <= SchoolmateTesting.rows(a.mListView); p++)
			if (item(a, p).optBoolean(flag))
				return p;
		throw new AssertionError("no row with " + flag);
	}

	static JSONObject item(CommunityActivitiesListActivity a, int position) {
		// mListArr is read through SchoolmateTesting.field, and subtracting one undoes the header
		// offset.
		return ((JSONArray) SchoolmateTesting.field(a, "mListArr")).optJSONObject(position - 1);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void refreshAfterAFailedLoadMoreListsThePageOnce() throws Exception {
		// seven more surveys make a first page of 11 rows, which offers more
		for (int i = 0; i < 7; i++)
			backend.DetailsApi.server.list("schoolmate_surveys").put(new JSONObject().put("id", "5" + i).put("communityId", "1")
					.put("name", "Survey " + i).put("createDate", 1000 + i));
		// The surveys are added before the screen opens, so the first load already includes them.
		CommunityActivitiesListActivity a = SchoolmateTesting.open(CommunityActivitiesListActivity.class, new Intent().putExtra("id", "1"));
		SchoolmateTesting.waitFor(() -> SchoolmateTesting.rows(a.mListView) == 11);
		// While listActivities is refused, the footer tap starts a load-more that fails, and the
		// wait ends once the footer progress is hidden again.
		TestSupport.whileRefusing("activity/listActivities", () -> {
			a.mListView.findViewById(R.id.pulltorefresh_footer_content).performClick();
			SchoolmateTesting.waitFor(() -> a.mListView.findViewById(R.id.pulltorefresh_footer_progress).getVisibility() == View.GONE);
		});
		// The refresh after that failure has to replace the list rather than append to it, so the
		// count stays at 11.
		a.mListView.startRefresh();
		SchoolmateTesting.waitFor(() -> a.mListView.findViewById(R.id.pulltorefresh_header_content).getVisibility() == View.GONE);
		assertEquals(11, SchoolmateTesting.rows(a.mListView));
	}

	@Test
	public void voteAsksForLoginFirst() throws Exception {
		CommunityActivitiesListActivity community = openCommunity("1");
		// Without a login, neither a vote nor a survey opens; each tap starts LoginActivity
		// instead.
		SchoolmateTesting.tap(community.mListView, position(community, "isVoteTopic"));
		SchoolmateTesting.next(community, LoginActivity.class);
		SchoolmateTesting.tap(community.mListView, position(community, "isSurveyTopic"));
		SchoolmateTesting.next(community, LoginActivity.class);
	}

	@Test
	public void surveyIsAnsweredAndItsResultShown() throws Exception {
		SchoolmateTesting.login("alumnus1", "pass3");
		CommunityActivitiesListActivity community = openCommunity("1");
		// The row is kept so the same survey can be tapped again after it has been answered.
		int row = position(community, "isSurveyTopic");
		SchoolmateTesting.tap(community.mListView, row);
		SurveyTopicActivity survey = SchoolmateTesting.open(SurveyTopicActivity.class,
				SchoolmateTesting.next(community, SurveyTopicActivity.class));
		ViewGroup questions = (ViewGroup) survey.findViewById(R.id.group_questions);
		SchoolmateTesting.waitFor(() -> questions.getChildCount() == 4);
		// one answer missing: nothing is sent
		((CompoundButton) ((ViewGroup) questions.getChildAt(1)).getChildAt(0)).setChecked(true);
		survey.findViewById(R.id.textview_submit).performClick();
		SchoolmateTesting.waitFor(() -> true);
		// The survey screen is still open after the first submit, which shows the incomplete
		// answers were not accepted.
		assertTrue(!survey.isFinishing());
		((CompoundButton) ((ViewGroup) questions.getChildAt(3)).getChildAt(1)).setChecked(true);
		survey.findViewById(R.id.textview_submit).performClick();

		SurveyTopicResultActivity result = SchoolmateTesting.open(SurveyTopicResultActivity.class,
				SchoolmateTesting.next(survey, SurveyTopicResultActivity.class));
		// The description starting with "1 " is the sign that the result page has loaded.
		SchoolmateTesting.waitFor(() -> text(result, R.id.textview_desc).startsWith("1 "));
		// Counts are printed with a rounded percentage: 5 of 8 is 62.5 and shows as 63%.
		ViewGroup counts = (ViewGroup) result.findViewById(R.id.group_questions);
		// Mountains had 4 of 7 answers, now 5 of 8
		assertEquals("Mountains  5 (63%)", ((TextView) counts.getChildAt(1)).getText().toString());
		// the list now sends this survey to its result page
		SchoolmateTesting.waitFor(() -> "6".equals(item(community, row).optString("favoriteStatus")));
		// Once the item's favoriteStatus reads "6", tapping the same row starts the result page
		// instead of the survey.
		SchoolmateTesting.tap(community.mListView, row);
		SchoolmateTesting.next(community, SurveyTopicResultActivity.class);
	}

	@Test
	public void voteIsCountedOnce() throws Exception {
		SchoolmateTesting.login("alumnus1", "pass3");
		CommunityActivitiesListActivity community = openCommunity("1");
		SchoolmateTesting.tap(community.mListView, position(community, "isVoteTopic"));
		VoteActivity vote = SchoolmateTesting.open(VoteActivity.class, SchoolmateTesting.next(community, VoteActivity.class));
		ViewGroup options = (ViewGroup) vote.findViewById(R.id.group_questions);
		// There are three options before voting; after submitting, the group grows to six
		// children.
		SchoolmateTesting.waitFor(() -> options.getChildCount() == 3);
		// one choice at most
		((CompoundButton) options.getChildAt(0)).setChecked(true);
		((CompoundButton) options.getChildAt(2)).setChecked(true);
		// Option 2 stays unchecked, because option 0 was already checked when option 2 was
		// checked.
		assertTrue(!((CompoundButton) options.getChildAt(2)).isChecked());
		vote.findViewById(R.id.textview_submit).performClick();
		// the votes are shown: Mountain 3 -> 4 of 10
		SchoolmateTesting.waitFor(() -> options.getChildCount() == 6);
		// 4 votes of 10 show as 40%, and the submit button is gone after voting.
		assertEquals("Mountain  4 (40%)", ((TextView) options.getChildAt(0)).getText().toString());
		assertEquals(View.GONE, vote.findViewById(R.id.textview_submit).getVisibility());
	}
}
