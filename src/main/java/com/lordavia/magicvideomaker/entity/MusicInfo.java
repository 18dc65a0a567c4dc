/*
 * A plain mutable record of two ids, a path and three numbers (bpm, a beat grid start in
 * milliseconds and a key index) that travels between components as a Parcelable. writeToParcel and
 * the parcel constructor must handle the same six fields in the same order.
 */
package com.lordavia.magicvideomaker.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicInfo implements Parcelable {
    private long id;
    private long mediaStore_id;

    private String path;

    private double bpm;

    private double beatgridStartMs;
    private int keyIndex;

    /**
     * Leaves every number at zero and path null until the setters fill them.
     */
    public MusicInfo() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public double getBeatgridStartMs() {
        return beatgridStartMs;
    }

    public double getBpm() {
        return bpm;
    }

    public long getId() {
        return id;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public long getMediaStore_id() {
        return mediaStore_id;
    }

    public String getPath() {
        return path;
    }

    public void setBeatgridStartMs(double beatgridStartMs) {
        this.beatgridStartMs = beatgridStartMs;
    }

    public void setBpm(double bpm) {
        this.bpm = bpm;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    public void setMediaStore_id(long mediaStore_id) {
        this.mediaStore_id = mediaStore_id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, mediaStore_id, path, bpm, beatgridStartMs, keyIndex must match the parcel
        // constructor; a mismatch reads doubles from the wrong slots.
        dest.writeLong(id);
        dest.writeLong(mediaStore_id);
        dest.writeString(path);
        dest.writeDouble(bpm);
        dest.writeDouble(beatgridStartMs);
        dest.writeInt(keyIndex);
    }

    protected MusicInfo(Parcel in) {
        id = in.readLong();
        mediaStore_id = in.readLong();
        path = in.readString();
        bpm = in.readDouble();
        beatgridStartMs = in.readDouble();
        keyIndex = in.readInt();
    }

    /**
     * equals is not overridden, so two copies of the same data rebuilt here count as equal only by
     * identity.
     */
    public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel in) {
            return new MusicInfo(in);
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };
}
