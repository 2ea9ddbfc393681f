package com.zc.hsxy;

import static com.zc.hsxy.phaset.HallTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.model.DataLoader;
import com.zc.hsxy.phaset.unioffices.UniOfficesActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Global search: results grouped by kind, "more" pages one kind, a blank keyword only hints. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() throws Exception {
		BackendServer.ensureRunning();
		DataLoader.getInstance().clearLogin();
	}

	static SearchActivity search(String key) {
		SearchActivity a = open(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
		EditText edit = (EditText) a.findViewById(R.id.editview);
		edit.setText(key);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return a;
	}

	/** Each kind is a group; at most three rows each; a kind with more ends in "more", which lists all. */
	@Test
	public void groupsAndMore() throws Exception {
		SearchActivity a = search("2");
		ExpandableListView elv = (ExpandableListView) a.findViewById(R.id.expandablelistview);
		TestSupport.waitFor(() -> elv.getExpandableListAdapter() != null && elv.getExpandableListAdapter().getGroupCount() > 0);
		ExpandableListAdapter adapter = elv.getExpandableListAdapter();
		// the "... 2" items of the kinds the screen shows: news three times, posts twice, every
		// other kind once (the club is not searched)
		assertEquals(7, adapter.getGroupCount());
		assertEquals(4, ((JSONObject) adapter.getGroup(0)).optInt("resourceType"));
		assertEquals(3, adapter.getChildrenCount(0));
		assertEquals(2, adapter.getChildrenCount(2));
		// the office row shows its name and opens its office
		assertEquals(19, ((JSONObject) adapter.getGroup(4)).optInt("resourceType"));
		View office = adapter.getChildView(4, 0, false, null, elv);
		assertEquals("Scholarship application 2", ((TextView) office.findViewById(R.id.tv_name)).getText().toString());
		elv.performItemClick(null, 12, 0);
		assertEquals("4", next(a, UniOfficesActivity.class.getName()).getStringExtra("id"));

		SearchActivity news = search("news");
		ExpandableListView list = (ExpandableListView) news.findViewById(R.id.expandablelistview);
		TestSupport.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals(4, list.getExpandableListAdapter().getChildrenCount(0));
		assertNull(list.getExpandableListAdapter().getChild(0, 3));
		list.performItemClick(null, 4, 0);
		Intent more = next(news, SearchMoreActivity.class.getName());
		assertEquals(4, more.getIntExtra("resourceType", 0));
		assertEquals("news", more.getStringExtra("key"));

		SearchMoreActivity all = open(SearchMoreActivity.class, more);
		ListView rows = list(all);
		TestSupport.waitFor(() -> rows(rows) == 8);
		tapRow(rows, 0);
		next(all, "com.zc.hsxy.InformationDetailsActivity");
	}

	/** A vote row opens the vote. */
	@Test
	public void voteRowOpensTheVote() {
		SearchActivity a = search("vote");
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expandablelistview);
		TestSupport.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
		list.performItemClick(null, 1, 0);
		assertEquals("110", next(a, VoteActivity.class.getName()).getStringExtra("id"));
	}

	/** A blank keyword sends nothing and shows the hint. */
	@Test
	public void blankKeyword() {
		SearchActivity a = search("   ");
		TestSupport.waitFor(() -> true);
		assertEquals(a.getString(R.string.search_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ExpandableListView) a.findViewById(R.id.expandablelistview)).getExpandableListAdapter().getGroupCount());
	}
}
