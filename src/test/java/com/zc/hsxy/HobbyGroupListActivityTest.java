/*
 * Tests hobby group 1 both in HobbyGroupListActivity and in a HobbyGroupListFragment hosted alone
 * on a BaseActivity, against the local backend. Helpers open the group and wait for rows, and they
 * read the first fragment's mDataArr through SchoolmateTesting.field. Two scenarios run on either
 * screen: a refused load-more followed by a refresh, and publishing after the group request was
 * refused. The first publish tap starts PublishProtocolActivity, and the test hands its RESULT_OK
 * back with receiveResult. After that, PublishActivity opens carrying the group id, and later taps
 * open it at once.
 */
package com.zc.hsxy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.layout.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** A hobby group: its posts, follow and unfollow, and publishing a post after the rules. */
@RunWith(RobolectricTestRunner.class)
public class HobbyGroupListActivityTest {

	/**
	 * This is set by openGroup or directly by a test, and publishWithoutTheGroup receives it when
	 * the group failed to load.
	 */
	HobbyGroupListActivity mGroup;
	/**
	 * The group screen's pullto_listview, assigned together with mGroup in openGroup.
	 */
	ListView mList;

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
	}

	void openGroup(String id) {
		mGroup = SchoolmateTesting.open(HobbyGroupListActivity.class, new Intent().putExtra("id", id));
		mList = (ListView) mGroup.findViewById(R.id.pullto_listview);
		// Any row at all means the first page of posts has loaded.
		SchoolmateTesting.waitFor(() -> SchoolmateTesting.rows(mList) > 0);
	}

	String text(int id) {
		return ((TextView) mGroup.findViewById(id)).getText().toString();
	}

	JSONArray posts() {
		// The first fragment holds the group's posts, and its mDataArr is read through
		// SchoolmateTesting.field.
		NewHobbyGroupListFragment page = (NewHobbyGroupListFragment) mGroup.mFragments[0];
		return SchoolmateTesting.field(page, "mDataArr");
	}

	/** A screen opened for group id that shows the group's posts in a HobbyGroupListFragment of tab 0. */
	static FragmentActivity groupPage(String id) {
		HobbyGroupListFragment page = new HobbyGroupListFragment();
		page.setTabType(0);
		FragmentActivity screen = Robolectric.buildActivity(BaseActivity.class, new Intent().putExtra("id", id)).setup().get();
		// commitNow attaches the fragment synchronously, so its views exist when this method
		// returns.
		screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		return screen;
	}

	/** A load-more of list fails, then the list is refreshed: it shows the first page once. */
	static void failLoadMoreThenRefresh(PullToRefreshListView list) {
		// The row count before the failure is what the list must show again after the refresh.
		int rows = SchoolmateTesting.rows(list);
		// Only listPosts is refused, so the footer tap fails while every other request is still
		// answered.
		TestSupport.whileRefusing("hobbygroup/listPosts", () -> {
			list.findViewById(R.id.pulltorefresh_footer_content).performClick();
			SchoolmateTesting.waitFor(() -> list.findViewById(R.id.pulltorefresh_footer_progress).getVisibility() == View.GONE);
		});
		list.startRefresh();
		SchoolmateTesting.waitFor(() -> list.findViewById(R.id.pulltorefresh_header_content).getVisibility() == View.GONE);
		assertEquals(rows, SchoolmateTesting.rows(list));
	}

	/** On a group page whose group failed to load, publishing and a login change go by the screen's group id. */
	static void publishWithoutTheGroup(FragmentActivity screen) {
		// While the rules are not yet accepted, the bottom tap starts PublishProtocolActivity.
		screen.findViewById(R.id.bottom).performClick();
		Intent rules = SchoolmateTesting.next(screen, PublishProtocolActivity.class);
		PublishProtocolActivity protocol = SchoolmateTesting.open(PublishProtocolActivity.class, rules);
		// Checking group_check enables continue, which finishes the protocol screen.
		protocol.findViewById(R.id.group_check).performClick();
		protocol.findViewById(R.id.textview_continue).performClick();
		// The protocol's OK is delivered to the screen explicitly with receiveResult, which makes
		// it start PublishActivity.
		shadowOf(screen).receiveResult(rules, Activity.RESULT_OK, null);
		// The id "1" can only come from the screen's own id extra, since the group itself never
		// loaded.
		assertEquals("1", SchoolmateTesting.next(screen, PublishActivity.class).getStringExtra("hobbyGroupId"));
		// the rules are accepted now: publishing opens at once
		screen.findViewById(R.id.bottom).performClick();
		assertEquals("1", SchoolmateTesting.next(screen, PublishActivity.class).getStringExtra("hobbyGroupId"));
		// A LoginStateChange broadcast makes the screen load the group again, and the name
		// "Badminton" appearing shows that the reload succeeded.
		screen.sendBroadcast(new Intent("LoginStateChange"));
		SchoolmateTesting.waitFor(() -> "Badminton".equals(((TextView) screen.findViewById(R.id.textview_name)).getText().toString()));
	}

	@Test
	public void refreshAfterAFailedLoadMoreListsThePostsOnce() {
		openGroup("1");
		// The same scenario runs first on the activity and then on the fragment page, which shows
		// 13 rows once loaded.
		failLoadMoreThenRefresh((PullToRefreshListView) mList);
		FragmentActivity page = groupPage("1");
		PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.pullto_listview);
		SchoolmateTesting.waitFor(() -> SchoolmateTesting.rows(list) == 13);
		failLoadMoreThenRefresh(list);
	}

	@Test
	public void groupThatFailedToLoadStillPublishes() {
		SchoolmateTesting.login("alumnus1", "pass3");
		// getHobbyGroup is refused while the screen opens, and the resulting toast is the wait for
		// that failure.
		TestSupport.whileRefusing("hobbygroup/getHobbyGroup", () -> {
			mGroup = SchoolmateTesting.open(HobbyGroupListActivity.class, new Intent().putExtra("id", "1"));
			SchoolmateTesting.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		});
		publishWithoutTheGroup(mGroup);
	}

	@Test
	public void groupPageThatFailedToLoadStillPublishes() {
		SchoolmateTesting.login("alumnus1", "pass3");
		// A one-element array lets the lambda pass the built page out.
		FragmentActivity[] page = new FragmentActivity[1];
		TestSupport.whileRefusing("hobbygroup/getHobbyGroup", () -> {
			page[0] = groupPage("1");
			SchoolmateTesting.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		});
		publishWithoutTheGroup(page[0]);
	}

	@Test
	public void postsAndFollow() {
		SchoolmateTesting.login("alumnus1", "pass3");
		openGroup("1");
		assertEquals(13, SchoolmateTesting.rows(mList));
		assertEquals("Badminton", text(R.id.textview_name));
		assertEquals("Badminton", text(R.id.textview_title));
		// Group 1 starts at 20 followers; following raises it to 21, and the second tap brings the
		// button back to Follow.
		assertEquals("20 followers", text(R.id.textview_count));

		mGroup.findViewById(R.id.textview_attention).performClick();
		SchoolmateTesting.waitFor(() -> text(R.id.textview_attention).equals("Unfollow"));
		assertEquals("21 followers", text(R.id.textview_count));
		mGroup.findViewById(R.id.textview_attention).performClick();
		SchoolmateTesting.waitFor(() -> text(R.id.textview_attention).equals("Follow"));

		// a post opens its details: the third row after the list's and the group's headers
		SchoolmateTesting.tap(mList, 4);
		// Position 4 in the list maps to mDataArr index 2, an offset of two for the two headers.
		Intent details = SchoolmateTesting.next(mGroup, PostDetailsActivity.class);
		assertEquals(posts().optJSONObject(2).optString("id"), details.getStringExtra("id"));
	}

	@Test
	public void followAndOwnPostsAskForLogin() {
		openGroup("1");
		// Without a login, follow starts LoginActivity, while the own-posts tab shows an alert
		// instead.
		mGroup.findViewById(R.id.textview_attention).performClick();
		SchoolmateTesting.next(mGroup, LoginActivity.class);
		mGroup.findViewById(R.id.textview_tab1).performClick();
		// ProgressDialog is a subclass of AlertDialog, so it is excluded to reach the login
		// prompt.
		SchoolmateTesting.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertEquals("Please log in first", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void publishAfterAcceptingTheRules() {
		SchoolmateTesting.login("alumnus1", "pass3");
		openGroup("1");
		mGroup.findViewById(R.id.bottom).performClick();
		ShadowActivity shadow = shadowOf(mGroup);
		Intent rules = SchoolmateTesting.next(mGroup, PublishProtocolActivity.class);
		PublishProtocolActivity protocol = SchoolmateTesting.open(PublishProtocolActivity.class, rules);
		// Continue stays disabled until group_check is tapped.
		assertEquals(false, protocol.findViewById(R.id.textview_continue).isEnabled());
		protocol.findViewById(R.id.group_check).performClick();
		protocol.findViewById(R.id.textview_continue).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(protocol).getResultCode());
		// Handing back the protocol's OK makes the group start PublishActivity with the group id.
		shadow.receiveResult(rules, Activity.RESULT_OK, null);

		Intent publishIntent = SchoolmateTesting.next(mGroup, PublishActivity.class);
		assertEquals("1", publishIntent.getStringExtra("hobbyGroupId"));
		PublishActivity publish = SchoolmateTesting.open(PublishActivity.class, publishIntent);
		((EditText) publish.findViewById(R.id.edit_title)).setText("Doubles on Sunday");
		((EditText) publish.findViewById(R.id.edit_content)).setText("Who wants to join?");
		publish.findViewById(R.id.textview_send).performClick();
		// Sending finishes the publish screen with RESULT_OK once the post is accepted.
		SchoolmateTesting.waitFor(publish::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());

		// Handing that OK back to the group reloads its posts: there are 14 now, and the new one
		// comes first.
		shadow.receiveResult(publishIntent, Activity.RESULT_OK, null);
		SchoolmateTesting.waitFor(() -> posts().length() == 14);
		assertEquals("Doubles on Sunday", posts().optJSONObject(0).optString("name"));
		// the rules are asked once
		mGroup.findViewById(R.id.bottom).performClick();
		SchoolmateTesting.next(mGroup, PublishActivity.class);
	}
}
