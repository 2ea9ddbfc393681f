/*
 * Lists the consumer codes of one group-buying order, fetched by its String id, in the row layout
 * set up through the inherited list screen. bindRow fills each row with the code and its used or
 * unused state.
 */
package com.zc.hsxy.phaset.deals;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.model.TaskType;
import com.zc.hsxy.R;
import com.zc.hsxy.store.StoreListActivity;

import java.util.HashMap;

import org.json.JSONObject;

/** The consumer codes of a group-buying order (extra id, a String) and whether each is used. */
public class ConsumerCarCodeActivity extends StoreListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.groupbuy_codes_title);
		setRowsAdapter(R.layout.item_groupbuying_buysuccess);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Unlike CheckOrderInfoActivity, the id extra here is read as a String.
		params.put("id", getIntent().getStringExtra("id"));
		load(TaskType.TaskOrMethod_GroupBuyingGetBuyingCode, params);
	}

	/**
	 * A status of 1 shows as used. Any other value, including a missing status, shows as unused.
	 */
	@Override
	protected void bindRow(View row, int position, JSONObject code) {
		((TextView) row.findViewById(R.id.mycardollarsText)).setText(
				code.optInt("status") == 1 ? R.string.groupbuy_code_used : R.string.groupbuy_code_unused);
		((TextView) row.findViewById(R.id.mycardollarsCode)).setText(code.optString("verifyCode"));
	}
}
