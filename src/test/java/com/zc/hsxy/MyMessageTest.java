package com.zc.hsxy;

import static com.zc.hsxy.phaset.HallTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.layout.CustomCommentView;
import com.layout.PullToRefreshListView;
import com.model.TaskType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** My messages (read status, where a message leads) and the feedback conversation. */
@RunWith(RobolectricTestRunner.class)
public class MyMessageTest {

	@Before
	public void setUp() throws Exception {
		start("student1", "pass1");
	}

	static View row(ListView list, int index) {
		int pos = list.getHeaderViewsCount() + index;
		return list.getAdapter().getView(pos, null, list);
	}

	/** The user's messages show unread dots; a tap marks one read on the server and opens its screen. */
	@Test
	public void readStatus() throws Exception {
		MyMessageActivity a = open(MyMessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity.class));
		ListView list = list(a);
		TestSupport.waitFor(() -> rows(list) == 5);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.view_unread).getVisibility());
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.view_unread).getVisibility());

		// the newest is the system message: it opens the announcements and turns read
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		next(a, SystemAnnouncementActivity.class.getName());
		TestSupport.waitFor(() -> "10".equals(find("1").optString("status")));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.view_unread).getVisibility());

		// a message from a user (already read: nothing is sent) opens the user's page
		list.performItemClick(row(list, 2), list.getHeaderViewsCount() + 2, 0);
		assertEquals("2", next(a, "com.zc.hsxy.PersonPageActivity").getStringExtra("id"));
	}

	/** Adds a message to the user's list, newer than the seeded ones by `newer` ms. */
	static void message(String id, int fromResource, String content, long newer) throws Exception {
		backend.HallApi.server.list("me_messages").put(new JSONObject().put("id", id).put("toUserId", "1")
				.put("fromResource", fromResource).put("content", content).put("createDate", 1765900000000L + newer).put("status", "11"));
	}

	/** A work message opens its work when it names one, and nothing when it doesn't. */
	@Test
	public void workMessageOpensItsWork() throws Exception {
		message("30", 19, "Your application was received", 2);
		message("31", 19, "Your application was approved_des_Leave_workId_7", 1);
		MyMessageActivity a = open(MyMessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity.class));
		ListView list = list(a);
		TestSupport.waitFor(() -> rows(list) == 7);
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		TestSupport.waitFor(() -> "10".equals(find("30").optString("status")));
		assertNull(shadowOf(a).getNextStartedActivity());
		list.performItemClick(row(list, 1), list.getHeaderViewsCount() + 1, 0);
		assertEquals("7", next(a, "com.zc.hsxy.phaset.unioffices.UniOfficesActivity").getStringExtra("id"));
	}

	/** A points message drawn in a row that showed the system message drops its icon. */
	@Test
	public void pointsRowDropsTheIconOfTheRowItReuses() throws Exception {
		message("30", 27, "Points：+5", 1);
		MyMessageActivity a = open(MyMessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity.class));
		ListView list = list(a);
		TestSupport.waitFor(() -> rows(list) == 6);
		View system = row(list, 1);
		assertNotNull(system.findViewById(R.id.imageview).getBackground());
		View points = list.getAdapter().getView(list.getHeaderViewsCount(), system, list);
		assertNull(points.findViewById(R.id.imageview).getBackground());
	}

	/** A load-more that fails leaves a later refresh showing the first page once. */
	@Test
	public void refreshAfterAFailedLoadMoreListsThePageOnce() throws Exception {
		for (int i = 0; i < 16; i++)
			message("3" + i, 0, "Notice " + i, i + 1);
		MyMessageActivity a = open(MyMessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity.class));
		PullToRefreshListView list = (PullToRefreshListView) list(a);
		TestSupport.waitFor(() -> rows(list) == 20);
		TestSupport.whileRefusing("message/classifiedMsgs", () -> {
			loadMore(list);
			TestSupport.waitFor(() -> list.findViewById(R.id.pulltorefresh_footer_progress).getVisibility() == View.GONE);
		});
		list.startRefresh();
		TestSupport.waitFor(() -> list.findViewById(R.id.pulltorefresh_header_content).getVisibility() == View.GONE);
		assertEquals(20, rows(list));
	}

	/** The message as the stand-in now lists it. */
	static JSONObject find(String id) {
		JSONArray items = StartTesting.ask(TaskType.TaskOrMethod_MessageClassifiedMsgs, "pageNo", 1, "pageSize", 20).optJSONArray("items");
		for (int i = 0; i < items.length(); i++)
			if (id.equals(items.optJSONObject(i).optString("id")))
				return items.optJSONObject(i);
		return null;
	}

	/** The feedback thread lists both sides; a text is sent and shown; a blank one is not sent. */
	@Test
	public void feedbackSend() throws Exception {
		FeedbackActivity a = open(FeedbackActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)
				.putExtra("isFeedback", true));
		ListView list = list(a);
		TestSupport.waitFor(() -> rows(list) == 2);
		EditText edit = ((CustomCommentView) a.findViewById(R.id.custom_commentview)).getEditView();

		edit.setText("   ");
		a.findViewById(R.id.btn_send).performClick();
		assertEquals(a.getString(R.string.feedback_please_input), ShadowToast.getTextOfLatestToast());

		edit.setText("The map is out of date");
		a.findViewById(R.id.btn_send).performClick();
		TestSupport.waitFor(() -> rows(list) == 3);
		JSONArray thread = StartTesting.ask(TaskType.TaskOrMethod_MessageListAdminMsgs, "resourceType", "14", "pageNo", 1, "pageSize", 20)
				.optJSONArray("items");
		assertEquals(3, thread.length());
		assertEquals("The map is out of date", thread.getJSONObject(2).optString("content"));
		assertEquals("", edit.getText().toString());
	}

	/** A chat opened from a push looks its partner up, then sets the input up for chat. */
	@Test
	public void pushedChatSetsItsInputUp() throws Exception {
		FeedbackActivity a = open(FeedbackActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)
				.putExtra("isPush", true).putExtra("id", "2"));
		EditText edit = ((CustomCommentView) a.findViewById(R.id.custom_commentview)).getEditView();
		TestSupport.waitFor(() -> "hanmei".equals(DetailsTestSupport.title(a)));
		assertEquals(a.getString(R.string.custom_comment_hint_chat), String.valueOf(edit.getHint()));
	}
}
