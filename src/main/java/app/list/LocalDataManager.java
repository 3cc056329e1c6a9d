/*
 * Keeps a reward game's progress in a preferences store and rebuilds server-style response beans
 * from it. Pig status and the task list are read as JSON from prefs, or from built-in default JSON
 * when nothing is stored, and parsed with Gson. getTaskList then overlays each task's status from
 * per-action counters, claimed flags and the highest pig grade. getPigStatus folds any pending
 * lottery reward into the coin value and clears it, so each call consumes that reward. Callers
 * reach one shared instance through getInstance.
 */
package app.list;

import java.util.List;

import app.common.PrefsStore;
import app.common.TimeUtils;
import com.google.gson.Gson;

import com.oblario.coin.cn.common.http.api.bean.PigStatusBean;
import com.oblario.coin.cn.common.http.api.bean.TaskListBean;

public class LocalDataManager {

  public PrefsStore prefs;
  public Gson gson;

  public LocalDataManager() {
    // Every value lives in the preferences file named local.pref.
    prefs = PrefsStore.getInstance("local.pref");
    gson = new Gson();
  }

  /**
   * The holder class creates the single instance lazily, on the first getInstance call, with the
   * JVM's class-initialisation guarantee.
   */
  public static class LocalDataManagerHolder {
    public final static LocalDataManager INSTANCE = new LocalDataManager();
  }

  public static LocalDataManager getInstance() {
    return LocalDataManagerHolder.INSTANCE;
  }

  public void savePigStatus(String status) {
    prefs.putString("pig_status_key", status);
  }

  public PigStatusBean getPigStatus() {
    // Stored JSON wins; when nothing was saved, the default with a 5000 coin balance and
    // guide_needed true is parsed instead.
    String data = prefs.getString("pig_status_key", defaultPigStatusJson());
    PigStatusBean bean = gson.fromJson(data, PigStatusBean.class);
    // Once the guide is marked shown, the flag is forced off whatever the stored JSON says.
    if (isPigGuideShowed()) {
      bean.getData().setGuide_needed(false);
    }

    // Adds pending lottery winnings and then zeroes them, so a second call adds nothing: stored
    // 5000 plus 300 pending gives 5300, and the next call gives 5000 unless the status was saved
    // again.
    bean.getData().setCoin_value(bean.getData().getCoin_value() + getLotteryRewardValue());
    setLotteryRewardValue(0);

    return bean;
  }

  public TaskListBean getTaskList() {
    String data = prefs.getString("task_list_key", defaultTaskListJson());
    TaskListBean bean = gson.fromJson(data, TaskListBean.class);

    // Status is settled in priority order: already claimed first, then action 2, then counted
    // progress.
    List<TaskListBean.DataBean.DailyTasksBean> dailyTasks = bean.getData().getDaily_tasks();
    for (TaskListBean.DataBean.DailyTasksBean dailyTask : dailyTasks) {
      // A claimed task shows full progress and status 3 whatever its counter says.
      if (isTaskFinishAlreadyGet(dailyTask.getAction_id())) {
        dailyTask.setFinished_times(dailyTask.getRequire_times());
        dailyTask.setStatus(3);
        continue;
      }
      // Action 2 (the daily login task in the default JSON) shows as done but unclaimed until it
      // is claimed.
      if (dailyTask.getAction_id() == 2) {
        dailyTask.setStatus(2);
        continue;
      }
      // Progress is clamped to the threshold: with require_times 5, a counter of 7 shows 5 and
      // status 2, while a counter of 3 shows 3 and status 1.
      int times = getTaskFinishTimes(dailyTask.getAction_id());
      dailyTask.setFinished_times(times);
      if (times >= dailyTask.getRequire_times()) {
        dailyTask.setStatus(2);
        dailyTask.setFinished_times(dailyTask.getRequire_times());
      } else {
        dailyTask.setStatus(1);
      }
    }
    // Only the first game task is evaluated, so the list needs at least one entry; it becomes
    // claimable at highest pig grade 10 and stays claimed after setTaskGameFinished.
    TaskListBean.DataBean.GameTasksBean gameTasksBean = bean.getData().getGame_tasks().get(0);
    if (isTaskGameFinished()) {
      gameTasksBean.setStatus(3);
    } else {
      if (getHighestPigGrade() >= 10) {
        gameTasksBean.setStatus(2);
      } else {
        gameTasksBean.setStatus(1);
      }
    }

    return bean;
  }

  /**
   * 获取任务完成次数操作id
   */
  public int getTaskFinishTimes(int taskActionId) {
    // Each action id has its own key, so action 4 uses task_finish_times_action_id4; an unset
    // counter reads as 0.
    return prefs.getInt("task_finish_times_action_id" + taskActionId, 0);
  }

  /**
   * 获取最好的猪等级
   */
  public int getHighestPigGrade() {
    return prefs.getInt("highest_pig_grade", 0);
  }

  /**
   * 增加任务完成次数
   */
  public void incrementTaskFinishTimes(int taskActionId) {
    // An action never seen before starts from 0, so the first call stores 1.
    int times = getTaskFinishTimes(taskActionId);
    times++;
    prefs.putInt("task_finish_times_action_id" + taskActionId, times);
  }

  /**
   * 存储现在最好的猪等级
   */
  public void setHighestPigGrade(int grade) {
    prefs.putInt("highest_pig_grade", grade);
  }

  public boolean isTaskFinishAlreadyGet(int taskActionId) {
    return prefs.getBoolean("task_finish_already_get" + taskActionId, false);
  }

  public void markTaskFinishAlreadyGet(int taskActionId) {
    prefs.putBoolean("task_finish_already_get" + taskActionId, true);
  }

  /**
   * 获取当前所有猪中最好的等级
   */
  public int getCurrentBestPigGrade() {
    // Defaults to 1, not 0, matching the grade of the single starting pig in the default status
    // JSON.
    return prefs.getInt("current_best_pig_grade", 1);
  }

  /**
   * 存储当前所有猪中最好的等级
   */
  public void setCurrentBestPigGrade(int grade) {
    prefs.putInt("current_best_pig_grade", grade);
  }

  public boolean isTaskGameFinished() {
    return prefs.getBoolean("task_game_finished", false);
  }

  public int getLotteryLastTimes() {
    long time = prefs.getLong("lottery_time", 0l);
    // The allowance of 10 resets on the first read of a new day: a timestamp from an earlier day,
    // or the initial 0, stores the current time and 10 and returns 10, while a same-day read
    // returns the stored count.
    if (TimeUtils.isSameDay(time, System.currentTimeMillis())) {
      return prefs.getInt("lottery_last_times", 10);
    } else {
      prefs.putLong("lottery_time", System.currentTimeMillis());
      prefs.putInt("lottery_last_times", 10);
      return 10;
    }
  }

  public void setLotteryLastTimes(int times) {
    prefs.putInt("lottery_last_times", times);
    // Also stamps the current time, so the count set today is treated as today's and the next
    // getLotteryLastTimes does not reset it.
    prefs.putLong("lottery_time", System.currentTimeMillis());
  }

  /**
   * 获取抽奖获得的奖品金额
   */
  public int getLotteryRewardValue() {
    return prefs.getInt("lottery_reward_value", 0);
  }

  /**
   * 设置抽奖获得的奖品金额
   */
  public void setLotteryRewardValue(int value) {
    prefs.putInt("lottery_reward_value", value);
  }

  /**
   * Rewards accumulate here until getPigStatus adds them to the coin value and zeroes the total.
   */
  public void addLotteryReward(int value) {
    int lotteryValue = getLotteryRewardValue();
    lotteryValue += value;
    setLotteryRewardValue(lotteryValue);
  }

  public void setTaskGameFinished() {
    prefs.putBoolean("task_game_finished", true);
  }

  /**
   * Fallback task list of six daily tasks and one game task, used only when task_list_key holds
   * nothing.
   */
  public final String defaultTaskListJson() {
    return "{\n" +
        "    \"code\":0,\n" +
        "    \"message\":\"OK\",\n" +
        "    \"data\":{\n" +
        "        \"daily_tasks\":[\n" +
        "            {\n" +
        "                \"finished_times\":1,\n" + // 总完成次数
        "                \"id\":1,\n" +  // 任务配置id
        "                \"action_id\":1,\n" + // 任务对应的项目操作id，用于判断完成次数，
        "                \"name\":\"商店购买宝石5次\",\n" +
        "                \"require_times\":5,\n" + // 完成阀值，
        "                \"reward_type\":2,\n" +
        "                \"reward_value\":\"1000\",\n" +
        "                \"status\":1\n" + //1-未完成，2-已完成，未领奖，3-已完成，已领奖
        "            },\n" +
        "            {\n" +
        "                \"finished_times\":1,\n" +
        "                \"id\":2,\n" +
        "                \"action_id\":2,\n" +
        "                \"name\":\"每日登录\",\n" +
        "                \"require_times\":1,\n" +
        "                \"reward_type\":1,\n" +
        "                \"reward_value\":\"30\",\n" +
        "                \"status\":2\n" +
        "            },\n" +
        "            {\n" +
        "                \"finished_times\":1,\n" +
        "                \"id\":3,\n" +
        "                \"action_id\":3,\n" +
        "                \"name\":\"宝石已满12颗\",\n" +
        "                \"require_times\":1,\n" +
        "                \"reward_type\":2,\n" +
        "                \"reward_value\":\"30\",\n" +
        "                \"status\":1\n" +
        "            },\n" +
        "            {\n" +
        "                \"finished_times\":0,\n" +
        "                \"id\":4,\n" +
        "                \"action_id\":4,\n" +
        "                \"name\":\"回收三颗宝石\",\n" +
        "                \"require_times\":3,\n" +
        "                \"reward_type\":1,\n" +
        "                \"reward_value\":\"30\",\n" +
        "                \"status\":1\n" +
        "            },\n" +
        "            {\n" +
        "                \"finished_times\":0,\n" +
        "                \"id\":5,\n" +
        "                \"action_id\":5,\n" +
        "                \"name\":\"合成宝石6次\",\n" +
        "                \"require_times\":6,\n" +
        "                \"reward_type\":1,\n" +
        "                \"reward_value\":\"20\",\n" +
        "                \"status\":1\n" +
        "            },\n" +
        "            {\n" +
        "                \"finished_times\":0,\n" +
        "                \"id\":6,\n" +
        "                \"action_id\":6,\n" +
        "                \"name\":\"升级宝石1次\",\n" +
        "                \"require_times\":1,\n" +
        "                \"reward_type\":1,\n" +
        "                \"reward_value\":\"20\",\n" +
        "                \"status\":1\n" +
        "            }\n" +
        "        ],\n" +
        "        \"game_tasks\":[\n" +
        "            {\n" +
        "                \"id\":10001,\n" +
        "                \"name\":\"解锁10级宝石\",\n" +
        "                \"reward_type\":1,\n" +
        "                \"reward_value\":100,\n" +
        "                \"status\":1\n" +
        "            }\n" +
        "        ]\n" +
        "    }\n" +
        "}";
  }

  /**
   * Fallback pig status for a fresh start: one grade 1 pig and 5000 coins.
   */
  public final String defaultPigStatusJson() {
    return "{\n" +
        "    \"code\": 0,\n" +
        "    \"message\": \"OK\",\n" +
        "    \"data\": {\n" +
        "\"coin_value\":5000,\n" +
        "        \"dog_info_list\": [\n" +
        "            {\n" +
        "                \"coordinate\": 0,\n" +
        "                \"grade\": 1,\n" +
        "                \"speed\": 4,\n" +
        "                \"type\": 1\n" +
        "            }\n" +
        "        ],\n" +
        "        \"guide_needed\": true,\n" +
        "        \"highest_dog_level\": 1,\n" +
        "        \"total_dog_value\": 4000,\n" +
        "        \"total_generate_rate\": 4\n" +
        "    }\n" +
        "}";
  }

  /**
   * Read by getPigStatus to turn the guide off after setPigGuideShowed.
   */
  public boolean isPigGuideShowed() {
    return prefs.getBoolean("pig_guide_showed", false);
  }

  public void setPigGuideShowed() {
    prefs.putBoolean("pig_guide_showed", true);
  }
}
