/*
 * Tests the saved-videos list over a media store that holds only the rows each test inserts. Rows
 * load in the background, so each test awaits the adapter and lays the rows out by hand before
 * touching them. A tap opens the detail screen. A long press opens a dialog whose OK shares, and
 * the edit icon opens a dialog whose cancel deletes. An empty store shows one tip row, and
 * RemoveAdHandler.refresh makes the list load again. View type 0 is the tip and view type 2 is a
 * video row.
 */
package com.lordavia.magicvideomaker.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.adapters.VideoListAdapter;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    private ContentResolver resolver;

    /**
     * Robolectric's MediaStore, where (as on a device) the internal volume holds none of the user's
     * videos: the fake serves one table for both volumes.
     */
    public static class UserMediaStore extends ContentProvider {
        /**
         * The single table behind both volumes; every call except an internal-volume query is
         * passed to it.
         */
        private FakeMediaProvider store;

        static void install() {
            // Registers this class under the real MediaStore authority and a FakeMediaProvider
            // under a private one, and keeps the fake in store, so the resolver reaches the fake
            // only through this wrapper.
            Robolectric.setupContentProvider(UserMediaStore.class, MediaStore.AUTHORITY).store =
                    Robolectric.setupContentProvider(FakeMediaProvider.class, "fake.media");
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return "internal".equals(uri.getPathSegments().get(0)) ? null : store.query(uri, p, s, a, o);
        }
        @Override public String getType(Uri uri) { return store.getType(uri); }
        @Override public Uri insert(Uri uri, ContentValues values) { return store.insert(uri, values); }
        @Override public int delete(Uri uri, String s, String[] a) { return store.delete(uri, s, a); }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return store.update(uri, v, s, a); }
    }

    @Before
    public void mediaStore() {
        UserMediaStore.install();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private Uri insertVideo(String name) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        v.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        // Puts the row in the folder named by MediaStorage.getMediaStorePath under Movies.
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/" + MediaStorage.getMediaStorePath());
        v.put(MediaStore.Video.VideoColumns.DURATION, 3000L);
        return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    private static int count(ContentResolver resolver, Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            // A null cursor counts as zero rows, so a refused query and a missing row give the
            // same result.
            return c == null ? 0 : c.getCount();
        }
    }

    /** Runs the main looper until the list's background load has done what is awaited (5 s at most). */
    private static void await(BooleanSupplier done) {
        // Each of the 50 rounds advances 100 ms of looper time and sleeps 20 ms of real time for
        // the loading thread. On timeout it returns quietly and leaves the failure to the caller's
        // assertion.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
    }

    /** Waits for the list's background load, then lays out the rows. */
    private static RecyclerView loaded(VideoListActivity list) {
        RecyclerView rv = list.findViewById(R.id.videoList);
        await(() -> rv.getAdapter().getItemCount() > 0);
        // measure(0, 0) passes UNSPECIFIED both ways, and the layout at 1080×1920 then creates the
        // view holders.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    @Test
    public void savedVideosAreListedAndTapOpensDetail() {
        Uri first = insertVideo("first.mp4");
        Uri second = insertVideo("second.mp4");
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView rv = loaded(list);
        assertEquals(2, rv.getAdapter().getItemCount());

        View row = rv.findViewHolderForAdapterPosition(1).itemView;
        row.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        Video video = detail.getParcelableExtra(VideoDetailActivity.EXTRA_VIDEO);
        // Row order is not asserted, so position 1 may hold either insert, and the title is
        // checked against whichever uri it carries.
        assertEquals(video.getContentUri().equals(first) ? "first.mp4" : "second.mp4", video.getTitle());
        assertTrue(video.getContentUri().equals(first) || video.getContentUri().equals(second));
        // the row shows the date the video was added
        assertTrue(Math.abs(System.currentTimeMillis() - video.getDateAdded()) < 86_400_000L);
        TextView date = row.findViewById(R.id.fileName);
        // The fileName view holds the added date as yyyy-MM-dd HH:mm:ss in the default locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(video.getDateAdded())),
                date.getText().toString());
    }

    @Test
    public void shareAndDeleteFromTheOptionsDialog() {
        insertVideo("clip.mp4");
        insertVideo("other.mp4");
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView rv = loaded(list);
        Video top = ((VideoListAdapter) rv.getAdapter()).getItem(0);
        Uri only = top.getContentUri();

        rv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // In the long-press dialog, butOK is the share action.
        ShadowDialog.getLatestDialog().findViewById(R.id.butOK).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(only, share.getParcelableExtra(Intent.EXTRA_STREAM));

        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivEdit).performClick();
        // In the edit icon's dialog, butCancel is the one the test expects to delete the row.
        ShadowDialog.getLatestDialog().findViewById(R.id.butCancel).performClick();
        assertEquals(0, count(resolver, only));
        // Two rows before, one after, and a toast naming the deleted title.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(top.getTitle()));
    }

    @Test
    public void lastVideoDeletedInDetailLeavesOnlyTheTip() {
        insertVideo("last.mp4");
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView rv = loaded(list);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        // Built from the list's own intent, so the detail screen deletes the very row the list
        // shows.
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, open).setup().get();
        detail.findViewById(R.id.butDelete).performClick();
        // Waits until row 0 stops being a video row, meaning the list reloaded after a delete made
        // in another activity.
        await(() -> rv.getAdapter().getItemViewType(0) != 2);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(0, rv.getAdapter().getItemViewType(0)); // the tip alone
    }

    @Test
    public void emptyListShowsTipAndRefreshBroadcastReloads() {
        ActivityController<VideoListActivity> c = Robolectric.buildActivity(VideoListActivity.class).setup();
        RecyclerView rv = loaded(c.get());
        // An empty store still gives one item, the tip.
        assertEquals(1, rv.getAdapter().getItemCount());
        TextView tip = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTip);
        assertEquals(c.get().getString(R.string.no_data), tip.getText().toString());

        insertVideo("new.mp4");
        RemoveAdHandler.refresh();
        // The row inserted after the first load appears only once the refresh has made the list
        // reload.
        await(() -> rv.getAdapter().getItemViewType(0) == 2);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(2, rv.getAdapter().getItemViewType(0)); // a video row, no tip
        c.destroy();
    }

    @Test
    public void listedVideoKeepsItsOrientationAndArtist() {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.VideoColumns.ORIENTATION, 90);
        v.put(MediaStore.Video.VideoColumns.ARTIST, "Me");
        // Orientation and artist are set by an update after the insert, on the stored row.
        resolver.update(insertVideo("turned.mp4"), v, null, null);
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        Video video = ((VideoListAdapter) loaded(list).getAdapter()).getItem(0);
        assertEquals(90, video.getOrientation());
        assertEquals("Me", video.getArtist());
        // A row whose store entry has no thumbnail comes back with a null thumbnail path.
        assertNull(video.getThumbnailPath());
    }

    @Test
    public void updatingAVideoNoLongerListedChangesNothing() {
        insertVideo("kept.mp4");
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        VideoListAdapter adapter = (VideoListAdapter) loaded(list).getAdapter();
        // An empty Video matches no listed row, so the count stays 1 and nothing is added.
        adapter.updateItem(new Video());
        assertEquals(1, adapter.getItemCount());
    }
}
