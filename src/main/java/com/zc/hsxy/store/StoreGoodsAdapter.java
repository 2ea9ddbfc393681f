/*
 * Supplies goods rows for several list screens and handles taps on them. The constructor installs
 * the adapter and its click listener on the given ListView, so a screen only needs to build it and
 * then call setData() with each answer's array. A tap starts the goods screen with that row's id.
 */
package com.zc.hsxy.store;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.R;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Goods rows {id, name, price, image, shopName} shared by the store lists; a tap opens the goods
 * (its id goes as shopId, as the other callers of StoreGoodsMoreDetailsActivity pass it).
 */
class StoreGoodsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Context mContext;
	private JSONArray mGoods = new JSONArray();

	StoreGoodsAdapter(Context context, ListView listView) {
		mContext = context;
		listView.setAdapter(this);
		listView.setOnItemClickListener(this);
	}

	void setData(JSONArray goods) {
		// A null array becomes an empty one, so getCount() never meets null; notifyDataSetChanged
		// redraws the list at once.
		mGoods = goods == null ? new JSONArray() : goods;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mGoods.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// optJSONObject returns null for an entry that is not an object, which is why onItemClick
		// checks for null.
		return mGoods.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listcell_store_goods, parent, false);
		}
		// Every field is set on each call because recycled cells keep the last row's values. A
		// missing price counts as 0, and prices always show two decimals, so 12.5 becomes 12.50.
		JSONObject goods = getItem(position);
		ImageLoader.getInstance().displayImage(goods.optString("image"),
				(ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(goods.optString("name"));
		((TextView) convertView.findViewById(R.id.tv_prices)).setText(mContext.getString(R.string.money_sigh)
				+ new DecimalFormat("0.00").format(goods.optDouble("price", 0)));
		((TextView) convertView.findViewById(R.id.tv_desc)).setText(goods.optString("shopName"));
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject goods = getItem(position);
		if (goods == null) {
			return;
		}
		Intent intent = new Intent(mContext, StoreGoodsMoreDetailsActivity.class);
		// The goods id goes under the key shopId, which the goods screen reads as the id of the
		// goods to load.
		intent.putExtra("shopId", goods.optString("id"));
		mContext.startActivity(intent);
	}
}
