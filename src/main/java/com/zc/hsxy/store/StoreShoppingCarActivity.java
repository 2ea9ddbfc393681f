/*
 * Shows the cart as nested views, one block per shop with one row per goods item, and sums the
 * total. The cart reloads on every onResume, so returning from another screen redraws it. Deleting
 * an item sends a delete request, and its answer triggers a reload of the whole cart. Checkout
 * hands on the last loaded array as a JSON string.
 */
package com.zc.hsxy.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shopping cart, grouped by shop as the server sends it. Goods can be removed; checking out
 * opens StoreCheckOrderActivity with the cart as extra ShoppingCar.
 */
public class StoreShoppingCarActivity extends BaseActivity {
	/**
	 * Array of shop objects, each with shopName and a goods array of goodsName, price, number and
	 * shoppingCarId. It is empty until the first answer, so checkout is refused before then.
	 */
	private JSONArray mCar = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_shopping_car);
		setTitleText(R.string.store_car_title);
		findViewById(R.id.store_car_checkout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCar.length() == 0) {
					Toast.makeText(StoreShoppingCarActivity.this, R.string.store_car_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(StoreShoppingCarActivity.this, StoreCheckOrderActivity.class);
				intent.putExtra("ShoppingCar", mCar.toString());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	private void load() {
		load(TaskType.TaskOrMethod_ShoppingCarListShoppingCar, null);
	}

	private void showCar() {
		LinearLayout group = (LinearLayout) findViewById(R.id.store_car_group);
		// All rows are removed first because showCar runs after every load; otherwise the cart
		// would be added again below the old one.
		group.removeAllViews();
		double total = 0;
		DecimalFormat format = new DecimalFormat("0.00");
		for (int i = 0; i < mCar.length(); i++) {
			JSONObject shop = mCar.optJSONObject(i);
			View shopView = LayoutInflater.from(this).inflate(R.layout.listcell_store_car_shop, group, false);
			((TextView) shopView.findViewById(R.id.tv_name)).setText(shop.optString("shopName"));
			LinearLayout goodsGroup = (LinearLayout) shopView.findViewById(R.id.store_car_goods);
			JSONArray goods = shop.optJSONArray("goods");
			// A shop without a goods array gets only its title block.
			for (int g = 0; goods != null && g < goods.length(); g++) {
				// item is final so each delete listener keeps the row it belongs to.
				final JSONObject item = goods.optJSONObject(g);
				View goodsView = LayoutInflater.from(this).inflate(R.layout.listcell_store_car_goods, goodsGroup, false);
				((TextView) goodsView.findViewById(R.id.tv_name)).setText(item.optString("goodsName"));
				((TextView) goodsView.findViewById(R.id.tv_prices)).setText(getString(R.string.money_sigh)
						+ format.format(item.optDouble("price", 0)) + " X" + item.optInt("number"));
				goodsView.findViewById(R.id.store_car_delete).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("shoppingCarId", item.optString("shoppingCarId"));
						load(TaskType.TaskOrMethod_ShoppingCarDelShoppingCar, params);
					}
				});
				goodsGroup.addView(goodsView);
				// The total is price times number over all goods, so 2.5 × 3 plus 10 × 1 gives
				// 17.50; a missing price counts as 0.
				total += item.optDouble("price", 0) * item.optInt("number");
			}
			group.addView(shopView);
		}
		((TextView) findViewById(R.id.store_car_total)).setText(getString(R.string.money_sigh) + format.format(total));
		findViewById(R.id.store_list_empty).setVisibility(mCar.length() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		JSONObject answer = takeAnswer(result);
		if (answer == null)
			return;
		switch (type) {
		case TaskOrMethod_ShoppingCarListShoppingCar:
			JSONArray items = answer.optJSONArray("items");
			mCar = items == null ? new JSONArray() : items;
			showCar();
			break;
		case TaskOrMethod_ShoppingCarDelShoppingCar:
			// The delete answer itself is not shown; reloading the cart brings the rows and the
			// total up to date.
			load();
			break;
		default:
			break;
		}
	}
}
