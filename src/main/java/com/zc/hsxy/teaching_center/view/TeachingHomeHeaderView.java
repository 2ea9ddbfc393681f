/*
 * Header for the teaching home list, with a banner on top and a grid of service entries below it.
 * setBannerList feeds the banner and hides it when the list is null or empty. setGridViewList
 * swaps the JSON array that the grid adapter reads from and asks the grid to redraw. Tapping a
 * grid item hands that item's JSON object to DataLoader.openNativeOrThirdWeb. The grid shows
 * nothing until setGridViewList gives it a non-empty array.
 */
package com.zc.hsxy.teaching_center.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset_unlinkage.BannerView;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeachingHomeHeaderView extends FrameLayout {
    Context mContext;
    View mGroupView;
    BannerView mBannerView;
    StaticGridView mServiceView;
    JSONArray mDataList;
    ContentAdapter mGridAdapter;

    public TeachingHomeHeaderView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public TeachingHomeHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        // Passing this as root attaches the inflated layout to the frame and returns the frame, so
        // the lookups below search the whole inflated tree.
        mGroupView = View.inflate(context, R.layout.activity_alumnus_home_headerview, this);
        mBannerView = (BannerView) mGroupView.findViewById(R.id.banner);
        mBannerView.setType(0);
        //设置高度
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBannerView.getLayoutParams();
        params.height = Utils.realUnlinkageBannerHeight(context);
        mBannerView.setLayoutParams(params);

        mServiceView = (StaticGridView) mGroupView.findViewById(R.id.gridview);
        mServiceView.setAdapter(mGridAdapter = new ContentAdapter() {

            @Override
            public int getCount() {
                // Null or empty data gives zero cells, so getView never reads a missing array.
                if (mDataList != null && mDataList.length() > 0)
                    return mDataList.length();
                return 0;
            }

            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                // Recycled cells are reused, and only their image and name are set again.
                if (convertView == null) {
                    convertView = ViewGroup.inflate(mContext,
                            R.layout.itemcell_newphase_service_type, null);
                }

                // optJSONObject returns null for a position that holds no JSON object, and binding
                // is skipped for that cell.
                JSONObject obj = mDataList.optJSONObject(position);
                if (obj != null) {
                    //显示缩略图
                    ImageLoader.getInstance().displayImage(obj.optString("image"), (ImageView) convertView.findViewById(R.id.imageview_icon), ImageLoaderConfigs.displayImageOptionsRoundServices);
                    ((TextView) convertView.findViewById(R.id.tv_name))
                            .setText(obj.optString("name"));

                }

                return convertView;
            }

        });

        mServiceView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Ignores clicks before any data is set, and ignores a position that holds
                        // no JSON object.
                        if (mDataList != null && mDataList.length() != 0) {
                            JSONObject obj = mDataList.optJSONObject(position);
                            if (obj == null)
                                return;
                            DataLoader.getInstance().openNativeOrThirdWeb(
                                    mContext, obj, false);

                        }
                    }

                });
    }

    public void setBannerList(JSONArray bannerList) {

        if (mBannerView != null) {
            // The banner receives the list even when it is null or empty; its visibility then
            // follows whether the list has entries.
            mBannerView.setData(bannerList);

            if (bannerList != null && bannerList.length() != 0) {
                //有数据，显示
                Utils.setViewStatus(mBannerView, View.VISIBLE);
            } else {
                Utils.setViewStatus(mBannerView, View.GONE);
            }
        }
    }

    //设置服务列表
    public void setGridViewList(JSONArray mData) {
        // The array is kept by reference, and the adapter reads it again on the notify below.
        this.mDataList = mData;
        if (mGridAdapter != null) {
            mGridAdapter.notifyDataSetChanged();
        }
    }

    public BannerView getBannerView() {
        return mBannerView;
    }


    public StaticGridView getServiceView() {
        return mServiceView;
    }

}
