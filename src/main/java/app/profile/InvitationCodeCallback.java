/*
 * Handles the invitation-code reward request. On success it shows a toast with a fixed 1500-coin
 * amount and closes the activity with result 1. On failure it shows an error toast.
 */
package app.profile;

import android.widget.Toast;

import app.network.call.Callback;

import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.common.http.api.bean.InviteRewardBean;
import com.oblario.coin.cn.profile.InvitationCodeActivity;

public class InvitationCodeCallback implements Callback<InviteRewardBean> {

  public final InvitationCodeActivity activity;

  public InvitationCodeCallback(InvitationCodeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSuccess(InviteRewardBean data) {
    int coinAdd = 1500;
    // The "%1" placeholder in the success string is replaced as plain text with the coin amount,
    // not through format arguments.
    Toast.makeText(activity, activity.getString(R.string.settings_invitecode_success).replace("%1", String.valueOf(coinAdd)), Toast.LENGTH_SHORT).show();
    activity.setResult(1);
    activity.finish();
  }

  @Override
  public void onFailure(String error) {
    Toast.makeText(activity, R.string.settings_invitecode_failure, Toast.LENGTH_SHORT).show();
  }
}
