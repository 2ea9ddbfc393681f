/*
 * Shows the field's name next to the user's stored photo. The image URL comes from the user info
 * kept by DataLoader under "gktx", not from the field item. A null item leaves the view empty.
 */
package com.zc.hsxy.phaset.unioffices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.R;

import org.json.JSONObject;

/**
 * Avatar field when the user already has an official photo ("gktx"): the field name and that
 * photo, which is what gets submitted.
 */
public class UserAvatarView extends FrameLayout {
	ViewGroup mGroupView;

	public UserAvatarView(Context context) {
		super(context);
	}

	public UserAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(Context context, JSONObject item) {
		removeAllViews();
		if (item == null)
			return;
		mGroupView = (ViewGroup) View.inflate(context, R.layout.group_user_avatar, this);
		((TextView) mGroupView.findViewById(R.id.tv_name)).setText(item.optString("name"));
		// Only the name is read from the item. A missing stored photo leaves the image to
		// ImageLoader's display options.
		ImageLoader.getInstance().displayImage(DataLoader.getInstance().getUsetInfoKey("gktx"),
				(ImageView) mGroupView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptions);
	}
}
