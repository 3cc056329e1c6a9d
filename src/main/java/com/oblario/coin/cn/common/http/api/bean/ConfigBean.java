/*
 * Holds a configuration response as a tree of plain objects: a code and message beside a data
 * object. That data object groups acceleration settings, three rule sets sharing the same five
 * integer fields, a lottery rule list and a list of per-level entries. Every class only stores
 * values through public fields and paired getters and setters, with no checks or derived values,
 * so limits such as min below max are left to whoever reads them. All nested classes are static,
 * so each can be created without an outer instance.
 */
package com.oblario.coin.cn.common.http.api.bean;

import java.util.List;

public class ConfigBean {

    /**
     * Primitive int, so a response without a code reads 0 rather than null.
     */
    public int code;
    /**
     * Null until set, so readers must check it before reaching any nested rule group.
     */
    public DataBean data;
    public String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Each member is an independent object or list that may be null on its own; nothing here ties
     * the rule groups together.
     */
    public static class DataBean {

        /**
         * The getter returns this same reference, so changes made through it show up in this
         * DataBean.
         */
        public AccelerateBean accelerate;
        public BoxRulesBean box_rules;
        public FreeUpdateRulesBean free_update_rules;
        public LotteryRulesBean lottery_rules;
        public PropRulesBean prop_rules;
        /**
         * Kept in whatever order the setter receives. Nothing here sorts it by level or rejects
         * duplicate levels.
         */
        public List<DogLevelListBean> dog_level_list;

        public AccelerateBean getAccelerate() {
            return accelerate;
        }

        public void setAccelerate(AccelerateBean accelerate) {
            this.accelerate = accelerate;
        }

        public BoxRulesBean getBox_rules() {
            return box_rules;
        }

        public void setBox_rules(BoxRulesBean box_rules) {
            this.box_rules = box_rules;
        }

        public FreeUpdateRulesBean getFree_update_rules() {
            return free_update_rules;
        }

        public void setFree_update_rules(FreeUpdateRulesBean free_update_rules) {
            this.free_update_rules = free_update_rules;
        }

        public LotteryRulesBean getLottery_rules() {
            return lottery_rules;
        }

        public void setLottery_rules(LotteryRulesBean lottery_rules) {
            this.lottery_rules = lottery_rules;
        }

        public PropRulesBean getProp_rules() {
            return prop_rules;
        }

        public void setProp_rules(PropRulesBean prop_rules) {
            this.prop_rules = prop_rules;
        }

        public List<DogLevelListBean> getDog_level_list() {
            return dog_level_list;
        }

        public void setDog_level_list(List<DogLevelListBean> dog_level_list) {
            this.dog_level_list = dog_level_list;
        }

        /**
         * Pairs a plain ad_way_time number with a nested CoinWayBean, plus a daily_times count.
         * This class records no units for these values.
         */
        public static class AccelerateBean {

            public int ad_way_time;
            /**
             * Null until set, while the int fields beside it read 0.
             */
            public CoinWayBean coin_way;
            public int daily_times;

            public int getAd_way_time() {
                return ad_way_time;
            }

            public void setAd_way_time(int ad_way_time) {
                this.ad_way_time = ad_way_time;
            }

            public CoinWayBean getCoin_way() {
                return coin_way;
            }

            public void setCoin_way(CoinWayBean coin_way) {
                this.coin_way = coin_way;
            }

            public int getDaily_times() {
                return daily_times;
            }

            public void setDaily_times(int daily_times) {
                this.daily_times = daily_times;
            }

            /**
             * Two ints, price and time, with no unit or range recorded here.
             */
            public static class CoinWayBean {

                public int price;
                public int time;

                public int getPrice() {
                    return price;
                }

                public void setPrice(int price) {
                    this.price = price;
                }

                public int getTime() {
                    return time;
                }

                public void setTime(int time) {
                    this.time = time;
                }
            }
        }

        /**
         * Has the same five int fields as FreeUpdateRulesBean and PropRulesBean, but is a separate
         * type. A value of one cannot be assigned to another, so a change to the shared shape must
         * be made in all three.
         */
        public static class BoxRulesBean {

            /**
             * daily_times, interval_time and num_of_same_time are plain ints with no unit or lower
             * bound enforced.
             */
            public int daily_times;
            public int interval_time;
            /**
             * min_coin and max_coin are stored as given. Nothing here checks that min_coin is no
             * greater than max_coin, so a pair such as 50 and 20 is kept as is.
             */
            public int max_coin;
            public int min_coin;
            public int num_of_same_time;

            public int getDaily_times() {
                return daily_times;
            }

            public void setDaily_times(int daily_times) {
                this.daily_times = daily_times;
            }

            public int getInterval_time() {
                return interval_time;
            }

            public void setInterval_time(int interval_time) {
                this.interval_time = interval_time;
            }

            public int getMax_coin() {
                return max_coin;
            }

            public void setMax_coin(int max_coin) {
                this.max_coin = max_coin;
            }

            public int getMin_coin() {
                return min_coin;
            }

            public void setMin_coin(int min_coin) {
                this.min_coin = min_coin;
            }

            public int getNum_of_same_time() {
                return num_of_same_time;
            }

            public void setNum_of_same_time(int num_of_same_time) {
                this.num_of_same_time = num_of_same_time;
            }
        }

        /**
         * A distinct type with the same fields as BoxRulesBean; setting one group leaves the
         * others untouched.
         */
        public static class FreeUpdateRulesBean {

            public int daily_times;
            public int interval_time;
            public int max_coin;
            public int min_coin;
            public int num_of_same_time;

            public int getDaily_times() {
                return daily_times;
            }

            public void setDaily_times(int daily_times) {
                this.daily_times = daily_times;
            }

            public int getInterval_time() {
                return interval_time;
            }

            public void setInterval_time(int interval_time) {
                this.interval_time = interval_time;
            }

            public int getMax_coin() {
                return max_coin;
            }

            public void setMax_coin(int max_coin) {
                this.max_coin = max_coin;
            }

            public int getMin_coin() {
                return min_coin;
            }

            public void setMin_coin(int min_coin) {
                this.min_coin = min_coin;
            }

            public int getNum_of_same_time() {
                return num_of_same_time;
            }

            public void setNum_of_same_time(int num_of_same_time) {
                this.num_of_same_time = num_of_same_time;
            }
        }

        /**
         * Holds a single list that is null until set; its length and what each element counts are
         * not constrained here.
         */
        public static class LotteryRulesBean {

            /**
             * Elements are boxed Integer values, so the list may hold null entries, which throw
             * when unboxed into an int.
             */
            public List<Integer> need_to_watch_ad_video_times;

            public List<Integer> getNeed_to_watch_ad_video_times() {
                return need_to_watch_ad_video_times;
            }

            public void setNeed_to_watch_ad_video_times(List<Integer> need_to_watch_ad_video_times) {
                this.need_to_watch_ad_video_times = need_to_watch_ad_video_times;
            }
        }

        /**
         * The third class with this five-field shape; each field reads 0 when absent.
         */
        public static class PropRulesBean {

            public int daily_times;
            public int interval_time;
            public int max_coin;
            public int min_coin;
            public int num_of_same_time;

            public int getDaily_times() {
                return daily_times;
            }

            public void setDaily_times(int daily_times) {
                this.daily_times = daily_times;
            }

            public int getInterval_time() {
                return interval_time;
            }

            public void setInterval_time(int interval_time) {
                this.interval_time = interval_time;
            }

            public int getMax_coin() {
                return max_coin;
            }

            public void setMax_coin(int max_coin) {
                this.max_coin = max_coin;
            }

            public int getMin_coin() {
                return min_coin;
            }

            public void setMin_coin(int min_coin) {
                this.min_coin = min_coin;
            }

            public int getNum_of_same_time() {
                return num_of_same_time;
            }

            public void setNum_of_same_time(int num_of_same_time) {
                this.num_of_same_time = num_of_same_time;
            }
        }

        /**
         * Mixes int and double fields. coin_price and level are whole numbers, while
         * generate_speed, increase_ratio, init_dog_price and recycle_price are doubles and may
         * carry fractions.
         */
        public static class DogLevelListBean {

            public int coin_price;
            public double generate_speed;
            /**
             * Nothing here computes a price from increase_ratio or init_dog_price; any per-level
             * growth is left to callers.
             */
            public double increase_ratio;
            public double init_dog_price;
            public int level;
            /**
             * name is the only String here and reads null when absent, while the numeric fields
             * read 0 or 0.0.
             */
            public String name;
            public double recycle_price;

            public int getCoin_price() {
                return coin_price;
            }

            public void setCoin_price(int coin_price) {
                this.coin_price = coin_price;
            }

            public double getGenerate_speed() {
                return generate_speed;
            }

            public void setGenerate_speed(double generate_speed) {
                this.generate_speed = generate_speed;
            }

            public double getIncrease_ratio() {
                return increase_ratio;
            }

            public void setIncrease_ratio(double increase_ratio) {
                this.increase_ratio = increase_ratio;
            }

            public double getInit_dog_price() {
                return init_dog_price;
            }

            public void setInit_dog_price(double init_dog_price) {
                this.init_dog_price = init_dog_price;
            }

            public int getLevel() {
                return level;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public double getRecycle_price() {
                return recycle_price;
            }

            public void setRecycle_price(double recycle_price) {
                this.recycle_price = recycle_price;
            }
        }
    }
}
