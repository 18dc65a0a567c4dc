package com.lordavia.magicvideomaker.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** Vertical list layout for lists whose rows size to their content. */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
