package com.lordavia.magicvideomaker.entity;

import android.net.Uri;

/**
 * Shared view of a media item. getSourceType values are the constants below, and 5 is defined only
 * here.
 */
public interface IDJMedia {
    public static final int SOURCE_TYPE_LOCAL_SYSTEM = 1;
    public static final int SOURCE_TYPE_LOCAL_DEMO = 2;
    public static final int SOURCE_TYPE_LOCAL_DB = 3;
    public static final int SOURCE_TYPE_NETWORK_HIFIVEAI = 11;
    public static final int SOURCE_TYPE_LOCAL_MV = 5;

    /**
     * Get artist name
     */
    String getArtist();

    /**
     * Get duration of the audio
     */
    long getDuration();


    MusicInfo getMusicInfo();


    String getNetworkId();

    /**
     * Get path of the audio
     */
    String getPath();

    String getPinyin();

    int getSourceType();

    /**
     * Get the title of audio
     */
    String getTitle();

    /**
     * Get audio URI
     */
    Uri getUri();

    void setUri(Uri uri);
}
