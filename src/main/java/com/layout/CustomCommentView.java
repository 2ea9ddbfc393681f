package com.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zc.hsxy.R;

/**
 * The input bar of the feedback and chat screen: an edit box, an optional photo button and a send
 * button that calls the activity's onSendClick(View) from the layout.
 */
public class CustomCommentView extends LinearLayout {

	private EditText mEditView;

	public CustomCommentView(Context context) {
		super(context);
		init(context);
	}

	public CustomCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		View.inflate(context, R.layout.view_custom_comment, this);
		mEditView = (EditText) findViewById(R.id.edit_comment);
	}

	/** mode 1: feedback to the school, 2: chat with a friend. */
	public void initView(Activity activity, int mode) {
		mEditView.setHint(mode == 1 ? R.string.custom_comment_hint_feedback : R.string.custom_comment_hint_chat);
	}

	public void setOnPhotoViewListener(View.OnClickListener listener) {
		findViewById(R.id.btn_photo).setOnClickListener(listener);
	}

	public void setPhotoView(boolean show) {
		findViewById(R.id.btn_photo).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public EditText getEditView() {
		return mEditView;
	}

	public void resetCustomEditview(Activity activity) {
		mEditView.setText("");
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(mEditView.getWindowToken(), 0);
	}
}
