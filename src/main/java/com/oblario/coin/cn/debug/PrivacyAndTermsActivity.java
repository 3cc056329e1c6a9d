/*
 * Shows a screen with no state and three buttons. The privacy and terms buttons each start
 * WebLoadActivity with a fixed page URL in the "WEB_LOAD_URL" extra. The back button closes the
 * activity.
 */
package com.oblario.coin.cn.debug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.login.WebLoadActivity;
import app.base.BaseActivity;

/**
 * 隐私和服务条款
 */
public class PrivacyAndTermsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_privacy_terms_layout);
        TextView privacyBtn = findViewById(R.id.privacy_btn);
        // Each tap starts a new WebLoadActivity, passing the URL under the same extra key that
        // PrivacyActivity uses.
        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrivacyAndTermsActivity.this, WebLoadActivity.class);
                intent.putExtra("WEB_LOAD_URL", "https://cdn.publisher.example/apps/privacy.html");
                startActivity(intent);
            }
        });
        TextView termsBtn = findViewById(R.id.terms_btn);
        termsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrivacyAndTermsActivity.this, WebLoadActivity.class);
                intent.putExtra("WEB_LOAD_URL", "https://cdn.publisher.example/apps/terms-of-service.html");
                startActivity(intent);
            }
        });

        // Finishing here only pops this screen and returns to whatever activity started it.
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
