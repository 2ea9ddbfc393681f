/*
 * setData rebuilds the field from one JSON object and rebuilds mSelectMap with it. It shows the
 * name, with the required marker added when "isRequired" is true, and one check box per object in
 * "items". Boxes whose "checked" is true start checked and are put in the map. A listener on each
 * box then adds or removes its id as the user taps. Callers read the map with getSelectMap.
 */
package com.zc.hsxy.phaset.unioffices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Multiple-choice form field: a title and one check box per entry of the field's "items"
 * ({id, name, checked}). getSelectMap holds the checked ids with their names.
 */
public class MultiSelectView extends FrameLayout {
	ViewGroup mGroupView;
	/**
	 * The key is optInt("id", 0), so items without a numeric id share key 0, and checking one
	 * replaces the other's name.
	 */
	HashMap<Integer, String> mSelectMap = new HashMap<Integer, String>();

	public MultiSelectView(Context context) {
		super(context);
	}

	public MultiSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(Context context, JSONObject obj) {
		removeAllViews();
		// The map is emptied on every call, even for a null object, so no picks survive a reload.
		mSelectMap.clear();
		if (obj == null)
			return;
		mGroupView = (ViewGroup) View.inflate(context, R.layout.group_single_select, this);
		String name = obj.optString("name");
		// The marker string is added to the end of the name, so it only affects the label, not
		// what is sent.
		if (obj.optBoolean("isRequired", false)) {
			name += context.getResources().getString(R.string.text_need_full);
		}
		((TextView) mGroupView.findViewById(R.id.tv_name)).setText(name);
		LinearLayout group = (LinearLayout) mGroupView.findViewById(R.id.group_select);
		group.removeAllViews();
		JSONArray arr = obj.optJSONArray("items");
		// Without an "items" array the title shows with no boxes, and the map stays empty.
		if (arr == null)
			return;
		for (int i = 0; i < arr.length(); i++) {
			final JSONObject o = arr.optJSONObject(i);
			// Entries that are not objects are skipped and get no box.
			if (o == null)
				continue;
			CheckBox checkBox = new CheckBox(context);
			checkBox.setText(o.optString("name"));
			checkBox.setTextColor(0xff333333);
			if (o.optBoolean("checked", false)) {
				// The box is checked before the listener is attached, so this initial state is
				// written to the map directly.
				checkBox.setChecked(true);
				mSelectMap.put(o.optInt("id", 0), o.optString("name"));
			}
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						mSelectMap.put(o.optInt("id", 0), o.optString("name"));
					} else {
						mSelectMap.remove(o.optInt("id", 0));
					}
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(Utils.dipToPixels(context, 10), 0, 0, Utils.dipToPixels(context, 10));
			group.addView(checkBox, params);
		}
	}

	public HashMap<Integer, String> getSelectMap() {
		// The live map is returned, not a copy; it keeps following the boxes until the next
		// setData clears it.
		return mSelectMap;
	}
}
