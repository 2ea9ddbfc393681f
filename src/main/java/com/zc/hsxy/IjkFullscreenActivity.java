/*
 * Plays a video from a URL full screen in a plain Activity, using the platform VideoView with a
 * MediaController for play and seek controls.
 */
package com.zc.hsxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays the video at the extra "url" full screen. */
public class IjkFullscreenActivity extends Activity {

	/**
	 * Using this helper keeps the extra key the same as the one onCreate reads.
	 */
	public static void StartAct(Context context, String url) {
		Intent intent = new Intent(context, IjkFullscreenActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		String url = getIntent().getStringExtra("url");
		// Without a URL the screen stays an empty video view.
		if (url != null) {
			videoView.setMediaController(new MediaController(this));
			videoView.setVideoURI(Uri.parse(url));
			videoView.start();
		}
	}
}
