/*
 * Lists the questions for one common-work item, identified by the hosting UniOfficesActivity, with
 * pull-to-refresh, paging and a button that opens a consultation chat. initListView sets up the
 * adapter, the refresh and load-more listeners, which both request the same question task, and the
 * click handler, and then starts the first refresh. taskFinished stops the list indicator and
 * rolls back the page of a failed load-more. It then replaces or appends the returned items in
 * mQaList and redraws. Rows flagged as survey or vote topics use a separate layout from the
 * ordinary numbered questions.
 */
package com.zc.hsxy.phaset.unioffices;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.layout.PullToRefreshListView;
import com.model.DataLoader;
import com.model.DefineHandler;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.zc.hsxy.BaseFragment;
import com.zc.hsxy.R;
import com.zc.hsxy.SingleOnLineConsultChatActivity;
import com.zc.hsxy.WebViewActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnLineConsultFragment extends BaseFragment {
	/**
	 * Requested page size; only a full page of 20 keeps load-more enabled.
	 */
	static final int PageSize=20;
	PullToRefreshListView mListView = null;
    ContentAdapter mAdapter;
 
    /**
     * Null until the first reply; shared by the adapter, the click handler and taskFinished.
     */
    JSONArray mQaList;
	int mPageNo = 1; 
	boolean mIsReadMore = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_unioffices_onlineconsult);
		initListView();
		
		
		mMainLayout.findViewById(R.id.tv_onlineconsult).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
						
				
				// The chat screen opens with the fixed QAType_TYBS type and no item id.
				Intent intent=new Intent(mActivity, SingleOnLineConsultChatActivity.class);
				intent.putExtra("type", DefineHandler.QAType_TYBS);
				startActivity(intent);
		    }
		});
	}
	
	
    private void initListView()
    {
    	mListView = (PullToRefreshListView)mMainLayout.findViewById(R.id.listview);
    	mListView.setAdapter(mAdapter = new ContentAdapter(){
		@Override
		public int getCount() {
			if(mQaList != null && mQaList.length() > 0)
				return mQaList.length();
			
			return 0;
		}
		
		
		
		@Override
		public int getViewTypeCount() {
			// Two row layouts, matching the 0 and 1 values from getItemViewType, so each recycled
			// row carries the right holder class.
			return 2;
		}



		@Override
		public int getItemViewType(int position) {
			JSONObject jsonObject=mQaList.optJSONObject(position);
			// A row is type 1 if either isSurveyTopic or isVoteTopic is true; with both false, or
			// neither key present, it is type 0.
			if(jsonObject!=null&&jsonObject.has("isSurveyTopic")&&jsonObject.optBoolean("isSurveyTopic"))
				return 1;
			
			if(jsonObject!=null&&jsonObject.has("isVoteTopic")&&jsonObject.optBoolean("isVoteTopic"))
				return 1;
			
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type=getItemViewType(position);
			
			ViewHolderSurvey surveyholder = null;
			ViewHolder holder = null;
			
			// New rows are inflated for their type and tagged with a holder; recycled rows get the
			// holder back from the tag, which relies on the list returning rows of the same view
			// type.
			if(convertView == null){
				switch (type) {
				case 1:
					convertView =LayoutInflater.from(mActivity) .inflate(R.layout.listcell_surveytopic, null);
					surveyholder = new ViewHolderSurvey();
					surveyholder.convertView = convertView;
					convertView.setTag(surveyholder);
					break;
				default:
					convertView = LayoutInflater.from(mActivity).inflate(R.layout.listcell_online_consult, null);
					// Ordinary question rows hide their arrow.
					convertView.findViewById(R.id.to_arrow).setVisibility(View.INVISIBLE);
					holder = new ViewHolder();
					holder.convertView = convertView;
					convertView.setTag(holder);
					break;
				}
			}else{
				switch (type) {
				case 1:
					surveyholder = (ViewHolderSurvey)convertView.getTag();
					break;

				default:
					holder = (ViewHolder)convertView.getTag();
					break;
				}
			}
			
			JSONObject item = mQaList.optJSONObject(position);
			
			if(item != null){
				
				switch (type) {
				case 1:
					((TextView)surveyholder.convertView.findViewById(R.id.textview)).setText(item.optString("description"));
					break;

				default:
					((TextView)holder.convertView.findViewById(R.id.online_consult_text)).setTextSize(15);
					((TextView)holder.convertView.findViewById(R.id.online_consult_text)).setText((position+1) + ". " + item.optString("name"));
					break;
				}
			}
			return convertView;
		}
	});
	    
    mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			mPageNo = 1;  
			HashMap<String,Object> params = new HashMap<String,Object>(); 
			params.put("pageNo", mPageNo);
			params.put("pageSize", PageSize); 
			// The host activity must be a UniOfficesActivity, because its id is read through a
			// cast on every request.
			params.put("commonWorkId", ((UniOfficesActivity)mActivity).getId());	
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CommonWorkGetCommonWorkQuestion,params, OnLineConsultFragment.this);
		}
    });
    // Load-more starts enabled; each reply then turns it on or off, depending on whether a full
    // page came back.
    mListView.setRemoreable(true);
	mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
		
		@Override
		public void onRemore() {
			mIsReadMore = true;
			HashMap<String,Object> params = new HashMap<String,Object>();  
			// The page number moves forward before sending and is stepped back in taskFinished if
			// the request fails.
			++mPageNo;
			params.put("pageNo", mPageNo);
			params.put("pageSize", PageSize); 
			params.put("commonWorkId", ((UniOfficesActivity)mActivity).getId());
			DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CommonWorkGetCommonWorkQuestion,params, OnLineConsultFragment.this);
		}
	 });

	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
	    if(mQaList == null || mQaList.length() == 0)
		return;
	    
	    // Clicked positions are shifted by one before indexing, so position 1 opens item 0;
	    // position 0 gives null and is ignored.
	    JSONObject item = mQaList.optJSONObject(position - 1);
	    
	    if(item == null)
		return;
	    
	    Intent intent = new Intent(mActivity, WebViewActivity.class);
	    // The detail screen gets an HTML string: the question name in bold between line breaks,
	    // followed by its content.
	    intent.putExtra("result", "<br/><strong>"+ item.optString("name") + "</strong><br/><br/>" + item.optString("content"));
	    intent.putExtra("title", mActivity.getResources().getString(R.string.unioffices_qustion_des));
	    intent.putExtra("isQues", true);
	    startActivity(intent);
	    }
	});
	
	// Runs last, once the adapter and all listeners are attached.
	mListView.startRefresh();
    }
		

    public void taskFinished(final TaskType taskType, final Object result, boolean isSuccess) {
	    super.taskFinished(taskType, result, isSuccess);
	    
	    if (mListView != null) {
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
	    case TaskOrMethod_CommonWorkGetCommonWorkQuestion:{ 	
	    	JSONArray list = null;
		   
		    if(result instanceof JSONObject){
		    JSONObject jsonObject = (JSONObject)result;
		    if(jsonObject.has("items"))
		        list = jsonObject.optJSONArray("items");
		    }
		    // Load-more stays on only when this page returned at least 20 items; 19 items or no
		    // items array turn it off.
		    if(list != null && list.length() > PageSize - 1){
		        mListView.setRemoreable(true);
		    }else{
		        mListView.setRemoreable(false);
		    }

		    // Load-more replies are appended to the current list, while refresh replies replace
		    // it.
		    if(mIsReadMore){
		        mIsReadMore = false;
		        mQaList = DataLoader.getInstance().joinJSONArray(mQaList, list);
		    }else{
		        mQaList = list;
		    }
			if(mAdapter != null)
			    mAdapter.notifyDataSetChanged();

	    }
	    break;
	 }
    }
   
	/**
	 * Holders keep only the row view; the fields inside it are found with findViewById each time a
	 * row is bound.
	 */
	class ViewHolder{
    	View convertView;
    }
	
	class ViewHolderSurvey{
    	View convertView;
    }
}
