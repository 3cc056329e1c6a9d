/*
 * Converts loosely typed values to boolean, double or text, using a value as is when it already
 * has the type and parsing its string form otherwise.
 */
package app.autopilot.targeting;

public class ValueConverter {

    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (boolean) value;
        }
        // Only "true" in any letter case, after trimming, gives true; any other text gives false.
        return Boolean.parseBoolean(value.toString().trim());
    }

    public static double toDouble(Object value) {
        if (value instanceof Double) {
            return (double) value;
        }
        return Double.parseDouble(value.toString());
    }

    public static String toText(Object value){
        return value.toString();
    }
}
