/*
 * Opens PostDetailsActivity as the hobby group lists do. The tests check the header, the report
 * and in-app-friend entries of the share menu, the row of a comment with a null toUser, and the
 * picture group of an HTML post. open waits for the private mHeaderObj, so each test starts with
 * the post loaded. The null-reply test wraps the server's comment handler and puts the original
 * back in finally, so later tests get the unchanged comments.
 */
package com.zc.hsxy;

import static com.zc.hsxy.DetailsTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.DetailsApi;

@RunWith(RobolectricTestRunner.class)
public class PostDetailsActivityTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
	}

	/** As the hobby group lists open a post. */
	private PostDetailsActivity open(String id) {
		// The key resouceType is used exactly as written, with 9 as the value.
		Intent intent = new Intent().setClassName("com.zc.hsxy", PostDetailsActivity.class.getName()).putExtra("id", id).putExtra("resouceType", 9);
		PostDetailsActivity p = Robolectric.buildActivity(PostDetailsActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> field(p, "mHeaderObj") != null);
		return p;
	}

	@Test
	public void postReportGoesToItsAuthorAndFriendsAreOffered() throws Exception {
		login("student1", "pass1");
		PostDetailsActivity p = open("1");
		android.view.View header = field(p, "mHeaderView");
		assertEquals("hanmei", text(header, R.id.textview_owner));
		assertEquals("Anyone up for badminton?", text(header, R.id.textview_title));

		p.findViewById(R.id.ico_share).performClick();
		choose("举报");
		android.app.Dialog report = ShadowDialog.getLatestDialog();
		((android.view.ViewGroup) report.findViewById(R.id.group_report_reasons)).getChildAt(0).performClick();
		waitForToast("Report sent");
		JSONObject saved = DetailsApi.server.list("details_reports").getJSONObject(0);
		// The stored report carries the post author's id as toUserId, the post id as resourceId,
		// and the first reason's text as content.
		assertEquals("2", saved.getString("toUserId"));
		assertEquals("1", saved.getString("resourceId"));
		assertEquals("Advertising", saved.getString("content"));

		p.findViewById(R.id.ico_share).performClick();
		choose("应用内好友");
		ContactListActivity contacts = follow(p, ContactListActivity.class);
		ListView list = (ListView) contacts.findViewById(R.id.listview_contacts);
		// The in-app friends entry opens the contacts list, where student1 has exactly one friend,
		// wangfang.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("wangfang", contacts.mFriends.getJSONObject(0).getString("nickName"));
	}

	@Test
	public void plainCommentWhoseReplyTargetIsNullIsShown() throws Exception {
		// The original handler is kept so the wrapper can call it and finally can restore it.
		BackendServer.Handler comments = DetailsApi.server.handler("discuss/listDiscussions");
		DetailsApi.server.on("discuss/listDiscussions", req -> {
			JSONObject answer = (JSONObject) comments.handle(req);
			// Only the first comment's toUser becomes JSON null; the rest of the answer passes
			// through unchanged.
			answer.getJSONArray("items").getJSONObject(0).put("toUser", JSONObject.NULL);
			return answer;
		});
		try {
			PostDetailsActivity p = open("1");
			ListView list = (ListView) p.findViewById(R.id.pullto_listview);
			TestSupport.waitFor(() -> field(p, "mCommentArr") != null);
			android.widget.ListAdapter adapter = list.getAdapter();
			// The first row after the header views is that comment, and its title must still end
			// with the content after a colon.
			assertEquals(true, text(row(list, adapter, list.getHeaderViewsCount()), R.id.textview_title).endsWith(": I can play."));
		} finally {
			// Restoring in finally undoes the override even when an assertion fails, because
			// DetailsApi.server is static and later tests use it.
			DetailsApi.server.on("discuss/listDiscussions", comments);
		}
	}

	@Test
	public void htmlPostLeavesItsInlinePictureOutOfTheList() {
		PostDetailsActivity p = open("2");
		com.layout.ImageListGroup pictures = field(p, "mImageListGroup");
		// Post 2's inline picture stays out of the group, which leaves exactly one child.
		assertEquals(1, pictures.getChildCount());
	}
}
