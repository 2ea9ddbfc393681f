/*
 * Collects an address form, checks that the required parts are filled, and sends it as one save
 * request. On a JSON answer it announces the change through EventManager and closes. The region
 * comes back from a picker activity and is held in mRegion, because the region view is only a
 * label; the other fields are read from their edit texts at save time.
 */
package com.zc.hsxy.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.model.EventManager;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Adds a delivery address: consignee, phone, region (StoreGetAddressActivity), street and
 * building, optionally the default. Saving sends EventManager message 19, on which the address
 * lists reload.
 */
public class StoreAddAddressActivity extends BaseActivity {
	private static final int REQUEST_REGION = 1;
	/**
	 * Empty until a region is picked, so saving before picking is refused as incomplete.
	 */
	private String mRegion = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_add_address);
		setTitleText(R.string.store_add_address_title);
		findViewById(R.id.address_region).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(StoreAddAddressActivity.this, StoreGetAddressActivity.class), REQUEST_REGION);
			}
		});
		findViewById(R.id.address_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	private void save() {
		String name = text(R.id.address_name);
		String phone = text(R.id.address_phone);
		String street = text(R.id.address_street);
		// Building is not among the required fields and may be sent empty.
		if (Utils.isTextEmpty(name) || Utils.isTextEmpty(phone) || Utils.isTextEmpty(mRegion) || Utils.isTextEmpty(street)) {
			Toast.makeText(this, R.string.store_address_incomplete, Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		params.put("phone", phone);
		// Region and street are joined with one space, so region "A B" and street "C 5" give "A B
		// C 5".
		params.put("address", mRegion + " " + street);
		params.put("building", text(R.id.address_building));
		params.put("mark", ((CheckBox) findViewById(R.id.address_default)).isChecked() ? 1 : 0);
		load(TaskType.TaskOrMethod_UserAddressSaveUserAddress, params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_REGION && resultCode == RESULT_OK && data != null) {
			String city = data.getStringExtra("city");
			// A missing city leaves the province alone with no trailing space: province P with
			// city C gives "P C", and province P alone gives "P".
			mRegion = data.getStringExtra("province") + (city == null ? "" : " " + city);
			((TextView) findViewById(R.id.address_region)).setText(mRegion);
		}
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		// The custom dialog is closed on every answer, whether it is an error or not.
		removeDialogCustom();
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (result instanceof JSONObject) {
			// Message 19 is what the address picker listens for to reload its list, so the list
			// refreshes before this screen closes.
			EventManager.getInstance().sendMessage(19);
			finish();
		}
	}
}
