package com.layout;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView whose clickable spans take their taps while the rest of the text passes them on to the
 * row behind it (a comment row: the name opens the person, the text opens reply or delete).
 */
public class ConsumeTextView extends TextView {

	boolean mLinkHit;

	public ConsumeTextView(Context context) {
		super(context);
	}

	public ConsumeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mLinkHit = false;
		super.onTouchEvent(event);
		return mLinkHit;
	}

	@Override
	public boolean hasFocusable() {
		return false;
	}

	/** Movement method that marks the touched ConsumeTextView when a span was under the touch. */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {
		private static LocalLinkMovementMethod sInstance;

		public static MovementMethod getInstance() {
			if (sInstance == null)
				sInstance = new LocalLinkMovementMethod();
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
				int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
				Layout layout = widget.getLayout();
				if (layout == null)
					return false;
				int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
				ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP)
						link[0].onClick(widget);
					if (widget instanceof ConsumeTextView)
						((ConsumeTextView) widget).mLinkHit = true;
					return true;
				}
			}
			return false;
		}
	}
}
