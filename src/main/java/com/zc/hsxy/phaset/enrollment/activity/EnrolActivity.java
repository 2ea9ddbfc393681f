package com.zc.hsxy.phaset.enrollment.activity;

import android.os.Bundle;
import android.view.View;

import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.enrollment.fragment.FragmentEnrol;

/** The enrolment page (FragmentEnrol) on a screen of its own, opened by the service whose nativeCode is ENROL. */
public class EnrolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_host);
		setTitleText(R.string.enrol_title);
		FragmentEnrol enrol = new FragmentEnrol();
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, enrol).commitNow();
		// as FragmentPageList hands a column page its column, which starts the first load
		enrol.setColumn(null);
	}

	/** The header tiles' android:onClick, handed to the page as FragmentPageList does. */
	public void onEnrolClick(View v) {
		((FragmentEnrol) getSupportFragmentManager().findFragmentById(R.id.layout_content)).onEnrolClick(v);
	}
}
