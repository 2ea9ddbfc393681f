/*
 * Runs a two-step address picker. It first lists provinces from GetAddressUtil. Tapping one
 * replaces the same list with that province's cities. Tapping a city, or a province with only one
 * entry below it, sends province, city and code back through setResult and closes the screen. The
 * activity adds itself to the application on create and removes itself on destroy.
 */
package com.zc.hsxy.store;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.util.ContentAdapter;
import com.util.GetAddressUtil;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;

import java.util.List;

/**
 * 用来显示出来城市列表的界面
 */
public class StoreGetAddressActivity extends BaseActivity
{
    private ListView mListView;
    private GetAddressUtil mLocation;
    private ContentAdapter mAdapter;

    /**
     * Rows currently on screen. The adapter reads this field on every getCount and getView, so
     * assigning a new list and calling notifyDataSetChanged switches what is shown.
     */
    private List<String> mAddressList = null;
    /**
     * False while provinces are listed and true once the city list is shown. Nothing sets it back,
     * so a second tap is always treated as a city choice.
     */
    private Boolean IsCityChoose = false;
    private String City = null;
    private String province = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PlatformApp application = (PlatformApp)getApplication();
        // Paired with removeActivityStore in onDestroy, so the application's record of this
        // activity lasts exactly as long as the activity.
        application.addActivityStore(this);
        setContentView(R.layout.store_choose_address);
        setTitleText(R.string.contacter_choose_address);
        initView();
    }

    protected void removeListViewItem(View convertView, int position)
    {
    }

    private void initView()
    {
        mListView = (ListView) findViewById(R.id.store_choose_address_listview);
        mLocation = new GetAddressUtil(this);
        // The picker always starts at the province level.
        mAddressList = mLocation.getProvinceList();
        mAdapter = new ContentAdapter()
        {

            @Override
            public int getCount()
            {

                return mAddressList.size();

            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // 复用的行视图把自身存为 tag
                View itemView;
                if (convertView == null)
                {
                    convertView = getLayoutInflater().inflate(
                            android.R.layout.simple_list_item_1, null);
                    convertView.setTag(convertView);
                    itemView = convertView;
                }
                else
                {
                    // Because the tag is the row itself, this lookup gives back convertView.
                    itemView = (View) convertView.getTag();
                }
                TextView textView = (TextView) itemView
                        .findViewById(android.R.id.text1);
                textView.setText(mAddressList.get(position));
                // Color and size are set again on every bind, so reused rows always look the same.
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(16);
                return convertView;
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // 重写onItemClick方法监听ListView的每个item项的单击事件

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                if (IsCityChoose == false) {//还在选择省份
                    // The province is saved before the list is swapped, because after the next
                    // line the same position indexes the city list.
                    province = mAddressList.get(position);
                    mAddressList = mLocation.getCityList(mAddressList.get(position));
                    if (mAddressList.size() == 1)//如果该地方没有下一级列表，因此直接将地址传回
                    {
                        Intent data = new Intent();
                        data.putExtra("province", province);
                        // For example, if the only city entry equals the province name, the result
                        // holds just province and the province's code, with no city extra.
                        if (!mAddressList.get(0).equals(province)) {//唯一的下级地址与省名不同时，连同该城市及其代码一起传回
                            data.putExtra("city", mAddressList.get(0));
                            data.putExtra("code", mLocation.getCode(mAddressList.get(0)));
                        } else {
                            data.putExtra("code", mLocation.getCode(province));
                        }
                        setResult(RESULT_OK, data);
                        finish();
                        return;
                    }
                    // The province was not returned early, so the new city list is shown and the
                    // next tap takes the city branch below.
                    mAdapter.notifyDataSetChanged();
                    IsCityChoose = true;

                } else {
                    City = mAddressList.get(position);
                    Intent data = new Intent();
                    data.putExtra("province", province);
                    data.putExtra("city", City);
                    // The code is looked up by the city name alone.
                    data.putExtra("code", mLocation.getCode(City));
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }
            }

        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {

            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id)
            {
                // Returning false leaves the long press unconsumed, so it gets no special handling
                // here.
                return false;
            }
        });

    }

    protected void onDestroy() {
        // Paired with addActivityStore in onCreate, so the activity stops being tracked once it is
        // destroyed.
        super.onDestroy();
        PlatformApp application = (PlatformApp) getApplication();
        application.removeActivityStore(this);
    }
}
