package com.model;

import android.content.Context;

/** Constants shared by several screens. */
public class DefineHandler {

	/** Kinds of questions asked in the online consultation (typeNum). */
	public static final String QAType_TYBS = "1";
	public static final String QAType_RXBL = "2";
	public static final String QAType_LXBL = "3";
	public static final String QAType_JFZX = "4";

	/** Native screens a service can open, by its nativeCode. */
	public enum NativeType {
		Type_TYBS, Type_UnKnown
	}

	public static NativeType getNativeType(String nativeCode) {
		if ("TYBS".equalsIgnoreCase(nativeCode))
			return NativeType.Type_TYBS;
		return NativeType.Type_UnKnown;
	}

	/** The screen of a nativeCode that opens a screen of its own, or null. */
	public static Class<?> getNativeScreen(String nativeCode) {
		Object[][] screens = { { "ENROL", com.zc.hsxy.phaset.enrollment.activity.EnrolActivity.class },
				{ "ENTERSCHOOL", com.zc.hsxy.EnterSchoolActivity.class },
				{ "CHECKIN", com.zc.hsxy.phaset.enrollment.activity.NewcomersCheckInBeforeActivity.class },
				{ "INFORMATION", com.zc.hsxy.InformationActivity.class }, { "SURVEY", com.zc.hsxy.survey.SurveyHomeActivity.class },
				{ "TEACHING", com.zc.hsxy.teaching_center.TeachingCenterHomeActivity.class },
				{ "ONLINETEACH", com.zc.hsxy.teaching_center.OnlineTeachingListActivity.class },
				{ "ONLINEEXAM", com.zc.hsxy.teaching_center.OnlineExamListActivity.class },
				{ "LEAVESCHOOL", com.zc.hsxy.leave_school.LeaveSchoolHomeActivity.class } };
		for (Object[] s : screens)
			if (((String) s[0]).equalsIgnoreCase(nativeCode))
				return (Class<?>) s[1];
		return null;
	}

	/** Unread messages of the logged-in user, as last reported by the server. */
	public static int getAllUnreadCount(Context context) {
		return SharedPreferenceHandler.getUnreadCount(context);
	}
}
