/*
 * Drives the schoolmate column fragments in Robolectric against the local test backend and checks
 * page size, load-more, pull to refresh, row layouts and the screens that rows open. Each test
 * builds one fragment and passes it to open, which hosts it, hands it a column object and waits
 * for the first rows. failLoadMore makes one server path refuse requests only while its block
 * runs, and takes a new toast as the sign the failure was handled. refresh waits for the adapter's
 * change notice rather than a row count, because a refresh can leave the count as it was.
 */
package com.zc.hsxy.phaset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.hsxy.CommunityActivitiesListActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.SchoolmateTesting;
import com.zc.hsxy.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The schoolmate column pages: paged lists whose rows follow the items' style codes. */
@RunWith(RobolectricTestRunner.class)
public class SchoolmateColumnsTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each fragment's first request finds the backend up.
		BackendServer.ensureRunning();
	}

	static ListView open(PageListViewPullFragment page, String column) throws Exception {
		SchoolmateTesting.host(page);
		ListView list = (ListView) page.getView().findViewById(R.id.pullto_listview);
		// FragmentPageList hands each page its column object
		page.getClass().getMethod("setColumn", JSONObject.class).invoke(page, new JSONObject(column));
		// Waits only for the first page to arrive; the tests assert exact counts themselves.
		SchoolmateTesting.waitFor(() -> SchoolmateTesting.rows(list) > 0);
		return list;
	}

	/** A load-more of page that the server refuses (its toast shown). */
	static void failLoadMore(PageListViewPullFragment page, String path) {
		// Taken before the refused request so the wait below looks for a toast newer than any
		// already shown.
		int toasts = ShadowToast.shownToastCount();
		TestSupport.whileRefusing(path, () -> {
			// Called inside the block, so this load-more hits the refused path.
			page.OnReMoreListener();
			SchoolmateTesting.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		});
	}

	/** A pull to refresh of page, waiting until its rows were redrawn. */
	static void refresh(PageListViewPullFragment page, ListView list) {
		// A one-element array because the anonymous observer cannot assign a local variable.
		boolean[] redrawn = new boolean[1];
		// Registered before the refresh so the change cannot be missed; waiting on rows instead
		// would return at once for the activities page, which has 3 rows before and after.
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				redrawn[0] = true;
			}
		});
		page.OnRefreshListener();
		SchoolmateTesting.waitFor(() -> redrawn[0]);
	}

	@Test
	public void loadMoreAppendsTheNextPage() throws Exception {
		FragmentSchoolmateHomepage feed = new FragmentSchoolmateHomepage();
		ListView list = open(feed, "{\"code\":\"ColumnCode_casual\",\"parentcode\":\"channel_4\"}");
		// The first page holds 20 rows; the footer click below brings the 5 remaining entries,
		// giving 25.
		assertEquals(20, SchoolmateTesting.rows(list));
		String first = feed.mDataList.optJSONObject(0).optString("name");

		list.findViewById(R.id.pulltorefresh_footer_content).performClick();
		SchoolmateTesting.waitFor(() -> SchoolmateTesting.rows(list) == 25);
		// Row 0 unchanged and row 20 being entry 21 show the second page was appended, not swapped
		// in.
		assertEquals(first, feed.mDataList.optJSONObject(0).optString("name"));
		assertEquals("Feed entry 21", feed.mDataList.optJSONObject(20).optString("digest"));

		// a pull to refresh starts again from page 1
		list.setSelection(0);
		feed.OnRefreshListener();
		// Back to 20 rows: the refresh dropped page 2.
		SchoolmateTesting.waitFor(() -> SchoolmateTesting.rows(list) == 20);
	}

	@Test
	public void failedLoadMoreOfTheFeedIsAskedAgainAndARefreshReplaces() throws Exception {
		FragmentSchoolmateHomepage feed = new FragmentSchoolmateHomepage();
		ListView list = open(feed, "{\"code\":\"ColumnCode_casual\"}");
		failLoadMore(feed, "stumessage/getHomePage");
		// A second load-more after the refused one still brings page 2 (20 to 25 rows), so the
		// failure did not move the page counter on.
		feed.OnReMoreListener();
		SchoolmateTesting.waitFor(() -> SchoolmateTesting.rows(list) == 25);
		failLoadMore(feed, "stumessage/getHomePage");
		// After a second refusal at 25 rows, the refresh replaces the list with page 1's 20 rows.
		refresh(feed, list);
		assertEquals(20, SchoolmateTesting.rows(list));
	}

	@Test
	public void failedLoadMoreOfActivitiesOrNewsLeavesPageOne() throws Exception {
		FragmentSchoolmateActivity activities = new FragmentSchoolmateActivity();
		ListView list = open(activities, "{\"code\":\"ColumnCode_activity\"}");
		failLoadMore(activities, "stumessage/getActivityList");
		// The refused load-more leaves the activities page on page 1.
		assertEquals(1, activities.mPageNo);
		refresh(activities, list);
		assertEquals(3, SchoolmateTesting.rows(list));

		FragmentInformation news = new FragmentInformation();
		ListView rows = open(news, "{\"code\":\"ColumnCode_xiaoyou\",\"parentcode\":\"channel_1\"}");
		failLoadMore(news, "information/getInformationList");
		assertEquals(1, news.mPageNo);
		refresh(news, rows);
		assertEquals(6, SchoolmateTesting.rows(rows));
	}

	@Test
	public void firstColumnGetsThePageOfItsChannel() throws Exception {
		FragmentPageList pages = new FragmentPageList();
		pages.setData(new JSONObject("{\"columns\":[{\"name\":\"Casual\",\"code\":\"ColumnCode_casual\",\"parentcode\":\"channel_4\"}]}"));
		SchoolmateTesting.host(pages);
		// The fragment for column 0 is chosen from its code and channel when the pager is hosted.
		assertTrue(pages.mFragment[0] instanceof FragmentSchoolmateHomepage);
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
		// Item 2 carries styleCode 3 and reports view type 2.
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
		// The tapped row's id goes to the details screen as the string extra "id".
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
