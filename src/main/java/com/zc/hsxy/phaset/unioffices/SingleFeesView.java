/*
 * Shows a single-choice list of extra fees, each as a radio button with its price, and reports
 * which fee is checked and what it costs. setData rebuilds the view from a JSON object: its
 * moreCost field holds the options as a JSON array string, and its costItems field names the
 * preselected ids. Each option's id serves as both the button id and the key in mValueMap, so the
 * getters can turn the group's checked id back into a label or a cost.
 */
package com.zc.hsxy.phaset.unioffices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.util.Utils;
import com.zc.hsxy.R;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleFeesView extends FrameLayout{
	ViewGroup mGroupView;
	RadioGroup mRadioGroup;
	/**
	 * Option id to price, looked up by the checked button id in getCheckCost.
	 */
	HashMap<Integer,Double> mValueMap = new HashMap<Integer,Double>();
	
	public SingleFeesView(Context context) {
		super(context);
	}

	public SingleFeesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SingleFeesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initView(Context context){
		mGroupView = (ViewGroup)View.inflate(context, R.layout.group_single_select, this);
	}
	
	public void setData(Context context, JSONObject data){
		
		removeAllViews();
		// Cleared so that the getters return their empty values when no options are built below.
		mRadioGroup = null;
		
		if(data == null){
			return;
		}
		
		initView(context);
		
		((TextView)mGroupView.findViewById(R.id.tv_name)).setText(data.optString("moreCostTitle"));
		
		JSONArray itemArray = null;
		
		if(data.has("moreCost")){
			try {
				// moreCost is parsed from its string form; a malformed value is logged and treated
				// as having no options.
				itemArray = new JSONArray(data.optString("moreCost"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		String[] costItems = null;
		String tmpCostItems = data.optString("costItems");
		
		// costItems is split only when it contains a comma: "3,5" gives two ids, while "3" stays
		// whole and is compared directly further down.
		if(!Utils.isTextEmpty(tmpCostItems) 
				&& tmpCostItems.contains(",")){
			costItems = tmpCostItems.split(",");
		}
		
		// A missing or empty moreCost leaves group_select as inflated and no radio group, so
		// nothing is checked.
		if(itemArray != null  && itemArray.length() != 0){
			((LinearLayout)mGroupView.findViewById(R.id.group_select)).removeAllViews();
			
			if(mRadioGroup != null){
				mRadioGroup.removeAllViews();
				mRadioGroup = null;
			}
			
			mRadioGroup = new RadioGroup(context);
			for (int j = 0; j < itemArray.length(); j++) {
				JSONObject tempItem = itemArray.optJSONObject(j);
				
				if(tempItem != null){
					RadioButton btn = (RadioButton)View.inflate(context, R.layout.group_radiobutton, null);
					
					// The button id and the map key both come from the option's id, which defaults
					// to 0, so options without ids share one key.
					btn.setId(tempItem.optInt("id", 0));
					// The label is the key, a tab and the price to two decimals, so a value of
					// 12.5 shows as ¥12.50.
					btn.setText(tempItem.optString("key") + " \t¥" + new DecimalFormat("0.00").format(tempItem.optDouble("value")));
					
					mValueMap.put(tempItem.optInt("id",0), tempItem.optDouble("value", 0));
					
					RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,RadioGroup.LayoutParams.WRAP_CONTENT);
					params.setMargins(Utils.dipToPixels(context, 10), 0,0, Utils.dipToPixels(context, 10));
					
					btn.setLayoutParams(params);
					
					mRadioGroup.addView(btn);
					
					// Each id listed in costItems checks its button; inside a RadioGroup, checking
					// a new button unchecks the previous one, so the last match stays checked.
					if(costItems != null && costItems.length > 0){
						for (int i = 0; i < costItems.length; i++) {
							if(tempItem.optString("id").equalsIgnoreCase(costItems[i])){
								btn.setChecked(true);
							}
						}
					}else{
						if(!Utils.isTextEmpty(tmpCostItems) 
								&& tempItem.optString("id").equalsIgnoreCase(tmpCostItems)){
							btn.setChecked(true);
						}
					}
				}
			}
			
			((LinearLayout)mGroupView.findViewById(R.id.group_select)).addView(mRadioGroup);
		}
	}
	
	public String getCheckId(){
		if(mRadioGroup == null){
			return "";
		}
		
		// With nothing checked, the group reports -1, so this returns "-1".
		return mRadioGroup.getCheckedRadioButtonId() + "";
	}
	
	public String getCheckText(){
		if(mRadioGroup == null){
			return "";
		}
		
		// The checked button is looked up by its id among this view's descendants.
		RadioButton btn = (RadioButton)this.findViewById(mRadioGroup.getCheckedRadioButtonId());
		
		if(btn == null)
			return "";
		
		return btn.getText().toString();
	}
	
	public double getCheckCost(){
		if(mRadioGroup == null)
			return 0;
		
		// With nothing checked (-1), or with an id missing from the map, the cost is 0.
		if(!mValueMap.containsKey(mRadioGroup.getCheckedRadioButtonId())){
			return 0;
		}
		
		return mValueMap.get(mRadioGroup.getCheckedRadioButtonId());
	}
}
