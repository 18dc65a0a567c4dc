/*
 * Checks the short-play screen against the boolean "open_dj" in the "app_holder" preferences. With
 * the value left at its default, the activity hosts the feed fragment in its main frame, and its
 * back button finishes it. With the value stored as false, the activity finishes during setup with
 * a toast, and no feed fragment is added.
 */
package com.lordavia.magicvideomaker.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lordavia.magicvideomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmallVideoActivityTest {

    @Test
    public void withTheFeatureOnTheDramaFeedFillsTheScreenAndBackCloses() {
        SmallVideoActivity activity = Robolectric.buildActivity(SmallVideoActivity.class).setup().get();
        // Runs the work still queued on the main looper, so the feed is attached and its list is
        // filled before the tag lookup and the adapter read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment feed = activity.getSupportFragmentManager().findFragmentByTag("fragment_short_play");
        assertEquals(R.id.main_frame, feed.getId());
        ListView episodes = (ListView) feed.getView();
        // Builds row 0 straight from the adapter with no layout pass, so only the row's text is
        // checked, not its placement.
        assertEquals("Episode 1", ((TextView) episodes.getAdapter().getView(0, null, episodes)).getText().toString());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withTheFeatureOffTheScreenClosesWithItsToast() {
        // Written before the activity is built because the switch is read during setup.
        // Robolectric gives each test a fresh application, so the first test sees the default
        // value.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_holder", Context.MODE_PRIVATE)
                .edit().putBoolean("open_dj", false).commit();
        SmallVideoActivity activity = Robolectric.buildActivity(SmallVideoActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("暂不支持短剧功能！", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_short_play"));
    }
}
