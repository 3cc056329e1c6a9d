/*
 * Store list adapter that creates a PigItemView for each row and gives it this adapter. Rows reach
 * the StoreActions for balances, slots and adding pigs through it.
 */
package app.store;

import android.view.ViewGroup;

import core.coin.game.client.common.list.BaseItemAdapter;

import com.oblario.coin.cn.common.list.BaseItemView;

public class StoreAdapter extends BaseItemAdapter {

  public interface StoreActions {

    // 操作狗
    void addPig(int level);

    // 查询状态
    boolean isSlotsFull();

    int getSlotCount();

    // 操作金币钻石
    void setCoins(double coins);

    void addDiamonds(double diamonds);

    double getCoins();

    double getDiamonds();

  }

  /**
   * Must be set before rows bind, because PigItemView reads it in bindItem and when clicked.
   */
  public StoreActions actions;


  public StoreActions getActions() {
    return actions;
  }

  public void setActions(StoreActions actions) {
    this.actions = actions;
  }

  @Override public BaseItemView createItemView(ViewGroup parent, int viewType) {
    return new PigItemView(parent.getContext(), this);
  }
}
