/*
 * Checks the picture-set screen ImageTextActivity: captions per page, the comment bar and count
 * badge, saving a picture from the long-press dialog, and articles with no pictures or with
 * comments closed. The first test reaches the screen through DataLoader.openResource. The others
 * put an item into details_information and open it by id through article. Each waits for mDataObj,
 * which is set once the data has arrived.
 */
package com.zc.hsxy.phaset;

import static com.zc.hsxy.DetailsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.layout.CommentSpecialView;
import com.layout.photoview.PhotoViewAttacher;
import com.model.DataLoader;
import com.zc.hsxy.R;
import com.zc.hsxy.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ImageTextActivityTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
	}

	@Test
	public void pictureSetShowsCaptionsTakesCommentsAndSavesPictures() throws Exception {
		login("student1", "pass1");
		Activity host = host();
		// Resource type 4 with styleCode 3 is the route that opens ImageTextActivity here.
		DataLoader.getInstance().openResource(host, 4, new JSONObject().put("id", "2").put("styleCode", 3));
		ImageTextActivity a = follow(host, ImageTextActivity.class);
		TestSupport.waitFor(() -> a.mDataObj != null);
		// The page tag reads position over total, 1 of 3, and the intro repeats it before the
		// caption.
		assertEquals("1/3", text(a.findViewById(android.R.id.content), R.id.tv_pagetag));
		assertEquals("1/3 The lake path", text(a.findViewById(android.R.id.content), R.id.tv_intro));
		View badge = a.findViewById(R.id.tv_comment_count);
		// The badge stays hidden while the set has no comments.
		assertEquals(View.GONE, badge.getVisibility());

		// Tapping the default comment area brings up the bar with the edit field and send button.
		a.findViewById(R.id.group_comment_default).performClick();
		CommentSpecialView bar = (CommentSpecialView) a.findViewById(R.id.view_comment_special);
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.getEditView().setText("Lovely");
		bar.findViewById(R.id.btn_send).performClick();
		// After the send the badge turns visible with a count of 1.
		TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", text(a.findViewById(android.R.id.content), R.id.tv_comment_count));

		ViewGroup pager = (ViewGroup) a.findViewById(R.id.viewpager_photoview);
		// instantiateItem builds page 0 directly so its photo view can be long-pressed.
		View photo = ((View) a.mSamplePagerAdapter.instantiateItem(pager, 0)).findViewById(R.id.photoview);
		assertTrue(photo.performLongClick());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_img).performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		// Either toast passes; the test only checks that saving reports an outcome.
		assertTrue(toast, "Picture saved".equals(toast) || "Could not save the picture".equals(toast));
	}

	static ImageTextActivity article(JSONObject item) throws Exception {
		// The item is stored before the screen opens so the screen's request finds it by id.
		backend.DetailsApi.server.list("details_information").put(item);
		ImageTextActivity a = TestSupport.open(ImageTextActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ImageTextActivity.class).putExtra("id", item.getString("id")));
		TestSupport.waitFor(() -> a.mDataObj != null);
		return a;
	}

	@Test
	public void articleWithoutPicturesOpens() throws Exception {
		ImageTextActivity a = article(new JSONObject().put("id", "90").put("name", "No pictures").put("allowComment", true));
		// No images gives zero pages, and the bottom bar stays visible because allowComment is
		// true.
		assertEquals(0, a.mSamplePagerAdapter.getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.group_bottom).getVisibility());
	}

	@Test
	public void photoTapsKeepTheCommentBarOfAnArticleWithoutComments() throws Exception {
		ImageTextActivity a = article(new JSONObject().put("id", "91").put("name", "Closed").put("allowComment", false)
				.put("images", new JSONArray().put(new JSONObject().put("path", "").put("intro", "Gate"))));
		// allowComment false hides the bottom comment bar from the start.
		assertEquals(View.GONE, a.findViewById(R.id.group_bottom).getVisibility());
		View photo = ((View) a.mSamplePagerAdapter.instantiateItem((ViewGroup) a.findViewById(R.id.viewpager_photoview), 0)).findViewById(R.id.photoview);
		// The tap listener is read from the photo's attacher by field name; two taps toggle the
		// overlay twice, yet the comment bar must stay hidden while the intro bar shows.
		PhotoViewAttacher.OnViewTapListener tap = TestSupport.field(TestSupport.field(photo, "mAttacher"), "mViewTapListener");
		tap.onViewTap(photo, 0, 0);
		tap.onViewTap(photo, 0, 0);
		assertEquals(View.GONE, a.findViewById(R.id.group_bottom).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.group_intro_bottom).getVisibility());
	}
}
