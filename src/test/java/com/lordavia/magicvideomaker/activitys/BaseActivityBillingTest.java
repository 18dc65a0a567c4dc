/*
 * Tests the purchase flow of the base screen, using MoreActivity. buy starts a purchase, then runs
 * the purchase screen that start produced, and hands that screen's result back as the system
 * would. It returns the toast the answer led to. InAppBillingService.answerNextPurchase sets what
 * the next purchase answers, so a test arranges that before calling buy. The outcome is read from
 * the app prefs, the options menu's ad item, and the ad view of this screen and the main screen.
 */
package com.lordavia.magicvideomaker.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.lordavia.magicvideomaker.AppConstants;
import com.lordavia.magicvideomaker.PrefKeys;
import com.lordavia.magicvideomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityBillingTest {

    /** Buys on the stand-in's purchase screen, whose answer comes back to the screen as on a device. */
    private static String buy(MoreActivity screen) {
        screen.buyProduct(AppConstants.PurchaseProduct.REMOVE_AD);
        // Idling lets the screen start the purchase activity, whose intent and request code are
        // then read back.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PurchaseActivity.class.getName(), started.intent.getComponent().getClassName());
        // Only create is run, because the purchase screen has already finished with its result set
        // by then.
        Activity purchase = Robolectric.buildActivity(PurchaseActivity.class, started.intent).create().get();
        assertTrue(purchase.isFinishing());
        // receiveResult matches the intent to the request code recorded at start and calls the
        // screen's onActivityResult with it.
        shadowOf(screen).receiveResult(started.intent, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean adItemVisible(MoreActivity screen) {
        // A fresh menu is filled on each call, so the item's visibility reflects the screen's
        // state at that moment.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_ad).isVisible();
    }

    @Test
    public void unpaidFlowFailsAndAdsStay() {
        MoreActivity screen = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // With nothing arranged, the purchase fails, the preference stays false and both the ad
        // item and the ad view stay.
        assertEquals(screen.getString(R.string.app_buy_faild), buy(screen));
        assertFalse(screen.getAppPrefs().getBoolean(PrefKeys.buyRemoveAdKey, false));
        assertTrue(adItemVisible(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ad).getVisibility());
    }

    @Test
    public void purchaseFromAnotherPackageIsRefused() {
        MoreActivity screen = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // A reply naming another package is refused as not genuine, even though the product id is
        // the right one.
        InAppBillingService.answerNextPurchase(0, "{\"packageName\":\"com.other\",\"productId\":\""
                + AppConstants.BillingSkus.REMOVE_AD_SKU + "\"}", "sig");
        assertEquals(screen.getString(R.string.app_buy_authenticity_faild), buy(screen));
        assertFalse(screen.getAppPrefs().getBoolean(PrefKeys.buyRemoveAdKey, false));
    }

    @Test
    public void alreadyOwnedRecordsProductAndHidesAdItem() {
        MoreActivity screen = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // This answer leads to the already-owned path, which records the product as bought and
        // stores when the inventory was last queried.
        InAppBillingService.answerNextPurchase(7, null, null);
        assertEquals(screen.getString(R.string.app_buyed_product), buy(screen));
        SharedPreferences prefs = screen.getAppPrefs();
        assertTrue(prefs.getBoolean(PrefKeys.buyRemoveAdKey, false));
        assertTrue(prefs.getLong(PrefKeys.lastQueryInventoryKey, 0) > 0);
        assertFalse(adItemVisible(screen));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.ad).getVisibility());
        // a second flow while the first is under way is refused
        screen.buyProduct(AppConstants.PurchaseProduct.REMOVE_AD);
        screen.buyProduct(AppConstants.PurchaseProduct.REMOVE_AD);
        assertEquals(screen.getString(R.string.app_buy_faild), ShadowToast.getTextOfLatestToast());
    }
}
