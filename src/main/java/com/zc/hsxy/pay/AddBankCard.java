/*
 * Lets the user pick a bank from a server-supplied list and submit a cardholder name and card
 * number to bind a card. onCreate shows a progress dialog and requests the bank list. taskFinished
 * is the shared callback for both requests: it clears the dialog, then either rebuilds the bank
 * rows or, once the card is added, returns RESULT_OK and closes. The selected bank's id is held in
 * the id field. It is set to the first row when the list is drawn, changed by row taps, and sent
 * with the add request.
 */
package com.zc.hsxy.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付 添加银行卡
 */
public class AddBankCard extends BaseActivity implements View.OnClickListener {
    /**
     * Id of the currently selected bank. It stays null until the bank list has drawn at least one
     * row.
     */
    private String id;
    private String bankName;
    /**
     * Latest bank list from the server, kept so upDataBankCard can rebuild the rows from it.
     */
    private JSONArray mJSONarr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_add_bankcard);
        setTitleText(R.string.pay_add_bank_card_title);

        // The dialog is dismissed in taskFinished when the bank list response arrives.
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_PayCostBankList, null, this);

        initView();
        initData();
    }


    //绑定控件
    private void initView() {
        findViewById(R.id.btn_add_bank_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_name)).getText().toString())) {
                    Toast.makeText(AddBankCard.this, "姓名不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_card_num)).getText().toString())) {
                    Toast.makeText(AddBankCard.this, "卡号不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                // The card number must be 16 to 21 characters long, inclusive: 15 characters is
                // rejected and 19 is accepted. Only the length is checked here, not which
                // characters were typed.
                if (((EditText) findViewById(R.id.et_card_num)).getText().toString().length() < 16 || ((EditText) findViewById(R.id.et_card_num)).getText().toString().length() > 21) {
                    Toast.makeText(AddBankCard.this, "请输入正确卡号", Toast.LENGTH_LONG).show();
                    return;
                }
                // The fields are read again and sent together with the currently selected bank id.
                showDialogCustom(1001);
                String name = ((EditText) findViewById(R.id.et_name)).getText().toString();
                String cardNum = ((EditText) findViewById(R.id.et_card_num)).getText().toString();
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_PayCostAddBankCard, DataLoader.getInstance().PayCostAddBankCard(id, name, cardNum), AddBankCard.this);
            }
        });
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
        super.taskFinished(taskType, result, isSuccess);
        // This runs before the null and error checks, so the progress dialog is cleared for every
        // response.
        removeDialogCustom();
        if (result == null) {
            return;
        }
        // An Error result shows its message, and the screen stays open for another try.
        if (result instanceof Error) {
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (taskType) {
            case TaskOrMethod_PayCostBankList:
                if (result instanceof JSONObject) {
                    JSONObject json = (JSONObject) result;
                    // A response without items leaves the earlier list in place, and the redraw
                    // below is skipped.
                    if (json.has("items")) {
                        mJSONarr = json.optJSONArray("items");
                    }

                }
                if (mJSONarr != null)
                    upDataBankCard();
                break;
            case TaskOrMethod_PayCostAddBankCard:
                // A successful add closes the screen and reports RESULT_OK to the calling screen.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }


    private void upDataBankCard() {
        ((LinearLayout) findViewById(R.id.bank_card_group)).removeAllViews();
        // Rows are cleared before this guard, so an empty list leaves the group with no rows.
        if (mJSONarr == null || mJSONarr.length() <= 0) {
            return;
        }
        for (int i = 0; i < mJSONarr.length(); i++) {
            RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pay_bank_card_item, null);
            JSONObject json = mJSONarr.optJSONObject(i);
            // The first bank is preselected: its id and name go into the fields, and its row shows
            // the checked marker.
            if (i == 0) {
                id = json.optString("id");
                bankName = json.optString("name");
                layout.findViewById(R.id.image_select).setBackgroundResource(R.drawable.pay_icon_gou_per);
            }
            // Each row carries its bank id as its tag, so the click handler can recover the id
            // without the JSON.
            layout.setTag(json.optString("id"));
            if (json != null) {
                if (!Utils.isTextEmpty(json.optString("name"))) {
                    ((TextView) layout.findViewById(R.id.bank_name)).setText(json.optString("name"));
                }
                if (!Utils.isTextEmpty(json.optString("image"))) {
                    ImageLoader.getInstance().displayImage(json.optString("image"), ((ImageView) layout.findViewById(R.id.bank_icon)), ImageLoaderConfigs.displayImageOptionsBg);
                }
            }
            // The last row hides its divider line.
            if (i == mJSONarr.length() - 1) {
                layout.findViewById(R.id.line).setVisibility(View.GONE);
            }
            ((LinearLayout) findViewById(R.id.bank_card_group)).addView(layout);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order matters here. defultState resets every marker before the tapped row is
                    // checked, which leaves exactly one row checked.
                    id = (String) v.getTag();
                    defultState();
                    v.findViewById(R.id.image_select).setBackgroundResource(R.drawable.pay_icon_gou_per);
                    bankName = ((TextView) v.findViewById(R.id.bank_name)).getText().toString();
                }
            });
        }
    }

    //默认背景
    private void defultState() {
        // Walks every row in bank_card_group and sets its marker to the unchecked image.
        for (int i = 0; i < ((LinearLayout) findViewById(R.id.bank_card_group)).getChildCount(); i++) {
            View layout = ((LinearLayout) findViewById(R.id.bank_card_group)).getChildAt(i);
            layout.findViewById(R.id.image_select).setBackgroundResource(R.drawable.pay_icon_yuan_nor);

        }
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {

    }


}
