/*
 * Shows a privacy consent screen and skips it once consent has been stored. onCreate first checks
 * the "agreePrivacy" flag in this activity's own preferences. If the flag is set, it re-applies
 * acceptance and forwards to PigFarmActivity. Otherwise it wires the two buttons and renders the
 * consent text, in which two bracketed titles are blue, clickable links that open web pages in
 * WebLoadActivity. Agreeing initialises the SDK, uploads the push token, opens the farm screen and
 * stores the flag; disagreeing only closes the screen.
 */
package com.oblario.coin.cn.debug;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.farm.PigFarmActivity;
import com.oblario.coin.cn.login.WebLoadActivity;
import app.base.BaseActivity;
import app.push.PushTokenManager;
import app.util.PrivacyManager;
import lib.init.SdkInitializer;

public class PrivacyActivity extends BaseActivity {


    /**
     * These views are bound in onCreate after setContentView and stay null before that.
     */
    public ImageView disagreeButton;
    public ImageView agreeButton;
    public TextView privacyContentView;

    /**
     * On relaunch with consent stored, this re-applies acceptance to PrivacyManager and opens the
     * farm with no transition animation. It then finishes this screen so that Back does not return
     * to it.
     */
    public final void openFarmIfAgreed() {
        if (isPrivacyAgreed()) {
            PrivacyManager.getInstance().acceptPrivacy();
            Intent intent = new Intent(this, PigFarmActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    /**
     * The consent string must hold two 《…》 pairs, because a missing bracket makes indexOf return
     * -1 and setSpan rejects that range.
     */
    public final SpannableString buildPrivacySpannable() {
        String privacyText = getString(R.string.privacy_content_part5);
        SpannableString spannablePrivacy = new SpannableString(privacyText);
        int specificFlags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;

        // For example, in 同意《用户协议》和《隐私政策》 the spans come out as 2 to 8 and 9 to 15, and each end
        // is exclusive, so it includes the closing 》.
        int termsStart = privacyText.indexOf("《", 0);
        int termsEnd = privacyText.indexOf("》", 0) + 1;
        // Both searches start at termsEnd, so they find the second pair rather than the first one
        // again.
        int privacyStart = privacyText.indexOf("《", termsEnd);
        int privacyEnd = privacyText.indexOf("》", termsEnd) + 1;
        //用户协议
        spannablePrivacy.setSpan(new ForegroundColorSpan(Color.BLUE), termsStart, termsEnd, specificFlags);
        {
            ClickableSpan terms = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(PrivacyActivity.this, WebLoadActivity.class);
                    intent.putExtra("WEB_LOAD_URL", "https://cdn.publisher.example/apps/terms-of-service.html");
                    startActivity(intent);
                }
            };
            spannablePrivacy.setSpan(terms, termsStart, termsEnd, specificFlags);
        }

        //隐私政策
        spannablePrivacy.setSpan(new ForegroundColorSpan(Color.BLUE), privacyStart, privacyEnd, specificFlags);
        {
            ClickableSpan privacy = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(PrivacyActivity.this, WebLoadActivity.class);
                    intent.putExtra("WEB_LOAD_URL", "https://cdn.publisher.example/apps/privacy.html");
                    startActivity(intent);
                }
            };
            spannablePrivacy.setSpan(privacy, privacyStart, privacyEnd, specificFlags);
        }
        return spannablePrivacy;
    }

    public final boolean isPrivacyAgreed() {
        // getPreferences uses a file private to this activity, and the default of false makes the
        // screen appear on first launch.
        return this.getPreferences(Context.MODE_PRIVATE).getBoolean("agreePrivacy", false);
    }

    public final void markPrivacyAgreed() {
        SharedPreferences.Editor editor = getPreferences(
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("agreePrivacy", true);  //具体传入什么值，true(已同意)，false(不同意)
        // commit writes synchronously, so the flag is saved before finish runs.
        editor.commit();
    }

    /**
     * The SDK is initialised and the push token uploaded only on this explicit click; the
     * openFarmIfAgreed path calls neither.
     */
    public void onButtonAgreeClick(View view) {
        PrivacyManager.getInstance().acceptPrivacy();
        SdkInitializer.init(this);
        PushTokenManager.getInstance().uploadTokenToServer();
        Intent intent = new Intent(this, PigFarmActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        markPrivacyAgreed();
        finish();
    }

    /**
     * Nothing is stored here, so the consent screen shows again on the next launch.
     */
    public void onButtonDisagreeClick(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        // This runs after setContentView; even when it calls finish, the rest of onCreate still
        // binds the views.
        openFarmIfAgreed();

        this.disagreeButton = findViewById(R.id.button_disagree);
        this.agreeButton = findViewById(R.id.button_agree);
        this.privacyContentView = findViewById(R.id.privacy_content_part5_with_link);
        disagreeButton.setOnClickListener(this::onButtonDisagreeClick);
        agreeButton.setOnClickListener(this::onButtonAgreeClick);

        // LinkMovementMethod is what passes taps on to the ClickableSpan objects; without it the
        // titles are coloured but not clickable.
        privacyContentView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyContentView.setText(buildPrivacySpannable());
    }
}
