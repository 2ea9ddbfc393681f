/*
 * Draws a small bar with an item's type label, date and view count, and decides what the label
 * says from the exact class of the context it was built with. initView inflates the bar's layout
 * into the bar itself. setData fills the three text views from one JSON item, and hidePageViews
 * can hide the count area. Online teaching screens get a fixed video label, the raw "uploadDate"
 * and "pageViews"; other screens get a per-screen label, a friendlyTime date from "createDate" and
 * the "pageView" count.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elmevia.FrameActivity;
import com.util.Utils;
import com.zc.hsxy.InformationActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.survey.SurveyHomeActivity;
import com.zc.hsxy.teaching_center.OnlineTeachingDownloadListActivity;
import com.zc.hsxy.teaching_center.OnlineTeachingListActivity;
import com.zc.hsxy.teaching_center.OnlineTeachingSearchActivity;
import com.zc.hsxy.teaching_center.TeachingCenterHomeActivity;

import org.json.JSONObject;

/**
 * 首页Item类型检视条，负责检视显示Item的类型，时间，浏览数，配合不同的Context显示不同的东西
 * Context为资讯界面时，其可能为热点或紧急,此时需要特殊显示
 */
public class HomePageTypeBar extends FrameLayout {
    /**
     * 上下文
     */
    Context mContext;
    /**
     * 内部布局的GroupView封装了不同的TextView显示类型
     */
    ViewGroup mGroupView;

    /**
     * 构建实例
     *
     * @param context
     */
    public HomePageTypeBar(Context context) {
        super(context);

        initView(context);
    }

    /**
     * 构建实例
     *
     * @param context
     * @param attrs
     */
    public HomePageTypeBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }


    /**
     * 创建时调用。主要用于实例View并添加到布局
     *
     * @param context context对象
     */
    private void initView(Context context) {
        this.mContext = context;

        // Because this bar is passed as the root, the layout is attached to it and View.inflate
        // returns the root itself. So mGroupView is this bar, and later lookups search the
        // inflated children.
        mGroupView = (ViewGroup) View.inflate(context, R.layout.group_unlinkage_itemtype_date_num, this);
    }

    /**
     * 隐藏浏览次数的区域
     */
    public void hidePageViews() {
        // setData never shows this area again, so once hidden it stays hidden for the life of the
        // bar.
        mGroupView.findViewById(R.id.ll_pageviews).setVisibility(View.GONE);
    }

    /**
     * 设置数据
     *
     * @param data 数据
     */
    public void setData(JSONObject data) {
        if (mGroupView == null || data == null) return;

        // getClass() equality only matches these exact classes, so a subclass of any of them falls
        // through to the later branches.
        if (mContext.getClass() == OnlineTeachingListActivity.class
                || mContext.getClass() == OnlineTeachingSearchActivity.class || mContext.getClass() == OnlineTeachingDownloadListActivity.class) {
            //在线教学列表显示视频类型
            mGroupView.findViewById(R.id.tv_type).setVisibility(View.VISIBLE);
            ((TextView) mGroupView.findViewById(R.id.tv_type)).setText(R.string.online_teaching_video);
            ((TextView) mGroupView.findViewById(R.id.tv_date)).setText(data.optString("uploadDate"));
            ((TextView) mGroupView.findViewById(R.id.tv_num)).setText(data.optInt("pageViews", 0) + "");
            // Returning here skips the friendlyTime date and the "pageView" count set at the end
            // of the method.
            return;
        }


        // The label is hidden first so that a bar reused for another item does not keep an old
        // label. This matters in the branches that leave the label hidden, such as hotUrgent 0
        // under InformationActivity, or TeachingCenterHomeActivity.
        mGroupView.findViewById(R.id.tv_type).setVisibility(View.GONE);
        if (mContext.getClass() == InformationActivity.class) {
            int hotUrgent = data.optInt("hotUrgent", 0);
            switch (hotUrgent) {
                case 1:
                    mGroupView.findViewById(R.id.tv_type).setVisibility(View.VISIBLE);
                    ((TextView) mGroupView.findViewById(R.id.tv_type)).setText(R.string.notify_urgency);
                    break;
                case 2:
                    mGroupView.findViewById(R.id.tv_type).setVisibility(View.VISIBLE);
                    ((TextView) mGroupView.findViewById(R.id.tv_type)).setText(R.string.notify_hot);
                    break;
            }
        } else if (mContext.getClass() == FrameActivity.class) {
            // In this screen the label is always shown: 1 shows urgent, 2 shows hot, and any other
            // value shows the item's "ownerResourceName".
            mGroupView.findViewById(R.id.tv_type).setVisibility(View.VISIBLE);
            int hotUrgent = data.optInt("hotUrgent", 0);
            switch (hotUrgent) {
                case 1:
                    mGroupView.findViewById(R.id.tv_type).setVisibility(View.VISIBLE);
                    ((TextView) mGroupView.findViewById(R.id.tv_type)).setText(R.string.notify_urgency);
                    break;
                case 2:
                    mGroupView.findViewById(R.id.tv_type).setVisibility(View.VISIBLE);
                    ((TextView) mGroupView.findViewById(R.id.tv_type)).setText(R.string.notify_hot);
                    break;
                default:
                    ((TextView) mGroupView.findViewById(R.id.tv_type)).setText(data.optString("ownerResourceName"));
                    break;
            }
        } else if (mContext.getClass() == SurveyHomeActivity.class) {
            mGroupView.findViewById(R.id.tv_type).setVisibility(View.VISIBLE);
            ((TextView) mGroupView.findViewById(R.id.tv_type)).setText(R.string.unlinkage_hometype_survey);
        } else if (mContext.getClass() == TeachingCenterHomeActivity.class) {
            //教学中心不显示类型
        } else {
            // Any other context shows the item's "ownerResourceName", which is an empty string
            // when the key is missing.
            mGroupView.findViewById(R.id.tv_type).setVisibility(View.VISIBLE);
            ((TextView) mGroupView.findViewById(R.id.tv_type)).setText(data.optString("ownerResourceName"));
        }

        ((TextView) mGroupView.findViewById(R.id.tv_date)).setText(Utils.friendlyTime(mContext, data.optLong("createDate")));
        ((TextView) mGroupView.findViewById(R.id.tv_num)).setText(data.optInt("pageView", 0) + "");
    }
}
