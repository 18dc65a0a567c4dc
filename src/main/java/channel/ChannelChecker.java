/*
 * Compares the build channel held by AppHolder with fixed store names, ignoring case.
 */
package channel;

import com.lordavia.core.config.AppHolder;

/**
 * Tells which store channel the app was built for (the channel the application sets on AppHolder).
 */
public class ChannelChecker {
    private static final ChannelChecker INSTANCE = new ChannelChecker();

    public static ChannelChecker getInstance() {
        return INSTANCE;
    }

    public boolean isHuaweiChannel() {
        // Calling equalsIgnoreCase on the literal keeps a null channel from throwing; it simply
        // gives false.
        return "huawei".equalsIgnoreCase(AppHolder.getChannel());
    }

    public boolean isAliChannel() {
        return "ali".equalsIgnoreCase(AppHolder.getChannel());
    }
}
