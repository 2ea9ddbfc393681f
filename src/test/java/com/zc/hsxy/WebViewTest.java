package com.zc.hsxy;

import static com.zc.hsxy.phaset.HallTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.UMShareHandler;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import backend.BackendServer;

/** The web page screen: Back walks the page history, the pay links, the page's "Phone" object, phone links, sharing. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
		StartTesting.settings();
	}

	static WebViewActivity page(Intent extras) {
		return open(WebViewActivity.class, extras.setClass(RuntimeEnvironment.getApplication(), WebViewActivity.class));
	}

	/** As the logo opens it (url = setting "operate"): Back goes back in the history, then closes. */
	@Test
	public void backThroughHistory() {
		String url = DataLoader.getInstance().getSettingKey("operate");
		WebViewActivity a = page(new Intent().putExtra("url", url));
		WebView web = (WebView) a.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(url, shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(url);
		shadow.pushEntryToHistory(url + "#next");
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	/** The payment-result link closes the page with OK; the page's Phone object opens the pay screen. */
	@Test
	public void payLinks() {
		WebViewActivity a = page(new Intent().putExtra("url", DataLoader.getInstance().getSettingKey("payCenterUrl")));
		WebView web = (WebView) a.findViewById(R.id.webview);
		Object phone = shadowOf(web).getJavascriptInterface("Phone");
		((WebViewActivity.JsNativePay) phone).backToNativePayController(
				"{\"remark\":\"Dormitory fee\",\"orderNum\":\"N1\",\"money\":12.5,\"payTools\":\"1,2\"}");
		Intent pay = next(a, "com.zc.hsxy.pay.CommodityDetails");
		assertEquals("N1", pay.getStringExtra("orderNum"));
		assertEquals(13, pay.getIntExtra("pay_type", 0));
		// the same object also answers the page's other calls
		assertTrue(phone instanceof WebViewActivity.JsInteration && phone instanceof WebViewActivity.JsPlayVideo);

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "localaccesshsej://paymentresult?orderno=N1");
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	/** Once paid, the page's apppaynotify gets the order number as a string: the Phone object's, and a pay link's. */
	@Test
	public void payNotifyGetsTheOrderNumber() {
		WebViewActivity a = page(new Intent().putExtra("url", DataLoader.getInstance().getSettingKey("payCenterUrl")));
		WebView web = (WebView) a.findViewById(R.id.webview);
		((WebViewActivity.JsNativePay) shadowOf(web).getJavascriptInterface("Phone")).backToNativePayController(
				"{\"remark\":\"Repair\",\"orderNum\":\"R-7\",\"money\":5,\"payTools\":\"1\"}");
		EventManager.getInstance().sendMessage(65);
		TestSupport.waitFor(() -> true);
		assertEquals("javascript:apppaynotify(\"R-7\")", shadowOf(web).getLastLoadedUrl());

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "accessresource://gotohtmlpay?description=Fee&money=5"
				+ "&feetype=1&thirdordernum=T-1&uniqueid=s1&clienturl=none&remark=r");
		EventManager.getInstance().sendMessage(52);
		TestSupport.waitFor(() -> true);
		assertEquals("javascript:apppaynotify(\"T-1\")", shadowOf(web).getLastLoadedUrl());
	}

	/** A phone link opens the dialler, which needs no permission, also after the user refused it. */
	@Test
	public void phoneLinkDials() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
		WebViewActivity a = page(new Intent().putExtra("url", "http://127.0.0.1/p"));
		WebView web = (WebView) a.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:057188");
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:057188", dial.getDataString());
	}

	/** A share that answers once its screen is gone shows nothing. */
	@Test
	public void shareAnswersAfterTheScreenIsGone() throws Exception {
		UMShareHandler share = new UMShareHandler(page(new Intent().putExtra("url", "http://127.0.0.1/p")));
		share.customSharePlanel(new JSONObject().put("name", "News"), 0, 5);
		UMShareListener listener = TestSupport.field(share, "_shareListener");
		TestSupport.<WeakReference<?>>field(listener, "mActivity").clear(); // the screen was collected
		listener.onResult(SHARE_MEDIA.WEIXIN);
		listener.onError(SHARE_MEDIA.WEIXIN, new Exception("no network"));
		listener.onCancel(SHARE_MEDIA.WEIXIN);
		assertNull(ShadowToast.getLatestToast());
	}
}
