/*
 * Shows four fixed recommendation tiles. initView sizes the block from the screen width and gives
 * every tile the same OnItemClick listener. setModuleList loads up to four tile images from the
 * given entries, and setGoodsTypeList keeps the category list; both are read again on each click,
 * so they may be set in either order. The first tile always opens StoreTodaySpecialActivity, while
 * tiles 2 to 4 open StoreDetailActivity with the matching entry's nativeCode and do nothing until
 * both lists hold data.
 */
package com.zc.hsxy.phaset.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.store.StoreDetailActivity;
import com.zc.hsxy.store.StoreTodaySpecialActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class HSStreetModuleView extends FrameLayout{

	Context mContext;
	View mGroupView;
	// Empty until setModuleList gets entries, so a tile tapped before then opens nothing.
	JSONArray mModuleList = new JSONArray();
	JSONArray mGoodsTypeList;
	
	public HSStreetModuleView(Context context) {
		super(context);
		initView(context);
	}

	public HSStreetModuleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * The two arrays are paired by index: groupIds[i] is the tile and moduleImgIds[i] its image.
	 */
	public static final Integer[] groupIds = {R.id.group_1, R.id.group_2, R.id.group_3, R.id.group_4};
	public static final Integer[] moduleImgIds = {R.id.image_1, R.id.image_2, R.id.image_3, R.id.image_4};
	
	private void initView(Context context){
		mContext = context;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		mGroupView = inflater.inflate(R.layout.group_newphase_hsstreet_module, null);
		
		// 推荐模块
		// 动态设置高度：图片宽按屏幕的0.625分2列计算，高按宽高比例计算，再加上中间间距11
		double width = (context.getResources().getDisplayMetrics().widthPixels * 0.625 / 2.0);
		// For a 1080-pixel-wide screen: width = 1080 * 0.625 / 2 = 337.5 and height = 258 / 387 *
		// 337.5 = 225, so the block is (int) 562.5 = 562 pixels plus Utils.dipToPixels(context,
		// 11).
		double height = (258.0 / 387 * width);	// 258 / 387 图片的宽高比例
		
		addView(mGroupView, new LayoutParams(LayoutParams.MATCH_PARENT, (int)(width + height) + Utils.dipToPixels(context, 11), Gravity.CENTER));
		
		// All four tiles share one listener type, which tells them apart by view id.
		for(int i = 0; i < groupIds.length; i++){
			// 设置模块点击项
			mGroupView.findViewById(groupIds[i]).setOnClickListener(new OnItemClick());
		}
	}
	
	public void setGoodsTypeList(JSONArray list){
		mGoodsTypeList = list;
	}
	
	/**
	 * 设置内容
	 * @param array
	 */
	public void setModuleList(JSONArray array){
		// A null or empty array is ignored, keeping the earlier images and mModuleList.
		if(array == null || array.length() == 0){
			return;
		}
		
		mModuleList = array;
		
		// 有几张图片设置几张，其余显示默认图片
		for(int i = 0; i < 4; i++){
			// Indexes past the array's end, like entries that are not objects, get an empty image
			// address.
			if(i > (array.length() - 1)){
				ImageLoader.getInstance().displayImage("", (ImageView)mGroupView.findViewById(moduleImgIds[i]), ImageLoaderConfigs.displayImageOptionsBg);
			}else{
				JSONObject obj = array.optJSONObject(i);
				if(obj == null){
					ImageLoader.getInstance().displayImage("", (ImageView)mGroupView.findViewById(moduleImgIds[i]), ImageLoaderConfigs.displayImageOptionsBg);
				}else{
					ImageLoader.getInstance().displayImage(obj.optString("image"), (ImageView)mGroupView.findViewById(moduleImgIds[i]), ImageLoaderConfigs.displayImageOptionsBg);
				}
			}
		}
	}

	class OnItemClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			// This tile needs no data, so it works even before setModuleList.
			case R.id.group_1: // 今日特惠
				Intent intent1 = new Intent(mContext, StoreTodaySpecialActivity.class);
				mContext.startActivity(intent1);
				break;
			case R.id.group_2:
			{
				// Tile 2 reads entry 1, tile 3 entry 2 and tile 4 entry 3; entry 0 is never read
				// on click. optInt gives 0 for a missing "nativeCode".
				JSONObject obj = mModuleList.optJSONObject(1);
				if(obj == null){
					return;
				}
				
				if(mGoodsTypeList == null || mGoodsTypeList.length() <= 0){
					return;
				}
				// The whole category list goes as one JSON string in "Data", with "storeGoods"
				// fixed at 1; tiles 3 and 4 build the same Intent.
				Intent intent2 = new Intent(mContext, StoreDetailActivity.class);
				intent2.putExtra("nativeCode", obj.optInt("nativeCode"));
				intent2.putExtra("storeGoods", 1);
				intent2.putExtra("Data", mGoodsTypeList.toString()); //所有商品的分类
				mContext.startActivity(intent2);
			}
				break;
			case R.id.group_3:
			{
				JSONObject obj = mModuleList.optJSONObject(2);
				if(obj == null){
					return;
				}
				
				if(mGoodsTypeList == null || mGoodsTypeList.length() <= 0){
					return;
				}
				Intent intent3 = new Intent(mContext, StoreDetailActivity.class);
				intent3.putExtra("nativeCode", obj.optInt("nativeCode"));
				intent3.putExtra("storeGoods", 1);
				intent3.putExtra("Data", mGoodsTypeList.toString()); //所有商品的分类
				mContext.startActivity(intent3);
			}
				break;
			case R.id.group_4:
			{
				JSONObject obj = mModuleList.optJSONObject(3);
				if(obj == null){
					return;
				}
				
				if(mGoodsTypeList == null || mGoodsTypeList.length() <= 0){
					return;
				}
				Intent intent4 = new Intent(mContext, StoreDetailActivity.class);
				intent4.putExtra("nativeCode", obj.optInt("nativeCode"));
				intent4.putExtra("storeGoods", 1);
				intent4.putExtra("Data", mGoodsTypeList.toString()); //所有商品的分类
				mContext.startActivity(intent4);
			}
				break;
			}
		}
	}
}
