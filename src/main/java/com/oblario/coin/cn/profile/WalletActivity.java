/*
 * Shows the wallet balance and a paged reward history. onCreate attaches a WalletHistoryAdapter
 * wrapped by LoadMoreWrapper to a RecyclerView, routes load-more events to a LoadMoreListener
 * holding this activity, and requests the balance separately. The adapter and pageIndex are the
 * state that LoadMoreListener and HistoryLoadCallback read and advance through the package-private
 * accessors.
 */
package com.oblario.coin.cn.profile;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import app.api.ApiClient;
import app.network.call.Callback;
import com.reward.app.core.common.loadmore.LoadMoreWrapper;
import app.profile.WalletHistoryAdapter;
import app.base.BaseActivity;

import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.common.http.api.bean.WalletBean;

public class WalletActivity extends BaseActivity {

  private RecyclerView historyRecyclerView;

  private WalletHistoryAdapter adapter;
  /**
   * Starts at 0, so the first history request asks for page 0. HistoryLoadCallback advances it
   * after each successful page.
   */
  private int pageIndex = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wallet);

    findViewById(R.id.iv_back).setOnClickListener((v) -> finish());
    findViewById(R.id.tv_get_money).setOnClickListener((v) -> {

    });

    historyRecyclerView = findViewById(R.id.history_recycler_view);

    adapter = new WalletHistoryAdapter();

    historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    historyRecyclerView.setAdapter(adapter);

    // The wrapper is given footer layouts for loading, end of list and failure before into
    // receives the RecyclerView.
    LoadMoreWrapper loadMoreWrapper = LoadMoreWrapper.with(adapter);
    loadMoreWrapper.setLoadingView(R.layout.wallet_history_loading_more);
    loadMoreWrapper.setLoadEndView(R.layout.wallet_history_load_end);
    loadMoreWrapper.setLoadFailedView(R.layout.wallet_history_load_failed);
    loadMoreWrapper.setEnabled(true);
    // History pages are requested only through this listener; onCreate itself sends no history
    // request.
    loadMoreWrapper.setListener(new LoadMoreListener(this));
    loadMoreWrapper.into(historyRecyclerView);

    ApiClient.getInstance().getWallet(new Callback<WalletBean>() {
      @Override public void onSuccess(WalletBean data) {
        TextView coinValue = findViewById(R.id.tv_coin_value);
        TextView redPacket = findViewById(R.id.tv_red_packet);
        coinValue.setText(String.valueOf(data.getData().getCurrent_pig_coin()));
        // wallet_current is a format string that receives the red-packet value.
        redPacket.setText(String.format(getString(R.string.wallet_current), data.getData().getRed_packet()));
      }

      @Override public void onFailure(String message) {

      }
    });
  }

  WalletHistoryAdapter getAdapter() {
    return adapter;
  }

  int getPageIndex() {
    return pageIndex;
  }

  // Returns the current page index and then advances it
  int nextPageIndex() {
    // Post-increment: with pageIndex 2 this returns 2 and leaves 3. The caller in
    // HistoryLoadCallback ignores the returned value.
    return pageIndex++;
  }
}
