package com.model;

import static com.zc.hsxy.DetailsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UMShareBuilderTest {

	@Test
	public void shareIsReportedDoneOrCancelledAndCustomButtonsReachTheirListeners() throws Exception {
		Activity a = host();
		final boolean[] favorite = { false };
		UMShareBuilder share = new UMShareBuilder(a).customSharePlatform(new JSONObject().put("id", 7).put("name", "Open day"), 1, 1)
				.setOnFavoriteClick(new View.OnClickListener() {
					public void onClick(View v) {
						favorite[0] = true;
					}
				});
		choose("WEIXIN");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(org.robolectric.Shadows.shadowOf(confirm).getMessage().toString().contains("resourceId=7"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("WEIXIN 分享成功啦");

		share.customSharePlatform(new JSONObject().put("id", 7).put("name", "Open day"), 1, 1);
		choose("QQ");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForToast("QQ 分享取消了");

		share.customSharePlatform(new JSONObject().put("id", 7), 1, 1);
		choose("收藏");
		assertEquals(true, favorite[0]);
	}
}
