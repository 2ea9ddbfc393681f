/*
 * Shows the user's addresses in the shared list screen, marks the one at the passed index as in
 * use, and returns a tapped address to the caller as an EventManager message. A handler registered
 * in onCreate reloads the list whenever message 19 arrives, so an address added from here shows up
 * on return. onDestroy removes that handler again.
 */
package com.zc.hsxy.store;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.model.EventManager;
import com.model.TaskType;
import com.zc.hsxy.R;

import org.json.JSONObject;

/**
 * Picks the delivery address (extra index: the one in use). The choice goes back by EventManager
 * message 18 [name, phone, address, Integer index, id, building], as StoreCheckOrderActivity reads
 * it.
 */
public class StoreAddressPickerActivity extends StoreListActivity {
	private int mIndex;
	private Handler mEventHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.store_address_picker_title);
		// The in-use mark is by list position, not by address id, so after a reload it follows
		// whichever row sits at that index.
		mIndex = getIntent().getIntExtra("index", 0);
		setRowsAdapter(R.layout.listcell_store_goods);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject a = mRows.optJSONObject(position);
				// The position is boxed so it can travel among the string values. Changing the
				// order or the types here needs the same change wherever message 18 is read.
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
		// Handler() binds to the looper of the thread running onCreate, which is the main thread,
		// so the reload runs there. The handler is kept in a field so onDestroy can remove this
		// same instance.
		EventManager.getInstance().setHandlerListenner(mEventHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 19) {
					load(TaskType.TaskOrMethod_UserAddressListUserAddress, null);
				}
			}
		});
		load(TaskType.TaskOrMethod_UserAddressListUserAddress, null);
	}

	@Override
	protected void bindRow(View row, int position, JSONObject address) {
		// Address rows reuse the goods cell layout, so its image is hidden and the price slot
		// holds the in-use label. That label is cleared on other rows because cells are recycled.
		row.findViewById(R.id.imageview).setVisibility(View.GONE);
		((TextView) row.findViewById(R.id.tv_name)).setText(address.optString("name") + "  " + address.optString("phone"));
		((TextView) row.findViewById(R.id.tv_desc)).setText(address.optString("address") + " " + address.optString("building"));
		((TextView) row.findViewById(R.id.tv_prices)).setText(position == mIndex ? getString(R.string.store_address_in_use) : "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventManager.getInstance().removeHandlerListenner(mEventHandler);
	}
}
