package com.zc.hsxy.phaset;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.R;
import com.zc.hsxy.TestSupport;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayDeque;
import java.util.HashMap;

import backend.BackendServer;
import backend.HallApi;

/** Steps the hall tests share: log in, open a screen, find its list, follow to the next screen. */
public class HallTesting {

	/** Starts the stand-in (fresh store) and logs the given account in. */
	public static void start(String account, String password) throws Exception {
		BackendServer.ensureRunning();
		DataLoader.getInstance().clearLogin();
		HashMap<String, Object> params = new HashMap<>();
		params.put("account", account);
		params.put("password", password);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogin, params, null);
		TestSupport.waitFor(() -> DataLoader.getInstance().isLogin());
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next screen started from `from` (waiting for it), checked to be the class named cls. */
	public static Intent next(Activity from, String cls) {
		Intent[] found = new Intent[1];
		TestSupport.waitFor(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls, found[0].getComponent().getClassName());
		return found[0];
	}

	/** The first view of class cls under root. */
	public static <V extends View> V find(View root, Class<V> cls) {
		ArrayDeque<View> views = new ArrayDeque<>();
		views.add(root);
		while (!views.isEmpty()) {
			View v = views.poll();
			if (cls.isInstance(v))
				return cls.cast(v);
			if (v instanceof android.view.ViewGroup)
				for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
					views.add(((android.view.ViewGroup) v).getChildAt(i));
		}
		return null;
	}

	public static ListView list(Activity a) {
		return find(a.getWindow().getDecorView(), ListView.class);
	}

	/** The rows of the caller's data in a list (without its header and footer rows). */
	public static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Taps the data row index (the list's header rows come first). */
	public static void tapRow(ListView list, int index) {
		list.performItemClick(null, list.getHeaderViewsCount() + index, 0);
	}

	/** Taps the cell of a grid. */
	public static void tapCell(AdapterView<?> grid, int index) {
		grid.performItemClick(null, index, 0);
	}

	/** Taps the list's load-more row. */
	public static void loadMore(ListView list) {
		list.findViewById(R.id.pulltorefresh_footer_content).performClick();
	}

	/** The stand-in's stored object of list key with id. */
	public static JSONObject stored(String key, String id) {
		try {
			return HallApi.server.find(key, id);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
