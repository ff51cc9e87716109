// Stand-in for the coverflow library's Utils (me.crosswall.lib.coverflow.core).
package me.crosswall.lib.coverflow.core;

import android.content.res.Resources;

public class Utils {
    public static int dpToPx(Resources resources, int dp) {
        return Math.round(dp * resources.getDisplayMetrics().density);
    }
}
