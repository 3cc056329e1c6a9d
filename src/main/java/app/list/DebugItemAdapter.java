/*
 * Builds each list row by asking ItemViewFactory for a view matching the row's view type, using
 * the parent's context.
 */
package app.list;

import android.view.ViewGroup;

import core.coin.game.client.common.list.BaseItemAdapter;

import com.oblario.coin.cn.common.list.BaseItemView;

public class DebugItemAdapter extends BaseItemAdapter {
  @Override
  public BaseItemView createItemView(ViewGroup parent, int viewType) {
    return ItemViewFactory.create(parent.getContext(), viewType);
  }
}
