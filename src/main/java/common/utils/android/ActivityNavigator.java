/*
 * Starts the given activity class with a plain explicit intent from the caller's context.
 */
package common.utils.android;

import android.content.Context;
import android.content.Intent;

public class ActivityNavigator {

    public static void start(Context context, Class<?> activity) {
        context.startActivity(new Intent(context, activity));
    }
}
