/*
 * Hands a pending order to a web payment page. onCreate collects the order fields, and when the
 * user is logged in and the settings hold an h5_pay_url, it builds a parameter map and opens
 * H5PayActivity with that URL. It then finishes whether or not the page was opened. Order fields
 * come from a serialized PayResultEntity extra, or from separate intent extras when that entity is
 * absent. The class also holds a native picker: initPayWay builds rows from payWayCodes, the row
 * taps and setDefaultStatus keep one selection in payType, and onClick forwards that choice to
 * InThePaymentActivity or asks before leaving.
 */
package com.zc.hsxy.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.Configs;
import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.entity.PayResultEntity;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 支付主界面
 */

public class CommodityDetails extends BaseActivity implements View.OnClickListener {

    /**
     * Payment method codes stored as strings. initPayWay parses each one, and only 5, 6, 7 and 8
     * produce a row.
     */
    private String[] payWayCodes;
    /**
     * Code of the method currently selected in the picker; it is sent as payType to
     * InThePaymentActivity.
     */
    private int payType;
    /**
     * Resource type taken from the pay_type extra, defaulting to 0. It selects the orderType and
     * is passed on as resourceType and pay_type.
     */
    private int mPayType;
    private Intent mIntent;
    private String name;
    private String dealNumber;
    private String orderNum;
    private double money;
    private String type;
    private String wait_pay_id;
    private PayResultEntity mPayResultEntity;
    private String pay_show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_way);
        setTitleText(R.string.pay_commodity_details_title);
        mIntent = getIntent();
        mPayType = mIntent.getIntExtra("pay_type", 0);
        // The base context is used below to read the stored user id and token and to show the
        // login toast.
        Context mContext = getBaseContext();
        mPayResultEntity = (PayResultEntity) mIntent.getSerializableExtra("tyfw_entity");
        // An entity extra takes precedence. Its description becomes the name and its type becomes
        // the payment tools, falling back to the pay_show extra when that type is empty.
        if (mPayResultEntity != null) {
            PayResultEntity.PayEntity item = mPayResultEntity.getItem();
            if (item != null) {
                orderNum = item.getOrderNum();
                name = item.getDescription();
                money = item.getMoney();
                pay_show = item.getType();
                if (TextUtils.isEmpty(pay_show) && getIntent() != null && getIntent().hasExtra("pay_show")) {
                    pay_show = getIntent().getStringExtra("pay_show");
                }
            }
        } else {
            // Without an entity, each field comes from its own extra, and a missing money extra
            // gives 0.
            dealNumber = mIntent.getStringExtra("dealNumber");
            orderNum = mIntent.getStringExtra("orderNum");
            name = mIntent.getStringExtra("name");
            money = mIntent.getDoubleExtra("money", 0);
            pay_show = getIntent().getStringExtra("pay_show");
        }

        String order_id = getIntent().getStringExtra("order_id");
        type = getIntent().getStringExtra("type");

        // If the URL is empty or missing, a logged-in user gets no payment page and the screen
        // just closes.
        String h5_pay_url = DataLoader.getInstance().getSettingConfig().optString("h5_pay_url");
        if (DataLoader.getInstance().isLogin()) {
            if (!Utils.isTextEmptyNull(h5_pay_url)) {

                HashMap<String, String> params = new HashMap<>();
                params.put("goodName", name);
                params.put("money", String.valueOf(money));
                params.put("payTools", pay_show);
                // The deal number wins when it is present. For example, with dealNumber null and
                // orderNum "A1", "A1" is sent as orderNum.
                params.put("orderNum", Utils.isTextEmptyNull(dealNumber) ? orderNum : dealNumber);
                params.put("resourceType", String.valueOf(mPayType));

                String orderType = getOrderTypeWithResourceType();
                params.put("orderType", orderType);
                // Order type "4" always sends type, even when it is null. It sends id only when
                // both order_id and type are non-empty.
                if (orderType.equalsIgnoreCase("4")) {
                    if (!Utils.isTextEmptyNull(order_id) && !Utils.isTextEmptyNull(type)) {
                        params.put("id", order_id);
                    }
                    params.put("type", type);
                }
                // The stored user id and token and the client code are added as plain parameters
                // alongside the order fields.
                String userToken = SharedPreferenceHandler.getXPSToken(mContext);
                String userId = SharedPreferenceHandler.getXPSUserId(mContext);
                params.put("XPS-UserId", userId);
                params.put("XPS-UserToken", userToken);
                params.put("XPS-ClientCode", Configs.ClientCode);

                // Utils.appendUrlParams merges the map into the configured URL, and the page is
                // opened with the same resource type.
                H5PayActivity.stratH5PayActivity(this, Utils.appendUrlParams(params, h5_pay_url), mPayType);
            }
        } else {
            Toast.makeText(mContext, R.string.login_notify, Toast.LENGTH_SHORT).show();
        }
        // Every path reaches this line, so the activity closes after starting the web page, after
        // showing the toast, or after doing neither.
        finish();
    }

    /**
     * Maps mPayType to the order type string sent to the web page. For example,
     * PAY_TYPE_GROUP_BUYING gives "1", and any type not listed keeps the default "2".
     */
    private String getOrderTypeWithResourceType() {
        String orderType = "2";
        switch (mPayType) {
            case PayConfigs.PAY_TYPE_COST_DETAIL:
                orderType = "4";
                break;
            case PayConfigs.PAY_TYPE_GROUP_BUYING:
                orderType = "1";
                break;
            case PayConfigs.PAY_TYPE_GOODS_CITY_DEAL:
            case PayConfigs.PAY_TYPE_GOODS_CITY_ORDER:
                orderType = "2";
                break;
            case PayConfigs.PAY_TYPE_COMMON_SERVICE:
            case PayConfigs.PAY_TYPE_COMMON_WORKS:
            case PayConfigs.PAY_TYPE_Alumnus_Donation:
                orderType = "3";
                break;
        }
        return orderType;
    }


    private void initView() {

        ((TextView) findViewById(R.id.tv_pay_name)).setText(name);

        // All three writes target the same text view, so the last non-null value among dealNumber,
        // orderNum and wait_pay_id is the one shown.
        if (dealNumber != null) {
            ((TextView) findViewById(R.id.tv_pay_deal_number)).setText(dealNumber);
        }
        if (orderNum != null) {
            ((TextView) findViewById(R.id.tv_pay_deal_number)).setText(orderNum);
        }
        if (wait_pay_id != null) {
            ((TextView) findViewById(R.id.tv_pay_deal_number)).setText(wait_pay_id);
        }
        ((TextView) findViewById(R.id.tv_pay_money)).setText(getString(R.string.pay_commodity_details_yang) + new DecimalFormat(getString(R.string.pay_commodity_details_format)).format(money));
        ((Button) findViewById(R.id.btn_sure_pay)).setText(getString(R.string.pay_commodity_details_btn_sure) + new DecimalFormat(getString(R.string.pay_commodity_details_format)).format(money) + getString(R.string.pay_commodity_details_btn_yuan));

        // Both the pay button and the back area are handled by onClick below, which switches on
        // the view id.
        findViewById(R.id.btn_sure_pay).setOnClickListener(this);
        findViewById(R.id.group_left).setOnClickListener(this);

    }


    //初始化支持的支付方式
    private void initPayWay() {
        // Each code is handled on its own. A non-numeric code throws NumberFormatException, which
        // is caught and logged so the remaining codes still get rows. Numbers other than 5 to 8
        // add nothing.
        for (int i = 0; i < payWayCodes.length; i++) {
            try {
                int indexNum = Integer.parseInt(payWayCodes[i]);
                View view = null;
                switch (indexNum) {
                    case 5:
                        // Codes 5 and 8 share the bank-card row layout and differ only in icon and
                        // texts.
                        view = LayoutInflater.from(CommodityDetails.this).inflate(R.layout.pay_item_yinhangka_layout, null);
                        view.findViewById(R.id.pic_3).setBackgroundResource(R.drawable.icon_nongshang);
                        ((TextView) view.findViewById(R.id.tv_yinhangka)).setText(R.string.nongshang_bank);
                        ((TextView) view.findViewById(R.id.tv_content)).setText(R.string.nongshang_content);
                        // Each row listener stores its own code, clears every marker through
                        // setDefaultStatus, and then checks the tapped row.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                payType = 5;
                                setDefaultStatus();
                                v.findViewById(R.id.view_yinhangka).setBackgroundResource(R.drawable.pay_icon_gou_per);
                            }
                        });
                        break;
                    case 6:
                        view = LayoutInflater.from(CommodityDetails.this).inflate(R.layout.pay_item_zhifubao_layout, null);
                        view.findViewById(R.id.pic_3).setBackgroundResource(R.drawable.icon_zhifubao);
                        ((TextView) view.findViewById(R.id.tv_yinhangka)).setText(R.string.pay_commodity_details_zhifubao);
                        ((TextView) view.findViewById(R.id.tv_content)).setText(R.string.pay_commodity_details_zhifubao_text);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                payType = 6;
                                setDefaultStatus();
                                v.findViewById(R.id.view_yinhangka).setBackgroundResource(R.drawable.pay_icon_gou_per);
                            }
                        });
                        break;
                    case 7:
                        view = LayoutInflater.from(CommodityDetails.this).inflate(R.layout.pay_item_weixin_layout, null);
                        view.findViewById(R.id.pic_3).setBackgroundResource(R.drawable.icon_weixin);
                        ((TextView) view.findViewById(R.id.tv_yinhangka)).setText(R.string.pay_commodity_details_weixin);
                        ((TextView) view.findViewById(R.id.tv_content)).setText(R.string.pay_commodity_details_weixin_text);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                payType = 7;
                                setDefaultStatus();
                                v.findViewById(R.id.view_yinhangka).setBackgroundResource(R.drawable.pay_icon_gou_per);
                            }
                        });
                        break;
                    case 8:
                        view = LayoutInflater.from(CommodityDetails.this).inflate(R.layout.pay_item_yinhangka_layout, null);
                        view.findViewById(R.id.pic_3).setBackgroundResource(R.drawable.icon_yinhangka);
                        ((TextView) view.findViewById(R.id.tv_yinhangka)).setText(R.string.pay_commodity_details_yinhangka);
                        ((TextView) view.findViewById(R.id.tv_content)).setText(R.string.pay_commodity_details_yinhangka_text);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                payType = 8;
                                setDefaultStatus();
                                v.findViewById(R.id.view_yinhangka).setBackgroundResource(R.drawable.pay_icon_gou_per);
                            }
                        });
                        break;
                }
                if (view != null) {
                    ((LinearLayout) findViewById(R.id.pay_way_all)).addView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The first code is preselected. This assumes child 0 is the row built for payWayCodes[0],
        // which holds only when that code produced a row.
        if (payWayCodes.length > 0) {
            switch (payWayCodes[0]) {
                case "5":
                    payType = 5;
                    ((LinearLayout) findViewById(R.id.pay_way_all)).getChildAt(0).findViewById(R.id.view_yinhangka).setBackgroundResource(R.drawable.pay_icon_gou_per);
                    break;
                case "8":
                    payType = 8;
                    ((LinearLayout) findViewById(R.id.pay_way_all)).getChildAt(0).findViewById(R.id.view_yinhangka).setBackgroundResource(R.drawable.pay_icon_gou_per);
                    break;
                case "6":
                    payType = 6;
                    ((LinearLayout) findViewById(R.id.pay_way_all)).getChildAt(0).findViewById(R.id.view_yinhangka).setBackgroundResource(R.drawable.pay_icon_gou_per);
                    break;
                case "7":
                    payType = 7;
                    ((LinearLayout) findViewById(R.id.pay_way_all)).getChildAt(0).findViewById(R.id.view_yinhangka).setBackgroundResource(R.drawable.pay_icon_gou_per);
                    break;
            }
        }


        // The summary texts and button listeners are set only after the rows have been built.
        initView();
        initData();
    }

    /**
     * Resets the marker in every row of pay_way_all to unchecked. The row listeners call this
     * before checking their own row, so only one row shows as selected.
     */
    private void setDefaultStatus() {
        LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.pay_way_all);
        for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
            View layout = mLinearLayout.getChildAt(i);
            layout.findViewById(R.id.view_yinhangka).setBackgroundResource(R.drawable.pay_icon_yuan_nor);
        }

    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure_pay:

                // Passes the selection and the order fields on. isTybs (default false) and
                // id_groupbuying are copied straight from the incoming intent.
                startActivity(new Intent(CommodityDetails.this, InThePaymentActivity.class).

                        putExtra("pay_type", mPayType).
                        putExtra("isTybs", getIntent().getBooleanExtra("isTybs", false)).
                        putExtra("dealNumber", dealNumber).
                        putExtra("payType", payType).
                        putExtra("name", name).
                        putExtra("orderNum", orderNum).
                        putExtra("money", money).
                        putExtra("id_groupbuying", getIntent().getStringExtra("id_groupbuying")).
                        putExtra("type", type));

                // This screen closes once the payment screen has started, so going back from there
                // does not return here.
                finish();
                break;
            case R.id.group_left:
                // Leaving asks for confirmation first. The positive button carries the cancel
                // label and only dismisses the dialog, while the negative button carries the
                // confirm label and closes the screen.
                new AlertDialog.Builder(CommodityDetails.this).
                        setMessage(R.string.pay_commodity_details_alertdialog_message).
                        setPositiveButton(R.string.pay_commodity_details_alertdialog_cancel, null).
                        setNegativeButton(R.string.pay_commodity_details_alertdialog_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).
                        show();
                break;
        }
    }
}
