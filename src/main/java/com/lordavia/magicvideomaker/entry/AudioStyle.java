/*
 * Plain data holder with getters only; nothing in it sets style or name, so both start null.
 */
package com.lordavia.magicvideomaker.entry;

/**
 * A style of the online music library: style is the key the API pages by, name is shown.
 */
public class AudioStyle {
    private String style;
    private String name;

    public String getStyle() {
        return style;
    }

    public String getName() {
        return name;
    }
}
