package com.zc.hsxy;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.layout.PullToRefreshListView;
import com.util.ContentAdapter;

/**
 * A screen made of one paged pull-to-refresh list. Subclasses add their header rows in
 * getHeaderView(), make mListAdapter in getAdapter(), and load pages in OnRefreshListener() (page 1)
 * and OnRemoreListener() (next page). Row positions count the list's own header row first.
 */
public abstract class ListViewPullActivity extends BaseActivity {
	protected PullToRefreshListView mListView;
	protected ContentAdapter mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview_pull);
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
				OnRemoreListener();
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

	public abstract void getHeaderView();

	public abstract void getAdapter();

	public abstract void OnItemClickListener(AdapterView<?> parent, View view, int position, long id);

	public abstract void OnRefreshListener();

	public abstract void OnRemoreListener();
}
