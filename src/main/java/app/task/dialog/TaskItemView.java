/*
 * Draws one task row: name, reward text, finished/required count, a progress bar and one of three
 * claim-state views. bindItem reads the TaskInfo from the bound item. Status 1 shows the
 * uncollected view, 3 shows the collected view, and any other value shows a claim button. Claiming
 * posts a coin or pig-value event on EventBus, records the claim in LocalDataManager, shows a
 * toast and sets status 3 on the shared TaskInfo.
 */
package app.task.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.list.LocalDataManager;
import app.util.Event;
import app.events.EventBus;
import common.utils.android.DensityUtil;

import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.common.list.BaseItemView;

public class TaskItemView extends BaseItemView {
    public TextView nameView;
    public TextView rewardView;
    public TextView progressView;

    public View progressFullView; //满进度条
    public View progressForeView; //有进度

    public View uncollectedView; //未解锁
    public View collectView; //可领取
    public View collectedView; //已领取

    public TaskItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.task_item_view, this);
        nameView = findViewById(R.id.tv_name);
        rewardView = findViewById(R.id.tv_rewards_value);
        progressView = findViewById(R.id.tv_progress);

        progressFullView = findViewById(R.id.task_progress_full_view);
        progressForeView = findViewById(R.id.task_progress_fore_view);
        findViewById(R.id.task_progress_back_view);

        uncollectedView = findViewById(R.id.iv_uncollected);
        collectView = findViewById(R.id.iv_collect);
        collectedView = findViewById(R.id.tv_collected);
    }

    @Override
    public void bindItem() {
        // Items whose data is not a TaskInfo leave every view as it was.
        if (item != null && item.getData() != null && item.getData() instanceof TaskInfo) {
            TaskInfo taskInfo = (TaskInfo) item.getData();
            nameView.setText(taskInfo.name);

            // rewardType 1 picks the coin string and any other value the pig_value string.
            // Example: rewardValue 50 is written as "+50.0" before the unit, because a double is
            // concatenated.
            rewardView.setText("+" + taskInfo.rewardValue + getContext().getString(taskInfo.rewardType == 1 ? R.string.coin : R.string.pig_value));
            progressView.setText(taskInfo.finishedTimes + "/" + taskInfo.requireTimes);

            // All three are hidden first, so exactly one is visible after the branch below.
            uncollectedView.setVisibility(GONE);
            collectView.setVisibility(GONE);
            collectedView.setVisibility(GONE);

            if (taskInfo.status == 1) {
                uncollectedView.setVisibility(VISIBLE);
            } else if (taskInfo.status != 3) {
                collectView.setVisibility(VISIBLE);

                // The listener captures this bind's TaskInfo, so the claim acts on the task shown
                // when the row was bound.
                collectView.setOnClickListener(v -> {
                    String toastText;

                    if (taskInfo.rewardType == 1) {
                        toastText = "恭喜获得 " + taskInfo.rewardValue + " 金币";
                        Event data = new Event();
                        data.putDouble("coin_value", taskInfo.rewardValue);
                        EventBus.post("coin_changed_listener", data);
                    } else {
                        toastText = "恭喜获得 " + taskInfo.rewardValue + " 旺财值";
                        Event data = new Event();
                        data.putDouble("pig_value", taskInfo.rewardValue);
                        EventBus.post("pig_value_changed_listener", data);
                    }
                    // Task id 10001 is recorded through setTaskGameFinished; every other id goes
                    // through markTaskFinishAlreadyGet.
                    if (taskInfo.id == 10001) {
                        LocalDataManager.getInstance().setTaskGameFinished();
                    } else {
                        LocalDataManager.getInstance().markTaskFinishAlreadyGet(taskInfo.id);
                    }

                    Toast.makeText(getContext(), toastText, Toast.LENGTH_SHORT).show();

                    // Claimed: a later bind of this task shows it collected too.
                    taskInfo.status = 3;
                    collectView.setVisibility(GONE);
                    collectedView.setVisibility(VISIBLE);
                });
            } else {
                collectedView.setVisibility(VISIBLE);
            }

            // Equal counts draw the full bar; otherwise the foreground width is 160dp scaled by
            // finished/required. Example: 2 of 5 with dpToPx(160) = 480 gives 480*2/5 = 192px.
            // Multiplying first stops integer division from giving 0.
            if (taskInfo.requireTimes == taskInfo.finishedTimes) {
                progressFullView.setVisibility(VISIBLE);
                progressForeView.setVisibility(GONE);
            } else {
                progressFullView.setVisibility(GONE);
                progressForeView.setVisibility(VISIBLE);

                ViewGroup.LayoutParams layoutParams = progressForeView.getLayoutParams();
                layoutParams.width = (DensityUtil.dpToPx(160.0F) * taskInfo.finishedTimes) / taskInfo.requireTimes;
                progressForeView.setLayoutParams(layoutParams);
            }
        }
    }
}
