/*
 * Robolectric tests of AdManager config parsing and of the strategy loaders that AdLoader.create
 * builds. Each test starts from a fresh init under channel vivo, with a FrameLayout as content.
 * picked shows a strategy natively in that layout and records which network's ad loaded, or null
 * when none did. Strategies are parsed from unquoted JSON by Gson's lenient reading and then given
 * a placement name, because the JSON carries none.
 */
package com.lordavia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.lordavia.ad.loader.AdBase;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.config.AppHolder;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.managers.setting.GlobalSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules the placements rest on: config, channel/country filtering, weighted choice, retry. */
@RunWith(RobolectricTestRunner.class)
public class AdStrategyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() {
        // The channel is set before init because AdManager reads it during init; the filtering
        // tests depend on vivo.
        AppHolder.setChannel("vivo");
        AdManager.init(app, "config.json", null, new AdInitCallback());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        // The container is placed on screen so an attached ad has a parent view.
        activity.setContentView(container);
    }

    private static AdStrategy strategy(String json) {
        AdStrategy strategy = new Gson().fromJson(json, AdStrategy.class);
        strategy.setAdPosition("test_banner");
        return strategy;
    }

    /** The network of the ad the strategy picks for the container. */
    private String picked(AbstractStrategyAd ad) {
        final String[] network = new String[1];
        ad.setListener(new AdLoader.LoadListener() {
            @Override
            public void onAdLoaded(AdBase a) {
                network[0] = a.getNetwork();
            }
        });
        // The tests rely on onAdLoaded having run by the time showNative returns; if no ad is
        // chosen, the slot stays null.
        ad.showNative(container);
        return network[0];
    }

    @Test
    public void configIsReadWithTheUpdateStringsAndAnnounced() {
        // The update string overrides splash with two displays, adds a placement that config.json
        // lacks, and gives exit_menu an unparseable rate.
        AdManager.init(app, "config.json", "{\"splash\":\"adName:gdt,adType:splash,unitId:42;adName:tuia,adType:splash\","
                + "\"new_place\":\"adName:tuia,adType:banner,rate:0.5,useTopMost:true\",\"exit_menu\":\"rate:abc\"}", new AdInitCallback());
        AdManager manager = AdManager.getInstance();
        assertTrue(manager.isConfigLoaded());
        assertTrue(manager.isPlatform("gdt"));
        assertFalse(manager.isPlatform("tt"));
        assertEquals("vivo", manager.getChannel());
        assertEquals(7, GlobalSetting.getChannel());
        AdStrategy splash = manager.getStrategy("splash");
        assertEquals("splash", splash.getAdPosition());
        assertEquals(2, splash.getDisplay().size());
        // The number in unitId:42 is read back as the string "42".
        assertEquals("42", splash.getDisplay().get(0).getUnitId());
        AdStrategy added = manager.getStrategy("new_place");
        assertEquals("new_place", added.getAdPosition());
        // Values from the update string come back typed: rate 0.5 as a float and useTopMost as
        // true.
        assertEquals(0.5f, added.getDisplay().get(0).getRate(), 0f);
        assertTrue(added.getDisplay().get(0).isUseTopMost());
        // The bad rate:abc update still leaves exit_menu with a native_small display.
        assertEquals("native_small", manager.getStrategy("exit_menu").getDisplay().get(0).getAdType());
        assertNull(manager.getStrategy("no_such_place"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // ACTION_CONFIG_LOADED is the last broadcast sent, so listeners hear about the config
        // after everything else that init sends.
        assertEquals(AdInitCallback.ACTION_CONFIG_LOADED, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void displaysAreFilteredByChannelAndCountry() {
        // Under vivo only the fourth display is chosen: the first's @ list lacks vivo, and the
        // third's unprefixed vivo rule does not count as a match.
        assertEquals("tuia", picked(AdLoader.create(strategy("{display:[{adName:gdt,adType:banner,channel:'@huawei,oppo'},"
                + "{adName:gdt,adType:banner,country:'!us,gb'},{adName:gdt,adType:banner,channel:'vivo'},"
                + "{adName:tuia,adType:banner,channel:'@oppo,vivo',country:'@us'}]}"))));
        assertEquals("gdt", picked(AdLoader.create(strategy("{display:[{adName:tuia,adType:banner,channel:'!vivo'},"
                + "{adName:gdt,adType:banner,channel:'!huawei',country:'@cn,us'}]}"))));
        // The @mi rule excludes vivo, so nothing is chosen and picked returns null.
        assertNull(picked(AdLoader.create(strategy("{display:[{adName:gdt,adType:banner,channel:'@mi'}]}"))));
        // With no channel set a channel rule does not stop the selection.
        AppHolder.setChannel(null);
        // init must run again after the channel changes, because that is where AdManager reads the
        // channel.
        AdManager.init(app, "config.json", null, new AdInitCallback());
        assertEquals("gdt", picked(AdLoader.create(strategy("{display:[{adName:gdt,adType:banner,channel:'@mi'}]}"))));
    }

    @Test
    public void weightedStrategyPicksByRate() {
        AdStrategy strategy = strategy("{name:weighted,display:[{adName:tuia,adType:banner,rate:1.5},"
                + "{adName:gdt,adType:banner,rate:0.05},{adName:gdt,adType:banner,rate:0.5}]}");
        AbstractStrategyAd ad = AdLoader.create(strategy);
        assertTrue(ad instanceof WeightedStrategyAd);
        int tuia = 0;
        // The expected tuia count is 200 * 10 / 15, about 133; the bounds 100 to 170 leave room
        // for chance.
        for (int i = 0; i < 200; i++) {
            if ("tuia".equals(picked(ad))) tuia++;
        }
        // 10 slots for the clamped 1.5, 5 for 0.5, none for 0.05: about seven in ten.
        assertTrue(String.valueOf(tuia), tuia > 100 && tuia < 170);
        // One slot each: about half and half.
        AbstractStrategyAd even = AdLoader.create(strategy("{name:weighted,display:[{adName:tuia,adType:banner,rate:0.1},"
                + "{adName:gdt,adType:banner,rate:0.1}]}"));
        tuia = 0;
        // 400 draws at even odds should give about 200; the range 150 to 250 allows for chance.
        for (int i = 0; i < 400; i++) {
            if ("tuia".equals(picked(even))) tuia++;
        }
        assertTrue(String.valueOf(tuia), tuia > 150 && tuia < 250);
        assertEquals(1f, strategy.getDisplay().get(2).getRate(), 0f);
        // The name normal gives SequentialStrategyAd, even with an empty display list.
        assertTrue(AdLoader.create(strategy("{name:normal,display:[]}")) instanceof SequentialStrategyAd);
    }

    @Test
    public void aSecondAttachThatFindsNoAdLeavesNoneAndFinishes() {
        // @vivo matches the channel set in setUp, so the first attach loads.
        AbstractStrategyAd ad = AdLoader.create(strategy("{display:[{adName:gdt,adType:banner,channel:'@vivo'}]}"));
        final int[] ready = {0}, failed = {0};
        ad.setListener(new AdLoader.LoadListener() {
            @Override
            public void onAdLoaded(AdBase a) {
                ready[0]++;
            }

            @Override
            public void onLoadFailed() {
                failed[0]++;
            }
        });
        ad.attach(container);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.getCurrentAd().isLoaded());

        // Switching to oppo and calling init again means the same strategy finds no display on the
        // next attach.
        AppHolder.setChannel("oppo");
        AdManager.init(app, "config.json", null, new AdInitCallback());
        ad.attach(container);
        // The earlier ad is not kept: the current ad is cleared, and the listener has seen exactly
        // one success and then one failure.
        assertNull(ad.getCurrentAd());
        assertEquals(1, ready[0]);
        assertEquals(1, failed[0]);
    }

    @Test
    public void aFailedAdMovesToTheNextDisplayWithinTheRetries() {
        // The bad unit id fails, and one retry lets the loader move on to the second display,
        // which loads into the container.
        AbstractStrategyAd ad = AdLoader.create(strategy("{retryTimes:1,display:[{adName:gdt,adType:banner,unitId:bad},"
                + "{adName:gdt,adType:banner,unitId:'1000000002'}]}"));
        ad.attach(container);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.getCurrentAd().isLoaded());
        assertTrue(container.getChildAt(0) instanceof UnifiedBannerView);

        AbstractStrategyAd noRetry = AdLoader.create(strategy("{retryTimes:0,display:[{adName:gdt,adType:banner,unitId:bad},"
                + "{adName:gdt,adType:banner,unitId:'1000000002'}]}"));
        noRetry.attach(container);
        shadowOf(Looper.getMainLooper()).idle();
        // With zero retries the failed first display stays current and never loads.
        assertFalse(noRetry.getCurrentAd().isLoaded());
    }
}
