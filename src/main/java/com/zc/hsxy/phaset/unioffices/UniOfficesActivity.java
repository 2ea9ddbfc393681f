/*
 * Shows one service record in three tabs. onCreate builds the three tab fragments, shows a loading
 * dialog and asks DataLoader for the record, by "platform_id" (sent as orderNum) or else by "id".
 * taskFinished closes the dialog, keeps the response's "item" object and calls setDataInfo.
 * setDataInfo fills the header, passes the record to the second fragment and only then builds the
 * tab bar, whose selection swaps fragments in layout_content. The public getters read fields from
 * that stored record and fall back to defaults while it is still null.
 */
package com.zc.hsxy.phaset.unioffices;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.DefineHandler;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.TabBarView;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UniOfficesActivity extends BaseActivity{

	String[] mTabNames;
	TabBarView mTabBarView;
	JSONObject mDataObj;
	FragmentManager mFragmentManager;				// Fragment管理器
	FragmentTransaction mFragmentTransaction;		// Fragment操作
	Fragment mCurrentFragment;						// 当前显示的Fragment
	Fragment[] mFragment;                           // 多个子页面
	/**
	 * Tab positions already shown; only the first showing of each position is put on the back
	 * stack.
	 */
	ArrayList<Integer> mIdList = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_unioffices);
		setTitleText(R.string.unioffices_title);
		
		mTabNames = getResources().getStringArray(R.array.unioffices);
		
		// Fragment对象获取
		mFragmentManager = getSupportFragmentManager();
		// The array is sized by the tab name resource, but indexes 0 to 2 are filled next, so that
		// resource needs at least three names; slots above 2 would stay null.
		mFragment = new Fragment[mTabNames.length];
		mFragment[0] = new InstructionsFragment();
		mFragment[1] = new OnLineTransactFragment();
		mFragment[2] = new OnLineConsultFragment();

		// The dialog stays up until taskFinished calls removeDialogCustom, whatever the result.
		showDialogCustom(1001);

		HashMap<String, Object> params = new HashMap<String, Object>();
		// A non-empty platform_id wins and is sent as orderNum; otherwise the "id" extra is sent
		// as it is, even when absent.
		if(getIntent() != null && !Utils.isTextEmpty(getIntent().getStringExtra("platform_id"))) {
			params.put("orderNum", getIntent().getStringExtra("platform_id"));
		}else{
			params.put("id", getIntent().getStringExtra("id"));
		}
		// The reply arrives later through taskFinished on this activity.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_CommonWorkGetCommonWork, params, this);
	}

	@Override
	public void onBackClick(View view) {
		finish();
	}
	
	/**
	 * Runs only from setDataInfo with a loaded record, so the tab bar is never set up while
	 * mDataObj is null.
	 */
	private void initTabBarView(){
		mTabBarView = (TabBarView) findViewById(R.id.tabbar);
		mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {
			
			@Override
			public View getSeletedView(int position, View convertView) {
				// Selected look: white text, divider shown, and a left, center or right background
				// picked by position; the last tab (2) hides its divider.
				if (convertView == null)  convertView = View.inflate(UniOfficesActivity.this, R.layout.itemcell_unioffices_tab, null);
				((TextView)convertView.findViewById(R.id.tv_tab)).setText(mTabNames[position]);
				((TextView)convertView.findViewById(R.id.tv_tab)).setTextColor(Color.parseColor("#ffffff"));
				convertView.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
				switch (position) {
				case 0:
					convertView.findViewById(R.id.tv_tab).setBackgroundResource(R.drawable.bg_unioffices_tab_left);
					break;
				case 1:
					convertView.findViewById(R.id.tv_tab).setBackgroundResource(R.drawable.bg_unioffices_tab_center);
					break;
				case 2:
					convertView.findViewById(R.id.view_line).setVisibility(View.GONE);
					convertView.findViewById(R.id.tv_tab).setBackgroundResource(R.drawable.bg_unioffices_tab_right);
					break;
				}
				return convertView;
			}
			
			@Override
			public View getNOSeletedView(int position, View convertView) {
				if (convertView == null) {
					convertView = View.inflate(UniOfficesActivity.this, R.layout.itemcell_unioffices_tab, null);
				}
				
				((TextView)convertView.findViewById(R.id.tv_tab)).setText(mTabNames[position]);
				((TextView)convertView.findViewById(R.id.tv_tab)).setTextColor(Color.parseColor("#bababa"));
				// Resource 0 clears the selected background, so a recycled selected cell loses its
				// tab shape.
				convertView.findViewById(R.id.tv_tab).setBackgroundResource(0);
				convertView.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
				switch (position) {
				case 2:
					convertView.findViewById(R.id.view_line).setVisibility(View.GONE);
					break;
				}
				return convertView;
			}
			
			@Override
			public int getCount() {
				return mTabNames.length;
			}
		});
		mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {
			
			@Override
			public void onItemSelected(int position) {
				
				// Each selection replaces the content fragment; commitAllowingStateLoss lets the
				// commit go ahead even after the activity state is saved.
				mCurrentFragment = mFragment[position];
				mFragmentTransaction = mFragmentManager.beginTransaction();
				// 替换当前的Fragment
				mFragmentTransaction.replace(R.id.layout_content, mFragment[position]);
				if (!mIdList.contains(position)) {
					mIdList.add(position);
					// 以回退栈的形式替换
					mFragmentTransaction.addToBackStack(null);
				}
				// 提交操作
				mFragmentTransaction.commitAllowingStateLoss();
			}
		});
		// Starts on the first tab.
		mTabBarView.selectItem(0);
	}
	
	private void setDataInfo(){
		// No record, from a missing "item" or a non-JSON reply, hides the whole content area.
		if(mDataObj == null){
			findViewById(R.id.activity_layout).setVisibility(View.GONE);
			return;
		}
		findViewById(R.id.activity_layout).setVisibility(View.VISIBLE);
		
		((TextView)findViewById(R.id.tv_name)).setText(mDataObj.optString("name"));
		((TextView)findViewById(R.id.tv_introduction)).setText(mDataObj.optString("introduction"));
		ImageLoader.getInstance().displayImage(mDataObj.optString("image"), (ImageView)findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsRoundServices);

		((OnLineTransactFragment)mFragment[1]).setData(mDataObj);
		
		initTabBarView();
	}
	
	public String getDescription(){
		if(mDataObj == null){
			return "";
		}
		return mDataObj.optString("description");
	}
	
	public String getId(){
		if(mDataObj == null){
			return "";
		}
		return mDataObj.optString("id");
	}
	
	public String getTypeNum(){
		if(mDataObj == null){
			// Unlike the other getters, which return "" without a record, this one falls back to
			// DefineHandler.QAType_TYBS.
			return DefineHandler.QAType_TYBS;
		}
		return mDataObj.optString("typeNum");
	}
	
	public double getCost(){
		if(mDataObj == null){
			return 0.00;
		}
		// A missing or non-numeric "cost" gives 0.00, the same as having no record.
		return mDataObj.optDouble("cost", 0.00);
	}
	
	/**
	 * 分发keyevent 
	 * 
	 * 返回键抬起时直接关闭页面，
	 * 该方法将屏蔽系统对back后销毁fragment操作
	 * */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-up of back is caught and consumed, so the back stack built in
		// onItemSelected is never popped by the back key; every other key, and the back key-down,
		// go to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            
			this.finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
	
	@Override
	public void taskFinished(TaskType type, Object AllObject, boolean isError) {
		super.taskFinished(type, AllObject, isError);
		removeDialogCustom();
		// A null result stops here, leaving the layout as inflated; an Error result only shows its
		// message.
		if (AllObject == null) {
			return;
		}
		if (AllObject instanceof Error) {
			Toast.makeText(this, ((Error) AllObject).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (type) {
		case TaskOrMethod_CommonWorkGetCommonWork:
			if (AllObject instanceof JSONObject) {
				JSONObject objItem = (JSONObject) AllObject;
				// Without "item", mDataObj keeps its earlier value, null on the first load, which
				// setDataInfo then hides.
				if (objItem.has("item")) {
					mDataObj = objItem.optJSONObject("item");
				}
			}
			setDataInfo();
			break;
		default:
			break;
		}
	}

}
