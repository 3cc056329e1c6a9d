/*
 * Settings menu that reads the avatar URL, name and three bind flags from its launching intent. It
 * forwards them as extras to the modify-info and bind-account screens, which read the same keys.
 * It also shows the app version and opens the user agreement and privacy policy in
 * WebLoadActivity.
 */
package com.oblario.coin.cn.profile;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.base.BaseActivity;
import app.pkg.AppVersion;

import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.login.WebLoadActivity;

public class SettingsActivity extends BaseActivity {

  private String headImageUrl;
  private String userName;
  private boolean isPhoneBind;
  private boolean isWeixinBind;
  private boolean isQqBind;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Missing extras come back as null strings and false flags, so a launch without them still
    // opens with defaults.
    Intent intent = getIntent();
    headImageUrl = intent.getStringExtra("headImageUrl");
    userName = intent.getStringExtra("userName");
    isPhoneBind = intent.getBooleanExtra("isPhoneBind", false);
    isWeixinBind = intent.getBooleanExtra("isWeixinBind", false);
    isQqBind = intent.getBooleanExtra("isQQBind", false);

    setContentView(R.layout.activity_settings);

    findViewById(R.id.iv_back).setOnClickListener((v) -> finish());

    TextView versionName = findViewById(R.id.tv_version_name);
    // The version name gets a V prefix: 1.2.0 displays as V1.2.0.
    versionName.setText("V" + AppVersion.getVersionName());

    findViewById(R.id.modify_info).setOnClickListener((v) -> {
      Intent modifyInfoIntent = new Intent(SettingsActivity.this, SettingsModifyInfoActivity.class);
      modifyInfoIntent.putExtra("headImageUrl", headImageUrl);
      modifyInfoIntent.putExtra("userName", userName);

      // Keys must match what the target screen reads. The QQ flag uses the key isQQBind, while the
      // field is named isQqBind.
      modifyInfoIntent.putExtra("isPhoneBind", isPhoneBind);
      modifyInfoIntent.putExtra("isWeixinBind", isWeixinBind);
      modifyInfoIntent.putExtra("isQQBind", isQqBind);

      startActivity(modifyInfoIntent);

      // No animation
      overridePendingTransition(0, 0);
    });
    findViewById(R.id.bind_account).setOnClickListener((v) -> {
      // The bind-account screen receives only the three flags, not the name or avatar.
      Intent bindAccountIntent = new Intent(SettingsActivity.this, SettingsBindAccountActivity.class);

      bindAccountIntent.putExtra("isPhoneBind", isPhoneBind);
      bindAccountIntent.putExtra("isWeixinBind", isWeixinBind);
      bindAccountIntent.putExtra("isQQBind", isQqBind);

      startActivity(bindAccountIntent);

      // No animation
      overridePendingTransition(0, 0);
    });
    findViewById(R.id.user_agreement).setOnClickListener((v) -> {
      // The two documents open in the same web screen and differ only in the URL passed under the
      // WEB_LOAD_URL extra.
      startActivity(new Intent(SettingsActivity.this, WebLoadActivity.class).putExtra("WEB_LOAD_URL", "https://cdn.publisher.example/apps/terms-of-service.html"));
    });
    findViewById(R.id.privacy_policy).setOnClickListener((v) -> {
      startActivity(new Intent(SettingsActivity.this, WebLoadActivity.class).putExtra("WEB_LOAD_URL", "https://cdn.publisher.example/apps/privacy.html"));
    });
    findViewById(R.id.check_version).setOnClickListener((v) -> {

    });
    findViewById(R.id.logout).setOnClickListener((v) -> {

    });
  }

  @Override
  public void onPause() {
    // No animation
    overridePendingTransition(0, 0);
    super.onPause();
  }
}
