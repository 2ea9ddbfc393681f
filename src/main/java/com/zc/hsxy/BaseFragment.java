package com.zc.hsxy;

import com.layout.PullToRefreshListView;

/**
 * The fragment base of the tab pages and list fragments: com.zc.hsxy.phaset.BaseFragment (host
 * activity, layout, loading dialog, "LoginStateChange" notices) plus the list state its pull-to-
 * refresh pages share.
 */
public class BaseFragment extends com.zc.hsxy.phaset.BaseFragment {
	protected PullToRefreshListView mListView;
	/** The request under way asks for the next page (append) rather than page 1 (replace). */
	protected boolean mIsReadMore = false;
	/** The login changed while the page was away: reload it when it shows again. */
	protected boolean mIsNeedRefresh = false;
}
