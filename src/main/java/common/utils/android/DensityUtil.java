/*
 * Converts dp to rounded pixels with the system density; at density 3, 10 dp gives 30 px.
 */
package common.utils.android;

import android.content.res.Resources;

public class DensityUtil {

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
