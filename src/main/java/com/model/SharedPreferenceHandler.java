package com.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/** Values the app keeps between starts, in one SharedPreferences file. */
public class SharedPreferenceHandler {
	private static final String NAME = "hsxy";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static String get(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	private static void put(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** Forgets every stored value (login state included). */
	public static void removeAllSharedPreference(Context context) {
		prefs(context).edit().clear().commit();
	}

	// login state

	public static String getXPSToken(Context context) {
		return get(context, "token");
	}

	public static void saveXPSToken(Context context, String token) {
		put(context, "token", token);
	}

	public static String getXPSUserId(Context context) {
		return get(context, "userId");
	}

	public static void saveXPSUserId(Context context, String userId) {
		put(context, "userId", userId);
	}

	/** The logged-in user's object as JSON text, or null. */
	public static String getUserInfo(Context context) {
		return get(context, "userInfo");
	}

	public static void saveUserInfo(Context context, String userInfo) {
		put(context, "userInfo", userInfo);
	}

	public static LoginParamsItem getLoginParamsItem(Context context) throws Exception {
		String text = get(context, "loginParams");
		if (text == null)
			return null;
		JSONObject o = new JSONObject(text);
		return new LoginParamsItem(o.optString("userType"), o.optString("userAccount"), o.optString("userPassword"));
	}

	/** Keeps the params of a successful login; null forgets them. */
	public static void saveLoginParamsItem(Context context, LoginParamsItem item) throws Exception {
		if (item == null) {
			put(context, "loginParams", null);
			return;
		}
		JSONObject o = new JSONObject();
		o.put("userType", item.userType).put("userAccount", item.userAccount).put("userPassword", item.userPassword);
		put(context, "loginParams", o.toString());
	}

	// settings

	/** The "settings" object of settings/get as JSON text. */
	public static String getSetting(Context context) {
		return get(context, "setting");
	}

	public static void saveSetting(Context context, String setting) {
		put(context, "setting", setting);
	}

	/** MD5 of the launch image URL whose picture is cached. */
	public static String getAdvertisePath(Context context) {
		return get(context, "advertisePath");
	}

	public static void saveAdvertisePath(Context context, String md5) {
		put(context, "advertisePath", md5);
	}

	// push

	public static String getUmengRegistrar(Context context) {
		return get(context, "umengRegistrar");
	}

	public static void saveUmengRegistrar(Context context, String token) {
		put(context, "umengRegistrar", token);
	}

	public static void savePushMsg(Context context, String msg) {
		put(context, "pushMsg", msg);
	}

	// counters

	/** Clicks on the tabs not yet reported to the server (JSON text), or null. */
	public static String getColumnClickObj(Context context) {
		return get(context, "columnClick");
	}

	public static void saveColumnClickObj(Context context, String obj) {
		put(context, "columnClick", obj);
	}

	public static int getShopcarNum(Context context) {
		return prefs(context).getInt("shopcarNum", 0);
	}

	public static int getUnreadCount(Context context) {
		return prefs(context).getInt("unreadCount", 0);
	}

	public static void saveUnreadCount(Context context, int count) {
		prefs(context).edit().putInt("unreadCount", count).commit();
	}

	// agreements, per user id

	public static boolean getPublishProtocolPost(Context context, String userId) {
		return prefs(context).getBoolean("protocolPost_" + userId, false);
	}

	public static void savePublishProtocol(Context context, String userId) {
		prefs(context).edit().putBoolean("protocolPost_" + userId, true).commit();
	}

	public static void savePublishProtocolOneCard(Context context, String userId) {
		prefs(context).edit().putBoolean("protocolOneCard_" + userId, true).commit();
	}

	/** The organizations list from the identify screens, as JSON text. */
	public static void saveOrganization(Context context, String organization) {
		put(context, "organization", organization);
	}
}
