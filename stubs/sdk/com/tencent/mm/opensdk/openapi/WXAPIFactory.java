/* Stand-in for the WeChat open SDK's WXAPIFactory (the SDK can't be had here). No WeChat app is
 * present: requests are not sent (sendReq answers false) and no payment ever comes back, so an
 * order paid this way stays unpaid. */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean sendReq(PayReq req) {
				return false;
			}
		};
	}
}
