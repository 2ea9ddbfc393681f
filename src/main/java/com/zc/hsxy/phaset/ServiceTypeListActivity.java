/*
 * Shows a paged list of service entries for one type, with the title and the type id taken from
 * the launching intent's "name" and "id" extras. A refresh resets to page 1 and a load-more
 * advances the page, and both call getData, which asks DataLoader for 20 entries and passes this
 * activity as the result receiver. taskFinished then replaces or extends mDataList, depending on
 * mIsReadMore, and redraws the adapter, which reads mDataList directly. Load-more is switched on
 * only after a full page arrives.
 */
package com.zc.hsxy.phaset;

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
import com.zc.hsxy.ListViewPullActivity;
import com.zc.hsxy.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceTypeListActivity extends ListViewPullActivity{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainLayout.setBackgroundColor(0xffffffff);
		
		setTitleText(getIntent().getStringExtra("name"));
		// Load-more stays off until taskFinished sees a full page, and the refresh started here
		// fetches page 1.
		mListView.setRemoreable(false);
		mListView.startRefresh();
	}
	
	
	@Override
	public void getHeaderView() {
	}
	
	/**
	 * Rows the adapter draws: null until the first reply, replaced on refresh and extended on
	 * load-more.
	 */
	JSONArray mDataList;
	@Override
	public void getAdapter() {
		mListAdapter = new ContentAdapter() {
			
			@Override
			public int getCount() {
				// Null or empty data gives zero rows, so nothing is drawn before the first reply.
				if(mDataList!=null && mDataList.length()>0)
					return mDataList.length();
				return 0;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView==null){
					convertView = ViewGroup.inflate(ServiceTypeListActivity.this, R.layout.itemcell_newphase_serivce_typelist, null);
					// The fixed 80dp row height is set once, when the row is first inflated, and
					// reused rows keep it.
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dipToPixels(ServiceTypeListActivity.this, 80.0f)));
				}
				
				// optJSONObject returns null for a bad index or a non-object entry, and then a
				// reused row keeps whatever it showed before.
				JSONObject object = mDataList.optJSONObject(position);
				if(object!=null){
					ImageLoader.getInstance().displayImage(object.optString("image"), (ImageView)convertView.findViewById(R.id.imageview),
					ImageLoaderConfigs.displayImageOptionsRoundServices);
					
					((TextView)convertView.findViewById(R.id.textview_title)).setText(object.optString("name"));
					((TextView)convertView.findViewById(R.id.textview_desc)).setText(object.optString("description"));
				}
				return convertView;
			}
		};
		mListView.setAdapter(mListAdapter);
	}
	@Override
	public void OnItemClickListener(AdapterView<?> arg0, View arg1, int position, long arg3) {
		if(mDataList==null || mDataList.length()==0)
			return;
		// The clicked position is shifted down by one, so list position 1 opens the first entry,
		// while position 0 maps to index -1, which optJSONObject turns into null, so the click is
		// dropped.
		JSONObject object = mDataList.optJSONObject(position-1);
		if(object==null)
			return;
		DataLoader.getInstance().openNativeOrThirdWeb(this, object, false);
	}

	
	/**
	 * Page number sent to the server, starting at 1.
	 */
	int mPageNo = 1;
	@Override
	public void OnRefreshListener() {
		mPageNo = 1;
		mIsReadMore = false;
		getData();
	}
	@Override
	public void OnRemoreListener() {
		// Advanced before the request is sent, and taskFinished steps it back if the reply holds
		// no page.
		mPageNo++;
		mIsReadMore = true;
		getData();
	}
	
	void getData(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pageNo", mPageNo);
		// Pairs with the length check in taskFinished, which treats 20 or more items as a sign
		// that more may follow.
		map.put("pageSize", 20);
		map.put("typeId", getIntent().getStringExtra("id"));
		map.put("contains", "1");
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CampusListServers, map, this);
	}
	
	
	/**
	 * True while a load-more request is pending, so taskFinished adds to the rows instead of
	 * replacing them.
	 */
	boolean mIsReadMore = false;
	@Override
	public void taskFinished(TaskType taskType, Object obj, boolean isHistory) {
		super.taskFinished(taskType, obj, isHistory);
		// The pull indicator and any dialog are cleared before the result is examined, so they
		// also clear on errors.
		if(mListView!=null)
			mListView.complete();
		removeDialogCustom();
		// A load-more that got no page gives its page back, so the next one asks for it again.
		if(mIsReadMore && !(obj instanceof JSONObject)){
			mIsReadMore = false;
			mPageNo--;
		}
		// Results of type Exception, Error or String each show as a short toast and leave
		// mDataList unchanged.
		if(obj==null)
			return;
		if(obj instanceof Exception){
			Toast.makeText(this, ((Exception)obj).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if(obj instanceof Error){
			Toast.makeText(this, ((Error)obj).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		if(obj instanceof String){
			Toast.makeText(this, (String)obj, Toast.LENGTH_SHORT).show();
			return;
		}
		
		switch (taskType) {
		case TaskOrMethod_CampusListServers:
				if(obj instanceof JSONObject){
					JSONObject object = (JSONObject)obj;
					if(object.has("items")){
						JSONArray array = object.optJSONArray("items");
						// A full page, such as 20 items, turns load-more on, while 19 or fewer
						// marks the last page and turns it off.
						if(array!=null && array.length()>19){
							mListView.setRemoreable(true);
						}else
							mListView.setRemoreable(false);
						// A refresh replaces the rows outright, while a load-more passes the old
						// rows and the new page to joinJSONArray.
						if(mIsReadMore){
							mIsReadMore = false;
							mDataList = DataLoader.getInstance().joinJSONArray(mDataList, array);
						}else{
							mDataList = array;
						}
					}else{
						// A reply without "items" leaves mDataList unchanged and stops further
						// load-more.
						mListView.setRemoreable(false);
					}
				}else
					mListView.setRemoreable(false);
				if(mListAdapter!=null)
					mListAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	
}
