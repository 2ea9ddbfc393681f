/*
 * Robolectric tests for the QR screen's picture path. qr draws a code as PNG bytes. pick opens the
 * screen, registers those bytes under a content URI, clicks the pick button and returns that URI
 * as the picker's result. One test checks that a resource link opens the news screen with its id;
 * the other checks that a blank picture only toasts the failure text.
 */
package com.layout.qrcode;

import static com.zc.hsxy.phaset.HallTesting.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zc.hsxy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import backend.BackendServer;

/** The QR screen reads the code of a picked picture and opens what it names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRcodeCaptureTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
	}

	/** A picture of the code as PNG bytes. */
	static byte[] qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// The matrix is 200 by 200 like the bitmap, so each matrix cell maps to one pixel: black
		// when set, white otherwise.
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 200; x++)
				b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the decoder sees exactly these pixels; Android ignores the quality
		// value for PNG.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static QRcodeCaptureActivity pick(byte[] picture) {
		QRcodeCaptureActivity a = open(QRcodeCaptureActivity.class, new Intent(RuntimeEnvironment.getApplication(), QRcodeCaptureActivity.class));
		Uri uri = Uri.parse("content://media/external/images/1");
		// The stream is registered before the pick, so when the activity reads this URI it gets
		// these bytes.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
		a.findViewById(R.id.btn_pick).performClick();
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// Delivers RESULT_OK with the URI as if the user had chosen the picture, which drives the
		// activity's result handling.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
		return a;
	}

	/** A resource link (type 4, id 100) opens the news item through openQrcodeSources. */
	@Test
	public void decodeAndOpen() throws Exception {
		QRcodeCaptureActivity a = pick(qr("accessResource://gotopage?type=4&id=100"));
		Intent opened = next(a, "com.zc.hsxy.InformationDetailsActivity");
		assertEquals("100", opened.getStringExtra("id"));
	}

	/** A picture without a code only says so. */
	@Test
	public void noCode() throws Exception {
		// A plain white 50 by 50 picture holds no code to find.
		Bitmap b = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		QRcodeCaptureActivity a = pick(out.toByteArray());
		assertEquals(a.getString(R.string.qrcode_fail), ShadowToast.getTextOfLatestToast());
	}
}
