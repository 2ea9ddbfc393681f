/*
 * Shows enrolment progress as a list of steps with a header bar giving how many are complete.
 * onCreate shows a loading dialog and requests the progress task. taskFinished stores the returned
 * "items" array in mDataArr and calls initListView, which builds the header and an adapter reading
 * from that array. Each row opens or closes its intro text on tap; mStatus remembers those choices
 * by row position so recycled rows keep them. When no items arrive, the online question button is
 * hidden instead.
 */
package com.zc.hsxy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.layout.PullToRefreshListView;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 招生进度页面
 * @packgename com.zc.hsxy
 */
@SuppressLint("InflateParams")
public class EnterSchoolActivity extends BaseActivity {
	
	/** 进度列表 */
	private PullToRefreshListView mListView = null;
	/** 数据列表数组 */
	private JSONArray mDataArr = null;
	/** 适配器 */
	private ContentAdapter mAdapter = null;
	/** header View */
	private RelativeLayout mHeaderLayout = null;
	
	/** 状态map (展开状态: true, 收起状态: false) */
	private HashMap<String, Boolean> mStatus = new HashMap<String, Boolean>(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_school);
		setTitleText(R.string.enter_school_title);
		
		// The dialog stays up until taskFinished removes it, whether the result is null, an Error
		// or the progress data.
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_EnrolProgress, null, this);
	}
	
	/**
	 * 初始化列表
	 */
	private void initListView() {
		if (mDataArr != null && mDataArr.length() > 0) {
			mListView = (PullToRefreshListView) findViewById(R.id.enter_school_listview);
			// num is a double so that num / length below divides in floating point; with an int it
			// would give 0 unless every step were complete.
			double num = 0;
			for (int i=0; i<mDataArr.length(); i++) {
				JSONObject obj = mDataArr.optJSONObject(i);
				if (obj.optBoolean("isComplete")) {
					num = num+1;
				}
			}
			// Percentage of completed steps, 0 to 100. For example, 3 complete out of 4 gives 3.0
			// / 4 * 100 = 75, so the red bar is 75 dp wide.
			int dp = (int)(num/mDataArr.length()*100);
			
			mHeaderLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.listcell_enter_school_header, null);
			// The bar's width is the percentage taken as dp and converted to pixels, so a full bar
			// is 100 dp long.
			mHeaderLayout.findViewById(R.id.header_view_red).setLayoutParams(new RelativeLayout.LayoutParams(Utils.dipToPixels(this, dp), 
					RelativeLayout.LayoutParams.MATCH_PARENT));
			((TextView)mHeaderLayout.findViewById(R.id.header_text1)).setText(""+(int)num);
			((TextView)mHeaderLayout.findViewById(R.id.header_text3)).setText(""+mDataArr.length());
			// The header is added before setAdapter because older ListView versions throw if a
			// header is added after the adapter is set.
			mListView.addHeaderView(mHeaderLayout);
			
			mListView.setAdapter(mAdapter = new ContentAdapter(){

				@Override
				public int getCount() {
					// Counts only data rows; the header is not included.
					return mDataArr!=null&&mDataArr.length()>0?mDataArr.length():0;
				}

				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					
					if (convertView == null) {
						convertView = LayoutInflater.from(EnterSchoolActivity.this).inflate(R.layout.listcell_enter_school_content, null);
					}
					
					JSONObject obj = mDataArr.optJSONObject(position);
					
					final LinearLayout contentLayout = (LinearLayout) convertView.findViewById(R.id.ist_item_content_layout);	//内容文本
					final View arrowView = convertView.findViewById(R.id.list_item_up_down);	// 上下箭头view
					// By default a completed step is collapsed with the pack-up arrow and a
					// pending step is expanded with the unfold arrow.
					if (obj != null) {
						if (obj.optBoolean("isComplete")) {
							convertView.findViewById(R.id.list_item_status).setBackgroundResource(R.drawable.bg_list_item_statu_done);
							((TextView)convertView.findViewById(R.id.list_item_completed_text)).setText(R.string.enter_school_content_text1);
							((TextView)convertView.findViewById(R.id.list_item_completed_text)).setTextColor(Color.parseColor("#7fbf36"));
							
							contentLayout.setVisibility(View.GONE);
							arrowView.setBackgroundResource(R.drawable.arrow_pack_up2);
						}else {
							convertView.findViewById(R.id.list_item_status).setBackgroundResource(R.drawable.bg_list_item_statu);
							((TextView)convertView.findViewById(R.id.list_item_completed_text)).setText(R.string.enter_school_content_text2);
							((TextView)convertView.findViewById(R.id.list_item_completed_text)).setTextColor(Color.parseColor("#b6b6b6"));
							
							contentLayout.setVisibility(View.VISIBLE);
							arrowView.setBackgroundResource(R.drawable.arrow_unfold2);
						}
						
						((TextView)convertView.findViewById(R.id.list_item_text)).setText(obj.optString("name"));
						((TextView)convertView.findViewById(R.id.list_item_content_text)).setText(obj.optString("intro"));
					}
					
					// 改变内容展示状态
					if (mStatus != null && mStatus.size() > 0) {
						// Keys are the position as a string, such as "2". A stored value overrides
						// the default from isComplete, so a row the user toggled looks the same
						// after scrolling away and back.
						if (mStatus.containsKey(""+position)) {
							if (mStatus.get(""+position)) {
								contentLayout.setVisibility(View.VISIBLE);
								arrowView.setBackgroundResource(R.drawable.arrow_unfold2);
							}else {
								contentLayout.setVisibility(View.GONE);
								arrowView.setBackgroundResource(R.drawable.arrow_pack_up2);
							}
						}
					}
					
					//按钮点击变换事件
					convertView.findViewById(R.id.list_item_layout).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Toggles from the content's current visibility and records the new
							// state in mStatus under the same position key that getView reads.
							switch (contentLayout.getVisibility()) {
							case View.VISIBLE:
								arrowView.setBackgroundResource(R.drawable.arrow_pack_up2);
								contentLayout.setVisibility(View.GONE);
								mStatus.put(""+position, false);
								break;
							case View.GONE:
								arrowView.setBackgroundResource(R.drawable.arrow_unfold2);
								contentLayout.setVisibility(View.VISIBLE);
								mStatus.put(""+position, true);
								break;
							}
						}
					});
					
					return convertView;
				}});
		}else {	//若无数据，则不显示“我有问题”按钮
			((TextView)findViewById(R.id.enter_school_question_online_button)).setVisibility(View.GONE);;
		}
	}
	
	/**
	 * 我有问题
	 * @param view
	 */
	public void onClickOnlineButton(View view) {
		Intent intent = new Intent(this, OnlineConsultActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void taskFinished(TaskType type, Object obj, boolean isCache) {
		super.taskFinished(type, obj, isCache);
		
		// A null result only closes the dialog, leaving the list unbuilt.
		if (obj == null) {
			removeDialogCustom();
			return ;
		}
		if (obj instanceof Error) {
			removeDialogCustom();
			Error error = (Error) obj;
			Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		
		switch (type) {
		case TaskOrMethod_EnrolProgress:
			removeDialogCustom();
			if (obj instanceof JSONObject) {
				JSONObject jsonobj = (JSONObject) obj;
				// Without "items" nothing is built. An empty array reaches initListView and hides
				// the question button.
				if (jsonobj.has("items")) {
					mDataArr = jsonobj.optJSONArray("items");
					initListView();
					// mAdapter is non-null only once initListView has built the list from a
					// non-empty array.
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		}
	}
}
