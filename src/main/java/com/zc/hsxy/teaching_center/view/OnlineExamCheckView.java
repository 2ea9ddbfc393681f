/*
 * Shows one answer option of an exam question as a check icon and a text label, inflated from a
 * layout. In read-only mode the icon is not clickable and shows the answer result. Otherwise it
 * shows checked or unchecked, and setCheckStatu lets the owning list switch the icon after a click
 * without rebinding the text. isReadOnly must come through the constructor, because initSurveyView
 * reads it once.
 */
package com.zc.hsxy.teaching_center.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.hsxy.R;
import com.zc.hsxy.teaching_center.adapter.OnlineExamPagerAdapter;
import com.zc.hsxy.teaching_center.entity.OnlineExamEntity;

//考试答案选项
public class OnlineExamCheckView extends LinearLayout {
    private View mConvertView;
    /**
     * Only the three-argument constructor sets this; the other two leave it false.
     */
    private boolean isReadOnly = false;

    public OnlineExamCheckView(Context context) {
        super(context);
        initSurveyView(context);
    }

    public OnlineExamCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurveyView(context);
    }

    //true是只读
    public OnlineExamCheckView(Context context, boolean isReadOnly) {
        super(context);
        this.isReadOnly = isReadOnly;
        initSurveyView(context);
    }


    public void initSurveyView(Context context) {
        mConvertView = View.inflate(context, R.layout.listcell_online_exam_check, null);
        addView(mConvertView);
        // Runs after inflation because it needs view_check inside mConvertView.
        updateEnabled();
    }

    public void updateEnabled() {
        if (isReadOnly) {
            //只读
            mConvertView.findViewById(R.id.view_check).setClickable(false);
        }
    }

    //设置选项内容和选中状态
    public void setData(OnlineExamEntity.QuestionBean.OptionsBean optionsBean, boolean isCheck, OnlineExamPagerAdapter.OnExamCheckListener onExamCheckListener) {
        if (optionsBean == null || mConvertView == null) {
            return;
        }

        TextView textView = (TextView) mConvertView.findViewById(R.id.textview_name);
        textView.setText(optionsBean.getOptionValue());

        // In read-only mode the isCheck argument is not used; the option's own isTrue and isCheck
        // values choose the icon. A correct option gets the correct mark whether picked or not. A
        // wrong option that was picked gets the wrong mark, and a wrong one not picked gets an
        // empty box.
        if (isReadOnly) {
            //只读模式：正确选项显示勾，选错的显示叉，其余显示空框
            if (optionsBean.getIsTrue() == 1) {
                //正确题，高亮
                mConvertView.findViewById(R.id.view_check).setBackgroundResource(R.drawable.kaoshi_icon_zhengque);
            } else {
                mConvertView.findViewById(R.id.view_check).setBackgroundResource(
                        optionsBean.getIsCheck() == 1 ? R.drawable.kaoshi_icon_cuowu : R.drawable.kaoshi_icon_kuang);
            }
        } else {
            //普通模式
            mConvertView.findViewById(R.id.view_check).setBackgroundResource(
                    //选中 未选中
                    isCheck ? R.drawable.kaoshi_icon_kuang_per : R.drawable.kaoshi_icon_kuang);
        }

    }

    //设置是否选中状态
    public void setCheckStatu(boolean isCheck) {
        // Changes only the icon; the caller updates the option's isCheck value.
        mConvertView.findViewById(R.id.view_check).setBackgroundResource(
                //选中，未选中
                isCheck ? R.drawable.kaoshi_icon_kuang_per : R.drawable.kaoshi_icon_kuang);

    }

}
