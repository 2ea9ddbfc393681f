package com.zc.hsxy.phaset_unlinkage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.hsxy.HobbyGroupListActivity;
import com.zc.hsxy.MyClassmateHobbyGroupFragment;
import com.zc.hsxy.R;
import com.zc.hsxy.SchoolmateTesting;
import com.zc.hsxy.phaset.FragmentInformation;
import com.zc.hsxy.phaset.FragmentSchoolmateHomepage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The Schoolmate tab: the schoolmate centre's columns become its pages. */
@RunWith(RobolectricTestRunner.class)
public class FragmentSchoolmateTest {

	FragmentActivity mHost;

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
	}

	<T extends Fragment> T page(Class<T> cls) {
		Object[] found = new Object[1];
		SchoolmateTesting.waitFor(() -> {
			for (Fragment f : mHost.getSupportFragmentManager().getFragments())
				if (cls.isInstance(f) && f.getView() != null)
					found[0] = f;
			return found[0] != null;
		});
		return cls.cast(found[0]);
	}

	ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.pullto_listview);
	}

	@Test
	public void columnsArePagesAndPlateOpensGroup() {
		FragmentSchoolmate tab = new FragmentSchoolmate();
		mHost = SchoolmateTesting.host(tab);
		ViewGroup strip = (ViewGroup) ((ViewGroup) tab.getView().findViewById(R.id.view_pagersliding)).getChildAt(0);
		SchoolmateTesting.waitFor(() -> strip.getChildCount() == 5);
		assertEquals("Casual", ((TextView) strip.getChildAt(0)).getText().toString());
		assertEquals("Schoolmates", ((TextView) tab.getView().findViewById(R.id.textview_channel_name)).getText().toString());

		// the first column is the casual feed, filled from stumessage/getHomePage
		ListView feed = list(page(FragmentSchoolmateHomepage.class));
		SchoolmateTesting.waitFor(() -> SchoolmateTesting.rows(feed) == 20);

		// the post icon switches to the plate column: its hobby groups
		page(FragmentSchoolmateHomepage.class).getView().findViewById(R.id.view_icon_post).performClick();
		ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.view_pager);
		SchoolmateTesting.waitFor(() -> pager.getCurrentItem() == 3);
		ListView groups = list(page(MyClassmateHobbyGroupFragment.class));
		SchoolmateTesting.waitFor(() -> SchoolmateTesting.rows(groups) == 3);
		SchoolmateTesting.tap(groups, 2);
		assertEquals("2", SchoolmateTesting.next(mHost, HobbyGroupListActivity.class).getStringExtra("id"));

		// a channel_1 column is an information page with its banner
		strip.getChildAt(4).performClick();
		SchoolmateTesting.waitFor(() -> pager.getCurrentItem() == 4);
		ListView news = list(page(FragmentInformation.class));
		SchoolmateTesting.waitFor(() -> SchoolmateTesting.rows(news) == 6);
		assertTrue(news.getHeaderViewsCount() >= 2);
	}
}
