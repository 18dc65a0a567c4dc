/*
 * Holds the metadata of one audio track, filled through setters, and moves it between components
 * as a Parcel. writeToParcel and the private Parcel constructor must handle the same thirteen
 * fields in the same order, because a Parcel is read back by position, not by name. CREATOR is the
 * entry point Android uses to rebuild instances and arrays.
 */
package com.lordavia.magicvideomaker.entry;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Audio implements Parcelable {
    /**
     * Android looks up this static field by name to unparcel Audio objects, so it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<Audio> CREATOR = new Parcelable.Creator<Audio>(){
        @Override
        public Audio createFromParcel(Parcel source) {
            return new Audio(source);
        }

        @Override
        public Audio[] newArray(int size) {
            return new Audio[size];
        }
    };

    public Audio(){
    }

    private long trackId;
    private long size;
    private long dateModified;
    private String title;
    private long duration;
    private Uri contentUri;
    private String filePath;
    private String artist;
    private String album;
    /**
     * Category flags, each travelling through the Parcel as an int.
     */
    private boolean ringtone;
    private boolean notification;
    private boolean music;
    private boolean alarm;

    public long getSize(){
        return size;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public long getTrackId(){
        return trackId;
    }


    public long getDateModified(){
        return dateModified;
    }

    @Deprecated
    public String getTitle(){
        return title;
    }

    public String getFilePath(){
        return filePath;
    }

    public Uri getContentUri(){
        return contentUri;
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
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here must exactly match the read order in the private constructor; inserting
        // or moving a field on one side alone shifts every value after it.
        dest.writeLong(trackId);
        dest.writeLong(size);
        dest.writeLong(dateModified);
        dest.writeString(title);
        dest.writeLong(duration);
        // contentUri must be non-null before parceling, since toString is called on it; the
        // receiver rebuilds it with Uri.parse.
        dest.writeString(contentUri.toString());
        dest.writeString(filePath);
        dest.writeString(artist);
        dest.writeString(album);
        // Booleans are written as 1 or 0 and read back as "equals 1", so true survives the round
        // trip as true.
        dest.writeInt(ringtone? 1:0);
        dest.writeInt(notification? 1:0);
        dest.writeInt(music? 1:0);
        dest.writeInt(alarm? 1:0);
    }

    private Audio(Parcel in){
        trackId = in.readLong();
        size = in.readLong();
        dateModified = in.readLong();
        title = in.readString();
        duration = in.readLong();
        contentUri = Uri.parse(in.readString());
        filePath = in.readString();
        artist = in.readString();
        album = in.readString();
        ringtone = in.readInt() == 1;
        notification = in.readInt() == 1;
        music = in.readInt() == 1;
        alarm = in.readInt() == 1;
    }

    public void setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getDuration() {
        return duration;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public void setMusic(boolean music) {
        this.music = music;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public void setRingtone(boolean ringtone) {
        this.ringtone = ringtone;
    }

}
