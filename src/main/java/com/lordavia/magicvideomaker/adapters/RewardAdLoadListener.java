/*
 * Carries the adapter, track and row position for one reward-ad request. When the loaded ad is a
 * RewardAd it attaches a RewardAdCallback that does the unlock; when loading fails it shows a
 * toast and closes the adapter's progress dialog.
 */
package com.lordavia.magicvideomaker.adapters;

import android.widget.Toast;

import com.lordavia.ad.AdLoader;
import com.lordavia.ad.loader.AdBase;
import com.lordavia.ad.loader.RewardAd;
import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.entity.Audio;

class RewardAdLoadListener extends AdLoader.LoadListener {
    final Audio audio;
    final int position;
    final AudioAdapter adapter;

    RewardAdLoadListener(AudioAdapter adapter, Audio audio, int position) {
        this.adapter = adapter;
        this.audio = audio;
        this.position = position;
    }

    @Override
    public void onAdLoaded(AdBase ad) {
        // Any other ad type gets no callback, and nothing here closes the progress dialog.
        if (ad instanceof RewardAd) {
            ad.addCallback(new RewardAdCallback(this, ad));
        }
    }

    @Override
    public void onLoadFailed() {
        super.onLoadFailed();
        Toast.makeText(adapter.activity, R.string.ad_load_faild, Toast.LENGTH_SHORT).show();
        adapter.progressDialog.dismiss();
    }
}
