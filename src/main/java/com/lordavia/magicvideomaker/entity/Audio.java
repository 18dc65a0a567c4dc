/*
 * Holds one audio item's metadata as a mutable record and passes it between Android components as
 * a Parcelable. Identity rests on path alone: equals and hashCode both use it, so two items with
 * the same path count as one in sets and maps whatever their other fields hold. The source type is
 * fixed when the object is built, and every other field is set through setters. The parcel
 * constructor and writeToParcel must handle the same fields in the same order.
 */
package com.lordavia.magicvideomaker.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

public class Audio implements Parcelable, IDJMedia {
    public static final int SOURCE_TYPE_LOCAL_SYSTEM = 1;
    public static final int SOURCE_TYPE_LOCAL_DEMO = 2;
    public static final int SOURCE_TYPE_LOCAL_DB = 3;
    public static final int SOURCE_TYPE_NETWORK_HIFIVEAI = 11;
    public static final String ASSENT_HEADER = "assents://";
    public static final String NETWORK_HIFIVEAI_HEADER = "hifiveai://";
    public static final String NETWORK_MUSIC_LIBRARY_HEADER = "http";

    /**
     * Final, so an item's source type cannot change after construction; the parcel constructor
     * restores it from the stream.
     */
    private final int audioSourceType;
    private int id;
    private long mediaStore_id;
    private long addTime;
    /**
     * 原始音频文件的大小
     */
    private long originalFileSize;
    private String path;
    private long duration;
    private Uri uri;
    private String pinyin;
    private String title;
    private String artist;
    private String album;

    //闹铃、通知、铃声、音乐的分类标记
    private boolean ringtone, notification, music, alarm;
    private String mineType;
    /**
     * Not written to the parcel, so an Audio rebuilt from a parcel has a null musicInfo even when
     * the sender had one set.
     */
    private MusicInfo musicInfo;
    private String networkId;
    private String cover;
    /**
     * Also not parceled; only the pinyin string taken from it travels, so a rebuilt copy has its
     * pinyin but a null style.
     */
    private PinYinStyle pinYinStyle;
    /**
     * Reads fields in exactly the order writeToParcel writes them; any mismatch shifts every later
     * field, e.g. swapping the first two readLong calls would put addTime into mediaStore_id.
     */
    protected Audio(@NonNull Parcel in) {
        id = in.readInt();
        mediaStore_id = in.readLong();
        addTime = in.readLong();
        originalFileSize = in.readLong();
        path = in.readString();
        duration = in.readLong();
        // Uri's class loader lets the Uri be rebuilt, and a null uri written by writeParcelable
        // reads back as null.
        uri = in.readParcelable(Uri.class.getClassLoader());
        pinyin = in.readString();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        // Each flag travels as one byte, 1 for true and 0 for false; because the test is != 0, any
        // nonzero byte reads as true.
        ringtone = in.readByte() != 0;
        notification = in.readByte() != 0;
        music = in.readByte() != 0;
        alarm = in.readByte() != 0;
        mineType = in.readString();
        // audioSourceType sits after mineType both here and in writeToParcel, so a reorder must
        // change both methods together.
        audioSourceType = in.readInt();
        networkId = in.readString();
        cover = in.readString();
    }

    public static final Creator<Audio> CREATOR = new Creator<Audio>() {
        @Override
        @NonNull
        public Audio createFromParcel(@NonNull Parcel in) {
            return new Audio(in);
        }

        @Override
        @NonNull
        public Audio[] newArray(int size) {
            return new Audio[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        // A null obj fails instanceof and yields false, and instances of subclasses are also
        // compared by path.
        if (obj instanceof Audio) {
            // Two null paths compare equal, matching hashCode.
            return Objects.equals(path, ((Audio) obj).path);
        }
        return false;
    }

    public long getAddTime() {
        return addTime;
    }

    public String getAlbum() {
        return album;
    }

    @Override
    public String getArtist() {
        return artist;
    }

    public String getCover() {
        return cover;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public long getMediaStore_id() {
        return mediaStore_id;
    }

    public String getMineType() {
        return mineType;
    }

    @Override
    public MusicInfo getMusicInfo() {
        return musicInfo;
    }

    @Override
    public String getNetworkId() {
        return networkId;
    }

    public long getOriginalFileSize() {
        return originalFileSize;
    }

    @Override
    public String getPath() {
        return path;
    }

    public PinYinStyle getPinYinStyle() {
        return pinYinStyle;
    }

    @Override
    public String getPinyin() {
        return pinyin;
    }

    @Override
    public int getSourceType() {
        return audioSourceType;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public boolean isMusic() {
        return music;
    }

    public boolean isNotification() {
        return notification;
    }

    public boolean isRingtone() {
        return ringtone;
    }

    @Override
    public void setUri(Uri mUri) {
        this.uri = mUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(mediaStore_id);
        dest.writeLong(addTime);
        dest.writeLong(originalFileSize);
        dest.writeString(path);
        dest.writeLong(duration);
        // The caller's flags are passed on, so the Uri is written under the same parcel-write
        // flags as the enclosing Audio.
        dest.writeParcelable(uri, flags);
        dest.writeString(pinyin);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeByte((byte) (ringtone ? 1 : 0));
        dest.writeByte((byte) (notification ? 1 : 0));
        dest.writeByte((byte) (music ? 1 : 0));
        dest.writeByte((byte) (alarm ? 1 : 0));
        dest.writeString(mineType);
        dest.writeInt(audioSourceType);
        dest.writeString(networkId);
        dest.writeString(cover);
    }

    @Override
    public int hashCode() {
        // Objects.hash wraps path in an array, so a null path hashes to 31 (31 * 1 + 0) rather
        // than throwing.
        return Objects.hash(path);
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMediaStore_id(long mediaStore_id) {
        this.mediaStore_id = mediaStore_id;
    }

    public void setMineType(String mineType) {
        this.mineType = mineType;
    }

    public void setMusic(boolean music) {
        this.music = music;
    }

    public void setMusicInfo(MusicInfo musicInfo) {
        this.musicInfo = musicInfo;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public void setOriginalFileSize(long originalFileSize) {
        this.originalFileSize = originalFileSize;
    }

    /**
     * Path drives equals and hashCode, so an Audio held in a HashSet or used as a HashMap key must
     * be taken out before this call and put back after it.
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Keeps pinyin in step with the style by copying its brief spelling; a null style throws
     * NullPointerException after the field is already assigned, and a later setPinyin call
     * overrides the copy without touching the style.
     */
    public void setPinYinStyle(@NonNull PinYinStyle pinYinStyle) {
        this.pinYinStyle = pinYinStyle;
        setPinyin(pinYinStyle.getBriefnessSpell());
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setRingtone(boolean ringtone) {
        this.ringtone = ringtone;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Every other field keeps its default (0, false or null) until a setter runs.
     */
    public Audio(int sourceType) {
        this.audioSourceType = sourceType;
    }

}
