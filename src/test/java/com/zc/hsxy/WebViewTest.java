package com.zc.hsxy;

import static com.zc.hsxy.phaset.HallTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.model.DataLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import backend.BackendServer;

/** The web page screen: Back walks the page history, the pay links and the page's "Phone" object. */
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
}
