/*
 * Shows a titled WebView page whose content is a URL from the intent, inline HTML from the intent,
 * or HTML fetched from the server, and links page navigation to native features. initWebView adds
 * login and client parameters to the URL, configures the WebView, and installs two clients: one
 * handles progress, geolocation and file pickers; the other intercepts custom-scheme URLs for
 * dialling, payment results, third-party order creation, page jumps and external payment apps.
 * Server replies arrive in taskFinished, which either loads the fetched content or opens the
 * payment screen. File picks and ID-card captures come back through onActivityResult. The page
 * calls native code through the "Phone" JavaScript object, and payment completion is reported back
 * to it through its apppaynotify function.
 */
package com.zc.hsxy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cmb.pb.util.CMBKeyboardFunc;

import com.model.Configs;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.UMShareBuilder;
import com.umeng.socialize.UMShareAPI;
import com.util.ColorProgressBar;
import com.util.Des3Utils;
import com.util.MD5;
import com.util.Utils;
import com.zc.hsxy.pay.CommodityDetails;
import com.zc.hsxy.pay.PayConfigs;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 带表头的网页
 */
@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale", "InflateParams" })
@TargetApi(12)
public class WebViewActivity extends BaseActivity {
	private WebView mWebView;
	private ColorProgressBar mColorProgressBar;
	// Starts as the "url" extra and gets query parameters in initWebView; on the newcomer-notice
	// path taskFinished replaces it with the server's URL plus token and userId.
	private String mUrl = null;
	// Set by backToNativePayController and copied into mEventHandler, so a later event 65 tells
	// the page which order was paid.
	private String orderNum;
	// Registered with EventManager only at the end of initWebView, on the URL and intent-HTML
	// paths; the two server-fetch paths return earlier and leave it null.
	private EventHandler mEventHandler;
	// Order built from a gotohtmlpay URL; the event 52 listener reads clienturl and thirdordernum
	// from it to notify the page.
	private JSONObject mThirdPayObj;
	/**
	 * 拍摄身份证
	 */
	public static final int PHOTO_TYPE_ID_CARD = 1;
	// Request code for the ID-card capture result handled in onActivityResult; it has the same
	// value as PHOTO_TYPE_ID_CARD.
	private static final int TAG_IdCard = 1;
	private int currentType = -1;

	// Pending callback from the older openFileChooser path, which takes a single Uri; cleared once
	// it has been answered.
	ValueCallback mUploadMessage;
	// Pending callback from onShowFileChooser, which takes a Uri array; onActivityResult prefers
	// it over mUploadMessage when both are set.
	ValueCallback<Uri[]> mUploadMessageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		// The close button appears unless the "isQues" extra is true; the share button appears
		// only when "isAboutMe" is true.
		if (! getIntent().getBooleanExtra("isQues", false))
			findViewById(R.id.ico_webclose).setVisibility(View.VISIBLE);

		if(getIntent().getBooleanExtra("isAboutMe", false))
			findViewById(R.id.ico_share).setVisibility(View.VISIBLE);

		TextView titleTextView = (TextView) findViewById(R.id.textview_title);

		// If there is no "title" extra, this sets null and onPageFinished later fills the title
		// from the loaded page.
		titleTextView.setText(getIntent().getStringExtra("title"));

		initWebView();
	}

	public void onWebCloseClick(View view)
	{
		finish();
	}

	public void onShareClick(View view)
	{
		// Builds the payload for UMShareBuilder.customSharePlatform: a download link, the app name
		// and an invitation text that embeds that name.
		JSONObject object = new JSONObject();
		try {
			String appName = getApplication().getString(R.string.app_name);
			object.put("android_download_url", "http://download.example/code/index.html");
			object.put("name", appName);
			object.put("content", "我已经使用" + appName + "来报名考试、查成绩、查课表、充值一卡通，你也一起来使用吧！\n");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (object != null) {
			new UMShareBuilder(this).customSharePlatform(object, 0, 5);
		}
	}

	@SuppressLint("NewApi")
	private void initWebView()
	{
		mUrl = getIntent().getStringExtra("url");
		// Parameters are added only for a non-empty URL and only when it contains the marker text;
		// for example "…?needLogin=1&needClientCode=1" gets token, XPS-UserId and XPS-ClientCode
		// through Utils.appendUrlParams.
		if (mUrl != null && mUrl.length() > 0) {
			HashMap<String, String> urlMaps = new HashMap<String, String>();
			if (mUrl.contains("needLogin=1"))
			{
				urlMaps.put("token", SharedPreferenceHandler.getXPSToken(this));
				urlMaps.put("XPS-UserId", SharedPreferenceHandler.getXPSUserId(this));
			}
			if (mUrl.contains("needClientCode=1"))
			{
				urlMaps.put("XPS-ClientCode", Configs.ClientCode);
			}
			mUrl = Utils.appendUrlParams(urlMaps, mUrl);
		}

		mColorProgressBar = (ColorProgressBar)findViewById(R.id.progress);
		mWebView = (WebView) findViewById(R.id.webview);

		// The page sees JsNativePay as window.Phone; through inheritance it can call
		// backToNativePayController, playTeachVideoWithUrl and backToNative.
		mWebView.addJavascriptInterface(new JsNativePay(), "Phone");

		if (Utils.getAndroidSDKVersion() < 11)
			mWebView.removeJavascriptInterface("searchBoxJavaBredge_");

		// Turns on JavaScript, DOM storage, database, app cache, file access, geolocation and
		// script-opened windows; zoom is allowed without the built-in controls.
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUseWideViewPort(false);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setAllowFileAccessFromFileURLs(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginState(PluginState.ON);
		// These setters exist only from API 16 and API 21, so each is guarded by a version check.
		if (Utils.getAndroidSDKVersion() >= 16)
			webSettings.setAllowUniversalAccessFromFileURLs(true);
		if (Build.VERSION.SDK_INT >= 21)
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Software rendering is requested on API 11 and later; any failure only prints a stack
		// trace and setup continues.
		try {
			if(Utils.getAndroidSDKVersion() >= 11)
				mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Starting at 1 makes the bar visible before the first onProgressChanged, which then sets
		// values from 0 to 100.
		mColorProgressBar.setVisibility(View.VISIBLE);
		mColorProgressBar.setProgress(1);

		mWebView.setWebChromeClient(new WebChromeClient() {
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
				// Every origin is granted location access with retain false, so the WebView asks
				// again on later requests.
				callback.invoke(origin, true, false);
			}

			// This method is not an override: older WebViews find it by name. Any earlier pending
			// callback gets null so that page stops waiting, and then a chooser for any MIME type
			// opens under request code 10020.
			public void openFileChooser(ValueCallback uploadMsg, String AcceptType, String capture) {
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}


				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");

				startActivityForResult(Intent.createChooser(i, "File Chooser"), 10020);
			}

			// Follows the same cancel-then-store pattern as openFileChooser. If the chooser intent
			// cannot start, the callback is dropped and false is returned, telling the WebView
			// that no selection is pending.
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				if (mUploadMessageList != null) {
					mUploadMessageList.onReceiveValue(null);
					mUploadMessageList = null;
				}

				mUploadMessageList = filePathCallback;

				Intent intent = fileChooserParams.createIntent();

				try {
					startActivityForResult(intent, 10020);
				} catch (Exception e) {
					mUploadMessageList = null;
					return false;
				}
				return true;
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				// Hides the bar on a load error; it is never hidden after a successful load.
				mColorProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
										   SslError error) {
				// 证书无效时不继续加载
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// A new CMBKeyboardFunc checks every URL first; when HandleUrlCall returns true
				// the navigation is consumed and none of the checks below run.
				CMBKeyboardFunc mbfunc = new CMBKeyboardFunc(WebViewActivity.this);

				if (mbfunc.HandleUrlCall(mWebView, url))
					return true;

				//获取当前网页地址
                Uri uri = Uri.parse(url);
                uri.getScheme();
                uri.getHost();
                // phoneUrl is kept so that onRequestPermissionsResult can dial the same number
                // after a CALL_PHONE grant.
                if (url.startsWith("tel:"))
                {
                	//调用打电话功能
					phoneUrl = url;

					// dialling needs no permission
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));

                    return true;
                }else if(url.toLowerCase().contains("jsbridge://")){
					return true;
				}else if(url.toLowerCase().contains("localaccesshsej://paymentresult"))
                {
            		//支付完成
            		boolean isTybs = getIntent().getBooleanExtra("isTybs", false);
            		// With isTybs, event 29 is sent and the page closes. Otherwise a URL such as
            		// "…paymentresult?dealNumber=88" opens StorePayFinishActivity with "88" when
            		// isNeedSuccessPage is set; without dealNumber the activity simply finishes.
            		if(isTybs)
            		{
						//先通知 然后关闭窗体
						EventManager.getInstance().sendMessage(29, new Object());
						finish();
            		}else
            		{
                		boolean isNeedSuccessPage = getIntent().getBooleanExtra("isNeedSuccessPage",false);
                		if(isNeedSuccessPage)
                		{
                			//需要返回成功页
                	        Map<String,String> data = Utils.getUrlParamsMap(url);
                	        if (data.containsKey("dealNumber"))
                	        {
                	        	Intent intent = new Intent(WebViewActivity.this, StorePayFinishActivity.class);
                	        	intent.putExtra("dealNumber", data.get("dealNumber"));
                	        	startActivity(intent);
                	        }
                		}else
                		{
                			// RESULT_OK is set only when no success page is wanted; the
                			// success-page branch finishes with the default result.
                			WebViewActivity.this.setResult(RESULT_OK);
                		}

						finish();
            		}

                    // Every payment-result URL is consumed, so the WebView never tries to load the
                    // custom scheme.
                    return true;

                }else if (url.toLowerCase().contains("accessresource://gotohtmlpay"))
                {
					/**
					 * 跳转uri参数：<br>
					 * description：名称<br>
					 * money：价格，元<br>
					 * feetype：费用类型<br>
					 * thirdordernum：第三方订单号<br>
					 * uniqueid：学工号<br>
					 * clienturl：第三方回调的通知地址<br>
					 * remark：备注
					 */
					
					// 监听支付结果通知
					EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if(msg.what == 52)
							{
								if(mThirdPayObj == null)
									return;

								if(!Utils.isTextEmptyNull(mThirdPayObj.optString("clienturl")) && mThirdPayObj.optString("clienturl").startsWith("http"))
								{
									//让第三方回调
									StringBuffer url = new StringBuffer();
									// This concatenation is only printed to stdout; the URL
									// actually loaded is built below with the "?orderno="
									// separator.
									url.append(mThirdPayObj.optString("clienturl"));
									url.append(mThirdPayObj.optString("thirdordernum"));
									System.out.println(url.toString());
									url.toString();
									mWebView.loadUrl(mThirdPayObj.optString("clienturl") + "?orderno=" + mThirdPayObj.optString("thirdordernum"));
									
									
								}else
								{
									// Posting to the WebView queue runs the javascript: load on
									// the UI thread after this message is handled.
									mWebView.post(new Runnable() {

										@Override
										public void run() {
											// JSONObject.quote wraps the order number in double
											// quotes and escapes it, so T"1 reaches the script as
											// the string literal "T\"1".
											mWebView.loadUrl("javascript:apppaynotify(" + JSONObject.quote(mThirdPayObj.optString("thirdordernum")) + ")");

										}
									});
								}
								
							}
						}
					});

					// The listener above is registered before the parameters are checked, so it
					// replaces the previous EventManager listener even when the URL is rejected
					// below.
					Map<String,String> data = Utils.getUrlParamsMap(url);
					
					if(data == null || data.size() == 0)
						return true;
					
					// All seven keys must be present, remark included, or the URL is consumed and
					// no order is created.
					if(!data.containsKey("description") || !data.containsKey("money") || !data.containsKey("feetype") || !data.containsKey("thirdordernum") || !data.containsKey("uniqueid") || !data.containsKey("clienturl") || !data.containsKey("remark"))
					{
						return true;
					}
					
					// The signature input joins description, feetype, money, uniqueid,
					// thirdordernum and clienturl in that order, with no separators and without
					// remark; for example "Fee", "2", "10", … gives "Fee210…". Its MD5 hex is then
					// upper-cased.
					StringBuffer sb = new StringBuffer();
					sb.append(data.get("description"));
					sb.append(data.get("feetype"));
					sb.append(data.get("money"));
					sb.append(data.get("uniqueid"));
					sb.append(data.get("thirdordernum"));
					sb.append(data.get("clienturl"));

					mThirdPayObj = new JSONObject();
					try {
						mThirdPayObj.put("description", data.get("description"));
						mThirdPayObj.put("money", data.get("money"));
						mThirdPayObj.put("feetype", data.get("feetype"));
						mThirdPayObj.put("thirdordernum", data.get("thirdordernum"));
						mThirdPayObj.put("uniqueid", data.get("uniqueid"));
						mThirdPayObj.put("clienturl", data.get("clienturl"));
						mThirdPayObj.put("remark", data.get("remark"));
						String sign = MD5.getStringMD5String(sb.toString()).toUpperCase();
						mThirdPayObj.put("sign", sign);

						HashMap<String, Object> httpParams = new HashMap<String, Object>();
						// The whole JSON, sign included, is 3DES-encoded into "data" with
						// resourceType 3; the reply reaches taskFinished as
						// TaskOrMethod_SaveNewOrders.
						httpParams.put("resourceType",3);
						httpParams.put("data",Des3Utils.encodeText(mThirdPayObj.toString()));

						//调用网络
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SaveNewOrders, httpParams, WebViewActivity.this);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
                	
					return true;
                }else if(url.contains("accessResource://gotopage") || url.contains("accessresource://gotopage")){

					Map<String,String> data = Utils.getUrlParamsMap(url);
					if(data != null && data.size() != 0 && data.containsKey("type")){
						DataLoader.getInstance().openQrcodeSources(WebViewActivity.this, data,data.get("type"),data.get("id"),false);
						return true;
					}
					return true;

				}else if(url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("weixin://wap/pay?")){
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						new AlertDialog
								.Builder(WebViewActivity.this)
								.setMessage("未检测到支付客户端，请安装后重试。")
								.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										Uri alipayUrl = Uri.parse("https://d.alipay.com");
										startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
									}
								}).setNegativeButton("取消", null).show();
					}
					// Anything not matched falls through to the default, which returns false so
					// the WebView loads the URL itself.
					return true;
				}else
                {
                	// 其他链接交给WebView默认处理
                	return super.shouldOverrideUrlLoading(view, url);
                }
            }

			@Override
			public void onPageFinished(WebView view, String url) {

				// The page title is used only when no "title" extra was given; the newcomer notice
				// gets its title from setTitleText in taskFinished instead.
				if(!getIntent().hasExtra("title")) {

					if (getIntent().getBooleanExtra("isInformBook", false))
						return;
					else {
						TextView titleTextView = (TextView) findViewById(R.id.textview_title);
						titleTextView.setText(view.getTitle());
					}
				}

			}
		});

		// The extras are checked in order: newcomer notice, leave-school info, inline "result"
		// HTML, then mUrl. The first two show dialog 1001, start a request and return before the
		// EventManager listener is registered.
		if(getIntent().getBooleanExtra("isInformBook", false))
		{
			showDialogCustom(1001);
			HashMap<String, Object> httpHandlerMap = DataLoader.getInstance()
					.getInformBook(1);
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_GetNewcomersInform, httpHandlerMap,
					this);
			return;
		}else if(getIntent().getLongExtra("leaveSchoolId", -1) != -1){
			showDialogCustom(1001);
			HashMap<String, Object> httpParams = new HashMap<String, Object>();
			// The default 0 is never used, because this branch runs only when the extra differs
			// from -1.
			httpParams.put("id",getIntent().getLongExtra("leaveSchoolId", 0));
			httpParams.put("type","1");

			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_LeaveSchoolGetLeaveSchoolServiceInfo, httpParams, this);
			return;
		}
		else if(getIntent().getStringExtra("result") != null)
		{
			// An empty base URL is used, so relative links in the inline HTML have no host to
			// resolve against.
			mWebView.loadDataWithBaseURL("", getIntent().getStringExtra("result"), "text/html", "UTF-8", "");
		}else
		{
			mWebView.loadUrl(mUrl);
		}
		// 注册监听
		EventManager.getInstance().setHandlerListenner(mEventHandler = new EventHandler(mWebView, orderNum));
	}

	// The result goes to UMShareAPI first for any request code; after that, 10020 answers a
	// pending file chooser and 1 handles an ID-card capture.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		UMShareAPI.get(WebViewActivity.this).onActivityResult(requestCode, resultCode, intent);

		if (requestCode == 10020) {
			// If no chooser callback is pending there is nothing to answer, so the method returns
			// early.
			if (null == mUploadMessage && null == mUploadMessageList)
				return;

			try {
				// Both cancellation and any exception below go through abortUpload, so the page
				// always gets null rather than being left waiting.
				if (resultCode != Activity.RESULT_OK) {
					abortUpload();
				} else {
					Uri result = null;

					if (null != intent && resultCode == Activity.RESULT_OK) {
						result = intent.getData();
					}

					// Only one URI is delivered; with the array callback a null pick is passed as
					// null, and a pick as a one-element array.
					if (null == mUploadMessageList) {
						mUploadMessage.onReceiveValue(result);
						mUploadMessage = null;
					} else {
						if (null == result) {
							mUploadMessageList.onReceiveValue(null);
							mUploadMessageList = null;
						} else {
							Uri[] results = {result};
							mUploadMessageList.onReceiveValue(results);
							mUploadMessageList = null;
						}
					}
				}
			} catch (Exception e) {
				abortUpload();
			}
		}

		switch (requestCode){
			case TAG_IdCard:{
				switch (resultCode)
				{
					case RESULT_OK:{
						// The capture is read from two fixed files under external storage and
						// encoded off the UI thread by LoadImgDataTask.
						String frontPath = Environment.getExternalStorageDirectory() + "/mp/faraccount/po_front.jpg";
						String backFacePath = Environment.getExternalStorageDirectory() + "/mp/faraccount/ne_back.jpg";
						if (!TextUtils.isEmpty(frontPath) && !TextUtils.isEmpty(backFacePath)) {
							// 上传信息图片
							LoadImgDataTask idCardLoadImgTask = new LoadImgDataTask(currentType, frontPath, backFacePath);
							idCardLoadImgTask.execute();
						}
					}break;

					case RESULT_CANCELED:{
						Toast.makeText(this, "二代证检测取消", Toast.LENGTH_SHORT).show();
					}break;
				}
			}break;

		}
	}

	// Answers with null whichever callback is pending, preferring the array one; the caller makes
	// sure at least one is non-null.
	private void abortUpload() {
		if (null != mUploadMessageList) {
			mUploadMessageList.onReceiveValue(null);
			mUploadMessageList = null;
		} else {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
	}

	@Override
	public void onBackClick(View view)
	{
		// Steps back through WebView history before closing; onKeyDown applies the same rule to
		// the hardware back key and consumes that key.
		if(mWebView != null && mWebView.canGoBack())
			mWebView.goBack();
		else
			finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(mWebView != null && mWebView.canGoBack())
				mWebView.goBack();
			else
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 如果存在，就调用WebView对应的某个方法
	 * @param methodName	方法名称
	 */
	private void callHiddenWebViewMethod(String methodName) {
		// Looks up a public no-argument WebView method by name and calls it; any lookup or
		// invocation failure is swallowed, so an absent method does nothing.
		if (mWebView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(mWebView);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Below API 11, timers are paused and the hidden onPause is called by reflection; when
		// finishing, the page is also blanked and the content view replaced. Newer APIs call
		// WebView.onPause directly.
		if (mWebView != null)
			if(Utils.getAndroidSDKVersion() < 11)
			{
				//停止js脚本
				mWebView.pauseTimers();
				if (isFinishing())
					{
						//释放播放器
						mWebView.loadUrl("about:blank");
						setContentView(new FrameLayout(this));
					}

				callHiddenWebViewMethod("onPause");
			}else
			{
				mWebView.onPause();
			}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Mirrors onPause: reflection below API 11, WebView.onResume otherwise.
		if (mWebView != null)
			if(Utils.getAndroidSDKVersion() < 11)
			{
				callHiddenWebViewMethod("onResume");
			}else
			{
				mWebView.onResume();
			}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The WebView is hidden and detached from mMainLayout before removeAllViews and destroy;
		// the share API is released afterwards in all cases.
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE); // 先隐藏，后析构

			if (mMainLayout != null)
				mMainLayout.removeView(mWebView);
			//清除内部所有view，避免内存泄露
			mWebView.removeAllViews();
			mWebView.destroy();
		}

		UMShareAPI.get( this ).release();
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		// The progress dialog is dismissed first; a null result then does nothing, and an Error
		// result only shows its message.
		removeDialogCustom();
		
		if (result == null)
			return ;
		if (result instanceof Error) {
			// 获取请求错误
			Error error = (Error) result;
			Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		switch (type) {
			case TaskOrMethod_GetNewcomersInform:{
				if(result instanceof JSONObject)
				{
					//获取新生信息简章后的回调
					final JSONObject obj = (JSONObject)result;
					if(obj.has("itme"))
					{
						JSONObject item = obj.optJSONObject("itme");
						mUrl = item.optString("url");
						try {
							if(mUrl.contains("?"))
							mUrl += "&token=" + SharedPreferenceHandler.getXPSToken(this);
							else
							mUrl += "?token=" + SharedPreferenceHandler.getXPSToken(this);
						} catch (Exception e) {
						}
						try {
							mUrl += "&&userId=" + SharedPreferenceHandler.getXPSUserId(this);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Content priority is the intent's "result" HTML, then the item's "info"
						// HTML, then mUrl.
						if(getIntent().getStringExtra("result") != null)
						{
							mWebView.loadDataWithBaseURL("", getIntent().getStringExtra("result"), "text/html", "UTF-8", "");
						}else {
							if(item.optString("info").length() > 0)
							{
								mWebView.loadDataWithBaseURL("",  item.optString("info"), "text/html", "UTF-8", "");
							}else {
								mWebView.loadUrl(mUrl);
							}
						}
						setTitleText(item.optString("name"));
					}
				}
				
			}	
			break;

			case TaskOrMethod_LeaveSchoolGetLeaveSchoolServiceInfo:{
				if(result instanceof JSONObject)
				{
					//获取离校服务信息
					final JSONObject obj = (JSONObject)result;
					if(obj.has("items"))
					{
						// Each "<img" gets sizing attributes, so "<img src=a>" becomes "<img
						// height=\"auto\"; width=\"100%\" src=a>" before loading.
						String html = obj.optString("items").replace("<img", "<img height=\"auto\"; width=\"100%\"");

						mWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
					}
				}

			}
			break;

			// Once the order is saved, payment opens: name, orderNum and money come from "item",
			// payTools from the top level, and the pay type is PAY_TYPE_GOODS_THIRD_SERVICE.
			case TaskOrMethod_SaveNewOrders:{
				if(result instanceof JSONObject)
				{
					final JSONObject obj = (JSONObject)result;
					if(obj.has("item"))
					{
						//保存成功后马上调用支付
						Intent intent = new Intent(WebViewActivity.this, CommodityDetails.class);
						intent.putExtra("name",obj.optJSONObject("item").optString("description"));
						intent.putExtra("orderNum", obj.optJSONObject("item").optString("orderNum"));
						intent.putExtra("money", obj.optJSONObject("item").optDouble("money"));
						intent.putExtra("pay_show",obj.optString("payTools"));
						intent.putExtra("pay_type",PayConfigs.PAY_TYPE_GOODS_THIRD_SERVICE);
						startActivity(intent);
					}
				}
			}

			break;
		}

	}

	// Set by the tel: handling and read when a CALL_PHONE grant arrives.
	private String phoneUrl = null;
	private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private static final int CALL_PHONE_REQUEST_CODE = 101;
	// When CALL_PHONE is missing, this opens the app settings page if a rationale should be shown
	// and requests the permission otherwise; when granted, it opens the dialer for the URL.
	private void checkPermission(String url){
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)){
				//手动打开权限
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				intent.setData(uri);
				startActivity(intent);
			}else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_REQUEST_CODE);
			}
		}else {
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dialIntent);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode){
			case 1:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
					boolean f = true;
				}
				break;
			// If the request is granted, the dialer opens for the stored phoneUrl; an empty or
			// denied result shows a toast instead.
			case CALL_PHONE_REQUEST_CODE:
				if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneUrl));
					dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(dialIntent);
				}else {
					Toast.makeText(this,"权限被拒绝了",Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}


	/**
	 * 新模式，多图片延迟加载 base64
	 */
	private class LoadImgDataTask extends AsyncTask<String, Integer, Map<String, String>>
	{
		/**
		 * path is used by the single-image constructor; frontPath and backPath are used by the
		 * ID-card constructor. type decides which of them doInBackground reads.
		 */
		private String path;
		private String frontPath;
		private String backPath;
		private int type;

		private LoadImgDataTask(int type, String path) {
			this.type = type;
			this.path = path;
		}

		private LoadImgDataTask(int type, String frontPath, String backPath) {
			this.type = type;
			this.frontPath = frontPath;
			this.backPath = backPath;
		}

		/**
		 * Runs off the UI thread. The ID-card type fills frontImgBase64 and backImgBase64; any
		 * other type fills only frontImage.
		 */
		@Override
		protected Map<String, String> doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			if (type == PHOTO_TYPE_ID_CARD){
				String frontImgBase64 = getBase64FromPath(frontPath);
				String backImgBase64 = getBase64FromPath(backPath);
				map.put("frontImgBase64", frontImgBase64);
				map.put("backImgBase64", backImgBase64);
			}else {
				String front = getBase64FromPath(path);
				map.put("frontImage", front);
			}
			return map;
		}

		/**
		 * Reads the whole file into a buffer sized from File.length and Base64-encodes it; any
		 * failure returns null, and the stream is closed in finally.
		 */
		private String getBase64FromPath(String path) {
			String base64 = null;
			FileInputStream inputFile = null;
			try {
				File file = new File(path);
				inputFile = new FileInputStream(file);
				byte[] buffer = new byte[(int) file.length()];
				inputFile.read(buffer);
				base64 = Base64.encodeToString(buffer, Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (inputFile != null) {
					try {
						inputFile.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return base64;
		}

		@Override
		protected void onPostExecute(Map<String, String> map) {
			super.onPostExecute(map);
			// Only the ID-card type reaches the page, as receiveImage('type','front','back') with
			// each value inside single quotes; other types are encoded but not sent.
			if (type == PHOTO_TYPE_ID_CARD){
				mWebView.loadUrl("javascript:receiveImage('" + type + "','" + map.get("frontImgBase64") + "','" + map.get("backImgBase64") + "')");
			}
		}
	}

	// Static Handler that holds the WebView; mOrderNum starts as the orderNum at registration time
	// and is updated by backToNativePayController.
	static class EventHandler extends Handler {
		WebView mWebView;
		String mOrderNum;
		EventHandler(WebView view, String orderNum) {
			mWebView = view;
			mOrderNum = orderNum;
		}
		@Override
		public void handleMessage(Message msg) {
			// Event 65 calls the page's apppaynotify with the current order number as a quoted
			// JavaScript string.
			if (msg.what == 65) {
				mWebView.loadUrl("javascript:apppaynotify(" + JSONObject.quote(mOrderNum) + ")");
			}
		}
	}

	// 播放视频
	public class JsPlayVideo extends JsInteration
	{
		/**
		 * Called from page script through the "Phone" object; opens IjkFullscreenActivity for the
		 * given URL.
		 */
		@JavascriptInterface
		public void playTeachVideoWithUrl(final String url) {
			IjkFullscreenActivity.StartAct(WebViewActivity.this, url);
		}
	}

	// js与原生交互类
	public class JsInteration
	{
		/**
		 * 返回原生界面
		 */
		@JavascriptInterface
		public void backToNative(final String url) {
			// JavaScript bridge calls arrive on a background thread, so loadUrl is posted to the
			// UI thread; only URLs starting with "http" are loaded, and others are ignored.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (url != null && url.startsWith("http"))
						mWebView.loadUrl(url);
				}
			});
		}
	}
	
//	js与原生支付交互类
	public class JsNativePay extends JsPlayVideo	{
		//调用直接跳转支付界面
		@JavascriptInterface
		public void backToNativePayController(String tag)
		{
			// tag must be JSON: remark becomes the product name, and orderNum, money and payTools
			// go to CommodityDetails with PAY_TYPE_REPAIR. Malformed JSON only prints a stack
			// trace, and nothing opens.
			try {
				JSONObject mJsonObject = new JSONObject(tag);

				Intent intent = new Intent(WebViewActivity.this, CommodityDetails.class);
				intent.putExtra("name",mJsonObject.optString("remark"));
				intent.putExtra("orderNum", mJsonObject.optString("orderNum"));
				intent.putExtra("money", mJsonObject.optDouble("money"));
				intent.putExtra("pay_show",mJsonObject.optString("payTools"));
				intent.putExtra("pay_type",PayConfigs.PAY_TYPE_REPAIR);
				// the page is told this order number once the payment is done
				orderNum = mJsonObject.optString("orderNum");
				// The handler may be null when the page was loaded on a server-fetch path; in that
				// case only the field is updated.
				if (mEventHandler != null)
					mEventHandler.mOrderNum = orderNum;
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
	}
}
