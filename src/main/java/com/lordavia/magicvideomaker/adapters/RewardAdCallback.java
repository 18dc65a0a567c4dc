package com.lordavia.magicvideomaker.adapters;

import android.widget.Toast;

import com.lordavia.ad.base.BaseAd;
import com.lordavia.ad.base.RewardVideoAd;
import com.lordavia.analyze.Analytics;
import com.lordavia.magicvideomaker.R;

class RewardAdCallback implements RewardVideoAd.RewardListener {
    final RewardAdLoadListener loadListener;
    final BaseAd ad;

    RewardAdCallback(RewardAdLoadListener loadListener, BaseAd ad) {
        this.loadListener = loadListener;
        this.ad = ad;
    }

    /**
     * The unlock is recorded before selection, so the lock icon disappears when the rows redraw.
     */
    @Override
    public void onRewardVerify() {
        Analytics.getInstance().logEvent("hot_audio", "ha_state", "watch_complete_ad");
        loadListener.adapter.unlockRecord.addUnlocked(loadListener.audio.getNetworkId());
        loadListener.adapter.selectItem(loadListener.position, loadListener.audio);
        loadListener.adapter.progressDialog.dismiss();
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdClick(){}

    /**
     * Errors and failed shows only toast and dismiss the dialog. The track stays locked.
     */
    @Override
    public void onError(String err) {
        Toast.makeText(loadListener.adapter.activity, R.string.ad_load_faild, Toast.LENGTH_SHORT).show();
        loadListener.adapter.progressDialog.dismiss();
    }

    @Override
    public void onAdClose() {
    }

    @Override
    public void onShowFailed(String err) {
        Toast.makeText(loadListener.adapter.activity, R.string.ad_load_faild, Toast.LENGTH_SHORT).show();
        loadListener.adapter.progressDialog.dismiss();
    }

    /**
     * The dialog is dismissed first. If the user cancelled while the ad loaded, the ad is not
     * shown and nothing is unlocked.
     */
    @Override
    public void onAdReady() {
        loadListener.adapter.progressDialog.dismiss();
        if (loadListener.adapter.rewardCancelled) {
            return;
        }
        Analytics.getInstance().logEvent("hot_audio", "ha_state", "show_ad");
        ((RewardVideoAd) ad).show(loadListener.adapter.activity);
    }
}
