/*
 * Loads one goods item by the id passed in, fills the details view from the answer, and keeps the
 * item in mGoods for the buttons. Adding to the cart sends a save request for one piece; its
 * answer carries the cart count, which shows in a toast and on the cart button. Both answers
 * arrive in taskFinished and are told apart by task type.
 */
package com.zc.hsxy.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

/** One goods item (extra shopId holds the goods id): details, add to the cart, open the cart. */
public class StoreGoodsMoreDetailsActivity extends BaseActivity {
	/**
	 * Null until the goods data answer arrives, and stays null if that answer has no item; the add
	 * and shop buttons do nothing while it is null.
	 */
	private JSONObject mGoods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_goods_details);
		setTitleText(R.string.store_goods_title);
		findViewById(R.id.goods_add_car).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGoods == null) {
					return;
				}
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("goodsId", mGoods.optString("id"));
				// Each tap adds one piece, so pressing twice sends two requests.
				params.put("number", 1);
				load(TaskType.TaskOrMethod_ShoppingCarSaveShoppingCar, params);
			}
		});
		findViewById(R.id.goods_go_car).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(StoreGoodsMoreDetailsActivity.this, StoreShoppingCarActivity.class));
			}
		});
		findViewById(R.id.goods_shop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGoods == null) {
					return;
				}
				Intent intent = new Intent(StoreGoodsMoreDetailsActivity.this, StorePersonActivity.class);
				// The shop id comes from the loaded item, not from the extra, which is also named
				// shopId but holds the goods id.
				intent.putExtra("shopId", mGoods.optString("shopId"));
				startActivity(intent);
			}
		});
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("goodsId", getIntent().getStringExtra("shopId"));
		load(TaskType.TaskOrMethod_GoodsGoodsData, params);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		// When takeAnswer gives null the method stops, so neither the details nor the cart count
		// change.
		JSONObject obj = takeAnswer(result);
		if (obj == null)
			return;
		switch (type) {
		case TaskOrMethod_GoodsGoodsData:
			mGoods = obj.optJSONObject("item");
			if (mGoods == null) {
				return;
			}
			setTitleText(mGoods.optString("name"));
			ImageLoader.getInstance().displayImage(mGoods.optString("image"),
					(ImageView) findViewById(R.id.goods_image), ImageLoaderConfigs.displayImageOptionsBg);
			((TextView) findViewById(R.id.goods_name)).setText(mGoods.optString("name"));
			((TextView) findViewById(R.id.goods_price)).setText(getString(R.string.money_sigh)
					+ new DecimalFormat("0.00").format(mGoods.optDouble("price", 0)));
			((TextView) findViewById(R.id.goods_shop)).setText(mGoods.optString("shopName"));
			((TextView) findViewById(R.id.goods_content)).setText(mGoods.optString("content"));
			break;
		case TaskOrMethod_ShoppingCarSaveShoppingCar:
			// A missing count shows as 0 in both texts.
			Toast.makeText(this, getString(R.string.store_car_added, obj.optInt("count")), Toast.LENGTH_SHORT).show();
			((TextView) findViewById(R.id.goods_go_car)).setText(getString(R.string.store_car_with_count, obj.optInt("count")));
			break;
		default:
			break;
		}
	}
}
