package com.zc.hsxy.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** All shops; a tap opens the shop. */
public class StoreCategoryActivity extends BaseActivity {
	private JSONArray mShops = new JSONArray();
	private ContentAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_list);
		setTitleText(R.string.store_category_title);
		ListView listView = (ListView) findViewById(R.id.store_listview);
		listView.setAdapter(mAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mShops.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(StoreCategoryActivity.this).inflate(R.layout.listcell_store_goods, parent, false);
				}
				JSONObject shop = mShops.optJSONObject(position);
				ImageLoader.getInstance().displayImage(shop.optString("image"),
						(ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
				((TextView) convertView.findViewById(R.id.tv_name)).setText(shop.optString("name"));
				((TextView) convertView.findViewById(R.id.tv_desc)).setText(shop.optString("address"));
				((TextView) convertView.findViewById(R.id.tv_prices)).setText(shop.optString("notice"));
				return convertView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(StoreCategoryActivity.this, StorePersonActivity.class);
				intent.putExtra("shopId", mShops.optJSONObject(position).optString("id"));
				startActivity(intent);
			}
		});
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pageNo", 1);
		params.put("pageSize", 50);
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ShopListShop, params, this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		removeDialogCustom();
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (result instanceof JSONObject) {
			JSONArray items = ((JSONObject) result).optJSONArray("items");
			mShops = items == null ? new JSONArray() : items;
			mAdapter.notifyDataSetChanged();
			findViewById(R.id.store_list_empty).setVisibility(mShops.length() == 0 ? View.VISIBLE : View.GONE);
		}
	}
}
