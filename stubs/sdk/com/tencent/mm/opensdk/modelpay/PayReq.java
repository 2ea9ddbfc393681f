/* Stand-in for the WeChat open SDK's PayReq (the SDK can't be had here): the fields the app sets. */
package com.tencent.mm.opensdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
