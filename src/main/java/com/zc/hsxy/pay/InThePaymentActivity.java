/*
 * Runs one payment from start to finish. onCreate reads the order extras and asks DataLoader for
 * payment parameters, choosing the task by pay_type. taskFinished stores the reply's data, orderId
 * and payOrderNo, then hands the data either to a web page (payType 5) or to intoPayWays, which
 * starts the Alipay, WeChat or UnionPay SDK by payType. SDK outcomes return through the
 * EventManager handler (messages 32 and 33) or through onActivityResult. A success starts a notify
 * task, and its reply reaches paySuccessJump, which posts an event chosen by pay_type and closes
 * the screen.
 */
package com.zc.hsxy.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.data.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.StorePayFinishActivity;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.phaset.deals.BuySuccessActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InThePaymentActivity extends BaseActivity {
    /**
     * dealNumber-(shoppingdealNumber)  购物车订单编号, 用于修改订单状态
     * <p>
     * payType - 支付方式
     * <p>
     * name -    商品名称
     * <p>
     * pay_type  支付类型
     */
    public static String mAppid;
    /**
     * dealNumber is sent only by the shopping cart request. orderNum goes into every other request
     * and into each notify call after payment.
     */
    private String dealNumber, name, orderNum;
    /**
     * payType (extra "payType") picks the payment channel tested in taskFinished and intoPayWays.
     * mPayType (extra "pay_type") picks the business flow in onCreate and paySuccessJump. Both
     * default to 0, which matches no case in any of those checks.
     */
    private int payType, mPayType;
    private boolean mIsTybs;
    /**
     * orderId and payOrderNo are set from the payment-parameter reply only when it carries those
     * keys. orderId is read only for the group buying success screen, while payOrderNo goes into
     * every notify call.
     */
    private long orderId;
    private JSONObject payObject, mPayDataObject;
    /**
     * mPayData holds the reply's data field as text. It is passed unchanged to Alipay and to the
     * web page, and parsed as JSON for WeChat and UnionPay.
     */
    private String mPayData, payOrderNo;
    private String type;
    /**
     * money and type are sent only by the shared bill, utility and fee request; money defaults to
     * 0.
     */
    private double money;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_the_payment);
        setTitleText(R.string.in_the_payment);
        // The handler is registered before any request starts, so SDK results posted as messages
        // 32 and 33 reach this activity.
        EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Any message whose obj is null is dropped before the switch.
                Object[] msgParams = (Object[]) msg.obj;
                if (null == msgParams) {
                    return;
                }
                switch (msg.what) {

                    case 32:// 支付宝支付结束
                        // The Alipay worker thread in intoPayWays posts its result map, which is
                        // read here from the first element.
                        PayResult payResult = new PayResult((Map<String, String>) msgParams[0]);
                        /**
                         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                         */
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 该笔订单是否真实支付成功,需要依赖服务器的异步通知
                            showDialogCustom(1001);
                            // A success does not close the screen yet. The server is told through
                            // the notify task, and only that task's successful reply in
                            // taskFinished leads to paySuccessJump. Any other status only shows
                            // the cancel toast and leaves the screen open.
                            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_PingNotifyPayResult,
                                    DataLoader.getInstance().setOriginalPayResult(orderNum, payType, payOrderNo), InThePaymentActivity.this);

                        } else {
                            Toast.makeText(InThePaymentActivity.this,
                                    getString(R.string.cancelpay), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 33:// 微信支付结束
                        // Message 33 carries no status, so any non-null message starts the same
                        // notify task as an Alipay success.
                        showDialogCustom(1001);
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_PingNotifyPayResult,
                                DataLoader.getInstance().setOriginalPayResult(orderNum, payType, payOrderNo),
                                InThePaymentActivity.this);
                        break;
                }
            }
        });

        // Example: pay_type 12 (PAY_TYPE_CAMPUS_NET) with payType 6 requests GetPayDataParams with
        // type string "99". Its reply starts Alipay, a "9000" status starts the notify task, and
        // paySuccessJump then posts event 61 and finishes.
        if (getIntent() != null) {
            // 支付类型
            mPayType = getIntent().getIntExtra("pay_type", 0);
            dealNumber = getIntent().getStringExtra("dealNumber");
            payType = getIntent().getIntExtra("payType", 0);
            name = getIntent().getStringExtra("name");
            orderNum = getIntent().getStringExtra("orderNum");
            type = getIntent().getStringExtra("type");
            money = getIntent().getDoubleExtra("money", 0);
            // 请求后台生成订单
            showDialogCustom(1001);
            switch (mPayType) {
                case PayConfigs.PAY_TYPE_CORPOR:// 校本
                    DataLoader.getInstance().startTaskForResult(
                            TaskType.TaskOrMethod_GetPayDataParams,
                            DataLoader.getInstance().getPayData(orderNum, payType, name, "2"),
                            InThePaymentActivity.this);
                    break;
                case PayConfigs.PAY_TYPE_GROUP_BUYING:// 团购
                    // 判断该订单是否有效
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id", getIntent().getStringExtra("id_groupbuying"));
                    map.put("orderNum", orderNum);
                    DataLoader.getInstance().startTaskForResult(
                            TaskType.TaskOrMethod_GroupBuyingOrderIsExist, map, InThePaymentActivity.this);
                    break;
                case PayConfigs.PAY_TYPE_ONE_CAR_SOLUTION:// 一卡通
                    DataLoader.getInstance().startTaskForResult(
                            TaskType.TaskOrMethod_GetPayDataParams,
                            DataLoader.getInstance().getPayData(orderNum, payType, name, "1"),
                            InThePaymentActivity.this);
                    break;
                // The cart flow is the only one that sends dealNumber instead of orderNum.
                case PayConfigs.PAY_TYPE_GOODS_CITY_DEAL:// 商城购物车订单
                    DataLoader.getInstance().startTaskForResult(
                            TaskType.TaskOrMethod_GetPayTypeParams,
                            DataLoader.getInstance().getShopCarPayData(dealNumber, payType, name),
                            InThePaymentActivity.this);
                    break;
                // These three share one request, which is the only one that also sends money and
                // type.
                case PayConfigs.PAY_TYPE_COST_DETAIL:// 账单详情
                case PayConfigs.PAY_TYPE_GOODS_WATER_FEE:// 水电费
                case PayConfigs.PAY_TYPE_GOODS_SCHOOL_FEE:// 缴费
                    DataLoader.getInstance().startTaskForResult(
                            TaskType.TaskOrMethod_GetWaitPayCenterParams,
                            DataLoader.getInstance().getWaitPayCenterData(orderNum, payType, money, type),
                            InThePaymentActivity.this);
                    break;
                // CITY_ORDER and REPAIR pass null as the last getPayData argument, where every
                // other getPayData case passes a type string.
                case PayConfigs.PAY_TYPE_GOODS_CITY_ORDER:
                    DataLoader.getInstance().startTaskForResult(
                            TaskType.TaskOrMethod_GetPayTypeParams,
                            DataLoader.getInstance().getPayData(orderNum, payType, name, null),
                            InThePaymentActivity.this);
                    break;
                case PayConfigs.PAY_TYPE_CAMPUS_NET:// 校园网
                    DataLoader.getInstance().startTaskForResult(
                            TaskType.TaskOrMethod_GetPayDataParams,
                            DataLoader.getInstance().getPayData(orderNum, payType, name, "99"),
                            InThePaymentActivity.this);
                    break;
                case PayConfigs.PAY_TYPE_GOODS_THIRD_SERVICE:// 第三方服务缴费
                    DataLoader.getInstance().startTaskForResult(
                            TaskType.TaskOrMethod_GetPayDataParams,
                            DataLoader.getInstance().getPayData(orderNum, payType, name, "3"),
                            InThePaymentActivity.this);
                    break;
                case PayConfigs.PAY_TYPE_Alumnus_Donation:
                    DataLoader.getInstance().startTaskForResult(
                            TaskType.TaskOrMethod_GetPayDataParams,
                            DataLoader.getInstance().getPayData(orderNum, payType, name, "101"),
                            InThePaymentActivity.this);
                    break;
                case PayConfigs.PAY_TYPE_REPAIR:// 报修
                    DataLoader.getInstance().startTaskForResult(
                            TaskType.TaskOrMethod_RepairGetPayTypeParams,
                            DataLoader.getInstance().getPayData(orderNum, payType, name, null),
                            InThePaymentActivity.this);
                    break;
                case PayConfigs.PAY_TYPE_COMMON_SERVICE:// 通用服务
                    DataLoader.getInstance().startTaskForResult(
                            TaskType.TaskOrMethod_GetPayDataParams,
                            DataLoader.getInstance().getPayData(orderNum, payType, name, "18"),
                            InThePaymentActivity.this);
                    break;
                case PayConfigs.PAY_TYPE_COMMON_WORKS:// 通用作品
                    DataLoader.getInstance().startTaskForResult(
                            TaskType.TaskOrMethod_GetPayDataParams,
                            DataLoader.getInstance().getPayData(orderNum, payType, name, "19"),
                            InThePaymentActivity.this);
                    break;
                case PayConfigs.PAY_TYPE_New_Leave:
                    DataLoader.getInstance().startTaskForResult(
                            TaskType.TaskOrMethod_GetPayDataParams,
                            DataLoader.getInstance().getPayData(orderNum, payType, name, "886"),
                            InThePaymentActivity.this);
                    break;
            }
        }
    }

    // 支付方式跳转
    private void intoPayWays() {
        if (payType == 6) {// 支付宝
            // 实现runnable接口，开启口新线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // payV2 blocks until the Alipay flow returns, which is why it runs on a new
                    // thread. Its result map goes back to the main thread as EventManager message
                    // 32.
                    PayTask alipay = new PayTask(InThePaymentActivity.this);
                    Map<String, String> result = alipay.payV2(mPayData, true);
                    EventManager.getInstance().sendMessage(32, result);
                }
            }).start();
        }
        // mPayData must be a JSON object with appid, partnerid, prepayid, package, noncestr,
        // timestamp and sign. Without appid nothing is sent and the activity stays open; data that
        // is empty or not JSON shows an error and closes it, for UnionPay too.
        if (payType == 7) {// 微信支付
            if (!Utils.isTextEmpty(mPayData)) {
                // 解析返回json数据

                try {
                    mPayDataObject = new JSONObject(mPayData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "支付异常！", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                if (mPayDataObject.has("appid")) {
                    // 微信支付
                    IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
                    // mAppid is static, so it is replaced on each WeChat payment and outlives this
                    // instance.
                    mAppid = mPayDataObject.optString("appid");
                    // 将该app注册到微信
                    msgApi.registerApp(mAppid);
                    PayReq request = new PayReq();

                    // Each request field is copied from the key of the same lowercase name.
                    // optString yields an empty string for a missing key, so an incomplete payload
                    // is still sent.
                    request.appId = mPayDataObject.optString("appid");
                    request.partnerId = mPayDataObject.optString("partnerid");
                    request.prepayId = mPayDataObject.optString("prepayid");
                    request.packageValue = mPayDataObject.optString("package");
                    request.nonceStr = mPayDataObject.optString("noncestr");
                    request.timeStamp = mPayDataObject.optString("timestamp");
                    request.sign = mPayDataObject.optString("sign");
                    // sendReq only hands the request to WeChat. The handler in onCreate treats
                    // message 33 as the end of a WeChat payment.
                    msgApi.sendReq(request);
                }

            } else {
                Toast.makeText(this, "支付异常！", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        if (payType == 8) {// 银联支付
            // UnionPay runs the same empty and parse checks as WeChat but reads only the tn value.
            if (!Utils.isTextEmpty(mPayData)) {
                // 解析返回json数据
                try {
                    mPayDataObject = new JSONObject(mPayData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(InThePaymentActivity.this, "支付异常！", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // The plugin's outcome comes back through onActivityResult.
                UPPayAssistEx.startPay(this, null, null,
                        mPayDataObject.optString("tn"), "00");
            } else {
                Toast.makeText(InThePaymentActivity.this, "支付异常！", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    // 接收银联支付插件返回的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any returned Intent is read for pay_result. The fail and
        // invalid outcomes match neither branch below and leave the screen open with no message.
        if (data == null) {
            return;
        }
        /* 处理返回值
         * "success" - 支付成功
         * "fail"    - 支付失败
         * "cancel"  - 取消支付
         * "invalid" - 支付插件未安装
         */
        String str = data.getExtras().getString("pay_result");
        // The comparison ignores case, so "SUCCESS" also starts the notify task.
        if (str.equalsIgnoreCase("success")) {
            showDialogCustom(1001);
            DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_PingNotifyPayResult,
                    DataLoader.getInstance().setOriginalPayResult(orderNum, payType, payOrderNo), InThePaymentActivity.this);
        } else if (str.equalsIgnoreCase("cancel")) {
            Toast.makeText(InThePaymentActivity.this,
                    getString(R.string.cancelpay), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, boolean isSuccess) {
        super.taskFinished(taskType, result, isSuccess);
        // The dialog is removed for every finished task, whether it failed or not, before the null
        // check.
        removeDialogCustom();
        if (null == result) {
            return;
        }
        // Errors are shown three ways. A failed order check toasts and closes the screen, a failed
        // GetPayTypeParams opens an alert dialog and stays open, and every other failure toasts
        // and stays open. A failed notify is one of the last kind, so paySuccessJump does not run.
        if (result instanceof Error) {
            if (taskType == TaskType.TaskOrMethod_GroupBuyingOrderIsExist) {
                Toast.makeText(InThePaymentActivity.this, ((Error) result).getMessage(),
                        Toast.LENGTH_SHORT).show();
                finish();
            } else if (taskType == TaskType.TaskOrMethod_GetPayTypeParams) {
                com.zc.hsxy.phaset.deals.Utils.alertDialog(this, ((Error) result).getMessage());
            } else {
                Toast.makeText(InThePaymentActivity.this, ((Error) result).getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            switch (taskType) {
                case TaskOrMethod_GetPayDataParams:// 支付参数
                case TaskOrMethod_GetPayTypeParams:// 支付参数
                case TaskOrMethod_GetWaitPayCenterParams: // 账单详情
                case TaskOrMethod_RepairGetPayTypeParams:
                case TaskOrMethod_GroupBuyingGetPayTypeParams:// 团购
                    // All five parameter tasks share this handling, including the group buying
                    // follow-up started below. A reply without data is ignored, leaving the dialog
                    // closed and nothing started.
                    if (result instanceof JSONObject) {
                        JSONObject jsonObj = (JSONObject) result;
                        if (jsonObj.has("data")) {
                            // toString turns a nested JSON object back into text, which the WeChat
                            // and UnionPay branches parse again.
                            mPayData = jsonObj.opt("data").toString();
                            if (jsonObj.has("orderId")) {
                                orderId = jsonObj.optLong("orderId");
                            }
                            if (jsonObj.has("payOrderNo")) {
                                payOrderNo = jsonObj.optString("payOrderNo");
                            }
                            // payType 5 hands the payload to WebViewActivity and keeps this
                            // activity open, so no notify task or paySuccessJump follows from
                            // here.
                            if (payType == 5) {
                                Intent intent = new Intent(InThePaymentActivity.this, WebViewActivity.class);
                                intent.putExtra("result", mPayData);
                                intent.putExtra("isTybs", getIntent().getBooleanExtra("isTybs", false));
                                startActivity(intent);
                            } else {
                                intoPayWays();
                            }
                        }
                    }
                    break;
                // [团购]判断团购订单是否有效，有效则请求支付参数
                case TaskOrMethod_GroupBuyingOrderIsExist:
                    //请求参数
                    showDialogCustom(100);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("orderNum", orderNum);
                    params.put("payType", payType);
                    DataLoader.getInstance()
                            .startTaskForResult(TaskType.TaskOrMethod_GroupBuyingGetPayTypeParams, params, InThePaymentActivity.this);
                    break;
                // Only a successful notify reply ends the flow; its content is not inspected.
                case TaskOrMethod_PingNotifyPayResult:
                    paySuccessJump();
                    break;
            }
        }
    }

    // 支付成功跳转
    private void paySuccessJump() {
        // Each case posts its own EventManager event and closes this screen. Group buying and the
        // two store flows also open a result screen.
        Toast.makeText(InThePaymentActivity.this, "支付成功", Toast.LENGTH_LONG).show();
        switch (mPayType) {
            case PayConfigs.PAY_TYPE_GROUP_BUYING: // 团购
                EventManager.getInstance().sendMessage(53);
                // orderId comes from the pay-parameter reply and stays 0 when that reply had no
                // orderId.
                startActivity(new Intent(this, BuySuccessActivity.class).putExtra("orderId", orderId));
                finish();
                break;
            case PayConfigs.PAY_TYPE_CORPOR: // 校本
                EventManager.getInstance().sendMessage(51);
                finish();
                break;
            case PayConfigs.PAY_TYPE_GOODS_CITY_DEAL: // 购物车
            case PayConfigs.PAY_TYPE_GOODS_CITY_ORDER: // 提交订单
                System.out.println("==tangjieguo");
                startActivity(new Intent(InThePaymentActivity.this, StorePayFinishActivity.class));
                finish();
                break;
            case PayConfigs.PAY_TYPE_CAMPUS_NET: // 校园网
                EventManager.getInstance().sendMessage(61);
                finish();
                break;
            case PayConfigs.PAY_TYPE_ONE_CAR_SOLUTION: // 一卡通
                EventManager.getInstance().sendMessage(56);
                finish();
                break;
            case PayConfigs.PAY_TYPE_COST_DETAIL: // 账单缴费详情
            case PayConfigs.PAY_TYPE_GOODS_WATER_FEE: // 水电费缴费
            case PayConfigs.PAY_TYPE_GOODS_SCHOOL_FEE: // 学费公共缴纳
                //刷新缴费列表
                EventManager.getInstance().sendMessage(55);
                //刷新母账户信息
                EventManager.getInstance().sendMessage(28);
                finish();
                break;
            case PayConfigs.PAY_TYPE_REPAIR: // 其他报修支付
                EventManager.getInstance().sendMessage(65);
                finish();
                break;
            case PayConfigs.PAY_TYPE_New_Leave: // 新请假
                //刷新新请假界面
                EventManager.getInstance().sendMessage(63);
                finish();
                break;
            case PayConfigs.PAY_TYPE_Alumnus_Donation:
                EventManager.getInstance().sendMessage(64);
                finish();
                break;
            case PayConfigs.PAY_TYPE_GOODS_THIRD_SERVICE: // 第三方服务缴纳
                EventManager.getInstance().sendMessage(52);
                finish();
                break;
            case PayConfigs.PAY_TYPE_COMMON_SERVICE: // 通用服务
                EventManager.getInstance().sendMessage(54);
                finish();
                break;
            case PayConfigs.PAY_TYPE_COMMON_WORKS: // 通用作品
                // This is the only case that attaches an object to its event.
                EventManager.getInstance().sendMessage(29, new Object());
                finish();
        }
    }

}
