/*
 * Shows the hot recommended goods. onCreate asks for the first page of 20 through the inherited
 * load. showRows hands the answer's "items" array to a StoreGoodsAdapter and returns how many rows
 * the adapter then holds.
 */
package com.zc.hsxy.store;

import android.os.Bundle;

import com.model.TaskType;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONObject;

/** Today's specials: the hot recommended goods. */
public class StoreTodaySpecialActivity extends StoreListActivity {
	private StoreGoodsAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.store_today_special_title);
		mAdapter = new StoreGoodsAdapter(this, mListView);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pageNo", 1);
		params.put("pageSize", 20);
		load(TaskType.TaskOrMethod_HotRecommendlistGoods, params);
	}

	@Override
	protected int showRows(JSONObject result) {
		mAdapter.setData(result.optJSONArray("items"));
		return mAdapter.getCount();
	}
}
