// Stand-in for the Umeng share SDK's board settings (com.umeng.socialize.shareboard.ShareBoardConfig).
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
	public static final int BG_SHAPE_NONE = 0;

	/**
	 * Each setter in this stub ignores its value and only returns this, unlike the SDK, where
	 * these settings change how the board looks.
	 */
	public ShareBoardConfig setMenuItemBackgroundShape(int shape) {
		return this;
	}

	public ShareBoardConfig setTitleVisibility(boolean visible) {
		return this;
	}

	public ShareBoardConfig setIndicatorVisibility(boolean visible) {
		return this;
	}

	public ShareBoardConfig setCancelButtonVisibility(boolean visible) {
		return this;
	}
}
