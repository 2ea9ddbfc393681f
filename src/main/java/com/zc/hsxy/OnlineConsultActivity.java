/*
 * Lists answered questions for one consultation type, page by page. A pull to refresh resets to
 * page 1 and a pull for more moves to the next page; both then call getData. taskFinished merges
 * the page through the list's takePage, takes back the page step when a load-more fails, and shows
 * or hides the empty text. mPageNo and mIsReadMore are set when a request starts and read again
 * when its answer arrives.
 */
package com.zc.hsxy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
 * Online consultation for one kind of business (extra "typeNum", a DefineHandler.QAType_*; the
 * enrolment kind when absent): the answered questions of that kind from enrol/listqa, in pages of
 * 20, and a button to ask one's own question, which opens SingleOnLineConsultChatActivity.
 * Extras: "title" (else the default title), "resourceType" (13, sent along), "fromLxbl_Rxbl"
 * (opened from the leave/enter school flows).
 */
public class OnlineConsultActivity extends BaseActivity {

	/**
	 * Sent as pageSize and also passed to takePage.
	 */
	static final int PageSize = 20;
	PullToRefreshListView mListView;
	ContentAdapter mAdapter;
	JSONArray mDataList;
	String mTypeNum;
	int mResourceType;
	/**
	 * The page asked for last: 1 after a refresh, raised by one for each load-more.
	 */
	int mPageNo = 1;
	/**
	 * True from a load-more request until its answer is handled, so taskFinished knows the page is
	 * the next one rather than the first.
	 */
	boolean mIsReadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_consult);
		String title = getIntent().getStringExtra("title");
		if (Utils.isTextEmpty(title)) {
			setTitleText(R.string.online_consult_title);
		} else {
			setTitleText(title);
		}
		mTypeNum = getIntent().getStringExtra("typeNum");
		if (Utils.isTextEmpty(mTypeNum)) {
			// A missing or empty type falls back to the enrolment kind.
			mTypeNum = DefineHandler.QAType_RXBL;
		}
		// 13 when the extra is absent.
		mResourceType = getIntent().getIntExtra("resourceType", 13);

		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mListView.setAdapter(mAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mDataList == null ? 0 : mDataList.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Uses the shared static row builder with the "question" and "answer" keys.
				return qaRow(OnlineConsultActivity.this, convertView, mDataList.optJSONObject(position), "question", "answer");
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mPageNo = 1;
				mIsReadMore = false;
				getData();
			}
		});
		mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
			@Override
			public void onRemore() {
				mPageNo++;
				mIsReadMore = true;
				getData();
			}
		});
		mListView.setRemoreable(false);
		findViewById(R.id.tv_ask).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OnlineConsultActivity.this, SingleOnLineConsultChatActivity.class);
				// The chat screen gets this screen's type as "type", so the question is asked
				// under the same kind.
				intent.putExtra("type", mTypeNum);
				startActivity(intent);
			}
		});
		mListView.startRefresh();
	}

	/** A row of listcell_consult_qa: the item's question and its answer (or "no answer yet"). */
	static View qaRow(Context context, View convertView, JSONObject item, String questionKey, String answerKey) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listcell_consult_qa, null);
		}
		if (item != null) {
			((TextView) convertView.findViewById(R.id.tv_question)).setText(item.optString(questionKey));
			// optString gives an empty string for a missing key, and that shows the no-answer
			// text.
			String answer = item.optString(answerKey);
			((TextView) convertView.findViewById(R.id.tv_answer))
					.setText(Utils.isTextEmpty(answer) ? context.getString(R.string.online_consult_no_answer) : answer);
		}
		return convertView;
	}

	/**
	 * Reads mPageNo and the other fields at call time, so the page must be set before the call.
	 */
	private void getData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pageNo", mPageNo);
		params.put("pageSize", PageSize);
		params.put("typeNum", mTypeNum);
		params.put("resourceType", mResourceType);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolListqa, params, this);
	}

	@Override
	public void onBackClick(View view) {
		finish();
	}

	@Override
	public void taskFinished(TaskType type, Object obj, boolean isCache) {
		super.taskFinished(type, obj, isCache);
		// Ends the pull state for every result, success or failure.
		mListView.complete();
		JSONObject answer = takeAnswer(obj);
		// a failed load-more gives its page back, so the next one asks for it again
		if (answer == null && mIsReadMore) {
			mIsReadMore = false;
			// Example: page 3 was asked for and failed, so mPageNo drops back to 2 and the next
			// pull for more asks for 3 again.
			mPageNo--;
		}
		if (type == TaskType.TaskOrMethod_EnrolListqa && answer != null) {
			JSONArray list = answer.optJSONArray("items");
			// takePage gets the old list, the new items, whether this was a load-more, and the
			// page size; its result replaces mDataList.
			mDataList = mListView.takePage(mDataList, list, mIsReadMore, PageSize);
			// Cleared only after the merge, because takePage needs the old value.
			mIsReadMore = false;
			// The empty text shows when the merged list is null or has no rows, including when the
			// answer had no "items".
			findViewById(R.id.tv_empty).setVisibility(mDataList == null || mDataList.length() == 0 ? View.VISIBLE : View.GONE);
			mAdapter.notifyDataSetChanged();
		}
	}
}
