package com.lordavia.magicvideomaker.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.entry.Video;
import com.lordavia.magicvideomaker.storage.MediaStorage;
import com.lordavia.magicvideomaker.storage.RemoveAdHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    private ContentResolver resolver;

    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private Uri insertVideo(String name, long addedSeconds) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        v.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/" + MediaStorage.getMediaStorePath());
        v.put(MediaStore.Video.VideoColumns.DURATION, 3000L);
        v.put(MediaStore.MediaColumns.DATE_ADDED, addedSeconds);
        return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    private static int count(ContentResolver resolver, Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    /** Waits for the list's background load, then lays out the rows. */
    private static RecyclerView loaded(VideoListActivity list) {
        RecyclerView rv = list.findViewById(R.id.videoList);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            if (rv.getAdapter().getItemCount() > 0) break;
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    @Test
    public void savedVideosAreListedAndTapOpensDetail() {
        insertVideo("first.mp4", 1_600_000_000L);
        Uri second = insertVideo("second.mp4", 1_700_000_000L);
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView rv = loaded(list);
        assertEquals(2, rv.getAdapter().getItemCount());

        rv.findViewHolderForAdapterPosition(0).itemView.performClick(); // newest first
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        Video video = detail.getParcelableExtra(VideoDetailActivity.EXTRA_VIDEO);
        assertEquals(second, video.getContentUri());
        assertEquals("second.mp4", video.getTitle());
        TextView date = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fileName);
        assertTrue(date.getText().toString().startsWith("2023-11-1"));
    }

    @Test
    public void shareAndDeleteFromTheOptionsDialog() {
        Uri only = insertVideo("clip.mp4", 1_700_000_000L);
        insertVideo("other.mp4", 1_600_000_000L);
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView rv = loaded(list);

        rv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.butOK).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(only, share.getParcelableExtra(Intent.EXTRA_STREAM));

        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivEdit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.butCancel).performClick();
        assertEquals(0, count(resolver, only));
        assertEquals(1, rv.getAdapter().getItemCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("clip.mp4"));
    }

    @Test
    public void emptyListShowsTipAndRefreshBroadcastReloads() {
        ActivityController<VideoListActivity> c = Robolectric.buildActivity(VideoListActivity.class).setup();
        RecyclerView rv = loaded(c.get());
        assertEquals(1, rv.getAdapter().getItemCount());
        TextView tip = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTip);
        assertEquals(c.get().getString(R.string.no_data), tip.getText().toString());

        insertVideo("new.mp4", 1_700_000_000L);
        RemoveAdHandler.refresh();
        for (int i = 0; i < 50 && rv.getAdapter().getItemViewType(0) != 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(2, rv.getAdapter().getItemViewType(0)); // a video row, no tip
        c.destroy();
    }
}
