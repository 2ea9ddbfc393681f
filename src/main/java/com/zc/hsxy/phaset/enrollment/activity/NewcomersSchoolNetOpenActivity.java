/*
 * Shows the campus network opening step of enrollment and lets the student either pay for the
 * network online or go through real-name authentication. onCreate hides the content, shows a
 * loading dialog and calls loadDatas, which requests the enrollment record using the "id" and
 * "code" extras of the launching intent. taskFinished stores the response, and init draws one of
 * three completeStatus states. Paying creates an order whose result opens CommodityDetails. A
 * handler registered with EventManager reloads the record when it gets message 61, and onDestroy
 * unregisters it. An OK result from the authentication screen starts a real-name check, and a
 * non-error result of that check reloads the record.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.pay.CommodityDetails;
import com.zc.hsxy.pay.PayConfigs;
import com.zc.hsxy.phaset.newcomers.NewcomersSchoolNetRealNameAuthenticationActivity;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 校园网开通页面
 */
public class NewcomersSchoolNetOpenActivity extends BaseActivity {

	/**
	 * Request code for the real-name authentication screen; onActivityResult only refreshes when
	 * the result carries this code.
	 */
	private final int REQUEST_CODE = 0x1001;
	/**
	 * Whole enrollment response; init reads onlinePayNetwork from it. It is assigned together with
	 * itemJsonObj, so it is non-null whenever itemJsonObj is.
	 */
	private JSONObject JsonObj;
	private JSONObject itemJsonObj;
	/**
	 * Kept in a field so onDestroy can unregister the same instance that was registered.
	 */
	private Handler paySuccessHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newcomers_enrollment_finance_pay);

		// 标题
		findViewById(R.id.all_view).setVisibility(View.GONE);
		setTitleText(R.string.enrol_school_net_open_title);
		findViewById(R.id.btn_apply).setVisibility(View.VISIBLE);
		// The dialog is removed at the start of taskFinished for every result, including null and
		// Error results.
		showDialogCustom(1001);

		loadDatas();

		// Created in onCreate, so the handler runs on the main thread and may touch views.
		// Messages with any other what value are ignored.
		paySuccessHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 61) {
					loadDatas();
				}
			}
		};
		EventManager.getInstance().setHandlerListenner(paySuccessHandler);
	}

	@Override
	public void taskFinished(TaskType taskType, Object resultData, boolean hasNewData) {
		super.taskFinished(taskType, resultData, hasNewData);
		// Runs before the null and Error checks, so a failed request does not leave the dialog on
		// screen.
		removeDialogCustom();
		if (resultData == null)
			return;
		// Error results only show a toast. init is skipped, so all_view stays hidden.
		if (resultData instanceof Error) {// 错误
			Toast.makeText(this, ((Error) resultData).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_ApiGetEnrol:
			if (resultData instanceof JSONObject) {
				JSONObject obj = (JSONObject) resultData;
				// A response without "item" keeps the earlier fields. On a first load init then
				// returns at once, but all_view is still made visible.
				if (obj.has("item")) {
					itemJsonObj = obj.optJSONObject("item");
					JsonObj = obj;
				}
			}
			init();
			findViewById(R.id.all_view).setVisibility(View.VISIBLE);
			break;
		case TaskOrMethod_SaveNewOrders:
			if (resultData instanceof JSONObject) {
				JSONObject obj = (JSONObject) resultData;
				// The order number, amount and description come from "item", but payTools is read
				// from the top level of the response. A response without "item" opens nothing.
				if (obj.has("item")) {
					JSONObject item = obj.optJSONObject("item");
					Intent intent = new Intent(this, CommodityDetails.class);
					intent.putExtra("orderNum", item.optString("orderNum"));
					intent.putExtra("money", item.optDouble("money"));
					intent.putExtra("pay_type", PayConfigs.PAY_TYPE_CAMPUS_NET);
					intent.putExtra("name", item.optString("description"));
					intent.putExtra("pay_show", obj.optString("payTools"));
					startActivity(intent);
				}
			}
			break;
		// Reached after the authentication screen returns OK; reloading redraws the page with the
		// new status.
		case TaskOrMethod_ApiCheckRealName:
			//重新赋值一下
			loadDatas();
			break;

		default:
			break;

		}
	}

	/**
	 * 页面赋值
	 */
	private void init() {
		// Nothing to draw until an enrollment response with "item" has arrived.
		if (itemJsonObj == null) {
			return;
		}

		// optInt yields 0 for a missing completeStatus, so a missing value takes the payment
		// branch. Values other than 0, 1 and 2 leave the views unchanged.
		switch (itemJsonObj.optInt("completeStatus")) {
		case 0:
			findViewById(R.id.ll_finance_pay).setBackgroundResource(R.drawable.bg_enrol_info_no);
			((TextView) findViewById(R.id.tv_first_line)).setText(R.string.enrol_school_net_register_no_finish_text1);
			((TextView) findViewById(R.id.tv_hint)).setText(itemJsonObj.optString("explain"));
			if (JsonObj.optString("onlinePayNetwork").equals("0")) {
				//没有开通网络缴费功能
				findViewById(R.id.btn_apply).setVisibility(View.GONE);
			}else {
				findViewById(R.id.btn_apply).setVisibility(View.VISIBLE);
			}

			// The button shows only when both online network pay is on and canpay allows it.
			if (itemJsonObj.optString("canpay").equalsIgnoreCase("0") || JsonObj.optString("onlinePayNetwork").equals("0")) {
				findViewById(R.id.btn_apply).setVisibility(View.GONE);
			}else {//可缴费
				findViewById(R.id.btn_apply).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btn_apply)).setText(R.string.enrol_school_net_register_btn_pay_online);
				findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String, Object> params = new HashMap<>();
						params.put("resourceType","99");//校园网缴费的resourceType为99
						// The order result comes back in taskFinished as
						// TaskOrMethod_SaveNewOrders, which opens the payment screen.
						DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SaveNewOrders, params, NewcomersSchoolNetOpenActivity.this);
					}
				});
			}
			break;
		// Real-name step. Button visibility is not set here, so it keeps the VISIBLE state set in
		// onCreate or onActivityResult.
		case 1:
				((TextView) findViewById(R.id.tv_first_line)).setText(R.string.enrol_school_net_register_no_finish_text3);
				((TextView) findViewById(R.id.tv_hint)).setText(itemJsonObj.optString("explain"));
				// A missing finishStatus counts as 0 (not done). The finished branch formats
				// netWorkMoney with grouping and two decimals, e.g. 1234.5 becomes "1,234.50".
				if (itemJsonObj.optInt("finishStatus")==0) {//0：未完成
					//去办理
					((Button) findViewById(R.id.btn_apply)).setText(R.string.enrol_school_net_register_btn_no_finish);
					findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
	    			    	Intent i = new Intent(NewcomersSchoolNetOpenActivity.this,NewcomersSchoolNetRealNameAuthenticationActivity.class);
	    			    	// Started for a result so onActivityResult can trigger the status
	    			    	// refresh.
	    			    	startActivityForResult(i,REQUEST_CODE);
							
						}
					});
				}else {
					//已完成
					findViewById(R.id.btn_apply).setClickable(false);
					findViewById(R.id.btn_apply).setBackgroundResource(R.drawable.shape_newcomers_button_unable);
					((Button) findViewById(R.id.btn_apply)).setText(R.string.enrol_school_net_register_btn_finish);
					((TextView) findViewById(R.id.tv_first_line)).setText(getString(R.string.enrol_campus_net_finish_text)+
							new DecimalFormat("###,###,##0.00").format(itemJsonObj.optDouble("netWorkMoney"))+
									getString(R.string.enrol_finance_pay_finish_text2));
					Button btn = ((Button) findViewById(R.id.btn_apply));
					btn.setClickable(false);
					btn.setBackgroundResource(R.color.gray_999);
					findViewById(R.id.ll_finance_pay).setBackgroundResource(R.drawable.bg_enrol_info_finish);
					// Marks this screen's result as OK, so the caller receives it when the screen
					// closes.
					setResult(RESULT_OK);//已完成状态刷新列表
				}
			break;
		
		// Nothing for the student to do here, so the button is hidden.
		case 2:
			((TextView) findViewById(R.id.tv_first_line)).setText(R.string.enrol_school_net_register_no_finish_text2);
			((TextView) findViewById(R.id.tv_hint)).setText(itemJsonObj.optString("explain"));
			findViewById(R.id.btn_apply).setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled authentication leaves the page unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE) {//实名认证完毕回来就刷新页面
				// Hides the content and restores the button before the reload, because init may
				// have hidden the button earlier. setResult lets the caller refresh too.
				findViewById(R.id.all_view).setVisibility(View.GONE);
				findViewById(R.id.btn_apply).setVisibility(View.VISIBLE);
				setResult(RESULT_OK);
				showDialogCustom(1001);
				// Its result reaches taskFinished as TaskOrMethod_ApiCheckRealName, which then
				// calls loadDatas.
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiCheckRealName, DataLoader.getInstance().
						getEnrolGetEnrolParamsCode(getIntent().getStringExtra("code")), this);
			}
		}
	}
	private void loadDatas(){
		// The result is handled in taskFinished under TaskOrMethod_ApiGetEnrol. The same call
		// serves the first load and both kinds of refresh.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ApiGetEnrol,
				DataLoader.getInstance().getEnrolGetEnrolParams(getIntent().getStringExtra("id"),getIntent().getStringExtra("code")), this);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, so EventManager no longer calls a destroyed
		// activity.
		EventManager.getInstance().removeHandlerListenner(paySuccessHandler);
		super.onDestroy();
	}
}
