package com.lordavia.magicvideomaker.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.VideoView;

import com.lordavia.magicvideomaker.R;
import com.lordavia.magicvideomaker.entry.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    @Test
    public void playsSharesAndDeletesTheVideo() {
        // Must run before the insert so the row lands in the table the activity later deletes
        // from.
        VideoListActivityTest.UserMediaStore.install();
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, "clip.mp4");
        v.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        Video video = new Video();
        video.setContentUri(uri);
        video.setTitle("clip.mp4");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra(VideoDetailActivity.EXTRA_VIDEO, video);
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, open).setup().get();

        VideoView player = detail.findViewById(R.id.videoView);
        // The player is given the content uri itself, not a file path.
        assertEquals(uri.toString(), shadowOf(player).getVideoURIString());
        ImageView play = detail.findViewById(R.id.ivPlay);
        play.performClick();
        assertTrue(player.isPlaying());
        // getCreatedFromResId names the resource the icon was built from, so the play/pause toggle
        // is checked by resource id rather than by pixels.
        assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());

        detail.findViewById(R.id.butShare).performClick();
        // The activity started is the chooser, and the share intent travels inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/*", share.getType());

        detail.findViewById(R.id.butDelete).performClick();
        assertTrue(detail.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("clip.mp4"));
        try (Cursor c = detail.getContentResolver().query(uri, null, null, null, null)) {
            // A null cursor and an empty one both count as the row being gone.
            assertTrue(c == null || c.getCount() == 0);
        }
        // The chooser from share was already taken off the queue, so anything found here would be
        // a start caused by delete.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
