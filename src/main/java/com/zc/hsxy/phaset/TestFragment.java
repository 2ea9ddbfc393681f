package com.zc.hsxy.phaset;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zc.hsxy.R;

/** FragmentPageList's page for columns that have no screen of their own (graduate, channel_5). */
public class TestFragment extends Fragment {

	public TestFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setGravity(Gravity.CENTER);
		text.setText(R.string.schoolmate_test_page);
		return text;
	}
}
