/*
 * Builds the MTA analytics service once at startup, enables it, starts it with a channel and
 * installs it behind AnalyzerProxy, through which all later events flow.
 */
package analytics.report.core;

import android.app.Application;

import com.lordavia.analyze.AnalyzerProxy;
import com.lordavia.analyze.BaseChannelConfig;
import com.lordavia.analyze.mta.MtaAnalyzeService;
import com.lordavia.core.config.AppHolder;

/**
 * Sets up the app's analytics: the MTA analyzer with the channel config becomes the delegate of
 * AnalyzerProxy.
 */
public class Analyzers {

    public static void init(Application application, BaseChannelConfig channelConfig) {
        MtaAnalyzeService service = new MtaAnalyzeService();
        service.setChannelConfig(channelConfig);
        service.setEnabled(true);
        // The apk's own channel is the build channel; without one the analytics channel stands in.
        String apkChannel = AppHolder.getChannel();
        service.initialize(application, apkChannel != null ? apkChannel : channelConfig.getChannel());
        // Set as delegate only after initialize, so the proxy never forwards events to a service
        // that has not been started.
        AnalyzerProxy.getInstance().setDelegate(service);
    }
}
