// Stand-in for the Umeng share SDK's board callback (com.umeng.socialize.utils.ShareBoardlistener).
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
	/** share_media is null for a custom button added with ShareAction.addButton. */
	void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media);
}
