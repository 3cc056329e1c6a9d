/*
 * Callback set that reports pig buying, updating, selling, skipping, failing, resetting and
 * level-up events, along with their level and rate values.
 */
package app.dialog.pig;

public interface PigEventListener {

    void onPigBought(int level, double rate);

    void onPigUpdated(int level, double icon, int amount, double rate,boolean isCrossFlag);

    void onPigReset();

    void onPigSold(int level, double addValue);

    void onLevelUp();

    void onPigFailed();

    void onPigSkipped(int level, double rate);
}
