/*
 * Fills the profile page from the user object DataLoader keeps, with no network call. When there
 * is no user, the page stays as laid out. Optional fields go through setRow, which hides a field's
 * whole row when its value is empty.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;

import org.json.JSONObject;

/** The logged-in user's own profile, from the user info DataLoader keeps after login. */
public class MyAccountActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		setTitleText(R.string.my_account_title);
		JSONObject user = DataLoader.getInstance().getUserInfoObj();
		if (user == null)
			return;
		ImageLoader.getInstance().displayImage(user.optString("headImage"), (ImageView) findViewById(R.id.user_avator), ImageLoaderConfigs.displayImageOptionsRound);
		((TextView) findViewById(R.id.user_name)).setText(user.optString("nickName"));
		((TextView) findViewById(R.id.user_account)).setText(user.optString("account"));
		// The "bjmc" value fills the class row.
		setRow(R.id.group_user_class, R.id.user_class, user.optString("bjmc"));
		setRow(R.id.group_user_phone, R.id.user_phone, user.optString("phone"));
		setRow(R.id.group_user_email, R.id.user_email, user.optString("email"));
		// An empty introduction shows the stock placeholder text instead.
		String intro = user.optString("selfIntroduction");
		((TextView) findViewById(R.id.user_signature)).setText(Utils.isTextEmpty(intro) ? getString(R.string.selfIntroduction_no) : intro);
	}

	/**
	 * The text is set even when the row is hidden, so a hidden row does not keep an older value.
	 */
	private void setRow(int group, int text, String value) {
		findViewById(group).setVisibility(Utils.isTextEmpty(value) ? View.GONE : View.VISIBLE);
		((TextView) findViewById(text)).setText(value);
	}
}
