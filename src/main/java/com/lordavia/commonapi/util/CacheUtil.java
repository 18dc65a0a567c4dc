/*
 * Stores one Java-serialized object per key in an object_cache folder of the app's files. putCache
 * writes or deletes the entry, and getCache reads it back, returning null when there is nothing
 * usable.
 */
package com.lordavia.commonapi.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serializable objects in the app's files under a key.
 */
public class CacheUtil {
    private static File file(String key) {
        File dir = new File(FileUtil.appContext().getFilesDir(), "object_cache");
        dir.mkdirs();
        // Characters other than letters, digits, dot, underscore and hyphen become underscores, so
        // the keys a/b and a:b share the file a_b.
        return new File(dir, key.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    public static void putCache(Serializable value, String key) {
        File f = file(key);
        // A null value clears the entry, so a later getCache returns null.
        if (value == null) {
            f.delete();
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
            out.writeObject(value);
        } catch (Exception e) {
            LogUtil.error("putCache", e);
        }
    }

    public static Object getCache(String key) {
        File f = file(key);
        // A missing file and any read or class failure both return null, so callers can't tell
        // them apart.
        if (!f.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (Exception e) {
            LogUtil.error("getCache", e);
            return null;
        }
    }
}
