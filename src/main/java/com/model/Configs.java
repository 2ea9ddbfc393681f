package com.model;

/** Static configuration of the app: the server address and the channels read from settings/get. */
public class Configs {

	/** Base URL of the server; a setting (system property "hsxy.server"), ends with "/". */
	public static String getServerUrl() {
		String url = System.getProperty("hsxy.server", "http://127.0.0.1:18080/");
		return url.endsWith("/") ? url : url + "/";
	}

	/** Base URL of the web pages served next to the API. */
	public static String WebUrl = getServerUrl();

	/** Link that shared content points to; "resourceType=..&resourceId=.." is appended. */
	public static String ShareTargetUrl = getServerUrl() + "share?";

	/** Client code sent as XPS-ClientCode. */
	public static String ClientCode = "hsxy";

	/** Tabs of the main screen, filled from settings/get's channelMenus. */
	public static String[] mTabCode = new String[0];
	public static String[] mTabNames = new String[0];
	public static String[] mTabImgs = new String[0];
	public static String[] mTabImgsSeleted = new String[0];

	/** True when the store channel (channel_3) is configured. */
	public static boolean IsShowStoreChannel = false;
}
