package com.zc.hsxy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.TaskListener;
import com.model.TaskType;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;

/** What the details tests share: logging in, opening screens, reading views and dialogs. */
public class DetailsTestSupport {

	/** Runs a request through DataLoader and answers its result. */
	public static Object request(TaskType type, HashMap<String, Object> params) {
		final Object[] result = new Object[1];
		DataLoader.getInstance().startTaskForResult(type, params, new TaskListener() {
			public void taskStarted(TaskType t) {
			}

			public void taskFinished(TaskType t, Object r, boolean h) {
				result[0] = r;
			}

			public void taskIsCanceled(TaskType t) {
			}
		});
		TestSupport.waitFor(() -> result[0] != null);
		return result[0];
	}

	public static void login(String account, String password) {
		HashMap<String, Object> p = new HashMap<>();
		p.put("sign", "1");
		p.put("account", account);
		p.put("password", password);
		request(TaskType.TaskOrMethod_UserLogin, p);
		assertTrue(DataLoader.getInstance().isLogin());
	}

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

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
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
