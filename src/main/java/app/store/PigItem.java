/*
 * Data for one store row: the pig's icon, level and name, its price type and current price, a
 * highlighted flag that the row treats as locked, and the multiplier applied to the price after a
 * type 2 purchase.
 */
package app.store;

import app.util.NumberFormatter;

public class PigItem {

    public int iconRes;
    public int level;
    public String name;
    public int priceType;
    public double price;
    public boolean highlighted;
    public double priceMultiplier;

    public PigItem(int iconRes, int level, String name, int priceType, double price, boolean highlighted,
                   double priceMultiplier) {
        this.iconRes = iconRes;
        this.level = level;
        this.name = name;
        this.priceType = priceType;
        this.price = price;
        this.highlighted = highlighted;
        this.priceMultiplier = priceMultiplier;
    }

    public String getPriceText() {
        return NumberFormatter.formatNumber(price);
    }
}
