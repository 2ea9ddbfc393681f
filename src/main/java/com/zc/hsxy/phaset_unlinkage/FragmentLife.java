/*
 * The Life tab loads the mall page and the first second-hand goods the first time it resumes with
 * a view. The tab is then refreshed through refreshEasyBuyAndUseMarket. Both requests report back
 * to taskFinished, which routes each answer by task type. The mall answer goes to the banner,
 * module, shop and like views, and the goods answer is turned into clickable rows. The publish and
 * detail screens are started from the host activity with REQUEST_REFRESH, so their results reach
 * the activity rather than this fragment.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.zc.hsxy.GoodsReleaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.SecondHandandLostDetailsActivity;
import com.zc.hsxy.phaset.BaseFragment;
import com.zc.hsxy.phaset.widget.HSStreetLikeView;
import com.zc.hsxy.phaset.widget.HSStreetModuleView;
import com.zc.hsxy.phaset.widget.HSStreetShopListView;
import com.zc.hsxy.store.StoreSearchActivity;
import com.zc.hsxy.store.StoreShoppingCarActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Life tab: the mall page (mallHome/home: banners, goods-type tiles, shops, liked goods) and
 * the latest second-hand goods with a publish entry. Screens that change them are started from
 * the frame with request 121, after which the frame calls refreshEasyBuyAndUseMarket().
 */
public class FragmentLife extends BaseFragment {
	/**
	 * This is shared with the host so it can tell which returning screens should trigger a
	 * refresh.
	 */
	public static final int REQUEST_REFRESH = 121;

	private BannerView mBannerView;
	private HSStreetModuleView mModuleView;
	private HSStreetShopListView mShopListView;
	private HSStreetLikeView mLikeView;
	private LinearLayout mSecondHandGroup;
	/**
	 * This is set once, so only the first resume with a view loads. Later loads happen only when
	 * refreshEasyBuyAndUseMarket is called.
	 */
	private boolean mLoaded;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_life);
		mBannerView = (BannerView) mMainLayout.findViewById(R.id.life_banner);
		mBannerView.setType(BannerView.Type_Life);
		mModuleView = (HSStreetModuleView) mMainLayout.findViewById(R.id.life_module);
		mShopListView = (HSStreetShopListView) mMainLayout.findViewById(R.id.life_shops);
		mLikeView = (HSStreetLikeView) mMainLayout.findViewById(R.id.life_like);
		mSecondHandGroup = (LinearLayout) mMainLayout.findViewById(R.id.life_secondhand_list);
		mMainLayout.findViewById(R.id.life_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, StoreSearchActivity.class));
			}
		});
		mMainLayout.findViewById(R.id.life_car).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, StoreShoppingCarActivity.class));
			}
		});
		mMainLayout.findViewById(R.id.life_secondhand_publish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, GoodsReleaseActivity.class);
				intent.putExtra("type", 1);
				mActivity.startActivityForResult(intent, REQUEST_REFRESH);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page list calls onResume before the fragment is attached; loading waits for the view.
		if (!mLoaded && mActivity != null && mMainLayout != null) {
			// The flag is set before loading, so a resume that happens while the first requests
			// are still running does not send them twice.
			mLoaded = true;
			refreshEasyBuyAndUseMarket();
		}
	}

	/** Reloads the mall page and the second-hand goods. */
	public void refreshEasyBuyAndUseMarket() {
		// The mall request has no parameters. Its answer and the goods answer arrive separately in
		// taskFinished and are told apart by task type.
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_MallHomeHome, null, this);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", 1);
		params.put("pageNo", 1);
		// Only the first page of five type-1 entries is asked for, so the tab shows at most five
		// goods.
		params.put("pageSize", 5);
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_SecondHandandLost, params, this);
	}

	private void showSecondHand(JSONArray items) {
		mSecondHandGroup.removeAllViews();
		// The rows are cleared first, so a null or empty list leaves the section empty instead of
		// showing stale rows.
		for (int i = 0; items != null && i < items.length(); i++) {
			final JSONObject item = items.optJSONObject(i);
			View row = LayoutInflater.from(mActivity).inflate(R.layout.listcell_store_goods, mSecondHandGroup, false);
			JSONArray images = item.optJSONArray("images");
			// The first image's "path" is used when there is one; otherwise "" is passed, and the
			// row shows the placeholder background.
			ImageLoader.getInstance().displayImage(images != null && images.length() > 0 ? images.optJSONObject(0).optString("path") : "",
					(ImageView) row.findViewById(R.id.imageview), ImageLoaderConfigs.displayImageOptionsBg);
			((TextView) row.findViewById(R.id.tv_name)).setText(item.optString("name"));
			((TextView) row.findViewById(R.id.tv_desc)).setText(item.optString("content"));
			((TextView) row.findViewById(R.id.tv_prices)).setText(getString(R.string.money_sigh) + item.optString("price"));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, SecondHandandLostDetailsActivity.class);
					intent.putExtra("goodsid", item.optString("id"));
					// A missing "type" becomes 1, the same type the list was asked for.
					intent.putExtra("nativeCode", item.optInt("type", 1));
					// The detail screen is started from the activity, so its result goes to the
					// host activity, which refreshes this tab.
					mActivity.startActivityForResult(intent, REQUEST_REFRESH);
				}
			});
			mSecondHandGroup.addView(row);
		}
	}

	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isHistory) {
		super.taskFinished(taskType, result, isHistory);
		// Answers that arrive after the fragment has lost its activity are dropped.
		if (mActivity == null) {
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(mActivity, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		// A result that is neither an Error nor a JSONObject, including null, is ignored without a
		// message.
		if (!(result instanceof JSONObject)) {
			return;
		}
		JSONObject obj = (JSONObject) result;
		switch (taskType) {
		case TaskOrMethod_MallHomeHome:
			JSONArray moreType = obj.optJSONArray("moreType");
			// The banner gets an empty array when "moreType" is missing, while the module view
			// gets the raw value, which may be null.
			mBannerView.setData(obj.optJSONArray("banner"), moreType == null ? new JSONArray() : moreType);
			mModuleView.setGoodsTypeList(moreType);
			mModuleView.setModuleList(obj.optJSONArray("module"));
			mShopListView.setShopList(obj.optJSONArray("shops"));
			mLikeView.setGoodsList(obj.optJSONArray("likes"));
			break;
		case TaskOrMethod_SecondHandandLost:
			// A missing "items" passes null, which clears the goods rows.
			showSecondHand(obj.optJSONArray("items"));
			break;
		default:
			break;
		}
	}
}
