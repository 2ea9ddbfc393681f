/* Stand-in for the Alipay SDK's PayTask (the SDK can't be had here). It pays nothing: every
 * payV2 call answers "6001" (the user cancelled). Only test code may make it answer paid, through
 * nextStatusForTest. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	/** Test hook, called only by tests: the resultStatus the next payV2 answers, then back to "6001". */
	public static volatile String nextStatusForTest;

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		String status = nextStatusForTest == null ? "6001" : nextStatusForTest;
		nextStatusForTest = null;
		Map<String, String> result = new HashMap<>();
		result.put("resultStatus", status);
		result.put("result", "9000".equals(status) ? orderInfo : "");
		result.put("memo", "9000".equals(status) ? "" : "cancelled");
		return result;
	}
}
