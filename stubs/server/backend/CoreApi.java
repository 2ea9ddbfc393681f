/*
 * Stand-in for the backend (see BackendServer): the core paths. settings/get answers the
 * channels and settings of the store; user/login checks account and password against the store's
 * "users" and answers the user and a new token; user/logout ends the token; user/getUser answers
 * a user by id, or the logged-in one.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoreApi {

	public void register(BackendServer s) {
		s.on("settings/get", req -> new JSONObject()
				.put("channelMenus", s.list("core_channelMenus"))
				.put("settings", s.store.optJSONObject("core_settings")));

		s.on("user/login", req -> {
			String account = req.require("account");
			String password = req.require("password");
			JSONObject user = findAccount(s.list("users"), account);
			if (user == null || !(password.equals(user.optString("password"))
					|| password.equalsIgnoreCase(md5(user.optString("password")))))
				throw new BackendServer.Refused("wrong account or password");
			return new JSONObject().put("token", s.login(user)).put("user", visible(user));
		});

		s.on("user/logout", req -> {
			s.logout(req.get("token"));
			return new JSONObject();
		});

		s.on("user/getUser", req -> {
			String id = req.get("id");
			JSONObject user = id == null ? req.user() : s.find("users", id);
			if (user == null)
				throw new BackendServer.Refused("no such user");
			return new JSONObject().put("user", visible(user));
		});
	}

	/** The user with this account (or phone). */
	static JSONObject findAccount(JSONArray users, String account) {
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.optJSONObject(i);
			if (account.equals(u.optString("account")) || account.equals(u.optString("phone")))
				return u;
		}
		return null;
	}

	/** A copy of the user without the password. */
	static JSONObject visible(JSONObject user) throws Exception {
		JSONObject copy = new JSONObject(user.toString());
		copy.remove("password");
		return copy;
	}

	static String md5(String text) throws Exception {
		byte[] d = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : d)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
