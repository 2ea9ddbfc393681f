/*
 * Lists the user's friends and opens FeedbackActivity for the one tapped. onCreate fetches a
 * single page of up to 100 friends. taskFinished stores the answer's "items" array in mFriends and
 * refreshes the adapter. The adapter and the click listener both read mFriends, which stays null
 * until that answer arrives.
 */
package com.zc.hsxy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The logged-in user's friends (user/listFriends), opened from the share board's in-app friend
 * button. Tapping a friend opens the conversation with that friend.
 */
public class ContactListActivity extends BaseActivity {

	/**
	 * Null before the answer arrives, or when it has no "items". getCount reports 0 then, so
	 * getView is not asked for rows.
	 */
	JSONArray mFriends;
	ContentAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list);
		setTitleText(R.string.contact_list_title);
		ListView listView = (ListView) findViewById(R.id.listview_contacts);
		// The empty text shows whenever the count is 0, including before the load returns.
		listView.setEmptyView(findViewById(R.id.textview_empty));
		listView.setAdapter(mAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mFriends == null ? 0 : mFriends.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = View.inflate(ContactListActivity.this, R.layout.listcell_contact, null);
				// optJSONObject gives null for a non-object entry, and such a row is returned
				// without new text or image.
				JSONObject friend = mFriends.optJSONObject(position);
				if (friend != null) {
					((TextView) convertView.findViewById(R.id.textview_name)).setText(friend.optString("nickName"));
					ImageLoader.getInstance().displayImage(friend.optString("headImage"), (ImageView) convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsRound);
				}
				return convertView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores taps that come before the list is loaded or that land on a non-object
				// entry.
				JSONObject friend = mFriends == null ? null : mFriends.optJSONObject(position);
				if (friend == null)
					return;
				Intent intent = new Intent(ContactListActivity.this, FeedbackActivity.class);
				// The friend is passed as its JSON text, not as an object.
				intent.putExtra("data", friend.toString());
				startActivity(intent);
			}
		});
		// Dialog 1001 stays up until taskFinished removes it, on success and on error alike.
		showDialogCustom(1001);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pageNo", 1);
		// Only page 1 is asked for, with 100 friends per page; no later page is requested here.
		map.put("pageSize", 100);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_UserListFriends, map, this);
	}

	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		removeDialogCustom();
		// An Error result shows its message and leaves the current list unchanged.
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		// Results of other task types, or results that are not JSON objects, are ignored.
		if (type == TaskType.TaskOrMethod_UserListFriends && result instanceof JSONObject) {
			mFriends = ((JSONObject) result).optJSONArray("items");
			mAdapter.notifyDataSetChanged();
		}
	}
}
