package com.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.hsxy.R;

/**
 * The comment input bar of the detail and comment screens: an edit box, an emoji panel and a send
 * button. The send button calls the activity's onSendClick(View) from the layout unless
 * setOnSendListener replaces it. The bar and the activity's view_nav_buffle overlay show together
 * when the bar takes focus and hide when it is reset.
 */
public class CommentSpecialView extends LinearLayout {

	public interface OnResetViewListener {
		void onResetView();
	}

	private static final String[] EMOJI = { "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE22", "\uD83D\uDE20",
			"\uD83D\uDC4D", "\uD83D\uDC4F", "\u2764" };

	private EditText mEditView;
	private ViewGroup mEmojiGroup;
	private CharSequence mDefaultHint;
	private OnResetViewListener mOnResetViewListener;

	public CommentSpecialView(Context context) {
		super(context);
		init(context);
	}

	public CommentSpecialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		View.inflate(context, R.layout.view_comment_special, this);
		mEditView = (EditText) findViewById(R.id.edit_comment);
		mDefaultHint = mEditView.getHint();
		mEmojiGroup = (ViewGroup) findViewById(R.id.group_emoji);
		for (final String emoji : EMOJI) {
			TextView cell = new TextView(context);
			cell.setText(emoji);
			cell.setTextSize(22);
			cell.setPadding(12, 8, 12, 8);
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mEditView.getText().insert(Math.max(0, mEditView.getSelectionStart()), emoji);
				}
			});
			mEmojiGroup.addView(cell);
		}
		findViewById(R.id.btn_emoji).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEmojiShow()) {
					mEmojiGroup.setVisibility(View.GONE);
				} else {
					hideKeyBoard(getContext() instanceof Activity ? (Activity) getContext() : null);
					mEmojiGroup.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public EditText getEditView() {
		return mEditView;
	}

	public boolean isEmojiShow() {
		return mEmojiGroup.getVisibility() == View.VISIBLE;
	}

	public void setOnSendListener(View.OnClickListener listener) {
		findViewById(R.id.btn_send).setOnClickListener(listener);
	}

	public void setOnResetViewListener(OnResetViewListener listener) {
		mOnResetViewListener = listener;
	}

	public void setEditViewHint(String hint) {
		mEditView.setHint(hint);
	}

	public void setEditViewText(String text) {
		mEditView.setText(text);
		mEditView.setSelection(mEditView.getText().length());
	}

	/** Shows the bar with the overlay, focuses the edit box and brings up the keyboard. */
	public void requestFouce() {
		setVisibility(View.VISIBLE);
		setOverlay(View.VISIBLE);
		mEditView.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.showSoftInput(mEditView, InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideKeyBoard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(mEditView.getWindowToken(), 0);
	}

	/** Clears the text and the reply hint, closes the keyboard and the emoji panel, hides the bar. */
	public void resetCustomEditview(Activity activity) {
		mEditView.setText("");
		mEditView.setHint(mDefaultHint);
		mEmojiGroup.setVisibility(View.GONE);
		hideKeyBoard(activity);
		setVisibility(View.GONE);
		setOverlay(View.GONE);
		if (mOnResetViewListener != null)
			mOnResetViewListener.onResetView();
	}

	private void setOverlay(int visibility) {
		View root = getRootView();
		View overlay = root == null ? null : root.findViewById(R.id.view_nav_buffle);
		if (overlay != null)
			overlay.setVisibility(visibility);
	}
}
