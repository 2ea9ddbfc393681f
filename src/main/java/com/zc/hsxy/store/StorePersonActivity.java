package com.zc.hsxy.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONObject;

/** One shop (extra shopId): its name, address and notice, then its goods. */
public class StorePersonActivity extends BaseActivity {
	private StoreGoodsAdapter mAdapter;
	private View mHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_list);
		setTitleText(R.string.store_shop_title);
		mHeader = LayoutInflater.from(this).inflate(R.layout.listcell_store_goods, null);
		((LinearLayout) findViewById(R.id.store_list_header)).addView(mHeader);
		mAdapter = new StoreGoodsAdapter(this, (ListView) findViewById(R.id.store_listview));
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("shopId", getIntent().getStringExtra("shopId"));
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ShopShopData, params, this);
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
			JSONObject shop = ((JSONObject) result).optJSONObject("item");
			if (shop != null) {
				setTitleText(shop.optString("name"));
				ImageLoader.getInstance().displayImage(shop.optString("image"),
						(ImageView) mHeader.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
				((TextView) mHeader.findViewById(R.id.tv_name)).setText(shop.optString("name"));
				((TextView) mHeader.findViewById(R.id.tv_desc)).setText(shop.optString("address"));
				((TextView) mHeader.findViewById(R.id.tv_prices)).setText(shop.optString("notice"));
			}
			mAdapter.setData(((JSONObject) result).optJSONArray("goods"));
			findViewById(R.id.store_list_empty).setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}
}
