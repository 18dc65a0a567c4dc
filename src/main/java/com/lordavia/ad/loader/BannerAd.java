/*
 * Banner base class: it sets the type to banner, keeps the placement id and fetches the
 * ConnectivityManager from the context, which must be non-null here, unlike in FeedAd.
 */
package com.lordavia.ad.loader;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lordavia.ad.config.AdTypes;

public abstract class BannerAd extends AdBase {
    protected ConnectivityManager connectivity;
    protected String placementId;

    public BannerAd(Context context, String placementId){
        setAdType(AdTypes.BANNER);
        this.placementId = placementId;

        connectivity = (ConnectivityManager)context.getSystemService(Context.
                        CONNECTIVITY_SERVICE);

    }
}
