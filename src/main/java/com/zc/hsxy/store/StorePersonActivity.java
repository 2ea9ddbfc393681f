/*
 * Shows one shop on the shared list screen: the shop's own cell sits in the header area above the
 * list, and its goods fill the list. A single request returns both. showRows fills the header from
 * item and the goods adapter from goods, and the base class shows the empty note when there are no
 * goods.
 */
package com.zc.hsxy.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.model.TaskType;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONObject;

/** One shop (extra shopId): its name, address and notice, then its goods. */
public class StorePersonActivity extends StoreListActivity {
	private StoreGoodsAdapter mAdapter;
	private View mHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.store_shop_title);
		mHeader = LayoutInflater.from(this).inflate(R.layout.listcell_store_goods, null);
		((LinearLayout) findViewById(R.id.store_list_header)).addView(mHeader);
		mAdapter = new StoreGoodsAdapter(this, mListView);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("shopId", getIntent().getStringExtra("shopId"));
		load(TaskType.TaskOrMethod_ShopShopData, params);
	}

	@Override
	protected int showRows(JSONObject result) {
		JSONObject shop = result.optJSONObject("item");
		if (shop != null) {
			setTitleText(shop.optString("name"));
			bindShop(mHeader, shop);
		}
		mAdapter.setData(result.optJSONArray("goods"));
		return mAdapter.getCount();
	}
}
