/*
 * Shortens large numbers with the suffixes k, m, b and t, then aa through ad for each further
 * factor of 1000, keeping at most two decimals.
 */
package app.util;

import java.text.DecimalFormat;

public class NumberFormatter {
  public static DecimalFormat decimalFormat = new DecimalFormat("#.##");

  public static String formatNumber(double value) {
    // Checks run from the largest unit down, so the first match picks the unit: 1,234,567 becomes
    // 1.23m, 999 stays 999, and 1e27 or more still uses ad.
    if (value >= 1e24) {
      return decimalFormat.format(value / 1e24) + "ad";
    } else if (value >= 1e21) {
      return decimalFormat.format(value / 1e21) + "ac";
    } else if (value >= 1e18) {
      return decimalFormat.format(value / 1e18) + "ab";
    } else if (value >= 1e15) {
      return decimalFormat.format(value / 1e15) + "aa";
    } else if (value >= 1e12) {
      return decimalFormat.format(value / 1e12) + "t";
    } else if (value >= 1e9) {
      return decimalFormat.format(value / 1e9) + "b";
    } else if (value >= 1e6) {
      return decimalFormat.format(value / 1e6) + "m";
    } else if (value >= 1e3) {
      return decimalFormat.format(value / 1e3) + "k";
    } else {
      return decimalFormat.format(value);
    }
  }
}
