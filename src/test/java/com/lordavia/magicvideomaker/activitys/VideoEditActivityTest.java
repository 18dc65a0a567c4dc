/*
 * Drives the editor on a real clip made by Clips in the cache dir. Each edit runs off the main
 * thread behind a progress dialog and then points the preview at a new file, so every step waits
 * for the dialog to close and a path to appear. The tests reach later panels by repeated butSave
 * clicks: reverse after one, speed after two, sound after three and filters after four. A further
 * save writes into the media store and opens the detail screen. butCancel goes back one panel and
 * must restore the earlier preview file and the earlier control state. Clips measures the output
 * files for duration, brightness, saturation and volume.
 */
package com.lordavia.magicvideomaker.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.editor.Clips;
import com.lordavia.magicvideomaker.entry.Video;
import com.lordavia.magicvideomaker.gpu.BaseGpuFilter;
import com.lordavia.magicvideomaker.widget.VideoRegionSelectorView;
import com.lordavia.magicvideomaker.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;

@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {
    /**
     * Holds both the generated source clip and the copy of the saved bytes.
     */
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
    /**
     * Captured at construction so restoreLocale can undo the German default that one test sets,
     * since the default Locale is JVM-wide and would leak into later tests.
     */
    private final Locale locale = Locale.getDefault();
    private VideoEditActivity activity;
    private VideoView videoView;

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Real sleeps are interleaved with looper idles because the edits finish on other threads;
        // 1500 rounds of 20 ms allow about 30 s before the final assertion fails.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the editor on a fresh clip as the home screen does and lets the player report 2 s. */
    private void open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .setData(Uri.fromFile(Clips.video(dir)));
        activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        videoView = activity.findViewById(R.id.videoView);
        // The preview path produced by the editor's first processing step, not the picked file.
        String parsed = awaitPreview();
        // The shadow player knows no durations by itself. Registering 2000 ms for that path and
        // passing a prepared player to the view's listener makes the editor see a 2 s clip, and
        // the 1000 ms and speed figures below rest on that.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(parsed), new ShadowMediaPlayer.MediaInfo(2000, -1));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(parsed);
        player.prepare();
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
    }

    private String awaitPreview() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Both parts are needed: the dialog must be closed, so the step has ended, and the view
        // must already have a path.
        await(() -> !ShadowDialog.getLatestDialog().isShowing() && shadowOf(videoView).getVideoPath() != null);
        return shadowOf(videoView).getVideoPath();
    }

    private void click(int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
            // Idles after every click so each panel change completes before the next click.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void slideSpeed(int progress) {
        SeekBar bar = activity.findViewById(R.id.sbSpeed);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // setProgress alone never calls onStopTrackingTouch, so the drag is finished by hand with
        // a user-made change followed by the release callback.
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    /** Drags the cut bar's start handle to the given part of the bar, as a finger on the screen would. */
    private void dragStartHandle(VideoRegionSelectorView selector, float part) {
        // Child index 2 is taken to be the start handle of the selector.
        View startHandle = selector.getChildAt(2);
        int[] handle = new int[2], bar = new int[2];
        startHandle.getLocationInWindow(handle);
        selector.getLocationInWindow(bar);
        float y = handle[1] + startHandle.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        // The press lands on the handle's centre in window coordinates. The move to bar[0] + width
        // × part puts it at that fraction of the bar, so 0.5 on the 2 s clip gives about 1000 ms.
        // No ACTION_UP is sent.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, handle[0] + startHandle.getWidth() / 2f, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_MOVE, bar[0] + selector.getWidth() * part, y, 0));
    }

    @Test
    public void cutRangeIsReversedAndUndoReturnsToTheReversedFile() throws Exception {
        open();
        VideoRegionSelectorView selector = activity.findViewById(R.id.vrsvCut);
        dragStartHandle(selector, 0.5f);
        // 0.5 × 2000 ms = 1000 ms, with 20 ms allowed for pixel rounding.
        assertEquals(1000, selector.getStartValuePosition(), 20);

        click(R.id.butSave, 1);
        dragStartHandle(selector, 0.25f);
        // After one save the reverse panel is on top, so the drag to 0.25 must not move the start
        // away from 1000.
        assertEquals("the reverse panel covers the cut bar", 1000, selector.getStartValuePosition(), 20);
        click(R.id.rbReverseReversed, 1);
        String reversed = awaitPreview();
        // Only the cut part remains: 2000 − 1000 = 1000 ms, give or take 0.1 s.
        assertEquals(1.0, Clips.duration(reversed), 0.1);
        double[] y = Clips.stats(reversed, "YAVG");
        // The first frame's mean luma must exceed the last frame's by more than 30, which the test
        // takes as evidence that the frames now run backwards.
        assertTrue("brightest frame first", y[0] > y[y.length - 1] + 30);

        click(R.id.butSave, 1);
        // Any new speed will do here; only the fact that the preview path changes is checked.
        slideSpeed(600);
        assertNotEquals(reversed, awaitPreview());
        click(R.id.butCancel, 1);
        // Cancel must bring back exactly the reversed file's path and leave the reversed radio
        // checked.
        assertEquals(reversed, shadowOf(videoView).getVideoPath());
        assertTrue(((RadioButton) activity.findViewById(R.id.rbReverseReversed)).isChecked());
    }

    @Test
    public void speedFromTheSliderInAGermanLocaleAndBackOnTheSameSliderPlace() throws Exception {
        // The German default writes decimals with a comma, so a label of "0.50" shows the value is
        // formatted without the default locale.
        Locale.setDefault(Locale.GERMANY);
        open();
        click(R.id.butSave, 2);
        slideSpeed(100);
        assertEquals("0.50", ((TextView) activity.findViewById(R.id.tvSpeedValue)).getText().toString());
        // Progress 100 shows speed 0.50, and 2 s at half speed is 4 s, within 0.15 s.
        assertEquals(4.0, Clips.duration(awaitPreview()), 0.15);

        click(R.id.butSave, 1);
        click(R.id.butCancel, 1);
        // Coming back to the speed panel puts the slider at the same place, 100.
        assertEquals(100, ((SeekBar) activity.findViewById(R.id.sbSpeed)).getProgress());
    }

    /** Names one picked audio file as a document provider would; its bytes are registered with the resolver. */
    public static class AudioProvider extends ContentProvider {
        /**
         * Set by the test before any query, and static because Robolectric creates the provider
         * instance itself.
         */
        static File file;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Answers every uri with one row, so the name the editor shows for the pick comes from
            // this file, later checked as "quiet.m4a".
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "audio/mp4"; }
        /**
         * Only naming and typing are needed, so inserts, deletes and updates do nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickedMusicReplacesTheSoundAndKeepsItsRadio() throws Exception {
        AudioProvider.file = Clips.silence(dir);
        // The authority must match the picked uri below, or the name query would not reach this
        // provider.
        Robolectric.setupContentProvider(AudioProvider.class, "editor.test.audio");
        open();
        click(R.id.butSave, 2);
        // Speeds the clip up before the sound panel, so the music has to end with a picture
        // shorter than the original 2 s.
        slideSpeed(500);
        awaitPreview();
        click(R.id.butSave, 1);
        click(R.id.rbMusic, 1);
        awaitPreview();
        click(R.id.tvSelectAudio, 1);
        // Taken as a started-for-result intent so the answer can be delivered back through
        // receiveResult with this same intent.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/*", pick.getType());

        Uri audio = Uri.parse("content://editor.test.audio/1");
        // The provider answers only queries, so the audio bytes are served by the shadow resolver
        // for this uri.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(audio, new FileInputStream(AudioProvider.file));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(audio));
        assertEquals("quiet.m4a", ((TextView) activity.findViewById(R.id.tvSelectAudio)).getText().toString());
        String withMusic = awaitPreview();
        // A mean volume below −80 dB means the clip's own sound was replaced by the silent file.
        assertTrue(Clips.meanVolume(withMusic) < -80);
        // the looped sound ends with the picture, which speed 3 made 0.67 s long
        assertEquals(0.67, Clips.streamDuration(withMusic, "v:0"), 0.05);
        // Audio and video durations must agree within 40 ms.
        assertEquals(Clips.streamDuration(withMusic, "v:0"), Clips.streamDuration(withMusic, "a:0"), 0.04);

        click(R.id.butSave, 1);
        click(R.id.butCancel, 1);
        // Leaving and coming back keeps the music choice selected rather than falling back to the
        // original sound.
        assertTrue(((RadioButton) activity.findViewById(R.id.rbMusic)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.rbOriginalAudio)).isChecked());
    }

    /** Reads the saved file's metadata with ffprobe, as the device's retriever would. */
    @Implements(MediaMetadataRetriever.class)
    public static class ProbingRetriever extends ShadowMediaMetadataRetriever {
        private String path;

        @Implementation
        protected void setDataSource(String path) {
            // Kept so extractMetadata can probe the same file.
            this.path = path;
        }

        @Implementation
        protected String extractMetadata(int key) {
            try {
                // Duration is returned in whole milliseconds as text, so 1.5 s gives "1500". Every
                // other key is answered "video/mp4".
                return key == MediaMetadataRetriever.METADATA_KEY_DURATION ? String.valueOf((long) (Clips.duration(path) * 1000)) : "video/mp4";
            } catch (Exception e) {
                // A failed probe yields null for any key.
                return null;
            }
        }
    }

    @Test
    @Config(shadows = ProbingRetriever.class)
    public void chosenFilterIsPreviewedAndSavedVideoOpensInDetail() throws Exception {
        open();
        // Four saves reach the filter panel from the cut panel.
        click(R.id.butSave, 4);
        RecyclerView covers = activity.findViewById(R.id.recycle_cover);
        // Measured and laid out by hand at 600×200 so the RecyclerView has created view holders;
        // otherwise findViewHolderForAdapterPosition would have nothing to return.
        covers.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        covers.layout(0, 0, 600, 200);
        covers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_item_cover).performClick();
        // Picking item 1 must wrap a BaseGpuFilter and a grayscale filter, in that order, in one
        // group on the preview.
        GPUImageFilterGroup group = (GPUImageFilterGroup) videoView.getFilter();
        assertTrue(group.getFilters().get(0) instanceof BaseGpuFilter);
        assertTrue(group.getFilters().get(1) instanceof GPUImageGrayscaleFilter);

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri saved = Uri.parse("content://media/external/video/media/1"); // first row of Robolectric's media provider
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The shadow resolver captures whatever the editor writes to that uri, so the saved
        // video's bytes can be inspected.
        shadowOf(resolver).registerOutputStream(saved, bytes);
        click(R.id.butSave, 1);
        // Saving runs off the main thread, and finishing marks it done.
        await(activity::isFinishing);

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(saved, ((Video) detail.getParcelableExtra("EXTRA_VIDEO")).getContentUri());
        File copy = new File(dir, "saved.mp4");
        // The captured bytes are written to a file because Clips works on paths.
        Files.write(copy.toPath(), bytes.toByteArray());
        for (double saturation : Clips.stats(copy.getPath(), "SATAVG")) {
            // Every frame's mean saturation must be 0 within 1, so the grayscale filter is
            // rendered into the saved file, not only shown on the preview.
            assertEquals(0, saturation, 1);
        }
    }
}
