/*
 * Checks online consultation: OnlineConsultActivity lists the answered questions of the kind given
 * in typeNum, and SingleOnLineConsultChatActivity sends a question of the type it was handed. The
 * first test follows the "ask" button into the chat, opening the chat with the exact intent the
 * list started so the kind carries over. It then checks that the sent question shows and is stored
 * in hall_consult_msgs. The second compares the leaving kind with the default and checks that an
 * empty question is refused before anything is stored.
 */
package com.zc.hsxy;

import static com.zc.hsxy.phaset.HallTesting.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.model.DefineHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.HallApi;

/** Online consultation: the answered questions of a kind, and asking one's own. */
@RunWith(RobolectricTestRunner.class)
public class OnlineConsultTest {

	@Before
	public void setUp() throws Exception {
		start("student1", "pass1");
	}

	/** Opened as the enrolment tile opens it: its answers show; "ask" opens the thread, where a question is sent. */
	@Test
	public void consultAndAsk() throws Exception {
		// resourceType 13 and typeNum QAType_RXBL are the extras the enrolment tile passes; with
		// them the list holds two answers.
		OnlineConsultActivity consult = open(OnlineConsultActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				OnlineConsultActivity.class).putExtra("resourceType", 13).putExtra("typeNum", DefineHandler.QAType_RXBL));
		ListView list = list(consult);
		TestSupport.waitFor(() -> rows(list) == 2);
		consult.findViewById(R.id.tv_ask).performClick();
		Intent ask = next(consult, SingleOnLineConsultChatActivity.class.getName());
		// The chat's type must equal the list's typeNum, so a question asked here is filed under
		// the same kind.
		assertEquals(DefineHandler.QAType_RXBL, ask.getStringExtra("type"));

		// Opening with the captured intent gives the chat exactly the extras the list sent.
		SingleOnLineConsultChatActivity chat = open(SingleOnLineConsultChatActivity.class, ask);
		ListView thread = list(chat);
		((EditText) chat.findViewById(R.id.edt_content)).setText("Can I arrive a day late?");
		chat.findViewById(R.id.tv_send).performClick();
		TestSupport.waitFor(() -> rows(thread) == 1);
		TextView question = (TextView) thread.getAdapter().getView(thread.getHeaderViewsCount(), null, thread).findViewById(R.id.tv_question);
		assertEquals("Can I arrive a day late?", question.getText().toString());
		// The store holds two messages after the send, while the second test, which sends nothing,
		// finds one.
		assertEquals(2, HallApi.server.list("hall_consult_msgs").length());
	}

	/** Each caller's kind lists its own answers (unanswered ones stay out); an empty question is not sent. */
	@Test
	public void kindsAndEmptyQuestion() throws Exception {
		OnlineConsultActivity leave = open(OnlineConsultActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				OnlineConsultActivity.class).putExtra("title", "Leaving").putExtra("resourceType", 13)
				.putExtra("typeNum", DefineHandler.QAType_LXBL).putExtra("fromLxbl_Rxbl", true));
		// The title extra replaces the screen title.
		assertEquals("Leaving", ((TextView) leave.findViewById(R.id.textview_title)).getText().toString());
		// One row for the leaving kind, against two for the screen opened with no extras below.
		TestSupport.waitFor(() -> rows(list(leave)) == 1);
		OnlineConsultActivity enter = open(OnlineConsultActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				OnlineConsultActivity.class));
		TestSupport.waitFor(() -> rows(list(enter)) == 2);

		SingleOnLineConsultChatActivity chat = open(SingleOnLineConsultChatActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), SingleOnLineConsultChatActivity.class).putExtra("type", DefineHandler.QAType_TYBS));
		// The thread for this type already lists one question before anything is sent.
		TestSupport.waitFor(() -> rows(list(chat)) == 1);
		// Send is clicked with the field untouched, so the empty-question toast shows and the
		// stored count stays at 1.
		chat.findViewById(R.id.tv_send).performClick();
		assertEquals(chat.getString(R.string.online_consult_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(1, HallApi.server.list("hall_consult_msgs").length());
	}
}
