/*
 * Opens FragmentEnrol the way the app does and checks its header: user name, next step and the
 * transact, guide and key tiles, each judged by the intent it starts. The first test goes through
 * DataLoader.openNativeOrThirdWeb with nativeCode ENROL, opens the intent that results as
 * EnrolActivity and finds the fragment in its content layout. Both tests advance the main looper
 * 400 ms and wait for the header to show before reading it. The second test clears the login that
 * setUp made and checks the logged-out header.
 */
package com.zc.hsxy.phaset.enrollment.fragment;

import static com.zc.hsxy.AccountTesting.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zc.hsxy.AccountTesting;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.TestSupport;
import com.model.DataLoader;
import com.zc.hsxy.phaset.enrollment.activity.EnrolActivity;
import com.zc.hsxy.phaset.enrollment.activity.NewcomersCheckInLiveActivity;
import com.zc.hsxy.phaset.enrollment.activity.NewcomersDormitoryCheckInActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** The enrolment page as its native code opens it: user, next step and the tiles. */
@RunWith(RobolectricTestRunner.class)
public class FragmentEnrolTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
		AccountTesting.login("student1", "pass1");
	}

	@Test
	public void showsTheNextStepAndTheTilesOpenTheirScreens() throws Exception {
		// the service whose native code is ENROL opens the page
		BaseActivity from = open(BaseActivity.class, null);
		DataLoader.getInstance().openNativeOrThirdWeb(from, new JSONObject().put("nativeCode", "ENROL"), false);
		// The intent started by openNativeOrThirdWeb is opened as the enrolment host.
		EnrolActivity host = open(EnrolActivity.class, shadowOf(from).getNextStartedActivity());
		FragmentEnrol enrol = (FragmentEnrol) host.getSupportFragmentManager().findFragmentById(R.id.layout_content);
		// Moves the main looper clock 400 ms on so tasks posted with a delay up to that run before
		// the header wait.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		TestSupport.waitFor(() -> enrol.mHeaderView.getVisibility() == View.VISIBLE);
		TextView next = (TextView) enrol.mHeaderView.findViewById(R.id.tv_next_or_finish);
		// The next step is named from the server's reply, here "Campus card".
		assertEquals(host.getString(R.string.enrol_enroll_next, "Campus card"), next.getText().toString());
		assertEquals("Li Lei", ((TextView) enrol.mHeaderView.findViewById(R.id.tv_name)).getText().toString());

		enrol.mHeaderView.findViewById(R.id.group_transact).performClick();
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(NewcomersCheckInLiveActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Campus card", started.getStringExtra("nextName"));
		enrol.mHeaderView.findViewById(R.id.group_guide).performClick();
		// The guide tile opens its screen with type 2.
		assertEquals(2, shadowOf(host).getNextStartedActivity().getIntExtra("type", 0));
		enrol.mHeaderView.findViewById(R.id.group_getkey).performClick();
		started = shadowOf(host).getNextStartedActivity();
		assertEquals(NewcomersDormitoryCheckInActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("ZDY_014", started.getStringExtra("code"));
		// The key tile passes its own code ZDY_014 and the bed step's code HS_004.
		assertEquals("HS_004", started.getStringExtra("ssxzcode"));

		// a list reply whose next step is null: the key tile still opens its screen
		((JSONObject) TestSupport.field(enrol, "mDataObj")).put("nextTache", JSONObject.NULL);
		// mDataObj is changed in place through reflection, so this click sees the null next step.
		enrol.mHeaderView.findViewById(R.id.group_getkey).performClick();
		assertEquals(NewcomersDormitoryCheckInActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedOutShowsTheLoginEntryAndTheKeyTileStillOpens() {
		// Undoes setUp's login so the header shows the logged-out entry.
		DataLoader.getInstance().clearLogin();
		EnrolActivity host = open(EnrolActivity.class, null);
		FragmentEnrol enrol = (FragmentEnrol) host.getSupportFragmentManager().findFragmentById(R.id.layout_content);
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		TestSupport.waitFor(() -> enrol.mHeaderView.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, enrol.mHeaderView.findViewById(R.id.group_unlogin).getVisibility());
		assertEquals(View.GONE, enrol.mHeaderView.findViewById(R.id.group_usermsg).getVisibility());
		enrol.mHeaderView.findViewById(R.id.group_getkey).performClick();
		assertEquals(NewcomersDormitoryCheckInActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}
}
