/*
 * Shows a paged list of the user's approval records, fetched by type through DataLoader and drawn
 * by an inner adapter. Pull-to-refresh goes back to page 1 and load-more asks for the next page,
 * and both send the same task. taskFinished then replaces or appends the returned items in
 * mDataList, turns load-more on or off, and shows the header only while the list is empty. setType
 * must be called before a refresh, because mType sets both the request's type and how each row's
 * status is labelled.
 */
package com.zc.hsxy.phaset.unioffices;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.PageListViewPullFragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyUniOfficesFragment extends PageListViewPullFragment { 
	
	/**
	 * Page size sent with each request; a page that comes back this full is also the test for
	 * whether more may exist.
	 */
	static final int PageSize = 20;
	/**
	 * Sent as the "type" parameter, as a string, and used in getView to choose the status labels;
	 * defaults to 1.
	 */
	int mType = 1;
	int mPageNo = 1; 
	/**
	 * Set by load-more so taskFinished appends instead of replacing, and cleared once the reply is
	 * handled.
	 */
	boolean mIsReadMore = false; 
	ViewGroup mHeaderView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		if(mListView != null){
			// Load-more stays off until the first page shows whether a second exists; the refresh
			// then fetches page 1.
			mListView.setRemoreable(false);
			mListView.startRefresh();
		}
	}
	
	public void setType(int type){
		mType = type;
	}
	
	public void getHeaderView(){
		// The header is inflated hidden and added as a non-selectable row; taskFinished shows it
		// only when there is no data.
		mHeaderView = (ViewGroup)View.inflate(mActivity, R.layout.group_myunioffices_headerview, null);
		Utils.setViewStatus(mHeaderView, View.GONE);
		mListView.addHeaderView(mHeaderView, null, false); 
	}
	
	public void getAdapter(){
		mListAdapter = new ContentAdapter(){
			@Override
			public int getCount() {
				if(mDataList != null && mDataList.length() > 0){
					return mDataList.length();
				}
				return 0;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are inflated once and reused after that, each with a fixed height of 65dp.
				if(convertView == null){
					convertView = View.inflate(mActivity, R.layout.itemcell_myunioffices_list, null);
					convertView.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT,Utils.dipToPixels(mActivity, 65)));
				}
						
				JSONObject item = mDataList.optJSONObject(position);
								
				if(item != null){
					// Type 1 gives auditStatus 0, 1 and 2 their own labels and sets no text for
					// other values. Type 2 shows one label for status 3 and another for anything
					// else, including a missing status, which is read as 0.
					switch (mType) {
					case 1:
						switch(item.optInt("auditStatus",0)){
							case 0:
								((TextView)convertView.findViewById(R.id.tv_statu)).setText(R.string.myunioffices_auditStatus_0);
								break;
							case 1:
								((TextView)convertView.findViewById(R.id.tv_statu)).setText(R.string.unioffices_auditStatus_1);
								break;
							case 2:
								((TextView)convertView.findViewById(R.id.tv_statu)).setText(R.string.myunioffices_auditStatus_2);
								break;
							default:
								break;
						}
						break;
					case 2:
						if(item.optInt("auditStatus",0) == 3){
							((TextView)convertView.findViewById(R.id.tv_statu)).setText(R.string.myunioffices_auditStatus_3);
						}else{
							((TextView)convertView.findViewById(R.id.tv_statu)).setText(R.string.myunioffices_auditStatus_4);
						}
						break;
					default:
						break;
					}
					
					((TextView)convertView.findViewById(R.id.tv_date)).setText(Utils.friendlyTime(mActivity,item.optLong("update_Date")));
					
					// Name and image come from the nested commonWorkEntity; without it, those
					// views keep whatever they last showed.
					JSONObject subItem = item.optJSONObject("commonWorkEntity");
					if(subItem != null){
						((TextView)convertView.findViewById(R.id.tv_name)).setText(subItem.optString("name"));
						
						ImageLoader.getInstance().displayImage(subItem.optString("image"), (ImageView)convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsRoundServices);
					}
				}
				return convertView;
			}
		};
	}
			
	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view,
			int position, long id) {
		if(mDataList == null || mDataList.length() == 0)
			return;
		
		// The clicked position is shifted by two before indexing, so position 2 opens item 0;
		// lower positions give an out-of-range index, for which optJSONObject returns null.
		JSONObject item = mDataList.optJSONObject(position - 2);
		
		if(item == null)
			return;
		
		JSONObject subItem = item.optJSONObject("commonWorkEntity");
		if(subItem != null){
			Intent intent = new Intent(mActivity, UniOfficesActivity.class);
			// The detail screen receives the entity's id as a string extra.
			intent.putExtra("id", subItem.optString("id"));
			startActivity(intent);
		}
		
	}
	
	@Override
	public void OnRefreshListener() {
		// A refresh always restarts from page 1 and, with mIsReadMore false, replaces the list.
		mPageNo = 1;
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("pageNo", mPageNo);
		params.put("pageSize", PageSize);
		params.put("type", mType+""); 
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CommonWorkGetApprovalList, params, this);
	}

	@Override
	public void OnReMoreListener() {
		mIsReadMore = true;	
		// The page number moves forward before the request; taskFinished steps it back if the
		// reply is null or an Error.
		++mPageNo;
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("pageNo", mPageNo);
		params.put("pageSize", PageSize); 
		params.put("type", mType+""); 
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CommonWorkGetApprovalList, params, this);
	}
	
	
	public void taskFinished(final TaskType taskType, final Object result, boolean isSuccess) {
	    super.taskFinished(taskType, result, isSuccess);
	    if (mListView != null) {
		// The refresh or load-more indicator is stopped for every outcome, before the result is
		// examined.
		mListView.complete();
	    }
	    // A failed load-more takes back its page, so a later refresh starts the list over.
	    if((result == null || result instanceof Error) && mIsReadMore){
		mIsReadMore = false;
		--mPageNo;
	    }
	    if(result == null)
		return;
	    if(result instanceof Error)
	    {
		Toast.makeText(mActivity, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
		return;
	    }
	    switch (taskType) {
	    case TaskOrMethod_CommonWorkGetApprovalList:{
		JSONArray list = null;
		if(result instanceof JSONObject){
		    JSONObject jsonObject = (JSONObject)result;
		    if(jsonObject.has("items"))
			list = jsonObject.optJSONArray("items");
		}

		// More pages are assumed only when this one came back full: 20 items turn load-more on,
		// while 19 items or a missing items array turn it off.
		if(list != null && list.length() > PageSize - 1){
		    mListView.setRemoreable(true);
		}else{
		    mListView.setRemoreable(false);
		}
		
		// A load-more page is joined onto the existing array; otherwise it replaces the array, so
		// an empty refresh clears the list.
		if(mIsReadMore){
		    mIsReadMore = false;
		    mDataList = DataLoader.getInstance().joinJSONArray(mDataList, list);
		}else{
		    mDataList = list;
		}
		
		// The header works as the empty-state view, visible only when nothing is left to show
		// after the merge.
		if(mDataList == null || mDataList.length() == 0){
			Utils.setViewStatus(mHeaderView, View.VISIBLE);
		}else{
			Utils.setViewStatus(mHeaderView, View.GONE);
		}
		
		if(mListAdapter != null)
		    mListAdapter.notifyDataSetChanged();
		}
		break;
		
	    }
	}
}
