/*
 * Holds one work-list response in the code, data and message envelope. The payload carries a
 * background image string, two daily counters and a list of WorkListBean items. All classes are
 * plain containers with public fields and pass-through accessors. No counter is checked or updated
 * here.
 */
package com.oblario.coin.cn.common.http.api.bean;

import java.util.List;

public class WorkInfoListBean {

    public int code;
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
     * daily_times and worked_times at this level are separate from the worked_times inside each
     * WorkListBean. Neither is summed from nor compared with the others.
     */
    public static class DataBean {

        public String bg_image;
        public int daily_times;
        public int worked_times;
        /**
         * Stays null until set. The stored reference is the caller's own list, so adding to or
         * removing from it changes what getWork_list returns.
         */
        public List<WorkListBean> work_list;

        public String getBg_image() {
            return bg_image;
        }

        public int getDaily_times() {
            return daily_times;
        }

        public List<WorkListBean> getWork_list() {
            return work_list;
        }

        public int getWorked_times() {
            return worked_times;
        }

        public void setBg_image(String bg_image) {
            this.bg_image = bg_image;
        }

        public void setDaily_times(int daily_times) {
            this.daily_times = daily_times;
        }

        public void setWork_list(List<WorkListBean> work_list) {
            this.work_list = work_list;
        }

        public void setWorked_times(int worked_times) {
            this.worked_times = worked_times;
        }

        /**
         * Represents one work entry. All its numeric fields are ints, with image and name as
         * Strings that may be null.
         */
        public static class WorkListBean {

            public int id;
            public String image;
            /**
             * time and last_time are plain ints, and this class fixes no unit for either and
             * applies no ordering between them.
             */
            public int last_time;
            public String name;
            public int reward_type;
            public int status;
            public int time;
            /**
             * The reward amount here is an int named value, whereas the task and status beans keep
             * reward_value as a double. Amounts copied between them lose any fraction when
             * converted to this field.
             */
            public int value;
            public int worked_times;

            public int getId() {
                return id;
            }

            public String getImage() {
                return image;
            }

            public int getLast_time() {
                return last_time;
            }

            public String getName() {
                return name;
            }

            public int getReward_type() {
                return reward_type;
            }

            public int getStatus() {
                return status;
            }

            public int getTime() {
                return time;
            }

            public int getValue() {
                return value;
            }

            public int getWorked_times() {
                return worked_times;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public void setLast_time(int last_time) {
                this.last_time = last_time;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setReward_type(int reward_type) {
                this.reward_type = reward_type;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setTime(int time) {
                this.time = time;
            }

            public void setValue(int value) {
                this.value = value;
            }

            public void setWorked_times(int worked_times) {
                this.worked_times = worked_times;
            }
        }
    }
}
