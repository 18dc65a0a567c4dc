package com.lordavia.magicvideomaker.entity;

import android.os.Parcelable;

/**
 * Extends the Audio from com.lordavia.commonapi.util.entity, not this package's Audio.
 */
public class PinYinAudio extends com.lordavia.commonapi.util.entity.Audio implements Parcelable {
}
