/*
 * Tests the more screen. Each row must start its intent with the expected action and address. The
 * remove-logo switch must store its value in the default prefs, and the ad area must hide when the
 * exit_menu strategy shows no ads. click presses a row, lets the main looper run and returns the
 * next activity the screen started, so each check reads the intent of the row just pressed.
 */
package com.lordavia.magicvideomaker.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.magicvideomaker.PrefKeys;
import com.lordavia.magicvideomaker.R;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    private static Intent click(MoreActivity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void eachRowFiresItsIntent() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        String web = "https://play.google.com/store/apps/details?id=";

        // Besides opening the store page, rating records in prefs that the user has commented.
        Intent rate = click(more, R.id.tv_comment);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(web + more.getPackageName(), rate.getDataString()); // no market app: web page
        assertTrue(more.getSharedPreferences(PrefKeys.defaultPrefsName, 0).getBoolean(PrefKeys.commentedKey, false));

        assertEquals(web + "com.lordavia.pro.reversevideomaker", click(more, R.id.tv_getpro).getDataString());
        assertTrue(click(more, R.id.tv_moreapp).getDataString().startsWith("https://play.google.com/store/apps/developer?id="));

        // Pro tips opens a dialog rather than another screen, so no intent is checked.
        click(more, R.id.tv_protips);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Intent share = click(more, R.id.tv_share_app);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(web + more.getPackageName()));

        Intent mail = click(more, R.id.tv_advice_problem);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The feedback mail body must begin with the Android version field and also name the app.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("ANDROID_VERSION="));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("APP_NAME="));

        Intent privacy = click(more, R.id.tv_privacy_policy);
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(privacy.getStringExtra(WebViewActivity.EXTRA_URL).contains("privacypolicy"));
        Intent agreement = click(more, R.id.tv_user_agreement);
        assertTrue(agreement.getStringExtra(WebViewActivity.EXTRA_URL).contains("useragreement"));
        // the page opens as a screen of its own
        Robolectric.buildActivity(WebViewActivity.class, agreement).setup();
    }

    @Test
    public void removeLogoSwitchStoresItsValue() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        SharedPreferences prefs = more.getSharedPreferences(PrefKeys.defaultPrefsName, 0);
        Switch sw = more.findViewById(R.id.switchRemoveLogo);
        assertFalse(sw.isChecked());
        // The switch stores the inverse of its checked state: checking it writes false to
        // addLogoKey, and unchecking writes true.
        sw.performClick();
        assertFalse(prefs.getBoolean(PrefKeys.addLogoKey, true));
        sw.performClick();
        assertTrue(prefs.getBoolean(PrefKeys.addLogoKey, false));
        // a new screen shows the stored value
        prefs.edit().putBoolean(PrefKeys.addLogoKey, false).commit();
        Switch again = Robolectric.buildActivity(MoreActivity.class).setup().get().findViewById(R.id.switchRemoveLogo);
        assertTrue(again.isChecked());
    }

    @Test
    public void adAreaStaysHiddenWhenTheExitMenuShowsNoAd() throws Exception {
        // The private show flag of the exit_menu strategy is switched off by reflection before the
        // screen is built, so the screen hides its ad list.
        Field show = AdStrategy.class.getDeclaredField("show");
        show.setAccessible(true);
        show.set(AdManager.getInstance().getStrategy("exit_menu"), false);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(View.GONE, more.findViewById(R.id.lvAds).getVisibility());
    }
}
