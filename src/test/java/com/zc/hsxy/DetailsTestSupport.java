package com.zc.hsxy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the details tests share: logging in, opening screens, reading views and dialogs. */
public class DetailsTestSupport extends TestSupport {

	public static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Builds the screen the last startActivity of from asked for. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen was started", intent != null);
		assertTrue(intent.getComponent().getClassName(), expected.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String title(BaseActivity a) {
		return text(a.getNavibar(), R.id.textview_title);
	}

	/** A row of the list as its adapter draws it. */
	public static View row(ListView list, android.widget.ListAdapter adapter, int position) {
		return adapter.getView(position, null, list);
	}

	/** Taps the entry with this text on the latest list dialog (the share board, a menu). */
	public static void choose(String word) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = d.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (word.equals(String.valueOf(items.getAdapter().getItem(i)))) {
				items.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError("no entry " + word);
	}

	public static void waitForToast(String text) {
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
