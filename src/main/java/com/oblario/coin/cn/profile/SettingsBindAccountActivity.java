/*
 * Shows which of the phone, Weixin and QQ accounts are bound, using three flags read from the
 * launching intent before the layout is set. A bound row shows the bound label in grey, hides its
 * arrow and gets no click listener. An unbound row keeps its layout text and arrow and gets a
 * click listener.
 */
package com.oblario.coin.cn.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.base.BaseActivity;

import com.crazystone.red.coin.cn.R;

public class SettingsBindAccountActivity extends BaseActivity {


  private boolean isPhoneBind;
  private boolean isWeixinBind;
  private boolean isQqBind;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    // An absent extra reads as false, so that row is treated as unbound.
    isPhoneBind = intent.getBooleanExtra("isPhoneBind", false);
    isWeixinBind = intent.getBooleanExtra("isWeixinBind", false);
    isQqBind = intent.getBooleanExtra("isQQBind", false);

    setContentView(R.layout.activity_settings_bind_account);

    findViewById(R.id.iv_back).setOnClickListener((v) -> finish());

    // The two branches are exclusive for each row; only an unbound row is made clickable.
    if (isPhoneBind) {
      TextView bindMobile = findViewById(R.id.tv_bind_mobile);
      bindMobile.setText(R.string.settings_modify_binded);
      // 0xFFA8A8A8 is an opaque grey in ARGB form.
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
      TextView bindQQ = findViewById(R.id.tv_bind_qq);
      bindQQ.setText(R.string.settings_modify_binded);
      bindQQ.setTextColor(0xFFA8A8A8);
      findViewById(R.id.iv_arrow_qq).setVisibility(View.GONE);
    } else {
      findViewById(R.id.modify_qq).setOnClickListener((v) -> {

      });
    }
  }

  @Override
  public void onPause() {
    // No animation
    overridePendingTransition(0, 0);
    super.onPause();
  }
}
