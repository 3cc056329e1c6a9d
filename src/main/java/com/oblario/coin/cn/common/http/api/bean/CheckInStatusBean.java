/*
 * Holds a check-in status response: a code and message beside a data object with a begin date,
 * per-day status and reward lists, a period and a double-status value, each exposed through a
 * public field and a getter and setter.
 */
package com.oblario.coin.cn.common.http.api.bean;

import java.util.List;

public class CheckInStatusBean {

    public int code;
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
     * Fields use snake_case, and the accessors keep the same spelling after get and set. Renaming
     * either changes the name under which a name-based mapper reads or writes the value.
     */
    public static class DataBean {

        public String begin_date;
        /**
         * Boxed Integer lists that stay null until set. Nothing here checks their lengths against
         * each other or against period.
         */
        public List<Integer> check_in_status;
        public List<Integer> daily_rewards_config;
        public int period;

        public int getPeriod() {
            return period;
        }

        public void setPeriod(int period) {
            this.period = period;
        }

        public int getToday_double_status() {
            return today_double_status;
        }

        public void setToday_double_status(int today_double_status) {
            this.today_double_status = today_double_status;
        }

        /**
         * Primitive, so it reads 0 when never set, while the date and the lists read null.
         */
        public int today_double_status;

        public String getBegin_date() {
            return begin_date;
        }

        public void setBegin_date(String begin_date) {
            this.begin_date = begin_date;
        }

        public List<Integer> getCheck_in_status() {
            return check_in_status;
        }

        public void setCheck_in_status(List<Integer> check_in_status) {
            this.check_in_status = check_in_status;
        }

        public List<Integer> getDaily_rewards_config() {
            return daily_rewards_config;
        }

        public void setDaily_rewards_config(List<Integer> daily_rewards_config) {
            this.daily_rewards_config = daily_rewards_config;
        }
    }
}
