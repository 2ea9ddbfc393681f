package com.zc.hsxy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** A hobby group: its posts, follow and unfollow, and publishing a post after the rules. */
@RunWith(RobolectricTestRunner.class)
public class HobbyGroupListActivityTest {

	HobbyGroupListActivity mGroup;
	ListView mList;

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
	}

	void openGroup(String id) {
		mGroup = SchoolmateTesting.open(HobbyGroupListActivity.class, new Intent().putExtra("id", id));
		mList = (ListView) mGroup.findViewById(R.id.pullto_listview);
		SchoolmateTesting.waitFor(() -> SchoolmateTesting.rows(mList) > 0);
	}

	String text(int id) {
		return ((TextView) mGroup.findViewById(id)).getText().toString();
	}

	JSONArray posts() {
		NewHobbyGroupListFragment page = (NewHobbyGroupListFragment) mGroup.mFragments[0];
		return SchoolmateTesting.field(page, "mDataArr");
	}

	@Test
	public void postsAndFollow() {
		SchoolmateTesting.login("alumnus1", "pass3");
		openGroup("1");
		assertEquals(13, SchoolmateTesting.rows(mList));
		assertEquals("Badminton", text(R.id.textview_name));
		assertEquals("Badminton", text(R.id.textview_title));
		assertEquals("20 followers", text(R.id.textview_count));

		mGroup.findViewById(R.id.textview_attention).performClick();
		SchoolmateTesting.waitFor(() -> text(R.id.textview_attention).equals("Unfollow"));
		assertEquals("21 followers", text(R.id.textview_count));
		mGroup.findViewById(R.id.textview_attention).performClick();
		SchoolmateTesting.waitFor(() -> text(R.id.textview_attention).equals("Follow"));

		// a post opens its details: the third row after the list's and the group's headers
		SchoolmateTesting.tap(mList, 4);
		Intent details = SchoolmateTesting.next(mGroup, PostDetailsActivity.class);
		assertEquals(posts().optJSONObject(2).optString("id"), details.getStringExtra("id"));
	}

	@Test
	public void followAndOwnPostsAskForLogin() {
		openGroup("1");
		mGroup.findViewById(R.id.textview_attention).performClick();
		SchoolmateTesting.next(mGroup, LoginActivity.class);
		mGroup.findViewById(R.id.textview_tab1).performClick();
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
		assertEquals(false, protocol.findViewById(R.id.textview_continue).isEnabled());
		protocol.findViewById(R.id.group_check).performClick();
		protocol.findViewById(R.id.textview_continue).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(protocol).getResultCode());
		shadow.receiveResult(rules, Activity.RESULT_OK, null);

		Intent publishIntent = SchoolmateTesting.next(mGroup, PublishActivity.class);
		assertEquals("1", publishIntent.getStringExtra("hobbyGroupId"));
		PublishActivity publish = SchoolmateTesting.open(PublishActivity.class, publishIntent);
		((EditText) publish.findViewById(R.id.edit_title)).setText("Doubles on Sunday");
		((EditText) publish.findViewById(R.id.edit_content)).setText("Who wants to join?");
		publish.findViewById(R.id.textview_send).performClick();
		SchoolmateTesting.waitFor(publish::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());

		shadow.receiveResult(publishIntent, Activity.RESULT_OK, null);
		SchoolmateTesting.waitFor(() -> posts().length() == 14);
		assertEquals("Doubles on Sunday", posts().optJSONObject(0).optString("name"));
		// the rules are asked once
		mGroup.findViewById(R.id.bottom).performClick();
		SchoolmateTesting.next(mGroup, PublishActivity.class);
	}
}
