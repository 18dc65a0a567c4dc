package com.lordavia.magicvideomaker.entity;

import android.os.Parcelable;

/**
 * Extends the Audio from com.lordavia.magicvideomaker.entry, not this package's Audio.
 */
public class PinYinAudio extends com.lordavia.magicvideomaker.entry.Audio implements Parcelable {
}
