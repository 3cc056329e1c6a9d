/*
 * Creates a TaskItemView from the parent's context for every row, whatever the viewType.
 */
package app.task.dialog;

import android.view.ViewGroup;

import core.coin.game.client.common.list.BaseItemAdapter;

import com.oblario.coin.cn.common.list.BaseItemView;

public class TaskListAdapter extends BaseItemAdapter {
    @Override
    public BaseItemView createItemView(ViewGroup parent, int viewType) {
        return new TaskItemView(parent.getContext());
    }
}
