package com.zc.hsxy.phaset.integral;

import com.zc.hsxy.WebViewActivity;

/** The points (integral) pages: a web page of the extra "url", as WebViewActivity shows it. */
public class IntegralWebViewActivity extends WebViewActivity {
}
