/*
 * Plain mutable holder for one pig level's values, filled through setters with no validation.
 */
package app.config;

/**
 * Value holder built by PigConfigManager.getPigLevel. configCoinPrice carries the level's configured
 * CoinPrice, while coinPrice carries the store price, or initPrice when there is none. For grades
 * -1 and -2 only grade and iconRes are set.
 */
public class PigLevel {
    private String name;
    private int grade;
    private double initPrice;
    /**
     * Store price when one exists, else initPrice.
     */
    private double coinPrice;
    private double recyclePrice;
    private double increaseRatio;
    private double generateSpeed;
    /**
     * Android drawable id chosen from grade by PigConfigManager.
     */
    private int iconRes;
    /**
     * Set from the level's configured CoinPrice.
     */
    private int configCoinPrice;

    public double getCoinPrice() {
        return coinPrice;
    }

    public void setCoinPrice(double coinPrice) {
        this.coinPrice = coinPrice;
    }

    public void setConfigCoinPrice(int configCoinPrice) {
        this.configCoinPrice = configCoinPrice;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIncreaseRatio(double increaseRatio) {
        this.increaseRatio = increaseRatio;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getGrade() {
        return grade;
    }

    public void setInitPrice(double initPrice) {
        this.initPrice = initPrice;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public double getIncreaseRatio() {
        return increaseRatio;
    }

    public void setRecyclePrice(double recyclePrice) {
        this.recyclePrice = recyclePrice;
    }

    public double getInitPrice() {
        return initPrice;
    }

    public void setGenerateSpeed(double generateSpeed) {
        this.generateSpeed = generateSpeed;
    }

    public String getName() {
        return name;
    }

    public double getRecyclePrice() {
        return recyclePrice;
    }

    public double getGenerateSpeed() {
        return generateSpeed;
    }
}
