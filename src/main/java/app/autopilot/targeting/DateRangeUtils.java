/*
 * isInDateRange parses both bounds on each call and compares them with the current time, with both
 * ends inclusive.
 */
package app.autopilot.targeting;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date windows given as "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" (local time) or as epoch
 * milliseconds.
 */
public class DateRangeUtils {

    /**
     * True when now lies within [start, end]; a bound that can't be read gives false.
     */
    public static boolean isInDateRange(String start, String end) {
        long now = System.currentTimeMillis();
        try {
            return parse(start) <= now && now <= parse(end);
        } catch (ParseException | NumberFormatException e) {
            return false;
        }
    }

    private static long parse(String text) throws ParseException {
        text = text.trim();
        // A string of digits only is read as epoch milliseconds.
        if (text.matches("\\d+")) {
            return Long.parseLong(text);
        }
        // Length picks the pattern: the 10-character date-only form uses yyyy-MM-dd and stands for
        // local midnight, while anything longer is read with the time of day.
        String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
    }
}
