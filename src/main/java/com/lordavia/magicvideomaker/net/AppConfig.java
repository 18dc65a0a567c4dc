/*
 * A singleton facade that reads the account state from AccountManager and the ad decision from
 * MagicVideoMakerApp fresh on every call; the ApiService is the only thing it keeps.
 */
package com.lordavia.magicvideomaker.net;

import com.lordavia.commonapi.AccountManager;
import com.lordavia.commonapi.entiy.User2;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;

/**
 * The music library's API and the account state the library reads: sign-in and VIP come from
 * AccountManager, ad-free from the remove-ad purchase.
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();
    private static ApiService apiService;

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * Created lazily on first use with the application context. The method is synchronized so that
     * two threads calling at once still share one instance.
     */
    public static synchronized ApiService getApiService() {
        if (apiService == null) {
            apiService = new ApiService(MagicVideoMakerApp.getContext());
        }
        return apiService;
    }

    public boolean isLoggedIn() {
        return AccountManager.getInstance().isLogin();
    }

    public User2 getUserInfo() {
        return AccountManager.getInstance().getUser();
    }

    /**
     * The inverse of shouldShowAd, so it changes as soon as that does.
     */
    public boolean isAdFree() {
        return !MagicVideoMakerApp.shouldShowAd();
    }
}
