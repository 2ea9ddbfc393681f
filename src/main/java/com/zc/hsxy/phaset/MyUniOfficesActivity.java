/*
 * Hosts MyUniOfficesFragment in the shared fragment layout under the Me-tab title.
 */
package com.zc.hsxy.phaset;

import android.os.Bundle;

import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.unioffices.MyUniOfficesFragment;

/** The Me tab's "my one-stop applications": the user's applications (MyUniOfficesFragment, type 1). */
public class MyUniOfficesActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_host);
		setTitleText(getString(R.string.person_my_unioffices));
		MyUniOfficesFragment fragment = new MyUniOfficesFragment();
		fragment.setType(1);
		// commitAllowingStateLoss lets the transaction go through even if the activity's state has
		// already been saved, instead of throwing.
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, fragment).commitAllowingStateLoss();
	}
}
