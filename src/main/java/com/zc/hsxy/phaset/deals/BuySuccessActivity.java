/*
 * Shows the purchase codes of a group-buying order, plus a QR image for the first code. onCreate
 * opens a progress dialog and asks DataLoader for the codes of the orderId extra. taskFinished
 * receives the result, closes the dialog and stores the "items" array in mDataList, which the list
 * adapter reads. It then refreshes the list, draws the QR and wires the order-info button. Tapping
 * a row opens ConsumerCarCodeActivity for that row, and both navigation paths finish this
 * activity.
 */
package com.zc.hsxy.phaset.deals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.layout.ListViewForScrollView;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.ContentAdapter;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购买成功后的界面，包含“购买码列表、二维码”
 */
public class BuySuccessActivity extends BaseActivity {
	/**
	 * Null until the task returns; the adapter reports zero rows while it is null.
	 */
	private JSONArray mDataList;
	private ListViewForScrollView listView;
	private ContentAdapter verifyAdapter;
	private JSONObject successObj;
	private JSONArray verifyList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_success);
		setTitleText(R.string.buy_success);
		// The dialog opened here is closed at the top of taskFinished, so it is dismissed on error
		// results too.
		this.showDialogCustom(1001);
		HashMap<String,Object> hashMap = new HashMap<String,Object>();
		// A missing orderId extra sends 0 as the "id" parameter.
		hashMap.put("id", getIntent().getLongExtra("orderId", 0));
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupBuyingGetBuyingCode, hashMap, BuySuccessActivity.this);
		
		// The list is set up after the task starts. The adapter reads mDataList lazily, so rows
		// appear once taskFinished calls notifyDataSetChanged.
		initMyCarDollarsListView();
	}
	
	/**
	 * 初始化我的车美元listview
	 */
	private void initMyCarDollarsListView(){
		listView = (ListViewForScrollView) findViewById(R.id.myewcode_listview);
		verifyAdapter = new ContentAdapter() {
			@Override
			public int getCount() {
				if (mDataList != null) {
					return mDataList.length();
				} else {
					return 0;
				}
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled: inflation happens only when convertView is null, and both
				// labels are rewritten on every call. The label uses position+1, so the first code
				// is numbered 1.
				if(null == convertView){
					convertView = View.inflate(BuySuccessActivity.this, R.layout.item_groupbuying_buysuccess, null);
				}
				((TextView)convertView.findViewById(R.id.mycardollarsText))
				.setText(String.format(getResources().getString(R.string.mycardollars_text), String.valueOf(position+1)));
				((TextView)convertView.findViewById(R.id.mycardollarsCode)).setText(mDataList.optJSONObject(position).optString("verifyCode"));
				return convertView;
			}
		};
		
		listView.setAdapter(verifyAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against taps before data arrives.
				if (mDataList != null && mDataList.length() > 0){
					startActivity(new Intent(BuySuccessActivity.this,ConsumerCarCodeActivity.class).
							putExtra("id",mDataList.optJSONObject(position).optString("orderId")));
					
				finish();	
				}
				
			}
		}); 
	}
	
	/**
	 * 根据字符串生成二维码
	 */
	public void createQRImage(final String url) {
		try {
			// 判断URL合法性
			if (url == null || "".equals(url) || url.length() < 1){
				return;
			}
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 图像数据转换，使用了矩阵转换
			int widthtemp= Utils.px2dip(this, 250);
			BitMatrix bitMatrix = new QRCodeWriter().encode(url,
					BarcodeFormat.QR_CODE, widthtemp, widthtemp, hints);
			int width = widthtemp;
			int height = widthtemp;
			// Pixels are stored row-major at y*width+x. With width 100, module (x=3, y=2) lands at
			// index 203. Set modules become opaque black and unset ones opaque white.
			int[] pixels = new int[width * height];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (bitMatrix.get(x, y))
						pixels[y * width + x] = 0xff000000;
					else
						pixels[y * width + x] = 0xffffffff;
				}
			}
			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			// Stride equals width because the array has no row padding.
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			ImageView img=(ImageView) findViewById(R.id.erwei_code);
			img.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void taskFinished(TaskType type, Object result, boolean isHistory) {
		super.taskFinished(type, result, isHistory);
		removeDialogCustom();
		
		if (result == null) {
			return;
		}

		// Checks run in this order: Error, then Exception, then String. Each shows its message as
		// a toast and stops before the task switch.
		if (result instanceof Error) { //子类错误
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}

		if (result instanceof Exception) { //异常
			Toast.makeText(this, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (result instanceof String) {//错误提示
			Toast.makeText(this, (String)result, Toast.LENGTH_SHORT).show();
			return;
		}
		
		switch (type) {
		case TaskOrMethod_GroupBuyingGetBuyingCode:
			if(result instanceof JSONObject){
				JSONObject obj = (JSONObject) result;
				if(obj != null && obj.has("items")){
					// Each successful response replaces the previous list.
					mDataList = obj.optJSONArray("items");
					if (mDataList != null && mDataList.length() > 0) {
						if (verifyAdapter != null) verifyAdapter.notifyDataSetChanged();
						
						final StringBuffer buffer = new StringBuffer();
						buffer.append("accessresource://gotopage?type=groupbuying")
						.append("&id=" + mDataList.optJSONObject(0).optString("verifyCode"));
						createQRImage(buffer.toString());
						// The handler is attached only when items are present; otherwise this code
						// leaves the button without a click action.
						findViewById(R.id.checkOrderInfo).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(BuySuccessActivity.this,CheckOrderInfoActivity.class);
								intent.putExtra("id", mDataList.optJSONObject(0).optLong("orderId"));
								startActivity(intent);
								finish();
							}
						});
					}
				}
			}
			break;

		default:
			break;
		}
	}

}
