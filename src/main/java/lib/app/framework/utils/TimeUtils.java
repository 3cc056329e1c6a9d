/*
 * Makes one conversion, subtracting the default zone's offset at the given instant: at UTC+8 it
 * subtracts 28,800,000 ms.
 */
package lib.app.framework.utils;

import java.util.TimeZone;

public class TimeUtils {

    /**
     * Shifts a moment by the local time zone's offset, so it compares with UTC wall-clock text
     * that was parsed as local time.
     */
    public static long convertTimestamp(long millis) {
        return millis - TimeZone.getDefault().getOffset(millis);
    }
}
