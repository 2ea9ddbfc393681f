package com.zc.hsxy.pay;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.model.EventManager;
import com.util.ColorProgressBar;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

/**
 * H5网页支付页面（用webview加载支付页面）
 * 
 */
public class H5PayActivity extends BaseActivity {
	private WebView mWebView;
	private ColorProgressBar mColorProgressBar;
	/**
	 * Drives the progress bar from page load progress and answers geolocation prompts.
	 */
	private WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			mColorProgressBar.setProgress(newProgress);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// Grants location access to the requesting origin; false means the grant is not
			// retained.
			callback.invoke(origin, true, false);
		}
	};
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
		}

		// On a load error the error is logged and the progress bar hidden; the WebView's own error
		// page is left as is.
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.d("error", errorCode + "  " + description + "  " + failingUrl);
			mColorProgressBar.setVisibility(View.GONE);
		};

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling aborts any load that hits a certificate error instead of proceeding.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// These payment links are sent out as ACTION_VIEW. Returning true stops the WebView
			// from loading them, even when no app handles them and only the toast appears.
			if (url.startsWith("weixin://wap/pay?")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(H5PayActivity.this, "未检测到支付客户端，请安装后重试。", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

	};

	/**
	 * Registered under the name "Phone", so page script calls Phone.callPaySuccuss() to report a
	 * completed payment.
	 */
	public class JSPhoneInterface {
		@JavascriptInterface
		public void callPaySuccuss() {
			webViewPaySuccuss();
		}
	}

	/**
	 * 启动webView
	 * 
	 * @param url
	 */
	public static void stratH5PayActivity(Context mContext, String url, int pay_type) {
		// pay_type travels in the intent so webViewPaySuccuss can pick which event to send.
		Intent intent = new Intent(mContext, H5PayActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("pay_type", pay_type);
		mContext.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		View icoClose = findViewById(R.id.ico_webclose);
		icoClose.setVisibility(View.VISIBLE);
		icoClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleText(R.string.pay_web_title_name);
		initWebView();
		String url = getIntent().getStringExtra("url");
		// A null or empty URL leaves the WebView blank.
		if (!Utils.isTextEmptyNull(url)) {
			mWebView.loadUrl(url);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void initWebView() {
		mColorProgressBar = (ColorProgressBar)findViewById(R.id.progress);
		mWebView = (WebView)findViewById(R.id.webview);
		WebSettings settings = mWebView.getSettings();
		settings.setUseWideViewPort(false);
		settings.setLoadWithOverviewMode(true);// 设置WebView是否使用预览模式加载界面。
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUserAgentString(settings.getUserAgentString() + "/ZC_WEB");
		settings.setAllowFileAccess(true);
		settings.setDatabaseEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setPluginState(WebSettings.PluginState.ON);

		// File-URL cross-origin access is switched off on API 16 and above, where these setters
		// exist.
		if (Utils.getAndroidSDKVersion() >= 16) {
			settings.setAllowUniversalAccessFromFileURLs(false);
			settings.setAllowFileAccessFromFileURLs(false);
		}
		// On Lollipop and above, compatibility mode lets some insecure subresources load on secure
		// pages.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		try {
			if (Utils.getAndroidSDKVersion() >= 11) {
				mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mColorProgressBar.setVisibility(View.VISIBLE);
		// The bar starts at 1 so it is visible before the first onProgressChanged call.
		mColorProgressBar.setProgress(1);
		mWebView.addJavascriptInterface(new JSPhoneInterface(), "Phone");// 供页面与客户端交互
		mWebView.setWebChromeClient(webChromeClient);
		mWebView.setWebViewClient(webViewClient);
	}

	/**
	 * 支付成功
	 */
	private void webViewPaySuccuss() {
		Toast.makeText(this, R.string.pay_successfully, Toast.LENGTH_SHORT).show();
		// A pay_type that matches no case gets only the success toast before the screen finishes.
		switch (getIntent().getIntExtra("pay_type", 0)) {
		case PayConfigs.PAY_TYPE_COMMON_SERVICE:
			EventManager.getInstance().sendMessage(54);
			break;
		case PayConfigs.PAY_TYPE_COMMON_WORKS:
			EventManager.getInstance().sendMessage(29, new Object());
			break;
		case PayConfigs.PAY_TYPE_Alumnus_Donation:// 爱心捐赠
			Toast.makeText(this, R.string.donation_options_success, Toast.LENGTH_SHORT).show();
			break;
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		close();
	}

	@Override
	public void onBackClick(View view) {
		close();
	}

	private void close() {
		// Back first walks the web history; only when there is nothing to go back to does the
		// activity finish.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}
}
