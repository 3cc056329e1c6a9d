/*
 * Holds one task-list response: the code, data and message envelope, with a payload that splits
 * tasks into a daily list and a game list. Each nested class is a set of public fields with plain
 * getters and setters. No task state is computed here, so any counters or status arrive already
 * set by whoever fills the bean.
 */
package com.oblario.coin.cn.common.http.api.bean;

import java.util.List;

public class TaskListBean {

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
     * The two lists are independent and may each be null until set. A task appearing in one list
     * is not looked up in the other.
     */
    public static class DataBean {
        public List<DailyTasksBean> daily_tasks;
        public List<GameTasksBean> game_tasks;

        public List<DailyTasksBean> getDaily_tasks() {
            return daily_tasks;
        }

        public List<GameTasksBean> getGame_tasks() {
            return game_tasks;
        }

        public void setDaily_tasks(List<DailyTasksBean> daily_tasks) {
            this.daily_tasks = daily_tasks;
        }

        public void setGame_tasks(List<GameTasksBean> game_tasks) {
            this.game_tasks = game_tasks;
        }

        /**
         * Carries per-task counters beside its status, unlike GameTasksBean, which has no counters
         * and no action_id.
         */
        public static class DailyTasksBean {

            public int action_id;
            /**
             * finished_times and require_times are separate ints with no clamping or comparison.
             * For example, finished_times 3 with require_times 5 leaves status at whatever was
             * set, and finished_times may also exceed require_times.
             */
            public int finished_times;
            public int id;
            public String name;
            public int require_times;
            public int reward_type;
            /**
             * The reward value is a double, while reward_type is an int code whose meanings this
             * class does not define.
             */
            public double reward_value;
            public int status;

            public int getAction_id() {
                return action_id;
            }

            public int getFinished_times() {
                return finished_times;
            }

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public int getRequire_times() {
                return require_times;
            }

            public int getReward_type() {
                return reward_type;
            }

            public double getReward_value() {
                return reward_value;
            }

            public int getStatus() {
                return status;
            }

            public void setAction_id(int action_id) {
                this.action_id = action_id;
            }

            public void setFinished_times(int finished_times) {
                this.finished_times = finished_times;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setRequire_times(int require_times) {
                this.require_times = require_times;
            }

            public void setReward_type(int reward_type) {
                this.reward_type = reward_type;
            }

            public void setReward_value(double reward_value) {
                this.reward_value = reward_value;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }

        /**
         * Shares id, name, reward_type, reward_value and status with DailyTasksBean, but the two
         * classes have no common supertype. Code that handles both kinds must treat them
         * separately.
         */
        public static class GameTasksBean {

            public int id;
            public String name;
            public int reward_type;
            public double reward_value;
            public int status;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public int getReward_type() {
                return reward_type;
            }

            public double getReward_value() {
                return reward_value;
            }

            public int getStatus() {
                return status;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setReward_type(int reward_type) {
                this.reward_type = reward_type;
            }

            public void setReward_value(double reward_value) {
                this.reward_value = reward_value;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }
}
