/*
 * Shows a grid of shops from a JSON array, each entry holding a "shop" object with image, name and
 * id. initView inflates the layout, wires an adapter that reads mShopList at draw time, a tap
 * handler that opens StorePersonActivity for the chosen shop, and a "more" button that opens
 * StoreCategoryActivity. setShopList swaps in a new array and refreshes the grid; until then the
 * grid is empty.
 */
package com.zc.hsxy.phaset.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.zc.hsxy.R;
import com.zc.hsxy.store.StoreCategoryActivity;
import com.zc.hsxy.store.StorePersonActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class HSStreetShopListView extends FrameLayout{

	Context mContext;
	View mGroupView;
	
	JSONArray mShopList;
	JSONArray mGoodsTypeList;
	ContentAdapter mGridAdapter;
	StaticGridView mGridView;

	public HSStreetShopListView(Context context) {
		super(context);
		initView(context);
	}

	public HSStreetShopListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		mGroupView = inflater.inflate(R.layout.group_newphase_hsstreet_shoplist, null);
		addView(mGroupView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		
		// 店铺列表
		mGridView = (StaticGridView) mGroupView.findViewById(R.id.gridview);
		mGridView.setAdapter(mGridAdapter = new ContentAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup viewgroup) {
				
				if (convertView == null){
					LayoutInflater inflater = LayoutInflater.from(mContext);
					convertView = inflater.inflate(R.layout.itemcell_newphase_hsstreet_shoplist, null);
				}
				// Entries lacking a "shop" object leave the cell's inflated or recycled image and
				// name as they were.
				JSONObject obj = mShopList.optJSONObject(position);
				if(obj != null && obj.has("shop")){
					JSONObject shop = obj.optJSONObject("shop");
					if(shop != null){
						ImageLoader.getInstance().displayImage(shop.optString("image"), (ImageView)convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
						((TextView)convertView.findViewById(R.id.tv_name)).setText(shop.optString("name"));
					}
				}
				return convertView;
			}
			
			@Override
			public int getCount() {
				// Returns 0 before any list is set, so getView never reads a null mShopList.
				if(mShopList != null && mShopList.length() > 0){
					return mShopList.length();
				}else{
					return 0;
				}
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each lookup is checked so a tap on an incomplete entry opens nothing.
				if(mShopList == null || mShopList.length() == 0){
					return;
				}
				
				JSONObject obj = mShopList.optJSONObject(position);
				if(obj == null){
					return;
				}
				
				JSONObject shop = obj.optJSONObject("shop");
				if(shop == null){
					return;
				}
				
				Intent intent = new Intent(mContext, StorePersonActivity.class);
				// The shop id is passed as "shopId" to the shop page.
				intent.putExtra("shopId", shop.optString("id"));
				mContext.startActivity(intent);
			}
		});
		
		// 更多点击
		mGroupView.findViewById(R.id.group_service_more).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, StoreCategoryActivity.class);
				mContext.startActivity(intent);
			}
		});
	}
	
	public void setShopList(JSONArray shops){
		// A null or empty array is ignored, so the grid keeps its previous shops.
		if(shops == null || shops.length() == 0){
			return;
		}
		
		mShopList = shops;
		if(mGridAdapter != null){
			mGridAdapter.notifyDataSetChanged();
		}
	}
}
