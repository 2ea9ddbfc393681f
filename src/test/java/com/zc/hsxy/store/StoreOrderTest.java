/*
 * Walks a purchase through the store screens: a shop's goods, goods details, the cart, the
 * check-order screen and submit to the pay screen. A second test picks an existing address and
 * adds a new one through the province and city chooser. Each screen is opened from the intent the
 * previous screen started, taken with StoreTests.next, so the clicks must happen in the order
 * shown. After submit the test reads the backend's store_orders and store_cart lists to compare
 * what it recorded with what the screen showed. checkOrder is shared with StoreRulesTest.
 */
package com.zc.hsxy.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.hsxy.R;
import com.zc.hsxy.TestSupport;
import com.zc.hsxy.pay.CommodityDetails;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Buying in the store: goods to cart to check order to submit, and picking or adding an address. */
@RunWith(RobolectricTestRunner.class)
public class StoreOrderTest {

	@Before
	public void setUp() throws Exception {
		StoreTests.start("student1", "pass1");
	}

	/**
	 * Reads the text of TextView id on activity a.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The check-order screen for the user's cart, opened from the cart as the user does. */
	static StoreCheckOrderActivity checkOrder() {
		// A fresh cart screen is built here, not the one the goods page started.
		StoreShoppingCarActivity car = StoreTests.open(StoreShoppingCarActivity.class);
		final LinearLayout group = (LinearLayout) car.findViewById(R.id.store_car_group);
		// The cart loads asynchronously; checkout is pressed only once shop groups are shown.
		TestSupport.waitFor(() -> group.getChildCount() > 0);
		car.findViewById(R.id.store_car_checkout).performClick();
		// The order screen is built from the intent the cart started, so it receives the cart's
		// extras.
		final StoreCheckOrderActivity order = StoreTests.open(StoreCheckOrderActivity.class,
				StoreTests.next(car, StoreCheckOrderActivity.class));
		// A non-empty address line shows the order data has loaded, since callers read prices and
		// the header right after.
		TestSupport.waitFor(() -> text(order, R.id.store_address).length() > 0);
		return order;
	}

	@Test
	public void shopToCartToCheckOrderToPay() throws Exception {
		StorePersonActivity shop = StoreTests.open(StorePersonActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StorePersonActivity.class).putExtra("shopId", "1"));
		final ListView shopGoods = (ListView) shop.findViewById(R.id.store_listview);
		// Shop "1" lists three goods; row 2, the third, is the mineral water opened below.
		TestSupport.waitFor(() -> shopGoods.getAdapter().getCount() == 3);
		StoreTests.clickRow(shopGoods, 2);
		final StoreGoodsMoreDetailsActivity goods = StoreTests.open(StoreGoodsMoreDetailsActivity.class,
				StoreTests.next(shop, StoreGoodsMoreDetailsActivity.class));
		TestSupport.waitFor(() -> text(goods, R.id.goods_name).equals("Mineral water"));
		goods.findViewById(R.id.goods_add_car).performClick();
		// Adding to the cart is asynchronous; the go-to-cart button shows the cart count, which
		// contains 6 once the add is done.
		TestSupport.waitFor(() -> text(goods, R.id.goods_go_car).contains("6"));
		goods.findViewById(R.id.goods_go_car).performClick();
		// Only checks that the cart was started from the goods page; checkOrder then opens its own
		// cart.
		StoreTests.next(goods, StoreShoppingCarActivity.class);

		final StoreCheckOrderActivity order = checkOrder();
		// The user's default address fills the order header.
		assertEquals("Addr Hubei Wuhan Library Road 8", text(order, R.id.store_address));
		// Campus Mart 23.00 - 2.00 (tier 20) + 3.00 fee; Tea House 25.00 at 8 tenths + 2.00 fee
		LinearLayout shops = (LinearLayout) order.findViewById(R.id.view_group);
		assertEquals("¥24.00", ((TextView) shops.getChildAt(0).findViewById(R.id.store_my_order_count_sum)).getText().toString());
		assertEquals("¥22.00", ((TextView) shops.getChildAt(1).findViewById(R.id.store_my_order_count_sum)).getText().toString());
		// The order total is the sum of the two shop sums, 24.00 + 22.00 = 46.00.
		assertEquals("¥46.00", text(order, R.id.total_price));

		// The pay tools setting is written before submit, so the submit response carries it on to
		// the pay screen as pay_show.
		StoreTests.server().store.put("pay_tools", "6,8");
		order.findViewById(R.id.pay_finish).performClick();
		// Submitting is asynchronous; peek leaves the intent queued, so StoreTests.next can still
		// take it.
		TestSupport.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
		Intent pay = StoreTests.next(order, CommodityDetails.class);
		assertEquals(7, pay.getIntExtra("pay_type", 0));
		assertEquals("6,8", pay.getStringExtra("pay_show")); // the store's pay tools setting
		// The money handed to the pay screen equals the order total shown.
		assertEquals(46.0, pay.getDoubleExtra("money", 0), 0.001);
		assertEquals("Potato chips等", pay.getStringExtra("name"));
		// the stand-in priced both shops the same way, and the cart is empty now
		JSONArray orders = StoreTests.server().list("store_orders");
		// Sums the money of every recorded order sharing the pay intent's deal number: for these
		// two shops, 24.00 + 22.00 = 46.00.
		double total = 0;
		for (int i = 0; i < orders.length(); i++)
			if (pay.getStringExtra("dealNumber").equals(orders.getJSONObject(i).optString("dealNumber")))
				total += orders.getJSONObject(i).getDouble("money");
		assertEquals(46.0, total, 0.001);
		JSONArray cart = StoreTests.server().list("store_cart");
		// Student1's cart rows carry userId "1", and none are left after submit.
		for (int i = 0; i < cart.length(); i++)
			assertTrue(!"1".equals(cart.getJSONObject(i).optString("userId")));
	}

	@Test
	public void pickAndAddDeliveryAddress() throws Exception {
		// Adds address "10" whose address field is empty and only a building is set; the test's
		// end picks it to show how such an address is displayed.
		StoreTests.server().list("store_addresses").put(new JSONObject().put("id", "10").put("userId", "1").put("name", "Li Lei")
				.put("phone", "13800000001").put("address", "").put("building", "Dorm 9").put("mark", 0));
		final StoreCheckOrderActivity order = checkOrder();
		// Tapping the header opens the address picker with an index extra, checked to be 1.
		order.findViewById(R.id.head_view).performClick();
		Intent pickIntent = StoreTests.next(order, StoreAddressPickerActivity.class);
		assertEquals(1, pickIntent.getIntExtra("index", -1));
		final StoreAddressPickerActivity picker = StoreTests.open(StoreAddressPickerActivity.class, pickIntent);
		final ListView list = (ListView) picker.findViewById(R.id.store_listview);
		// The picker lists three addresses, the one added above among them.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);

		// add one: region from the province/city chooser
		picker.findViewById(R.id.store_list_button).performClick();
		StoreAddAddressActivity add = StoreTests.open(StoreAddAddressActivity.class, StoreTests.next(picker, StoreAddAddressActivity.class));
		((EditText) add.findViewById(R.id.address_name)).setText("Han Meimei");
		((EditText) add.findViewById(R.id.address_phone)).setText("13900000009");
		((EditText) add.findViewById(R.id.address_street)).setText("Sea Road 3");
		// The region field starts the province and city chooser, whose answer comes back as an
		// activity result.
		add.findViewById(R.id.address_region).performClick();
		Intent regionIntent = StoreTests.next(add, StoreGetAddressActivity.class);
		StoreGetAddressActivity region = StoreTests.open(StoreGetAddressActivity.class, regionIntent);
		ListView regions = (ListView) region.findViewById(R.id.store_choose_address_listview);
		// Clicking a province replaces the chooser's rows with that province's cities (4 here);
		// clicking a city then finishes the chooser with its code.
		StoreTests.clickRow(regions, 2); // Guangdong: its cities follow
		assertEquals(4, regions.getAdapter().getCount());
		StoreTests.clickRow(regions, 1); // Shenzhen
		assertTrue(region.isFinishing());
		assertEquals("440300", shadowOf(region).getResultIntent().getStringExtra("code"));
		// Robolectric does not pass results between activities by itself; receiveResult hands the
		// chooser's result intent to add, matched by regionIntent.
		shadowOf(add).receiveResult(regionIntent, Activity.RESULT_OK, shadowOf(region).getResultIntent());
		add.findViewById(R.id.address_save).performClick();
		// Saving is asynchronous, and add finishes once the backend has answered.
		TestSupport.waitFor(() -> add.isFinishing());
		// The new address gets id "11", after "10", and its stored text joins province, city and
		// street.
		JSONObject saved = StoreTests.server().find("store_addresses", "11");
		assertEquals("Guangdong Shenzhen Sea Road 3", saved.getString("address"));

		// the picker reloads; picking the new one updates the order's header
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
		StoreTests.settle(); // the order screen reloads its list too
		// Row 3, the fourth, is the address just added.
		StoreTests.clickRow(list, 3);
		TestSupport.waitFor(() -> text(order, R.id.store_consignee_phone).equals("13900000009"));
		assertEquals("Addr Guangdong Shenzhen Sea Road 3", text(order, R.id.store_address));
		// Picking an address finishes the picker and passes the choice back to the order screen.
		assertTrue(picker.isFinishing());

		// an address of a building alone shows the building alone
		order.findViewById(R.id.head_view).performClick();
		StoreAddressPickerActivity again = StoreTests.open(StoreAddressPickerActivity.class, StoreTests.next(order, StoreAddressPickerActivity.class));
		final ListView list2 = (ListView) again.findViewById(R.id.store_listview);
		TestSupport.waitFor(() -> list2.getAdapter().getCount() == 4);
		// Row 2 is address "10", whose empty address field leaves only the building to show after
		// "Addr".
		StoreTests.clickRow(list2, 2);
		TestSupport.waitFor(() -> text(order, R.id.store_consignee_phone).equals("13800000001"));
		assertEquals("Addr Dorm 9", text(order, R.id.store_address));
	}
}
