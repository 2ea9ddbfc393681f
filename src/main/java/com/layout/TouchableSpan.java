/*
 * Shows a user's name as a clickable span. updateDrawState colours it by the pressed flag, which a
 * touch handler sets through setPressed. onClick opens the account screen when the stored id
 * matches the logged-in user's id from DataLoader, and that user's person page otherwise. No tap
 * does anything until setPressUserId has been called.
 */
package com.layout;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.model.DataLoader;

/** A user's name in a comment: drawn in its colour, and a tap opens that user's page. */
public class TouchableSpan extends ClickableSpan {

	private final Context mContext;
	private final int mNormalColor;
	private final int mPressColor;
	private final int mBgColor;
	private boolean mIsPressed;
	private String mPressString;
	private String mPressUserId;

	public TouchableSpan(Context context, int normalColor, int pressColor, int bgColor) {
		mContext = context;
		mNormalColor = normalColor;
		mPressColor = pressColor;
		mBgColor = bgColor;
	}

	public void setPressString(String pressString) {
		mPressString = pressString;
	}

	public void setPressUserId(String userId) {
		mPressUserId = userId;
	}

	public void setPressed(boolean pressed) {
		mIsPressed = pressed;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(mIsPressed ? mPressColor : mNormalColor);
		// Pressed text gets the press colour and a background fill; unpressed text gets bgColor 0,
		// so no background is drawn.
		ds.bgColor = mIsPressed ? mBgColor : 0;
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		// A null or empty id makes the tap do nothing.
		if (mPressUserId == null || mPressUserId.length() == 0)
			return;
		Intent intent;
		// Compared ignoring case. getHeaderUsetId gives "" when nobody is logged in, so no
		// non-empty id matches and the person page opens.
		if (mPressUserId.equalsIgnoreCase(DataLoader.getInstance().getHeaderUsetId())) {
			intent = new Intent(mContext, com.zc.hsxy.MyAccountActivity.class);
		} else {
			intent = new Intent(mContext, com.zc.hsxy.PersonPageActivity.class);
			// Only the other user's page needs the id; the own-account screen gets no extra.
			intent.putExtra("id", mPressUserId);
		}
		mContext.startActivity(intent);
	}
}
