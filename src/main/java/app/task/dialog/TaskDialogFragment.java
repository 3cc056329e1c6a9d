/*
 * Shows a full-screen dialog holding two task lists, daily and game, switched by a pair of tab
 * images. On view creation it reads the task list once from LocalDataManager. It copies each daily
 * and game entry into a TaskInfo wrapped in a ListItem, and gives each list to its own
 * TaskListAdapter. Lists of more than five items get a scroll listener that moves a separate
 * scrollbar view by its top margin. The static currentTab outlives the dialog, so a reopened
 * dialog starts on the tab last shown; showDailyTab and showGameTab need the views bound in
 * onViewCreated.
 */
package app.task.dialog;

import android.support.v4.app.FragmentManager;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.dialog.FullScreenDialog;
import core.coin.game.client.common.list.ListItem;
import app.list.LocalDataManager;

import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.common.http.api.bean.TaskListBean;

import java.util.ArrayList;
import java.util.List;

public class TaskDialogFragment extends FullScreenDialog {
    /**
     * Static, so every instance shares it: 0 means the daily tab and 1 the game tab. It is written
     * only by showDailyTab and showGameTab.
     */
    public static int currentTab = 0; //当前显示哪一个标签

    public static void showDialog(@NonNull FragmentManager fragmentManager) {
        FullScreenDialog.showReplacing(new TaskDialogFragment(), fragmentManager, "TaskDialogFragment");
    }

    /**
     * Each tab has an on image and an off image, and the two show methods keep exactly one of each
     * pair visible. Only the off images get click listeners, so tapping the tab already shown does
     * nothing.
     */
    public View dailyTabOnView;
    public View dailyTabOffView;

    public View gameTabOnView;
    public View gameTabOffView;

    public RecyclerView dailyTaskRecycler;
    public RecyclerView gameTaskRecycler;

    public TaskListAdapter dailyAdapter;
    public TaskListAdapter gameAdapter;

    /**
     * Scrollbar thumbs placed through topMargin, which needs their layout params to be
     * MarginLayoutParams for the casts in the scroll listeners.
     */
    public View dailyScrollbar;
    public View gameScrollbar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.task_dialogfragment, container, false);
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());

        dailyScrollbar = view.findViewById(R.id.daily_task_scrollbar);
        gameScrollbar = view.findViewById(R.id.game_task_scrollbar);

        dailyTabOnView = view.findViewById(R.id.iv_task_tab_01_on);
        dailyTabOffView = view.findViewById(R.id.iv_task_tab_01_off);

        gameTabOnView = view.findViewById(R.id.iv_task_tab_02_on);
        gameTabOffView = view.findViewById(R.id.iv_task_tab_02_off);

        dailyTabOffView.setOnClickListener(v -> showDailyTab());
        gameTabOffView.setOnClickListener(v -> showGameTab());

        dailyTaskRecycler = view.findViewById(R.id.daily_task_recycler_view);
        gameTaskRecycler = view.findViewById(R.id.game_task_recycler_view);

        dailyAdapter = new TaskListAdapter();
        gameAdapter = new TaskListAdapter();

        dailyTaskRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        gameTaskRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        dailyTaskRecycler.setAdapter(dailyAdapter);
        gameTaskRecycler.setAdapter(gameAdapter);

        View progressBar = view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.VISIBLE);
        // Runs on the calling thread between showing and hiding the progress bar. The loops below
        // expect taskObj, its data and both task lists to be non-null.
        TaskListBean taskObj = LocalDataManager.getInstance().getTaskList();
        progressBar.setVisibility(View.GONE);

        {
            List<ListItem> dailyList = new ArrayList<>();
            for (TaskListBean.DataBean.DailyTasksBean dailyTasksBean : taskObj.getData().getDaily_tasks()) {
                TaskInfo taskInfo = new TaskInfo();
                taskInfo.id = dailyTasksBean.getId();
                taskInfo.name = dailyTasksBean.getName();
                taskInfo.rewardType = dailyTasksBean.getReward_type();
                taskInfo.rewardValue = dailyTasksBean.getReward_value();
                taskInfo.requireTimes = dailyTasksBean.getRequire_times();
                taskInfo.finishedTimes = dailyTasksBean.getFinished_times();
                taskInfo.status = dailyTasksBean.getStatus();

                // View type 0 is passed, but TaskListAdapter ignores viewType and builds a
                // TaskItemView for every row.
                ListItem item = new ListItem(taskInfo, 0);
                dailyList.add(item);
            }
            dailyAdapter.setItems(dailyList);

            // Only more than five entries show this scrollbar. With five or fewer, no listener is
            // attached and the thumb keeps its layout position.
            if(dailyList.size() > 5) {
                dailyScrollbar.setVisibility(View.VISIBLE);
                // moves the custom scrollbar in step with the list
                dailyTaskRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    // Running sum of dy, which tracks the list's vertical scroll in pixels since
                    // the listener was attached.
                    public int scrollOffset = 0;

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        scrollOffset += dy;
                        int scrollbarScrollOffset = recyclerView.getHeight() - dailyScrollbar.getHeight();
                        int recyclerViewScrollOffset = recyclerView.computeVerticalScrollRange() - recyclerView.getHeight();
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) dailyScrollbar.getLayoutParams();
                        // Scales the scroll position onto the thumb's free track. Example: list
                        // height 600 and thumb 100 give a track of 500; a scroll range of 1800
                        // leaves 1200 scrollable, so after 600px of scroll topMargin =
                        // 500*600/1200 = 250. Multiplying before dividing keeps the integer result
                        // from truncating early.
                        layoutParams.topMargin = scrollbarScrollOffset * scrollOffset / recyclerViewScrollOffset;
                        dailyScrollbar.setLayoutParams(layoutParams);
                    }
                });
            }
        }

        {
            List<ListItem> gameList = new ArrayList<>();
            for (TaskListBean.DataBean.GameTasksBean gameTasksBean : taskObj.getData().getGame_tasks()) {
                TaskInfo taskInfo = new TaskInfo();
                taskInfo.id = gameTasksBean.getId();
                taskInfo.name = gameTasksBean.getName();
                taskInfo.rewardType = gameTasksBean.getReward_type();
                taskInfo.rewardValue = gameTasksBean.getReward_value();
                // Game tasks carry no counts, so progress is shown as one step: status 1 gives 0/1
                // and any other status gives 1/1, which TaskItemView draws as a full bar.
                taskInfo.requireTimes = 1;
                taskInfo.finishedTimes = gameTasksBean.getStatus() == 1 ? 0 : 1;
                taskInfo.status = gameTasksBean.getStatus();

                ListItem item = new ListItem(taskInfo, 0);
                gameList.add(item);
            }

            // Same thumb mapping as the daily list, but this block does not change the game
            // scrollbar's visibility; only showGameTab shows it.
            if (gameList.size() > 5) {
                gameTaskRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    public int scrollOffset = 0;

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        scrollOffset += dy;
                        int scrollbarScrollOffset = recyclerView.getHeight() - gameScrollbar.getHeight();
                        int recyclerViewScrollOffset = recyclerView.computeVerticalScrollRange() - recyclerView.getHeight();
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) gameScrollbar.getLayoutParams();
                        layoutParams.topMargin = scrollbarScrollOffset * scrollOffset / recyclerViewScrollOffset;
                        gameScrollbar.setLayoutParams(layoutParams);
                    }
                });
            }

            gameAdapter.setItems(gameList);
        }

        // Restores the last shown tab from the static field; any value other than 0 selects the
        // game tab.
        if (currentTab == 0) {
            showDailyTab();
        } else {
            showGameTab();
        }

        if (currentTab == 1) {
            showGameTab();
        }
    }

    /**
     * The daily thumb reappears only when the adapter holds more than five items, the same
     * threshold used when the scroll listener is attached.
     */
    public final void showDailyTab() {
        gameTabOnView.setVisibility(View.GONE);
        gameTabOffView.setVisibility(View.VISIBLE);

        dailyTabOffView.setVisibility(View.GONE);
        dailyTabOnView.setVisibility(View.VISIBLE);

        dailyTaskRecycler.setVisibility(View.VISIBLE);
        gameTaskRecycler.setVisibility(View.GONE);

        gameScrollbar.setVisibility(View.GONE);

        if (dailyAdapter.getItemCount() > 5) {
            dailyScrollbar.setVisibility(View.VISIBLE);
        }

        currentTab = 0;
    }

    /**
     * Mirrors showDailyTab: the game thumb shows only above five items, and the daily list and its
     * thumb are hidden.
     */
    public final void showGameTab() {
        dailyTabOnView.setVisibility(View.GONE);
        dailyTabOffView.setVisibility(View.VISIBLE);

        gameTabOffView.setVisibility(View.GONE);
        gameTabOnView.setVisibility(View.VISIBLE);

        dailyTaskRecycler.setVisibility(View.GONE);
        dailyScrollbar.setVisibility(View.GONE);

        gameTaskRecycler.setVisibility(View.VISIBLE);

        if (gameAdapter.getItemCount() > 5) {
            gameScrollbar.setVisibility(View.VISIBLE);
        }

        currentTab = 1;
    }
}
