/*
 * Collects a post for a hobby group and sends it. Each picked picture is copied into the app
 * cache, kept in mImages and shown as a 60dp thumbnail. send() puts the checked title and text,
 * plus those files under image0, image1 and so on, into one request. The send button stays
 * disabled and a dialog stays up until taskFinished. taskFinished re-enables the button and shows
 * errors by toast; on success it returns RESULT_OK and closes.
 */
package com.zc.hsxy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Publishes a post in a hobby group (extras hobbyGroupId, resouceType 9): a title, the text and
 * up to 9 pictures, sent with hobbygroup/sendPost. The result is RESULT_OK once the post is saved.
 */
public class PublishActivity extends BaseActivity {

	/**
	 * Request code for the picker; onActivityResult ignores any other code.
	 */
	static final int REQUEST_IMAGE = 1;
	/**
	 * The add button opens no picker once this many files are kept.
	 */
	static final int MAX_IMAGES = 9;

	/**
	 * Cache copies of the picked images, in pick order; each one's index becomes part of its
	 * request key.
	 */
	ArrayList<File> mImages = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		setTitleText(R.string.publish_title);
		findViewById(R.id.textview_add_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mImages.size() >= MAX_IMAGES)
					return;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_IMAGE);
			}
		});
		findViewById(R.id.textview_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	void send() {
		String title = ((EditText) findViewById(R.id.edit_title)).getText().toString().trim();
		// Both fields are trimmed, so text made only of spaces counts as empty.
		String content = ((EditText) findViewById(R.id.edit_content)).getText().toString().trim();
		if (Utils.isTextEmpty(title)) {
			Toast.makeText(this, R.string.publish_empty_title, Toast.LENGTH_SHORT).show();
			return;
		}
		if (Utils.isTextEmpty(content)) {
			Toast.makeText(this, R.string.publish_empty_content, Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("hobbyGroupId", getIntent().getStringExtra("hobbyGroupId"));
		// Read from the extra "resouceType" and sent as "resourceType"; 9 when the extra is
		// absent.
		params.put("resourceType", getIntent().getIntExtra("resouceType", 9));
		params.put("name", title);
		params.put("content", content);
		// Example: three pictures give the keys image0, image1 and image2, each holding a File.
		for (int i = 0; i < mImages.size(); i++)
			params.put("image" + i, mImages.get(i));
		showDialogCustom(1001);
		// Disabled so only one send runs at a time; taskFinished turns it back on for any result.
		findViewById(R.id.textview_send).setEnabled(false);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_HobbygroupSendPost, params, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one with no Uri, adds nothing.
		if (requestCode != REQUEST_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
			return;
		// Works from a cache copy, so the same File both feeds the thumbnail and goes into the
		// request.
		File file = copyToCache(data.getData());
		if (file == null)
			return;
		mImages.add(file);
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// decodeFile gives null for data it cannot decode, and the thumbnail then becomes a plain
		// grey square.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap != null)
			image.setImageBitmap(bitmap);
		else
			image.setBackgroundColor(0xffdddddd);
		// Thumbnails are 60dp squares with a 6dp gap to their right, converted to pixels for this
		// screen.
		int size = Utils.dipToPixels(this, 60);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.rightMargin = Utils.dipToPixels(this, 6);
		((LinearLayout) findViewById(R.id.group_images)).addView(image, lp);
	}

	File copyToCache(Uri uri) {
		try {
			// The name joins the current time in milliseconds with the count of images already
			// kept, for example publish_<ms>_2.jpg for the third picture.
			File file = new File(getCacheDir(), "publish_" + System.currentTimeMillis() + "_" + mImages.size() + ".jpg");
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			// Copies in 8 KB chunks until read returns no more bytes.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			// Any failure shows its message and returns null, and onActivityResult then adds
			// nothing.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			return null;
		}
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		// This and the next line run before the checks, so an error also removes the dialog and
		// frees the button.
		removeDialogCustom();
		findViewById(R.id.textview_send).setEnabled(true);
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (type == TaskType.TaskOrMethod_HobbygroupSendPost && result instanceof JSONObject) {
			Toast.makeText(this, R.string.publish_success, Toast.LENGTH_SHORT).show();
			// RESULT_OK tells the opening screen that the post was saved.
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
