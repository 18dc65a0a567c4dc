/*
 * A vertical LinearLayoutManager whose layout pass logs an IndexOutOfBoundsException and carries
 * on instead of letting it crash the app.
 */
package com.lordavia.commonui.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.commonapi.util.LogUtil;

/**
 * A vertical list layout that survives a data change arriving between notify and layout.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The pass that threw is left unfinished; nothing is retried here.
            LogUtil.error("onLayoutChildren", e);
        }
    }
}
