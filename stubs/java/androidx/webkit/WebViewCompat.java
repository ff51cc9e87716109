// Stand-in for androidx.webkit's WebViewCompat: the package of the WebView implementation in use.
package androidx.webkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

public class WebViewCompat {
    public static PackageInfo getCurrentWebViewPackage(Context context) {
        // Gives null below O; androidx also finds the package there from API 21.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WebView.getCurrentWebViewPackage() : null;
    }
}
