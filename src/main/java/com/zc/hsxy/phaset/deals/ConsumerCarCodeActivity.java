package com.zc.hsxy.phaset.deals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** The consumer codes of a group-buying order (extra id, a String) and whether each is used. */
public class ConsumerCarCodeActivity extends BaseActivity {
	private JSONArray mCodes = new JSONArray();
	private ContentAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_list);
		setTitleText(R.string.groupbuy_codes_title);
		((ListView) findViewById(R.id.store_listview)).setAdapter(mAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mCodes.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(ConsumerCarCodeActivity.this).inflate(R.layout.item_groupbuying_buysuccess, parent, false);
				}
				JSONObject code = mCodes.optJSONObject(position);
				((TextView) convertView.findViewById(R.id.mycardollarsText)).setText(
						code.optInt("status") == 1 ? R.string.groupbuy_code_used : R.string.groupbuy_code_unused);
				((TextView) convertView.findViewById(R.id.mycardollarsCode)).setText(code.optString("verifyCode"));
				return convertView;
			}
		});
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", getIntent().getStringExtra("id"));
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingGetBuyingCode, params, this);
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
			mCodes = items == null ? new JSONArray() : items;
			mAdapter.notifyDataSetChanged();
			findViewById(R.id.store_list_empty).setVisibility(mCodes.length() == 0 ? View.VISIBLE : View.GONE);
		}
	}
}
