/*
 * Checks under Robolectric that analytics calls reach the MTA StatService recorder. Events logged
 * through Analytics show up in StatService.getEvents with their properties turned into strings. A
 * second Analyzers.init does not report the install channel again. ChannelConfig keeps its first
 * resolved channel. Accounts sent through AnalyzerProxy are stored under the matching
 * StatMultiAccount type. The first test relies on the app's start having already run
 * Analyzers.init, so the channel is set before any test body runs.
 */
package com.lordavia.analyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.tencent.stat.StatConfig;
import com.tencent.stat.StatMultiAccount;
import com.tencent.stat.StatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import analytics.report.core.Analyzers;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts recorded events with this id. The list holds the recorder's whole history, so tests
     * compare counts taken before and after a step rather than absolute totals.
     */
    private static int count(String eventId) {
        int n = 0;
        for (StatService.Event event : StatService.getEvents()) if (event.id.equals(eventId)) n++;
        return n;
    }

    @Test
    public void eventsLoggedAfterTheStartReachTheMtaServiceAndTheChannelIsReportedOnce() {
        // The app's start (MagicVideoMakerApp.onCreate) has run Analyzers.init.
        assertEquals("vivo", StatConfig.getInstallChannel());
        assertEquals("vivo", StatService.getCustomProperty("apk_channel"));
        Analytics.getInstance().logEvent("hot_audio", "ha_state", "request_ad");
        Analytics.getInstance().logEvent("pay_count", "price", 6.0f);
        List<StatService.Event> events = StatService.getEvents();
        // The two events just logged are the last two in the list, in call order. The float 6.0f
        // comes back as the string "6.0".
        StatService.Event audio = events.get(events.size() - 2), pay = events.get(events.size() - 1);
        assertEquals("hot_audio", audio.id);
        assertEquals("request_ad", audio.properties.getProperty("ha_state"));
        assertEquals("pay_count", pay.id);
        assertEquals("6.0", pay.properties.getProperty("price"));

        // Running init again with the same channel must leave the number of channel events
        // unchanged, which shows the channel is reported only once.
        int channelEvents = count("channel");
        Analyzers.init(app, new ChannelConfig(app, "vivo", 38));
        assertEquals(channelEvents, count("channel"));
    }

    @Test
    public void theChannelIsResolvedOncePerChannelType() {
        // The second ChannelConfig uses the same third argument, 38, and still returns the first
        // resolved channel even though it is given huawei. Only a different third argument, 39,
        // resolves huawei, so the result is cached per value of that argument.
        assertEquals("vivo", new ChannelConfig(app, "vivo", 38).getChannel());
        assertEquals("vivo", new ChannelConfig(app, "huawei", 38).getChannel());
        assertEquals("huawei", new ChannelConfig(app, "huawei", 39).getChannel());
    }

    @Test
    public void accountsAreReportedAndRemovedUnderTheirMtaType() {
        // Each AccountType maps to the StatMultiAccount type of the same name. Removing one type
        // leaves the other registered accounts in place.
        AnalyzerProxy.getInstance().reportAccount(AccountType.EMAIL, "me@example.org");
        AnalyzerProxy.getInstance().reportAccount(AccountType.OPEN_WEIXIN, "wx-1");
        AnalyzerProxy.getInstance().reportAccount(AccountType.UNDEFINED, "who");
        assertEquals("me@example.org", StatService.getAccount(StatMultiAccount.AccountType.EMAIL).getAccount());
        assertEquals("wx-1", StatService.getAccount(StatMultiAccount.AccountType.OPEN_WEIXIN).getAccount());
        assertEquals("who", StatService.getAccount(StatMultiAccount.AccountType.UNDEFINED).getAccount());
        AnalyzerProxy.getInstance().removeAccount(AccountType.EMAIL);
        assertNull(StatService.getAccount(StatMultiAccount.AccountType.EMAIL));
        assertEquals("wx-1", StatService.getAccount(StatMultiAccount.AccountType.OPEN_WEIXIN).getAccount());
    }
}
