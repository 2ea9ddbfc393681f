package com.zc.hsxy.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picks the delivery address (extra index: the one in use). The choice goes back by EventManager
 * message 18 [name, phone, address, Integer index, id, building], as StoreCheckOrderActivity reads
 * it.
 */
public class StoreAddressPickerActivity extends BaseActivity {
	private JSONArray mAddressList = new JSONArray();
	private ContentAdapter mAdapter;
	private int mIndex;
	private Handler mEventHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_list);
		setTitleText(R.string.store_address_picker_title);
		mIndex = getIntent().getIntExtra("index", 0);
		ListView listView = (ListView) findViewById(R.id.store_listview);
		listView.setAdapter(mAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mAddressList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(StoreAddressPickerActivity.this).inflate(R.layout.listcell_store_goods, parent, false);
					convertView.findViewById(R.id.imageview).setVisibility(View.GONE);
				}
				JSONObject address = mAddressList.optJSONObject(position);
				((TextView) convertView.findViewById(R.id.tv_name)).setText(address.optString("name") + "  " + address.optString("phone"));
				((TextView) convertView.findViewById(R.id.tv_desc)).setText(address.optString("address") + " " + address.optString("building"));
				((TextView) convertView.findViewById(R.id.tv_prices)).setText(position == mIndex ? getString(R.string.store_address_in_use) : "");
				return convertView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject a = mAddressList.optJSONObject(position);
				EventManager.getInstance().sendMessage(18, a.optString("name"), a.optString("phone"), a.optString("address"),
						Integer.valueOf(position), a.optString("id"), a.optString("building"));
				finish();
			}
		});
		TextView add = (TextView) findViewById(R.id.store_list_button);
		add.setText(R.string.store_add_address_title);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(StoreAddressPickerActivity.this, StoreAddAddressActivity.class));
			}
		});
		EventManager.getInstance().setHandlerListenner(mEventHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 19) {
					load();
				}
			}
		});
		load();
	}

	private void load() {
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserAddressListUserAddress, null, this);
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
			mAddressList = items == null ? new JSONArray() : items;
			mAdapter.notifyDataSetChanged();
			findViewById(R.id.store_list_empty).setVisibility(mAddressList.length() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventManager.getInstance().removeHandlerListenner(mEventHandler);
	}
}
