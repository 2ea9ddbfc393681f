package com.zc.hsxy.phaset_unlinkage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zc.hsxy.R;
import com.zc.hsxy.SecondHandandLostDetailsActivity;
import com.zc.hsxy.TestSupport;
import com.zc.hsxy.store.StoreDetailActivity;
import com.zc.hsxy.store.StoreGoodsMoreDetailsActivity;
import com.zc.hsxy.store.StorePersonActivity;
import com.zc.hsxy.store.StoreTests;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Life tab: the mall page and the second-hand goods from the stand-in, and where taps go. */
@RunWith(RobolectricTestRunner.class)
public class FragmentLifeTest {

	@Before
	public void setUp() throws Exception {
		StoreTests.start("student1", "pass1");
	}

	@Test
	public void lifePageShowsTheMallAndOpensItsScreens() throws Exception {
		FragmentActivity frame = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final FragmentLife life = new FragmentLife();
		frame.getSupportFragmentManager().beginTransaction().add(android.R.id.content, life).commitNow();
		// a tile tapped before the mall page came opens nothing
		life.getView().findViewById(R.id.group_3).performClick();
		assertNull(shadowOf(frame).getNextStartedActivity());
		final LinearLayout secondHand = (LinearLayout) life.getView().findViewById(R.id.life_secondhand_list);
		final GridView shops = (GridView) life.getView().findViewById(R.id.life_shops).findViewById(R.id.gridview);
		final GridView likes = (GridView) life.getView().findViewById(R.id.life_like).findViewById(R.id.gridview);
		TestSupport.waitFor(() -> shops.getAdapter().getCount() == 3 && secondHand.getChildCount() == 2);
		assertEquals(4, likes.getAdapter().getCount());

		// a shop opens the shop page, a liked goods item its goods page
		StoreTests.clickRow(shops, 1);
		assertEquals("2", StoreTests.next(frame, StorePersonActivity.class).getStringExtra("shopId"));
		StoreTests.clickRow(likes, 0);
		assertEquals("4", StoreTests.next(frame, StoreGoodsMoreDetailsActivity.class).getStringExtra("shopId"));
		// tile 2 opens the goods type of module entry 1, with all types
		life.getView().findViewById(R.id.group_2).performClick();
		Intent type = StoreTests.next(frame, StoreDetailActivity.class);
		assertEquals(1, type.getIntExtra("nativeCode", 0));
		assertEquals(3, new JSONArray(type.getStringExtra("Data")).length());
		// second-hand goods: newest first; a row opens its details
		secondHand.getChildAt(0).performClick();
		assertEquals("2", StoreTests.next(frame, SecondHandandLostDetailsActivity.class).getStringExtra("goodsid"));

		// after a publish (request 121) the frame asks the page to reload
		StoreTests.server().list("store_secondhand").put(new JSONObject().put("id", "9").put("type", 1).put("name", "Kettle")
				.put("price", "30.00").put("createDate", System.currentTimeMillis()));
		life.refreshEasyBuyAndUseMarket();
		TestSupport.waitFor(() -> secondHand.getChildCount() == 3);
		assertTrue(((android.widget.TextView) secondHand.getChildAt(0).findViewById(R.id.tv_name)).getText().toString().equals("Kettle"));
	}
}
