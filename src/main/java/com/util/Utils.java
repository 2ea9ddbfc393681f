/*
 * Static helpers with no shared state: text checks, BigDecimal rounding, date formatting in the
 * default locale, URL query building and parsing, device metrics, and small view and file chores.
 * The banner heights scale design sizes that are given for a 750 px wide layout.
 */
package com.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zc.hsxy.R;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/** Small helpers used all over the screens. */
public class Utils {

	// ---- text

	/** True for null, "" and blank text. */
	public static boolean isTextEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** True for null, blank text and the text "null". */
	public static boolean isTextEmptyNull(String text) {
		// Case and surrounding blanks are ignored, so " NULL " counts as empty.
		return isTextEmpty(text) || "null".equalsIgnoreCase(text.trim());
	}

	/** True when text is usable: not null, not blank, not "null". */
	public static boolean checkStringRealNUll(String text) {
		return !isTextEmptyNull(text);
	}

	/** Chinese mobile numbers: 11 digits starting with 1. */
	public static boolean isMobileNO(String text) {
		// After trimming, the text must be 1, then a digit from 3 to 9, then nine more digits. So
		// "13800000000" passes and "12800000000" does not.
		return text != null && Pattern.matches("^1[3-9]\\d{9}$", text.trim());
	}

	/** Counts over 10000 as "1.2w", others as they are. */
	public static String getChangeCount(int count) {
		// The cut is at 10000 itself, so 10000 gives "1.0w". 12345 gives 1.2345, which rounds half
		// up to "1.2w", and 19999 gives "2.0w".
		if (count < 10000)
			return String.valueOf(count);
		return new BigDecimal(count / 10000.0).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "w";
	}

	/** The text with the applicants number in it coloured. */
	public static CharSequence getActivityNum(String text, String applicants) {
		SpannableString s = new SpannableString(text == null ? "" : text);
		// Only the first occurrence is coloured; a null or absent applicants text leaves the text
		// plain.
		int start = applicants == null ? -1 : s.toString().indexOf(applicants);
		if (start >= 0)
			s.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8a00")), start, start + applicants.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	// ---- numbers

	public static double aSubtract(double a, double b) {
		// BigDecimal.valueOf goes through the shortest decimal form of each double, so 0.3 minus
		// 0.1 gives 0.2 rather than 0.19999999999999998.
		return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
	}

	public static BigDecimal round(Double value, int scale) {
		return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_HALF_UP);
	}

	public static double round(double value, int scale, int roundingMode) {
		return BigDecimal.valueOf(value).setScale(scale, roundingMode).doubleValue();
	}

	// ---- time

	private static String format(String pattern, long time) {
		// A new SimpleDateFormat is made on each call, so no formatter is shared between threads.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/** "just now", "5 minutes ago", ... for recent times, the date for older ones. */
	public static String friendlyTime(Context context, long time) {
		// The difference is in seconds; a future time gives a negative difference and so "just
		// now".
		long diff = (System.currentTimeMillis() - time) / 1000;
		if (diff < 60)
			return context.getString(R.string.time_just_now);
		if (diff < 3600)
			return context.getString(R.string.time_minutes_ago, diff / 60);
		if (diff < 86400)
			return context.getString(R.string.time_hours_ago, diff / 3600);
		// Example: 125 s gives 2 minutes, 7200 s gives 2 hours and 200000 s gives 2 days. From
		// 259200 s (three days) on, the plain date is shown.
		if (diff < 86400 * 3)
			return context.getString(R.string.time_days_ago, diff / 86400);
		return format("yyyy-MM-dd", time);
	}

	public static String getAlmostTime(Context context, long time) {
		// The context is not used; both forms give the same text.
		return getAlmostTime(time);
	}

	public static String getAlmostTime(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	public static String getAlmostTimeDay(Context context, long time) {
		return format("yyyy-MM-dd", time);
	}

	/** "start - end" of an event. */
	public static String getTimeQuantum(Context context, long start, long end) {
		return format("yyyy-MM-dd HH:mm", start) + " - " + format("yyyy-MM-dd HH:mm", end);
	}

	// ---- urls

	/** url with the params appended as a query. */
	public static String appendUrlParams(HashMap<String, String> params, String url) {
		if (url == null)
			url = "";
		if (params == null || params.isEmpty())
			return url;
		StringBuilder sb = new StringBuilder(url);
		// A url that already has a query gets '&', so "a?x=1" with b="c d" becomes "a?x=1&b=c+d".
		// Keys are not encoded, null values become empty, and the order follows the HashMap.
		char sep = url.contains("?") ? '&' : '?';
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append(sep).append(e.getKey()).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				sep = '&';
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	/** The query params of url. */
	public static Map<String, String> getUrlParamsMap(String url) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (url == null || !url.contains("?"))
			return map;
		// Everything after the first '?' is split on '&'. Pairs without '=' or with an empty name
		// are skipped, a later duplicate name overwrites the earlier value, and a value that fails
		// to decode is kept raw.
		for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				try {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (Exception e) {
					map.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return map;
	}

	// ---- device

	public static boolean isInternetAvaiable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service or no active network counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The app's versionCode, 0 when unknown. */
	public static int getVersionNumber(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int dipToPixels(Context context, float dip) {
		// Adding 0.5 before truncating rounds the result: at density 3, 10.3 dip gives 30.9 + 0.5,
		// which becomes 31 px.
		return (int) (dip * metrics(context).density + 0.5f);
	}

	public static int px2dip(Context context, int px) {
		return (int) (px / metrics(context).density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return metrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return metrics(context).heightPixels;
	}

	/** A height given for a 750 px wide design, scaled to the screen's width. */
	public static int realHeight(Context context, int designHeight) {
		// Multiplying first keeps integer precision: a 1080 px screen turns a 300 px design height
		// into 1080*300/750 = 432.
		return getScreenWidth(context) * designHeight / 750;
	}

	public static int realUnlinkageBannerHeight(Context context) {
		return realHeight(context, 300);
	}

	public static int realUnlinkageLifeBannerHeight(Context context) {
		return realHeight(context, 320);
	}

	public static int realUnlinkageOnePicHeight(Context context) {
		return realHeight(context, 350);
	}

	public static int realPhast3BannerHeight(Context context) {
		return realHeight(context, 400);
	}

	// ---- views

	public static void setViewStatus(View view, int visibility) {
		if (view != null)
			view.setVisibility(visibility);
	}

	public static void removeSoftKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused view there is no window token, so nothing is hidden.
		if (focus != null && imm != null)
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	public static void showMsgDialog(Context context, String title, String msg) {
		// A null listener on the button just closes the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(R.string.confirm, null).show();
	}

	// ---- data

	/** Removes the item at index from arr. */
	public static void removeIndex(JSONArray arr, int index) {
		// Indexes outside the array are ignored.
		if (arr != null && index >= 0 && index < arr.length())
			arr.remove(index);
	}

	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		byte[] buf = new byte[8192];
		// read returns -1 at the end of src; an existing dst is overwritten from the start.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		out.close();
	}
}
