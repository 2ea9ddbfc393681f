/*
 * Exercises the payment centre screens end to end against the backend. Each test opens a screen
 * with Robolectric, waits with TestSupport.waitFor for the server's answer to fill it, clicks, and
 * follows the intent that click started into the next screen. setUp starts the server and logs
 * student1 in with the settings loaded, so every test begins with a session and an h5_pay_url to
 * check URLs against. PayRulesTest reuses login, open, next and bill. Tests read the server's own
 * lists (pay_bills, pay_cards, pay_third_orders) to see what a payment or a new card changed.
 */
package com.zc.hsxy.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.R;
import com.zc.hsxy.TestSupport;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.phaset.HallTesting;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.PayApi;

/** The payment centre's jobs, each from the screen that opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayCentreTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
		login();
	}

	/** Logs user 1 in and loads the settings, as the start does. */
	static void login() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("account", "student1");
		params.put("password", "pass1");
		// Both tasks start back to back with no listener, so nothing here waits for either; the
		// wait below returns only when the session exists and h5_pay_url is non-empty, and fails
		// after 10 s otherwise.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserLogin, params, null);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SettingsGet, null, null);
		TestSupport.waitFor(() -> DataLoader.getInstance().isLogin() && !DataLoader.getInstance().getSettingKey("h5_pay_url").isEmpty());
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() runs the activity through create, start and resume, so the returned screen is
		// already resumed and its views laid out.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity started from `from`, checked to be cls. */
	static Intent next(Activity from, Class<?> cls) {
		// Unlike TestSupport.next this does not wait: it takes the next started intent once, so it
		// must follow the click or call that started it, and a second call for the same start
		// finds nothing.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	static JSONObject bill(String platformId) throws Exception {
		// Scans the server's pay_bills list for the bill whose platform_id matches.
		for (int i = 0; i < PayApi.server.list("pay_bills").length(); i++)
			if (PayApi.server.list("pay_bills").getJSONObject(i).optString("platform_id").equals(platformId))
				return PayApi.server.list("pay_bills").getJSONObject(i);
		// Returned when no bill carries that platform_id.
		return null;
	}

	/** The screen's list view (the first ListView in its views). */
	static ListView list(Activity a) {
		// Breadth-first from the decor view, so the shallowest ListView wins over one nested
		// deeper.
		java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
		views.add(a.getWindow().getDecorView());
		while (!views.isEmpty()) {
			View v = views.poll();
			if (v instanceof ListView)
				return (ListView) v;
			if (v instanceof android.view.ViewGroup)
				for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
					views.add(((android.view.ViewGroup) v).getChildAt(i));
		}
		throw new AssertionError("no list");
	}

	/** Rows of the list's own adapter (without header and footer rows). */
	static int rows(ListView lv) {
		// For example, an adapter count of 6 with one header and one footer gives 4; with no
		// adapter yet it gives 0, so a wait can poll it before the list is filled.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void payCentreListDetailsToH5Payment() throws Exception {
		PayHomepage home = open(PayHomepage.class, new Intent());
		TextView count = home.findViewById(R.id.tv_pay_count);
		TestSupport.waitFor(() -> count.getVisibility() == View.VISIBLE);
		// The pending-bill count for student1 in the server's data.
		assertEquals("3", count.getText().toString());

		home.findViewById(R.id.framelayout_my_pay).performClick();
		WaitPayCenterNewList bills = open(WaitPayCenterNewList.class, next(home, WaitPayCenterNewList.class));
		ListView lv = list(bills);
		TestSupport.waitFor(() -> rows(lv) == 4);
		lv.performItemClick(null, 2, 0); // header row, then bill 1, bill 2

		// next takes the intent the row click started, and that intent opens the details screen.
		CostDetails details = open(CostDetails.class, next(bills, CostDetails.class));
		assertEquals(details.getString(R.string.pay_cost_details_wait_pay),
				((TextView) details.findViewById(R.id.pay_detail_state)).getText().toString());
		// Bill B20260002 holds 1200.5, shown with a grouping comma and two decimals.
		assertEquals("1,200.50", ((TextView) details.findViewById(R.id.tv_price)).getText().toString());
		assertEquals(View.VISIBLE, details.findViewById(R.id.pay_module).getVisibility());
		details.findViewById(R.id.btn_pay).performClick();

		Intent pay = next(details, CommodityDetails.class);
		// The details pay button asks CommodityDetails for a bill payment, pay_type 4.
		assertEquals(4, pay.getIntExtra("pay_type", 0));
		CommodityDetails commodity = open(CommodityDetails.class, pay);
		// CommodityDetails finishes on opening, having already started the H5 page, so the intent
		// is read after the screen is gone.
		assertTrue(commodity.isFinishing());
		Intent h5 = next(commodity, H5PayActivity.class);
		String url = h5.getStringExtra("url");
		assertTrue(url, url.startsWith(DataLoader.getInstance().getSettingKey("h5_pay_url")));
		// The URL carries the order number, orderType 4 (the bill's pay_type) and the bill's id 2.
		assertTrue(url, url.contains("orderNum=B20260002") && url.contains("orderType=4") && url.contains("id=2"));

		H5PayActivity page = open(H5PayActivity.class, h5);
		WebView web = page.findViewById(R.id.webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// the provider's page, once paid, calls window.Phone.callPaySuccuss()
		((H5PayActivity.JSPhoneInterface) shadowOf(web).getJavascriptInterface("Phone")).callPaySuccuss();
		// Calling the interface directly runs the same handler the page's script would reach.
		assertEquals(page.getString(R.string.pay_successfully), ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}

	@Test
	public void refundListToDetails() throws Exception {
		PayHomepage home = open(PayHomepage.class, new Intent());
		TextView count = home.findViewById(R.id.tv_refund_count);
		TestSupport.waitFor(() -> count.getVisibility() == View.VISIBLE);
		assertEquals("1", count.getText().toString());
		home.findViewById(R.id.framelayout_my_refund).performClick();
		Intent i = next(home, WaitPayCenterNewList.class);
		// The refund entry opens the same list screen, told by isRefund to list refunds.
		assertTrue(i.getBooleanExtra("isRefund", false));
		WaitPayCenterNewList refunds = open(WaitPayCenterNewList.class, i);
		ListView lv = list(refunds);
		TestSupport.waitFor(() -> rows(lv) == 2);
		// Position 1 is the first refund, after the list's header row.
		lv.performItemClick(null, 1, 0);
		CostDetails details = open(CostDetails.class, next(refunds, CostDetails.class));
		assertEquals("退款中", ((TextView) details.findViewById(R.id.pay_detail_state)).getText().toString());
		assertEquals(View.VISIBLE, details.findViewById(R.id.card_use_explain).getVisibility());
		// A refund's details show the explanation card and hide the pay module, so no pay button
		// is reachable.
		assertEquals(View.GONE, details.findViewById(R.id.pay_module).getVisibility());
	}

	/** A load-more the server refuses is asked again: the next one brings the second page. */
	@Test
	public void billsLoadMoreAfterARefusal() throws Exception {
		// With the 4 bills student1 already has, 21 more give 25 rows: a first page of 20, then 5.
		for (int i = 0; i < 21; i++)
			PayApi.server.list("pay_bills").put(new JSONObject().put("id", "x" + i).put("userId", "1").put("title", "Bill " + i));
		WaitPayCenterNewList bills = open(WaitPayCenterNewList.class, new Intent());
		ListView lv = list(bills);
		TestSupport.waitFor(() -> rows(lv) == 20);
		// While paycost/list is refused, the load-more ends in a toast; whileRefusing restores the
		// handler in a finally block.
		TestSupport.whileRefusing("paycost/list", () -> {
			HallTesting.loadMore(lv);
			TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		});
		// The next load-more still asks for the second page, so 20 + 5 = 25 rows appear.
		HallTesting.loadMore(lv);
		TestSupport.waitFor(() -> rows(lv) == 25);
	}

	/** A home answer whose "item" holds no object: the check entry does nothing. */
	@Test
	public void checkEntryWithoutItem() throws Exception {
		PayHomepage home = open(PayHomepage.class, new Intent());
		TestSupport.waitFor(() -> home.findViewById(R.id.my_check).hasOnClickListeners());
		// The answer is fed straight into the screen after the server's answer has set the click
		// listener, so the click meets an item that is JSON null.
		home.taskFinished(TaskType.TaskOrMethod_PayHomePage, new JSONObject().put("item", JSONObject.NULL), false);
		home.findViewById(R.id.my_check).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** The Alipay stand-in, made to answer paid in this test alone. */
	@Implements(PayTask.class)
	public static class PaidPayTask {
		@Implementation
		protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
			// Answers at once with resultStatus 9000, showing no payment screen.
			return Collections.singletonMap("resultStatus", "9000");
		}
	}

	@Test
	@Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
	public void inAppAlipayPaymentMarksBillPaid() throws Exception {
		// the intent CommodityDetails' pay button builds
		Intent intent = new Intent().putExtra("pay_type", PayConfigs.PAY_TYPE_COST_DETAIL).putExtra("payType", 6)
				.putExtra("orderNum", "B20260001").putExtra("name", "Tuition").putExtra("money", 5200.0).putExtra("type", "01");
		InThePaymentActivity paying = open(InThePaymentActivity.class, intent);
		TestSupport.waitFor(paying::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		JSONObject b = bill("B20260001");
		// The server records the bill with status 1 and charge_type "62" once the paid answer is
		// reported.
		assertEquals(1, b.optInt("status"));
		assertEquals("62", b.optString("charge_type"));
	}

	@Test
	public void addBankCard() throws Exception {
		PayHomepage home = open(PayHomepage.class, new Intent());
		TestSupport.waitFor(() -> home.findViewById(R.id.add_bank_card).hasOnClickListeners());
		home.findViewById(R.id.add_bank_card).performClick();
		// Add bank card was started for a result, so the intent is taken with
		// getNextStartedActivityForResult rather than getNextStartedActivity.
		AddBankCard add = open(AddBankCard.class, shadowOf(home).getNextStartedActivityForResult().intent);
		LinearLayout banks = add.findViewById(R.id.bank_card_group);
		// The three bank entries come from the server; tapping index 1 selects the bank the server
		// then stores as bankId "2".
		TestSupport.waitFor(() -> banks.getChildCount() == 3);
		banks.getChildAt(1).performClick();
		((EditText) add.findViewById(R.id.et_name)).setText("Li Ming");
		((EditText) add.findViewById(R.id.et_card_num)).setText("6222020200112233445");
		add.findViewById(R.id.btn_add_bank_card).performClick();
		TestSupport.waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// The added card is read as the first entry of the server's pay_cards list.
		JSONObject card = PayApi.server.list("pay_cards").getJSONObject(0);
		assertEquals("2", card.optString("bankId"));
		assertEquals("6222020200112233445", card.optString("cardNum"));
	}

	@Test
	public void pagePayLinkSavesTheOrderThenPays() throws Exception {
		WebViewActivity web = open(WebViewActivity.class, new Intent().putExtra("url", PayApi.server.baseUrl() + "web/paycenter.html"));
		WebView view = web.findViewById(R.id.webview);
		// true means the page's client handled the link itself; its description is URL-decoded
		// into "Library Fine" below.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "accessresource://gotohtmlpay?description=Library%20Fine"
				+ "&money=12.5&feetype=09&thirdordernum=L42&uniqueid=2026001&clienturl=http://lib.example/ok&remark=late"));
		// The order is saved on the server before the pay screen starts, so the wait uses peek,
		// which leaves the intent for next to take.
		TestSupport.waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
		Intent pay = next(web, CommodityDetails.class);
		JSONObject order = PayApi.server.list("pay_third_orders").getJSONObject(0);
		assertEquals("L42", order.optString("thirdordernum"));
		assertEquals(order.optString("orderNum"), pay.getStringExtra("orderNum"));
		assertEquals("Library Fine", pay.getStringExtra("name"));
		assertEquals(12.5, pay.getDoubleExtra("money", 0), 0);
		assertEquals(11, pay.getIntExtra("pay_type", 0));
		String url = next(open(CommodityDetails.class, pay), H5PayActivity.class).getStringExtra("url");
		// pay_type 11 reaches the H5 URL as resourceType=11, with the order number the server gave
		// the saved order.
		assertTrue(url, url.contains("orderNum=" + order.optString("orderNum")) && url.contains("resourceType=11"));
	}
}
