/*
 * Reads the flag fresh from SharedPreferences on every call, so a value written later is seen at
 * once. The file is the one named by PrefKeys.defaultPrefsName.
 */
package vip;

import android.content.Context;

import com.lordavia.magicvideomaker.PrefKeys;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;

/**
 * Whether the VIP offer is hidden, read from the app's default preferences; it is shown unless the
 * stored config hides it.
 */
public class VipConfig {
    public static final String KEY_VIP_HIDDEN = "KEY_VIP_HIDDEN";
    private static final VipConfig instance = new VipConfig();

    public static VipConfig getInstance() {
        return instance;
    }

    public boolean isVipHidden() {
        return MagicVideoMakerApp.getContext().getSharedPreferences(PrefKeys.defaultPrefsName, Context.MODE_PRIVATE)
                .getBoolean(KEY_VIP_HIDDEN, false);
    }
}
