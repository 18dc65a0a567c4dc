/*
 * Connects the activity's endless-scroll listener to its loaders: in search mode it repeats the
 * current search, and otherwise it loads the next page of the current style.
 */
package com.lordavia.magicvideomaker.activitys;

import com.lordavia.magicvideomaker.utils.MyLinearLayoutManager;

class MusicScrollListener extends AudioActivity.EndLessOnScrollListener {
    final AudioActivity activity;


    MusicScrollListener(AudioActivity activity, MyLinearLayoutManager layoutManager) {
        // The superclass is an inner class of AudioActivity, so its constructor needs the activity
        // as the enclosing instance.
        activity.super(layoutManager);
        this.activity = activity;
    }

    @Override
    public void onLoadMore(int currentPage) {
        if (activity.isSearchMode){
            activity.searchMusic(activity.searchKeyword,activity.searchPage);
        }else {
            // Example: stored page 0 gives index 1, and loadMusicPage(2) then asks the API for
            // 0-based page 1.
            int index = AudioActivity.stylePageCache.get(activity.currentStyle) + 1;
            activity.loadMusicPage(index + 1,activity.currentStyle);
        }
    }
}
