package com.layout;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zc.hsxy.R;

/**
 * Asks before joining an activity, with a box for telling friends about it. Either button closes
 * the dialog and is passed on to the check listener (btn_confirm joins).
 */
public class ActivityJoinDialog extends Dialog {

	private View.OnClickListener mOnCheckListener;
	private final CheckBox mCheckBox;

	public ActivityJoinDialog(Activity activity, String name) {
		super(activity);
		setContentView(R.layout.dialog_activity_join);
		setTitle(R.string.activitydetails_join);
		((TextView) findViewById(R.id.textview_title)).setText(String.format(activity.getString(R.string.activity_join_ask), name));
		mCheckBox = (CheckBox) findViewById(R.id.check_inform);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mOnCheckListener != null)
					mOnCheckListener.onClick(v);
			}
		};
		findViewById(R.id.btn_confirm).setOnClickListener(click);
		findViewById(R.id.btn_cancel).setOnClickListener(click);
	}

	public void setOnCheckListener(View.OnClickListener listener) {
		mOnCheckListener = listener;
	}

	public boolean getIsCheck() {
		return mCheckBox.isChecked();
	}
}
