/*
 * Holds the metadata of one video, filled through setters, and moves it between components as a
 * Parcel. writeToParcel and the private Parcel constructor handle ten fields in the same order;
 * size and artist are not written, so a Video rebuilt from a Parcel has size 0 and artist null.
 * CREATOR is the entry point Android uses to rebuild instances.
 */
package com.lordavia.magicvideomaker.entry;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Video implements Parcelable {

    /**
     * Android finds this field by name when unparcelling, so its name and modifiers must not
     * change.
     */
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>(){
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    public Video(){

    }

    private int orientation;
    private double latitude;
    private double longitude;
    private long dateAdded;
    private long dateModified;
    private Uri contentUri;
    private long duration;
    private String title;
    private String filePath;
    private String thumbnailPath;
    private String artist;
    private long size;


    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public double getLatitude(){
        return latitude;
    }

    public double getLongitude(){
        return longitude;
    }

    public int getOrientation(){
        return orientation;
    }

    public long getDateModified(){
        return dateModified;
    }

    /**
     * Returns the same filePath field that setFilePath stores.
     */
    @Deprecated
    public String getFilePathDeprecated(){
        return filePath;
    }

    public String getTitle(){
        return title;
    }

    public Uri getContentUri(){
        return contentUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in the private constructor must mirror this sequence, or every value
        // after the first mismatch is read into the wrong field.
        dest.writeInt(orientation);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeLong(dateAdded);
        dest.writeLong(dateModified);
        // Calls toString on contentUri, so it must be set before parceling; it is rebuilt with
        // Uri.parse.
        dest.writeString(contentUri.toString());
        dest.writeLong(duration);
        dest.writeString(title);
        dest.writeString(filePath);
        dest.writeString(thumbnailPath);
    }

    private Video(Parcel in){
        orientation = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        dateAdded = in.readLong();
        dateModified = in.readLong();
        contentUri = Uri.parse(in.readString());
        duration = in.readLong();
        title = in.readString();
        filePath = in.readString();
        thumbnailPath = in.readString();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    /**
     * Writes the same field as setDateModified, so the two setters are interchangeable.
     */
    public void setDateModifiedValue(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtist() {
        return artist;
    }

    public long getDateAdded() {
        return dateAdded;
    }
}
