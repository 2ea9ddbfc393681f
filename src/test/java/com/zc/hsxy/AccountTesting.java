package com.zc.hsxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.model.DataLoader;
import com.model.TaskListener;
import com.model.TaskType;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import backend.AccountApi;
import backend.BackendServer;

/** Steps the account tests share: open a screen, type, tap, and read the codes the stand-in logs. */
public class AccountTesting {

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestSupport.waitFor(() -> true);
	}

	/** The next screen started from `from` (waiting for it), checked to be cls. */
	public static Intent next(Activity from, Class<?> cls) {
		Intent[] found = new Intent[1];
		TestSupport.waitFor(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), found[0].getComponent().getClassName());
		return found[0];
	}

	/** Loads the picture code as the captcha view does, and reads the code from the stand-in's log. */
	public static String captcha() throws Exception {
		String url = DataLoader.getInstance().getUserVerifyimageUrl();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals("image/png", c.getContentType());
		try (InputStream in = c.getInputStream()) {
			while (in.read() >= 0) {
			}
		}
		String key = url.replaceAll(".*[?&]key=([^&]*).*", "$1");
		return lastLogged("picture code for key '" + key + "': ");
	}

	/** The SMS code the stand-in logged for phone. */
	public static String smsCode(String phone) throws Exception {
		return lastLogged("SMS code for " + phone + " ");
	}

	private static String lastLogged(String prefix) throws Exception {
		List<String> lines = Files.readAllLines(AccountApi.logFile(BackendServer.defaultUrl()).toPath());
		for (int i = lines.size() - 1; i >= 0; i--)
			if (lines.get(i).startsWith(prefix))
				return lines.get(i).substring(lines.get(i).lastIndexOf(' ') + 1);
		throw new AssertionError("not logged: " + prefix);
	}

	/** Logs in through DataLoader as the login screen does; returns the result. */
	public static Object request(TaskType type, HashMap<String, Object> params) {
		Object[] result = new Object[1];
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
		assertNotNull(request(TaskType.TaskOrMethod_UserLogin, p));
		org.junit.Assert.assertTrue(DataLoader.getInstance().isLogin());
	}
}
