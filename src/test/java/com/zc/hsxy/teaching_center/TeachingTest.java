/*
 * Logs student1 in, then exercises the teaching centre home, the video list with its row dialog,
 * the video cache and search, and online exams. list waits until an activity's mDataList has an
 * exact size, tapRow clicks a data row past the list's headers, and videoAction picks one item
 * from the dialog that a row tap shows. For exams, openExam opens an exam from the exam list,
 * option finds one answer cell on a pager page, and icon reports the drawable resource the cell's
 * check mark was created from, which is how chosen, right and wrong marks are told apart.
 */
package com.zc.hsxy.teaching_center;

import static com.zc.hsxy.AccountTesting.click;
import static com.zc.hsxy.AccountTesting.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zc.hsxy.AccountTesting;
import com.zc.hsxy.R;
import com.zc.hsxy.ResourceListActivity;
import com.zc.hsxy.TestSupport;
import com.zc.hsxy.teaching_center.view.OnlineExamCheckView;
import com.zc.hsxy.teaching_center.view.TeachingHomeHeaderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** The teaching centre, its videos (likes, search, cache) and its exams. */
@RunWith(RobolectricTestRunner.class)
public class TeachingTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
		AccountTesting.login("student1", "pass1");
	}

	/**
	 * Returns only after mDataList holds exactly rows entries.
	 */
	static ListView list(ResourceListActivity a, int rows) {
		TestSupport.waitFor(() -> a.mDataList != null && a.mDataList.length() == rows);
		return (ListView) a.findViewById(R.id.pullto_listview);
	}

	static void tapRow(ListView list, int row) {
		// Adding the header count turns a data row index into a list position.
		int pos = row + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		TestSupport.waitFor(() -> true);
	}

	/** The video action (0 play, 1 like, 2 cache) from the row's dialog. */
	static void videoAction(ListView list, int row, int action) {
		tapRow(list, row);
		// The dialog's list item at position action is clicked: 0 play, 1 like, 2 cache.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, action, action);
		TestSupport.waitFor(() -> true);
	}

	@Test
	public void teachingCentreShowsItsServicesAndResources() {
		TeachingCenterHomeActivity a = open(TeachingCenterHomeActivity.class, null);
		ListView list = list(a, 2);
		// The home's header view has the service grid.
		TeachingHomeHeaderView header = (TeachingHomeHeaderView) a.mHeaderView;
		AdapterView<?> grid = header.getServiceView();
		assertEquals(2, grid.getAdapter().getCount());
		// Service position 1 opens the exam list.
		grid.performItemClick(null, 1, 1);
		assertEquals(OnlineExamListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		tapRow(list, 0);
		assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void videosAreLikedSearchedAndCached() {
		OnlineTeachingListActivity a = open(OnlineTeachingListActivity.class, null);
		ListView list = list(a, 2);
		// Liking row 0 raises its likes to 1.
		videoAction(list, 0, 1);
		TestSupport.waitFor(() -> a.mDataList.optJSONObject(0).optInt("likes") == 1);
		// Row 1 is cached before row 0, and the cached list shows that row first with row 1's url.
		videoAction(list, 1, 2);
		videoAction(list, 0, 2);
		OnlineTeachingDownloadListActivity cached = open(OnlineTeachingDownloadListActivity.class, null);
		ListView cachedList = list(cached, 2);
		assertEquals("Physics lab safety", cached.mDataList.optJSONObject(0).optString("name"));
		tapRow(cachedList, 0);
		assertEquals(a.mDataList.optJSONObject(1).optString("url"), shadowOf(cached).getNextStartedActivity().getStringExtra("url"));

		OnlineTeachingSearchActivity search = open(OnlineTeachingSearchActivity.class, null);
		list(search, 2);
		search.mKeyView.setText("physics");
		// The editor action runs the search, cutting the list from 2 rows to the 1 that matches
		// "physics".
		search.mKeyView.onEditorAction(0);
		list(search, 1);
	}

	static OnlineExamCheckView option(OnlineExamActivity exam, int page, int i) {
		// Waits until the pager has made a child for that page; the pager may not have made all
		// pages yet.
		TestSupport.waitFor(() -> exam.mViewPager.getChildCount() > page);
		View cell = exam.mViewPager.getChildAt(page);
		return (OnlineExamCheckView) ((ViewGroup) cell.findViewById(R.id.group_check)).getChildAt(i);
	}

	static int icon(OnlineExamActivity exam, int page, int i) {
		// The check mark's background is compared by the resource it was created from.
		return shadowOf(option(exam, page, i).findViewById(R.id.view_check).getBackground()).getCreatedFromResId();
	}

	static OnlineExamActivity openExam(int row) {
		OnlineExamListActivity exams = open(OnlineExamListActivity.class, null);
		tapRow(list(exams, 2), row);
		Intent intent = shadowOf(exams).getNextStartedActivity();
		OnlineExamActivity exam = open(OnlineExamActivity.class, intent);
		// The pager's adapter is set once the exam's questions have loaded.
		TestSupport.waitFor(() -> exam.mViewPager.getAdapter() != null);
		return exam;
	}

	@Test
	public void anExamIsAnsweredSubmittedAndScored() {
		// Exam 0: option 1 on page 0 and options 0 and 1 on page 1 score 100, and the submit
		// button is then hidden.
		OnlineExamActivity exam = openExam(0);
		option(exam, 0, 1).performClick();
		option(exam, 1, 0).performClick();
		option(exam, 1, 1).performClick();
		click(exam, R.id.btn_submit);
		TestSupport.waitFor(() -> exam.getString(R.string.online_exam_score, "100").equals(((TextView) exam.findViewById(R.id.tv_score)).getText().toString()));
		assertEquals(View.GONE, exam.findViewById(R.id.btn_submit).getVisibility());
	}

	@Test
	public void aSingleChoiceClearsTheOtherOptionsAMultipleOneKeepsThem() {
		OnlineExamActivity exam = openExam(0);
		option(exam, 0, 0).performClick();
		option(exam, 0, 1).performClick();
		// Page 0 is single choice: choosing option 1 clears option 0, while page 1 keeps both.
		assertEquals(R.drawable.kaoshi_icon_kuang, icon(exam, 0, 0));
		assertEquals(R.drawable.kaoshi_icon_kuang_per, icon(exam, 0, 1));
		option(exam, 1, 0).performClick();
		option(exam, 1, 1).performClick();
		assertEquals(R.drawable.kaoshi_icon_kuang_per, icon(exam, 1, 0));
		assertEquals(R.drawable.kaoshi_icon_kuang_per, icon(exam, 1, 1));
	}

	@Test
	public void theReviewMarksTheRightOptionsAndTheWrongPicks() {
		// Exam 1: picking option 1 scores 0, and the review marks option 0 right and option 1
		// wrong.
		OnlineExamActivity exam = openExam(1);
		option(exam, 0, 1).performClick();
		click(exam, R.id.btn_submit);
		TestSupport.waitFor(() -> exam.getString(R.string.online_exam_score, "0").equals(((TextView) exam.findViewById(R.id.tv_score)).getText().toString()));
		TestSupport.waitFor(() -> exam.mViewPager.getChildCount() > 0 && option(exam, 0, 0) != null);
		assertEquals(R.drawable.kaoshi_icon_zhengque, icon(exam, 0, 0));
		assertEquals(R.drawable.kaoshi_icon_cuowu, icon(exam, 0, 1));
		// After the review a click on an option leaves its right mark as it was.
		option(exam, 0, 0).performClick();
		assertEquals(R.drawable.kaoshi_icon_zhengque, icon(exam, 0, 0));
	}
}
