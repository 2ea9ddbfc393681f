/*
 * Builds the order-confirmation screen for a cart that spans several shops. The user picks a
 * delivery address, a pay method, delivery or pickup for each shop and one offer per shop, and the
 * screen then submits the order. onCreate parses the cart extra into mShoppingCarArr, seeds
 * mMeansMap with each shop's default way, builds the pay options and one card plus DiscountAdapter
 * per shop, and requests the address list. offerOrDiscount computes a shop total and writes the
 * chosen offer back into the cart through saveData; setAllPrices sums all shops into allPrices,
 * and comBination later reads those stored amounts to build the request body. Server replies are
 * handled in taskFinished, and address events come through a Handler registered with EventManager,
 * which onDestroy removes.
 */
package com.zc.hsxy.store;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.layout.ListViewForScrollView;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.model.data.Deliver;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.PlatformApp;
import com.zc.hsxy.R;
import com.zc.hsxy.StorePayFinishActivity;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.entity.FullDiscountEntity;
import com.zc.hsxy.pay.CommodityDetails;
import com.zc.hsxy.pay.PayConfigs;
import com.zc.hsxy.phaset_unlinkage.MaxTextLengthFilter;
import com.zc.hsxy.store.DiscountAdapter.DiscountType;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loading dialogs come from BaseActivity through showDialogCustom and removeDialogCustom. Each
 * DataLoader request here passes this activity as the listener, and taskFinished overrides the
 * base callback to handle the address and order replies.
 */
public class StoreCheckOrderActivity extends BaseActivity {
	/**
	 * Request body built by comBination. It is kept as a field because taskFinished reads its data
	 * array after the order is saved, to name the goods for the payment screen.
	 */
	private JSONObject newJsonObj = new JSONObject();
	/**
	 * Sum of every shop's payable total, rounded to two places by setAllPrices. It is sent as the
	 * top-level money and passed to the payment screen.
	 */
	private double allPrices = 0.0;
	/**
	 * Address list from the last address reply. When it is null or empty, the submit button
	 * prompts for a new address instead of saving.
	 */
	private JSONArray mAddressList;
	/**
	 * Building of the selected address, passed into the Deliver that the submit handler builds.
	 */
	private String mbuilding;
	/**
	 * Set by event 30 when the address shown here was changed on another screen, so onResume
	 * reloads the list when the user returns.
	 */
	private boolean isRefresh = false;
	private boolean isRefresh_tolist = false;
	/**
	 * Header block showing the chosen consignee, phone and address. Its text views are what the
	 * submit handler reads back, so whatever they show is what gets sent.
	 */
	private LinearLayout mListViewHeaderView;
	/**
	 * Id of the address shown in the header. Events 30 and 20 compare their first parameter
	 * against it to decide whether they concern this screen.
	 */
	String mCurrentAddressId = null;
	/**
	 * Position of the chosen address in the list, handed to the address picker when the header is
	 * tapped.
	 */
	int mAddressIndex = 0;
	/**
	 * Way chosen for each shop id: 0 means delivery by the shop and 1 means pickup by the buyer.
	 * The price code, the popup and comBination all read it, so every cart shop id must have an
	 * entry before any of them runs.
	 */
	HashMap<String, Integer> mMeansMap = new HashMap<String, Integer>();
	/**
	 * One DiscountAdapter per shop, added in cart order by initViewGroup. setAllPrices indexes it
	 * by cart position, but only once its size equals the cart length.
	 */
	List<DiscountAdapter> adapterList = new ArrayList<DiscountAdapter>();
	/**
	 * Popup for choosing delivery or pickup for one shop. It is created anew each time it opens.
	 */
	private PopupWindow mPopWindowForList;
	/**
	 * Short success popup created by showDialogToast and dismissed by delayed runnables.
	 */
	private PopupWindow popWindow;
	/**
	 * Content view of the delivery popup. It is a field so the row click listeners can swap its
	 * tick images.
	 */
	private View view;
	/**
	 * 跳地址页请求码
	 */
	private static final int REQUEST_CODE = 1;

	/**
	 * 购物车JSONArray
	 */
	private JSONArray mShoppingCarArr;
	/**
	 * Handler registered with EventManager in initEventHandler and removed again in onDestroy.
	 */
	Handler mHandlerAddress;
	/**
	 * Pay type string sent with the order and checked after saving. It is set from the first
	 * shop's payType and changed by the two pay-option taps.
	 */
	private String mPayType;
	/**
	 * Deliver built from the address reply. The event handler fills it only while it is still
	 * null.
	 */
	Deliver mCurrentDeliver;

	/**
	 * Parses the cart, sets per-shop defaults and builds the screen. The order of steps matters:
	 * mShoppingCarArr and mMeansMap must be filled before initView and setAllPrices read them.
	 * setAllPrices runs before any adapter exists, so it uses its fallback offer rules, and
	 * initViewGroup then shows that total and creates the adapters that later recalculations use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((PlatformApp) this.getApplication()).addActivityStore(this);
		// Clears the base layout's container before this screen's own layout is set.
		mMainLayout.removeAllViews();
		setContentView(R.layout.store_order);
		// The cart arrives as a JSON array string in the ShoppingCar extra. A parse failure is
		// only logged and leaves the array null.
		String shoppingCar = getIntent().getStringExtra("ShoppingCar");
		try {
			mShoppingCarArr = new JSONArray(shoppingCar);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// With no cart, the method returns before any listener, price or request is set up,
		// leaving a bare layout.
		if (mShoppingCarArr == null || mShoppingCarArr.length() == 0) {
			return;
		}
		for (int i = 0; i < mShoppingCarArr.length(); i++) {
			JSONObject merchantInfo = mShoppingCarArr.optJSONObject(i);
				try {
					// Starts each shop with zero offer amounts, so comBination still sends zeros
					// for a shop whose offer code never writes them.
					merchantInfo.put("discountMoney", "0");
					merchantInfo.put("fullDiscountMoney", "0");
					merchantInfo.put("firstDiscountMoney", "0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			if (merchantInfo != null) {
				// Only a deliver value of exactly "1" defaults the shop to pickup. An empty value,
				// any other single value or a comma list defaults it to delivery.
				String deliverAddress = merchantInfo.optString("deliver");
				if (Utils.isTextEmpty(deliverAddress)
						|| !deliverAddress.equalsIgnoreCase("1")) {
					mMeansMap.put(merchantInfo.optString("shopId"), 0);//送货
				} else {
					mMeansMap.put(merchantInfo.optString("shopId"), 1);//自取
				}
			 }
		 }
		initView();
		setAllPrices(0, 0.0);
		initViewGroup();
		// Shows the loading dialog (id 1001), which taskFinished removes when the address reply
		// arrives.
		showDialogCustom(1001);
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_UserAddressListUserAddress, null, this);
		// Registers for address events last, after the header view those events update exists.
		initEventHandler();
	}

	/**
	 * Reloads the address list when event 30 has flagged the shown address as changed. The flag is
	 * cleared first, so one change causes one reload.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isRefresh) {
			isRefresh = false;
			showDialogCustom(1001);
			DataLoader.getInstance().startTaskForResult(
					TaskType.TaskOrMethod_UserAddressListUserAddress, null,
					this);
		}
		// When isRefresh_tolist is set, the header goes back to its add-address state and the flag
		// is cleared.
		if (isRefresh_tolist) {
			isRefresh_tolist = false;
			mListViewHeaderView.findViewById(R.id.store_add_address)
					.setVisibility(View.VISIBLE);
			mListViewHeaderView.findViewById(R.id.store_order_layout)
					.setVisibility(View.GONE);
			mListViewHeaderView.findViewById(R.id.store_order_arrow)
			.setVisibility(View.GONE);
		}
	}

	/**
	 * Wires the submit button, the two pay-method options and the back button. It reads the first
	 * cart entry's payType, so it depends on onCreate having already returned for an empty cart.
	 */
	private void initView() {
		findViewById(R.id.pay_finish).setOnClickListener(
				new OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						// With no address on file the order is not sent. The dialog instead offers
						// StoreAddAddressActivity with isFromOrder set.
						if (mAddressList == null
								|| mAddressList.length() == 0) {
							new AlertDialog.Builder(StoreCheckOrderActivity.this)
									.setCancelable(false)
									.setMessage(
											getResources().getString(
													R.string.add_address_null))
									.setPositiveButton(
											getResources().getString(
													R.string.go_add_address),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													Intent intent = new Intent(
															StoreCheckOrderActivity.this,
															StoreAddAddressActivity.class);
													intent.putExtra(
															"isFromOrder",
															true);
													startActivity(intent);
												}
											})
									.setNegativeButton(
											getResources()
													.getString(
															R.string.store_shopping_car_cancle),
											null).show();

						} else {
							// The address is taken from the header text, not from mCurrentDeliver.
							String address = ((TextView) mListViewHeaderView
									.findViewById(R.id.store_address)).getText()
									.toString();
							// Text shorter than five characters means no address follows the
							// label, and substring(5) below needs at least five characters.
							if (Utils.isTextEmpty(address)
									|| address.length() < 5) {
								new AlertDialog.Builder(StoreCheckOrderActivity.this)
										.setCancelable(false)
										.setMessage(
												getResources()
														.getString(
																R.string.add_address_null))
										.setPositiveButton(
												getResources()
														.getString(
																R.string.go_add_address),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface arg0,
															int arg1) {
														Intent intent = new Intent(
																StoreCheckOrderActivity.this,
																StoreAddAddressActivity.class);
														intent.putExtra(
																"isFromOrder",
																true);
														startActivity(intent);
													}
												})
										.setNegativeButton(
												getResources()
														.getString(
																R.string.store_shopping_car_cancle),
												null).show();
							} else {
								// Drops the first five characters of the shown text, where the
								// label placed before the address sits, and keeps the rest as the
								// address.
								address = address.substring(5);
								// Strips the consignee label that taskFinished puts before the
								// name. Names set by the event handler carry no label and pass
								// through unchanged.
								String name = ((TextView) mListViewHeaderView
										.findViewById(R.id.store_consignee))
										.getText()
										.toString()
										.replace(
												getResources()
														.getString(
																R.string.goods_consignee),
												"");
								String phone = ((TextView) mListViewHeaderView
										.findViewById(R.id.store_consignee_phone))
										.getText().toString();
								// The three fields are required only when at least one shop is set
								// to delivery. An all-pickup order may be sent with empty ones.
								if (hasDeliver() && 
										(Utils.isTextEmpty(address)
										|| Utils.isTextEmpty(name) || Utils
											.isTextEmpty(phone))) {
									Toast.makeText(
											StoreCheckOrderActivity.this,
											getResources().getString(
													R.string.selcted_address_null),
											Toast.LENGTH_SHORT).show();
									return;
								}

								// The loading dialog stays up until taskFinished handles the save
								// reply. comBination builds the body from the current cart
								// entries, mMeansMap and mPayType.
								showDialogCustom(1001);
								// 保存订单接口
								Deliver deliver = new Deliver(address, name,
										phone,mbuilding);
								DataLoader.getInstance().startTaskForResult(
										TaskType.TaskOrMethod_OrdersSaveNewOrders,
										DataLoader.getInstance().setsaveOrders(
												comBination(mShoppingCarArr,
														deliver)),
										StoreCheckOrderActivity.this);
							}
						}
					}
				});
		// payType is a string of digits taken from the first shop only, and it decides the pay
		// options for the whole order.
		String payTpyes = mShoppingCarArr.optJSONObject(0).optString("payType");
		// Online payment is offered, so it is shown, ticked and selected.
		if (payTpyes.contains("1")) {
			findViewById(R.id.tv_store_pay_online).setVisibility(View.VISIBLE);
			findViewById(R.id.store_pay_online).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.store_pay_online))
					.setImageResource(R.drawable.list_red_option_tick);
			((ImageView) findViewById(R.id.store_goods_cash))
					.setImageResource(R.drawable.list_option_no);
			mPayType = "1";
		}
		// Cash on delivery is offered, so it is shown, ticked and selected, which overrides the
		// online choice made in the block above.
		if (payTpyes.contains("2")) {
			findViewById(R.id.tv_store_goods_cash).setVisibility(View.VISIBLE);
			findViewById(R.id.store_goods_cash).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.store_pay_online))
					.setImageResource(R.drawable.list_option_no);
			((ImageView) findViewById(R.id.store_goods_cash))
					.setImageResource(R.drawable.list_red_option_tick);
			mPayType = "2";
		}
		// When both digits appear, for example "1,2", both options show and online is ticked and
		// selected again. When neither digit appears, mPayType stays null.
		if (payTpyes.contains("1") && payTpyes.contains("2")) {
			findViewById(R.id.tv_store_pay_online).setVisibility(View.VISIBLE);
			findViewById(R.id.store_pay_online).setVisibility(View.VISIBLE);
			mPayType = "1";
			findViewById(R.id.tv_store_goods_cash).setVisibility(View.VISIBLE);
			findViewById(R.id.store_goods_cash).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.store_pay_online))
					.setImageResource(R.drawable.list_red_option_tick);
			((ImageView) findViewById(R.id.store_goods_cash))
					.setImageResource(R.drawable.list_option_no);
		}

		// Tapping an option swaps the tick images and sets mPayType, which comBination and
		// taskFinished read.
		findViewById(R.id.store_pay_online).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						((ImageView) findViewById(R.id.store_pay_online))
								.setImageResource(R.drawable.list_red_option_tick);
						((ImageView) findViewById(R.id.store_goods_cash))
								.setImageResource(R.drawable.list_option_no);
						mPayType = "1";
					}
				});
		findViewById(R.id.group_left).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						StoreCheckOrderActivity.this.finish();
					}
				});
		findViewById(R.id.store_goods_cash).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						((ImageView) findViewById(R.id.store_pay_online))
								.setImageResource(R.drawable.list_option_no);
						((ImageView) findViewById(R.id.store_goods_cash))
								.setImageResource(R.drawable.list_red_option_tick);
						mPayType = "2";
					}
				});
	}

	/**
	 * Builds one card per shop inside view_group, in cart order, so comBination can find shop i's
	 * message box as child i. For each shop it collects the offers that apply into a JSON array
	 * and gives it to a new DiscountAdapter. It then computes the starting shop total through
	 * offerOrDiscount, applies the pickup or free-delivery deduction, and lists the goods.
	 */
	private void initViewGroup() {
		((TextView) findViewById(R.id.total_price))
				.setText(getResources().getString(R.string.money_sigh)
						+ new DecimalFormat("0.00").format(allPrices));
		// Tapping the header opens the address picker with the current index. The chosen address
		// comes back as event 18.
		mListViewHeaderView = (LinearLayout) findViewById(R.id.head_view);
		mListViewHeaderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(StoreCheckOrderActivity.this, StoreAddressPickerActivity.class);
				intent.putExtra("index", mAddressIndex);
				startActivity(intent);
			}
		});

		LinearLayout view_group = (LinearLayout) findViewById(R.id.view_group);
		// Cleared first so a rebuild never stacks duplicate cards.
		view_group.removeAllViews();

		if (mShoppingCarArr != null) {
			for (int i = 0; i < mShoppingCarArr.length(); i++) {
				final JSONObject merchantInfo = mShoppingCarArr
						.optJSONObject(i);
				View convertView = LayoutInflater.from(this).
						inflate(R.layout.store_check_order_list_item, null);
				convertView.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				((TextView) convertView.findViewById(R.id.store_name))
						.setText(merchantInfo.optString("shopName"));
				((EditText) convertView.findViewById(R.id.et_customer_message))
						.setFilters(new InputFilter[] { new MaxTextLengthFilter(
								this,
								R.string.text_not_exceed_word,
								100) });
				((TextView) convertView.findViewById(R.id.store_my_order_count))
						.setText(String.format(
								getResources().getString(
										R.string.sum_to_order),
								merchantInfo.optString("totality")));
				((TextView) convertView
						.findViewById(R.id.textview_deliver_address))
						.setText(getResources().getString(
								R.string.goods_consignee_shopname)
								+ merchantInfo.optString("address"));
				
				// Each message box is made clickable and given focus here. The getFocus view takes
				// focus at the end of this method, so no message box holds it when the screen
				// opens.
				convertView.findViewById(R.id.et_customer_message).setClickable(true);
				convertView.findViewById(R.id.et_customer_message).requestFocus();
				convertView.findViewById(R.id.et_customer_message).requestFocusFromTouch();
				//设置配送方式
				String deliverWays = merchantInfo.optString("deliver");
				// A deliver value of exactly "1" hides the freight row and shows the pickup label;
				// any other value shows the freight row and the delivery label.
				if (!Utils.isTextEmpty(deliverWays)
						&& deliverWays.equalsIgnoreCase("1")) {
					convertView.findViewById(R.id.order_freight).setVisibility(View.GONE);
					((TextView) convertView
							.findViewById(R.id.store_shopping_delivery))
							.setText(getResources().getString(
									R.string.store_buyer_way));
				} else {
					convertView.findViewById(R.id.order_freight).setVisibility(View.VISIBLE);
					((TextView) convertView
							.findViewById(R.id.store_shopping_delivery))
							.setText(getResources().getString(
									R.string.store_shopping_delivery));
				}
				//设置配送方式
				if (!Utils.isTextEmpty(deliverWays)
						&& !deliverWays.contains(",")) {
					// A single way with no comma leaves nothing to choose, so the way row is
					// disabled and its arrow hidden. An empty value or a comma list keeps the
					// choice open.
					convertView.findViewById(R.id.store_send_goods).setEnabled(false);
					convertView.findViewById(R.id.arrow).setVisibility(View.GONE);
				} else {
					//可选择配送方式
					convertView.findViewById(R.id.store_send_goods).setEnabled(true);
					convertView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
				}
			
				// Fee shown in the freight row. It is set to 0 below when pickup or free delivery
				// applies.
				double deliverFee = merchantInfo.optDouble("deliverFee");
				// Goods amount is the shop's money minus its delivery fee, so money is treated as
				// goods plus fee. For example, money 55 and deliverFee 5 give 50.
				double goodAmount = Utils.aSubtract(merchantInfo.optDouble("money"),merchantInfo.optDouble("deliverFee"));
				double fullReduction = merchantInfo.optDouble("fullReduction");//满x元免邮费
				// Defaults of 0 for these fields keep the first-order offer from being added when
				// they are missing.
				double newCustomerDiscount = merchantInfo.optDouble("newCustomerDiscount", 0.00);
				double newCustomerLimit = merchantInfo.optDouble("newCustomerLimit", 0.00);
				// Offer rows for this shop's DiscountAdapter, added in this order: full reduction,
				// rate discount, first order.
				JSONArray ja = new JSONArray();
				String isFirst = merchantInfo.optString("isFirst");
				JSONArray ja_full = merchantInfo.optJSONArray("fullDiscount");//满减
				double discount = merchantInfo.optDouble("discount", 0.00);//折扣
				
					// Default card state before the pickup branch below may switch it.
					convertView.findViewById(R.id.order_freight).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.group_deliver_address).setVisibility(View.GONE);
				
				// Adds only the best tier the goods reach. Tiers are sorted by
				// FullDiscountEntity's own ordering and walked from the last entry down; the first
				// tier whose amount is at or below the goods amount adds a row, and the loop
				// stops. If tiers 50→5 and 100→15 sort by amount ascending and the goods are 80,
				// tier 100 is skipped and tier 50 adds a row of 5.00.
				if (ja_full != null && ja_full.length() > 0) {
					//满减可选
					double goodAmount_full = Utils.aSubtract(merchantInfo.optDouble("money"),merchantInfo.optDouble("deliverFee"));//当满减活动和免邮费备选都在时，满减的金额判定需要去除邮费的那部分
					ArrayList<FullDiscountEntity> fullDiscountList = new ArrayList<FullDiscountEntity>();
					for (int j = 0; j < ja_full.length(); j++) {
							fullDiscountList.add(new FullDiscountEntity(ja_full
									.optJSONObject(j).optDouble("amount",0.0),
									ja_full.optJSONObject(j).optDouble("discountAamount",0.0)));
					}
						Collections.sort(fullDiscountList);
					for (int k = fullDiscountList.size() - 1; k >= 0; k--) {
						if (goodAmount_full >= fullDiscountList.get(k).getAmount()){
							try {
								ja.put(new JSONObject().putOpt("fullDiscount",
														new DecimalFormat("0.00").format(fullDiscountList.get(k).getDiscountAamount())));
								break;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							continue;
						}
					}
				}
				// Rate-discount row. The saving is the goods total minus goods total × discount ×
				// 0.10, rounded to two places. For example, items totalling 2 × 25 = 50 with
				// discount 8 give 50 − 40.00 = 10.00.
				if (discount > 0.00) {
					try {
						JSONArray discountGoodList = merchantInfo.optJSONArray("goods");
						double goodTotalMoneyWithoutDis = 0.00;
							// This goods total is summed from each item's price × number, not
							// taken from money.
							for (int g = 0; g < discountGoodList.length(); g++) {
								goodTotalMoneyWithoutDis = goodTotalMoneyWithoutDis+ discountGoodList.optJSONObject(g).optDouble("price")
										* discountGoodList.optJSONObject(g).optInt("number");
							}
						String discountMoney = new DecimalFormat(
									"0.00").format(goodTotalMoneyWithoutDis
										- Utils.round(Double.valueOf(discount * goodTotalMoneyWithoutDis * 0.10),2).doubleValue());
							ja.put(new JSONObject().putOpt("discount",discountMoney));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// First-order row, added only when isFirst is "1", the discount amount is positive
				// and the goods amount reaches newCustomerLimit.
				if (!Utils.isTextEmptyNull(isFirst) && isFirst.equalsIgnoreCase("1")) {
					if (newCustomerDiscount > 0.00 && goodAmount >= newCustomerLimit) {
						try {
							ja.put(new JSONObject().putOpt("isFirst",new DecimalFormat("0.00").format(newCustomerDiscount)));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// Final copies let the click listeners below reach this card's views.
				final View convertView1 = convertView;
				final TextView textview_money_show = (TextView) convertView.findViewById(R.id.store_my_order_count_sum);
				ListViewForScrollView listView = (ListViewForScrollView) convertView.findViewById(R.id.listViewShopDiscount);
				final DiscountAdapter adapter = new DiscountAdapter(ja,this,merchantInfo);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
											View arg1, int i, long arg3) {
						// Selecting a row makes it the adapter's chosen offer, then refreshes this
						// shop's total and the grand total.
						adapter.setCurrentPosition(i);
						setShopAllCost(adapter,textview_money_show);
					}
				});
				// Added in cart order, because setAllPrices relies on the adapter's position
				// matching the cart index.
				adapterList.add(adapter);
				// The starting total uses the adapter's preselected offer. offerOrDiscount also
				// writes that offer's amounts into the cart entry for comBination.
				double shopAllCost = offerOrDiscount(merchantInfo,
						adapter.getItem(adapter.discountPosition));//优惠

				// For pickup, the fee comes off only when the deliver value is a comma list. The
				// freight row is hidden, the shop address block is shown and the displayed fee
				// becomes 0.
				if (mMeansMap.get(merchantInfo.optString("shopId")) == 1) {//自取
					if (merchantInfo.optString("deliver").contains(",")) {//可选择配送方式
						shopAllCost = Utils.aSubtract(shopAllCost,merchantInfo.optDouble("deliverFee"));
					}
					convertView.findViewById(R.id.order_freight).setVisibility(View.GONE);
					convertView.findViewById(R.id.group_deliver_address).setVisibility(View.VISIBLE);
					((TextView) convertView.findViewById(R.id.store_shopping_delivery))
							.setText(getResources().getString(
									R.string.store_buyer_way));
					deliverFee = 0.0;

				} else {
					// For delivery, a positive fullReduction that the goods amount reaches waives
					// the fee. For example, goods 60, fullReduction 50 and fee 5 lower the total
					// by 5, and the freight row shows 0.00.
					if (goodAmount >= fullReduction && fullReduction > 0.00) {//满免邮费生效
							shopAllCost = Utils.aSubtract(shopAllCost,
									merchantInfo.optDouble("deliverFee"));
							deliverFee = 0.0;
					}
				}

				// For delivery, the freight row appears only when the shop has a non-empty,
				// non-zero deliverFee. It shows deliverFee as adjusted above, so a waived fee
				// reads 0.00.
				if (mMeansMap.get(merchantInfo.optString("shopId")) == 0) {//送货
						((TextView) convertView.findViewById(R.id.store_shopping_delivery))
								.setText(getResources().getString(R.string.store_shopping_delivery));
				if (merchantInfo.has("deliverFee")
						&& !Utils.isTextEmpty(merchantInfo.optString("deliverFee"))
						&& merchantInfo.optDouble("deliverFee", 0.0) != 0.0) {
					convertView.findViewById(R.id.order_freight).setVisibility(View.VISIBLE);
					((TextView) convertView.findViewById(R.id.store_my_order_sum))
							.setText(getResources().getString(R.string.money_sigh)
									+ new DecimalFormat("0.00")
											.format(deliverFee));
				} else {
					convertView.findViewById(R.id.order_freight).setVisibility(View.GONE);
			}
	}
				
				((TextView) convertView
						.findViewById(R.id.store_my_order_count_sum))
						.setText(getResources().getString(R.string.money_sigh)
								+ new DecimalFormat("0.00")
										.format(shopAllCost));
				// 修改配送方式点击
				convertView.findViewById(R.id.store_send_goods)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens the way popup for this card, passing the views and adapter
								// that the popup's choices update.
								onSendGoodsClick(merchantInfo, convertView1,adapter,textview_money_show);
							}
						});

				// 商品列表
				JSONArray goodsListJA = merchantInfo.optJSONArray("goods");
				((LinearLayout) convertView.findViewById(R.id.order_goods_list))
						.removeAllViews();
				// One row per item. When newClasses is present, it replaces the colour text and
				// the spec view is hidden.
				for (int g = 0; g < goodsListJA.length(); g++) {
					View goodsView = LayoutInflater.from(this).inflate(
							R.layout.store_order_list_item, null);
					goodsView.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					JSONObject goods = goodsListJA.optJSONObject(g);
					((TextView) goodsView
							.findViewById(R.id.store_my_order_goods_name))
							.setText(goods.optString("goodsName"));
					if(!Utils.isTextEmptyNull(goods.optString("newClasses")))
					{
						((TextView)goodsView.findViewById(R.id.store_my_order_goods_color))
						.setText(goods.optString("newClasses"));
						goodsView.findViewById(R.id.store_my_order_goods_size).setVisibility(View.GONE);
					}else
					{
						if(goods.optString("colour") != null)
						((TextView) goodsView
								.findViewById(R.id.store_my_order_goods_color))
								.setText( goods.optString("colour"));
						if(goods.optString("spec") != null)
						((TextView) goodsView
								.findViewById(R.id.store_my_order_goods_size))
								.setText(goods.optString("spec"));
					}

					
					((TextView) goodsView
							.findViewById(R.id.store_my_order_goods_price))
							.setText(getResources().getString(
									R.string.money_sigh)
									+ new DecimalFormat("0.00").format(goods
											.optDouble("price")));
					((TextView) goodsView
							.findViewById(R.id.store_my_order_goods_sum))
							.setText("X" + goods.optString("number"));
					// Item images load through the shared ImageLoader with the background display
					// options.
					ImageLoader.getInstance().displayImage(
							goods.optString("image"),
							(ImageView) goodsView
									.findViewById(R.id.store_my_order_goods_images),
							ImageLoaderConfigs.displayImageOptionsBg);
					((LinearLayout) convertView
							.findViewById(R.id.order_goods_list))
							.addView(goodsView);
				}
				((TextView) convertView.findViewById(R.id.tvGoodsCost))
						.setText(getResources()
								.getString(R.string.money_sigh)
								+ new DecimalFormat("0.00").format(Utils
										.aSubtract(merchantInfo
												.optDouble("money"),
												merchantInfo
														.optDouble("deliverFee"))));
				// Cards are added in cart order, matching adapterList and the child index
				// comBination reads.
				view_group.addView(convertView);
			}
		}
		// Moves focus to a neutral view after the message boxes requested it, so none of them
		// holds focus at start.
		findViewById(R.id.getFocus).setFocusable(true);
		findViewById(R.id.getFocus).setFocusableInTouchMode(true);
		findViewById(R.id.getFocus).requestFocus();
	}

	/**
	 * Registers a Handler with EventManager. Each message carries an Object[] in obj whose layout
	 * depends on what. Cases 30 and 20 act only when params[0] equals mCurrentAddressId; case 19
	 * reloads the list; case 18 applies a picked address or clears the header.
	 */
	private void initEventHandler() {
		EventManager.getInstance().setHandlerListenner(
				mHandlerAddress = new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						Object[] params = (Object[]) msg.obj;
						switch (msg.what) {
						// 当前地址变更后需重新加载
						case 30:
							// Only a change to the address shown here matters, and the reload is
							// left to onResume.
							if (mCurrentAddressId != null
									&& mCurrentAddressId
											.equalsIgnoreCase((String) params[0])) {
								isRefresh = true;
							}
							break;
						// Case 19 requests the address list at once, without showing the loading
						// dialog.
						case 19:
							DataLoader
									.getInstance()
									.startTaskForResult(
											TaskType.TaskOrMethod_UserAddressListUserAddress,
											null, StoreCheckOrderActivity.this);
							break;
						// 选择地址后返回更新界面list
						case 18:
							// An empty array, or a Boolean as first element, means no address
							// remains. The header returns to its add state, the index resets, and
							// mCurrentDeliver is blanked or created empty.
							if ((params == null || params.length == 0)
									|| params[0] instanceof Boolean) {// 没有地址
								mListViewHeaderView.findViewById(
										R.id.store_add_address).setVisibility(
										View.VISIBLE);
								mListViewHeaderView.findViewById(
										R.id.store_order_layout).setVisibility(
										View.GONE);
								mListViewHeaderView.findViewById(
										R.id.store_order_arrow)
										.setVisibility(View.GONE);
								((TextView) mListViewHeaderView
										.findViewById(R.id.store_consignee))
										.setText("");
								((TextView) mListViewHeaderView
										.findViewById(R.id.store_consignee_phone))
										.setText("");
								((TextView) mListViewHeaderView
										.findViewById(R.id.store_address))
										.setText("");
								mAddressIndex = 0;
								if (mCurrentDeliver != null) {
									mCurrentDeliver.setAddress("");
									mCurrentDeliver.setName("");
									mCurrentDeliver.setPhone("");
								} else {
									mCurrentDeliver = new Deliver();
								}
								break;
							} else {
								// Case 18 layout: [0] name, [1] phone, [2] address, [3] Integer
								// index, [4] address id, [5] building.
								mListViewHeaderView.findViewById(
										R.id.store_add_address).setVisibility(
										View.GONE);
								mListViewHeaderView.findViewById(
										R.id.store_order_layout).setVisibility(
										View.VISIBLE);
								mListViewHeaderView.findViewById(
										R.id.store_order_arrow).setVisibility(
										View.VISIBLE);
								// 设置新选的地址并放入配送地址
								((TextView) mListViewHeaderView
										.findViewById(R.id.store_consignee))
										.setText((String) params[0]);
								((TextView) mListViewHeaderView
										.findViewById(R.id.store_consignee_phone))
										.setText((String) params[1]);
								// The address text shows the address alone when building is empty,
								// the building alone when address is empty, and otherwise
								// address(building). For example, address "Block A" and building
								// "3" give the label, a space and "Block A(3)".
								if (Utils.isTextEmpty((String) params[5])) {
									((TextView) mListViewHeaderView
											.findViewById(R.id.store_address))
											.setText(getResources()
													.getString(
															R.string.goods_consignee_shopname2)
													+ " " + (String) params[2]);
								} else {
									if (Utils.isTextEmpty(String
											.valueOf(params[2]))) {
										((TextView) mListViewHeaderView
												.findViewById(R.id.store_address))
												.setText(getResources()
														.getString(
																R.string.goods_consignee_shopname2)
														+ " "
														+ (String) params[5]);
									} else {
										((TextView) mListViewHeaderView
												.findViewById(R.id.store_address))
												.setText(getResources()
														.getString(
																R.string.goods_consignee_shopname2)
														+ " "
														+ (String) params[2]
														+ "(" + (String) params[5]
														+ ")");
									}
								}
								// Stores building, index and id, so submit, the picker and later
								// events use the new choice.
								mbuilding = (String) params[5];
								mAddressIndex = (Integer) params[3];
								mCurrentAddressId = (String) params[4];
								// mCurrentDeliver is filled here only while it is null; an
								// existing one keeps its values while the header shows the new
								// ones.
								if (mCurrentDeliver == null) {
									mCurrentDeliver = new Deliver();
									mCurrentDeliver
											.setAddress((String) params[2]);
									mCurrentDeliver.setName((String) params[0]);
									mCurrentDeliver
											.setPhone((String) params[1]);
									mCurrentDeliver.setBuilding((String) params[5]);
								}
							}
							break;
						// 更新地址
						case 20:
							// Case 20 layout: [0] address id, [1] name, [2] phone, [3] address,
							// [4] building. It is applied only when the id is the one shown.
							if (mCurrentAddressId != null
									&& mCurrentAddressId
											.equalsIgnoreCase((String) params[0])) {
								// 设置新选的地址并放入配送地址
								((TextView) mListViewHeaderView
										.findViewById(R.id.store_consignee))
										.setText((String) params[1]);
								((TextView) mListViewHeaderView
										.findViewById(R.id.store_consignee_phone))
										.setText((String) params[2]);
								// Uses the same three-way address text as case 18, with address in
								// [3] and building in [4].
								if (Utils.isTextEmpty((String) params[4])) {
									((TextView) mListViewHeaderView
											.findViewById(R.id.store_address))
											.setText(getResources()
													.getString(
															R.string.goods_consignee_shopname2)
													+ " " + (String) params[3]);
								} else if (Utils
										.isTextEmpty((String) params[3])) {
									((TextView) mListViewHeaderView
											.findViewById(R.id.store_address))
											.setText(getResources()
													.getString(
															R.string.goods_consignee_shopname2)
													+ " " + (String) params[4]);
								} else {
									((TextView) mListViewHeaderView
											.findViewById(R.id.store_address))
											.setText(getResources()
													.getString(
															R.string.goods_consignee_shopname2)
													+ " "
													+ (String) params[3]
													+ "(" + (String) params[4]
													+ ")");
								}

								if (mCurrentDeliver == null) {
									mCurrentDeliver = new Deliver();
									mCurrentDeliver
											.setAddress((String) params[3]);
									mCurrentDeliver.setName((String) params[1]);
									mCurrentDeliver
											.setPhone((String) params[2]);
									mCurrentDeliver.setBuilding((String) params[4]);
								}
							}
							break;
						}
					}
				});
	}

	/**
	 * Shows a bottom popup for one shop to switch between delivery (mMeansMap 0) and pickup (1).
	 * Each choice updates the card's label and freight row, then setShopAllCost recalculates this
	 * shop and the grand total. The window is dimmed while the popup shows and restored by its
	 * dismiss listener.
	 */
	private void onSendGoodsClick(final JSONObject merchantInfo,
			final View convertView, final DiscountAdapter adapter, final TextView textview_money_show) {
		view = LayoutInflater.from(this).inflate(
				R.layout.store_check_order_popupwindow_item, null);
		view.findViewById(R.id.store_shopping_delivery_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ImageView) view.findViewById(R.id.store_shopping_delivery))
						.setImageResource(R.drawable.list_red_option_tick);
				((ImageView) view.findViewById(R.id.store_buyer_way))
						.setImageResource(R.drawable.list_option_no);
				mMeansMap.put(merchantInfo.optString("shopId"), 0);//商家可送定像标记mMeansMap = 0
				((TextView) convertView.findViewById(R.id.store_shopping_delivery))
						.setText(getResources().getString(R.string.store_shopping_delivery));
					
				// The freight row shows the shop's raw deliverFee when that fee is non-empty and
				// non-zero; otherwise the row is hidden.
				if (merchantInfo.has("deliverFee") && !Utils.isTextEmpty(merchantInfo.optString("deliverFee")) && merchantInfo.optDouble("deliverFee",0.0) != 0.0) {
					convertView.findViewById(R.id.order_freight).setVisibility(View.VISIBLE);
					((TextView) convertView.findViewById(R.id.store_my_order_sum)).setText(getResources()
							.getString(R.string.money_sigh)
							+ new DecimalFormat("0.00").format(merchantInfo.optDouble("deliverFee")));
				}else{
					convertView.findViewById(R.id.order_freight).setVisibility(View.GONE);
				}
				setShopAllCost(adapter, textview_money_show);
			}
		});
		view.findViewById(R.id.store_buyer_way_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ImageView) view.findViewById(R.id.store_buyer_way))
						.setImageResource(R.drawable.list_red_option_tick);
				((ImageView) view.findViewById(R.id.store_shopping_delivery))
						.setImageResource(R.drawable.list_option_no);
				mMeansMap.put(merchantInfo.optString("shopId"), 1);//商家可送定像标记mMeansMap = 1
				// Pickup hides the freight row and shows the shop address block on the card.
				convertView.findViewById(R.id.order_freight).setVisibility(View.GONE);
				convertView.findViewById(R.id.group_deliver_address).setVisibility(View.VISIBLE);//返回地址
					((TextView) convertView.findViewById(R.id.store_shopping_delivery))
							.setText(getResources().getString(R.string.store_buyer_way));
				setShopAllCost(adapter, textview_money_show);
				}
			});
		((TextView) view.findViewById(R.id.store_goods_place))
				.setText(getResources().getString(
						R.string.store_checkorder_goods_place)
						+ merchantInfo.optString("address"));
		// The popup spans the full screen width and two thirds of the screen height, and is
		// focusable so it takes touches. The empty background together with outside touch lets a
		// tap outside the popup close it.
		mPopWindowForList = new PopupWindow(view,
				Utils.getScreenWidth(StoreCheckOrderActivity.this),
				Utils.getScreenHeight(StoreCheckOrderActivity.this) / 3 * 2,
				true);
		mPopWindowForList.setBackgroundDrawable(new BitmapDrawable());
		mPopWindowForList.setOutsideTouchable(true);
		mPopWindowForList.setAnimationStyle(R.style.popupwindow_animation_store_car);
		// Dims the activity to alpha 0.8; the dismiss listener sets it back to 1.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.8f;
		getWindow().setAttributes(params);
		mPopWindowForList.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
	       // A fresh inflation of the screen layout serves only as the anchor view for showing the
	       // popup at the bottom.
	       View backdropView = LayoutInflater.from(this).inflate(R.layout.store_order, null);
		// Ticks the row that matches the shop's current way before the popup shows.
		switch (mMeansMap.get(merchantInfo.optString("shopId"))) {
		case 0:
			((ImageView) view.findViewById(R.id.store_shopping_delivery))
					.setImageResource(R.drawable.list_red_option_tick);
			((ImageView) view.findViewById(R.id.store_buyer_way))
					.setImageResource(R.drawable.list_option_no);
			break;
		case 1:
			((ImageView) view.findViewById(R.id.store_buyer_way))
					.setImageResource(R.drawable.list_red_option_tick);
			((ImageView) view.findViewById(R.id.store_shopping_delivery))
					.setImageResource(R.drawable.list_option_no);
			break;
			 default:
				 break;
		}
		mPopWindowForList.showAtLocation(backdropView, Gravity.BOTTOM, 0,
				0);
		view.findViewById(R.id.store_popup_close).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopWindowForList.dismiss();
					}
				});
	}

	/**
	 * Recomputes one shop's total from its adapter's selected offer and shows it on that card.
	 * offerOrDiscount rewrites the offer amounts in the cart entry on the way. The shop id and
	 * total then go to setAllPrices, which uses this total for that shop and recomputes the
	 * others.
	 */
	private void setShopAllCost(DiscountAdapter adapter, TextView textview_money_show) {
		DiscountType type = adapter.getItem(adapter.discountPosition);
		double shopAllCost = 0.0;
		JSONObject discountJson = adapter.getObj();
		if (discountJson != null ) {
			// Goods amount is money − deliverFee, for example 55 − 5 = 50, and is used for the
			// free-delivery test.
			double goodFee = discountJson.optDouble("money") - discountJson.optDouble("deliverFee");
			double fulldiscountFreeGoodFee = discountJson.optDouble("fullReduction");//满x元免邮费
			shopAllCost = offerOrDiscount(discountJson, type);
			// Applies the same pickup and free-delivery deductions as initViewGroup and
			// setAllPrices, so the card and the grand total agree.
			if (mMeansMap.get(discountJson.optString("shopId")) == 1) {//自取
				if (discountJson.optString("deliver").contains(",")) {
					shopAllCost = Utils.aSubtract(shopAllCost,discountJson.optDouble("deliverFee"));
				}
			} else {
				if (goodFee >=fulldiscountFreeGoodFee && fulldiscountFreeGoodFee > 0.00) {
						shopAllCost = Utils.aSubtract(shopAllCost,
								discountJson.optDouble("deliverFee"));
					
				}
			}
			textview_money_show.setText(getResources().getString(
					R.string.money_sigh)
					+ new DecimalFormat("0.00").format(shopAllCost));
		}
		// Redraws the rows so the new selection shows.
		adapter.notifyDataSetChanged();
		// setAllPrices does not take a total of exactly 0.0 as given; that shop is then recomputed
		// from its adapter like the others.
		setAllPrices(discountJson.optLong("shopId"),shopAllCost);
	}

	/**
	 * Builds the save-order body. Each shop entry holds the way, pay type, message, the offer
	 * amounts stored by saveData, the item list and a money value recomputed from the items; the
	 * top level holds money, payType and data. The result is kept in newJsonObj for taskFinished.
	 * An exception inside one shop's entry is logged and that shop is left out of data.
	 */
	public String comBination(JSONArray shoppingCarArr, Deliver deliver) {
		JSONArray array = new JSONArray();
		for (int i = 0; i < shoppingCarArr.length(); i++) {
			JSONObject shopOrder = new JSONObject();
			JSONObject cartShop = shoppingCarArr.optJSONObject(i);
			try {
				// Parses the shown grand total after its first character into price. The shop's
				// money is overwritten with price_t further down.
				String sum_price = ((TextView) findViewById(R.id.total_price))
						.getText().toString();
				double price = 0;
				if (!Utils.isTextEmpty(sum_price) && sum_price.length() > 0) {
					price = Double.parseDouble(sum_price.substring(1, sum_price.length()));
				}

				         // Way for this shop from mMeansMap: 0 for delivery, 1 for pickup.
				         int means = mMeansMap.get(cartShop.optString("shopId"));
				        // Shop i's message box is child i of view_group, because initViewGroup
				        // adds cards in cart order.
				        EditText et_customer_message = (EditText) ((LinearLayout) findViewById(R.id.view_group))
						.getChildAt(i)
						.findViewById(R.id.et_customer_message);
						// Every shop gets the same consignee block, built from the header values.
						JSONObject deliverJs = new JSONObject();
						deliverJs.put("address", deliver.getAddress());
						deliverJs.put("name", deliver.getName());
						deliverJs.put("phone", deliver.getPhone());
				shopOrder.put("shopId", cartShop.optString("shopId"));
				shopOrder.put("shopName", cartShop.optString("shopName"));
				shopOrder.put("money",price);
				shopOrder.put("deliver",deliverJs);
				shopOrder.put("means",means);
				shopOrder.put("payType",mPayType);//1 在线支付,2货到付款
				shopOrder.put("userRemark", et_customer_message.getText().toString());
				// Offer amounts written by saveData during the last price calculation. With no
				// offer written, they keep the zeros set in onCreate.
				shopOrder.put("discountMoney", mShoppingCarArr.optJSONObject(i)
						.optString("discountMoney"));
				shopOrder.put("discountType", mShoppingCarArr.optJSONObject(i)
						.optString("discountType"));
				shopOrder.put("fullDiscountMoney", mShoppingCarArr.optJSONObject(i)
						.optString("fullDiscountMoney"));
				shopOrder.put("firstDiscountMoney", mShoppingCarArr.optJSONObject(i)
						.optString("firstDiscountMoney"));
				shopOrder.put("firstDiscountLimit", mShoppingCarArr.optJSONObject(i)
						.optString("newCustomerLimit"));
				shopOrder.put("discount", mShoppingCarArr.optJSONObject(i).optString(
						"discount"));
				shopOrder.remove("totality");
				JSONArray orderGoods = new JSONArray();
				JSONArray goodArray =cartShop.optJSONArray("goods");
				double price_t = 0.0;
				// Copies each item, with newClasses replacing colour and spec when present, while
				// price_t sums price × number.
				for (int v = 0; v < goodArray.length(); v++) {
					JSONObject goodObject = goodArray.optJSONObject(v);
					JSONObject json = new JSONObject();
					if(Utils.isTextEmptyNull(goodObject.optString("newClasses")))
					{
						json.put("colour", goodObject.optString("colour"));
						json.put("spec", goodObject.optString("spec"));
					}else
					{
						json.put("newClasses", goodObject.optString("newClasses"));
					}
					json.put("goodsId", goodObject.optString("goodsId"));
					json.put("price", goodObject.optDouble("price"));
					json.put("shoppingCarId", goodObject.optString("shoppingCarId"));
					json.put("image", goodObject.optString("image"));
					json.put("number", goodObject.optInt("number"));
					json.put("goodsName",goodArray.optJSONObject(v).optString("goodsName"));
					orderGoods.put(json);
					price_t = price_t+goodObject.optDouble("price")
							* goodObject.optInt("number");
				}
				// At most one saving comes off, checked in the order full reduction, rate
				// discount, first order. This matches offerOrDiscount setting the other two
				// amounts to zero when it records one.
				if(shoppingCarArr.optJSONObject(i).optDouble("fullDiscountMoney") > 0)
				{
					price_t = Utils.aSubtract(price_t,shoppingCarArr.optJSONObject(i).optDouble("fullDiscountMoney"));
				}else if (shoppingCarArr.optJSONObject(i).optDouble("discountMoney") > 0)
				{
					price_t = Utils.aSubtract(price_t,shoppingCarArr.optJSONObject(i).optDouble("discountMoney"));
				}else if(shoppingCarArr.optJSONObject(i).optDouble("firstDiscountMoney") > 0)
				{
					price_t = Utils.aSubtract(price_t,shoppingCarArr.optJSONObject(i).optDouble("firstDiscountMoney"));
				}
				// Delivery adds the fee unless the goods amount (money − deliverFee) reaches a
				// positive fullReduction; pickup sends 0. For example, items 2 × 30 = 60,
				// fullDiscountMoney 10, deliverFee 5, fullReduction 100 and money 65 give 60 − 10
				// = 50. Since 65 − 5 = 60 is below 100, the fee of 5 is added and money 55 is
				// sent.
				if (mMeansMap.get(shoppingCarArr.optJSONObject(i).optString("shopId")) == 0) {//商家送货
					if (Utils.aSubtract(shoppingCarArr.optJSONObject(i).optDouble("money"),shoppingCarArr.optJSONObject(i).optDouble("deliverFee"))>= shoppingCarArr.optJSONObject(i).optDouble("fullReduction") && shoppingCarArr.optJSONObject(i).optDouble("fullReduction") > 0) {
						shopOrder.put("deliverFee",0);
					} else {
						shopOrder.put("deliverFee",shoppingCarArr.optJSONObject(i).optDouble("deliverFee"));
						price_t += shoppingCarArr.optJSONObject(i).optDouble("deliverFee",0);
					}
				}else {
					shopOrder.put("deliverFee",0);
				}		
				// Replaces the parsed grand total with this shop's own computed amount.
				shopOrder.put("money",price_t);
				shopOrder.put("goods", orderGoods);
				array.put(shopOrder);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		try {
			// The top level carries allPrices as last computed by setAllPrices.
			newJsonObj.put("money", allPrices);
			newJsonObj.put("payType", mPayType);
			newJsonObj.put("data", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		newJsonObj.toString();
		return newJsonObj.toString();
	}

	/**
	 * Recomputes allPrices over all shops and writes it into total_price after the currency sign.
	 * currentId and currentPrice let setShopAllCost supply one shop's fresh total; 0 and 0.0
	 * recompute every shop. For other shops, the offer comes from the adapter at the same index
	 * once all adapters exist, or from fixed fallback rules before that; the pickup or
	 * free-delivery deduction follows.
	 */
	private void setAllPrices(long currentId, double currentPrice) {
		allPrices = 0.0;
		for (int i = 0; i < mShoppingCarArr.length(); i++) {
			JSONObject json = mShoppingCarArr.optJSONObject(i);
			double price = 0.0;
			if (json != null) {
				long shopId = json.optLong("shopId");
				// Goods amount used for the threshold tests below: money minus fee.
				double goodFee = Utils.aSubtract(json.optDouble("money"),json.optDouble("deliverFee"));//商品金额
				double fulldiscountFreeGoodFee = json.optDouble("fullReduction");//满x元免邮费
				String isNew = json.optString("isFirst");//是否首单
				double newCustomerDiscountMoney = json.optDouble("newCustomerDiscount",0.00); //新用户优惠金额
				double newCustomerLimitMoney = json.optDouble("newCustomerLimit",0.00); //新客户首单优惠门槛
				JSONArray fullDiscount = json.optJSONArray("fullDiscount");// 满减
				// 满减优惠部分
				double price_t = 0.0;
				if (fullDiscount != null) {
					for (int k = 0; k < fullDiscount.length(); k++) {
						JSONObject discountJson = fullDiscount.optJSONObject(k);
						double discountPrice = discountJson.optDouble("discountAamount");
						if (goodFee >= discountJson.optDouble("amount")) {
							if (discountPrice > price_t) {
								price_t = discountPrice;
							}
						}
					}
				}
				
				// 排除满减(保存后台返回的满减数据)
				ArrayList<FullDiscountEntity> fullDiscountList = new ArrayList<FullDiscountEntity>();
				// Sorted tier list; its first entry is the threshold the fallback branch below
				// tests.
				if (fullDiscount != null && fullDiscount.length() > 0) {
					for (int j = 0; j < fullDiscount.length(); j++) {
							fullDiscountList.add(new FullDiscountEntity(fullDiscount
									.optJSONObject(j).optDouble("amount",0.0),
									fullDiscount.optJSONObject(j).optDouble(
											"discountAamount",0.0)));
					}
						Collections.sort(fullDiscountList);
				}

				// 折扣部分
				double discount_rate = json.optDouble("discount", 0.00);//折扣
				// The shop whose total setShopAllCost just computed is added as given and skips
				// the deductions below, since that caller already applied them.
				if (currentId != 0 && currentId == shopId && currentPrice != 0.0) {
						allPrices += currentPrice;
						continue;
				} else if (adapterList.size() > 0	&& adapterList.size() == mShoppingCarArr
						.length()) {
					// Once every shop has its adapter, each shop's selected offer decides its
					// total and rewrites its offer amounts through offerOrDiscount. Before that,
					// the fallback order is full reduction when the goods reach the first sorted
					// tier, then rate discount, then first-order saving, else plain money.
					DiscountAdapter adapter = adapterList.get(i);
					DiscountType type = adapter.getItem(adapter.discountPosition);
					price = offerOrDiscount(json, type);
				} else if (fullDiscount != null && fullDiscount.length() > 0 && fullDiscountList.size() > 0 && goodFee >= fullDiscountList.get(0).getAmount()) {
					// 取最大优惠的满多少减多少
					price = offerOrDiscount(json, DiscountType.FullDiscount);
				} else if (discount_rate > 0.00) {
					// The rate discount is the fallback when no tier is reached and the shop has a
					// positive discount.
					price = offerOrDiscount(json, DiscountType.Discount);
				}else if (!Utils.isTextEmptyNull(isNew) && isNew.equalsIgnoreCase("1")
						&& newCustomerDiscountMoney > 0.00 && goodFee >= newCustomerLimitMoney) {
					price = offerOrDiscount(json, DiscountType.IsFirst);
				}else {
					// No offer applies, so the shop's money, fee included, is used as it is.
					price = json.optDouble("money");
				}
				// Pickup with a comma list of ways removes the fee; delivery removes it when the
				// goods reach a positive fullReduction. For example, money 55, fee 5 and
				// fullReduction 50 give goods 50 ≥ 50, so 50 is added.
				if (mMeansMap.get(json.optString("shopId")) == 1) {//商家不送货
					if (json.optString("deliver").contains(",")) {
						
						price = Utils.aSubtract(price,json.optDouble("deliverFee"));
					}
				} else {
					if (goodFee >=fulldiscountFreeGoodFee && fulldiscountFreeGoodFee > 0.00) {
							price = Utils.aSubtract(price,json.optDouble("deliverFee"));
					}
				}
			 }
			// A null cart entry adds 0.
			allPrices = allPrices + price;
		}
		// Rounds the sum to two places with half-even rounding; the label then shows the double
		// without fixed decimals.
		allPrices = Utils.round(allPrices, 2, BigDecimal.ROUND_HALF_EVEN);
		((TextView) findViewById(R.id.total_price)).setText(getResources()
				.getString(R.string.money_sigh)
				+ allPrices);
	}

	/**
	 * Returns the shop's payable amount, fee included, after applying one offer, and records that
	 * offer in the cart entries through saveData. discountType is set to "0" for none, "2" for
	 * rate discount, "1" for full reduction and "3" for first order, with the other offer amounts
	 * set to "0". Deductions for the delivery way are left to the callers.
	 */
	private double offerOrDiscount(JSONObject merchantInfo, DiscountType type) {
		double goodFee = merchantInfo.optDouble("money");
		switch (type) {
		// With no offer, the amount stays money and all offer amounts reset.
		case NoDiscount:
			saveData(merchantInfo, "firstDiscountMoney", "0");
			saveData(merchantInfo, "fullDiscountMoney", "0");
			saveData(merchantInfo, "discountMoney", "0");
			saveData(merchantInfo, "discountType", "0");
			break;
		case Discount:// 商家优惠
			// The rate discount applies to goods only, and the fee is added back. For example,
			// money 55, fee 5 and discount 8 give 50 × 8 × 0.10 = 40, plus 5 = 45.
			double subfee = Utils.aSubtract(goodFee, merchantInfo.optDouble("deliverFee"));
			double discountFee = subfee* merchantInfo.optDouble("discount") * 0.10;
			discountFee = discountFee + merchantInfo.optDouble("deliverFee");
			double discountFreeGoodMoney = 0.0;
			JSONArray discountGoodList = merchantInfo.optJSONArray("goods");
			// The recorded saving is based on the item sum price × number rather than money − fee,
			// and is rounded to two places.
			for (int g = 0; g < discountGoodList.length(); g++) {
				discountFreeGoodMoney = discountFreeGoodMoney+ discountGoodList.optJSONObject(g).optDouble("price")* discountGoodList.optJSONObject(g).optInt("number");
			}
			saveData(merchantInfo, "firstDiscountMoney", "0");
			saveData(merchantInfo, "fullDiscountMoney", "0");
			saveData(merchantInfo, "discountMoney",new DecimalFormat("0.00").format(discountFreeGoodMoney- Utils.round(Double.valueOf(merchantInfo.optDouble("discount") * discountFreeGoodMoney * 0.10),2).doubleValue()));
			saveData(merchantInfo, "discountType", "2");
			return discountFee;
		case FullDiscount:// 满减
			JSONArray fullDiscount = merchantInfo.optJSONArray("fullDiscount");
			double max = merchantInfo.optDouble("money") - merchantInfo.optDouble("deliverFee");//当满减活动和免邮费备选都在时，满减的金额判定需要去除邮费的那部分
			ArrayList<FullDiscountEntity> fullDiscountList = new ArrayList<FullDiscountEntity>();
			for (int i = 0; i < fullDiscount.length(); i++) {
					fullDiscountList.add(new FullDiscountEntity(fullDiscount
									.optJSONObject(i).optDouble("amount",0.0), fullDiscount
									.optJSONObject(i).optDouble("discountAamount",0.0)));
			}
				Collections.sort(fullDiscountList);
			int index = 0;
			// Walks the sorted tiers from the end and takes the first one the goods reach. If none
			// is reached, index stays 0.
			for (int k = fullDiscountList.size() - 1; k >= 0; k--) {
				if (max < fullDiscountList.get(k).getAmount()) {
					continue;
				} else {
					index = k;
					break;
				}
			}
			// Checks that the goods really reach the tier at index, which covers the index-0
			// default. Otherwise goodFee stays money and no offer amounts are written.
			if ((merchantInfo.optDouble("money") - merchantInfo.optDouble("deliverFee")) >= fullDiscountList.get(index).getAmount()) {
				goodFee = goodFee- fullDiscountList.get(index).getDiscountAamount();
				saveData(merchantInfo, "fullDiscountMoney",
						new DecimalFormat("0.00")
								.format(fullDiscountList.get(index)
										.getDiscountAamount()));
				saveData(merchantInfo, "discountMoney", "0");
				saveData(merchantInfo, "firstDiscountMoney", "0");
				saveData(merchantInfo, "discountType", "1");
			}
			break;
		case IsFirst:
			// First order subtracts newCustomerDiscount from money without a threshold check here.
			// Callers add this row, or choose this type, only when the goods reach
			// newCustomerLimit.
			goodFee = Utils.aSubtract(goodFee,merchantInfo.optDouble("newCustomerDiscount"));
			saveData(merchantInfo, "firstDiscountMoney", merchantInfo.optString("newCustomerDiscount"));
			saveData(merchantInfo, "fullDiscountMoney", "0");
			saveData(merchantInfo, "discountMoney", "0");
			saveData(merchantInfo, "discountType", "3");
			break;
		}
		return goodFee;
	}

	/**
	 * Writes key=value into every cart entry whose shopId equals the given shop's, ignoring case,
	 * so the value reaches comBination even when merchantInfo is a different object from the cart
	 * entry. JSON errors are only logged.
	 */
	private void saveData(JSONObject merchantInfo, String key, String value) {
		for (int i = 0; i < mShoppingCarArr.length(); i++) {
			if (mShoppingCarArr
					.optJSONObject(i)
					.optString("shopId")
					.equalsIgnoreCase(merchantInfo.optString("shopId"))) {
				try {
					mShoppingCarArr.optJSONObject(i).put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Handles a REQUEST_CODE result carrying Name, Phone and Address extras by filling the header.
	 * Other request codes, failed results or missing data are ignored. mCurrentDeliver and
	 * mCurrentAddressId keep their values.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || resultCode != RESULT_OK
				|| data == null) {
			return;
		}
		((TextView) mListViewHeaderView.findViewById(R.id.store_consignee))
				.setText(data.getStringExtra("Name"));
		((TextView) mListViewHeaderView.findViewById(R.id.store_consignee_phone))
				.setText(data.getStringExtra("Phone"));
		((TextView) mListViewHeaderView.findViewById(R.id.store_address))
				.setText(getResources().getString(
						R.string.goods_consignee_shopname2)
						+ " " + data.getStringExtra("Address"));
	}
	
	// 显示Toast
	@SuppressWarnings({ "deprecation" })
	private void showDialogToast() {
		// Shows a centred pay-success popup, two thirds of the screen width and a fifth of its
		// height, and dismisses it after 800 ms. taskFinished schedules its own 800 ms step that
		// also dismisses it.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.store_car_hint, null);
		// Alpha 200 of 255 makes the hint background partly see-through.
		view.findViewById(R.id.store_car_hints).getBackground().setAlpha(200);
		((ImageView) view.findViewById(R.id.icon_pay_succeed))
				.setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.store_car_hint))
				.setText(getResources().getString(R.string.pay_success));
		popWindow = new PopupWindow(view, Utils.getScreenWidth(this) / 3 * 2,
				Utils.getScreenHeight(this) / 5, true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(true);
		popWindow.showAtLocation((View) view.findViewById(R.id.store_car_hints),
				Gravity.CENTER, 0, 0);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// The popup may already be gone, so it is checked first and dismissal errors are
				// swallowed.
				if (popWindow != null && popWindow.isShowing()) {
					try {
						popWindow.dismiss();
					} catch (Exception e) {
					}
				}
			}
		}, 800);
	}

	/**
	 * Returns true as soon as one cart shop has way 0 (delivery), skipping shops missing from
	 * mMeansMap. For example, ways {A:1, B:0} give true and {A:1} gives false.
	 */
	private boolean hasDeliver() {
		for (int i=0 ;i<mShoppingCarArr.length();i++) {
			String shopId = mShoppingCarArr.optJSONObject(i).optString("shopId");
			//0-送货，1-自取
			if (mMeansMap==null || !mMeansMap.containsKey(shopId) || mMeansMap.get(shopId) != 0) {
				continue;
			}
			return true;
			
		}
		return false;
	}
	/**
	 * Handles DataLoader replies. The loading dialog is removed first for every reply. A null
	 * result ends handling, and an Error ends it after its message is shown in a toast.
	 */
	@Override
	public void taskFinished(TaskType taskType, Object object,boolean isHttpSuccess) {
		super.taskFinished(taskType, object, isHttpSuccess);
		JSONArray orderShops;
		removeDialogCustom();
		if (object == null) {
			return;
		}
		if (object instanceof Error) {
			Toast.makeText(this, ((Error) object).getMessage(),
					Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskType) {
		case TaskOrMethod_UserAddressListUserAddress:
			// For the address list, the entry with mark 1 is taken, or else the first one. Its
			// values go to the header, mCurrentAddressId, mbuilding and a new mCurrentDeliver.
			JSONObject jsonobject = (JSONObject) object;
			if (jsonobject.has("items")) {
				mAddressList = jsonobject.optJSONArray("items");
				if (mAddressList != null && mAddressList.length() > 0) {
					mListViewHeaderView.findViewById(R.id.store_add_address)
							.setVisibility(View.GONE);
					mListViewHeaderView.findViewById(R.id.store_order_layout)
							.setVisibility(View.VISIBLE);
					mListViewHeaderView.findViewById(R.id.store_order_arrow)
					.setVisibility(View.VISIBLE);
					boolean has = false;
					JSONObject json = null;
					for (int i = 0; i < mAddressList.length(); i++) {
						json = mAddressList.optJSONObject(i);
						if (json == null) {
							continue;
						}
						if (json.optInt("mark") == 1) {
							has = true;
							mAddressIndex = i;
							break;
						}
					}
					// With no marked entry, index 0 and the first entry are used.
					if (!has) {
						mAddressIndex = 0;
						json = mAddressList.optJSONObject(0);
					}
					// 选择预选的地址放为配送地址
					if (json != null) {
						((TextView) mListViewHeaderView
								.findViewById(R.id.store_consignee))
								.setText(getResources().getString(
										R.string.goods_consignee)
										+ json.optString("name"));
						((TextView) mListViewHeaderView
								.findViewById(R.id.store_consignee_phone))
								.setText(json.optString("phone"));
						// The address text shows the address alone when building is empty, joins
						// address and building without brackets when address is empty, and
						// otherwise shows address(building).
						if (Utils.isTextEmpty(json.optString("building"))) {
							((TextView) mListViewHeaderView
									.findViewById(R.id.store_address))
									.setText(getResources() .getString(R.string.goods_consignee_shopname2)
													+ " " + json.optString("address"));
						} else if (Utils.isTextEmpty(json.optString("address"))){
							((TextView) mListViewHeaderView
									.findViewById(R.id.store_address))
									.setText(getResources() .getString(R.string.goods_consignee_shopname2)
													+ " " + json.optString("address")+ json.optString("building"));
						}else{
							((TextView) mListViewHeaderView
									.findViewById(R.id.store_address))
									.setText(getResources() .getString(R.string.goods_consignee_shopname2)
													+ " " + json.optString("address")+ "(" +json.optString("building")+ ")");
						}
						mCurrentAddressId = json.optString("id");
						mbuilding = json.optString("building");
						mCurrentDeliver = new Deliver(json.optString("address"), json
								.optString("name"), json.optString("phone"),mbuilding);
					}
				} else {
					// An empty list clears the deliverer, puts the header in its add state and
					// prompts the user to add an address.
					mCurrentDeliver = null;
					mListViewHeaderView.findViewById(R.id.store_add_address)
							.setVisibility(View.VISIBLE);
					mListViewHeaderView.findViewById(R.id.store_order_layout)
							.setVisibility(View.GONE);
					mListViewHeaderView.findViewById(R.id.store_order_arrow)
					.setVisibility(View.GONE);
					new AlertDialog.Builder(StoreCheckOrderActivity.this)
							.setCancelable(false)
							.setMessage(
									getResources().getString(
											R.string.add_address_null))
							.setPositiveButton(
									getResources().getString(
											R.string.go_add_address),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface arg0, int arg1) {
											Intent intent = new Intent(
													StoreCheckOrderActivity.this,
													StoreAddAddressActivity.class);
											intent.putExtra("isFromOrder", true);
											startActivity(intent);
										}
									})
							.setNegativeButton(
									getResources().getString(
											R.string.store_shopping_car_cancle),
									null).show();

				}
			} else {
				// A reply without items also clears the deliverer and shows the add state, but
				// shows no prompt.
				mCurrentDeliver = null;
				mListViewHeaderView.findViewById(R.id.store_add_address)
						.setVisibility(View.VISIBLE);
				mListViewHeaderView.findViewById(R.id.store_order_layout)
						.setVisibility(View.GONE);
				mListViewHeaderView.findViewById(R.id.store_order_arrow)
						.setVisibility(View.GONE);
			}
			break;
		case TaskOrMethod_OrdersSaveNewOrders://保存订单
			if (object instanceof JSONObject) {
				JSONObject dealObject = (JSONObject) object;
				// A result of "1" means the order was saved; anything else shows the commit-error
				// toast.
				if (dealObject.optString("result").equals("1")) {
					// Cash on delivery goes straight to the finish screen and closes this one.
					if (mPayType.equalsIgnoreCase("2")) { //货到付款
						startActivity(new Intent(StoreCheckOrderActivity.this,StorePayFinishActivity.class));
						finish();
					} else {
						 if (dealObject.optString("dealNumber") != null){
							// Online payment opens CommodityDetails with the deal number,
							// payTools, a display name, allPrices and the goods-city pay type.
							Intent intent = new Intent(StoreCheckOrderActivity.this,CommodityDetails.class);
							intent.putExtra("dealNumber", dealObject.optString("dealNumber"));
							intent.putExtra("pay_show",dealObject.optString("payTools"));
							// The display name comes from the first item of the first shop in the
							// sent body. Any missing level ends handling without opening payment.
							if ((newJsonObj.optJSONArray("data") != null) && (newJsonObj.optJSONArray("data").length() > 0)) {
								orderShops = newJsonObj.optJSONArray("data");
							} else {
								orderShops = null;
							}
							if (orderShops.optJSONObject(0) == null) {
								return;
							}
							JSONObject firstShop = orderShops.optJSONObject(0);
							if (firstShop.optJSONArray("goods") == null) {
								return;
							}
							if (firstShop.optJSONArray("goods").optJSONObject(0) == null) {
								return;
							}
							String name = "";
							StringBuffer sBuffer = new StringBuffer();
							sBuffer.append(firstShop.optJSONArray("goods").optJSONObject(0).optString("goodsName"));
							// More than one shop, or more than one item in the first shop, appends
							// 等 to the name. For example, one shop with items X and Y gives X等.
							if ((orderShops.length() >= 2)
									|| (firstShop.optJSONArray("goods").length() >= 2)) {
								name = sBuffer.append("等").toString();
							} else {
								name = sBuffer.toString();
							}
							intent.putExtra("name", name);
							intent.putExtra("money", allPrices);
							intent.putExtra("pay_type",PayConfigs.PAY_TYPE_GOODS_CITY_DEAL);
							startActivity(intent);
							finish();
						}
					}
				} else {
					Toast.makeText(StoreCheckOrderActivity.this,getResources().getString(R.string.store_commint_order_err),Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// After the success popup, waits 800 ms, then opens the finish screen for cash on
		// delivery, or WebViewActivity with the raw result and isNeedSuccessPage for online pay.
		// Either way this screen closes.
		case TaskOrMethod_GetWay://选择支付
			showDialogToast();
			// 停留0.8秒，然后跳转
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (popWindow != null && popWindow.isShowing()) {
						popWindow.dismiss();
					}
					if(mPayType.equalsIgnoreCase("2"))
					{ //货到付款
						Intent intent = new Intent(StoreCheckOrderActivity.this,StorePayFinishActivity.class);
						intent.putExtra("dealNumber", "");
						startActivity(intent);
						finish();
					}else{
						Intent wIntent = new Intent(StoreCheckOrderActivity.this,
								WebViewActivity.class);
						wIntent.putExtra("result", object.toString());
						wIntent.putExtra("isNeedSuccessPage", true);
						startActivity(wIntent);
						finish();
					}
				}
			}, 800);
			break;
		default:
			break;
		}
	}

	/**
	 * Removes the handler registered in initEventHandler and leaves the application's store
	 * activity list that onCreate joined.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHandlerAddress != null) {
			EventManager.getInstance().removeHandlerListenner(mHandlerAddress);
		}
		((PlatformApp) this.getApplication()).removeActivityStore(this);
	}
}
