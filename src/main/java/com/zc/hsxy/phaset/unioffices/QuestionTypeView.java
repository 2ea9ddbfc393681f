/*
 * Renders one form question as a label plus either a read-only value or an editable field, and
 * reports the value back. setData rebuilds the view from a question object. A stored result is
 * shown as text; otherwise the value is prefilled from DataLoader's user info under a key chosen
 * by questionType, and the edit field is shown when that value is empty. getValue, isRequired and
 * getName read back what setData set up, so setData must run first.
 */
package com.zc.hsxy.phaset.unioffices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.model.DataLoader;
import com.util.Utils;
import com.zc.hsxy.R;

import org.json.JSONObject;

public class QuestionTypeView extends FrameLayout{
	ViewGroup mGroupView;
	private boolean isRequired = false;// 是否是必填项
	/**
	 * Only the key list is ever filled, and it is indexed by questionType minus one.
	 */
	String[] mQuestionKeyList, mQuestionTypeList;
	private String name = "";

	public QuestionTypeView(Context context) {
		super(context);
	}

	public QuestionTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuestionTypeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initView(Context context){
		mQuestionKeyList = context.getResources().getStringArray(R.array.questiontype_key);
		
		// The layout is inflated straight into this view, which is why setData calls
		// removeAllViews first to clear the previous question.
		mGroupView = (ViewGroup)View.inflate(context, R.layout.group_questiontype, this);
	}
	
	
	
	public void setData(Context context, JSONObject item){
		removeAllViews();
		
		if(null == item){
			return;
		}
		
		initView(context);
		
		isRequired = item.optBoolean("isRequired", false);
		
		// Defaults to 0 when the key is absent.
		int questionType = item.optInt("questionType", 0);
		
		name = item.optString("name");
		
		((TextView) mGroupView.findViewById(R.id.tv_key)).setText(item.optString("name"));
		
		if(!Utils.isTextEmpty(item.optString("result"))){
			((TextView) mGroupView.findViewById(R.id.tv_value)).setText(item.optString("result"));
		}else {
			if(questionType != 6){// 性别要特殊处理
				// Types count from 1 here: type 1 reads the first entry of questiontype_key.
				String _value = DataLoader.getInstance().getUsetInfoKey(mQuestionKeyList[questionType - 1]);
				
				if(Utils.isTextEmpty(_value)){
					// With no stored user value, the text is hidden and the edit field is shown,
					// with a required-field hint when isRequired is set.
					mGroupView.findViewById(R.id.tv_value).setVisibility(View.GONE);
					mGroupView.findViewById(R.id.edt_transact).setVisibility(View.VISIBLE);
					if (isRequired) {
						((EditText) mGroupView.findViewById(R.id.edt_transact)).setHint(context.getResources().getString(R.string.text_need_full));
					}
				}else{
					mGroupView.findViewById(R.id.edt_transact).setVisibility(View.GONE);
					((TextView) mGroupView.findViewById(R.id.tv_value)).setText(_value);
				}
			}else{ // questionType 6
				((TextView) mGroupView.findViewById(R.id.tv_value)).setText(DataLoader.getInstance().getUsetInfoKey("xb").equalsIgnoreCase("0")?R.string.user_xb_nv:R.string.user_xb_nan);
			}
		}
	}
	
	public String getValue(){
		// Before setData the group is null and the value is empty; after it, a hidden text view
		// means the answer comes from the edit field.
		if(null == mGroupView){
			return "";
		}
		
		if(mGroupView.findViewById(R.id.tv_value).getVisibility() == View.VISIBLE)
			return ((TextView)mGroupView.findViewById(R.id.tv_value)).getText().toString();
		else
			return ((EditText)mGroupView.findViewById(R.id.edt_transact)).getText().toString();
	}
	
	public boolean isRequired() {
		return isRequired;
	}

	public String getName(){
		return name;
	}
}
