/*
 * A card inflated from group_newcomers_information. Each setter looks up its child by id and
 * changes it directly, and nothing is kept in fields. Because of that, the setters can be called
 * in any order after construction and always act on the current views.
 */
package com.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.R;

/** A new student's card: photo, four lines of text and two buttons below. */
public class NewcomersInformation extends FrameLayout {

	public NewcomersInformation(Context context) {
		// Passes null attributes on, so both constructors inflate the same layout.
		this(context, null);
	}

	public NewcomersInformation(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.group_newcomers_information, this);
	}

	/** In the inform book the card is read-only: its buttons row is hidden. */
	public void isInformBook(boolean informBook) {
		findViewById(R.id.group_buttons).setVisibility(informBook ? View.GONE : View.VISIBLE);
	}

	/**
	 * Casts the found view to TextView. setLeftButtonText goes through here as well, so btn_left
	 * has to be a TextView or a subclass of it.
	 */
	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	public void setFirstText(String text) {
		setText(R.id.tv_first, text);
	}

	public void setSecondText(String text) {
		setText(R.id.tv_second, text);
	}

	public void setThirdText(String text) {
		setText(R.id.tv_third, text);
	}

	public void setFourthText(String text) {
		setText(R.id.tv_fourth, text);
	}

	public void setPicture(String url) {
		ImageLoader.getInstance().displayImage(url, (ImageView) findViewById(R.id.img_picture), ImageLoaderConfigs.displayImageOptions);
	}

	/**
	 * Takes the View constants VISIBLE, INVISIBLE or GONE. While isInformBook(true) has hidden the
	 * buttons row, these calls have no visible effect.
	 */
	public void setLeftButtonVisibility(int visibility) {
		findViewById(R.id.btn_left).setVisibility(visibility);
	}

	public void setRightButtonVisibility(int visibility) {
		findViewById(R.id.btn_right).setVisibility(visibility);
	}

	public void setLeftButtonText(String text) {
		setText(R.id.btn_left, text);
	}

	public void setLeftButtonTextColour(int color) {
		((TextView) findViewById(R.id.btn_left)).setTextColor(color);
	}

	/**
	 * resId is a drawable resource, which replaces the button's whole background.
	 */
	public void setLeftButtonBackground(int resId) {
		findViewById(R.id.btn_left).setBackgroundResource(resId);
	}
}
