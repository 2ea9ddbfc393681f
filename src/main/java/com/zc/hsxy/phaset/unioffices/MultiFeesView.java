/*
 * setData rebuilds the view from one item and rebuilds mSelectMap with it. It parses the fee list
 * out of the "moreCost" string and adds a check box per object, labelled with the key and the
 * amount to two decimals. Boxes whose id is listed in "costItems" are checked, and their amount is
 * put in the map. A listener on each box keeps the map matching the boxes after that. Callers read
 * the map with getSelectMap.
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

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fee choices where several may be picked: the item's "moreCostTitle" and one check box per entry
 * of "moreCost" (a JSON array held in a string, [{id, key, value}]). The ids in "costItems" start
 * checked. getSelectMap holds the checked ids with their amounts.
 */
public class MultiFeesView extends FrameLayout {
	ViewGroup mGroupView;
	/**
	 * The key is optInt("id", 0), so entries whose id is missing or not a number share key 0 and
	 * replace each other.
	 */
	HashMap<Integer, Double> mSelectMap = new HashMap<Integer, Double>();

	public MultiFeesView(Context context) {
		super(context);
	}

	public MultiFeesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(Context context, JSONObject data) {
		removeAllViews();
		// The map is cleared on every setData, so picks from an earlier item do not carry over,
		// even when the item is null.
		mSelectMap.clear();
		if (data == null)
			return;
		mGroupView = (ViewGroup) View.inflate(context, R.layout.group_single_select, this);
		((TextView) mGroupView.findViewById(R.id.tv_name)).setText(data.optString("moreCostTitle"));
		LinearLayout group = (LinearLayout) mGroupView.findViewById(R.id.group_select);
		group.removeAllViews();
		JSONArray itemArray = null;
		// A missing or malformed "moreCost" gives a string JSONArray rejects. Its exception is
		// caught, leaving the title with no boxes.
		try {
			itemArray = new JSONArray(data.optString("moreCost"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (itemArray == null)
			return;
		// A "costItems" of "3,7" gives ["3","7"]. Matching is by string against optString("id"),
		// so a space after a comma stops the match.
		List<String> costItems = Arrays.asList(data.optString("costItems").split(","));
		for (int i = 0; i < itemArray.length(); i++) {
			final JSONObject o = itemArray.optJSONObject(i);
			if (o == null)
				continue;
			CheckBox checkBox = new CheckBox(context);
			// For example, key "Book" and value 12.5 give "Book \t¥12.50". A missing value shows
			// 0.00.
			checkBox.setText(o.optString("key") + " \t¥" + new DecimalFormat("0.00").format(o.optDouble("value", 0)));
			checkBox.setTextColor(0xff333333);
			// The box is checked before the listener is attached, so the initial pick is put in
			// the map here rather than by the listener.
			if (costItems.contains(o.optString("id"))) {
				checkBox.setChecked(true);
				mSelectMap.put(o.optInt("id", 0), o.optDouble("value", 0));
			}
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// The amount is read again from the same object, so the map matches the
						// label even after the box is toggled several times.
						mSelectMap.put(o.optInt("id", 0), o.optDouble("value", 0));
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

	/**
	 * The live map is returned, not a copy, so it changes with later taps and is emptied by the
	 * next setData.
	 */
	public HashMap<Integer, Double> getSelectMap() {
		return mSelectMap;
	}
}
