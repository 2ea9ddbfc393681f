/*
 * Drives ActivityDetailsActivity under Robolectric against the local BackendServer. Each test
 * reaches the screen through DataLoader.openResource from a bare host activity, then taps the join
 * button, the send action or comment rows, and checks header texts, dialogs and the screens
 * started. Tests that call login see the joining and commenting paths, and the one that skips it
 * sees the login prompts. The open helper must come first, since it holds every test back until
 * the detail has loaded into mHeaderObj.
 */
package com.zc.hsxy;

import static com.zc.hsxy.DetailsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.model.DataLoader;
import com.util.ContentAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityDetailsActivityTest {

	@Before
	public void setUp() throws Exception {
		// The backend has to be up before open, because open waits on detail data that comes from
		// it.
		BackendServer.ensureRunning();
	}

	private ActivityDetailsActivity open(String id) throws Exception {
		Activity host = host();
		// openResource with 3 and the id starts a screen from host; follow builds that screen and
		// fails unless it is ActivityDetailsActivity.
		DataLoader.getInstance().openResource(host, 3, new JSONObject().put("id", id));
		ActivityDetailsActivity a = follow(host, ActivityDetailsActivity.class);
		// An object that is present but has no name yet counts as not loaded, so header views are
		// read only after both checks pass.
		TestSupport.waitFor(() -> a.mHeaderObj != null && !a.mHeaderObj.optString("name").isEmpty());
		return a;
	}

	private String join(ActivityDetailsActivity a) {
		return text(a.mHeaderView, R.id.textview_join);
	}

	@Test
	public void openedByOpenResourceShowsDetailCommentsAndJoins() throws Exception {
		login("student1", "pass1");
		ActivityDetailsActivity a = open("1");
		// The adapter holds 3 rows while the header reads "Comments (4)"; each figure is checked
		// as the screen shows it.
		TestSupport.waitFor(() -> a.mListAdapter.getCount() == 3);
		assertEquals("Spring campus run", text(a.mHeaderView, R.id.textview_title));
		assertEquals("Comments (4)", text(a.mHeaderView, R.id.tv_comment_num));
		assertEquals("0 joined", text(a.mHeaderView, R.id.textview_count));

		// Joining goes through a confirm dialog: only after btn_confirm does the button read
		// Joined, become disabled and the count go from 0 to 1.
		a.mHeaderView.findViewById(R.id.textview_join).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_confirm).performClick();
		TestSupport.waitFor(() -> "Joined".equals(join(a)));
		assertFalse(a.mHeaderView.findViewById(R.id.textview_join).isEnabled());
		assertEquals("1 joined", text(a.mHeaderView, R.id.textview_count));
	}

	@Test
	public void joinLimitsFullActivityRefusedAndReviewCanBeCancelled() throws Exception {
		login("student1", "pass1");
		ActivityDetailsActivity full = open("4");
		// The latest dialog is kept before the tap so the assertion below can show that a full
		// activity raises only a toast and no confirm dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		full.mHeaderView.findViewById(R.id.textview_join).performClick();
		waitForToast("The activity is full (1 places)");
		assertTrue(ShadowDialog.getLatestDialog() == before);

		// Activity 2 takes the review path: after confirming, the button text starts with "Under
		// review" rather than reading "Joined".
		ActivityDetailsActivity a = open("2");
		a.mHeaderView.findViewById(R.id.textview_join).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		TestSupport.waitFor(() -> join(a).startsWith("Under review"));
		// the second tap cancels the application under review
		a.mHeaderView.findViewById(R.id.textview_join).performClick();
		TestSupport.waitFor(() -> "Join".equals(join(a)));
	}

	@Test
	public void loggedOutJoinAndSendAskForLogin() throws Exception {
		// With no login, join starts LoginActivity at once, while send first asks in an alert
		// whose positive button leads to the same screen.
		ActivityDetailsActivity a = open("1");
		a.mHeaderView.findViewById(R.id.textview_join).performClick();
		assertEquals("com.zc.hsxy.LoginActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.onSendClick(null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please log in first", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the positive button queued before the next started
		// activity is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("com.zc.hsxy.LoginActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void commentRowsTellOwnFromOthersAndNamesAreSpans() throws Exception {
		// Logged in as teacher1, row 0 is treated as the user's own comment, so tapping it asks to
		// delete, while tapping someone else's row sets up a reply.
		login("teacher1", "pass2");
		ActivityDetailsActivity a = open("1");
		TestSupport.waitFor(() -> a.mListAdapter.getCount() == 3);
		ContentAdapter adapter = a.mListAdapter;
		// newest first: hanmei's own comment, then wangfang's reply to hanmei
		View own = adapter.getView(0, null, a.mListView);
		View reply = adapter.getView(1, null, a.mListView);
		CharSequence replyText = ((android.widget.TextView) reply.findViewById(R.id.textview_title)).getText();
		assertEquals("wangfang reply hanmei: At nine.", replyText.toString());
		android.text.Spanned spans = (android.text.Spanned) replyText;
		// The author and the reply target are each a TouchableSpan, and the second span covers the
		// target name "hanmei".
		Object[] names = spans.getSpans(0, replyText.length(), com.layout.TouchableSpan.class);
		assertEquals(2, names.length);
		assertEquals("hanmei", replyText.subSequence(spans.getSpanStart(names[1]), spans.getSpanEnd(names[1])).toString());

		reply.findViewById(R.id.group_content).performClick();
		com.layout.CommentSpecialView bar = (com.layout.CommentSpecialView) a.findViewById(R.id.view_comment_special);
		// Tapping another user's row puts that row's author, not its reply target, into the reply
		// hint.
		assertEquals("Reply to wangfang", bar.getEditView().getHint().toString());

		own.findViewById(R.id.group_content).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this comment?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the delete lowers the header count from 4 to 3.
		TestSupport.waitFor(() -> "Comments (3)".equals(text(a.mHeaderView, R.id.tv_comment_num)));
	}

	@Test
	public void aCommentWithANullReplyTargetIsShown() throws Exception {
		ActivityDetailsActivity a = open("1");
		TestSupport.waitFor(() -> a.mListAdapter.getCount() == 3);
		// Replaces the first row's data in place with toUser set to null, and the row must still
		// render, ending in its content.
		a.mCommentListArr.put(0, new JSONObject("{\"id\":\"9\",\"content\":\"Hello\",\"fromUser\":{\"id\":\"2\",\"nickName\":\"hanmei\"},\"toUser\":null}"));
		View row = a.mListAdapter.getView(0, null, a.mListView);
		assertTrue(text(row, R.id.textview_title).endsWith("Hello"));
	}
}
