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

/** Today's specials: the hot recommended goods. */
public class StoreTodaySpecialActivity extends BaseActivity {
	private StoreGoodsAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_list);
		setTitleText(R.string.store_today_special_title);
		mAdapter = new StoreGoodsAdapter(this, (ListView) findViewById(R.id.store_listview));
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pageNo", 1);
		params.put("pageSize", 20);
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HotRecommendlistGoods, params, this);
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
			mAdapter.setData(items);
			findViewById(R.id.store_list_empty).setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}
}
