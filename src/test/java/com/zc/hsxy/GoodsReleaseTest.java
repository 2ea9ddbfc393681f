/*
 * Runs GoodsReleaseActivity and SecondHandandLostDetailsActivity under Robolectric through
 * StoreTests. A logged-in user fills the form and picks pictures by answering the album request
 * with file paths placed in Bimp.drr. The user then confirms publish in an alert, and the test
 * reads the saved record back from the backend's store_secondhand list. Bimp keeps static lists
 * and a counter shared by the album and the release screen, so tearDown empties them after each
 * test. Tests wait on Bimp.base64Arr or Bimp.max, because those fill only after a wait.
 */
package com.zc.hsxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.layout.photoalbum.Bimp;
import com.layout.photoalbum.PhotoAlbumActivity;
import com.zc.hsxy.store.StoreTests;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Publishing and editing second-hand goods, and what a publish requires. */
@RunWith(RobolectricTestRunner.class)
public class GoodsReleaseTest {

	@After
	public void tearDown() {
		// Without this reset, the next test would start with this test's picked paths, bitmaps,
		// encodings and counter.
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.base64Arr.clear();
		Bimp.max = 0;
	}

	static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Picks a picture in the album, as PhotoAlbumActivity hands it back in Bimp.drr. */
	static void pickPicture(GoodsReleaseActivity release, int addCell) throws Exception {
		pickFiles(release, addCell, picture());
	}

	static File picture() throws Exception {
		// A real 40x30 PNG is written so the screen has a decodable image, and each call makes a
		// new temp file.
		File png = File.createTempFile("goods", ".png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		return png;
	}

	/** Picks the files in the album. */
	static void pickFiles(GoodsReleaseActivity release, int addCell, File... files) throws Exception {
		GridView grid = (GridView) release.findViewById(R.id.public_gridView);
		// Tapping the add cell opens a dialog whose dialog_item2 starts PhotoAlbumActivity; the
		// album itself never runs, and the test answers that start directly.
		StoreTests.clickRow(grid, addCell);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item2).performClick();
		Intent album = StoreTests.next(release, PhotoAlbumActivity.class);
		for (File file : files)
			Bimp.drr.add(file.getAbsolutePath());
		// The result carries RESULT_OK and no data, so the release screen takes the picks from
		// Bimp.drr, which must be filled before this call.
		shadowOf(release).receiveResult(album, Activity.RESULT_OK, null);
	}

	/** Taps publish and confirms in the dialog. */
	static void publish(GoodsReleaseActivity release) {
		// Resetting makes sure the latest alert is the publish confirm and not one left from an
		// earlier step.
		ShadowAlertDialog.reset();
		release.findViewById(R.id.goods_release_publish).performClick();
		// In this dialog, the negative button is the one that confirms publishing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs the work queued by the confirm before the caller waits for a toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void toast(GoodsReleaseActivity release, String expected) {
		TestSupport.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void publishNeedsFieldsAndAPicture() throws Exception {
		StoreTests.start("student1", "pass1");
		final GoodsReleaseActivity release = StoreTests.open(GoodsReleaseActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsReleaseActivity.class).putExtra("type", 1));
		// Each tap reports only the first failing check, in this order: name, price, phone, then
		// picture.
		release.findViewById(R.id.goods_release_publish).performClick();
		assertEquals("Please enter the goods name", ShadowToast.getTextOfLatestToast());
		set(release, R.id.goods_name, "Desk chair");
		release.findViewById(R.id.goods_release_publish).performClick();
		assertEquals("Please enter the price", ShadowToast.getTextOfLatestToast());
		set(release, R.id.goods_price, "40");
		set(release, R.id.goods_detailed, "Wooden, sturdy");
		set(release, R.id.goods_contact, "Li Lei");
		set(release, R.id.goods_contact_phone, "12345");
		release.findViewById(R.id.goods_release_publish).performClick();
		// With the phone 12345 the screen shows text_qsrzqdsjhm, and an 11-digit number gets past
		// that check.
		assertEquals(release.getString(R.string.text_qsrzqdsjhm), ShadowToast.getTextOfLatestToast());
		set(release, R.id.goods_contact_phone, "13800000001");
		release.findViewById(R.id.goods_release_publish).performClick();
		// With every text field valid, text_qzsxzyztp is shown as long as no picture has been
		// picked.
		assertEquals(release.getString(R.string.text_qzsxzyztp), ShadowToast.getTextOfLatestToast());

		pickPicture(release, 0);
		// Publishing waits until the picked picture has been encoded into base64Arr.
		TestSupport.waitFor(() -> Bimp.base64Arr.size() == 1);
		publish(release);
		toast(release, release.getString(R.string.publish_success));
		// The screen is seen finishing only after the looper is advanced one second past the
		// success toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(release.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(release).getResultCode());
		// The new item is stored as id 3, and its tradingType equals the type extra 1 that the
		// screen was opened with.
		JSONObject item = StoreTests.server().find("store_secondhand", "3");
		assertEquals("Desk chair", item.getString("name"));
		assertEquals(1, item.getInt("tradingType"));
		assertEquals(1, item.getJSONArray("images").length());
	}

	@Test
	public void picturesLoadPastAFileWithoutExtensionOrAMissingOne() throws Exception {
		StoreTests.start("student1", "pass1");
		GoodsReleaseActivity release = StoreTests.open(GoodsReleaseActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsReleaseActivity.class).putExtra("type", 1));
		// The three picks are a PNG without an extension, a path deleted before picking, and a
		// normal PNG.
		File bare = File.createTempFile("goods", "");
		picture().renameTo(bare);
		File gone = File.createTempFile("gone", ".jpg");
		gone.delete();
		pickFiles(release, 0, bare, gone, picture());
		// max counts all 3 picks, while only the two readable files are encoded, so base64Arr ends
		// with 2 entries.
		TestSupport.waitFor(() -> Bimp.max == 3);
		assertEquals(2, Bimp.base64Arr.size());
		assertEquals(3, ((GridView) release.findViewById(R.id.public_gridView)).getAdapter().getCount()); // 2 pictures + add
	}

	@Test
	public void ownerEditsGoodsAndSubmitsTwice() throws Exception {
		StoreTests.start("student1", "pass1");
		// Goods 2 belongs to student1, so the edit button is shown; for goods 1 in
		// othersCannotEdit it is not.
		final SecondHandandLostDetailsActivity details = StoreTests.open(SecondHandandLostDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SecondHandandLostDetailsActivity.class).putExtra("goodsid", "2").putExtra("nativeCode", 1));
		TestSupport.waitFor(() -> details.findViewById(R.id.secondhand_edit).isShown());
		assertEquals("Bicycle", ((TextView) details.findViewById(R.id.secondhand_name)).getText().toString());
		details.findViewById(R.id.secondhand_edit).performClick();
		GoodsReleaseActivity release = StoreTests.open(GoodsReleaseActivity.class, StoreTests.next(details, GoodsReleaseActivity.class));
		// The existing price is put into the form with two decimals, so 180 shows as 180.00.
		assertEquals("180.00", ((EditText) release.findViewById(R.id.goods_price)).getText().toString());
		assertEquals(3, ((GridView) release.findViewById(R.id.public_gridView)).getAdapter().getCount()); // 2 pictures + add
		// Cell 2 is the add cell, which sits after the two existing pictures.
		pickPicture(release, 2);
		assertEquals(4, ((GridView) release.findViewById(R.id.public_gridView)).getAdapter().getCount());

		// the stand-in refuses the first submit; the second uploads the new picture again
		set(release, R.id.goods_price, "1.5.0");
		// The price 1.5.0 is sent and refused by the backend, and the form stays open for a second
		// submit.
		publish(release);
		toast(release, "the price must be a number");
		set(release, R.id.goods_price, "150");
		publish(release);
		toast(release, release.getString(R.string.publish_success));
		JSONObject item = StoreTests.server().find("store_secondhand", "2");
		assertEquals("150", item.getString("price"));
		// After the refused submit and the accepted one, the item holds exactly three images: the
		// two old ones plus the one new picture.
		assertEquals(3, item.getJSONArray("images").length());
		assertEquals(902, item.getJSONArray("images").getJSONObject(0).getInt("id"));
	}

	@Test
	public void othersCannotEdit() throws Exception {
		StoreTests.start("student1", "pass1");
		final SecondHandandLostDetailsActivity details = StoreTests.open(SecondHandandLostDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SecondHandandLostDetailsActivity.class).putExtra("goodsid", "1").putExtra("nativeCode", 1));
		TestSupport.waitFor(() -> ((TextView) details.findViewById(R.id.secondhand_name)).getText().length() > 0);
		// For goods owned by another user, the edit button is GONE once the name has loaded.
		assertEquals(android.view.View.GONE, details.findViewById(R.id.secondhand_edit).getVisibility());
	}
}
