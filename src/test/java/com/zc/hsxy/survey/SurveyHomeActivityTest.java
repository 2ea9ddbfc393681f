/*
 * Logs student1 in before each test, opens the survey home and the information list, and calls
 * their item-click and load-more handlers directly instead of tapping views. The handlers get list
 * positions one past the mDataList index they open: position 2 opens element 1 and position 1
 * opens element 0. A load-more made while the backend refuses survey/home must leave the page
 * counter where the first load left it.
 */
package com.zc.hsxy.survey;

import static com.zc.hsxy.AccountTesting.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zc.hsxy.AccountTesting;
import com.zc.hsxy.InformationActivity;
import com.zc.hsxy.InformationDetailsActivity;
import com.zc.hsxy.SurveyTopicActivity;
import com.zc.hsxy.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The surveys' home and the information list: rows open the survey and the information. */
@RunWith(RobolectricTestRunner.class)
public class SurveyHomeActivityTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
		AccountTesting.login("student1", "pass1");
	}

	@Test
	public void surveysOpenToBeAnswered() {
		SurveyHomeActivity a = open(SurveyHomeActivity.class, null);
		// More than one element must exist, since position 2 reads element 1.
		TestSupport.waitFor(() -> a.mDataList != null && a.mDataList.length() > 1);
		a.OnItemClickListener(null, null, 2, 2);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(SurveyTopicActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(a.mDataList.optJSONObject(1).optString("id"), started.getStringExtra("id"));
	}

	/** A load-more that failed gives its page back, so the next one asks for that page again. */
	@Test
	public void failedLoadMoreGivesItsPageBack() {
		SurveyHomeActivity a = open(SurveyHomeActivity.class, null);
		TestSupport.waitFor(() -> a.mDataList != null);
		// While the backend refuses survey/home the load-more fails, and the toast shows that the
		// failure has been handled.
		TestSupport.whileRefusing("survey/home", () -> {
			a.OnRemoreListener();
			TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		});
		// mPageNo is read by reflection and is 1 again, so the next load-more asks for the page
		// that failed.
		assertEquals(1, (int) TestSupport.<Integer>field(a, "mPageNo"));
	}

	@Test
	public void informationOpensItsDetails() {
		InformationActivity a = open(InformationActivity.class, null);
		TestSupport.waitFor(() -> a.mDataList != null && a.mDataList.length() > 1);
		// Position 1 opens element 0, and the details screen gets that element's id.
		a.OnItemClickListener(null, null, 1, 1);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(InformationDetailsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(a.mDataList.optJSONObject(0).optString("id"), started.getStringExtra("id"));
	}
}
