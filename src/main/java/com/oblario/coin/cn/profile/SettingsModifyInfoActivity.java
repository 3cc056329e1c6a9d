/*
 * Shows the user's avatar, name and three bind states, all taken from intent extras that
 * SettingsActivity sets under matching keys; nothing is fetched from the network. Bound rows are
 * greyed and lose their arrow, as on the bind-account screen, and unbound rows get a click
 * listener. The save button closes the screen without sending anything.
 */
package com.oblario.coin.cn.profile;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import app.base.BaseActivity;

import com.crazystone.red.coin.cn.R;
import de.hdodenhof.circleimageview.CircleImageView;

public class SettingsModifyInfoActivity extends BaseActivity {

  private String headImageUrl;
  private String userName;
  private boolean isPhoneBind;
  private boolean isWeixinBind;
  private boolean isQqBind;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The extras are read before the views are filled below. A missing image URL or name arrives
    // as null.
    Intent intent = getIntent();
    headImageUrl = intent.getStringExtra("headImageUrl");
    userName = intent.getStringExtra("userName");
    isPhoneBind = intent.getBooleanExtra("isPhoneBind", false);
    isWeixinBind = intent.getBooleanExtra("isWeixinBind", false);
    isQqBind = intent.getBooleanExtra("isQQBind", false);

    setContentView(R.layout.activity_settings_modify_info);

    findViewById(R.id.iv_back).setOnClickListener((v) -> finish());

    CircleImageView imageView = findViewById(R.id.user_head_image_view);
    // A null URL shows the fallback avatar, and a pending or failed load shows the same image.
    RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_no_account).error(R.drawable.ic_no_account).fallback(R.drawable.ic_no_account);
    RequestBuilder<Drawable> request =  Glide.with(this).load(headImageUrl);
    request.apply(options);
    request.into(imageView);

    TextView userNameText = findViewById(R.id.tv_user_name);
    // A null name leaves the text view empty, since TextView treats null text as an empty string.
    userNameText.setText(userName);

    // Each row follows the same rule as on the bind-account screen: bound shows the grey bound
    // label, and unbound stays clickable.
    if (isPhoneBind) {
      TextView bindMobile = findViewById(R.id.tv_bind_mobile);
      bindMobile.setText(R.string.settings_modify_binded);
      bindMobile.setTextColor(0xFFA8A8A8);
      findViewById(R.id.iv_arrow_mobile).setVisibility(View.GONE);
    } else {
      findViewById(R.id.modify_mobile).setOnClickListener((v) -> {

      });
    }
    if (isWeixinBind) {
      TextView bindWeixin = findViewById(R.id.tv_bind_weixin);
      bindWeixin.setText(R.string.settings_modify_binded);
      bindWeixin.setTextColor(0xFFA8A8A8);
      findViewById(R.id.iv_arrow_weixin).setVisibility(View.GONE);
    } else {
      findViewById(R.id.modify_weixin).setOnClickListener((v) -> {

      });
    }
    if (isQqBind) {
      TextView bindQq = findViewById(R.id.tv_bind_qq);
      bindQq.setText(R.string.settings_modify_binded);
      bindQq.setTextColor(0xFFA8A8A8);
      findViewById(R.id.iv_arrow_qq).setVisibility(View.GONE);
    } else {
      findViewById(R.id.modify_qq).setOnClickListener((v) -> {

      });
    }

    // Save only finishes the screen; no values are sent or returned to the caller.
    findViewById(R.id.save).setOnClickListener((v) -> {
      finish();
    });
  }

  @Override
  public void onPause() {
    // No animation
    overridePendingTransition(0, 0);
    super.onPause();
  }
}
