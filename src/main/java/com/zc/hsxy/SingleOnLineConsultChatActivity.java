/*
 * The list's refresh listener always requests page 1 of PageSize messages for mType, and load-more
 * stays off, so only that first page is ever shown. Sending is a separate request. Both requests
 * end in taskFinished, which tells them apart by task type. Each row is built by
 * OnlineConsultActivity.qaRow from the message's "content" and "reply" fields.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.layout.PullToRefreshListView;
import com.model.DataLoader;
import com.model.DefineHandler;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One's own consultation with the office of one kind (extra "type", a DefineHandler.QAType_*):
 * the questions one asked with their answers (message/listAdminMsgs, resourceType 13), and a box
 * to ask another (message/sendMsg to resource 13); the thread reloads after sending.
 */
public class SingleOnLineConsultChatActivity extends BaseActivity {

	/** The consultation resource of the message paths. */
	static final String ConsultResource = "13";
	static final int PageSize = 20;
	PullToRefreshListView mListView;
	ContentAdapter mAdapter;
	JSONArray mDataList;
	String mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_online_consult_chat);
		setTitleText(R.string.online_consult_title);
		mType = getIntent().getStringExtra("type");
		// A missing or empty type falls back to DefineHandler.QAType_TYBS, which both the list and
		// the send requests then carry as typeNum.
		if (Utils.isTextEmpty(mType)) {
			mType = DefineHandler.QAType_TYBS;
		}
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mListView.setAdapter(mAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mDataList == null ? 0 : mDataList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return OnlineConsultActivity.qaRow(SingleOnLineConsultChatActivity.this, convertView,
						mDataList.optJSONObject(position), "content", "reply");
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("pageNo", 1);
				params.put("pageSize", PageSize);
				params.put("resourceType", ConsultResource);
				params.put("typeNum", mType);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageListAdminMsgs, params,
						SingleOnLineConsultChatActivity.this);
			}
		});
		mListView.setRemoreable(false);
		findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSendClick();
			}
		});
		mListView.startRefresh();
	}

	private void onSendClick() {
		String content = ((EditText) findViewById(R.id.edt_content)).getText().toString().trim();
		// Input is trimmed first, so a message of only spaces is refused with a toast and no
		// request is sent.
		if (Utils.isTextEmpty(content)) {
			Toast.makeText(this, R.string.online_consult_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		showDialogCustom(1001);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("toResource", ConsultResource);
		params.put("typeNum", mType);
		params.put("content", content);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MessageSendMsg, params, this);
	}

	/**
	 * Back only closes the screen; no result is set for the caller.
	 */
	@Override
	public void onBackClick(View view) {
		finish();
	}

	@Override
	public void taskFinished(TaskType type, Object obj, boolean isCache) {
		super.taskFinished(type, obj, isCache);
		// complete runs for both tasks and before the null check, so the pull indicator is stopped
		// even when the answer is unusable.
		mListView.complete();
		JSONObject answer = takeAnswer(obj);
		if (answer == null)
			return;
		switch (type) {
		case TaskOrMethod_MessageListAdminMsgs:
			// Each answer replaces the whole list; a missing items array leaves mDataList null,
			// and getCount then returns 0.
			mDataList = answer.optJSONArray("items");
			mAdapter.notifyDataSetChanged();
			break;
		case TaskOrMethod_MessageSendMsg:
			((EditText) findViewById(R.id.edt_content)).setText("");
			// The reload goes through startRefresh, so it uses the same refresh listener and
			// parameters as a pull.
			mListView.startRefresh();
			break;
		default:
			break;
		}
	}
}
