/*
 * Shows unpaid bills, or refunds when the isRefund extra is true, in a pull list paged 20 at a
 * time. Pull-to-refresh loads page 1 and load-more loads the next page, both through loadPage.
 * taskFinished merges each reply into mListArr via mListView.takePage. Event 55 from EventManager
 * restarts the refresh, and tapping a row opens CostDetails with that bill's JSON.
 */
package com.zc.hsxy.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.ListViewPullActivity;
import com.zc.hsxy.R;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待缴费账单列表 / 退费列表 (extra "isRefund")
 */
@SuppressLint("HandlerLeak")
public class WaitPayCenterNewList extends ListViewPullActivity {
	private static final int PAGE_SIZE = 20;
	private boolean isRefund = false;
	/**
	 * The page last asked for. It is raised before a load-more and lowered again if that load
	 * fails.
	 */
	private int mPageNo = 1;
	/**
	 * True while a load-more is in flight, so taskFinished can tell it apart from a refresh.
	 */
	private boolean mIsReadMore = false;
	private JSONArray mListArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRefund = getIntent().getBooleanExtra("isRefund", false);
		setTitleText(isRefund ? R.string.pay_refund_list_title : R.string.pay_wait_list_title);
		// 55: a bill was paid, the list reloads.
		EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 55) {
					mListView.startRefresh();
				}
			}
		});
		// Loads the first page as soon as the screen opens.
		mListView.startRefresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the handler so EventManager no longer posts to this finished screen.
		EventManager.getInstance().removeHandlerListenner(mHandler);
	}

	@Override
	public void getHeaderView() {
	}

	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				return mListArr == null ? 0 : mListArr.length();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(WaitPayCenterNewList.this, R.layout.listcell_wait_pay, null);
				}
				// Each row shows the title, then the amount with grouping and two decimals (1234.5
				// as 1,234.50, missing as 0.00), then the time, status and icon.
				JSONObject item = mListArr.optJSONObject(position);
				if (item == null) {
					return convertView;
				}
				((TextView) convertView.findViewById(R.id.tv_title)).setText(item.optString("title"));
				((TextView) convertView.findViewById(R.id.tv_money)).setText(getString(R.string.pay_commodity_details_yang)
						+ new DecimalFormat("###,###,##0.00").format(item.optDouble("amount", 0)));
				// The time is set only when createDate is present; it is read as a long and turned
				// into display text by Utils.getAlmostTime.
				if (!Utils.isTextEmpty(item.optString("createDate"))) {
					((TextView) convertView.findViewById(R.id.tv_time)).setText(Utils.getAlmostTime(item.optLong("createDate")));
				}
				TextView state = (TextView) convertView.findViewById(R.id.tv_state);
				// Status 0 means still waiting (or still refunding). Any other value shows as paid
				// (or refunded), each in its own color.
				if (item.optInt("status") == 0) {
					state.setText(isRefund ? R.string.pay_list_state_refunding : R.string.pay_list_state_wait);
					state.setTextColor(0xffe53935);
				} else {
					state.setText(isRefund ? R.string.pay_list_state_refunded : R.string.pay_list_state_paid);
					state.setTextColor(0xff2e7d32);
				}
				ImageLoader.getInstance().displayImage(item.optString("icon"), (ImageView) convertView.findViewById(R.id.imageview),
						ImageLoaderConfigs.displayImageOptionsWaitPayCenter);
				return convertView;
			}
		};
	}

	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		// Positions run one ahead of the bills (the list's header row).
		JSONObject item = mListArr == null ? null : mListArr.optJSONObject(position - 1);
		// The item is null for a click on the header row, past the end, or before any data has
		// loaded.
		if (item == null) {
			return;
		}
		Intent intent = new Intent(this, CostDetails.class);
		intent.putExtra("json", item.toString());
		intent.putExtra("isRefund", isRefund);
		// CostDetails gets the whole bill, the list kind, and the bill's platform_id as
		// dealNumber.
		intent.putExtra("dealNumber", item.optString("platform_id"));
		startActivity(intent);
	}

	@Override
	public void OnRefreshListener() {
		// A refresh always starts again from page 1.
		mPageNo = 1;
		loadPage();
	}

	@Override
	public void OnRemoreListener() {
		// Example: a load-more from page 2 asks for page 3; if it fails, taskFinished brings
		// mPageNo back to 2.
		mPageNo++;
		mIsReadMore = true;
		loadPage();
	}

	private void loadPage() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pageNo", mPageNo);
		params.put("pageSize", PAGE_SIZE);
		// The list kind picks the task; both tasks take the same pageNo and pageSize parameters.
		DataLoader.getInstance().startTaskForResult(
				isRefund ? TaskType.TaskOrMethod_GetWaitPayRefundList : TaskType.TaskOrMethod_GetWaitPayList, params, this);
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isDataFromCache) {
		super.taskFinished(taskType, result, isDataFromCache);
		if (mListView != null) {
			// This is called before any result check, so the pull state ends on every reply.
			mListView.complete();
		}
		// a failed load-more is asked again for the same page
		if (result == null) {
			if (mIsReadMore)
				mPageNo--;
			mIsReadMore = false;
			return;
		}
		if (result instanceof Error) {
			if (mIsReadMore)
				mPageNo--;
			mIsReadMore = false;
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_GetWaitPayList:
		case TaskOrMethod_GetWaitPayRefundList:
			if (result instanceof JSONObject) {
				JSONArray arr = ((JSONObject) result).optJSONArray("items");
				// A reply without items is treated as an empty page, so takePage always gets an
				// array.
				if (arr == null) {
					arr = new JSONArray();
				}
				mListArr = mListView.takePage(mListArr, arr, mIsReadMore, PAGE_SIZE);
				// The flag is cleared after each successful page so the next refresh is not taken
				// for a load-more.
				mIsReadMore = false;
				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}
}
