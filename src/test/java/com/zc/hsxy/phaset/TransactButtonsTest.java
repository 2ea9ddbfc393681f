/*
 * Checks the bottom button row of TransactBottomBtnView for pairs of office state (commonStatus)
 * and application state (auditStatus). buttons builds the view with a cost of "10.0", clicks every
 * child of its first child group and writes each as "text:action" when it is enabled and its click
 * reported an action, else as "[text]". The test compares the joined list for each pair.
 */
package com.zc.hsxy.phaset;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.zc.hsxy.phaset.unioffices.TransactBottomBtnView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The form's bottom buttons follow the office's state (commonStatus) and the application's (auditStatus). */
@RunWith(RobolectricTestRunner.class)
public class TransactButtonsTest {

	/** Each button as "text" (enabled, with the action it reports) or "[text]" (a disabled label). */
	static List<String> buttons(int commonStatus, int auditStatus) throws Exception {
		TransactBottomBtnView view = new TransactBottomBtnView(RuntimeEnvironment.getApplication());
		view.setData(RuntimeEnvironment.getApplication(), auditStatus,
				new JSONObject().put("commonStatus", commonStatus).put("cost", "10.0"));
		// Array so the listener lambda can write it; -1 stands for no action reported.
		int[] reported = { -1 };
		view.setBtnListener(what -> reported[0] = what);
		List<String> out = new ArrayList<>();
		ViewGroup group = (ViewGroup) view.getChildAt(0);
		for (int i = 0; i < group.getChildCount(); i++) {
			TextView b = (TextView) group.getChildAt(i);
			// Reset before every click so an earlier button's action is not credited to this one.
			reported[0] = -1;
			b.performClick();
			out.add(b.isEnabled() && reported[0] >= 0 ? b.getText() + ":" + reported[0] : "[" + b.getText() + "]");
		}
		return out;
	}

	@Test
	public void buttonsPerStatus() throws Exception {
		assertEquals("[Submit:0]", buttons(2, 5).toString());
		assertEquals("[[Under review], Cancel application:1]", buttons(2, 0).toString());
		assertEquals("[[Returned], Edit again:3]", buttons(2, 1).toString());
		// auditStatus 101 gets the same single Submit button as 5.
		assertEquals("[Submit:0]", buttons(2, 101).toString());
		// The pay label takes its amount from the "cost" field: "10.0" gives "Pay ¥10.0".
		assertEquals("[Pay ¥10.0:2, Cancel application:1]", buttons(2, 2).toString());
		assertEquals("[[Approved]]", buttons(2, 3).toString());
		assertEquals("[[Not open yet]]", buttons(1, 5).toString());
		assertEquals("[[Closed]]", buttons(3, 0).toString());
	}
}
