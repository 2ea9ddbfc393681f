/*
 * Checks the check-order screen's pricing and delivery rules and compares them with the orders the
 * backend records on submit. Each test logs an account in and may edit the backend's cart first,
 * then opens check order through StoreOrderTest.checkOrder, or through the cart directly when no
 * address exists. sum and discounts read one shop's block from view_group by its index, and submit
 * presses submit, takes the started activity and collects the recorded orders keyed by shop id.
 */
package com.zc.hsxy.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zc.hsxy.R;
import com.zc.hsxy.StorePayFinishActivity;
import com.zc.hsxy.TestSupport;
import com.zc.hsxy.pay.CommodityDetails;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The check-order rules: discount tiers and totals (the app's and the stand-in's agree), delivery
 * versus pick-up, and the required address.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

	/**
	 * The shop's displayed sum with its ¥ sign, for the shop block at that index in view_group.
	 */
	static String sum(StoreCheckOrderActivity order, int shop) {
		LinearLayout shops = (LinearLayout) order.findViewById(R.id.view_group);
		return ((TextView) shops.getChildAt(shop).findViewById(R.id.store_my_order_count_sum)).getText().toString();
	}

	static ListView discounts(StoreCheckOrderActivity order, int shop) {
		// The discount choices list inside the block of the shop at that index.
		return (ListView) ((LinearLayout) order.findViewById(R.id.view_group)).getChildAt(shop).findViewById(R.id.listViewShopDiscount);
	}

	/** Submits and returns the stand-in's orders of the deal, by shop id. */
	static JSONObject submit(StoreCheckOrderActivity order, Class<?> next, String dealExtra) throws Exception {
		order.findViewById(R.id.pay_finish).performClick();
		// Submitting is asynchronous; peek leaves the intent queued for StoreTests.next.
		TestSupport.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
		android.content.Intent i = StoreTests.next(order, next);
		JSONObject byShop = new JSONObject();
		JSONArray orders = StoreTests.server().list("store_orders");
		for (int k = 0; k < orders.length(); k++) {
			JSONObject o = orders.getJSONObject(k);
			// Only orders carrying a means field are kept; with dealExtra null there is no deal
			// filter, otherwise the dealNumber must equal that extra of the started intent. A
			// later order of the same shop replaces an earlier one.
			if (o.has("means") && (dealExtra == null || o.optString("dealNumber").equals(i.getStringExtra(dealExtra))))
				byShop.put(o.getString("shopId"), o);
		}
		return byShop;
	}

	@Test
	public void discountTiersAndTotals() throws Exception {
		StoreTests.start("student1", "pass1");
		// The backend's cart row "1" is raised to 7 items before the screen loads, so the screen
		// prices the new amount.
		StoreTests.server().find("store_cart", "1").put("number", 7); // Campus Mart goods 53.50
		StoreCheckOrderActivity order = StoreOrderTest.checkOrder();
		// the highest tier reached (50 -> 8.00) is chosen first, and 30.00 of goods deliver free
		ListView mart = discounts(order, 0);
		assertEquals(3, mart.getAdapter().getCount()); // full discount, first order 5.00, none
		// With the 50 tier chosen: 53.50 - 8.00 = 45.50, with no fee since goods exceed 30.00.
		assertEquals("¥45.50", sum(order, 0));
		assertEquals("¥22.00", sum(order, 1));
		StoreTests.clickRow(mart, 1);
		// Row 1, first-order 5.00: 53.50 - 5.00 = 48.50, and the total is 48.50 + 22.00 = 70.5,
		// shown without a second decimal, unlike the shop sums.
		assertEquals("¥48.50", sum(order, 0));
		assertEquals("¥70.5", StoreOrderTest.text(order, R.id.total_price));
		StoreTests.clickRow(mart, 2); // no discount: nothing of the first-order choice is kept
		// 53.50 + 22.00 = 75.5 for the total.
		assertEquals("¥53.50", sum(order, 0));
		assertEquals("¥75.5", StoreOrderTest.text(order, R.id.total_price));

		JSONObject orders = submit(order, CommodityDetails.class, "dealNumber");
		// The mart's order records discountType "0" for the no-discount choice, and the money
		// matches the screen's 53.50.
		assertEquals("0", orders.getJSONObject("1").getString("discountType"));
		assertEquals(53.5, orders.getJSONObject("1").getDouble("money"), 0.001);
		assertEquals("2", orders.getJSONObject("2").getString("discountType"));
		assertEquals(22.0, orders.getJSONObject("2").getDouble("money"), 0.001);
	}

	@Test
	public void pickUpDropsTheDeliveryFee() throws Exception {
		StoreTests.start("student1", "pass1");
		StoreCheckOrderActivity order = StoreOrderTest.checkOrder();
		assertEquals("¥22.00", sum(order, 0)); // 21.00 - 2.00 + 3.00 delivery
		LinearLayout mart = (LinearLayout) ((LinearLayout) order.findViewById(R.id.view_group)).getChildAt(0);
		assertEquals(View.VISIBLE, mart.findViewById(R.id.order_freight).getVisibility());
		// The send-goods button opens a popup, and choosing pick-up there drops the fee: 21.00 -
		// 2.00 = 19.00, with the freight row hidden.
		mart.findViewById(R.id.store_send_goods).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.store_buyer_way_layout).performClick();
		assertEquals("¥19.00", sum(order, 0));
		assertEquals(View.GONE, mart.findViewById(R.id.order_freight).getVisibility());
		// the Tea House only delivers: no choice there
		View tea = ((LinearLayout) order.findViewById(R.id.view_group)).getChildAt(1);
		assertFalse(tea.findViewById(R.id.store_send_goods).isEnabled());

		JSONObject orders = submit(order, CommodityDetails.class, "dealNumber");
		// The picked-up order records means 1 and a zero delivery fee, while the Tea House's
		// delivered order records means 0.
		assertEquals(1, orders.getJSONObject("1").getInt("means"));
		assertEquals(0, orders.getJSONObject("1").getDouble("deliverFee"), 0.001);
		assertEquals(19.0, orders.getJSONObject("1").getDouble("money"), 0.001);
		assertEquals(0, orders.getJSONObject("2").getInt("means"));
	}

	@Test
	public void pickUpOnlyShopPaysCashOnDelivery() throws Exception {
		StoreTests.start("teacher1", "pass2");
		// Cart row "4" of teacher1 is switched to goods "6" before the order screen loads.
		StoreTests.server().find("store_cart", "4").put("goodsId", "6"); // a notebook of the Print Shop
		StoreCheckOrderActivity order = StoreOrderTest.checkOrder();
		View print = ((LinearLayout) order.findViewById(R.id.view_group)).getChildAt(0);
		// A pick-up-only shop disables the way choice and shows the buyer-way text.
		assertFalse(print.findViewById(R.id.store_send_goods).isEnabled());
		assertEquals(order.getString(R.string.store_buyer_way),
				((TextView) print.findViewById(R.id.store_shopping_delivery)).getText().toString());
		// Online pay is hidden for this order.
		assertEquals(View.GONE, order.findViewById(R.id.store_pay_online).getVisibility());
		// 22.50 of goods reach the 10.00 tier
		assertEquals("¥21.50", sum(order, 0));
		// This submit goes to StorePayFinishActivity with no deal number, so no deal filter is
		// applied.
		JSONObject orders = submit(order, StorePayFinishActivity.class, null);
		// The recorded order has status "cod", means 1 and the screen's 21.50.
		assertEquals("cod", orders.getJSONObject("3").getString("status"));
		assertEquals(1, orders.getJSONObject("3").getInt("means"));
		assertEquals(21.5, orders.getJSONObject("3").getDouble("money"), 0.001);
	}

	@Test
	public void deliveryNeedsAnAddress() throws Exception {
		StoreTests.start("alumnus1", "pass3"); // has no address
		// The cart row is added with userId "3" for alumnus1, so the cart has exactly one row.
		StoreTests.server().list("store_cart").put(new JSONObject().put("id", "5").put("userId", "3").put("goodsId", "4").put("number", 1));
		StoreShoppingCarActivity car = StoreTests.open(StoreShoppingCarActivity.class);
		final LinearLayout group = (LinearLayout) car.findViewById(R.id.store_car_group);
		TestSupport.waitFor(() -> group.getChildCount() == 1);
		car.findViewById(R.id.store_car_checkout).performClick();
		StoreCheckOrderActivity order = StoreTests.open(StoreCheckOrderActivity.class, StoreTests.next(car, StoreCheckOrderActivity.class));
		// the loading dialog is an AlertDialog too: wait for the one that asks for an address
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		// The asking dialog's message is the add_address_null string.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(order.getString(R.string.add_address_null), shadowOf(dialog).getMessage().toString());
		dialog.dismiss();
		// Resetting clears the latest dialog, so the next lookup sees only a dialog shown by the
		// submit click.
		ShadowAlertDialog.reset();
		// submitting still only asks for an address, and nothing reaches the stand-in
		order.findViewById(R.id.pay_finish).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the positive button posts, which starts the
		// add-address screen.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The add-address screen is told, through isFromOrder, that it was opened from an order.
		assertTrue(StoreTests.next(order, StoreAddAddressActivity.class).getBooleanExtra("isFromOrder", false));
		// store_orders still has one row, the same count as before the submit.
		assertEquals(1, StoreTests.server().list("store_orders").length());
		// After the add-address intent is taken, nothing else was started.
		assertNull(shadowOf(order).peekNextStartedActivity());
	}
}
