/*
 * Shows up to nine service icons in a grid, followed by one cell that leads to the full service
 * list. setData stores the services and an optional config object for that last cell, then
 * refreshes the grid. The anonymous adapter built in initView sizes each cell from the screen
 * width, binds either a service or the last cell by position, and sets a new click listener on
 * every bind. Service clicks go to DataLoader.openNativeOrThirdWeb with the item, and the last
 * cell starts ServicesMoreListActivity.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.ServicesMoreListActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页之服务模块，用于显示服务模块的Item图标，最后一项为“全部”入口。
 * 点击服务时使用DataLoader.getInstance().openNativeOrThirdWeb方法打开。
 */
public class HomepageServiceModuleView extends FrameLayout {
    /**
     * 当前item的Layout高度
     */
    int mItemHright = 0;
    /**
     * Grid的Adapter
     */
    ContentAdapter mAdapter;
    /**
     * 此View的内部布局的根view
     */
    ViewGroup mGroupView;
    /**
     * 此View内部布局的Grid
     */
    StaticGridView mGridView;


    /**
     * 传过来的数据
     */
    JSONArray mDataList;

    /**
     * 传过来的公共模块配置信息
     */
    JSONObject mCampusMore;

    /**
     * 创建对象
     *
     * @param context context对象
     */
    public HomepageServiceModuleView(Context context) {
        super(context);

        initView(context);
    }

    /**
     * 创建对象
     *
     * @param context context对象
     * @param attrs   xml中定义属性的集合
     */
    public HomepageServiceModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 获取item的高度
     *
     * @param context context对象
     * @return View 的高
     */
    private int getItemHeight(Context context) {
        // The height is computed once and cached, with 0 meaning not yet computed. It is a fifth
        // of the width left after 20 dp, plus 10 dp. For example, on a 1080 px screen where 20 dp
        // is 60 px and 10 dp is 30 px: (1080 - 60) / 5 + 30 = 234 px.
        if (mItemHright == 0) {
            int winWidth = context.getResources().getDisplayMetrics().widthPixels;
            mItemHright = (int) (((winWidth - Utils.dipToPixels(context, 20)) / 5.0 + Utils.dipToPixels(context, 10)));
        }
        return mItemHright;
    }

    public void setData(JSONArray data, JSONObject campusMore) {
        this.mDataList = data;
        this.mCampusMore = campusMore;

        // Only refreshes the grid; both values are read again at the next bind and the next click.
        onNotify();
    }

    /**
     * 通知数据更新
     */
    public void onNotify() {
        // mAdapter is assigned in initView, which both constructors call.
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    /**
     * 取得Item个数，最多9个服务加一个“全部”
     *
     * @return Item个数
     */
    private int getAdapterCount() {
        // The last cell is always the all-services entry. No services gives 1 cell, 4 services
        // give 5, and 9 or more give 10, so services beyond the ninth are not shown.
        return mDataList == null || mDataList.length() <= 0 ? 1
                : (mDataList.length() >= 9 ? 10 : mDataList.length() + 1);
    }

    /**
     * 初始化布局
     *
     * @param context 上下文参数
     */
    private void initView(final Context context) {
        // Because this view is the root, mGroupView is the view itself, and the grid is found
        // among the inflated children.
        mGroupView = (ViewGroup) View
                .inflate(context, R.layout.group_unlinkage_homepage_service, this);
        mGridView = (StaticGridView) mGroupView.findViewById(R.id.gridview);
        mGridView.setAdapter(mAdapter = new ContentAdapter() {
            @Override
            public int getCount() {
                return getAdapterCount();
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.itemcell_unlinkage_homepage_service, null);
                    // Every new cell gets the same cached height, so all rows are equally tall
                    // whatever their icons.
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getItemHeight(context)));
                }

                // The last position is the all-services cell. Setting background 0 clears a
                // background left on a recycled cell.
                if (position == getAdapterCount() - 1) {
                    //item 应该是 更多图标
                    convertView.findViewById(R.id.img).setBackgroundResource(0);

                    // A config with a non-empty "image" replaces the default icon and label with
                    // its own image and "resourceName".
                    if (mCampusMore != null && mCampusMore.optString("image").length() > 0) {
                        ImageLoader.getInstance().displayImage(mCampusMore.optString("image"), (ImageView) convertView.findViewById(R.id.img), ImageLoaderConfigs.displayImageOptionsRoundServices);
                        ((TextView) convertView.findViewById(R.id.tv_name)).setText(mCampusMore.optString("resourceName"));
                    } else {
                        // A recycled service cell drops its service image, which would cover the icon.
                        ImageLoader.getInstance().cancelDisplayTask((ImageView) convertView.findViewById(R.id.img));
                        ((ImageView) convertView.findViewById(R.id.img)).setImageDrawable(null);
                        convertView.findViewById(R.id.img).setBackgroundResource(R.drawable.home_icon_all);
                        ((TextView) convertView.findViewById(R.id.tv_name)).setText(R.string.unlinkage_homeservice_all);
                    }
                } else {
                    //Item 应该是 相应服务图标
                    JSONObject data = mDataList.optJSONObject(position);

                    if (data != null) {
                        // Clears the all-services background a recycled cell may still carry, so
                        // only the loaded service image shows.
                        convertView.findViewById(R.id.img).setBackgroundResource(0);

                        ImageLoader.getInstance().displayImage(data.optString("image"), (ImageView) convertView.findViewById(R.id.img), ImageLoaderConfigs.displayImageOptions);
                        ((TextView) convertView.findViewById(R.id.tv_name)).setText(data.optString("name"));
                    }
                }
                //单击事件，使用当前的position作为判定标准
                convertView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // position is the value captured at bind time, while mAdapter.getCount()
                        // is read at click time and equals getAdapterCount at that moment.
                        if (position == mAdapter.getCount() - 1) {
                            //跳全部服务
                            Intent intent = new Intent(context, ServicesMoreListActivity.class);
                            // The title extra is the string resource id as an int, not the text
                            // itself.
                            intent.putExtra("title", R.string.unlinkage_homeservice_all);
                            intent.putExtra("hotType", "1");
                            context.startActivity(intent);
                        } else {
                            //跳服务
                            if (mDataList == null || mDataList.length() == 0) return;
                            JSONObject data = mDataList.optJSONObject(position);

                            if (data == null) return;
                            DataLoader.getInstance().openNativeOrThirdWeb(context, data, false);
                        }
                    }
                });

                return convertView;
            }
        });
    }

}
