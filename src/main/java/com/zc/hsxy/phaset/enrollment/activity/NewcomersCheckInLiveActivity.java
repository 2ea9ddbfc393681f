package com.zc.hsxy.phaset.enrollment.activity;

/** The enrolment steps done on the spot once check-in is open (enrol/enrollist type 2). */
public class NewcomersCheckInLiveActivity extends NewcomersCheckInBeforeActivity {

	@Override
	protected int getEnrolType() {
		return 2;
	}
}
