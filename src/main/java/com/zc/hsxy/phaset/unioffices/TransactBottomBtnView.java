/*
 * Builds the bottom action area of a transaction screen from full-width, 35dp-high text buttons
 * inside an inflated LinearLayout, and forwards taps to one OnBtnListener as a Trs_ code. The
 * three-argument setData clears the frame and inflates a fresh container, then reads
 * "commonStatus". Statuses 1 and 3 show a single disabled label, and 2 lets auditStatus pick
 * labels and buttons. Disabled views use one background and enabled buttons use a red selector
 * with a click handler.
 */
package com.zc.hsxy.phaset.unioffices;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactBottomBtnView extends FrameLayout {
	/**
	 * Codes passed to OnBtnListener.onClick to tell which button was tapped.
	 */
	public static final int Trs_Commit = 0;
	public static final int Trs_Cancle = 1;
	public static final int Trs_Pay = 2;
	public static final int Trs_Redo = 3;
	LinearLayout mGroupView;
	OnBtnListener mOnBtnListener;

	public TransactBottomBtnView(Context context) {
		super(context);
	}

	public TransactBottomBtnView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransactBottomBtnView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initView(Context mContext) {
		// Inflated without a root and then added, so mGroupView is the LinearLayout itself and new
		// buttons go into it.
		mGroupView = (LinearLayout) View.inflate(mContext,
				R.layout.group_transact_bottom_btn, null);
		this.addView(mGroupView);
	}

	public void setData(Context mContext, JSONObject obj) {
		// Removes earlier buttons; a null object leaves the frame empty.
		this.removeAllViews();
		if (obj == null)
			return;
		this.initView(mContext);
		JSONArray arr = obj.optJSONArray("items");
		if (arr == null || arr.length() == 0) {

			return;
		}
		for (int j = 0; j < arr.length(); j++) {
			JSONObject childObj = arr.optJSONObject(j);
			if (childObj != null) {
			}
		}
	}

	/**
	 * 设置底部按键显示
	 */
	public void setData(Context mContext, int auditStatus, JSONObject obj) {
		this.removeAllViews();
		this.initView(mContext);
		// Shared by the single-view branches below, each of which sets 15dp top and bottom margins
		// on it.
		LinearLayout.LayoutParams linearLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				Utils.dipToPixels(mContext, 35));
		// A missing commonStatus counts as 1; values other than 1, 2 and 3 leave the container
		// empty.
		int commonStatus = obj.optInt("commonStatus", 1);
		switch (commonStatus) {
		case 1: {
				TextView tv = new TextView(mContext);
				tv.setText(R.string.unioffices_commonStatus_1);
				tv.setGravity(Gravity.CENTER);
				tv.setEnabled(false);
				tv.setTextColor(Color.parseColor("#ffffff"));
				tv.setBackgroundResource(R.drawable.bg_transact_btn_n);
				tv.setTextSize(16);
				linearLP.topMargin = Utils.dipToPixels(mContext, 15);
				linearLP.bottomMargin = Utils.dipToPixels(mContext, 15);
				mGroupView.addView(tv, linearLP);
			}
			break;
		case 2: {
			// Under commonStatus 2 the audit status picks the views; values other than 0, 1, 2, 3,
			// 5 and 101 add nothing.
			switch (auditStatus) {
			case 1:
			case 101: {
					// Status 1 shows a disabled label above an enabled button that reports
					// Trs_Redo; status 101 skips the label, and its button reports Trs_Commit and
					// gets a 10dp top margin.
					if (auditStatus == 1) {
						TextView t = new TextView(mContext);
						t.setText(R.string.unioffices_auditStatus_1);
						t.setGravity(Gravity.CENTER);
						t.setEnabled(false);
						t.setTextColor(Color.parseColor("#ffffff"));
						t.setBackgroundResource(R.drawable.bg_transact_btn_n);
						t.setTextSize(16);
						linearLP.topMargin = Utils.dipToPixels(mContext, 15);
						linearLP.bottomMargin = Utils.dipToPixels(mContext, 15);
						mGroupView.addView(t, linearLP);
					}
					// Own params so this button can take margins different from the label above
					// it, which uses linearLP.
					LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							Utils.dipToPixels(mContext, 35));
					TextView tv = new TextView(mContext);
					tv.setText(auditStatus == 101 ? R.string.unioffices_auditStatus_0
							: R.string.unioffices_auditStatus_2);
					tv.setGravity(Gravity.CENTER);
					tv.setEnabled(true);
					tv.setTextColor(Color.parseColor("#ffffff"));
					tv.setBackgroundResource(R.drawable.btn_red_button_selector);
					tv.setTextSize(16);
					ll.bottomMargin = Utils.dipToPixels(mContext, 15);
					if (auditStatus == 101) {
						ll.topMargin = Utils.dipToPixels(mContext, 10);
					}
					mGroupView.addView(tv, ll);
					tv.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (mOnBtnListener != null) {
								if (auditStatus == 101) {
									mOnBtnListener.onClick(Trs_Commit);
								} else {
									mOnBtnListener.onClick(Trs_Redo);
								}
							}
						}
					});
				}
				break;
			// Disabled status label followed by the cancel button.
			case 0: {
					TextView tv = new TextView(mContext);
					tv.setText(R.string.unioffices_auditStatus_4);
					tv.setGravity(Gravity.CENTER);
					tv.setEnabled(false);
					tv.setTextColor(Color.parseColor("#ffffff"));
					tv.setBackgroundResource(R.drawable.bg_transact_btn_n);
					tv.setTextSize(16);
					linearLP.topMargin = Utils.dipToPixels(mContext, 15);
					linearLP.bottomMargin = Utils.dipToPixels(mContext, 15);
					mGroupView.addView(tv, linearLP);

					// 添加取消按钮
					addCancleBtn(mContext);
				}
				break;
			case 2: {
					// The cost field is inserted into the status string, and a missing cost gives
					// an empty string; tapping reports Trs_Pay, and a cancel button follows.
					TextView tv = new TextView(mContext);
					tv.setText(String.format(mContext.getResources().getString(R.string.unioffices_auditStatus_3),
							obj.optString("cost")));
					tv.setGravity(Gravity.CENTER);
					tv.setTextColor(Color.parseColor("#ffffff"));
					tv.setBackgroundResource(R.drawable.btn_red_button_selector);
					tv.setTextSize(16);
					linearLP.topMargin = Utils.dipToPixels(mContext, 15);
					linearLP.bottomMargin = Utils.dipToPixels(mContext, 15);
					mGroupView.addView(tv, linearLP);
					tv.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							if (mOnBtnListener != null) {
								mOnBtnListener.onClick(Trs_Pay);
							}
						}
					});

					// 添加取消按钮
					addCancleBtn(mContext);
				}
				break;
			case 3: {
					TextView tv = new TextView(mContext);
					tv.setText(R.string.unioffices_auditStatus_6);
					tv.setGravity(Gravity.CENTER);
					tv.setEnabled(false);
					tv.setTextColor(Color.parseColor("#ffffff"));
					tv.setBackgroundResource(R.drawable.bg_transact_btn_n);
					tv.setTextSize(16);
					linearLP.topMargin = Utils.dipToPixels(mContext, 15);
					linearLP.bottomMargin = Utils.dipToPixels(mContext, 15);
					mGroupView.addView(tv, linearLP);
				}
				break;
			// A single enabled button that reports Trs_Commit.
			case 5: {
					TextView tv = new TextView(mContext);
					tv.setText(R.string.unioffices_auditStatus_0);
					tv.setGravity(Gravity.CENTER);
					tv.setTextColor(Color.parseColor("#ffffff"));
					tv.setBackgroundResource(R.drawable.btn_red_button_selector);
					tv.setTextSize(16);
					linearLP.topMargin = Utils.dipToPixels(mContext, 15);
					linearLP.bottomMargin = Utils.dipToPixels(mContext, 15);
					mGroupView.addView(tv, linearLP);
					tv.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							if (mOnBtnListener != null) {
								mOnBtnListener.onClick(Trs_Commit);
							}
						}
					});
				}
				break;
			}
		}
			break;
		case 3: {
				TextView tv = new TextView(mContext);
				tv.setText(R.string.unioffices_commonStatus_3);
				tv.setGravity(Gravity.CENTER);
				tv.setEnabled(false);
				tv.setTextColor(Color.parseColor("#ffffff"));
				tv.setBackgroundResource(R.drawable.bg_transact_btn_n);
				tv.setTextSize(16);
				linearLP.topMargin = Utils.dipToPixels(mContext, 15);
				linearLP.bottomMargin = Utils.dipToPixels(mContext, 15);
				mGroupView.addView(tv, linearLP);
			}
			break;
		}
	}

	/**
	 * Appends an enabled button below whatever the branch added, with only a 15dp bottom margin,
	 * which reports Trs_Cancle when tapped; it uses its own params so it shares no margins with
	 * the status view.
	 */
	private void addCancleBtn(Context mContext) {
		LinearLayout.LayoutParams linearLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				Utils.dipToPixels(mContext, 35));
		TextView tv = new TextView(mContext);
		tv.setText(R.string.unioffices_auditStatus_5);
		tv.setGravity(Gravity.CENTER);
		tv.setEnabled(true);
		tv.setTextColor(Color.parseColor("#ffffff"));
		tv.setBackgroundResource(R.drawable.btn_red_button_selector);
		tv.setTextSize(16);
		linearLP.bottomMargin = Utils.dipToPixels(mContext, 15);
		mGroupView.addView(tv, linearLP);
		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (mOnBtnListener != null) {
					mOnBtnListener.onClick(Trs_Cancle);
				}
			}
		});
	}

	/**
	 * The listener is read at tap time, so it can be set before or after setData; passing null
	 * makes every button ignore taps.
	 */
	public void setBtnListener(OnBtnListener ol) {
		this.mOnBtnListener = ol;
	}

	public interface OnBtnListener {
		void onClick(int status);
	}

}
