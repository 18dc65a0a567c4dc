/*
 * Adds loading, caching, size and retry state for ads that keep a loaded result. Subclasses call
 * startLoading and stopLoading around a request and markLoadTime on success; needsReload then
 * decides whether a new request is due.
 */
package com.lordavia.ad.loader;

public abstract class CachedAd extends ConfigurableAd {
    public static final int SIZE_BIG = 1;
    public static final int SIZE_SMALL = 2;
    public static final int SIZE_MIDDLE = 3;
    public static final int TYPE_SEVEN = 7;
    public static final int TYPE_EIGHT = 8;

    protected int sizeType = SIZE_SMALL;
    private int retryCount = 0;
    private boolean loading = false;
    private boolean cached = false;
    /**
     * A 30 second window with no setter, so every cached ad expires on the same schedule.
     */
    private long expirationMillis = 30 * 1000;
    private long lastLoadTime = 0;

    protected int getRetryCount() {
        return retryCount;
    }

    protected boolean isLoading() {
        return loading;
    }

    public boolean isCached() {
        return cached;
    }

    protected void stopLoading() {
        this.loading = false;
    }

    protected void startLoading() {
        this.loading = true;
    }

    protected void markLoadTime() {
        this.lastLoadTime = System.currentTimeMillis();
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void setSizeType(int sizeType) {
        this.sizeType = sizeType;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Matched by substring in the order small, big, middle, so "native_big" gives SIZE_BIG and an
     * unmatched name falls back to SIZE_SMALL.
     */
    public void setSizeByName(String sizeName){
        if(sizeName.contains("small")){
            setSizeType(SIZE_SMALL);
        }else if(sizeName.contains("big")){
            setSizeType(SIZE_BIG);
        }else if(sizeName.contains("middle")){
            setSizeType(SIZE_MIDDLE);
        }else{
            setSizeType(SIZE_SMALL);
        }
    }

    /**
     * Reload is skipped only when cached and the last markLoadTime was at most 30 s ago: loaded 20
     * s ago gives false, 31 s gives true. lastLoadTime starts at 0, so before any markLoadTime
     * even a cached ad reports that it needs a reload.
     */
    protected boolean needsReload() {
        if (cached &&
                System.currentTimeMillis() - lastLoadTime <= expirationMillis) {
            return false;
        }

        return true;
    }
}
