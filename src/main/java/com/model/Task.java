/*
 * Sends one request to the server and reduces the reply to a single result object. getUrl joins
 * the server URL with the path InterfaceNameHandler gives for the TaskType. execute POSTs the
 * params built by encode, and read drains the reply stream. Every failure comes back as a returned
 * Error rather than a thrown exception, so callers test the result's type. The static application
 * context set here is what ImageLoader.getInstance uses to configure itself.
 */
package com.model;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One request to the server: POSTs the params form-encoded to Configs.getServerUrl() + the
 * type's path and turns the answer into a JSONObject (code 0) or a java.lang.Error (else).
 */
public class Task {
	/**
	 * Stays null until setApplicationContext is called, and ImageLoader skips its configuration
	 * while it is null.
	 */
	private static Context mContext;

	public static void setApplicationContext(Context context) {
		mContext = context;
	}

	public static Context getApplicationContext() {
		return mContext;
	}

	private final TaskType mType;
	private final Map<String, Object> mParams;

	public Task(TaskType type, Map<String, Object> params) {
		mType = type;
		mParams = params;
	}

	public TaskType getType() {
		return mType;
	}

	/** The request's URL. */
	public String getUrl() {
		String path = InterfaceNameHandler.getMethodName(mType);
		if (path == null)
			path = "";
		// Leading slashes are dropped so the path appends directly to the server URL, e.g.
		// "/user/login" becomes "user/login"; a type without a path yields the bare server URL.
		while (path.startsWith("/"))
			path = path.substring(1);
		return Configs.getServerUrl() + path;
	}

	/** Runs the request on the calling thread; returns a JSONObject or an Error. */
	public Object execute() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(getUrl()).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setRequestProperty("XPS-ClientCode", Configs.ClientCode);
			byte[] body = encode(mParams).getBytes("UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			// Below 400 the body comes from getInputStream, otherwise from getErrorStream, which
			// can be null and then gives an empty text.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			String text = in == null ? "" : new String(read(in), "UTF-8");
			if (status >= 400)
				return new Error("HTTP " + status);
			JSONObject answer = new JSONObject(text);
			// A reply without a code counts as -1, so it fails with the server's msg or "request
			// failed".
			if (answer.optInt("code", -1) != 0)
				return new Error(answer.optString("msg", "request failed"));
			JSONObject data = answer.optJSONObject("data");
			// A success without a data object still yields an empty JSONObject, never null.
			return data != null ? data : new JSONObject();
		} catch (Exception e) {
			return new Error(e.getMessage() != null ? e.getMessage() : e.toString());
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static String encode(Map<String, Object> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params == null)
			return "";
		for (Map.Entry<String, Object> e : params.entrySet()) {
			// Entries with a null key or value are left out of the body.
			if (e.getKey() == null || e.getValue() == null)
				continue;
			Object v = e.getValue();
			String value;
			if (v instanceof File) {
				InputStream in = new FileInputStream((File) v);
				// File values are sent as their Base64 content without line breaks.
				value = Base64.encodeToString(read(in), Base64.NO_WRAP);
			} else {
				value = String.valueOf(v);
			}
			if (sb.length() > 0)
				sb.append('&');
			// Pairs follow the map's iteration order and are URL-encoded, e.g. an entry name="a b"
			// becomes name=a+b.
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		return sb.toString();
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}
}
