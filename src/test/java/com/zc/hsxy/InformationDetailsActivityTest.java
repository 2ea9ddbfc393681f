/*
 * Checks the information details screen as DataLoader.openResource opens it with kind 4, reading
 * the screen's private fields once its header title is filled. One test checks the title, the
 * comment count, the two-picture gallery with its viewer's page tag, and a favourites add followed
 * by a second add. The other tests put a comment with a null toUser into the loaded list, open
 * item 3 to see both comment bar groups hidden, and open a home-list row by its ownerResource.
 * setUp starts the backend and grants the declared permissions before any screen opens.
 */
package com.zc.hsxy;

import static com.zc.hsxy.DetailsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.model.DataLoader;
import com.util.AutoGallery;
import com.util.ContentAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class InformationDetailsActivityTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
		// the user allows the storage the screen asks for, as the app declares it
		com.zc.hsxy.host.Start.allowDeclaredPermissions();
	}

	@Test
	public void openedByOpenResourceShowsPicturesAndFavorites() throws Exception {
		// The favourites steps at the end need a user; the other tests here don't call login.
		login("student1", "pass1");
		Activity host = host();
		// Kind 4 with id "1" selects the item whose title and counts are asserted below; follow
		// then picks up the activity that openResource started from host.
		DataLoader.getInstance().openResource(host, 4, new JSONObject().put("id", "1").put("styleCode", 1));
		InformationDetailsActivity a = follow(host, InformationDetailsActivity.class);
		// A non-null header alone is not enough: the wait also needs a non-empty title, so the
		// asserts below don't read an unfilled view.
		TestSupport.waitFor(() -> field(a, "mHeaderView") != null && text(field(a, "mHeaderView"), R.id.textview_title).length() > 0);
		View header = field(a, "mHeaderView");
		assertEquals("New library opening hours", text(header, R.id.textview_title));
		assertEquals("Comments (1)", text(header, R.id.tv_comment_num));

		AutoGallery gallery = (AutoGallery) header.findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		// Clicking position 1 opens the viewer on the second picture, so its tag reads "2/2", that
		// is position + 1 over the adapter count of 2.
		gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
		Dialog viewer = ShadowDialog.getLatestDialog();
		assertEquals("2/2", text(viewer.findViewById(android.R.id.content), R.id.tv_pagetag));
		viewer.dismiss();

		a.findViewById(R.id.ico_share).performClick();
		// The first add succeeds, and the same choice made again is refused as a duplicate, so the
		// favourite must be kept between the two clicks.
		choose("收藏");
		waitForToast("Added to your favourites");
		a.findViewById(R.id.ico_share).performClick();
		choose("收藏");
		waitForToast("Already in your favourites");
	}

	@Test
	public void aCommentWithANullReplyTargetIsShown() throws Exception {
		Activity host = host();
		DataLoader.getInstance().openResource(host, 4, new JSONObject().put("id", "1").put("styleCode", 1));
		InformationDetailsActivity a = follow(host, InformationDetailsActivity.class);
		TestSupport.waitFor(() -> field(a, "mCommentArr") != null);
		JSONArray comments = field(a, "mCommentArr");
		// This overwrites index 0 of the array the screen loaded, so the adapter call below
		// renders the new object without a reload.
		comments.put(0, new JSONObject("{\"id\":\"9\",\"content\":\"Hello\",\"fromUser\":{\"id\":\"2\",\"nickName\":\"hanmei\"},\"toUser\":null}"));
		ContentAdapter adapter = field(a, "mListAdapter");
		// A null convertView makes the adapter build a fresh row, and the title must still end
		// with the content.
		assertTrue(text(adapter.getView(0, null, null), R.id.textview_title).endsWith("Hello"));
	}

	@Test
	public void closedCommentsHideTheCommentBar() throws Exception {
		Activity host = host();
		// Unlike the first test, no styleCode is sent here.
		DataLoader.getInstance().openResource(host, 4, new JSONObject().put("id", "3"));
		InformationDetailsActivity a = follow(host, InformationDetailsActivity.class);
		TestSupport.waitFor(() -> field(a, "mHeaderView") != null && text(field(a, "mHeaderView"), R.id.textview_title).length() > 0);
		assertEquals(View.GONE, a.findViewById(R.id.group_comment_default).getVisibility());
		assertTrue(a.findViewById(R.id.group_comment_num).getVisibility() == View.GONE);
	}

	@Test
	public void aHomeRowOfAnotherPartOpensAsItsResource() throws Exception {
		JSONObject row = new JSONObject().put("id", "900").put("ownerResource", 4).put("name", "Sports day results").put("digest", "All the winners");
		backend.DetailsApi.server.list("start_homeItems").put(row);
		Activity host = host();
		// The row's own ownerResource (4) is passed as the kind, as when a home row from another
		// section is opened.
		DataLoader.getInstance().openResource(host, row.getInt("ownerResource"), row);
		InformationDetailsActivity a = follow(host, InformationDetailsActivity.class);
		TestSupport.waitFor(() -> field(a, "mHeaderView") != null && text(field(a, "mHeaderView"), R.id.textview_title).length() > 0);
		assertEquals("Sports day results", text(field(a, "mHeaderView"), R.id.textview_title));
	}
}
