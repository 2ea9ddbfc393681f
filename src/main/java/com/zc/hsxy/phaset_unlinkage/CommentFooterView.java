/*
 * A footer that opens the comment list for a resource. After setData, tapping anywhere on the
 * footer starts CommentListActivity with the resource's id, comment count, comment permission and
 * the given resource type.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zc.hsxy.R;
import com.zc.hsxy.phaset.CommentListActivity;

import org.json.JSONObject;

public class CommentFooterView extends FrameLayout {

	Context mContext;
	ViewGroup mGroupView;
	public CommentFooterView(Context context) {
		super(context);
		initView(context);
	}

	public CommentFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		mGroupView = (ViewGroup) View.inflate(context,
				R.layout.view_comment_footer, this);
	}

	/**
	 * Each call with a non-null object replaces the click listener. A null object leaves any
	 * earlier listener in place. A missing "discussionNum" is sent as 0, and a missing
	 * "allowComment" is sent as true.
	 */
	public void setData(final JSONObject obj, int resouceType) {
		if (mGroupView != null && obj != null) {
				mGroupView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext,
								CommentListActivity.class);
						intent.putExtra("id", obj.optString("id"));
						intent.putExtra("discussionNum",obj.optInt("discussionNum", 0));
						intent.putExtra("resouceType", resouceType);
						intent.putExtra("allowComment", obj.optBoolean("allowComment", true));
						mContext.startActivity(intent);
					}
				});
		}

	}
}
