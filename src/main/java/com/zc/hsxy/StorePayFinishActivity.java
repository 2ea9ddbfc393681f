/*
 * Shows the deal number line only when the dealNumber extra has text, formatted through
 * store_deal_number; otherwise the line is hidden, and the back button just closes the screen.
 */
package com.zc.hsxy;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.util.Utils;

/** The order is placed (extra dealNumber, may be absent or empty for cash on delivery). */
public class StorePayFinishActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_pay_finish);
		setTitleText(R.string.store_pay_finish_title);
		String dealNumber = getIntent().getStringExtra("dealNumber");
		TextView number = (TextView) findViewById(R.id.pay_finish_deal_number);
		if (Utils.isTextEmpty(dealNumber)) {
			number.setVisibility(View.GONE);
		} else {
			number.setText(getString(R.string.store_deal_number, dealNumber));
		}
		findViewById(R.id.pay_finish_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
