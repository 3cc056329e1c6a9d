/*
 * Full-screen dialog announcing a reward. show checks the reward type, packs type, amount and
 * total coins into arguments and hands the dialog to showReplacing under a fixed tag. onCreate
 * unpacks the arguments into fields, then onCreateView inflates the layout and bindViews fills in
 * the reward text, the coin total and an approximate money value. If the arguments are missing,
 * the dialog dismisses itself right after creation.
 */
package app.reward.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.FullScreenDialog;
import android.support.v4.app.FragmentManager;

import com.crazystone.red.coin.cn.R;

public class RewardDialog extends FullScreenDialog{

  /**
   * Show.
   *
   * @param mgr the mgr
   * @param type the type
   * @param value the value
   * @param totalCoin the total coin
   */
  public static void show(FragmentManager mgr, int type, double value, int totalCoin) {
    // Only types 1 and 2 are accepted; any other value throws before a dialog is built.
    if (type != 2 && type != 1) {
      throw new IllegalStateException("The reward type of " + type + " is illegal!!!");
    }
    Bundle bundle = new Bundle();
    bundle.putInt("bundle_key_reward_type", type);
    bundle.putDouble("bundle_key_reward_value", value);
    bundle.putInt("bundle_key_total_coin", totalCoin);
    RewardDialog dialog = new RewardDialog();
    dialog.setArguments(bundle);
    showReplacing(dialog, mgr, "RewardDialogFragment");
  }

  public double rewardValue;
  public int totalCoin;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle b = getArguments();
    // Without arguments there is nothing to show, so the fields stay at 0 and the dialog closes.
    if (b == null) {
      dismissAllowingStateLoss();
      return;
    }
    b.getInt("bundle_key_reward_type");
    rewardValue = b.getDouble("bundle_key_reward_value");
    totalCoin = b.getInt("bundle_key_total_coin");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.dialog_reward_layout, container, false);

    bindViews(root);

    return root;
  }

  @SuppressLint("SetTextI18n")
  public final void bindViews(View root) {
    TextView textView = root.findViewById(R.id.content_text);
    // The reward is truncated to an int for display, so 12.9 shows as 12.
    textView.setText(String.format(getResources().getString(R.string.reward_content), (int)rewardValue));

    ImageView doubleBtn = root.findViewById(R.id.reward_double_btn);
    doubleBtn.setVisibility(View.GONE);

    TextView coinValueText = root.findViewById(R.id.coin_value_text);
    coinValueText.setText(String.valueOf(totalCoin));

    TextView moneyValueText = root.findViewById(R.id.money_value_text);
    // Shows coins divided by 10000 as a float after an approximately-equal sign: 25000 coins
    // display as ≈2.5.
    moneyValueText.setText("\u2248" + (totalCoin / 10000f));

    View closeBtn = root.findViewById(R.id.close_btn);
    closeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Allowing state loss lets the dialog close even after the host has saved its state.
        dismissAllowingStateLoss();
      }
    });

    doubleBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
      }
    });
  }
}
