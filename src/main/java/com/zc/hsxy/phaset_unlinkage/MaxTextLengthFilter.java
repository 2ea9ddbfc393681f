package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/**
 * Keeps an input to at most maxLen characters. Input that would pass the limit is cut to fit and
 * the message (msgResId, formatted with the limit) shows as a toast.
 */
public class MaxTextLengthFilter implements InputFilter {
	private final Context mContext;
	private final int mMsgResId;
	private final int mMaxLen;

	public MaxTextLengthFilter(Context context, int msgResId, int maxLen) {
		mContext = context;
		mMsgResId = msgResId;
		mMaxLen = maxLen;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		int keep = mMaxLen - (dest.length() - (dend - dstart));
		if (keep >= end - start)
			return null;
		Toast.makeText(mContext, mContext.getString(mMsgResId, mMaxLen), Toast.LENGTH_SHORT).show();
		if (keep <= 0)
			return "";
		int cut = start + keep;
		if (Character.isHighSurrogate(source.charAt(cut - 1))) {
			cut--;
			if (cut == start)
				return "";
		}
		return source.subSequence(start, cut);
	}
}
