/*
 * Interstitial base: it sets the type to interstitial, keeps a weak reference to the Activity plus
 * its application context, and has attach call the abstract showAd. ready, shown and mode are
 * state for subclasses, while onAdClosed and onAdLoaded are empty hooks.
 */
package com.lordavia.ad.loader;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.lordavia.ad.config.AdTypes;

import java.lang.ref.WeakReference;

public abstract class InterstitialAd extends AdBase{

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;

    protected String placementId;
    protected ConnectivityManager connectivity;
    protected int mode = MODE_ONE;

    protected boolean ready = false;
    /**
     * Weak so the ad does not keep the Activity alive; get() returns null once it has been
     * collected.
     */
    private WeakReference<Activity> activityRef;
    private Context context;
    private boolean shown = false;

    public InterstitialAd(Activity activity, String placementId){
        activityRef = new WeakReference<>(activity);
        // The application context outlives the Activity, so it stays usable after the weak
        // reference clears; activity must be non-null here.
        context = activity.getApplicationContext();
        this.placementId = placementId;
        setAdType(AdTypes.INTERSTITIAL);
    }

    @Override
    public void attach(ViewGroup viewGroup) {
        // Unlike AdBase.attach, this does not reset the loaded flag.
        showAd();
    }

    public abstract void showAd();

    /**
     * 关闭插屏广告
     */
    public void onAdClosed() {

    }

    public void onAdLoaded(){
        
    }

    protected boolean isShown() {
        return shown;
    }

    protected void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isReady(){
        return ready;
    }

    public WeakReference<Activity> getActivityRef() {
        return activityRef;
    }

    public Context getContext() {
        return context;
    }


}
