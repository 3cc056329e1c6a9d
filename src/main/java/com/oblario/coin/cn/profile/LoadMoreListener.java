/*
 * Starts the next wallet-history request when the load-more helper asks. It uses WalletActivity's
 * adapter and page index, and a loading flag that HistoryLoadCallback clears when the request
 * ends.
 */
package com.oblario.coin.cn.profile;

import app.api.ApiClient;
import com.reward.app.core.common.loadmore.LoadMoreHelper;
import app.profile.WalletHistoryAdapter;

class LoadMoreListener implements LoadMoreHelper.OnLoadMoreListener {

  private boolean loading;
  final WalletActivity walletActivity;

  LoadMoreListener(WalletActivity walletActivity) {
    this.walletActivity = walletActivity;
  }

  @Override public void onLoadMore(LoadMoreHelper.LoadMoreController controller) {
    // A second request is not started while one is pending.
    if (loading) return;
    // 通知列表显示加载更多
    controller.setLoadFailed(false);
    walletActivity.getAdapter().notifyItemChanged(walletActivity.getAdapter().getItemCount());
    loading = true;
    // The index is read here but advanced only on success, so a failed page is retried with the
    // same index.
    ApiClient.getInstance().getWalletHistory(walletActivity.getPageIndex(), new HistoryLoadCallback(this, controller));
  }

  WalletHistoryAdapter getAdapter() {
    return walletActivity.getAdapter();
  }

  void setLoading(boolean loading) {
    this.loading = loading;
  }

  int nextPageIndex() {
    return walletActivity.nextPageIndex();
  }
}
