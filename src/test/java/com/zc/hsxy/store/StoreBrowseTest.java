/*
 * Opens four store screens in turn, a goods type, today's specials, the shop list and the search,
 * each built with StoreTests.open after setUp logs student1 in. The test checks each list's row
 * count once it has loaded, then taps rows and reads the extras of the activity each tap starts.
 */
package com.zc.hsxy.store;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.hsxy.R;
import com.zc.hsxy.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Finding goods: a goods type, today's specials, all shops and the search. */
@RunWith(RobolectricTestRunner.class)
public class StoreBrowseTest {

	@Before
	public void setUp() throws Exception {
		StoreTests.start("student1", "pass1");
	}

	/**
	 * Waits until the store_listview adapter holds exactly count rows, so callers can tap rows by
	 * position straight away.
	 */
	static ListView list(android.app.Activity a, int count) {
		final ListView list = (ListView) a.findViewById(R.id.store_listview);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == count);
		return list;
	}

	@Test
	public void typesSpecialsShopsAndSearch() {
		// The title comes from the Data extra's JSON array, whose one entry names type 3
		// "Stationery".
		StoreDetailActivity type = StoreTests.open(StoreDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				StoreDetailActivity.class).putExtra("nativeCode", 3).putExtra("storeGoods", 1)
				.putExtra("Data", "[{\"id\":3,\"name\":\"Stationery\"}]"));
		list(type, 2);
		assertEquals("Stationery", ((TextView) type.findViewById(R.id.textview_title)).getText().toString());

		list(StoreTests.open(StoreTodaySpecialActivity.class), 3);

		StoreCategoryActivity shops = StoreTests.open(StoreCategoryActivity.class);
		// Row 2 is the third shop, so the shop page it opens carries shopId "3".
		StoreTests.clickRow(list(shops, 3), 2);
		assertEquals("3", StoreTests.next(shops, StorePersonActivity.class).getStringExtra("shopId"));

		StoreSearchActivity search = StoreTests.open(StoreSearchActivity.class);
		// The search field is still empty, so pressing go only shows the hint as a toast.
		search.findViewById(R.id.store_search_go).performClick();
		assertEquals(search.getString(R.string.store_search_hint), ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.store_search_edit)).setText("TEA");
		search.findViewById(R.id.store_search_go).performClick();
		// "TEA" in capitals still finds one goods row, and that row leads to shop "4".
		StoreTests.clickRow(list(search, 1), 0);
		assertEquals("4", StoreTests.next(search, StoreGoodsMoreDetailsActivity.class).getStringExtra("shopId"));
	}
}
