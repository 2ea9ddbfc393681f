/*
 * Shows a bundled HTML agreement in a WebView and lets the user continue only after ticking a
 * checkbox. The "protocol" intent extra picks the page and title, with 112 as the default and 113
 * as the other choice. onKeyClick flips mIsCheck and calls setBottomView to keep the checkbox
 * image and the continue button in step. Continuing records the agreement for the current user id,
 * then either returns RESULT_OK or opens OneCardSolutionActivity, and finishes.
 */
package com.zc.hsxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.util.Utils;

// 发布协议
public class PublishProtocolActivity extends Activity {

	WebView mWebView;
	boolean mIsCheck = false; // 是否勾选协议
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_protocol);
		
		// Continue starts disabled to match mIsCheck being false until the first tick.
		findViewById(R.id.textview_continue).setEnabled(false);
		
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings settings = mWebView.getSettings();
		settings.setUseWideViewPort(false);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);
		try {
			// setLayerType only exists from API 11, so older versions skip software rendering.
			if (Utils.getAndroidSDKVersion() >= 11) {
				mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Any extra value other than 112 or 113 keeps this name, so protocol.html loads and the
		// layout's own title stays.
		String html = "protocol";
		switch (getIntent().getIntExtra("protocol", 112)) {
		// 圈子-帖子发布协议
		case 112:
			((TextView)findViewById(R.id.textview_title)).setText(R.string.publish_protocol_title);
			html = "protocol_g";
			break;
		// 一卡通-用户协议
		case 113:
			((TextView)findViewById(R.id.textview_title)).setText(R.string.publish_protocol_onecard_title);
			html = "ecardProtocol";
			break;
		}
		mWebView.loadUrl("file:///android_asset/" + html +".html");
		mWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// After each page load, this calls the page's replaceName script function with the
				// app name.
				mWebView.post(new Runnable() {
					
					@Override
					public void run() {
						String url = "javascript:replaceName('" + getApplication().getString(R.string.app_name) + "')";
						mWebView.loadUrl(url);
					}
				});
			}
		});
	}
	
	public void onKeyClick(View v) {
		int id = v.getId();
		// 返回
		if (id == R.id.group_left) {
			finish();
		}
		// 勾选协议
		else if (id == R.id.group_check) {
			mIsCheck = !mIsCheck;
			setBottomView();
		}
		// 继续按钮
		else if (id == R.id.textview_continue) {
			// This reads the same extra with the same default, so the branch taken matches the
			// page that was shown.
			switch (getIntent().getIntExtra("protocol", 112)) {
			// 圈子-帖子用户协议
			case 112:
				DataLoader.getInstance().setPostAgree();	//发布页用户协议
				SharedPreferenceHandler.savePublishProtocol(PublishProtocolActivity.this, 
						DataLoader.getInstance().getUsetInfoKey("id"));
				// Only the 112 path reports RESULT_OK to the caller; the 113 path moves on to the
				// next screen instead.
				setResult(Activity.RESULT_OK);
				DataLoader.getInstance().startTaskForResult(
						TaskType.TaskOrMethod_HobbygroupAgrenPosts, null, null);
				break;
			// 一卡通-用户协议
			case 113:
				DataLoader.getInstance().setOneCardAgree();
				SharedPreferenceHandler.savePublishProtocolOneCard(PublishProtocolActivity.this, 
						DataLoader.getInstance().getUsetInfoKey("id"));
				startActivity(new Intent(PublishProtocolActivity.this, OneCardSolutionActivity.class));
				break;
			}
			// This runs for every extra value, so an unknown value closes the screen without
			// recording any agreement.
			finish();
		}
	}
	
	/**
	 * This sets the checkbox image and the continue button's background and enabled state from
	 * mIsCheck.
	 */
	private void setBottomView() {
		if (mIsCheck) {
			findViewById(R.id.view_check).setBackgroundResource(R.drawable.checktrue);
			findViewById(R.id.textview_continue).setBackgroundResource(R.drawable.btn_red_button_selector);
			findViewById(R.id.textview_continue).setEnabled(true);
		} else {
			findViewById(R.id.view_check).setBackgroundResource(R.drawable.checkflase);
			findViewById(R.id.textview_continue).setBackgroundResource(R.drawable.bg_publish_protocol_continue_false);
			findViewById(R.id.textview_continue).setEnabled(false);
		}
		
	}
}
