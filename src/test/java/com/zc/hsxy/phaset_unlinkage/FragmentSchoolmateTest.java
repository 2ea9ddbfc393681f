/*
 * Starts the app the way a launcher does, follows the intent the startup screen starts into the
 * frame, switches to the Schoolmate tab and checks its pager of columns: the casual feed, the
 * plate column of hobby groups and an information column. The helper page polls the host's
 * fragment manager for a fragment of a class whose view exists, and list reads that view's
 * pull-to-refresh ListView. Both helpers read mHost, so the test assigns it before calling either.
 * Data arrives from BackendServer asynchronously, so each check waits through
 * SchoolmateTesting.waitFor instead of asserting at once.
 */
package com.zc.hsxy.phaset_unlinkage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.FrameActivity;
import com.zc.hsxy.HobbyGroupListActivity;
import com.zc.hsxy.MyClassmateHobbyGroupFragment;
import com.zc.hsxy.R;
import com.zc.hsxy.SchoolmateTesting;
import com.zc.hsxy.StartupActivity;
import com.zc.hsxy.phaset.FragmentInformation;
import com.zc.hsxy.phaset.FragmentSchoolmateHomepage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The Schoolmate tab of the frame: the schoolmate centre's columns become its pages. */
@RunWith(RobolectricTestRunner.class)
public class FragmentSchoolmateTest {

	/**
	 * The frame activity the test opens; it stays null until the test assigns it, and page() reads
	 * its fragment manager.
	 */
	FragmentActivity mHost;

	@Before
	public void setUp() throws Exception {
		// The startup screen and every column request their data from this server, so it must be
		// up before any activity is built.
		BackendServer.ensureRunning();
	}

	<T extends Fragment> T page(Class<T> cls) {
		// A one-element array lets the lambda hand the match out, since a lambda may only capture
		// effectively final locals.
		Object[] found = new Object[1];
		// Fragments without a view yet are skipped, because callers go straight to getView(); if
		// several fragments match, the last one in the manager's list is kept.
		SchoolmateTesting.waitFor(() -> {
			for (Fragment f : mHost.getSupportFragmentManager().getFragments())
				if (cls.isInstance(f) && f.getView() != null)
					found[0] = f;
			return found[0] != null;
		});
		return cls.cast(found[0]);
	}

	/**
	 * Assumes the fragment's layout holds pullto_listview; the cast fails if that view is not a
	 * ListView.
	 */
	ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.pullto_listview);
	}

	@Test
	public void columnsArePagesAndPlateOpensGroup() {
		// launched as a launcher does, then the Schoolmate tab of the frame
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), StartupActivity.class.getName());
		// setup() runs the startup activity through create, start and resume, and the startup
		// activity is what starts the next screen.
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
		Intent[] next = new Intent[1];
		// The assignment inside the condition keeps the intent once getNextStartedActivity returns
		// one, which also takes it out of the shadow's queue.
		SchoolmateTesting.waitFor(() -> (next[0] = shadowOf(startup).getNextStartedActivity()) != null);
		// The frame is built from the startup activity's own intent, so it gets whatever extras
		// startup put on it.
		mHost = SchoolmateTesting.open(FrameActivity.class, next[0]);
		((ViewGroup) mHost.findViewById(R.id.view_channel_tabbar)).getChildAt(3).performClick();
		// The click above on tab-bar child 3 selects the Schoolmate tab, and its fragment counts
		// as found only once its view exists.
		FragmentSchoolmate tab = page(FragmentSchoolmate.class);
		assertEquals(View.GONE, mHost.findViewById(R.id.group_topbar).getVisibility());
		// The sliding tab strip's first child holds one TextView per column, so its child count is
		// the number of columns.
		ViewGroup strip = (ViewGroup) ((ViewGroup) tab.getView().findViewById(R.id.view_pagersliding)).getChildAt(0);
		SchoolmateTesting.waitFor(() -> strip.getChildCount() == 5);
		assertEquals("Casual", ((TextView) strip.getChildAt(0)).getText().toString());
		assertEquals("Schoolmates", ((TextView) tab.getView().findViewById(R.id.textview_channel_name)).getText().toString());

		// the first column is the casual feed, filled from stumessage/getHomePage
		ListView feed = list(page(FragmentSchoolmateHomepage.class));
		// The feed has loaded once it shows 20 rows; on the line below, header count plus 2 is the
		// adapter position of the third data row.
		SchoolmateTesting.waitFor(() -> SchoolmateTesting.rows(feed) == 20);
		// the third entry, post 101, with the number of its comments kept
		assertEquals("1", ((TextView) feed.getAdapter().getView(feed.getHeaderViewsCount() + 2, null, feed).findViewById(R.id.tv_comment)).getText().toString());

		// the post icon switches to the plate column: its hobby groups
		page(FragmentSchoolmateHomepage.class).getView().findViewById(R.id.view_icon_post).performClick();
		// The pager belongs to the tab fragment, not to the feed page whose post icon was clicked.
		ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.view_pager);
		SchoolmateTesting.waitFor(() -> pager.getCurrentItem() == 3);
		ListView groups = list(page(MyClassmateHobbyGroupFragment.class));
		SchoolmateTesting.waitFor(() -> SchoolmateTesting.rows(groups) == 3);
		// Tapping row 2, the third hobby group, opens the group list with the id extra "2".
		SchoolmateTesting.tap(groups, 2);
		assertEquals("2", SchoolmateTesting.next(mHost, HobbyGroupListActivity.class).getStringExtra("id"));

		// a channel_1 column is an information page with its banner
		strip.getChildAt(4).performClick();
		// Clicking strip child 4 selects pager item 4, the fifth column.
		SchoolmateTesting.waitFor(() -> pager.getCurrentItem() == 4);
		ListView news = list(page(FragmentInformation.class));
		SchoolmateTesting.waitFor(() -> SchoolmateTesting.rows(news) == 6);
		// The information page shows its banner as a list header, so at least two headers are
		// expected.
		assertTrue(news.getHeaderViewsCount() >= 2);
	}
}
