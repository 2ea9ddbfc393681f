package com.zc.hsxy.store;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The goods of one goods type. Extras: nativeCode (the type id), storeGoods (1 = goods) and Data
 * (all goods types as a JSON array, for the type's name).
 */
public class StoreDetailActivity extends BaseActivity {
	private StoreGoodsAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_list);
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
		mAdapter = new StoreGoodsAdapter(this, (ListView) findViewById(R.id.store_listview));
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("typeId", typeId);
		params.put("pageNo", 1);
		params.put("pageSize", 20);
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GoodsListTypeGoods, params, this);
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
			mAdapter.setData(((JSONObject) result).optJSONArray("items"));
			findViewById(R.id.store_list_empty).setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}
}
