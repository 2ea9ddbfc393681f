package com.layout;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zc.hsxy.R;

/**
 * The picture source chooser: camera (dialog_item1), album (dialog_item2), cancel (dialog_item3).
 * A tap closes the dialog and reports the view id to the listener.
 */
public class PhotoAlbumDialog extends Dialog implements View.OnClickListener {

	public interface OnItemSelectListener {
		void onItemClick(int viewId);
	}

	private OnItemSelectListener mListener;

	public PhotoAlbumDialog(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_photoalbum);
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		findViewById(R.id.dialog_item1).setOnClickListener(this);
		findViewById(R.id.dialog_item2).setOnClickListener(this);
		findViewById(R.id.dialog_item3).setOnClickListener(this);
	}

	/** Shows or hides the camera item. */
	public void isShowCamera(boolean show) {
		findViewById(R.id.dialog_item1).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setItemSelectListener(OnItemSelectListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (mListener != null)
			mListener.onItemClick(v.getId());
	}
}
