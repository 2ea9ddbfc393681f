/*
 * Shows one form field as a title and an editable text box prefilled from the JSON "result" value,
 * and getText returns the current text. Both setData overloads clear the view and inflate the
 * layout. They append the required suffix when "isRequired" is true and install a
 * MaxTextLengthFilter. The three-argument one can also shrink the box and cut the text at 20
 * characters as it is typed.
 */
package com.zc.hsxy.phaset.unioffices;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset_unlinkage.MaxTextLengthFilter;

import org.json.JSONObject;

/**
 * 文字输入view
 */
public class TransactEdtTextView extends FrameLayout {
	ViewGroup mGroupView;
	/**
	 * Set in initView and used by the text watcher to show its toast.
	 */
	Context mContext;

	public TransactEdtTextView(Context context) {
		super(context);
	}
	
	public TransactEdtTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TransactEdtTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void initView(Context mContext) {
		this.mContext = mContext;
		mGroupView = (ViewGroup) View.inflate(mContext, R.layout.group_transact_text, this);
	}
	
	public void setData(Context mContext, JSONObject obj) {
		this.removeAllViews();
		// Cleared before the null check so getText returns an empty string when obj is null.
		mGroupView = null;
		if( obj == null ) return ;
		this.initView(mContext);
		String name = obj.optString("name");
		boolean required = obj.optBoolean("isRequired", false);
		if( required ){
			name += mContext.getResources().getString(R.string.text_need_full);
		}
		((TextView)mGroupView.findViewById(R.id.tv_name)).setText(name);
		((EditText)mGroupView.findViewById(R.id.edt_transact)).setText(obj.optString("result"));
		((EditText)mGroupView.findViewById(R.id.edt_transact)).setFilters(new InputFilter[]{new MaxTextLengthFilter(mContext, R.string.text_not_exceed_word, 800)});
	}

	/**
	 * showLimit 为 true 时输入框改为单行高度，并限制最多输入 20 个字
	 */
	public void setData(Context mContext, JSONObject obj, boolean showLimit) {
		this.removeAllViews();
		mGroupView = null;
		if( obj == null ) return ;
		this.initView(mContext);
		String name = obj.optString("name");
		boolean required = obj.optBoolean("isRequired", false);
		if( required ){
			name += mContext.getResources().getString(R.string.text_need_full);
		}
		((TextView)mGroupView.findViewById(R.id.tv_name)).setText(name);
		((EditText)mGroupView.findViewById(R.id.edt_transact)).setText(obj.optString("result"));
		((EditText)mGroupView.findViewById(R.id.edt_transact)).setFilters(new InputFilter[]{new MaxTextLengthFilter(mContext, R.string.text_not_exceed_word, 800)});

		if (showLimit) {
			// New params replace the ones from the layout: full width, 30dp tall, with 10dp left,
			// right and bottom margins.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = Utils.dipToPixels(mContext, 10);
			layoutParams.rightMargin = Utils.dipToPixels(mContext, 10);
			layoutParams.bottomMargin = Utils.dipToPixels(mContext, 10);
			layoutParams.height = Utils.dipToPixels(mContext, 30);
			final EditText editText = ((EditText)mGroupView.findViewById(R.id.edt_transact));
			editText.setLayoutParams(layoutParams);
			// Each setData inflates a fresh EditText, so watchers added here do not pile up across
			// calls.
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Example: pasting text that brings the length to 25 shows the toast, keeps
					// the first 20 characters and puts the cursor at 20. The setText call
					// re-enters this method with length 20, which passes the check, so it does not
					// loop.
					if (s.toString().length() > 20) {
						Toast.makeText(TransactEdtTextView.this.mContext, R.string.refuseInput, Toast.LENGTH_SHORT).show();
						editText.setText(s.toString().substring(0, 20));
						editText.setSelection(20);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}

	public String getText() {
		if( mGroupView == null ){
			return "";
		}
		return ((EditText)mGroupView.findViewById(R.id.edt_transact)).getText().toString();
	}
}
