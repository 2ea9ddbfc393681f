/*
 * Shows a titled grid of leave-school service modules and opens the screen that matches each
 * module's type when it is tapped. initView inflates the layout into this frame. It also wires a
 * grid adapter and a click listener, and both read mDataList, which stays null until setData
 * supplies a list. setData toggles visibility and asks the adapter to redraw, so the cells and the
 * click handler work from the same list. setTitle only changes the heading text.
 */
package com.zc.hsxy.leave_school.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.DefineHandler;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.util.Utils;
import com.zc.hsxy.OnlineConsultActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.leave_school.LeaveSchoolServiceListActivity;
import com.zc.hsxy.leave_school.entity.LeaveSchoolHomeEntity;

import java.util.List;

public class LeaveSchoolModelView extends FrameLayout {
    /**
     * Shared by the adapter and the click listener. It is null until setData is first called, and
     * getCount treats that as an empty grid.
     */
    List<LeaveSchoolHomeEntity.Modules> mDataList;
    ContentAdapter mGridAdapter;
    StaticGridView mGridView;
    View mGroupView;
    Context mContext;

    public LeaveSchoolModelView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public LeaveSchoolModelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // With this frame passed as root, the layout is attached here and the returned view is
        // this frame itself. That is why hiding mGroupView in setData hides the whole component.
        mGroupView = ViewGroup.inflate(context, R.layout.group_leave_school_grid, this);
        mGridView = (StaticGridView) mGroupView.findViewById(R.id.gridview);
        mGridView.setAdapter(mGridAdapter = new ContentAdapter() {

            @Override
            public int getCount() {
                if (mDataList != null && mDataList.size() > 0) {
                    return mDataList.size();
                } else {
                    return 0;
                }
            }

            @Override
            public View getView(int position, View cView, ViewGroup arg2) {
                if (cView == null) {
                    // Recycled cells are reused and only a missing one is inflated. The icon and
                    // label are overwritten below on every call, so a reused cell never keeps
                    // stale content from another module.
                    cView = ViewGroup.inflate(mContext, R.layout.itemcell_newphase_service, null);
                }
                LeaveSchoolHomeEntity.Modules modules = mDataList.get(position);
                if (modules != null) {
                    ImageLoader.getInstance().displayImage(modules.getIcon(), (ImageView) cView.findViewById(R.id.imageview_icon), ImageLoaderConfigs.displayImageOptionsRoundServices);
                    String s = modules.getName();
                    if (!Utils.isTextEmpty(s)) {
                        // Names longer than five characters are cut and marked. For example, a
                        // seven-character name keeps its first five characters plus "...". A null
                        // or empty name is set unchanged.
                        if (s.length() > 5) {
                            s = s.substring(0, 5) + "...";
                        }
                    }
                    ((TextView) cView.findViewById(R.id.tv_name)).setText(s);
                }
                return cView;
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that arrive before any data is set, or after an empty list, are ignored.
                if (mDataList == null || mDataList.size() == 0) {
                    return;
                }
                LeaveSchoolHomeEntity.Modules modules = mDataList.get(position);
                Intent intent = null;
                // Type "1" opens the web page keyed by the module id, "2" opens the service list
                // and "zxzx" opens online consulting. Any other type leaves intent null, so the
                // tap does nothing.
                switch (modules.getType()) {
                    case "1":
                        intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtra("title", modules.getName());
                        intent.putExtra("leaveSchoolId", modules.getId());
                        break;
                    case "2":
                        // This branch starts its screen directly and leaves intent null. The cast
                        // requires the view's context to be an Activity.
                        LeaveSchoolServiceListActivity.startActivity((Activity) mContext, modules.getName(), modules.getId());
                        break;
                    case "zxzx":
                        intent = new Intent(mContext, OnlineConsultActivity.class);
                        intent.putExtra("title", modules.getName());
                        intent.putExtra("resourceType", 13);
                        intent.putExtra("typeNum", DefineHandler.QAType_LXBL);
                        intent.putExtra("fromLxbl_Rxbl", true);
                        break;
                }
                if (intent != null) {
                    mContext.startActivity(intent);
                }
            }
        });
    }

    public void setTitle(String title) {
        if (mGroupView == null) {
            return;
        }
        ((TextView) mGroupView.findViewById(R.id.textview_name)).setText(title);
    }

    public void setData(List<LeaveSchoolHomeEntity.Modules> mDataList) {
        this.mDataList = mDataList;
        // An empty list hides the whole component instead of showing an empty grid with its title.
        if (this.mDataList.size() == 0) {
            mGroupView.setVisibility(GONE);
        } else {
            mGroupView.setVisibility(VISIBLE);
        }
        // The adapter reads mDataList on each call, so this redraw picks up the new list.
        if (mGridAdapter != null) {
            mGridAdapter.notifyDataSetChanged();
        }
    }

}
