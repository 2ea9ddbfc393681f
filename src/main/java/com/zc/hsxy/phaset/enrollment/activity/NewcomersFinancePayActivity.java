/*
 * Shows whether a new student's finance payment step is finished. onCreate hides the content and
 * requests the enrolment item using the intent's id and code. taskFinished stores the reply's
 * "item", retitles the screen with the item's name and calls init. init picks the first-line text
 * and the background from completeStatus and the NewcomersType extra, then shows the explanation
 * text.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.NewcomersType;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import org.json.JSONObject;

public class NewcomersFinancePayActivity extends BaseActivity {
    /**
     * The reply's "item" object; init does nothing while it is null.
     */
    private JSONObject itemJsonObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newcomers_enrollment_finance_pay);
        findViewById(R.id.all_view).setVisibility(View.GONE);

        setTitleText(getIntent().getStringExtra("title"));
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiGetEnrol, DataLoader.getInstance().getEnrolGetEnrolParams(getIntent().getStringExtra("id"), getIntent().getStringExtra("code")), this);
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
        super.taskFinished(taskType, result, isSuccess);
        // The dialog is dismissed first. A null result is ignored, and an Error result's message
        // is shown as a toast.
        removeDialogCustom();
        if (result == null)
            return;
        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (taskType) {
            case TaskOrMethod_ApiGetEnrol:
                if (result instanceof JSONObject) {
                    JSONObject resultData = (JSONObject) result;
                    if (resultData.has("item")) {
                        itemJsonObj = resultData.optJSONObject("item");
                    }
                }
                // The item's name, when present, replaces the title taken from the intent.
                if (itemJsonObj != null && itemJsonObj.has("name")) {
                    setTitleText(itemJsonObj.optString("name"));
                }

                init();
                // Content is shown even when init returned early.
                findViewById(R.id.all_view).setVisibility(View.VISIBLE);
                break;
        }
    }

    private void init() {
        if (itemJsonObj == null) {
            return;
        }
        // Null when the extra is missing, in which case the finance wording is used.
        NewcomersType newType = (NewcomersType) getIntent().getSerializableExtra("type");
        // A missing completeStatus reads as 0, meaning not finished. Other values leave the first
        // line and the background unchanged.
        int completeStatus = itemJsonObj.optInt("completeStatus");
        switch (completeStatus) {
            case 0://未完成
                // Types HS_002 and HSEJ_001 get the card wording; every other type, and a null
                // one, gets the finance wording.
                if (newType != null && (newType == NewcomersType.Type_HS_002)|| newType == NewcomersType.Type_HSEJ_001) {
                    ((TextView) findViewById(R.id.tv_first_line)).setText(R.string.enrol_fanka_no_finish_text);
                } else {
                    ((TextView) findViewById(R.id.tv_first_line)).setText(R.string.enrol_finance_pay_no_finish_text);
                }

                findViewById(R.id.ll_finance_pay).setBackgroundResource(R.drawable.bg_enrol_info_no);
                break;
            case 1://已完成
                if (newType != null && (newType == NewcomersType.Type_HS_002 || newType == NewcomersType.Type_HSEJ_001)) {
                    ((TextView) findViewById(R.id.tv_first_line)).setText(R.string.enrol_fanka_finish_text5);
                } else {
                    ((TextView) findViewById(R.id.tv_first_line)).setText(R.string.enrol_finance_pay_finish_text4);
                }
                findViewById(R.id.ll_finance_pay).setBackgroundResource(R.drawable.bg_enrol_info_finish);
                // RESULT_OK tells the caller that this step is done.
                setResult(Activity.RESULT_OK);
                break;
            // Status 2 shows the card text for every type, with the not-finished background.
            case 2:
                ((TextView) findViewById(R.id.tv_first_line)).setText(R.string.enrol_fanka_no_finish_text2);
                findViewById(R.id.ll_finance_pay).setBackgroundResource(R.drawable.bg_enrol_info_no);
                break;
        }
        ((TextView) findViewById(R.id.tv_hint)).setText(itemJsonObj.optString("explain"));
    }
}
