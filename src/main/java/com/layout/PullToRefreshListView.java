package com.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.model.DataLoader;
import com.zc.hsxy.R;

import org.json.JSONArray;

/**
 * A list with pull-to-refresh and load-more.
 * <ul>
 * <li>It adds one header row of its own (row 0), so the caller's rows start at position 1 plus
 * the caller's own headers.</li>
 * <li>Pulling the top of the list down past the header's height and letting go, or
 * startRefresh(), shows "refreshing" and calls OnRefreshListener.onRefresh().</li>
 * <li>While setRemoreable(true) is on, a load-more row shows at the end; when the list is scrolled
 * to it (or it is tapped) OnRemoreListener.onRemore() is called once, until complete().</li>
 * <li>complete() ends the refresh or the load-more that is under way.</li>
 * </ul>
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnRemoreListener {
		void onRemore();
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private View mHeaderView;
	private View mHeaderContent;
	private View mHeaderProgress;
	private TextView mHeaderText;
	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterText;

	private OnRefreshListener mOnRefreshListener;
	private OnRemoreListener mOnRemoreListener;
	private OnScrollListener mOuterScrollListener;

	private int mState = STATE_IDLE;
	private boolean mRemoreable = false;
	private boolean mLoadingMore = false;
	private float mDownY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeaderView = View.inflate(context, R.layout.pulltorefresh_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.pulltorefresh_header_content);
		mHeaderProgress = mHeaderView.findViewById(R.id.pulltorefresh_header_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pulltorefresh_header_text);
		addHeaderView(mHeaderView, null, false);

		mFooterView = View.inflate(context, R.layout.pulltorefresh_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.pulltorefresh_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.pulltorefresh_footer_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pulltorefresh_footer_text);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(mFooterView, null, false);

		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setOnRemoreListener(OnRemoreListener listener) {
		mOnRemoreListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mOuterScrollListener = listener;
	}

	/** Turns the load-more row on (more pages may follow) or off. */
	public void setRemoreable(boolean remoreable) {
		mRemoreable = remoreable;
		updateFooter();
	}

	/**
	 * Takes a page of rows that arrived: a full page (pageSize rows) turns load-more on, a shorter
	 * one off; returns the rows so far joined with the page when it was a load-more, else the page.
	 */
	public JSONArray takePage(JSONArray rows, JSONArray page, boolean more, int pageSize) {
		setRemoreable(page != null && page.length() >= pageSize);
		return more ? DataLoader.getInstance().joinJSONArray(rows, page) : page;
	}

	/** Shows the refreshing header at the top and asks the listener for fresh data. */
	public void startRefresh() {
		setSelection(0);
		refresh();
	}

	/** Ends the refresh or load-more under way. */
	public void complete() {
		mState = STATE_IDLE;
		mLoadingMore = false;
		updateHeader(0);
		updateFooter();
	}

	private void refresh() {
		mState = STATE_REFRESHING;
		mLoadingMore = false;
		updateHeader(0);
		updateFooter();
		if (mOnRefreshListener != null)
			mOnRefreshListener.onRefresh();
	}

	private void loadMore() {
		if (!mRemoreable || mLoadingMore || mState == STATE_REFRESHING || mOnRemoreListener == null)
			return;
		mLoadingMore = true;
		updateFooter();
		mOnRemoreListener.onRemore();
	}

	private void updateHeader(int pullDistance) {
		switch (mState) {
		case STATE_IDLE:
			mHeaderContent.setVisibility(View.GONE);
			mHeaderView.setPadding(0, 0, 0, 0);
			break;
		case STATE_PULL:
		case STATE_RELEASE:
			mHeaderContent.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderText.setText(mState == STATE_RELEASE ? R.string.coreui_release_to_refresh
					: R.string.coreui_pull_to_refresh);
			mHeaderView.setPadding(0, pullDistance - headerContentHeight(), 0, 0);
			break;
		case STATE_REFRESHING:
			mHeaderContent.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderText.setText(R.string.coreui_refreshing);
			mHeaderView.setPadding(0, 0, 0, 0);
			break;
		}
	}

	private void updateFooter() {
		mFooterContent.setVisibility(mRemoreable ? View.VISIBLE : View.GONE);
		mFooterProgress.setVisibility(mLoadingMore ? View.VISIBLE : View.GONE);
		mFooterText.setText(mLoadingMore ? R.string.coreui_loading_more : R.string.coreui_load_more);
	}

	private int headerContentHeight() {
		return (int) (48 * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mState == STATE_REFRESHING)
				break;
			if (mDownY < 0 && getFirstVisiblePosition() == 0)
				mDownY = ev.getY();
			if (mDownY >= 0) {
				int distance = (int) ((ev.getY() - mDownY) / 2);
				if (distance > 0 && getFirstVisiblePosition() == 0) {
					mState = distance >= headerContentHeight() ? STATE_RELEASE : STATE_PULL;
					updateHeader(Math.min(distance, headerContentHeight() * 2));
				} else if (mState != STATE_IDLE) {
					mState = STATE_IDLE;
					updateHeader(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			if (mState == STATE_RELEASE) {
				refresh();
			} else if (mState == STATE_PULL) {
				mState = STATE_IDLE;
				updateHeader(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOuterScrollListener != null)
			mOuterScrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOuterScrollListener != null)
			mOuterScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// The load-more row came into sight below at least one row of the caller's data.
		if (mRemoreable && !mLoadingMore && mState != STATE_REFRESHING && mOnRemoreListener != null
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			post(new Runnable() {
				@Override
				public void run() {
					loadMore();
				}
			});
		}
	}
}
