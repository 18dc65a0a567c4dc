/*
 * A LinearLayoutManager subclass that adds nothing; it is built from a context with the default
 * vertical layout.
 */
package com.lordavia.magicvideomaker.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }
}
