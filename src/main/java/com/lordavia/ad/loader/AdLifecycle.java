/*
 * Lifecycle calls for an ad bound to a ViewGroup; AdBase gives each one a default and the ad
 * subclasses override them.
 */
package com.lordavia.ad.loader;

import android.view.ViewGroup;

public interface AdLifecycle {
    void attach(ViewGroup viewGroup);

    void detach(ViewGroup viewGroup);

    void destroy();

    void pause();

    void resume();
}
