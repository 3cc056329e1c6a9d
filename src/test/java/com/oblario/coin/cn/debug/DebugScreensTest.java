/*
 * Checks the debug list screen's mixed rows and the privacy and terms screen's buttons. The list
 * test reads the first two rows by child index. It then scrolls to adapter position 21 and idles
 * the main looper briefly so that row gets bound, and checks that it uses the image row view. The
 * button test clicks privacy and then terms, taking each started intent right after its click.
 */
package com.oblario.coin.cn.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.crazystone.red.coin.cn.R;
import com.oblario.coin.cn.login.WebLoadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.list.EmptyItemView;
import app.list.ImageItemView;
import app.list.TextItemView;
import common.utils.android.DensityUtil;

@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    @Test
    public void theDebugListShowsSpacerTextAndImageRows() {
        DebugActivity debug = Robolectric.setupActivity(DebugActivity.class);
        RecyclerView list = debug.findViewById(R.id.recycler_view);
        EmptyItemView spacer = (EmptyItemView) list.getChildAt(0);
        // The spacer's height is 100 dp converted to pixels at the device density, so it is
        // compared with the converted value rather than with 100.
        assertEquals(DensityUtil.dpToPx(100), spacer.emptyView.getHeight());
        TextItemView first = (TextItemView) list.getChildAt(1);
        assertEquals("data - ---0", ((TextView) first.findViewById(R.id.text)).getText().toString());
        // A long click on the first text row's image shows a toast, whose text is checked exactly
        // as it stands.
        first.findViewById(R.id.image_view).performLongClick();
        assertEquals("fjakjdfkla", ShadowToast.getTextOfLatestToast());

        list.scrollToPosition(21);
        // A scroll takes effect only after a layout pass. Giving the main looper 100 ms lets that
        // pass run, so position 21 has a view holder; otherwise findViewHolderForAdapterPosition
        // returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(list.findViewHolderForAdapterPosition(21).itemView instanceof ImageItemView);
    }

    @Test
    public void eachButtonOpensItsOwnPage() {
        PrivacyAndTermsActivity page = Robolectric.setupActivity(PrivacyAndTermsActivity.class);
        page.findViewById(R.id.privacy_btn).performClick();
        Intent privacy = shadowOf(page).getNextStartedActivity();
        page.findViewById(R.id.terms_btn).performClick();
        Intent terms = shadowOf(page).getNextStartedActivity();
        assertEquals(WebLoadActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("https://cdn.publisher.example/apps/privacy.html", privacy.getStringExtra("WEB_LOAD_URL"));
        assertEquals("https://cdn.publisher.example/apps/terms-of-service.html", terms.getStringExtra("WEB_LOAD_URL"));
    }
}
