/*
 * Checks the hall tab, the serve column, the service list screens and DataLoader's routing between
 * native screens and web pages, logged in as student1 against the backend server. Fragments are
 * hosted in a plain FragmentActivity, and the HallTesting helpers count and tap data rows without
 * header and footer rows. next waits for the started screen and checks its class name. Page view
 * counters are read back from the server's store to see which opens were counted.
 */
package com.zc.hsxy.phaset;

import static com.zc.hsxy.phaset.HallTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.hsxy.R;
import com.zc.hsxy.TestSupport;
import com.zc.hsxy.phaset.widget.HallHeaderModelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The hall tab and the service lists it leads to, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HallTest {

	/**
	 * Kept as class names because next compares them with the started intent's component class
	 * name.
	 */
	static final String UNI_OFFICES = "com.zc.hsxy.phaset.unioffices.UniOfficesActivity";
	static final String WEB = "com.zc.hsxy.WebViewActivity";

	@Before
	public void setUp() throws Exception {
		start("student1", "pass1");
	}

	/** The hall tab shows the hot groups and the service types; a type opens its services, "more" its group. */
	@Test
	public void hallTabShowsGroupsAndTypes() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment at once, so its views can be looked up on the next line.
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new FragmentHall()).commitNow();
		GridView types = (GridView) host.findViewById(R.id.hall_type).findViewById(R.id.gridview);
		// The type grid fills asynchronously, so the test waits for its 4 cells before checking
		// the others.
		TestSupport.waitFor(() -> types.getAdapter().getCount() == 4);
		GridView hotServers = (GridView) host.findViewById(R.id.hall_hot_server).findViewById(R.id.gridview);
		assertEquals(4, hotServers.getAdapter().getCount());
		assertEquals(3, ((GridView) host.findViewById(R.id.hall_hot_work).findViewById(R.id.gridview)).getAdapter().getCount());
		assertEquals(2, ((GridView) host.findViewById(R.id.hall_hot_course).findViewById(R.id.gridview)).getAdapter().getCount());
		assertEquals("Hot offices", ((TextView) host.findViewById(R.id.hall_hot_work).findViewById(R.id.textview_name)).getText().toString());

		// Cell 2 is the third type, which carries id "3" and name "Offices" into the service list.
		tapCell(types, 2);
		Intent list = next(host, ServiceTypeListActivity.class.getName());
		assertEquals("3", list.getStringExtra("id"));
		assertEquals("Offices", list.getStringExtra("name"));

		host.findViewById(R.id.hall_hot_work).findViewById(R.id.group_service_more).performClick();
		// The hot offices group's "more" opens the full group with hotType "2".
		assertEquals("2", next(host, ServicesMoreListActivity.class.getName()).getStringExtra("hotType"));
	}

	/** The serve column lists the service types; a type opens its services. */
	@Test
	public void serveColumnListsTypes() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentServices serve = new FragmentServices();
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, serve).commitNow();
		ListView list = find(serve.getView(), ListView.class);
		TestSupport.waitFor(() -> rows(list) == 4);
		// Row 3 counts from the first data row, past any header rows, and is type "4".
		tapRow(list, 3);
		assertEquals("4", next(host, ServiceTypeListActivity.class.getName()).getStringExtra("id"));
	}

	/** A type's services come in pages of 20; a web service opens its page and is counted, an office opens natively. */
	@Test
	public void serviceTypeListPagesAndOpensWebOrNative() throws Exception {
		ServiceTypeListActivity study = open(ServiceTypeListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ServiceTypeListActivity.class).putExtra("id", "1").putExtra("name", "Study"));
		ListView list = list(study);
		// Type 1 has 25 services: the first page shows 20 and one load-more adds the other 5.
		TestSupport.waitFor(() -> rows(list) == 20);
		loadMore(list);
		TestSupport.waitFor(() -> rows(list) == 25);

		tapRow(list, 0);
		assertTrue(next(study, WEB).getStringExtra("url").endsWith("web/service1.html"));
		// Opening a web service raises its pageView in the store from 0 to 1 asynchronously.
		TestSupport.waitFor(() -> stored("hall_services", "1").optInt("pageView") == 1);

		ServiceTypeListActivity offices = open(ServiceTypeListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ServiceTypeListActivity.class).putExtra("id", "3").putExtra("name", "Offices"));
		ListView officeList = list(offices);
		TestSupport.waitFor(() -> rows(officeList) == 2);
		tapRow(officeList, 1);
		// Office rows open UniOfficesActivity with the row's id; row 1 has id "2".
		assertEquals("2", next(offices, UNI_OFFICES).getStringExtra("id"));
	}

	/** A hot group made in code shows the entries it is given. */
	@Test
	public void hotGroupMadeInCodeShowsItsEntries() throws Exception {
		HallHeaderModelView group = new HallHeaderModelView(Robolectric.buildActivity(FragmentActivity.class).setup().get());
		// One entry given as a hot server group gives exactly one grid cell.
		group.setData(new JSONArray().put(new JSONObject().put("name", "Library")), HallHeaderModelView.GroupType_HotServer, "1");
		assertEquals(1, ((GridView) group.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	/** A load-more that failed is asked for again by the next one. */
	@Test
	public void failedLoadMoreIsAskedAgain() {
		ServiceTypeListActivity study = open(ServiceTypeListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ServiceTypeListActivity.class).putExtra("id", "1").putExtra("name", "Study"));
		ListView list = list(study);
		TestSupport.waitFor(() -> rows(list) == 20);
		// The refused load-more shows a toast and leaves 20 rows; the next one, outside the block,
		// still gets the second page and reaches 25.
		TestSupport.whileRefusing("campus/listServers", () -> {
			loadMore(list);
			TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		});
		loadMore(list);
		TestSupport.waitFor(() -> rows(list) == 25);
	}

	/** "More" of a hot group lists the whole group under the title given; an office of it opens natively. */
	@Test
	public void servicesMoreListShowsTheGroup() {
		ServicesMoreListActivity more = open(ServicesMoreListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ServicesMoreListActivity.class).putExtra("title", R.string.column_hall_work).putExtra("hotType", "2"));
		assertEquals("Hot offices", ((TextView) more.findViewById(R.id.textview_title)).getText().toString());
		ListView list = list(more);
		TestSupport.waitFor(() -> rows(list) == 4);
		tapRow(list, 0);
		assertEquals("1", next(more, UNI_OFFICES).getStringExtra("id"));
	}

	/** Routing: a native code opens its screen, else the web page; no URL opens nothing; only services are counted. */
	@Test
	public void nativeCodeOrWebRouting() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		com.model.DataLoader loader = com.model.DataLoader.getInstance();
		// nativeCode "tybs" opens UniOfficesActivity with id "7"; an unknown code with a url falls
		// back to the web page.
		loader.openNativeOrThirdWeb(host, new org.json.JSONObject("{\"id\":\"7\",\"nativeCode\":\"tybs\"}"), false);
		assertEquals("7", next(host, UNI_OFFICES).getStringExtra("id"));
		loader.openNativeOrThirdWeb(host, new org.json.JSONObject("{\"id\":\"2\",\"nativeCode\":\"OTHER\",\"url\":\"http://x/y\"}"), false);
		assertEquals("http://x/y", next(host, WEB).getStringExtra("url"));
		// An object with typeId but no url or nativeCode starts nothing, but its pageView is still
		// counted.
		loader.openNativeOrThirdWeb(host, new org.json.JSONObject("{\"id\":\"3\",\"typeId\":\"1\"}"), false);
		TestSupport.waitFor(() -> stored("hall_services", "3").optInt("pageView") == 1);
		assertEquals(null, org.robolectric.Shadows.shadowOf(host).getNextStartedActivity());
		// The native open of id 7 left its counter at 0.
		assertEquals(0, stored("hall_services", "7").optInt("pageView"));
	}
}
