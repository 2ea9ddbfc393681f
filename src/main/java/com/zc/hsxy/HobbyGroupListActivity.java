package com.zc.hsxy;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * A hobby group (extra "id"): its posts in three tabs. Tab 0, the group's posts with its header,
 * follow and publish, is a NewHobbyGroupListFragment; tabs 1 (my posts) and 2 (posts I replied
 * to) are HobbyGroupListFragments of the same group. A tab's page is made when it is first
 * chosen.
 */
public class HobbyGroupListActivity extends BaseActivity {

	static final int[] TAB_IDS = { R.id.textview_tab0, R.id.textview_tab1, R.id.textview_tab2 };

	Fragment[] mFragments = new Fragment[3];
	int mCurrentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hobbygroup_list);
		setTitleText("");
		for (int i = 0; i < TAB_IDS.length; i++) {
			final int tab = i;
			findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(tab);
				}
			});
		}
		selectTab(0);
	}

	public void setTopTitle(String title) {
		setTitleText(title);
	}

	void selectTab(int tab) {
		if (tab == mCurrentTab)
			return;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mCurrentTab >= 0 && mFragments[mCurrentTab] != null)
			ft.hide(mFragments[mCurrentTab]);
		if (mFragments[tab] == null) {
			if (tab == 0) {
				NewHobbyGroupListFragment posts = new NewHobbyGroupListFragment();
				posts.setTabType(0);
				mFragments[tab] = posts;
			} else {
				HobbyGroupListFragment mine = new HobbyGroupListFragment();
				mine.setTabType(tab);
				// the group of these posts (the fragment takes its id from it)
				JSONObject group = new JSONObject();
				try {
					group.put("id", getIntent().getStringExtra("id"));
				} catch (Exception e) {
				}
				mine.setGetDataObj(group);
				mFragments[tab] = mine;
			}
			ft.add(R.id.group_content, mFragments[tab]);
		} else {
			ft.show(mFragments[tab]);
		}
		ft.commitAllowingStateLoss();
		mCurrentTab = tab;
		for (int i = 0; i < TAB_IDS.length; i++)
			((TextView) findViewById(TAB_IDS[i])).setTextColor(Color.parseColor(i == tab ? "#de504f" : "#797979"));
	}
}
