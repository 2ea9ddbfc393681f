/*
 * Shows one form field as a title plus a group of radio buttons built from a JSON object, then
 * reports which button is checked. setData clears the frame, inflates the layout, and shows "name"
 * with a suffix when "isRequired" is true. It then builds a fresh RadioGroup from "items" and adds
 * it to the select container. getCheckId and getCheckText read that group and return an empty
 * string until setData has built one.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleSelectView extends FrameLayout {
	/**
	 * View.inflate with a non-null root attaches the layout and returns that root, so this field
	 * refers to this view itself and lookups through it search the inflated children.
	 */
	ViewGroup mGroupView;
	RadioGroup mRadioGroup;
	
	public SingleSelectView(Context context) {
		super(context);
	}
	
	public SingleSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SingleSelectView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void initView(Context mContext) {
		mGroupView = (ViewGroup) View.inflate(mContext, R.layout.group_single_select, this);
	}
	
	public void setData(Context mContext, JSONObject obj) {
		this.removeAllViews();
		// Cleared first so that a null object or an empty items array leaves both getters
		// returning an empty string.
		mRadioGroup = null;
		if( obj == null ) return ;
		this.initView(mContext);
		String name = obj.optString("name");
		boolean required = obj.optBoolean("isRequired", false);
		if( required ){
			name += mContext.getResources().getString(R.string.text_need_full);
		}
		((TextView)mGroupView.findViewById(R.id.tv_name)).setText(name);
		JSONArray arr = obj.optJSONArray("items");
		if( arr == null || arr.length() == 0 ){
			return ;
		}
		((LinearLayout)mGroupView.findViewById(R.id.group_select)).removeAllViews();
		if( mRadioGroup!= null ){
	        mRadioGroup.removeAllViews();
			mRadioGroup = null;
		}
        mRadioGroup = new RadioGroup(mContext);
        for (int i = 0; i < arr.length(); i++) {
        	JSONObject o = arr.optJSONObject(i);
        	if( o != null ){
				RadioButton radiobutton = (RadioButton) View.inflate(mContext, R.layout.group_radiobutton, null);
				// The item's JSON id becomes the view id that getCheckId reports; a missing id
				// gives 0.
				radiobutton.setId(o.optInt("id", 0));
				radiobutton.setText(o.optString("name"));
				boolean checked = o.optBoolean("checked", false);
				// A button added to a RadioGroup while checked becomes the group's checked one, so
				// if several items are flagged the last one added wins.
				radiobutton.setChecked(checked);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.MATCH_PARENT,
						RadioGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(Utils.dipToPixels(mContext, 10), 0, 0, Utils.dipToPixels(mContext, 10));
				radiobutton.setLayoutParams(params);
				mRadioGroup.addView(radiobutton);
        	}
        }
		((LinearLayout)mGroupView.findViewById(R.id.group_select)).addView(mRadioGroup);
	}

	public String getCheckId() {
		if( mRadioGroup == null ){
			return "";
		}
		// With nothing checked the group reports -1, so this returns "-1" rather than an empty
		// string.
		return mRadioGroup.getCheckedRadioButtonId()+"";
	}

	public String getCheckText() {
		if( mRadioGroup == null ){
			return "";
		}
		RadioButton radioButton = (RadioButton)this.findViewById(mRadioGroup.getCheckedRadioButtonId());
		if( radioButton == null ){
			return "";
		}
		return radioButton.getText().toString();
	}
}
