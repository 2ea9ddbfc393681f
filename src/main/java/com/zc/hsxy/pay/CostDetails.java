/*
 * Shows the detail screen for one fee record, which arrives as a JSON string in the "json" intent
 * extra and can be put into refund mode by the "isRefund" extra. onCreate parses the extra and
 * registers a handler with EventManager that closes the screen on message 55. It then wires the
 * two buttons and calls initData to fill the views. initData picks the state text, money label,
 * time rows and pay method from status 0 or 1; title, icon, remark, the is_platform id row and the
 * formatted amount apply to every record. The pay button forwards the record's fields to
 * CommodityDetails, and the consult button opens OnlineConsultActivity.
 */
package com.zc.hsxy.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.DefineHandler;
import com.model.EventManager;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.OnlineConsultActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.WebViewActivity;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CostDetails extends BaseActivity implements View.OnClickListener {
	/**
	 * Record parsed from the "json" extra; initData and onClick read all their values from it.
	 */
	private JSONObject listItemJson;
	/**
	 * Set from the "isRefund" extra; for status 0 and 1 it swaps the payment rows for refund rows.
	 */
	private boolean isRefund = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_detail);
		setTitleText(R.string.pay_cost_details_title);

		// Parsing only runs when the extra has text; a JSONException is printed and otherwise
		// ignored.
		if (!Utils.isTextEmpty(getIntent().getStringExtra("json"))) {
			String json = getIntent().getStringExtra("json");
			try {
				listItemJson = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (getIntent().getBooleanExtra("isRefund", false)) {
			isRefund = true;
		}
		// Any message whose what is 55, delivered through EventManager, finishes this activity;
		// every other message is ignored.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 55) {
					finish();
				}
			}
		};
		EventManager.getInstance().setHandlerListenner(mHandler);
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.btn_to_answer).setOnClickListener(this);
		findViewById(R.id.btn_pay).setOnClickListener(this);
	}

	private void initData() {
		// A missing status defaults to 2, so a record without status skips both branches and only
		// gets the shared fields below; a status such as 5 ends in the default case with the same
		// result.
		if (listItemJson.optInt("status", 2) != 2) {
			switch (listItemJson.optInt("status")) {
			case 0:
				// In refund mode, status 0 shows the explanation card, the refunding state text,
				// the pay time and the refund start time taken from createDate.
				if (isRefund) {
					findViewById(R.id.card_use_explain).setVisibility(View.VISIBLE);
					findViewById(R.id.card_use_explain).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(CostDetails.this, WebViewActivity.class);
							try {
								// The stored settings are read on every tap; if they fail to
								// parse, the error is printed and no page opens.
								String settingString = SharedPreferenceHandler.getSetting(CostDetails.this);
								JSONObject jsonObject = new JSONObject(settingString);
								intent.putExtra("url", jsonObject.optString("payCenterUrl"));
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					((TextView)findViewById(R.id.pay_detail_state)).setText("退款中");
					findViewById(R.id.pay_time_module).setVisibility(View.VISIBLE);
					findViewById(R.id.line_pay_time).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.title_money_text)).setText(R.string.pay_refund_money);
					// optString is empty when the key is absent, so the row keeps its layout text;
					// a present value is read as a long and formatted by getAlmostTime.
					if (!Utils.isTextEmpty(listItemJson.optString("pay_time"))) {
						((TextView)findViewById(R.id.pay_detail_pay_time)).setText(Utils.getAlmostTime(listItemJson.optLong("pay_time")));
					}
					findViewById(R.id.start_refund_time_module).setVisibility(View.VISIBLE);
					findViewById(R.id.line_refund_start).setVisibility(View.VISIBLE);
					if (!Utils.isTextEmpty(listItemJson.optString("createDate"))) {
						((TextView)findViewById(R.id.start_refund_time)).setText(Utils.getAlmostTime(listItemJson.optLong("createDate")));
					}
					// Leaving case 0 here means a refund record never gets the waiting-to-pay
					// labels or the pay module toggle.
					break;
				}
				if (listItemJson.optInt("is_platform", 0) == 1) {// 是否代付
					((TextView)findViewById(R.id.pay_detail_state)).setText(R.string.pay_cost_details_wait_pay_daifu);
				}else {
					((TextView)findViewById(R.id.pay_detail_state)).setText(R.string.pay_cost_details_wait_pay);
				}
				// A value of "1" shows the pay module and "2" hides it; any other or missing value
				// leaves the layout's own visibility.
				switch (listItemJson.optString("support_pay")) {
				case "1":
					findViewById(R.id.pay_module).setVisibility(View.VISIBLE);
					break;
				case "2":
					findViewById(R.id.pay_module).setVisibility(View.GONE);
					break;
				}
				if (listItemJson.optInt("is_platform", 0) == 1) {// 是否代付
					((TextView)findViewById(R.id.title_money_text)).setText(R.string.pay_wait_money_pay);
				}else {
					((TextView)findViewById(R.id.title_money_text)).setText(R.string.pay_wait_money);
				}
				break;
			// For status 1 with is_platform 1, refund mode shows the refunded state and
			// explanation card, otherwise the pay way row and a finished label. Without
			// is_platform, the pay way row is shown with a different finished label.
			case 1:
				if (listItemJson.optInt("is_platform", 0) == 1) {// 是否代付
					if (isRefund) {
						findViewById(R.id.card_use_explain).setVisibility(View.VISIBLE);
						findViewById(R.id.card_use_explain).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(CostDetails.this, WebViewActivity.class);
								try {
									String settingString = SharedPreferenceHandler.getSetting(CostDetails.this);
									JSONObject jsonObject = new JSONObject(settingString);
									intent.putExtra("url", jsonObject.optString("payCenterUrl"));
									startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						((TextView)findViewById(R.id.pay_detail_state)).setText("已退款");
						((TextView)findViewById(R.id.title_money_text)).setText(R.string.pay_refund_money);
					}else {
						findViewById(R.id.pay_way_module).setVisibility(View.VISIBLE);
						findViewById(R.id.line_pay_way).setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.pay_detail_state)).setText(R.string.pay_cost_details_finish_pay);
						if (listItemJson.optInt("is_platform", 0) == 1) {// 是否代付
							((TextView)findViewById(R.id.title_money_text)).setText(R.string.pay_sum_money_pay);
						}else {
							((TextView)findViewById(R.id.title_money_text)).setText(R.string.pay_sum_money);
						}
					}
				}else {
					findViewById(R.id.pay_way_module).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.pay_detail_state)).setText(R.string.pay_cost_details_finish);
				}
				// The pay time row is shown for every status 1 record, whether or not it is a
				// refund.
				findViewById(R.id.line_pay_time).setVisibility(View.VISIBLE);
				findViewById(R.id.pay_time_module).setVisibility(View.VISIBLE);
				if (!Utils.isTextEmpty(listItemJson.optString("pay_time"))) {
					((TextView)findViewById(R.id.pay_detail_pay_time)).setText(Utils.getAlmostTime(listItemJson.optLong("pay_time")));
				}
				// Each known charge_type code maps to a label; some pairs such as "62" and "66"
				// share one. An unknown code such as "07" leaves payWay empty, so the pay way text
				// is cleared.
				if (!Utils.isTextEmpty(listItemJson.optString("charge_type"))) {
					String payWay = "";
					switch (listItemJson.optString("charge_type")) {
					case "01":
						payWay = getString(R.string.pay_cost_details_status1);
						break;
					case "02":
						payWay = getString(R.string.pay_cost_details_status2);
						break;
					case "03":
						payWay = getString(R.string.pay_cost_details_status3);
						break;
					case "04":
						payWay = getString(R.string.pay_cost_details_status4);
						break;
					case "05":
						payWay = getString(R.string.pay_cost_details_status5);
						break;
					case "06":
						payWay = getString(R.string.pay_cost_details_status6);
						break;
					case "62":
					case "66":
						payWay = getString(R.string.pay_cost_details_status7);
						break;
					case "63":
					case "67":
						payWay = getString(R.string.pay_cost_details_status8);
						break;
					case "64":
					case "68":
						payWay = getString(R.string.pay_cost_details_status9);
						break;
					case "65":
						payWay = getString(R.string.pay_cost_details_status10);
						break;
					}
					((TextView)findViewById(R.id.pay_detail_pay_way)).setText(payWay);
				}
				// A refunded record additionally shows both refund start (createDate) and refund
				// end (refund_time) rows.
				if (isRefund) {
					findViewById(R.id.start_refund_time_module).setVisibility(View.VISIBLE);
					findViewById(R.id.stop_refund_time_module).setVisibility(View.VISIBLE);
					findViewById(R.id.line_refund_start).setVisibility(View.VISIBLE);
					findViewById(R.id.line_refund_stop).setVisibility(View.VISIBLE);
					if (!Utils.isTextEmpty(listItemJson.optString("createDate"))) {
						((TextView)findViewById(R.id.start_refund_time)).setText(Utils.getAlmostTime(listItemJson.optLong("createDate")));
					}
					if (!Utils.isTextEmpty(listItemJson.optString("refund_time"))) {
						((TextView)findViewById(R.id.stop_refund_time)).setText(Utils.getAlmostTime(listItemJson.optLong("refund_time")));
					}
				}
				break;
			default:
				break;
			}
		
		}
		// From here on, the fields apply to every record whatever its status.
		if (!Utils.isTextEmpty(listItemJson.optString("title"))) {
			((TextView)findViewById(R.id.pay_details_title)).setText(listItemJson.optString("title"));
		}
		// A missing icon key passes an empty string to the loader.
		ImageLoader.getInstance().displayImage(listItemJson.optString("icon"), (ImageView)findViewById(R.id.pay_detail_image_view), ImageLoaderConfigs.displayImageOptionsWaitPayCenter);
		// With no remark, the default remark string is shown instead.
		if (!Utils.isTextEmpty(listItemJson.optString("remark"))) {
			((TextView)findViewById(R.id.pay_detail_remark)).setText(listItemJson.optString("remark"));
		}else {
			((TextView)findViewById(R.id.pay_detail_remark)).setText(R.string.pay_cost_details_remark_default);
		}
		listItemJson.optInt("is_platform", 0);
		// For is_platform 1 the cost detail module and remark line are hidden, and the id row is
		// filled from the "dealNumber" intent extra rather than from the JSON.
		if (listItemJson.optInt("is_platform", 0) == 1) {// 是否代付
			findViewById(R.id.cost_detail_module).setVisibility(View.GONE);
			findViewById(R.id.line_remark).setVisibility(View.GONE);
			findViewById(R.id.id_modules).setVisibility(View.VISIBLE);
			findViewById(R.id.line_id).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.pay_detail_id)).setText(getIntent().getStringExtra("dealNumber"));
		}
		// The pattern groups the integer part by threes and always keeps two decimals: 1234.5
		// becomes "1,234.50" and 0.5 becomes "0.50".
		if (!Utils.isTextEmpty(listItemJson.optString("amount"))) {
			((TextView)findViewById(R.id.tv_price)).setText(new DecimalFormat("###,###,##0.00").format(listItemJson.optDouble("amount")));
		}
	}

	/**
	 * Only delegates to BaseActivity; this screen starts no tasks of its own.
	 */
	@Override
	public void taskFinished(TaskType type, Object result, boolean isSuccess) {
		super.taskFinished(type, result, isSuccess);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			// Forwards the record to CommodityDetails, mapping platform_id to orderNum, extend_id
			// to id, fee_type to type, payTools to pay_show and the record id to order_id, tagged
			// with PAY_TYPE_COST_DETAIL.
			Intent intent = new Intent(CostDetails.this, CommodityDetails.class);
			intent.putExtra("name", listItemJson.optString("title"));
			intent.putExtra("orderNum", listItemJson.optString("platform_id"));
			intent.putExtra("id", listItemJson.optString("extend_id"));
			intent.putExtra("type", listItemJson.optString("fee_type"));
			// optDouble yields NaN when amount is absent or not numeric.
			intent.putExtra("money", listItemJson.optDouble("amount"));
			intent.putExtra("pay_show", listItemJson.optString("payTools"));
			intent.putExtra("order_id", listItemJson.optString("id"));
			intent.putExtra("pay_type", PayConfigs.PAY_TYPE_COST_DETAIL);
			startActivity(intent);
			break;
		case R.id.btn_to_answer:
			// Opens the consult screen with resource type 13 and the DefineHandler.QAType_JFZX
			// question type.
			Intent answerIntent = new Intent(CostDetails.this, OnlineConsultActivity.class);
			answerIntent.putExtra("resourceType", 13);
			answerIntent.putExtra("typeNum", DefineHandler.QAType_JFZX);
			answerIntent.putExtra("fromLxbl_Rxbl", false);
			startActivity(answerIntent);
			break;
		}
	}

}
