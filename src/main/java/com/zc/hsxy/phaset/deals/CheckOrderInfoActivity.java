/*
 * Loads one group-buying order by its numeric id and fills the order screen from the answer's
 * item. The goods name, order number and money line are set directly. The verify codes are joined
 * into one text block, each with its used or unused state.
 */
package com.zc.hsxy.phaset.deals;

import android.os.Bundle;
import android.widget.TextView;

import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** A group-buying order (extra id, a long): goods, number, money, order number and its codes. */
public class CheckOrderInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupbuy_order_info);
		setTitleText(R.string.groupbuy_order_info_title);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The id is read as a long and defaults to 0 when the extra is missing.
		params.put("id", getIntent().getLongExtra("id", 0));
		load(TaskType.TaskOrMethod_GroupBuyingGetOrderInfo, params);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		JSONObject answer = takeAnswer(result);
		// With no usable answer, or no item in it, the screen keeps the layout's placeholder text.
		if (answer == null)
			return;
		JSONObject item = answer.optJSONObject("item");
		if (item == null) {
			return;
		}
		((TextView) findViewById(R.id.order_goods_name)).setText(item.optString("goodsName"));
		((TextView) findViewById(R.id.order_number)).setText(getString(R.string.groupbuy_order_number, item.optString("orderNum")));
		((TextView) findViewById(R.id.order_money)).setText(getString(R.string.groupbuy_order_money,
				item.optInt("number"), new DecimalFormat("0.00").format(item.optDouble("money", 0))));
		// Each code becomes a line of the form "verifyCode  used/unused". A status of 1 means
		// used; any other status means unused.
		StringBuilder codes = new StringBuilder();
		JSONArray list = item.optJSONArray("codes");
		// A missing codes array leaves the block empty.
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject code = list.optJSONObject(i);
			codes.append(code.optString("verifyCode")).append("  ")
					.append(getString(code.optInt("status") == 1 ? R.string.groupbuy_code_used : R.string.groupbuy_code_unused))
					.append('\n');
		}
		((TextView) findViewById(R.id.order_codes)).setText(codes.toString().trim());
	}
}
