/*
 * Defines the SQLite schema of three tables: named playlists, music rows tied to a playlist
 * through a list_id column, and a hot_lock table of identifier and time rows. SQLiteOpenHelper
 * calls onCreate for a new database file and onUpgrade when the stored version is below
 * DB_VERSION, so both paths build tables from the same create statements. The nested classes hold
 * the column names as public constants, so queries can use the same strings as the schema.
 */
package com.lordavia.magicvideomaker.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MusicListDBHelper extends SQLiteOpenHelper {
    public static final String PLAYLIST_TABLE = "playlist_table";// 音乐歌单表
    public static final String MUSIC_LIST_TABLE = "musiclist_table";//歌单内的音乐
    public static final String HOT_LOCK_TABLE = "hot_lock";
    /**
     * With AUTOINCREMENT, SQLite never reuses the id of a deleted playlist, so music rows still
     * holding an old list_id cannot attach to a newly created playlist.
     */
    private final String PLAYLIST_TABLE_SQL = "CREATE TABLE " + PLAYLIST_TABLE + "("
            + PlaylistColumns.LIST_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"// 主键
            + PlaylistColumns.LIST_NAME + " VARCHAR(256)"// 列表名
            + ");";
    /**
     * No foreign key is declared, so SQLite neither checks nor deletes these rows when a playlist
     * is removed.
     */
    private final String MUSIC_LIST_TABLE_SQL = "CREATE TABLE " + MUSIC_LIST_TABLE + "("
            + MusicColumns.MUSIC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," // 主键
            + MusicColumns.NAME + " VARCHAR(256)," // 歌曲名
            + MusicColumns.ALBUM + " VARCHAR(256)," // 专辑名
            + MusicColumns.ARTIST + " VARCHAR(256)," // 歌手名
            + MusicColumns.DURATION + " INTEGER," // 时长
            + MusicColumns.BPM + " DOUBLE," // bpm
            + MusicColumns.PATH + " VARCHAR(128)," // 路径
            + MusicColumns.MUSIC_LIST_ID + " INTEGER" // 歌单Id
            + ");";
    private final String HOT_LOCK_TABLE_SQL = "CREATE TABLE " + HOT_LOCK_TABLE + "("
            + HotLockColumns.HOT_LOCK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"// 主键
            + HotLockColumns.HOT_LOCK_HFO_ID + " VARCHAR(128),"// HFO标识
            + HotLockColumns.ACTIVE_TIME + " INTEGER"// 活跃时间
            + ");";

    public MusicListDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file does not exist yet, so every table of the
        // current version must be created here.
        db.execSQL(PLAYLIST_TABLE_SQL);
        db.execSQL(MUSIC_LIST_TABLE_SQL);
        db.execSQL(HOT_LOCK_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade steps are keyed on oldVersion, so a version 1 database opened by any later
        // version still gains hot_lock, while a fresh database already has it from onCreate.
        if (oldVersion < 2) {
            db.execSQL(HOT_LOCK_TABLE_SQL);
        }
    }

    public static class PlaylistColumns {
        public static final String LIST_ID = "list_id";// ID
        public static final String LIST_NAME = "list_name";// 歌单名字

    }

    public static class MusicColumns {
        public static final String MUSIC_ID = "music_id";// 音乐ID
        public static final String NAME = "name";// 歌曲名
        public static final String PATH = "path";//歌曲路径
        public static final String ALBUM = "album";// 专辑名
        public static final String ARTIST = "artist";// 歌手名
        public static final String DURATION = "duration";// 时长
        public static final String BPM = "bpm";// BPM
        /**
         * This is the same string as PlaylistColumns.LIST_ID, so a join of the two tables must
         * qualify it with the table name.
         */
        public static final String MUSIC_LIST_ID = "list_id";//音乐所属的歌单ID

    }

    public static class HotLockColumns {
        public static final String HOT_LOCK_ID = "ID";// ID
        public static final String HOT_LOCK_HFO_ID = "HFO_ID";// HFO标识
        public static final String ACTIVE_TIME = "ACTIVE_TIME";// 活跃时间
    }

    private static final String DB_NAME = "playlist.db";// 数据库名
    /**
     * SQLiteOpenHelper compares this value with the stored version; a lower value makes it call
     * onDowngrade, whose default throws.
     */
    private static final int DB_VERSION = 2;// 数据库版本
}
