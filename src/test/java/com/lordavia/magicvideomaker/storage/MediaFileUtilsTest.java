/*
 * Inserts one audio row through the content resolver and checks that MediaFileUtils.queryAudio
 * maps its title, relative path, size and modification time onto an Audio entry.
 */
package com.lordavia.magicvideomaker.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.lordavia.magicvideomaker.entry.Audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;

@RunWith(RobolectricTestRunner.class)
public class MediaFileUtilsTest {

    @Test
    public void audioQueryKeepsTitlePathSizeAndDate() {
        // Registered under MediaStore.AUTHORITY so that the resolver calls made by queryAudio
        // reach this provider.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, "song.mp3");
        v.put(MediaStore.MediaColumns.TITLE, "Song");
        v.put(MediaStore.MediaColumns.SIZE, 1234L);
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, "Music/Mine/");
        // No date column is put in the row, so the date checked below has to be filled in by the
        // provider or the query.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);

        Audio audio = MediaFileUtils.queryAudio(MediaFileUtils.STORAGE_EXTERNAL, null, null).get(0);
        assertEquals("Song", audio.getTitle());
        assertEquals("Music/Mine/", audio.getFilePath());
        assertEquals(1234L, audio.getSize());
        // The value must be in milliseconds and within one day (86,400,000 ms) of now, in either
        // direction, since the test sets no date itself.
        assertTrue(Math.abs(System.currentTimeMillis() - audio.getDateModified()) < 86_400_000L);
    }
}
