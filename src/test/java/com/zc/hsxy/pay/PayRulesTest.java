/*
 * Checks the rules the payment screens keep, reading outcomes from the backend's stored data.
 * Cancelled or unanswered channels leave bills and attempts unpaid. pay_type picks the server path
 * and type of the payment-parameter request, and the orderType of the H5 URL. Each H5 success
 * sends its own event, pay data that is not JSON closes the screen, and card numbers are checked.
 * setUp logs in through PayCentreTest.login, records each EventManager message id into events, and
 * seeds unpaid orders for user 1, so each test can compare pay_attempts and events with what it
 * triggered.
 */
package com.zc.hsxy.pay;

import static com.zc.hsxy.pay.PayCentreTest.bill;
import static com.zc.hsxy.pay.PayCentreTest.next;
import static com.zc.hsxy.pay.PayCentreTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.unionpay.UPPayAssistEx;
import com.zc.hsxy.R;
import com.zc.hsxy.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.PayApi;

/** The rules the payment jobs rest on: unpaid stays unpaid, pay_type routing, card checks, the order protocol. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {
	/**
	 * The message ids the EventManager handler received, in order; JUnit makes a new instance per
	 * test, so each test starts with an empty list.
	 */
	private final List<Integer> events = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
		PayCentreTest.login();
		// The handler runs on the main looper, so ids are recorded only while a waitFor idles it.
		EventManager.getInstance().setHandlerListenner(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				events.add(msg.what);
			}
		});
		// user 1's unpaid orders under the numbers the tests pay, of bill B20260002's amount
		for (String[] order : new String[][] { { "pay_third_orders", "orderNum", "B20260002" }, { "store_orders", "dealNumber", "D77" },
				{ "store_orders", "dealNumber", "B20260002" }, { "pay_repair_orders", "orderNum", "B20260002" },
				{ "store_groupbuy_orders", "orderNum", "B20260002" } })
			PayApi.server.list(order[0]).put(new JSONObject().put("userId", "1").put(order[1], order[2]).put("money", 1200.5));
	}

	/**
	 * pay_type picks the kind of order, payType the channel (6, 7 and 8 for Alipay, WeChat and
	 * UnionPay, as the tests below use them); the amount sent is always 10.0.
	 */
	private static Intent payIntent(int payType, int channel, String orderNum) {
		return new Intent().putExtra("pay_type", payType).putExtra("payType", channel).putExtra("orderNum", orderNum)
				.putExtra("name", "bill").putExtra("money", 10.0).putExtra("type", "02");
	}

	private static JSONArray attempts() {
		// One entry per payment-parameter request the server received, each with its path, type,
		// order number, amount and status.
		return PayApi.server.store.optJSONArray("pay_attempts");
	}

	private static JSONObject lastAttempt() throws Exception {
		// The newest attempt, the one the last opened screen made.
		return attempts().getJSONObject(attempts().length() - 1);
	}

	@Test
	public void unpaidAndCancelledLeaveTheBillUnpaid() throws Exception {
		String cancel = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.cancelpay);
		// Alipay cancels, UnionPay cancels
		for (int channel : new int[] { 6, 8 }) {
			// Reset so the previous channel's cancel toast cannot satisfy this channel's wait.
			ShadowToast.reset();
			InThePaymentActivity a = open(InThePaymentActivity.class, payIntent(PayConfigs.PAY_TYPE_COST_DETAIL, channel, "B20260001"));
			TestSupport.waitFor(() -> ShadowToast.showedToast(cancel));
			assertFalse(a.isFinishing());
		}
		// WeChat never answers
		InThePaymentActivity w = open(InThePaymentActivity.class, payIntent(PayConfigs.PAY_TYPE_COST_DETAIL, 7, "B20260001"));
		// Three attempts: the two cancelled channels and WeChat's.
		TestSupport.waitFor(() -> attempts().length() == 3);
		// One more idle so anything queued after WeChat's attempt runs before the checks.
		TestSupport.waitFor(() -> true);
		assertFalse(w.isFinishing());
		assertEquals(0, bill("B20260001").optInt("status"));
		for (int i = 0; i < attempts().length(); i++)
			assertEquals("unpaid", attempts().getJSONObject(i).optString("status"));
		// Id 55 never reached the handler in this test.
		assertFalse(events.contains(55));
	}

	/** The UnionPay stand-in, made to answer "success" in this test alone. */
	@Implements(UPPayAssistEx.class)
	public static class PaidUPPayAssistEx {
		@Implementation
		protected static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
			// Posted rather than called inside startPay, so onActivityResult runs after startPay
			// has returned, with request code 10 and pay_result "success".
			new Handler(Looper.getMainLooper()).post(() -> ((InThePaymentActivity) activity)
					.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success")));
			return 0;
		}
	}

	@Test
	@Config(shadows = PaidUPPayAssistEx.class, instrumentedPackages = "com.unionpay")
	public void unionPaySuccessReachesTheSuccessPath() throws Exception {
		// GOODS_CITY_ORDER over UnionPay: success marks the newest attempt paid and starts the
		// store's finish screen.
		InThePaymentActivity a = open(InThePaymentActivity.class, payIntent(PayConfigs.PAY_TYPE_GOODS_CITY_ORDER, 8, "B20260002"));
		TestSupport.waitFor(a::isFinishing);
		assertEquals("paid", lastAttempt().optString("status"));
		assertEquals("com.zc.hsxy.StorePayFinishActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void payTypeChoosesTheParamsPath() throws Exception {
		// Each row holds pay_type, the server path expected, and the type value expected; for
		// example pay_type 4 goes to paycost/getPayTypeParams with type "02".
		Object[][] routes = { { 1, "common/getPayTypeParam", "2" }, { 6, "common/getPayTypeParam", "1" },
				{ 11, "common/getPayTypeParam", "3" }, { 12, "common/getPayTypeParam", "99" },
				{ 18, "common/getPayTypeParam", "18" }, { 4, "paycost/getPayTypeParams", "02" },
				{ 7, "orders/getPayTypeParams", "" }, { 8, "orders/getPayTypeParams", "" },
				{ 13, "repair/getPayTypeParams", "" }, { 2, "groupbuying/getPayTypeParams", "" } };
		for (Object[] r : routes) {
			// Taken before opening, so the wait is for exactly one new attempt.
			int n = attempts().length();
			Intent i = payIntent((Integer) r[0], 8, "B20260002").putExtra("dealNumber", "D77").putExtra("id_groupbuying", "5");
			open(InThePaymentActivity.class, i);
			TestSupport.waitFor(() -> attempts().length() == n + 1);
			assertEquals("pay_type " + r[0], r[1], lastAttempt().optString("path"));
			assertEquals("pay_type " + r[0], r[2], lastAttempt().optString("type"));
			// Only pay_type 7 pays by dealNumber (D77); every other route uses the order number
			// B20260002.
			assertEquals(((Integer) r[0]) == 7 ? "D77" : "B20260002", lastAttempt().optString("orderNum"));
			// Every seeded order holds 1200.5, so the attempt's amount comes from the server's
			// order.
			assertEquals("pay_type " + r[0], 1200.5, lastAttempt().optDouble("money"), 0); // the stored amount, not the 10 sent
		}
		// a paid order and an unknown one are refused, and no payment is opened
		int attempted = attempts().length();
		// D20260001 is already paid, so the answer is a dialog.
		open(InThePaymentActivity.class, payIntent(7, 8, "").putExtra("dealNumber", "D20260001"));
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "order already paid".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// X0 is in no order list, so the answer is a toast; neither case adds an attempt.
		open(InThePaymentActivity.class, payIntent(13, 8, "X0"));
		TestSupport.waitFor(() -> "no such order".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(attempted, attempts().length());

		// CommodityDetails: pay_type -> orderType of the H5 page; dealNumber wins over orderNum
		int[][] orderTypes = { { 4, 4 }, { 2, 1 }, { 7, 2 }, { 19, 3 }, { 0, 2 } };
		for (int[] t : orderTypes) {
			CommodityDetails c = open(CommodityDetails.class, new Intent().putExtra("pay_type", t[0])
					.putExtra("orderNum", "O1").putExtra("dealNumber", t[0] == 7 ? "D9" : null).putExtra("money", 3.5));
			String url = next(c, H5PayActivity.class).getStringExtra("url");
			// For example pay_type 7 with dealNumber D9 gives orderType=2 and orderNum=D9, while
			// pay_type 0 also gives orderType=2 with O1.
			assertTrue(url, url.contains("orderType=" + t[1]) && url.contains("orderNum=" + (t[0] == 7 ? "D9" : "O1")));
		}

		// H5 success: the event its pay_type sends
		for (int payType : new int[] { 18, 19, 4 }) {
			events.clear();
			H5PayActivity page = open(H5PayActivity.class, new Intent().putExtra("url", "http://127.0.0.1/p").putExtra("pay_type", payType));
			((H5PayActivity.JSPhoneInterface) shadowOf((android.webkit.WebView) page.findViewById(R.id.webview))
					.getJavascriptInterface("Phone")).callPaySuccuss();
			TestSupport.waitFor(() -> true);
			// pay_type 18 sends [54], 19 sends [29] and 4 sends nothing.
			assertEquals("pay_type " + payType, payType == 18 ? "[54]" : payType == 19 ? "[29]" : "[]", events.toString());
		}
	}

	/** Payment data that is not JSON, for WeChat or UnionPay, shows the error and closes the screen. */
	@Test
	public void payDataThatIsNotJsonCloses() throws Exception {
		for (int channel : new int[] { 7, 8 }) {
			InThePaymentActivity a = open(InThePaymentActivity.class, payIntent(PayConfigs.PAY_TYPE_COST_DETAIL, channel, "B20260001"));
			// The answer's data is the plain string "busy", not a JSON object, for both channels.
			a.taskFinished(TaskType.TaskOrMethod_GetWaitPayCenterParams, new JSONObject().put("data", "busy"), false);
			assertEquals("支付异常！", ShadowToast.getTextOfLatestToast());
			assertTrue(a.isFinishing());
		}
	}

	/** The page's WeChat pay link, with no WeChat installed, tells so instead of crashing. */
	@Test
	public void h5WeChatLinkWithoutWeChat() {
		H5PayActivity page = open(H5PayActivity.class, new Intent().putExtra("url", "http://127.0.0.1/p").putExtra("pay_type", 4));
		// Set after the page opens, so from here a startActivity that no installed app resolves
		// fails, as the weixin link's does.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		WebView web = page.findViewById(R.id.webview);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
		assertEquals("未检测到支付客户端，请安装后重试。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commodityDetailsNeedsLogin() throws Exception {
		// The login made in setUp is cleared before the screen opens.
		DataLoader.getInstance().clearLogin();
		CommodityDetails c = open(CommodityDetails.class, new Intent().putExtra("pay_type", 4).putExtra("orderNum", "B20260001"));
		assertEquals(c.getString(R.string.login_notify), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(c).getNextStartedActivity());
		assertTrue(c.isFinishing());
	}

	@Test
	public void cardNumberMustHave16To21Characters() throws Exception {
		AddBankCard add = open(AddBankCard.class, new Intent());
		LinearLayout banks = add.findViewById(R.id.bank_card_group);
		TestSupport.waitFor(() -> banks.getChildCount() == 3);
		EditText name = add.findViewById(R.id.et_name), card = add.findViewById(R.id.et_card_num);
		// With both fields empty, the name is checked first.
		add.findViewById(R.id.btn_add_bank_card).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("Li Ming");
		add.findViewById(R.id.btn_add_bank_card).performClick();
		assertEquals("卡号不能为空", ShadowToast.getTextOfLatestToast());
		// 15 and 22 characters, one below and one above the 16 to 21 accepted.
		for (String num : new String[] { "622202020011223", "6222020200112233445566" }) {
			ShadowToast.reset();
			card.setText(num);
			add.findViewById(R.id.btn_add_bank_card).performClick();
			assertEquals(num, "请输入正确卡号", ShadowToast.getTextOfLatestToast());
		}
	}
}
