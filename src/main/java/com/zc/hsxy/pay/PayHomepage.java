/*
 * Shows the payment center home. Every onResume sends the PayHomePage request. taskFinished keeps
 * the reply's item object, and initView fills the banner image and the pending pay and refund
 * badges from it. Click listeners are attached only in initView, after a reply carrying item.
 * Clicks open the pay list, the same list in refund mode, a web page from the item's url, or the
 * add-bank-card screen.
 */
package com.zc.hsxy.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.WebViewActivity;

import org.json.JSONObject;

/**
 * 缴费中心
 */
public class PayHomepage extends BaseActivity implements View.OnClickListener {

    /**
     * mJSONObj is replaced on each successful reload. It stays null until the first one, and
     * becomes null when item holds no object.
     */
    private JSONObject mJSONObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_headquarters);
        setTitleText(R.string.pay_homepage_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate fetches the counts again each time the screen
        // returns to view.
        initData();
    }

    private void initView() {
        // Listeners are set before the null check, so the entries respond even when item was not
        // an object.
        findViewById(R.id.framelayout_my_pay).setOnClickListener(this);
        findViewById(R.id.framelayout_my_refund).setOnClickListener(this);
        findViewById(R.id.my_check).setOnClickListener(this);
        findViewById(R.id.add_bank_card).setOnClickListener(this);

        if (mJSONObj == null) {
            return;
        }
        if (mJSONObj.has("image")) {// 顶部图片
            ImageLoader.getInstance().displayImage(mJSONObj.optString("image"),
                    (ImageView) findViewById(R.id.image_pay_home), ImageLoaderConfigs.displayImageOptionsBg);
        }
        // A badge shows only for a nonzero count. pay_count 3 shows "3", while 0, a missing key or
        // a non-numeric value hides the badge, since optInt then returns 0.
        if (mJSONObj.has("pay_count") && mJSONObj.optInt("pay_count") != 0) {// 待缴费数量
            ((TextView) findViewById(R.id.tv_pay_count)).setText(mJSONObj.optString("pay_count"));
            findViewById(R.id.tv_pay_count).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_pay_count).setVisibility(View.GONE);
        }
        if (mJSONObj.has("refund_count") && mJSONObj.optInt("refund_count") != 0) {// 待退费数量
            ((TextView) findViewById(R.id.tv_refund_count)).setText(mJSONObj.optString("refund_count"));
            findViewById(R.id.tv_refund_count).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_refund_count).setVisibility(View.GONE);
        }
    }

    // 请求数据
    private void initData() {
        // taskFinished removes this dialog for every outcome.
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_PayHomePage, null, PayHomepage.this);
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
        super.taskFinished(taskType, result, isSuccess);
        removeDialogCustom();

        if (null == result) {
            return;
        }
        // An error only shows a toast; mJSONObj and the views keep what the last successful load
        // set.
        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            switch (taskType) {
                case TaskOrMethod_PayHomePage: // 缴费中心首页
                    if (result instanceof JSONObject) {
                        JSONObject jsonObj = (JSONObject) result;
                        if (jsonObj.has("item")) {
                            mJSONObj = jsonObj.optJSONObject("item");
                            initView();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.framelayout_my_pay:
                startActivity(new Intent(PayHomepage.this, WaitPayCenterNewList.class));
                break;
            case R.id.framelayout_my_refund:
                Intent intent = new Intent(PayHomepage.this, WaitPayCenterNewList.class);
                // The refund entry opens the same list as the pay entry, told apart only by the
                // isRefund extra.
                intent.putExtra("isRefund", true);
                startActivity(intent);
                break;
            case R.id.my_check:
                Intent intent1 = new Intent(this, WebViewActivity.class);
                // initView attaches this listener after a response, but "item" may have held no
                // object, leaving mJSONObj null.
                String url = mJSONObj != null ? mJSONObj.optString("url") : "";
                if (url.length() > 0) {
                    intent1.putExtra("url", url);
                    startActivity(intent1);
                }
                break;
            case R.id.add_bank_card:
                startActivityForResult(new Intent(this, AddBankCard.class), 1);
                break;
        }
    }

}
