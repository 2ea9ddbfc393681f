package com.layout.emoji;

import android.content.Context;
import android.text.SpannableString;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji in user text. What is sent to the server carries each character outside the basic plane
 * (emoji) as a tag "[e]1f600[/e]" (its code point in hex), so that servers that keep only 3-byte
 * text store it unharmed; text from the server turns such tags back into the characters.
 * <ul>
 * <li>convertToUnicode: text typed by the user -> text to send.</li>
 * <li>convertToTag / getEmojiCharSequence: text from the server -> text to show.</li>
 * <li>replaceEmoji: does the same, in place, for every text value of a result (and of the objects
 * and arrays inside it); replaceEmojiIntro for the intro/digest of each list item only.</li>
 * </ul>
 */
public class EmojiUtils {
	private static final Pattern TAG = Pattern.compile("\\[e\\]([0-9a-fA-F]{1,6})\\[/e\\]");
	private static Context mContext;

	public static void setContext(Context context) {
		mContext = context == null ? null : context.getApplicationContext();
	}

	/** Text typed by the user, with each emoji character turned into its tag. */
	public static String convertToUnicode(String text) {
		if (text == null)
			return null;
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length();) {
			int cp = text.codePointAt(i);
			if (Character.isSupplementaryCodePoint(cp))
				out.append("[e]").append(Integer.toHexString(cp)).append("[/e]");
			else
				out.appendCodePoint(cp);
			i += Character.charCount(cp);
		}
		return out.toString();
	}

	/** Text from the server, with each tag turned back into its character. */
	public static String convertToTag(String text) {
		if (text == null)
			return null;
		Matcher m = TAG.matcher(text);
		if (!m.find())
			return text;
		StringBuffer out = new StringBuffer(text.length());
		do {
			int cp = Integer.parseInt(m.group(1), 16);
			String replacement = Character.isValidCodePoint(cp) ? new String(Character.toChars(cp)) : m.group();
			m.appendReplacement(out, Matcher.quoteReplacement(replacement));
		} while (m.find());
		m.appendTail(out);
		return out.toString();
	}

	/** Text from the server, ready to be shown or to take further spans. */
	public static CharSequence getEmojiCharSequence(String text) {
		return new SpannableString(text == null ? "" : convertToTag(text));
	}

	public static JSONObject replaceEmoji(JSONObject obj) {
		if (obj == null)
			return null;
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = obj.opt(key);
			try {
				if (value instanceof String)
					obj.put(key, convertToTag((String) value));
				else if (value instanceof JSONObject)
					replaceEmoji((JSONObject) value);
				else if (value instanceof JSONArray)
					replaceEmoji((JSONArray) value);
			} catch (Exception e) {
			}
		}
		return obj;
	}

	public static JSONArray replaceEmoji(JSONArray arr) {
		if (arr == null)
			return null;
		for (int i = 0; i < arr.length(); i++) {
			Object value = arr.opt(i);
			try {
				if (value instanceof String)
					arr.put(i, convertToTag((String) value));
				else if (value instanceof JSONObject)
					replaceEmoji((JSONObject) value);
				else if (value instanceof JSONArray)
					replaceEmoji((JSONArray) value);
			} catch (Exception e) {
			}
		}
		return arr;
	}

	public static JSONArray replaceEmojiIntro(JSONArray arr) {
		if (arr == null)
			return null;
		for (int i = 0; i < arr.length(); i++) {
			JSONObject item = arr.optJSONObject(i);
			if (item == null)
				continue;
			try {
				if (item.has("intro"))
					item.put("intro", convertToTag(item.optString("intro")));
				if (item.has("digest"))
					item.put("digest", convertToTag(item.optString("digest")));
			} catch (Exception e) {
			}
		}
		return arr;
	}
}
