package com.zc.hsxy.store;

import android.os.Bundle;

import com.model.TaskType;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The goods of one goods type. Extras: nativeCode (the type id), storeGoods (1 = goods) and Data
 * (all goods types as a JSON array, for the type's name).
 */
public class StoreDetailActivity extends StoreListActivity {
	private StoreGoodsAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int typeId = getIntent().getIntExtra("nativeCode", 0);
		String title = getString(R.string.store_goods_title);
		try {
			JSONArray types = new JSONArray(getIntent().getStringExtra("Data"));
			for (int i = 0; i < types.length(); i++) {
				if (types.optJSONObject(i).optInt("id") == typeId) {
					title = types.optJSONObject(i).optString("name");
				}
			}
		} catch (Exception e) {
			// no type list: the plain title stays
		}
		setTitleText(title);
		mAdapter = new StoreGoodsAdapter(this, mListView);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("typeId", typeId);
		params.put("pageNo", 1);
		params.put("pageSize", 20);
		load(TaskType.TaskOrMethod_GoodsListTypeGoods, params);
	}

	@Override
	protected int showRows(JSONObject result) {
		mAdapter.setData(result.optJSONArray("items"));
		return mAdapter.getCount();
	}
}
