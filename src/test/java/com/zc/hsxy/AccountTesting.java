package com.zc.hsxy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.model.DataLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import backend.AccountApi;
import backend.BackendServer;

/** Steps the account tests share: open a screen, type, tap, and read the codes the stand-in logs. */
public class AccountTesting extends TestSupport {

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestSupport.waitFor(() -> true);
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
}
