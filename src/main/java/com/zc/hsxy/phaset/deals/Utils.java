package com.zc.hsxy.phaset.deals;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.zc.hsxy.R;

/**
 * Small screen helpers of the deals and register screens.
 */
public class Utils {

	/** Keeps spaces out of the field, after the filters it already has. */
	public static void editFilterSpace(EditText editText) {
		InputFilter noSpace = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder kept = new StringBuilder();
				boolean changed = false;
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					if (c == ' ')
						changed = true;
					else
						kept.append(c);
				}
				return changed ? kept.toString() : null;
			}
		};
		InputFilter[] old = editText.getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = noSpace;
		editText.setFilters(filters);
	}

	/** A plain message dialog with one confirm button. */
	public static void alertDialog(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.confirm, null).show();
	}
}
