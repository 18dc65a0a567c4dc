/*
 * Handles reward-ad events for one locked track and reaches the adapter through the
 * RewardAdLoadListener that created it. When the reward is ready it records the track's network id
 * as unlocked, selects the track and closes the progress dialog. Load errors show a toast and
 * close the dialog. When the ad loads, the dialog closes and, unless the user cancelled meanwhile,
 * the ad gets the activity.
 */
package com.lordavia.magicvideomaker.adapters;

import android.widget.Toast;

import com.lordavia.ad.loader.AdBase;
import com.lordavia.ad.loader.RewardAd;
import com.lordavia.analyze.Analytics;
import com.lordavia.magicvideomaker.R;

class RewardAdCallback implements RewardAd.RewardAdListener {
    final RewardAdLoadListener loadListener;
    final AdBase ad;

    RewardAdCallback(RewardAdLoadListener loadListener, AdBase ad) {
        this.loadListener = loadListener;
        this.ad = ad;
    }

    @Override
    public void onRewardReady() {
        Analytics.getInstance().logEvent("hot_audio", "ha_state", "watch_complete_ad");
        // The unlock is recorded before selecting, so the rebind triggered by selectItem no longer
        // shows the lock icon.
        loadListener.adapter.unlockRecord.addUnlocked(loadListener.audio.getNetworkId());
        loadListener.adapter.selectItem(loadListener.position, loadListener.audio);
        loadListener.adapter.progressDialog.dismiss();
    }

    public void onAdShow() {
    }

    @Override
    public void onAdClicked(){}

    @Override
    public void onError(String err) {
        Toast.makeText(loadListener.adapter.activity, R.string.ad_load_faild, Toast.LENGTH_SHORT).show();
        loadListener.adapter.progressDialog.dismiss();
    }

    public void onAdClose() {
    }

    @Override
    public void onAdError(String err) {
        Toast.makeText(loadListener.adapter.activity, R.string.ad_load_faild, Toast.LENGTH_SHORT).show();
        loadListener.adapter.progressDialog.dismiss();
    }

    @Override
    public void onAdLoaded() {
        // The dialog closes even if the user cancelled; the check below then skips handing over
        // the activity.
        loadListener.adapter.progressDialog.dismiss();
        if (loadListener.adapter.rewardCancelled) {
            return;
        }
        Analytics.getInstance().logEvent("hot_audio", "ha_state", "show_ad");
        ((RewardAd) ad).setActivity(loadListener.adapter.activity);
    }
}
