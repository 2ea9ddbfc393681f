package com.zc.hsxy.phaset.unioffices;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Image form field: the field name, the uploaded images and an "add" cell. The add cell hands the
 * tap to the listener set with setOnShowListener (the host opens the picker and uploads); it is
 * hidden once the maximum number of images is reached.
 */
public class ImageUploadView extends FrameLayout {
	ViewGroup mGroupView;
	Activity mActivity;
	ArrayList<String> mImgUrlList = new ArrayList<String>();
	int mMaxImgSize = 6;
	int mAuditStatus;
	View.OnClickListener mOnShowListener;

	public ImageUploadView(Context context) {
		super(context);
	}

	public ImageUploadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxImgSize(int maxImgSize) {
		mMaxImgSize = maxImgSize;
	}

	public void setAuditStatus(int auditStatus) {
		mAuditStatus = auditStatus;
	}

	public void setOnShowListener(View.OnClickListener listener) {
		mOnShowListener = listener;
	}

	public void setImgUrlList(ArrayList<String> list) {
		mImgUrlList = list == null ? new ArrayList<String>() : list;
	}

	public void setData(Activity activity, JSONObject item) {
		removeAllViews();
		mActivity = activity;
		if (item == null)
			return;
		mGroupView = (ViewGroup) View.inflate(activity, R.layout.group_image_upload, this);
		String name = item.optString("name");
		if (item.optBoolean("isRequired", false)) {
			name += activity.getResources().getString(R.string.text_need_full);
		}
		((TextView) mGroupView.findViewById(R.id.tv_name)).setText(name);
		mGroupView.findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnShowListener != null) {
					mOnShowListener.onClick(v);
				}
			}
		});
		updateAdapter();
	}

	/** Shows the images of the list again, and the add cell while fewer than the maximum. */
	public void updateAdapter() {
		if (mGroupView == null)
			return;
		LinearLayout group = (LinearLayout) mGroupView.findViewById(R.id.group_images);
		group.removeAllViews();
		int size = Utils.dipToPixels(getContext(), 60);
		for (String url : mImgUrlList) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setTag(url);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.rightMargin = Utils.dipToPixels(getContext(), 8);
			group.addView(imageView, params);
			ImageLoader.getInstance().displayImage(url, imageView, ImageLoaderConfigs.displayImageOptions);
		}
		mGroupView.findViewById(R.id.tv_add).setVisibility(mImgUrlList.size() < mMaxImgSize ? View.VISIBLE : View.GONE);
	}
}
