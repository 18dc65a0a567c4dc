/*
 * Callback through which session jobs report percent progress, ending with 100.
 */
package com.lordavia.magicvideomaker.editor;

/**
 * Receives the progress (0..100) of a session job; called from the worker thread.
 */
public interface ProgressListener {
    void setProgressOnUi(int progress);
}
