/*
 * Searches the teaching videos. The header is a single-line EditText, and any editor action on it
 * refreshes the list. For that refresh, putParams adds the trimmed text to the request as "key".
 */
package com.zc.hsxy.teaching_center;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zc.hsxy.R;

import java.util.HashMap;

/** The teaching videos whose names hold the key typed (onlineTeach/onlineTechList with "key"). */
public class OnlineTeachingSearchActivity extends OnlineTeachingListActivity {
	EditText mKeyView;

	@Override
	public void getHeaderView() {
		mKeyView = new EditText(this);
		mKeyView.setHint(R.string.online_teaching_search_hint);
		mKeyView.setSingleLine(true);
		mKeyView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mKeyView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true for every editor action, not only search, so the keyboard's action
				// is always consumed here.
				mListView.startRefresh();
				return true;
			}
		});
		mListView.addHeaderView(mKeyView);
	}

	@Override
	protected void putParams(HashMap<String, Object> params) {
		params.put("key", mKeyView.getText().toString().trim());
	}
}
