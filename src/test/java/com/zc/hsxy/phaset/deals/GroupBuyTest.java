/*
 * Checks the group-buying success screen, the order details it opens and the list of codes,
 * through the StoreTests helpers as student1. bought opens BuySuccessActivity for an orderId;
 * order 7 has two codes, and order 8, shown by the test name as another user's, only gets the "no
 * such order" toast. One test runs a payment with a shadowed pay task that answers paid and
 * follows it to the success screen, where the new order has one code.
 */
package com.zc.hsxy.phaset.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.hsxy.R;
import com.zc.hsxy.TestSupport;
import com.zc.hsxy.pay.InThePaymentActivity;
import com.zc.hsxy.pay.PayCentreTest;
import com.zc.hsxy.pay.PayConfigs;
import com.zc.hsxy.store.StoreTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Group buying after paying: the codes with their QR, the order and the code list. */
@RunWith(RobolectricTestRunner.class)
public class GroupBuyTest {

	@Before
	public void setUp() throws Exception {
		StoreTests.start("student1", "pass1");
	}

	/**
	 * orderId is passed as a long extra.
	 */
	static BuySuccessActivity bought(long orderId) {
		return StoreTests.open(BuySuccessActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BuySuccessActivity.class).putExtra("orderId", orderId));
	}

	/** A group-buying order paid (the provider made to answer paid) opens its success screen with its new code. */
	@Test
	@Config(shadows = PayCentreTest.PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
	public void paidOrderShowsItsNewCode() {
		InThePaymentActivity paying = StoreTests.open(InThePaymentActivity.class, new Intent().putExtra("pay_type", PayConfigs.PAY_TYPE_GROUP_BUYING)
				.putExtra("payType", 6).putExtra("orderNum", "G20260009").putExtra("name", "Coffee for two").putExtra("money", 28.0));
		// TestSupport.next gives the intent the payment screen started, which is then opened as
		// the success screen.
		final BuySuccessActivity success = StoreTests.open(BuySuccessActivity.class, TestSupport.next(paying, BuySuccessActivity.class));
		final ListView codes = (ListView) success.findViewById(R.id.myewcode_listview);
		TestSupport.waitFor(() -> codes.getAdapter().getCount() == 1);
	}

	@Test
	public void codesOrderAndCodeList() {
		final BuySuccessActivity success = bought(7L);
		final ListView codes = (ListView) success.findViewById(R.id.myewcode_listview);
		TestSupport.waitFor(() -> codes.getAdapter().getCount() == 2);
		// Row 1 of order 7's codes shows its code text; the QR image is checked next.
		assertEquals("80451268", ((TextView) codes.getAdapter().getView(1, null, codes).findViewById(R.id.mycardollarsCode)).getText().toString());
		assertNotNull(((ImageView) success.findViewById(R.id.erwei_code)).getDrawable());

		success.findViewById(R.id.checkOrderInfo).performClick();
		Intent info = StoreTests.next(success, CheckOrderInfoActivity.class);
		// The order screen gets the order id as long 7.
		assertEquals(7L, info.getLongExtra("id", 0));
		final CheckOrderInfoActivity order = StoreTests.open(CheckOrderInfoActivity.class, info);
		TestSupport.waitFor(() -> ((TextView) order.findViewById(R.id.order_goods_name)).getText().length() > 0);
		assertTrue(((TextView) order.findViewById(R.id.order_number)).getText().toString().contains("G20260007"));

		final BuySuccessActivity again = bought(7L);
		final ListView list = (ListView) again.findViewById(R.id.myewcode_listview);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		StoreTests.clickRow(list, 0);
		Intent codeIntent = StoreTests.next(again, ConsumerCarCodeActivity.class);
		// Unlike the order screen, the code list screen gets the id as the string "7".
		assertEquals("7", codeIntent.getStringExtra("id"));
		final ConsumerCarCodeActivity car = StoreTests.open(ConsumerCarCodeActivity.class, codeIntent);
		final ListView used = (ListView) car.findViewById(R.id.store_listview);
		TestSupport.waitFor(() -> used.getAdapter().getCount() == 2);
		// Row 1 of the code list carries the used label.
		assertEquals(car.getString(R.string.groupbuy_code_used),
				((TextView) used.getAdapter().getView(1, null, used).findViewById(R.id.mycardollarsText)).getText().toString());
	}

	@Test
	public void anotherUsersOrderShowsNoCodes() {
		final BuySuccessActivity success = bought(8L);
		TestSupport.waitFor(() -> "no such order".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the code list stays empty.
		assertEquals(0, ((ListView) success.findViewById(R.id.myewcode_listview)).getAdapter().getCount());
	}
}
