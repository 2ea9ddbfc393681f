package com.layout.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView for user text from the server: setEmojiText shows its emoji tags as characters. */
public class EmojiTextView extends TextView {

	public EmojiTextView(Context context) {
		super(context);
	}

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setEmojiText(CharSequence text) {
		setText(EmojiUtils.getEmojiCharSequence(text == null ? null : text.toString()));
	}
}
