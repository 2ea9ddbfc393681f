/*
 * Turns a shop's JSON array of discount options into list rows, with a tick on the selected row.
 * getItem() classifies each position by the key its object holds, and getView() formats that key's
 * value into the matching string. The public discountPosition marks the ticked row and is what the
 * caller sets and reads back. The merchant object is only held and returned by getObj().
 */
package com.zc.hsxy.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.hsxy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The discount choices of one shop on the check-order screen: one row per offered option
 * ({"fullDiscount"|"discount"|"isFirst": amount saved}) and a last "no discount" row. The first
 * option is chosen at the start.
 */
public class DiscountAdapter extends BaseAdapter {

	public enum DiscountType {
		NoDiscount, Discount, FullDiscount, IsFirst
	}

	private JSONArray mOptions;
	private Context mContext;
	private JSONObject mMerchantInfo;
	/**
	 * Position of the ticked row: 0 is the first option, and options.length() is the no-discount
	 * row.
	 */
	public int discountPosition = 0;

	public DiscountAdapter(JSONArray options, Context context, JSONObject merchantInfo) {
		mOptions = options == null ? new JSONArray() : options;
		mContext = context;
		mMerchantInfo = merchantInfo;
	}

	public void setCurrentPosition(int position) {
		discountPosition = position;
	}

	public JSONObject getObj() {
		return mMerchantInfo;
	}

	@Override
	public int getCount() {
		// An empty array yields no rows at all, not even the no-discount row; otherwise one extra
		// row follows the options, so 2 options give 3 rows.
		return mOptions.length() == 0 ? 0 : mOptions.length() + 1;
	}

	@Override
	public DiscountType getItem(int position) {
		// Past the last option, optJSONObject returns null, which is how the extra row becomes
		// NoDiscount. Keys are checked in this order, so an object with both fullDiscount and
		// discount counts as FullDiscount.
		JSONObject option = mOptions.optJSONObject(position);
		if (option == null) {
			return DiscountType.NoDiscount;
		}
		if (option.has("fullDiscount")) {
			return DiscountType.FullDiscount;
		}
		if (option.has("discount")) {
			return DiscountType.Discount;
		}
		if (option.has("isFirst")) {
			return DiscountType.IsFirst;
		}
		return DiscountType.NoDiscount;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listcell_store_discount, parent, false);
		}
		// option is null only for the extra row, which falls to the default branch, so the
		// optString calls below never run on null.
		JSONObject option = mOptions.optJSONObject(position);
		String text;
		switch (getItem(position)) {
		case FullDiscount:
			text = mContext.getString(R.string.store_discount_full, option.optString("fullDiscount"));
			break;
		case Discount:
			text = mContext.getString(R.string.store_discount_rate, option.optString("discount"));
			break;
		case IsFirst:
			text = mContext.getString(R.string.store_discount_first, option.optString("isFirst"));
			break;
		default:
			text = mContext.getString(R.string.store_discount_none);
			break;
		}
		((TextView) convertView.findViewById(R.id.tv_discount_name)).setText(text);
		((ImageView) convertView.findViewById(R.id.img_discount_check)).setImageResource(
				position == discountPosition ? R.drawable.list_red_option_tick : R.drawable.list_option_no);
		return convertView;
	}
}
