/*
 * Mutable holder filled through its setters; size is kept as a string and has no getter, so only
 * the display name can be read back.
 */
package com.lordavia.magicvideomaker.entry;

/**
 * Name and size of a picked file, as its provider reports them.
 */
public class FileInfo {
    private String displayName;
    private String size;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
