package com.zc.hsxy.phaset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.hsxy.CommunityActivitiesListActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.SchoolmateTesting;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The schoolmate column pages: paged lists whose rows follow the items' style codes. */
@RunWith(RobolectricTestRunner.class)
public class SchoolmateColumnsTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
	}

	static ListView open(PageListViewPullFragment page, String column) throws Exception {
		SchoolmateTesting.host(page);
		ListView list = (ListView) page.getView().findViewById(R.id.pullto_listview);
		// FragmentPageList hands each page its column object
		page.getClass().getMethod("setColumn", JSONObject.class).invoke(page, new JSONObject(column));
		SchoolmateTesting.waitFor(() -> SchoolmateTesting.rows(list) > 0);
		return list;
	}

	@Test
	public void loadMoreAppendsTheNextPage() throws Exception {
		FragmentSchoolmateHomepage feed = new FragmentSchoolmateHomepage();
		ListView list = open(feed, "{\"code\":\"ColumnCode_casual\",\"parentcode\":\"channel_4\"}");
		assertEquals(20, SchoolmateTesting.rows(list));
		String first = feed.mDataList.optJSONObject(0).optString("name");

		list.findViewById(R.id.pulltorefresh_footer_content).performClick();
		SchoolmateTesting.waitFor(() -> SchoolmateTesting.rows(list) == 25);
		assertEquals(first, feed.mDataList.optJSONObject(0).optString("name"));
		assertEquals("Feed entry 21", feed.mDataList.optJSONObject(20).optString("digest"));

		// a pull to refresh starts again from page 1
		list.setSelection(0);
		feed.OnRefreshListener();
		SchoolmateTesting.waitFor(() -> SchoolmateTesting.rows(list) == 20);
	}

	@Test
	public void styleCodesPickTheRow() throws Exception {
		FragmentSchoolmateHomepage feed = new FragmentSchoolmateHomepage();
		ListView list = open(feed, "{\"code\":\"ColumnCode_casual\"}");
		ListAdapter rows = feed.mListAdapter;
		// the feed's items have styleCode 1, 2, 3, 1, ...
		View normal = rows.getView(0, null, list), img1 = rows.getView(1, null, list), img3 = rows.getView(2, null, list);
		assertNotNull(normal.findViewById(R.id.tv_digest));
		assertNull(img1.findViewById(R.id.tv_digest));
		assertNotNull(img1.findViewById(R.id.img));
		assertNotNull(img3.findViewById(R.id.img_3));
		assertEquals("Feed entry 1", ((TextView) normal.findViewById(R.id.tv_digest)).getText().toString());
		assertEquals(2, rows.getItemViewType(2));
	}

	@Test
	public void alumniActivityRowOpensItsDetails() throws Exception {
		FragmentSchoolmateActivity page = new FragmentSchoolmateActivity();
		ListView list = open(page, "{\"code\":\"ColumnCode_activity\"}");
		assertEquals(3, SchoolmateTesting.rows(list));
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("Alumni football match", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_tag).getVisibility());
		SchoolmateTesting.tap(list, 2);
		assertEquals("202", SchoolmateTesting.next(page.getActivity(), com.zc.hsxy.ActivityDetailsActivity.class).getStringExtra("id"));
	}

	@Test
	public void communityRowOpensItsActivities() throws Exception {
		FragmentSchoolmateCommunity page = new FragmentSchoolmateCommunity();
		ListView list = open(page, "{\"code\":\"ColumnCode_community\"}");
		assertEquals(3, SchoolmateTesting.rows(list));
		SchoolmateTesting.tap(list, 2);
		assertEquals("2", SchoolmateTesting.next(page.getActivity(), CommunityActivitiesListActivity.class).getStringExtra("id"));
	}
}
