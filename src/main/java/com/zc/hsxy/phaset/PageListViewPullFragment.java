package com.zc.hsxy.phaset;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.layout.PullToRefreshListView;
import com.util.ContentAdapter;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A column page made of one paged pull-to-refresh list (fragment_page_listview_pull). onCreate
 * builds the list, then calls getHeaderView() and getAdapter() and sets mListAdapter on it;
 * subclasses load pages in OnRefreshListener() (page 1) and OnReMoreListener() (next page). Row
 * positions count the list's own header row first.
 */
public abstract class PageListViewPullFragment extends BaseFragment {
	protected ContentAdapter mListAdapter;
	/** The last result of the page's request. */
	protected JSONObject mDataObj;
	/** The rows loaded so far. */
	protected JSONArray mDataList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_page_listview_pull);
		mListView = (PullToRefreshListView) mMainLayout.findViewById(R.id.pullto_listview);
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				OnRefreshListener();
			}
		});
		mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
			@Override
			public void onRemore() {
				OnReMoreListener();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OnItemClickListener(parent, view, position, id);
			}
		});
		getHeaderView();
		getAdapter();
		if (mListAdapter != null)
			mListView.setAdapter(mListAdapter);
	}

	/**
	 * A page made before its column came (FragmentPageList sets the column, then calls onResume)
	 * makes its header now, unless it has one beside the list's own.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mListView != null && mListView.getHeaderViewsCount() == 1)
			getHeaderView();
	}

	public abstract void getHeaderView();

	public abstract void getAdapter();

	public abstract void OnItemClickListener(AdapterView<?> parent, View view, int position, long id);

	public abstract void OnRefreshListener();

	public abstract void OnReMoreListener();
}
