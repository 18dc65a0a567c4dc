/*
 * Checks that ADProgressDialog shows its lvAds container while ads are enabled on the
 * AdBaseApplication, and keeps it GONE once they are turned off.
 */
package com.lordavia.magicvideomaker.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.lordavia.core.AdBaseApplication;
import com.lordavia.magicvideomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ADProgressDialogTest {

    @Test
    public void nativeAdShowsWithAStrategyAndTheContainerStaysHiddenWithout() {
        ADProgressDialog dialog = new ADProgressDialog(Robolectric.buildActivity(Activity.class).setup().get());
        // The container is looked up once, so both checks read the same view across the two show
        // calls on one dialog.
        View ads = dialog.findViewById(R.id.lvAds);
        dialog.show();
        assertEquals(View.VISIBLE, ads.getVisibility());
        dialog.dismiss();

        AdBaseApplication app = (AdBaseApplication) RuntimeEnvironment.getApplication();
        app.setAdEnabled(false);
        try {
            dialog.show();
            assertEquals(View.GONE, ads.getVisibility());
        } finally {
            // Restored in finally even when the assertion fails, so the application is left with
            // ads enabled.
            app.setAdEnabled(true);
        }
    }
}
