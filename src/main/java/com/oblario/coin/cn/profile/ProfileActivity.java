/*
 * Shows the signed-in user's profile. onCreate sends one profile request; on success it fills the
 * avatar, name, invite code, coin and money views, keeps those values in fields, and opens a
 * share-rewards dialog. The stored fields feed the settings screen's extras and the copy button,
 * so until the request succeeds those see null strings and false flags. Tapping the invite-code
 * row opens InvitationCodeActivity for a result.
 */
package com.oblario.coin.cn.profile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import app.api.ApiClient;
import app.network.call.Callback;
import app.profile.ShareRewardsDialogFragment;
import app.base.BaseActivity;

import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.common.http.api.bean.UserProfileBean;
import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileActivity extends BaseActivity {

  /**
   * Request code that matches the invitation screen's result in onActivityResult.
   */
  private static final int CHANGE_INVITE_CODE = 1;

  /**
   * These fields are set only by the profile callback and keep their defaults until it succeeds.
   */
  private String userName;
  private String inviteCode;
  private String headImageUrl;
  private double money;
  private int coins;
  private boolean isPhoneBind;
  private boolean isWeixinBind;
  private boolean isQqBind;

  private View inviteCodeView;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only result code 1 from the invitation screen hides the row. Any other result, such as a
    // back press (result code 0), leaves the row visible.
    if (requestCode == CHANGE_INVITE_CODE && resultCode == 1) {
      inviteCodeView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profile);

    findViewById(R.id.iv_back).setOnClickListener((v) -> finish());
    // Passes the current profile values as extras. If tapped before the profile loads, the
    // settings screen receives a null name and image and false bind flags.
    findViewById(R.id.iv_settings).setOnClickListener((v) -> {
      Intent intent = new Intent(ProfileActivity.this, SettingsActivity.class);
      intent.putExtra("headImageUrl", headImageUrl);
      intent.putExtra("userName", userName);

      intent.putExtra("isPhoneBind", isPhoneBind);
      intent.putExtra("isWeixinBind", isWeixinBind);
      intent.putExtra("isQQBind", isQqBind);

      startActivity(intent);

      // No animation
      overridePendingTransition(0, 0);
    });

    CircleImageView imageView = findViewById(R.id.user_head_image_view);
    // Shows the default avatar until the profile request supplies an image URL.
    Glide.with(ProfileActivity.this).load(R.drawable.ic_no_account)
        .into(imageView);

    View copy = findViewById(R.id.iv_invite_copy);
    copy.setOnClickListener((v) -> {
      // Does nothing before the profile loads, because inviteCode is still null until then.
      if (TextUtils.isEmpty(inviteCode)) return;

      ClipboardManager clipboard = (ClipboardManager) ProfileActivity.this.getSystemService(CLIPBOARD_SERVICE);
      ClipData clipData = ClipData.newPlainText("InviteCode", inviteCode);
      clipboard.setPrimaryClip(clipData);
      Toast.makeText(ProfileActivity.this, R.string.profile_invite_code_copy_succ, Toast.LENGTH_SHORT).show();
    });
    inviteCodeView = findViewById(R.id.iv_invite_code);
    inviteCodeView.setOnClickListener((v) -> {
      // Started for a result so that onActivityResult receives the invitation screen's result
      // code.
      startActivityForResult(new Intent(ProfileActivity.this, InvitationCodeActivity.class), CHANGE_INVITE_CODE);
      overridePendingTransition(0, 0);
    });

    findViewById(R.id.withdraw).setOnClickListener((v) -> {

    });
    findViewById(R.id.wallet).setOnClickListener((v) -> {
      startActivity(new Intent(ProfileActivity.this, WalletActivity.class));
    });
    findViewById(R.id.invite).setOnClickListener((v) -> {

    });

    // Sent once for each creation of the screen. A failure leaves the default avatar, the initial
    // text and the default field values in place.
    ApiClient.getInstance().getUserProfile(new Callback<UserProfileBean>() {
      @Override public void onSuccess(UserProfileBean data) {
        // A screen left before the answer shows nothing.
        if (isDestroyed()) return;
        UserProfileBean.DataBean.UserInfoBean userInfo = data.getData().getUser_info();
        headImageUrl = userInfo.getHead_image();
        // The same default avatar covers the pending load, a failed download and a null URL.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_no_account).error(R.drawable.ic_no_account).fallback(R.drawable.ic_no_account);
        RequestBuilder<Drawable> request =  Glide.with(ProfileActivity.this).load(headImageUrl);
        request.apply(options);
        request.into(imageView);

        userName = userInfo.getName();
        ((TextView) findViewById(R.id.tv_user_name)).setText(userName);
        TextView inviteCodeText = findViewById(R.id.tv_invite_code);
        inviteCode = userInfo.getInvite_num();
        // The label string is concatenated in front of the raw code. The copy button becomes
        // visible only at this point, once a code exists.
        inviteCodeText.setText(getString(R.string.profile_invite_code) + inviteCode);
        copy.setVisibility(View.VISIBLE);
        coins = userInfo.getPig_coin_value();
        // Coins appear as a plain integer and money with two decimals through %.2f in the default
        // locale: 3.5 shows as 3.50.
        money = userInfo.getRed_packet();
        ((TextView) findViewById(R.id.tv_coins)).setText(String.valueOf(coins));
        ((TextView) findViewById(R.id.tv_money)).setText(String.format("%.2f", money));

        // The bind flags are used only to build the settings screen's extras.
        isPhoneBind = userInfo.isIs_phone_num_bind();
        isWeixinBind = userInfo.isIs_weixin_bind();
        isQqBind = userInfo.isIs_qq_bind();

        // The share dialog opens after every successful profile load, which means every time this
        // screen is created; on a screen in the background it shows when the screen comes back.
        ShareRewardsDialogFragment fragment = new ShareRewardsDialogFragment();
        fragment.setShareInfo(headImageUrl, userName, inviteCode);
        // commitAllowingStateLoss lets the dialog be added even when the response arrives after
        // the activity's state was saved, where a plain commit would throw.
        ProfileActivity.this.getSupportFragmentManager().beginTransaction().add(fragment, "ShareRewards").commitAllowingStateLoss();
      }

      @Override public void onFailure(String message) {

      }
    });


  }

  @Override
  public void onPause() {
    // No animation
    overridePendingTransition(0, 0);
    super.onPause();
  }
}
