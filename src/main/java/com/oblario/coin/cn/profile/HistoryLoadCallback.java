/*
 * Receives one page of wallet history from the request started by LoadMoreListener. It appends the
 * entries to WalletActivity's adapter and advances the shared page counter. An empty page switches
 * load-more off, and a failure clears the loading flag and marks the load as failed.
 */
package com.oblario.coin.cn.profile;

import app.network.call.Callback;
import core.coin.game.client.common.list.ListItem;
import com.reward.app.core.common.loadmore.LoadMoreHelper;

import com.oblario.coin.cn.common.http.api.bean.WalletHistoryBean;

import java.util.ArrayList;
import java.util.List;

class HistoryLoadCallback implements Callback<WalletHistoryBean> {

  private final LoadMoreHelper.LoadMoreController controller;
  private final LoadMoreListener listener;

  HistoryLoadCallback(LoadMoreListener listener, LoadMoreHelper.LoadMoreController controller) {
    this.listener = listener;
    this.controller = controller;
  }

  @Override
  public void onSuccess(WalletHistoryBean data) {
    // Clearing the flag first lets the next onLoadMore call start a request again.
    listener.setLoading(false);
    List<ListItem> items = new ArrayList<>();
    for (WalletHistoryBean.DataBean.RewardListBean rewardListBean : data.getData().getReward_list()) {
      items.add(new ListItem(rewardListBean, 0));
    }
    listener.getAdapter().addItems(items);
    // The index advances on every success, including an empty page: after page 0 loads, the next
    // request asks for page 1.
    listener.nextPageIndex();
    // An empty page ends paging. Load-more is disabled, and the position one past the last history
    // item is refreshed.
    if (items.isEmpty()) {
      controller.setLoadMoreEnabled(false);
      listener.getAdapter().notifyItemChanged(listener.getAdapter().getItemCount());
    }
  }

  @Override
  public void onFailure(String message) {
    listener.setLoading(false);
    controller.setLoadFailed(true);
  }
}
