/*
 * Adapter for wallet history lists, in which every row, whatever its view type, is built as a
 * WalletHistoryItemView.
 */
package app.profile;

import android.view.ViewGroup;

import core.coin.game.client.common.list.BaseItemAdapter;

import com.oblario.coin.cn.common.list.BaseItemView;

public class WalletHistoryAdapter extends BaseItemAdapter {

  @Override public BaseItemView createItemView(ViewGroup parent, int viewType) {
    return new WalletHistoryItemView(parent.getContext());
  }
}
