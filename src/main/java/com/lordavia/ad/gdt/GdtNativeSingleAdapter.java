/*
 * Native express adapter that passes 1 to the parent's render, whatever maxCount the caller gives.
 */
package com.lordavia.ad.gdt;

import android.app.Activity;
import android.view.ViewGroup;

public class GdtNativeSingleAdapter extends GdtNativeAdListAdapter {

    public GdtNativeSingleAdapter(Activity activity, String unitId){
        super(activity, unitId);
    }

    @Override
    public void render(ViewGroup container, int maxCount) {
        super.render(container, 1);
    }

}
