/*
 * Checks the person page, reached either from a post's author or by user id, and the own-account
 * screen. The first test goes from a post's header image to its author's page, then follows, adds
 * a friend and opens the album, checking both the screen and the backend lists. The second test
 * logs in as two users in turn. teacher1 adds user 3, which only files a request awaiting
 * approval; student1, who sees the remove button, removes user 3 through a confirm dialog.
 */
package com.zc.hsxy;

import static com.zc.hsxy.DetailsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.DetailsApi;

@RunWith(RobolectricTestRunner.class)
public class PersonPageActivityTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
	}

	/**
	 * Sets the package and class explicitly and the user id in "id", and returns only once the
	 * user name text is non-empty, so callers read a loaded page.
	 */
	private PersonPageActivity open(String userId) {
		Intent intent = new Intent().setClassName("com.zc.hsxy", PersonPageActivity.class.getName()).putExtra("id", userId);
		PersonPageActivity p = Robolectric.buildActivity(PersonPageActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> text(p.findViewById(android.R.id.content), R.id.user_name).length() > 0);
		return p;
	}

	@Test
	public void postAuthorsPageFollowsAddsFriendAndShowsAlbum() throws Exception {
		login("student1", "pass1");
		// The key resouceType is used exactly as written here; 9 is the same value
		// PostDetailsActivityTest opens posts with.
		Intent post = new Intent().setClassName("com.zc.hsxy", PostDetailsActivity.class.getName()).putExtra("id", "1").putExtra("resouceType", 9);
		PostDetailsActivity details = Robolectric.buildActivity(PostDetailsActivity.class, post).setup().get();
		TestSupport.waitFor(() -> field(details, "mHeaderObj") != null);
		// The handler is called directly with a null view, and follow then takes the page it
		// started.
		details.onHeaderImgClick(null);
		PersonPageActivity p = follow(details, PersonPageActivity.class);
		TestSupport.waitFor(() -> "hanmei".equals(text(p.findViewById(android.R.id.content), R.id.user_name)));
		GridView album = (GridView) p.findViewById(R.id.photo_album);
		// The page shows four album items, against five on the full album screen below.
		TestSupport.waitFor(() -> album.getAdapter().getCount() == 4);

		p.findViewById(R.id.btn_atten_friend).performClick();
		// The button reads "Unfollow" once the follow has gone through.
		TestSupport.waitFor(() -> "Unfollow".equals(text(p.findViewById(android.R.id.content), R.id.btn_atten_friend)));

		p.findViewById(R.id.btn_add_friend).performClick();
		// For user 2 the add goes through at once: the add button is swapped for send-message, and
		// the pair is stored as userId 1, friendId 2.
		TestSupport.waitFor(() -> p.findViewById(R.id.btn_send_msg).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, p.findViewById(R.id.btn_add_friend).getVisibility());
		assertTrue(DetailsApi.server.list("details_friends").toString().contains("{\"userId\":\"1\",\"friendId\":\"2\"}"));

		p.findViewById(R.id.photo_album_layout).performClick();
		AlbumActivity albumPage = follow(p, AlbumActivity.class);
		GridView grid = (GridView) albumPage.findViewById(R.id.gridview_album);
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 5);
	}

	@Test
	public void friendWhoNeedsApprovalGetsARequestAndFriendsCanBeRemoved() throws Exception {
		login("teacher1", "pass2");
		PersonPageActivity p = open("3");
		// For user 3 the click only files a request, so one entry appears in
		// details_friend_requests.
		p.findViewById(R.id.btn_add_friend).performClick();
		waitForToast("Friend request sent, waiting for approval");
		assertEquals(1, DetailsApi.server.list("details_friend_requests").length());

		// A second login within the same test, with the page opened again so it loads for the new
		// user.
		login("student1", "pass1");
		PersonPageActivity friend = open("3");
		assertEquals(View.VISIBLE, friend.findViewById(R.id.btn_delete_friend).getVisibility());
		friend.findViewById(R.id.btn_delete_friend).performClick();
		android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// The removal only runs after the confirm dialog's positive button is pressed; the page
		// then finishes and the friends list ends empty.
		ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("Friend removed");
		assertTrue(friend.isFinishing());
		assertEquals(0, DetailsApi.server.list("details_friends").length());
	}

	@Test
	public void ownAccountShowsTheLoggedInUser() {
		login("student1", "pass1");
		// Built with no intent: the screen shows the logged-in user's nickname and account.
		Activity a = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		assertEquals("lilei", text(a.findViewById(android.R.id.content), R.id.user_name));
		assertEquals("student1", text(a.findViewById(android.R.id.content), R.id.user_account));
	}
}
