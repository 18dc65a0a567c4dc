/*
 * Robolectric tests that drive each ad placement on the main looper. Delayed work runs only when a
 * test advances time with idle, or while await polls for results from background threads. Screens
 * are built with Robolectric.buildActivity, and ads are found by view id inside their containers.
 * SDK callbacks and request sizes are reached through private fields read by reflection, so
 * renaming those fields breaks these tests. AdManager is static and shared, so a test that calls
 * init with an update string changes what every placement created afterwards reads.
 */
package com.lordavia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lordavia.ad.adtuia.AdWebActivity;
import com.lordavia.ad.gdt.GdtNative;
import com.lordavia.ad.loader.AdBase;
import com.lordavia.ad.loader.BannerAd;
import com.lordavia.ad.loader.FeedAd;
import com.lordavia.ad.loader.RewardAd;
import com.lordavia.ad.loader.VideoAd;
import com.lordavia.ad.util.DisplayUtils;
import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.activitys.MainActivity;
import com.lordavia.magicvideomaker.activitys.MoreActivity;
import com.lordavia.magicvideomaker.activitys.SplashActivity;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifImageView;
import tuia.server.TuiaAdServer;

/** Each placement from the screen or call that asks for it, through AdManager and AdLoader to the stand-in network. */
@RunWith(RobolectricTestRunner.class)
public class AdPlacementTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle(long millis) {
        // Moves the looper clock forward and runs every task due within that time; idle(0) runs
        // only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds (the Tuia ads load on a background thread). */
    private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times at 50 ms intervals, about five seconds in all. The sleep lets
        // background threads work, and idle(0) then delivers what they posted. The final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertTrue(condition.call());
    }

    private static ViewGroup content(Activity activity) {
        // The activity's content frame, used as the ad container in tests whose activity has no
        // layout of its own.
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void splashAdsCloseHandsSplashOverToMain() {
        // The stored agreement lets the splash screen skip the privacy dialog. commit writes
        // synchronously, so the value is in place before the activity starts.
        app.getSharedPreferences("privacy_agreement", Context.MODE_PRIVATE).edit().putBoolean("KEY_AGREED", true).commit();
        // Grants the runtime permissions the splash may ask for before it runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(400);
        ViewGroup container = splash.findViewById(R.id.ad_splash_container);
        assertEquals(1, container.getChildCount());
        // The asserts bracket the close. At 4400 ms in total nothing has been started yet; by 5400
        // ms the container is empty, MainActivity is the next activity, and the splash is
        // finishing.
        idle(4000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(1000);
        assertEquals(0, container.getChildCount());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainScreenShowsTheBannerAndTheFloatButtonThatOpensItsPage() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Delivers the banner load that was posted during setup.
        idle(0);
        ViewGroup banner = main.findViewById(R.id.lvAds);
        assertTrue(banner.getChildAt(0) instanceof UnifiedBannerView);
        assertEquals(1, ((ViewGroup) banner.getChildAt(0)).getChildCount());

        // The float ad loads on a background thread, so the test waits until its tips view exists
        // and is visible, which marks the creative as shown.
        await(() -> main.findViewById(R.id.floatAd).findViewById(R.id.ad_tips) != null
                && main.findViewById(R.id.floatAd).findViewById(R.id.ad_tips).getVisibility() == View.VISIBLE);
        GifImageView image = main.findViewById(R.id.floatAd).findViewById(R.id.ad_image);
        assertNotNull(image.getDrawable());
        // A click opens AdWebActivity with the landing url for slot 900001 and reports one click;
        // exposure can be reported more than once, so the check is at least one.
        image.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(AdWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("/landing?adslotId=900001"));
        await(() -> TuiaAdServer.reports("click", "900001") == 1 && TuiaAdServer.reports("exposure", "900001") >= 1);
        // Building the page activity from the same intent checks that it loads exactly that url
        // into its WebView.
        AdWebActivity web = Robolectric.buildActivity(AdWebActivity.class, page).setup().get();
        assertEquals(page.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void bannerConfiguredForTuiaShowsItsCreative() throws Exception {
        // The update string replaces main_banner with a tuia banner before MainActivity asks for
        // that placement.
        AdManager.init(app, "config.json", "{\"main_banner\":\"adName:tuia,adType:banner\"}", new AdInitCallback());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewGroup banner = main.findViewById(R.id.lvAds);
        await(() -> banner.findViewById(R.id.ad_tips) != null && banner.findViewById(R.id.ad_tips).getVisibility() == View.VISIBLE);
        assertNotNull(((GifImageView) banner.findViewById(R.id.ad_image)).getDrawable());
        // The close button stays hidden for this banner.
        assertEquals(View.GONE, banner.findViewById(R.id.ad_close).getVisibility());
    }

    @Test
    public void moreScreenShowsTheExitMenuNativeAd() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        idle(0);
        // On this screen lvAds holds the exit_menu native express view as its first child once the
        // posted load has run.
        ViewGroup ads = more.findViewById(R.id.lvAds);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.getChildAt(0) instanceof NativeExpressADView);
    }

    @Test
    public void rewardComesOnlyWhenTheVideoHasPlayed() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] rewarded = {false};
        // The loader is built straight from the reward strategy, the same way a screen would build
        // it, with no app screen involved.
        AbstractStrategyAd loader = AdLoader.create(AdManager.getInstance().getStrategy("reward"));
        loader.setLoadListener(new AdLoader.LoadListener() {
            @Override
            public void onAdLoaded(final AdBase ad) {
                ad.addCallback(new RewardAd.RewardAdListener() {
                    // The activity is handed over only once the ad has loaded, and only then can
                    // its video dialog show.
                    public void onAdLoaded() { ((RewardAd) ad).setActivity(activity); }
                    public void onRewardReady() { rewarded[0] = true; }
                    public void onError(String errorMessage) { }
                    public void onAdError(String errorMsg) { }
                    public void onAdClicked() { }
                });
            }
        });
        // attach starts the load; the dialog appears only after idle(0) runs the posted work.
        loader.attach(content(activity));
        idle(0);
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        assertFalse(rewarded[0]);
        // After 15000 ms the flag is set and the dialog is gone, so the reward depends on playback
        // finishing, not on the ad loading.
        idle(15000);
        assertTrue(rewarded[0]);
        assertFalse(video.isShowing());
    }

    @Test
    public void interstitialOpensOverTheScreenAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AbstractStrategyAd ad = AdLoader.create(AdManager.getInstance().getStrategy("interstitial"));
        ad.attach(content(activity));
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // After one idle the dialog is already showing with its ad loaded; dismissing it directly
        // closes it.
        assertTrue(ad.getCurrentAd().isLoaded());
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void feedAdsFillListRowsByPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // showNative attaches the item_list strategy and returns the FeedAd; render is given the
        // content view and 3, and idle(0) then delivers the loaded ads.
        FeedAd feed = AdLoader.create(AdManager.getInstance().getStrategy("item_list")).showNative(content(activity));
        feed.render(content(activity), 3);
        idle(0);
        FrameLayout row0 = new FrameLayout(activity), row5 = new FrameLayout(activity), row6 = new FrameLayout(activity);
        // Row 0 falls in the first group of five and rows 5 and 6 in the second, so this covers
        // both a change of group and two rows sharing one group.
        feed.show(row0, 0);
        feed.show(row5, 5);
        feed.show(row6, 6);
        // One ad every maxFeedCount (5) rows: rows 5 to 9 share the second ad, which stays where it was shown first.
        assertTrue(row0.getChildAt(0) instanceof NativeExpressADView);
        assertTrue(row5.getChildAt(0) instanceof NativeExpressADView);
        assertTrue(row0.getChildAt(0) != row5.getChildAt(0));
        assertEquals(0, row6.getChildCount());
    }

    @Test
    public void nativeVideoAdAsksForTheScreenWidthAfterRetries() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoAd ad = AdManager.getInstance().getAdPlatform("gdt").createVideoAd((Context) activity, "1000000004", "native_small");
        // Two retries are set before attaching, which is the case the test name describes.
        ad.setRetryCount(2);
        ad.attach(content(activity));
        // The requested ADSize is read by reflection from the NativeExpressAD that the gdt native
        // ad built.
        Field request = GdtNative.class.getDeclaredField("nativeExpressAd");
        request.setAccessible(true);
        Field size = NativeExpressAD.class.getDeclaredField("size");
        size.setAccessible(true);
        float density = activity.getResources().getDisplayMetrics().density;
        // The width is in dp: screen pixels divided by density, truncated. For example, 1080 px at
        // density 2.625 gives 411.
        assertEquals((int) (DisplayUtils.getScreenWidth(activity) / density), ((ADSize) size.get(request.get(ad))).getWidth());
    }

    @Test
    public void aTuiaBannerDestroyedWhileLoadingShowsNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout gone = new FrameLayout(activity), shown = new FrameLayout(activity);
        // Both banners use the same tuia slot; the first is destroyed right after attach, before
        // its load can return.
        BannerAd destroyed = AdManager.getInstance().createBannerAd(activity, "900002", "tuia", null);
        destroyed.attach(gone);
        destroyed.destroy();
        AdManager.getInstance().createBannerAd(activity, "900002", "tuia", null).attach(shown);
        // One request thread: the destroyed banner's answer comes before the other's.
        await(() -> shown.findViewById(R.id.ad_image) != null);
        // The destroyed banner's container must stay empty even though its answer arrived first.
        assertEquals(0, gone.getChildCount());
    }

    @Test
    public void aClosedGdtBannerIsShownAgainOnTheNextAttach() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup container = content(activity);
        // Under the initial config, main_banner places a UnifiedBannerView as the container's
        // first child.
        AbstractStrategyAd ad = AdLoader.create(AdManager.getInstance().getStrategy("main_banner"));
        ad.attach(container);
        idle(0);
        // Fires the SDK's close callback directly through its private listener field, the way a
        // tap on close would.
        Field listener = UnifiedBannerView.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((UnifiedBannerADListener) listener.get(container.getChildAt(0))).onADClosed();
        // Closing hides the container itself rather than removing it.
        assertEquals(View.GONE, container.getVisibility());
        // A second attach on the same loader makes the container visible again, with one child
        // inside the banner view.
        ad.attach(container);
        idle(0);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, ((ViewGroup) container.getChildAt(0)).getChildCount());
    }
}
