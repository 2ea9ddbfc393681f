package com.zc.hsxy.phaset;

import static com.zc.hsxy.DetailsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

import backend.BackendServer;
import backend.DetailsApi;

@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
	}

	private void send(CommentListActivity c, String text, int expectedRows) {
		CommentSpecialView bar = (CommentSpecialView) c.findViewById(R.id.view_comment_special);
		bar.getEditView().setText(text);
		bar.findViewById(R.id.btn_send).performClick();
		TestSupport.waitFor(() -> c.mListAdapter.getCount() == expectedRows);
	}

	@Test
	public void footerOpensListWhereCommentsAreSentRepliedAndDeleted() throws Exception {
		login("student1", "pass1");
		Activity host = host();
		DataLoader.getInstance().openResource(host, 3, new JSONObject().put("id", "1"));
		ActivityDetailsActivity details = follow(host, ActivityDetailsActivity.class);
		TestSupport.waitFor(() -> field(details, "mFooterView") != null);
		CommentFooterView footer = field(details, "mFooterView");
		footer.performClick();
		CommentListActivity c = follow(details, CommentListActivity.class);
		TestSupport.waitFor(() -> c.mListAdapter.getCount() == 4);
		assertEquals("Comments (4)", title(c));

		send(c, "Me too", 5);
		send(c, "See you there", 6);
		assertEquals("Comments (6)", title(c));
		// the detail screen below hears the new count
		TestSupport.waitFor(() -> "Comments (6)".equals(text((View) field(details, "mHeaderView"), R.id.tv_comment_num)));

		// someone else's comment (hanmei's, now row 2): reply, not delete
		View others = c.mListAdapter.getView(2, null, c.mListView);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		others.findViewById(R.id.group_content).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == before);
		send(c, "Thanks", 7);
		JSONObject reply = c.mCommentList.getJSONObject(0);
		assertEquals("hanmei", reply.getJSONObject("toUser").getString("nickName"));
		JSONObject stored = DetailsApi.server.find("details_discussions", reply.getString("id"));
		assertEquals("6", stored.getString("resourceType"));
		assertEquals("1", stored.getString("rootId"));

		// own comment: delete after confirming
		c.mListAdapter.getView(0, null, c.mListView).findViewById(R.id.group_content).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> c.mListAdapter.getCount() == 6);
		assertEquals("Comments (6)", title(c));
		assertTrue(DetailsApi.server.find("details_discussions", reply.getString("id")) == null);

		// avatars: own opens the account, others their page
		c.mListAdapter.getView(0, null, c.mListView).findViewById(R.id.group_imageview).performClick();
		assertEquals(MyAccountActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		c.mListAdapter.getView(2, null, c.mListView).findViewById(R.id.group_imageview).performClick();
		assertEquals("2", follow(c, PersonPageActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void othersCommentsCannotBeDeleted() throws Exception {
		login("student1", "pass1");
		HashMap<String, Object> p = new HashMap<>();
		p.put("discussionId", "2");
		Object result = request(TaskType.TaskOrMethod_DiscussDeleteDiscussion, p);
		assertTrue(result instanceof Error);
		assertEquals("You can only delete your own comments", ((Error) result).getMessage());
		assertTrue(DetailsApi.server.find("details_discussions", "2") != null);
	}
}
