/*
 * Renders one exam question with its text, a single- or multiple-choice label, and one
 * OnlineExamCheckView per option stacked in group_check 20dp apart. A click on an option changes
 * the isCheck values in the question's option objects directly. It then updates the icons through
 * the mOnlineExamCheckView array and reports the changed option to the listener. isReadOnly has to
 * be set before setData, since it is copied into each option view when that view is created.
 */
package com.zc.hsxy.teaching_center.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.teaching_center.adapter.OnlineExamPagerAdapter;
import com.zc.hsxy.teaching_center.entity.OnlineExamEntity;

import java.util.List;

//在线考试列表子项view
public class OnlineExamListCellView extends LinearLayout {
    private Context mContext;
    private View mConvertView;
    private LinearLayout mGroupCheck;
    /**
     * Indexed the same as the question's option list, which lets the click handler reach the view
     * for each option by position.
     */
    private OnlineExamCheckView[] mOnlineExamCheckView;
    //当前的问题
    private OnlineExamEntity.QuestionBean mQuestionBean;
    //传递的监听
    private OnlineExamPagerAdapter.OnExamCheckListener mOnExamCheckListener;
    public boolean isReadOnly = false;

    public OnlineExamListCellView(Context context) {
        super(context);
        initView(context);
    }

    public OnlineExamListCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        mConvertView = View.inflate(context, R.layout.listcell_online_exam, null);
        mGroupCheck = (LinearLayout) mConvertView.findViewById(R.id.group_check);
        addView(mConvertView);
    }

    public void setData(Context context, OnlineExamEntity.QuestionBean questionBean, OnlineExamPagerAdapter.OnExamCheckListener onExamCheckListener) {
        if (questionBean == null || mConvertView == null) {
            return;
        }

        this.mQuestionBean = questionBean;
        this.mOnExamCheckListener = onExamCheckListener;

        TextView tv = (TextView) mConvertView.findViewById(R.id.tv_question_title);
        tv.setText(questionBean.getProblem());	//问题
        TextView tv_type = (TextView) mConvertView.findViewById(R.id.tv_type);

        // Type 1 is shown as multiple choice; every other value is shown and handled as single
        // choice.
        if (questionBean.getType() == 1) {
            tv_type.setTextColor(Color.parseColor("#0db788"));
            tv_type.setText(mContext.getString(R.string.multi_question));	//多选
            tv_type.setBackgroundResource(R.drawable.shape_online_exam_multi);
        } else {
            tv_type.setTextColor(Color.parseColor("#dd504f"));
            tv_type.setText(mContext.getString(R.string.single_question));	//单选
            tv_type.setBackgroundResource(R.drawable.shape_online_exam_single);    //根据type设置颜色或内容

        }

        //循环渲染每个选项

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = Utils.dipToPixels(context, 20);

        // Clears the option views of an earlier question, since the same cell can be bound again.
        mGroupCheck.removeAllViewsInLayout();
        if (questionBean != null && questionBean.getOptions().size() > 0) {
            mOnlineExamCheckView = new OnlineExamCheckView[questionBean.getOptions().size()];
            for (int i = 0; i < questionBean.getOptions().size(); i++) {
                //选项
                OnlineExamEntity.QuestionBean.OptionsBean optionsBean = questionBean.getOptions().get(i);

                // Each option view gets the current isReadOnly, and it starts checked when the
                // option's isCheck is 1.
                mOnlineExamCheckView[i] = new OnlineExamCheckView(context, isReadOnly);
                mOnlineExamCheckView[i].setData(optionsBean, optionsBean.getIsCheck() == 1, mOnExamCheckListener);

                if (!isReadOnly) {
                    //非只读时可点击
                    mOnlineExamCheckView[i].setOnClickListener(new OnOptionsClick(optionsBean));
                } else {
                    // Read-only rows get no listener, so taps on them do nothing.
                    mOnlineExamCheckView[i].setOnClickListener(null);
                }


                mGroupCheck.addView(mOnlineExamCheckView[i], params);
            }
        }

    }

    /**
     * Click handler bound to one option object, the same object held in the question's option
     * list, so its changes are seen by anyone holding that list.
     */
    class OnOptionsClick implements OnClickListener {
        private OnlineExamEntity.QuestionBean.OptionsBean optionsBean;

        public OnOptionsClick(OnlineExamEntity.QuestionBean.OptionsBean optionsBean) {
            this.optionsBean = optionsBean;
        }

        @Override
        public void onClick(View v) {
            //如果是单选题，先清除其他选项
            if (mQuestionBean != null && mQuestionBean.getType() != 1) {
                List<OnlineExamEntity.QuestionBean.OptionsBean> optionsBeanList = mQuestionBean.getOptions();
                for (int i = 0; i < optionsBeanList.size(); i++) {
                    optionsBeanList.get(i).setIsCheck(0);
                    mOnlineExamCheckView[i].setCheckStatu(false);
                }
            }
            //反转状态
            optionsBean.setIsCheck(optionsBean.getIsCheck() == 1 ? 0 : 1);
            ((OnlineExamCheckView) v).setCheckStatu(optionsBean.getIsCheck() == 1);
            // Called on every click, so the listener must be non-null whenever the cell is not
            // read-only.
            mOnExamCheckListener.onCheckChange(optionsBean);
        }
    }

}
