/*
 * Builds store intents for rating this app, opening the Pro edition, listing the developer's apps
 * and sharing. They all go through one helper that tries a market: link and falls back to the
 * matching web link. Rating also records in the default preferences that the user went to rate.
 */
package app.market.rating.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lordavia.magicvideomaker.AppBuildInfo;
import com.lordavia.magicvideomaker.AppConstants;
import com.lordavia.magicvideomaker.PrefKeys;
import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.widget.DefaultDialog;

/**
 * Rating, market and share links of the app. Market links open the market app; with no market app
 * installed, the web page of the same entry.
 */
public class AppRater {
    private static final String MARKET_DETAILS = "market://details?id=";
    private static final String WEB_DETAILS = "https://play.google.com/store/apps/details?id=";
    private static final String MARKET_SEARCH = "market://search?q=pub:";
    private static final String WEB_DEVELOPER = "https://play.google.com/store/apps/developer?id=";

    /** Opens this app's market page to rate it and remembers that the user went to rate. */
    public static void rateApp(Context context) {
        // The flag is written before the store opens, so it is set even when no store or browser
        // can show the page; apply() stores it asynchronously.
        context.getSharedPreferences(PrefKeys.defaultPrefsName, Context.MODE_PRIVATE).edit()
                .putBoolean(PrefKeys.commentedKey, true).apply();
        openAppInMarket(context, context.getPackageName());
    }

    public static void openAppInMarket(Context context, String packageName) {
        open(context, MARKET_DETAILS + packageName, WEB_DETAILS + packageName);
    }

    /** Tells what the Pro version offers; OK opens it in the market. */
    public static void showProTips(final Activity activity) {
        DefaultDialog dialog = new DefaultDialog(activity);
        dialog.setTitle(R.string.pro_tips_content);
        dialog.setOkButton(R.string.menu_goto_no_ads, v -> openAppInMarket(activity, AppBuildInfo.PRO_APPLICATION_ID));
        dialog.setCancelButton(R.string.no_thanks, null);
        dialog.show();
    }

    /** Opens the developer's page listing its other apps. */
    public static void showMoreApps(Context context) {
        // The developer name is URL-encoded because it becomes a query or id parameter; a name
        // with spaces would otherwise break the URI.
        String developer = Uri.encode(AppConstants.DEVELOPER_NAME);
        open(context, MARKET_SEARCH + developer, WEB_DEVELOPER + developer);
    }

    /** Web link of this app's market page, for sharing. */
    public static String getAppMarketUrl(Context context) {
        return WEB_DETAILS + context.getPackageName();
    }

    private static void open(Context context, String marketUrl, String webUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        // A context that is not an Activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK here; without it startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // resolveActivity returns null when no installed app handles the market: scheme; the same
        // intent then carries the web link instead and keeps its flags.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse(webUrl));
        }
        // The web link can also find no handler, so the call then does nothing at all.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no market app and no browser
        }
    }
}
