// Stand-in for the Umeng share SDK's share action (com.umeng.socialize.ShareAction). The real SDK
// hands the content to the installed WeChat/QQ/SMS apps; here the board is a plain list dialog and
// a share is a dialog that the user confirms ("done", reported by onResult) or dismisses
// ("cancelled", reported by onCancel).
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
	private final Activity activity;
	private final List<SnsPlatform> board = new ArrayList<SnsPlatform>();
	private final List<SHARE_MEDIA> media = new ArrayList<SHARE_MEDIA>();
	private ShareBoardlistener boardListener;
	private UMShareListener callback;
	private SHARE_MEDIA platform;
	private String text;
	private UMWeb web;
	private AlertDialog boardDialog;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	/** Replaces the platforms shown on the board, as the SDK does. */
	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		media.clear();
		for (SHARE_MEDIA m : list)
			media.add(m);
		return this;
	}

	public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
		board.add(new SnsPlatform(showWord, keyword));
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		boardListener = listener;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		this.web = web;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	/** Shows the board: the platforms first, then the custom buttons. */
	public void open(ShareBoardConfig config) {
		final List<SnsPlatform> entries = new ArrayList<SnsPlatform>();
		final List<SHARE_MEDIA> entryMedia = new ArrayList<SHARE_MEDIA>();
		for (SHARE_MEDIA m : media) {
			entries.add(new SnsPlatform(m.name(), m.name()));
			entryMedia.add(m);
		}
		for (SnsPlatform p : board) {
			entries.add(p);
			entryMedia.add(null);
		}
		String[] words = new String[entries.size()];
		for (int i = 0; i < words.length; i++)
			words[i] = entries.get(i).mShowWord;
		boardDialog = new AlertDialog.Builder(activity).setItems(words, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (boardListener != null)
					boardListener.onclick(entries.get(which), entryMedia.get(which));
			}
		}).create();
		boardDialog.show();
	}

	public void close() {
		if (boardDialog != null && boardDialog.isShowing())
			boardDialog.dismiss();
	}

	/** Asks the user to confirm the share to the platform, then reports done or cancelled. */
	public void share() {
		final SHARE_MEDIA target = platform;
		final UMShareListener listener = callback;
		if (listener != null)
			listener.onStart(target);
		StringBuilder message = new StringBuilder();
		if (web != null)
			message.append(web.getTitle()).append('\n').append(web.toUrl()).append('\n');
		if (text != null)
			message.append(text);
		final boolean[] answered = { false };
		new AlertDialog.Builder(activity).setTitle(String.valueOf(target)).setMessage(message.toString())
				.setPositiveButton("Share", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						answered[0] = true;
						if (listener != null)
							listener.onResult(target);
					}
				}).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (!answered[0] && listener != null) {
							answered[0] = true;
							listener.onCancel(target);
						}
					}
				}).setNegativeButton("Cancel", null).show();
	}
}
