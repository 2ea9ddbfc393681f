/* Stand-in for the China Merchants Bank keyboard SDK (the SDK can't be had here). It handles no
 * URL, so no bank payment is made through it: HandleUrlCall always answers false. */
package cmb.pb.util;

import android.app.Activity;
import android.webkit.WebView;

public class CMBKeyboardFunc {

	public CMBKeyboardFunc(Activity activity) {
	}

	public boolean HandleUrlCall(WebView view, String url) {
		return false;
	}
}
