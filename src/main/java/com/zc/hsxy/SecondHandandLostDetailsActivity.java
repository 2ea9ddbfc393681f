/*
 * Loads the item by goodsid and keeps the answer's "item" in mItem, which fills the views and
 * feeds the edit button. Editing converts mItem with Gson into SecondHandEntity.ItemsEntity and
 * hands it to GoodsReleaseActivity. When that returns RESULT_OK, this screen passes RESULT_OK on
 * to its own caller and reloads, so the views show the edited item.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.entity.SecondHandEntity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One second-hand item (extras goodsid and nativeCode, its type): pictures, name, price,
 * description and contact. Its owner can edit it in GoodsReleaseActivity.
 */
public class SecondHandandLostDetailsActivity extends BaseActivity {
	private static final int REQUEST_EDIT = 1;
	private JSONObject mItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secondhand_details);
		setTitleText(R.string.secondhand_details_title);
		findViewById(R.id.secondhand_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until an answer with an item has arrived there is nothing to edit, so earlier
				// clicks do nothing.
				if (mItem == null) {
					return;
				}
				Intent intent = new Intent(SecondHandandLostDetailsActivity.this, GoodsReleaseActivity.class);
				// The item's own type wins; without one the nativeCode extra is used, and 1 when
				// that is absent too.
				intent.putExtra("type", mItem.optInt("type", getIntent().getIntExtra("nativeCode", 1)));
				// Gson maps the item's JSON fields onto the entity by name, so fields the entity
				// lacks are dropped.
				intent.putExtra("second_handand_entity", new Gson().fromJson(mItem.toString(), SecondHandEntity.ItemsEntity.class));
				startActivityForResult(intent, REQUEST_EDIT);
			}
		});
		load();
	}

	private void load() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", getIntent().getStringExtra("goodsid"));
		load(TaskType.TaskOrMethod_SecondHandandLostDetails, params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
			// RESULT_OK is set before reloading, so the caller learns the item changed even if the
			// user leaves before the reload ends.
			setResult(RESULT_OK);
			load();
		}
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		JSONObject answer = takeAnswer(result);
		if (answer == null)
			return;
		// mItem is replaced on every answer, so an answer without an item also makes the edit
		// button ignore clicks.
		mItem = answer.optJSONObject("item");
		if (mItem == null) {
			return;
		}
		((TextView) findViewById(R.id.secondhand_name)).setText(mItem.optString("name"));
		((TextView) findViewById(R.id.secondhand_price)).setText(getString(R.string.money_sigh) + mItem.optString("price"));
		((TextView) findViewById(R.id.secondhand_content)).setText(mItem.optString("content"));
		((TextView) findViewById(R.id.secondhand_contact)).setText(mItem.optString("linkMan") + "  " + mItem.optString("phone"));
		LinearLayout images = (LinearLayout) findViewById(R.id.secondhand_images);
		// Old pictures are removed first because a reload after editing fills the same container
		// again.
		images.removeAllViews();
		JSONArray list = mItem.optJSONArray("images");
		for (int i = 0; list != null && i < list.length(); i++) {
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each picture spans the full width at a fixed 200dp height, cropped to fill it.
			image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dipToPixels(this, 200)));
			ImageLoader.getInstance().displayImage(list.optJSONObject(i).optString("path"), image, ImageLoaderConfigs.displayImageOptionsBg);
			images.addView(image);
		}
		// Edit is offered only when the server marks the item as the user's own; a missing isMine
		// hides it.
		findViewById(R.id.secondhand_edit).setVisibility(mItem.optBoolean("isMine") ? View.VISIBLE : View.GONE);
	}
}
