/*
 * Holds one pig's level, icon and production rate, and takes the icon and rate from the level
 * configuration whenever a level is loaded or raised.
 */
package app.dialog.pig;

import app.config.PigConfigManager;
import app.config.PigLevel;

public class PigLevelState {

    public int level;   // 等级
    public int iconRes;
    public double rate;  // 生产速度
    public int count;
    public int mode;

    public int getIconRes() {
        return iconRes;
    }

    /**
     * 加载关卡值，并将 mode 置为 1
     */
    public void loadLevelAsDefault(int levelNo) {
        mode = 1;
        // -1 is not above zero, so the configured generation speed is used.
        loadLevel(levelNo, -1);
    }

    /**
     * 加载关卡值；enteredRate 大于 0 时使用该速率，否则使用配置的速率
     */
    public final void loadLevel(int curLevelNo, double enteredRate) {
        level = curLevelNo;
        PigLevel curLevel = PigConfigManager.getInstance().getPigLevel(curLevelNo);
        // 配置到内部参数
        iconRes = curLevel.getIconRes();
        // For example, an enteredRate of 2.5 is kept, while 0 or any negative value falls back to
        // the level's generate speed.
        if (enteredRate > 0) {
            rate = enteredRate;
        } else {
            rate = curLevel.getGenerateSpeed();
        }
    }

    public int getLevel() {
        return level;
    }

    public int getCount() {
        return count;
    }

    public int getMode() {
        return mode;
    }

    public double getRate() {
        return rate;
    }

    /**
     * 升一级，不超过最高等级
     */
    public void upgrade() {
        level++;
        // Clamping means an upgrade at the top grade keeps the level unchanged, but the icon and
        // rate are still reloaded, which replaces any rate entered earlier.
        if (level > PigConfigManager.getInstance().getMaxGrade()) {
            level = PigConfigManager.getInstance().getMaxGrade();
        }
        PigLevel curLevel = PigConfigManager.getInstance().getPigLevel(level);
        iconRes = curLevel.getIconRes();
        rate = curLevel.getGenerateSpeed();
    }

}
