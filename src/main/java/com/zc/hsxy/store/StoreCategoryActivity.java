/*
 * Lists shops in the shared list screen and, on a tap, opens the shop screen with the shop's id as
 * extra shopId.
 */
package com.zc.hsxy.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.model.TaskType;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONObject;

/** All shops; a tap opens the shop. */
public class StoreCategoryActivity extends StoreListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.store_category_title);
		setRowsAdapter(R.layout.listcell_store_goods);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(StoreCategoryActivity.this, StorePersonActivity.class);
				intent.putExtra("shopId", mRows.optJSONObject(position).optString("id"));
				startActivity(intent);
			}
		});
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Only the first page of up to 50 shops is requested; nothing asks for later pages.
		params.put("pageNo", 1);
		params.put("pageSize", 50);
		load(TaskType.TaskOrMethod_ShopListShop, params);
	}

	@Override
	protected void bindRow(View row, int position, JSONObject shop) {
		// Shop rows use the same filling as the shop header on the shop screen.
		bindShop(row, shop);
	}
}
