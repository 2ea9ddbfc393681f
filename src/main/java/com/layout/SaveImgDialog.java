/*
 * A small dialog with save and cancel buttons. Both buttons close it, but only save reaches the
 * listener; cancel reports nothing.
 */
package com.layout;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.zc.hsxy.R;

/** Offers to save the picture being looked at; the listener gets which=0 for "save". */
public class SaveImgDialog extends Dialog {

	public interface OnItemSelectListener {
		void onItemClick(int which);
	}

	/**
	 * May stay null, and then save only closes the dialog.
	 */
	private OnItemSelectListener mListener;

	public SaveImgDialog(Activity activity) {
		super(activity);
		setContentView(R.layout.dialog_save_img);
		setTitle(R.string.save_img_title);
		findViewById(R.id.btn_save_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mListener != null)
					mListener.onItemClick(0);
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setItemSelectListener(OnItemSelectListener listener) {
		mListener = listener;
	}
}
