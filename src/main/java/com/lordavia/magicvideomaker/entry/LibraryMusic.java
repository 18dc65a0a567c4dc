/*
 * Data holder for one library track with getters only; nothing here sets the fields, so the
 * strings start null and duration 0 until they are filled in.
 */
package com.lordavia.magicvideomaker.entry;

/**
 * A track of the online music library; duration is in seconds.
 */
public class LibraryMusic {
    private String id;
    private String style;
    private String title;
    private String artist;
    private String album;
    /**
     * Whole seconds as an int; 0 when not set.
     */
    private int duration;
    private String src;
    private String cover;

    public String getId() {
        return id;
    }

    public String getStyle() {
        return style;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public int getDuration() {
        return duration;
    }

    public String getSrc() {
        return src;
    }

    public String getCover() {
        return cover;
    }
}
