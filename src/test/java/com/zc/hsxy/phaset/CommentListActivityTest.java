/*
 * Drives the comment list screen under Robolectric against a backend server that is started before
 * each test, and checks both what the screen shows and what the server stores. The first test goes
 * from a resource's detail screen through its comment footer to the list. It then sends, replies
 * to and deletes comments and taps avatars, waiting on the adapter's row count after each step
 * because the requests finish asynchronously. The other tests cover a refresh after a refused
 * load-more, a row whose toUser is JSON null, and a delete the server refuses when it is called
 * directly through request.
 */
package com.zc.hsxy.phaset;

import static com.zc.hsxy.DetailsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.layout.CommentSpecialView;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.ActivityDetailsActivity;
import com.zc.hsxy.MyAccountActivity;
import com.zc.hsxy.PersonPageActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.TestSupport;
import com.zc.hsxy.phaset_unlinkage.CommentFooterView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import backend.BackendServer;
import backend.DetailsApi;

@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test so each one starts with the backend server up.
		BackendServer.ensureRunning();
	}

	/**
	 * Types into the comment bar, taps send, then waits until the adapter holds expectedRows; the
	 * caller passes the count expected after this send, e.g. 4 existing rows plus one send gives
	 * 5.
	 */
	private void send(CommentListActivity c, String text, int expectedRows) {
		CommentSpecialView bar = (CommentSpecialView) c.findViewById(R.id.view_comment_special);
		bar.getEditView().setText(text);
		bar.findViewById(R.id.btn_send).performClick();
		TestSupport.waitFor(() -> c.mListAdapter.getCount() == expectedRows);
	}

	@Test
	public void footerOpensListWhereCommentsAreSentRepliedAndDeleted() throws Exception {
		// Sends and deletes are made as student1, which is what makes row 0 "own" and row 2
		// someone else's later on.
		login("student1", "pass1");
		Activity host = host();
		// Resource type 3 with id "1" opens ActivityDetailsActivity, which follow picks up as the
		// next screen started from host.
		DataLoader.getInstance().openResource(host, 3, new JSONObject().put("id", "1"));
		ActivityDetailsActivity details = follow(host, ActivityDetailsActivity.class);
		// The footer field is only set once the details have loaded, so the test waits for it;
		// field reads the private member by name.
		TestSupport.waitFor(() -> field(details, "mFooterView") != null);
		CommentFooterView footer = field(details, "mFooterView");
		footer.performClick();
		CommentListActivity c = follow(details, CommentListActivity.class);
		// Resource 1 starts with four comments, and the title carries that count.
		TestSupport.waitFor(() -> c.mListAdapter.getCount() == 4);
		assertEquals("Comments (4)", title(c));

		// Each send adds one row, 4 to 5 to 6, and the title follows the count.
		send(c, "Me too", 5);
		send(c, "See you there", 6);
		assertEquals("Comments (6)", title(c));
		// the detail screen below hears the new count
		TestSupport.waitFor(() -> "Comments (6)".equals(text((View) field(details, "mHeaderView"), R.id.tv_comment_num)));

		// someone else's comment (hanmei's, now row 2): reply, not delete
		View others = c.mListAdapter.getView(2, null, c.mListView);
		// The latest dialog is kept so the test can show that clicking someone else's comment
		// opens no new dialog; instead the next send becomes a reply to hanmei.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		others.findViewById(R.id.group_content).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == before);
		send(c, "Thanks", 7);
		// New comments are inserted at index 0, so the reply just sent is the first element.
		JSONObject reply = c.mCommentList.getJSONObject(0);
		assertEquals("hanmei", reply.getJSONObject("toUser").getString("nickName"));
		// The server record keeps resourceType "6" and rootId "1", the id of the detail resource.
		JSONObject stored = DetailsApi.server.find("details_discussions", reply.getString("id"));
		assertEquals("6", stored.getString("resourceType"));
		assertEquals("1", stored.getString("rootId"));

		// own comment: delete after confirming
		c.mListAdapter.getView(0, null, c.mListView).findViewById(R.id.group_content).performClick();
		// Confirming the dialog deletes the reply, so the count drops from 7 back to 6 and the
		// server no longer finds its id.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> c.mListAdapter.getCount() == 6);
		assertEquals("Comments (6)", title(c));
		assertTrue(DetailsApi.server.find("details_discussions", reply.getString("id")) == null);

		// avatars: own opens the account, others their page
		c.mListAdapter.getView(0, null, c.mListView).findViewById(R.id.group_imageview).performClick();
		// Row 0 is student1's own comment, so its avatar starts MyAccountActivity; row 2's avatar
		// starts PersonPageActivity with that user's id "2".
		assertEquals(MyAccountActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		c.mListAdapter.getView(2, null, c.mListView).findViewById(R.id.group_imageview).performClick();
		assertEquals("2", follow(c, PersonPageActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void refreshAfterAFailedLoadMoreReplacesTheRows() throws Exception {
		// Seeds six comments on root 77 with createDate 1 to 6, which the list below loads as six
		// rows.
		for (int i = 1; i <= 6; i++)
			DetailsApi.server.list("details_discussions").put(new JSONObject().put("id", "c" + i).put("content", "Row " + i)
					.put("rootType", "4").put("rootId", "77").put("fromUserId", "2").put("createDate", i));
		CommentListActivity c = TestSupport.open(CommentListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				CommentListActivity.class).putExtra("id", "77").putExtra("discussionNum", 6));
		TestSupport.waitFor(() -> c.mListAdapter.getCount() == 6);
		// While the list endpoint is refused, the load-more tap ends in a toast instead of new
		// rows.
		TestSupport.whileRefusing("discuss/listDiscussions", () -> {
			c.mListView.findViewById(R.id.pulltorefresh_footer_content).performClick();
			TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		});
		// The old array reference is kept because refresh must install a new array; a count of 6
		// rather than 12 shows the rows were replaced and not appended.
		JSONArray before = c.mCommentList;
		c.mListView.startRefresh();
		TestSupport.waitFor(() -> c.mCommentList != before);
		assertEquals(6, c.mListAdapter.getCount());
	}

	@Test
	public void aCommentWithANullReplyTargetIsShown() throws Exception {
		CommentListActivity c = TestSupport.open(CommentListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				CommentListActivity.class).putExtra("id", "77"));
		// Sets the list directly, without the server, with toUser as JSON null; getView must still
		// render the content.
		c.mCommentList = new JSONArray().put(new JSONObject("{\"id\":\"9\",\"content\":\"Hello\",\"fromUser\":{\"id\":\"2\",\"nickName\":\"hanmei\"},\"toUser\":null}"));
		View row = c.mListAdapter.getView(0, null, c.mListView);
		assertTrue(text(row, R.id.textview_title).contains("Hello"));
	}

	@Test
	public void othersCommentsCannotBeDeleted() throws Exception {
		login("student1", "pass1");
		HashMap<String, Object> p = new HashMap<>();
		p.put("discussionId", "2");
		// Comment "2" belongs to another user, so the request returns an Error object with this
		// message and the record stays in the store.
		Object result = request(TaskType.TaskOrMethod_DiscussDeleteDiscussion, p);
		assertTrue(result instanceof Error);
		assertEquals("You can only delete your own comments", ((Error) result).getMessage());
		assertTrue(DetailsApi.server.find("details_discussions", "2") != null);
	}
}
