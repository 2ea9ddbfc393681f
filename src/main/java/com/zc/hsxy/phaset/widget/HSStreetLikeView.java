/*
 * Shows a grid of liked goods from a JSON array. initView inflates the layout, wires an adapter
 * that reads mGoodsList at draw time and a click handler that opens StoreGoodsMoreDetailsActivity
 * for the tapped item. setGoodsList swaps in a new array and refreshes the grid; until it is
 * called with entries the grid shows nothing. Each array entry is expected to hold a "goods"
 * object with image, name, price or money and id.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.ContentAdapter;
import com.util.StaticGridView;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.store.StoreGoodsMoreDetailsActivity;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class HSStreetLikeView extends FrameLayout{

	Context mContext;
	View mGroupView;
	
	JSONArray mGoodsList;
	
	ContentAdapter mGridAdapter;
	StaticGridView mGridView;

	public HSStreetLikeView(Context context) {
		super(context);
		initView(context);
	}

	public HSStreetLikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		mGroupView = inflater.inflate(R.layout.group_newphase_hsstreet_like, null);
		addView(mGroupView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		
		// 大家都在赞
		mGridView = (StaticGridView) mGroupView.findViewById(R.id.gridview);
		mGridView.setAdapter(mGridAdapter = new ContentAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup viewgroup) {
				
				if (convertView == null){
					LayoutInflater inflater = LayoutInflater.from(mContext);
					convertView = inflater.inflate(R.layout.itemcell_newphase_hsstreet_like, null);
					
					// 动态设置imageview的大小为正方形
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (mContext.getResources().getDisplayMetrics().widthPixels - Utils.dipToPixels(mContext, 30)) / 2);
					convertView.findViewById(R.id.group_img).setLayoutParams(params);
				}
				// Entries lacking a "goods" object leave the cell's inflated or recycled content
				// as it was.
				JSONObject obj = mGoodsList.optJSONObject(position);
				if(obj != null && obj.has("goods")){
					JSONObject goods = obj.optJSONObject("goods");
					if(goods != null){
						ImageLoader.getInstance().displayImage(goods.optString("image"), (ImageView)convertView.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
						((TextView)convertView.findViewById(R.id.tv_name)).setText(goods.optString("name"));
						// "price" is used when present, else "money"; DecimalFormat("0.00") turns
						// 12.5 into "¥12.50".
						if(goods.has("price")){
							((TextView)convertView.findViewById(R.id.tv_prices)).setText("¥" + new DecimalFormat("0.00").format(goods.optDouble("price"))); 
						}else{
							((TextView)convertView.findViewById(R.id.tv_prices)).setText("¥" + new DecimalFormat("0.00").format(goods.optDouble("money"))); 
						}
					}
				}
				return convertView;
			}
			
			@Override
			public int getCount() {
				// Returns 0 before any list is set, so getView never reads a null mGoodsList.
				if(mGoodsList != null && mGoodsList.length() > 0){
					return mGoodsList.length();
				}else{
					return 0;
				}
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each lookup is checked so a tap on an incomplete entry does nothing.
				if(mGoodsList == null || mGoodsList.length() == 0){
					return;
				}
				
				JSONObject obj = mGoodsList.optJSONObject(position);
				if(obj == null){
					return;
				}
				
				JSONObject goods = obj.optJSONObject("goods");
				if(goods == null){
					return;
				}
				
				Intent intent = new Intent(mContext, StoreGoodsMoreDetailsActivity.class);
				// The goods id travels under the key "shopId".
				intent.putExtra("shopId", goods.optString("id"));
				mContext.startActivity(intent);
			}
		});
	}
	
	/**
	 * 设置大家都在赞
	 */
	public void setGoodsList(JSONArray goodsList){
		// A null or empty array is ignored, so the grid keeps its previous items.
		if(goodsList == null || goodsList.length() == 0){
			return;
		}
		
		mGoodsList = goodsList;
		if(mGridAdapter != null){
			mGridAdapter.notifyDataSetChanged();
		}
	}
}
