/*
 * Stores two mode ints for subclasses: loadMode defaults to 0 and displayMode to MODE_TWO, and
 * this class only keeps them.
 */
package com.lordavia.ad.loader;

public abstract class ConfigurableAd extends AdBase {
    protected int loadMode;
    protected int displayMode = MODE_TWO;

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    public void setLoadMode(int loadMode) {
        this.loadMode = loadMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public int getLoadMode() {
        return loadMode;
    }

    protected int getDisplayMode() {
        return displayMode;
    }
}
