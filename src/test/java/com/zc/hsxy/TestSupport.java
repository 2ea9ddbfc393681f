package com.zc.hsxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.model.DataLoader;
import com.model.TaskListener;
import com.model.TaskType;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * Helpers for tests that wait for the stand-in server's answers, and the steps the parts' test
 * helpers (which extend this class) share.
 */
public class TestSupport {

	/** Idles the main looper until condition holds (fails after 10 s). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("condition not met within 10 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs a request through DataLoader and returns its result. */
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
		waitFor(() -> result[0] != null);
		return result[0];
	}

	/** Logs in through DataLoader as the login screen does. */
	public static void login(String account, String password) {
		HashMap<String, Object> p = new HashMap<>();
		p.put("sign", "1");
		p.put("account", account);
		p.put("password", password);
		request(TaskType.TaskOrMethod_UserLogin, p);
		assertTrue(DataLoader.getInstance().isLogin());
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next screen started from `from` (waiting for it), checked to be cls. */
	public static Intent next(Activity from, Class<?> cls) {
		Intent[] found = new Intent[1];
		waitFor(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), found[0].getComponent().getClassName());
		return found[0];
	}

	/** Runs body while the stand-in refuses path, as a failing server answers; then restores it. */
	public static void whileRefusing(String path, Runnable body) {
		backend.BackendServer server = backend.PayApi.server;
		backend.BackendServer.Handler handler = server.handler(path);
		server.on(path, req -> {
			throw new backend.BackendServer.Refused("server busy");
		});
		try {
			body.run();
		} finally {
			server.on(path, handler);
		}
	}

	/** The value of the field name of owner (declared by its class or a superclass). */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		throw new RuntimeException("no field " + name);
	}
}
