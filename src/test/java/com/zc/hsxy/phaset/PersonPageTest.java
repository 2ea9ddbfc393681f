package com.zc.hsxy.phaset;

import static com.zc.hsxy.phaset.HallTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.elmevia.FrameActivity;
import com.elmevia.FrameActivityTest;
import com.model.DataLoader;
import com.zc.hsxy.R;
import com.zc.hsxy.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Me tab: the user and an entry for each of the user's screens; logout. */
@RunWith(RobolectricTestRunner.class)
public class PersonPageTest {

	FrameActivity frame;
	TabBarView tabs;

	@Before
	public void setUp() throws Exception {
		frame = FrameActivityTest.frame(FrameActivityTest.launch());
		start("student1", "pass1");
		tabs = (TabBarView) frame.findViewById(R.id.view_channel_tabbar);
		tabs.getChildAt(4).performClick();
		TestSupport.waitFor(() -> frame.findViewById(R.id.tv_person_name) != null);
	}

	/** The user's unread count shows; each entry opens its screen (through the frame's onPersonPageClick). */
	@Test
	public void entries() {
		assertEquals("Li Lei", ((TextView) frame.findViewById(R.id.tv_person_name)).getText().toString());
		TestSupport.waitFor(() -> "4".equals(((TextView) frame.findViewById(R.id.tv_person_unread)).getText().toString()));
		int[] rows = { R.id.group_person_message, R.id.group_person_account, R.id.group_person_emergency,
				R.id.group_person_pay, R.id.group_person_unioffices, R.id.group_person_feedback };
		String[] screens = { "com.zc.hsxy.MyMessageActivity", "com.zc.hsxy.MyAccountActivity",
				"com.zc.hsxy.phaset.EmergencyContactListActivity", "com.zc.hsxy.pay.PayHomepage",
				"com.zc.hsxy.phaset.MyUniOfficesActivity", "com.zc.hsxy.FeedbackActivity" };
		for (int i = 0; i < rows.length; i++) {
			frame.findViewById(rows[i]).performClick();
			next(frame, screens[i]);
		}
	}

	/** Logout ends the login on the server side too and goes back to the home tab. */
	@Test
	public void logout() {
		frame.findViewById(R.id.group_person_logout).performClick();
		TestSupport.waitFor(() -> tabs.getSelectedItem() == 0);
		assertFalse(DataLoader.getInstance().isLogin());
	}
}
