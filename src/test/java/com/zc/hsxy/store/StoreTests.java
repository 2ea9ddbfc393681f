package com.zc.hsxy.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.zc.hsxy.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import backend.BackendServer;
import backend.StoreApi;

/** Helpers of the store part's tests. */
public class StoreTests {

	/** Starts (or resets) the stand-in and logs the account in, as the login screen does. */
	public static void start(String account, String password) throws Exception {
		BackendServer.ensureRunning();
		SharedPreferenceHandler.saveXPSToken(RuntimeEnvironment.getApplication(), null);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("password", password);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogin, params, null);
		TestSupport.waitFor(() -> DataLoader.getInstance().isLogin());
	}

	/** Lets answers still on their way arrive (half a second). */
	public static void settle() {
		long end = System.currentTimeMillis() + 500;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);
	}

	public static BackendServer server() {
		return StoreApi.server;
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The next activity started from `from`, checked to be cls. */
	public static Intent next(Activity from, Class<?> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Clicks row position of an adapter view as a tap does. */
	public static void clickRow(AdapterView<?> list, int position) {
		measure(list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Lays the view out on a phone-sized screen, so lists make their rows. */
	public static void measure(View v) {
		View root = v.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
	}

	/** The first descendant of root that is a cls. */
	public static <T extends View> T find(View root, Class<T> cls) {
		if (cls.isInstance(root))
			return cls.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T t = find(((ViewGroup) root).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}
}
