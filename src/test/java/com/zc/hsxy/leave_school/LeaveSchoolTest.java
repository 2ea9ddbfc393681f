/*
 * Drives the leave-school home screen against the running backend once student1 is logged in. It
 * waits for the single module group, checks that its grid has three entries, and checks the screen
 * each entry opens. It then opens the service list from the intent the second entry built, and
 * checks the page its second row starts. Each click is read back with the shadow's next started
 * activity, which takes that intent off the queue, so every click is followed by exactly one read,
 * in order.
 */
package com.zc.hsxy.leave_school;

import static com.zc.hsxy.AccountTesting.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zc.hsxy.AccountTesting;
import com.zc.hsxy.OnlineConsultActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.TestSupport;
import com.zc.hsxy.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Leaving school: its modules open a service page, a list of services or the consultation. */
@RunWith(RobolectricTestRunner.class)
public class LeaveSchoolTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
		AccountTesting.login("student1", "pass1");
	}

	@Test
	public void modulesOpenTheirPagesAndServiceLists() {
		LeaveSchoolHomeActivity home = open(LeaveSchoolHomeActivity.class, null);
		ViewGroup group = (ViewGroup) home.findViewById(R.id.group_content);
		// The modules arrive from the server, so the grid exists only after the group holds its
		// one child view.
		TestSupport.waitFor(() -> group.getChildCount() == 1);
		AdapterView<?> grid = (AdapterView<?>) group.getChildAt(0).findViewById(R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(1L, page.getLongExtra("leaveSchoolId", -1));
		grid.performItemClick(null, 2, 2);
		assertEquals(OnlineConsultActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		grid.performItemClick(null, 1, 1);
		Intent services = shadowOf(home).getNextStartedActivity();
		assertEquals(2L, services.getLongExtra("id", -1));

		LeaveSchoolServiceListActivity list = open(LeaveSchoolServiceListActivity.class, services);
		TestSupport.waitFor(() -> list.mDataList != null && list.mDataList.length() == 2);
		// Called directly on the screen rather than through a list view; with two services loaded,
		// position 2 gives a page whose leaveSchoolId is 12.
		list.OnItemClickListener(null, null, 2, 2);
		assertEquals(12L, shadowOf(list).getNextStartedActivity().getLongExtra("leaveSchoolId", -1));
	}
}
