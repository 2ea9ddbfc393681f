package com.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.layout.emoji.EmojiUtils;
import com.util.ContentAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The paging rules every pull-to-refresh list of the app rests on, and the emoji round trip. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
	private PullToRefreshListView mList;
	private ContentAdapter mAdapter;
	private int mRows;
	private int mRefreshes;
	private int mRemores;
	private int mClicked = -1;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mList = new PullToRefreshListView(activity);
		mList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mRefreshes++;
			}
		});
		mList.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
			@Override
			public void onRemore() {
				mRemores++;
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mClicked = position;
			}
		});
		mList.setAdapter(mAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mRows;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = new TextView(parent.getContext());
				view.setLayoutParams(new AbsListView.LayoutParams(-1, 40));
				view.setText("row " + position);
				return view;
			}
		});
		activity.setContentView(mList);
		idle();
	}

	private void idle() {
		for (int i = 0; i < 3; i++)
			shadowOf(Looper.getMainLooper()).idle();
	}

	private void pageArrives(int rows, boolean more) {
		mList.complete();
		mList.setRemoreable(more);
		mRows = rows;
		mAdapter.notifyDataSetChanged();
		idle();
	}

	@Test
	public void refreshThenLoadMoreOncePerPageUntilTheLastPage() {
		mList.startRefresh();
		assertEquals(1, mRefreshes);
		// An empty list never asks for more, even while more is allowed.
		pageArrives(0, true);
		assertEquals(0, mRemores);
		// A page that leaves the end in sight asks for the next one, and only once until complete().
		pageArrives(3, true);
		assertEquals(1, mRemores);
		mList.requestLayout();
		idle();
		assertEquals(1, mRemores);
		pageArrives(5, true);
		assertEquals(2, mRemores);
		// The last page turns load-more off.
		pageArrives(6, false);
		assertEquals(2, mRemores);
		// A refresh under way holds load-more back.
		mList.setRemoreable(true);
		mList.startRefresh();
		mList.requestLayout();
		idle();
		assertEquals(2, mRefreshes);
		assertEquals(2, mRemores);
		// Row 0 is the list's own header, so the first data row is at position 1.
		mList.performItemClick(mList.getChildAt(1), 1, 1);
		assertEquals(1, mClicked);
	}

	@Test
	public void emojiSurviveTheTripToTheServerAndBack() throws Exception {
		String typed = "ok \uD83D\uDE00!";
		String sent = EmojiUtils.convertToUnicode(typed);
		assertEquals("ok [e]1f600[/e]!", sent);
		JSONObject item = new JSONObject().put("content", sent)
				.put("user", new JSONObject().put("nickName", sent));
		EmojiUtils.replaceEmoji(new JSONArray().put(item));
		assertEquals(typed, item.getString("content"));
		assertEquals(typed, item.getJSONObject("user").getString("nickName"));
		assertEquals(typed, EmojiUtils.getEmojiCharSequence(sent).toString());
	}
}
