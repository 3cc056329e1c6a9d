/*
 * Holds one status response as a plain container: an int code, a String message and a DataBean
 * payload, with nested bean classes for each kind of list item. Every field is public and also has
 * a getter and setter, so direct access and accessors read and write the same storage. Nothing
 * here validates, copies or derives values. Each setter assigns what it receives. Unset numbers
 * stay 0, unset booleans false, and unset references null.
 */
package com.oblario.coin.cn.common.http.api.bean;

import java.util.List;

/**
 * The code, data and message trio is the same outer shape used by the other response beans in this
 * package. Only the type of the nested DataBean differs.
 */
public class PigStatusBean {

    /**
     * Defaults to 0 when never assigned, so a code of 0 can mean either that 0 was set or that
     * nothing was set.
     */
    public int code;
    /**
     * Stays null until setData runs, so callers that reach nested values through getData() must
     * check for null first.
     */
    public DataBean data;
    public String message;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Collects scalar values and three typed lists into one payload. No rule links its fields to
     * each other; for example, highest_dog_level is never checked against the grade values in
     * dog_info_list.
     */
    public static class DataBean {

        public int accelerate_daily_times;
        public int accelerate_last_time;
        /**
         * This is typed as Object rather than a List with an element type, so it can hold any
         * value or null. Readers must test the runtime type with instanceof before casting it.
         */
        public Object box_info_list;
        /**
         * This is an int, while total_dog_value and total_generate_rate are doubles, so fractional
         * amounts survive only in those two fields.
         */
        public int coin_value;
        public boolean guide_needed;
        public int highest_dog_level;
        public InviteRewardBean invite_reward;
        public double offline_earning;
        public double total_dog_value;
        public double total_generate_rate;
        /**
         * Each list stays null until set. The setter stores the given reference and the getter
         * returns that same reference, so changes made through either one are seen by every holder
         * of this bean.
         */
        public List<DogInfoListBean> dog_info_list;
        public List<StoreInfoListBean> store_info_list;
        public List<UnfinishTaskListBean> unfinish_task_list;

        public int getAccelerate_daily_times() {
            return accelerate_daily_times;
        }

        public int getAccelerate_last_time() {
            return accelerate_last_time;
        }

        public Object getBox_info_list() {
            return box_info_list;
        }

        public int getCoin_value() {
            return coin_value;
        }

        public int getHighest_dog_level() {
            return highest_dog_level;
        }

        public InviteRewardBean getInvite_reward() {
            return invite_reward;
        }

        public double getOffline_earning() {
            return offline_earning;
        }

        public double getTotal_dog_value() {
            return total_dog_value;
        }

        public double getTotal_generate_rate() {
            return total_generate_rate;
        }

        public List<DogInfoListBean> getDog_info_list() {
            return dog_info_list;
        }

        public List<StoreInfoListBean> getStore_info_list() {
            return store_info_list;
        }

        public List<UnfinishTaskListBean> getUnfinish_task_list() {
            return unfinish_task_list;
        }

        /**
         * The boolean accessor uses the "is" prefix, so it reads isGuide_needed rather than
         * getGuide_needed.
         */
        public boolean isGuide_needed() {
            return guide_needed;
        }

        public void setAccelerate_daily_times(int accelerate_daily_times) {
            this.accelerate_daily_times = accelerate_daily_times;
        }

        public void setAccelerate_last_time(int accelerate_last_time) {
            this.accelerate_last_time = accelerate_last_time;
        }

        public void setBox_info_list(Object box_info_list) {
            this.box_info_list = box_info_list;
        }

        public void setCoin_value(int coin_value) {
            this.coin_value = coin_value;
        }

        public void setDog_info_list(List<DogInfoListBean> dog_info_list) {
            this.dog_info_list = dog_info_list;
        }

        public void setGuide_needed(boolean guide_needed) {
            this.guide_needed = guide_needed;
        }

        public void setHighest_dog_level(int highest_dog_level) {
            this.highest_dog_level = highest_dog_level;
        }

        public void setInvite_reward(InviteRewardBean invite_reward) {
            this.invite_reward = invite_reward;
        }

        public void setOffline_earning(double offline_earning) {
            this.offline_earning = offline_earning;
        }

        public void setStore_info_list(List<StoreInfoListBean> store_info_list) {
            this.store_info_list = store_info_list;
        }

        public void setTotal_dog_value(double total_dog_value) {
            this.total_dog_value = total_dog_value;
        }

        public void setTotal_generate_rate(double total_generate_rate) {
            this.total_generate_rate = total_generate_rate;
        }

        public void setUnfinish_task_list(List<UnfinishTaskListBean> unfinish_task_list) {
            this.unfinish_task_list = unfinish_task_list;
        }

        /**
         * Holds two int values that both default to 0. The whole object stays null in DataBean
         * when no invite_reward has been set.
         */
        public static class InviteRewardBean {

            public int people_count;
            public int reward_value;

            public int getPeople_count() {
                return people_count;
            }

            public int getReward_value() {
                return reward_value;
            }

            public void setPeople_count(int people_count) {
                this.people_count = people_count;
            }

            public void setReward_value(int reward_value) {
                this.reward_value = reward_value;
            }
        }

        /**
         * Represents one store entry with an int grade, a double price and an int price_type. No
         * check ties price_type to the price value.
         */
        public static class StoreInfoListBean {

            public int grade;
            public double price;
            public int price_type;

            public int getGrade() {
                return grade;
            }

            public double getPrice() {
                return price;
            }

            public int getPrice_type() {
                return price_type;
            }

            public void setGrade(int grade) {
                this.grade = grade;
            }

            public void setPrice(double price) {
                this.price = price;
            }

            public void setPrice_type(int price_type) {
                this.price_type = price_type;
            }
        }

        public static class UnfinishTaskListBean {

            public int action;
            public int task_id;

            public int getAction() {
                return action;
            }

            public int getTask_id() {
                return task_id;
            }

            public void setAction(int action) {
                this.action = action;
            }

            public void setTask_id(int task_id) {
                this.task_id = task_id;
            }
        }
        /**
         * Represents one list element. Nothing enforces that coordinate or grade values are
         * unique, so a list may hold two entries with the same coordinate, and consumers must
         * handle that case.
         */
        public static class DogInfoListBean {

            public int coordinate;
            public int grade;
            public int reward_type;
            /**
             * The reward value and speed are doubles while reward_type and type are ints. This
             * class fixes no mapping from those int codes to meanings.
             */
            public double reward_value;
            public double speed;
            public int type;

            public int getCoordinate() {
                return coordinate;
            }

            public int getGrade() {
                return grade;
            }

            public int getReward_type() {
                return reward_type;
            }

            public double getReward_value() {
                return reward_value;
            }

            public double getSpeed() {
                return speed;
            }

            public int getType() {
                return type;
            }

            public void setCoordinate(int coordinate) {
                this.coordinate = coordinate;
            }

            public void setGrade(int grade) {
                this.grade = grade;
            }

            public void setReward_type(int reward_type) {
                this.reward_type = reward_type;
            }

            public void setReward_value(double reward_value) {
                this.reward_value = reward_value;
            }

            public void setSpeed(double speed) {
                this.speed = speed;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
    }
}
