package com.layout.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.model.DataLoader;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.WebViewActivity;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code and opens what it names. The camera is a device this host does not have, so
 * the code is read from a picture the user picks; a link with type and id goes to
 * DataLoader.openQrcodeSources, a web address to the web page.
 */
public class QRcodeCaptureActivity extends BaseActivity {

	static final int REQUEST_PICTURE = 10030;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_capture);
		setTitleText(getString(R.string.qrcode_title));
	}

	/** The pick button: the system picture picker. */
	public void onPickClick(View view) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		String text = decode(data.getData());
		if (text == null) {
			Toast.makeText(this, R.string.qrcode_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		openResult(text);
	}

	/** The text of the QR code in the picture at uri, or null. */
	String decode(Uri uri) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null)
				return null;
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			int[] pixels = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
		} catch (Exception e) {
			return null;
		}
	}

	private void openResult(String text) {
		Map<String, String> params = Utils.getUrlParamsMap(text);
		if (params.containsKey("type") && params.containsKey("id")) {
			DataLoader.getInstance().openQrcodeSources(this, params, params.get("type"), params.get("id"), true);
		} else if (text.startsWith("http")) {
			startActivity(new Intent(this, WebViewActivity.class).putExtra("url", text));
		} else {
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			return;
		}
		finish();
	}
}
