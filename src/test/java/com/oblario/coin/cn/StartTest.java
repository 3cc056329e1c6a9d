/*
 * Covers the app's start: the application class and the pig level table, the consent screen's
 * agree, disagree and link behaviour, and the farm's initial state. Agreeing stores consent, so a
 * second consent screen forwards to the farm during setup and finishes itself. Disagreeing
 * finishes the screen without opening anything and leaves consent unset. The link test reads the
 * two clickable spans of the consent text in order, terms then privacy, and checks that each opens
 * the web page screen with its URL extra, which that screen loads into its WebView.
 */
package com.oblario.coin.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.debug.PrivacyActivity;
import com.oblario.coin.cn.farm.PigFarmActivity;
import com.oblario.coin.cn.login.WebLoadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.config.PigConfigManager;
import app.util.PrivacyManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startLoadsTheLevelTableAndAgreeOpensTheFarmOnceAndForAll() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PigFarmApplication);
        // Level 10's name is available before any activity runs, so the level table is loaded when
        // the application starts.
        assertEquals("猪猪王", PigConfigManager.getInstance().getPigLevel(10).getName());

        PrivacyActivity consent = Robolectric.setupActivity(PrivacyActivity.class);
        // Without consent the screen stays put and starts nothing until a button is clicked.
        assertNull(shadowOf(consent).getNextStartedActivity());
        consent.findViewById(R.id.button_agree).performClick();
        Intent farm = shadowOf(consent).getNextStartedActivity();
        assertEquals(PigFarmActivity.class.getName(), farm.getComponent().getClassName());
        assertTrue(consent.isFinishing());
        assertTrue(PrivacyManager.getInstance().isPrivacyAccepted());

        PrivacyActivity again = Robolectric.setupActivity(PrivacyActivity.class);
        // With consent already stored, the screen forwards to the farm during setup, with no click
        // needed.
        assertEquals(PigFarmActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void disagreeClosesTheAppWithoutConsent() {
        PrivacyActivity consent = Robolectric.setupActivity(PrivacyActivity.class);
        consent.findViewById(R.id.button_disagree).performClick();
        assertTrue(consent.isFinishing());
        assertNull(shadowOf(consent).getNextStartedActivity());
        assertTrue(!PrivacyManager.getInstance().isPrivacyAccepted());
    }

    @Test
    public void consentLinksOpenTheTermsAndThePrivacyPages() {
        PrivacyActivity consent = Robolectric.setupActivity(PrivacyActivity.class);
        TextView text = consent.findViewById(R.id.privacy_content_part5_with_link);
        // getSpans returns spans in text order; the test relies on the terms link coming before
        // the privacy link.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(text);
        Intent terms = shadowOf(consent).getNextStartedActivity();
        // Each getNextStartedActivity call removes one intent, so calling it after each click
        // pairs every intent with its link.
        links[1].onClick(text);
        Intent privacy = shadowOf(consent).getNextStartedActivity();
        assertEquals(WebLoadActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("https://cdn.publisher.example/apps/terms-of-service.html", terms.getStringExtra("WEB_LOAD_URL"));
        assertEquals("https://cdn.publisher.example/apps/privacy.html", privacy.getStringExtra("WEB_LOAD_URL"));

        WebLoadActivity page = Robolectric.buildActivity(WebLoadActivity.class, privacy).setup().get();
        assertEquals(privacy.getStringExtra("WEB_LOAD_URL"),
                shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void farmShowsTheStartingStatus() {
        ActivityController<PigFarmActivity> controller = Robolectric.buildActivity(PigFarmActivity.class).setup();
        PigFarmActivity farm = controller.get();
        // The starting 5000 coins are shown in short form as "5k".
        assertEquals("5k", ((TextView) farm.findViewById(R.id.coin_text)).getText().toString());
        // The farm starts with a level 1 pig in slot 0, while slot 11 is empty and shows the sty
        // icon.
        assertEquals(1, farm.slots[0].getLevel());
        assertEquals(R.drawable.pig_1, shadowOf(((ImageView) farm.findViewById(R.id.slot_0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.pig_sty_icon, shadowOf(((ImageView) farm.findViewById(R.id.slot_11)).getDrawable()).getCreatedFromResId());
    }
}
