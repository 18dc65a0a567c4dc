/*
 * Drives the launch screen as the home screen would start it. On first start it shows an agreement
 * dialog. After acceptance, the helper keeps advancing the looper and grants each permission
 * request until an activity with a component is started, which must be MainActivity and only once.
 * Refusing finishes the splash with nothing started and KEY_AGREED left false. The agreement is
 * remembered in the "privacy_agreement" preferences, so the second launch in the first test
 * depends on the acceptance made earlier in that test.
 */
package com.lordavia.magicvideomaker.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static SplashActivity launch() {
        // A MAIN intent in the LAUNCHER category, the intent an icon tap sends.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private static AlertDialog agreementDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null both when no dialog was shown and when the latest one is already dismissed,
        // so callers can assert absence as well as presence.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /** Runs the splash as a user would: grants what it asks, waits for the ad to end. */
    private static Intent runUntilNextScreen(SplashActivity splash) {
        ShadowActivity shadow = shadowOf(splash);
        ShadowActivity.PermissionsRequest answered = null;
        // 40 rounds of 500 ms give the splash up to 20 s of looper time; null means nothing with a
        // component was started in that span.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // getLastRequestedPermission keeps returning the same object, so comparing it by
            // identity with the last one answered stops a request from being answered again every
            // round.
            if (request != null && request != answered) {
                answered = request;
                // Granting in the shadow application first makes later permission checks agree
                // with the result handed to the callback.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            Intent next = shadow.getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next; // not the permission screen
        }
        return null;
    }

    @Test
    public void acceptedAgreementAndSplashEndOpenMainOnceAndAgreementIsRemembered() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MagicVideoMakerApp);
        SplashActivity splash = launch();
        AlertDialog dialog = agreementDialog();
        assertNotNull("agreement asked", dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = runUntilNextScreen(splash);
        assertNotNull("splash hands over", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Another 20 s over the same splash must start nothing, so a second start of MainActivity
        // from a leftover timer or callback would fail here.
        assertNull("MainActivity started once", runUntilNextScreen(splash));

        // a second start does not ask again
        ShadowDialog.reset();
        // Dialogs were reset above, so any dialog found now comes from this second launch.
        launch();
        assertNull(agreementDialog());
    }

    @Test
    public void refusedAgreementClosesSplashWithoutMain() {
        SplashActivity splash = launch();
        agreementDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Ten seconds of looper time lets any delayed hand-over fire, so an empty queue means none
        // was scheduled, not that one was still pending.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("privacy_agreement", 0)
                .getBoolean("KEY_AGREED", false));
    }
}
