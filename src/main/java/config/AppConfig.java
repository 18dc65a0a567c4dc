/*
 * Reads the default locale on every call, so a language change takes effect without restarting the
 * app.
 */
package config;

import java.util.Locale;

/**
 * Sign-in configuration: accounts are e-mail based where the device language is not Chinese,
 * phone based otherwise.
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEmailMode() {
        return !"zh".equals(Locale.getDefault().getLanguage());
    }
}
