/*
 * Stores each unlocked track id as a row of the hot_lock table, stamped with the unlock time, and
 * checks ids against that table, all through one MusicListDBHelper built on the application
 * context.
 */
package com.lordavia.magicvideomaker.db;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;
import com.lordavia.magicvideomaker.db.MusicListDBHelper.HotLockColumns;

/**
 * Online tracks unlocked by a reward video, kept for good in MusicListDBHelper's hot_lock table.
 */
public class UnlockRecordDb {
    private final MusicListDBHelper helper = new MusicListDBHelper(MagicVideoMakerApp.getContext());

    public boolean isUnlocked(String id) {
        // A null id reads as locked without a query; otherwise any matching row counts, so several
        // rows for one id still read as unlocked.
        return id != null && DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), MusicListDBHelper.HOT_LOCK_TABLE,
                HotLockColumns.HOT_LOCK_HFO_ID + "=?", new String[]{id}) > 0;
    }

    public void addUnlocked(String id) {
        ContentValues values = new ContentValues();
        values.put(HotLockColumns.HOT_LOCK_HFO_ID, id);
        values.put(HotLockColumns.ACTIVE_TIME, System.currentTimeMillis());
        helper.getWritableDatabase().insert(MusicListDBHelper.HOT_LOCK_TABLE, null, values);
    }
}
