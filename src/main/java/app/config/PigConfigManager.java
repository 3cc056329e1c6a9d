/*
 * Holds the process-wide pig level table and the current store prices, and combines them into
 * PigLevel values. loadLocalConfig fills the table once from a bundled list; getPigLevel and
 * getAccelerateCost read that config directly, so it must be loaded before they run. Store prices
 * arrive separately through updateStorePrices or putPrice into a grade-keyed map. getPigLevel
 * prefers that map over the configured initial price, and toJsonArray serializes it. No method is
 * synchronized, and all state is shared through the singleton.
 */
package app.config;

import android.util.Log;
import android.util.SparseArray;

import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.common.http.api.bean.ConfigBean;
import com.oblario.coin.cn.common.http.api.bean.PigStatusBean;

import app.info.ConfigValues;
import app.util.ConfigReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PigConfigManager {

    static class ConfigManagerHolder {
        private static final PigConfigManager INSTANCE = new PigConfigManager();
    }

    private PigConfigManager() {
    }


    public static PigConfigManager getInstance() {
        return PigConfigManager.ConfigManagerHolder.INSTANCE;
    }

    /**
     * Assigned only by loadLocalConfig here; null until then, and readers dereference it without a
     * check.
     */
    private ConfigBean config;

    /**
     * Grade to current price; SparseArray keeps keys sorted, so toJsonArray emits entries in
     * ascending grade.
     */
    private SparseArray<Double> prices = new SparseArray<>();

    public int getAccelerateCost(int type) {
        // Type 2 costs 0; type 1 and any unknown type fall through to the coin_way price in
        // config.
        switch (type) {
          case 2:
            return 0;
            case 1:
            default:
                return config.getData().getAccelerate().getCoin_way().getPrice();
        }
    }

    public void putPrice(int grade, double price) {
        prices.put(grade, price);
    }

    public void updateStorePrices(List<PigStatusBean.DataBean.StoreInfoListBean> infoListBeans) {
        // A null or empty list leaves the current prices untouched. A non-empty list replaces the
        // whole map, so grades absent from it fall back to initPrice in getPigLevel. A repeated
        // grade keeps its last price.
        if (infoListBeans!=null&&!infoListBeans.isEmpty()) {
            prices.clear();
            for (PigStatusBean.DataBean.StoreInfoListBean bean : infoListBeans) {
                int grade = bean.getGrade();
                double price = bean.getPrice();
                putPrice(grade, price);
            }
        }

    }

    public int getMaxGrade() {
        // Fixed at 10, the highest grade getIconRes has a pig image for.
        return 10;
    }

    public void loadLocalConfig() {
        // Loads at most once per process: once config is set, later calls return immediately.
        if (config != null) return;
        long start = System.currentTimeMillis();
        List<Map> plist = ConfigReader.readList("Application", "Config", "PigLevelList");
        if (plist == null || plist.isEmpty()) {
            // A missing or empty list throws here, before config is assigned.
            throw new IllegalStateException("There is no config data in local plist!!!");
        }
        config = new ConfigBean();
        ConfigBean.DataBean data = new ConfigBean.DataBean();
        List<ConfigBean.DataBean.DogLevelListBean> levelList = new ArrayList<>();
        for (Map map: plist) {
            ConfigBean.DataBean.DogLevelListBean levelBean = new ConfigBean.DataBean.DogLevelListBean();
            // CoinPrice and Name pass Integer.MAX_VALUE and an empty string as the extra argument
            // to ConfigValues.getValue, while the other fields go through parseInt and
            // parseDouble.
            levelBean.setCoin_price(ConfigValues.getValue(map,Integer.MAX_VALUE,new String[]{"CoinPrice"}));
            levelBean.setGenerate_speed(parseDouble(map.get("GenerateSpeed")));
            levelBean.setIncrease_ratio(parseDouble(map.get("IncreaseRatio")));
            levelBean.setInit_dog_price(parseDouble(map.get("InitDogPrice")));
            levelBean.setLevel(parseInt(map.get("Level")));
            levelBean.setName(ConfigValues.getValue(map,"",new String[]{"Name"}));
            levelBean.setRecycle_price(parseDouble(map.get("RecyclePrice")));
            levelList.add(levelBean);
        }
        data.setDog_level_list(levelList);
        config.setData(data);
        Log.e("ConfigManager","initLocalConfigTime = "+(System.currentTimeMillis()-start));
    }

    public PigLevel getPigLevel(int grade) {
        PigLevel result = new PigLevel();
        result.setGrade(grade);
        // Grades -1 and -2 have no table entry; they get only grade and icon, leaving numbers at 0
        // and name null.
        if (grade==-2||grade==-1) {
            result.setIconRes(getIconRes(grade));
            return result;
        }
        List<ConfigBean.DataBean.DogLevelListBean> dog_level_list = config.getData().getDog_level_list();
        // Linear search by Level; the first matching entry wins.
        for (ConfigBean.DataBean.DogLevelListBean levelBean: dog_level_list) {
            if (levelBean.getLevel() == grade) {
                result.setName(levelBean.getName());
                result.setIconRes(getIconRes(grade));
                result.setConfigCoinPrice(levelBean.getCoin_price());
                result.setInitPrice(levelBean.getInit_dog_price());
                result.setIncreaseRatio(levelBean.getIncrease_ratio());
                result.setRecyclePrice(levelBean.getRecycle_price());
                result.setGenerateSpeed(levelBean.getGenerate_speed());
                // A stored price wins: with initPrice 100.0 and stored 150.0, coinPrice is 150.0;
                // with nothing stored for the grade, it is 100.0.
                if (prices.get(grade) != null) {
                    result.setCoinPrice(prices.get(grade));
                } else {
                    result.setCoinPrice(result.getInitPrice());
                }
                return result;
            }
        }
        // Reached when no table entry has this level.
        throw new IllegalStateException("The grade of "+grade+" is illegal!!!");
    }

    private int getIconRes(int grade) {
        // Covers grades 1 to 10 plus -1 and -2; a table level outside these still throws here,
        // after getPigLevel has matched it.
        switch (grade) {
            case 1:
                return R.drawable.pig_1;
            case 2:
                return R.drawable.pig_2;
            case 3:
                return R.drawable.pig_3;
            case 4:
                return R.drawable.pig_4;
            case 5:
                return R.drawable.pig_5;
            case 6:
                return R.drawable.pig_6;
            case 7:
                return R.drawable.pig_7;
            case 8:
                return R.drawable.pig_8;
            case 9:
                return R.drawable.pig_9;
            case 10:
                return R.drawable.pig_10;
            case -1:
                return R.drawable.prop_pig_value;
            case -2:
                return R.drawable.prop_coin_icon;
        }
        throw new IllegalStateException("The grade of "+grade+" is illegal!!!");
    }

    public JSONArray toJsonArray() {
        JSONArray result = new JSONArray();
        // Each stored price becomes {"grade":g,"price":p,"price_type":2}, e.g. grade 3 at 120.0
        // gives {"grade":3,"price":120.0,"price_type":2}; an empty map gives an empty array.
        for (int i=0;i<prices.size();i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("grade", prices.keyAt(i));
                object.put("price",prices.valueAt(i));
                object.put("price_type",2);
            } catch (JSONException ignored) {
                continue;
            }
            result.put(object);
        }
        return result;
    }

    public long getCheckIntervalMillis() {
        // One minute, i.e. 60000 ms.
        return TimeUnit.MINUTES.toMillis(1);
    }

    private int parseInt(Object value) {
        // Parses the text form of value, so a missing key (String.valueOf gives "null") or
        // non-numeric text throws NumberFormatException.
        return Integer.valueOf(String.valueOf(value));
    }

    private double parseDouble(Object value) {
        return Double.valueOf(String.valueOf(value));
    }
}
