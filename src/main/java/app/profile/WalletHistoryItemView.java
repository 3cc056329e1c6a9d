/*
 * One wallet history row showing a reward's name, time and signed value. bindItem fills the row
 * only when the item holds a reward list entry; otherwise the views keep whatever text they had
 * before.
 */
package app.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.common.http.api.bean.WalletHistoryBean;
import com.oblario.coin.cn.common.list.BaseItemView;

import java.text.SimpleDateFormat;

public class WalletHistoryItemView extends BaseItemView {

  public TextView nameView;
  public TextView dateView;
  public TextView valueView;

  public WalletHistoryItemView(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.wallet_history_item_view, this);
    nameView = findViewById(R.id.tv_name);
    dateView = findViewById(R.id.tv_date);
    valueView = findViewById(R.id.tv_value);
  }

  @Override public void bindItem() {
    if (item != null && item.getData() != null && item.getData() instanceof WalletHistoryBean.DataBean.RewardListBean){
      WalletHistoryBean.DataBean.RewardListBean reward = (WalletHistoryBean.DataBean.RewardListBean)item.getData();
      nameView.setText(reward.getName());
      // The pattern gives a dotted year, month and day followed by a 24-hour time with seconds.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
      dateView.setText(sdf.format(reward.getDate()));

      // Positive values get a leading plus and orange text, so 50 shows "+50". Zero and negative
      // values are shown as they are, in gray.
      if (reward.getValue() > 0) {
        valueView.setText("+" + reward.getValue());
        valueView.setTextColor(0xFFEC7000);
      } else {
        valueView.setText(String.valueOf(reward.getValue()));
        valueView.setTextColor(0xFF9AA5AD);
      }
    }
  }
}
