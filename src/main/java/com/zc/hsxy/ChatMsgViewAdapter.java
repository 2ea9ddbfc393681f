/*
 * Binds one conversation message per row from a JSON array. A row is aligned right with its own
 * bubble colour when fromUser.id equals the user's own id. Each row shows a sender name, a
 * relative date from createDate in milliseconds, and either the text or an image loaded from the
 * content URL. setData only swaps the array, so the caller must call notifyDataSetChanged.
 */
package com.zc.hsxy;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The rows of a conversation (feedback or chat): each message {id, createDate, content,
 * type "1" text / "2" image, fromUser {id, nickName}}; the user's own messages sit on the right.
 */
public class ChatMsgViewAdapter extends ContentAdapter {

	private Context mContext;
	private String mMyId;
	private String mMyHeadImage;
	private int mMsgType;
	private JSONArray mData;

	public ChatMsgViewAdapter(Context context, String myId, String myHeadImage) {
		mContext = context;
		mMyId = myId;
		mMyHeadImage = myHeadImage;
	}

	/** 0: chat with a user, 14: feedback. */
	public void setMsgType(int msgType) {
		// Only 14 changes anything here: unnamed senders are then labelled as the administrator
		// rather than as another user.
		mMsgType = msgType;
	}

	public void setData(JSONArray data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.length();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.optJSONObject(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.listcell_chat_msg, null);
		}
		JSONObject item = mData.optJSONObject(position);
		JSONObject fromUser = item.optJSONObject("fromUser");
		// A message counts as the user's own only when fromUser.id equals a non-empty own id. The
		// root of listcell_chat_msg must be a LinearLayout for the gravity cast that follows.
		boolean mine = fromUser != null && mMyId != null && mMyId.length() > 0
				&& mMyId.equals(fromUser.optString("id"));
		((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);

		// Own messages get the fixed "me" label; for others the nickname is used when present.
		TextView name = (TextView) convertView.findViewById(R.id.tv_name);
		if (mine) {
			name.setText(R.string.chat_me);
		} else if (fromUser != null && fromUser.optString("nickName").length() > 0) {
			name.setText(fromUser.optString("nickName"));
		} else {
			name.setText(mMsgType == 14 ? R.string.chat_admin : R.string.chat_other);
		}
		((TextView) convertView.findViewById(R.id.tv_date)).setText(Utils.friendlyTime(mContext, item.optLong("createDate")));

		TextView content = (TextView) convertView.findViewById(R.id.tv_content);
		ImageView image = (ImageView) convertView.findViewById(R.id.img_content);
		content.setBackgroundColor(mine ? 0xFFB7E3FF : 0xFFFFFFFF);
		// Type "2" treats content as an image URL; any other type shows it as text. Both views
		// have their visibility set each time, because a recycled row may have shown the other
		// kind.
		if ("2".equals(item.optString("type"))) {
			content.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.optString("content"), image, ImageLoaderConfigs.displayImageOptions);
		} else {
			image.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			content.setText(item.optString("content"));
		}
		return convertView;
	}
}
