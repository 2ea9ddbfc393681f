package com.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WebView for the HTML bodies of the detail screens. setOnlineImgList gives it the resource's
 * pictures; after loadUrlHtml, getOnLineImgList answers those the HTML already shows, so a picture
 * list below it can leave them out.
 */
public class CustomWebView extends WebView {

	private JSONArray mOnlineImgList;
	private JSONArray mShownImgList = new JSONArray();

	public CustomWebView(Context context) {
		super(context);
		init();
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(false);
		setVerticalScrollBarEnabled(false);
	}

	public void setOnlineImgList(JSONArray images) {
		mOnlineImgList = images;
	}

	public JSONArray getOnLineImgList() {
		return mShownImgList;
	}

	public void loadUrlHtml(Activity activity, String html) {
		if (html == null)
			html = "";
		mShownImgList = new JSONArray();
		if (mOnlineImgList != null) {
			for (int i = 0; i < mOnlineImgList.length(); i++) {
				JSONObject img = mOnlineImgList.optJSONObject(i);
				String path = img == null ? mOnlineImgList.optString(i) : img.optString("path");
				if (path != null && path.length() > 0 && html.contains(path))
					mShownImgList.put(path);
			}
		}
		String page = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<style>img{max-width:100%;height:auto}</style></head><body>" + html + "</body></html>";
		loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
	}

	public void onCusResume() {
		onResume();
	}

	public void onCusPause(Activity activity) {
		onPause();
	}
}
