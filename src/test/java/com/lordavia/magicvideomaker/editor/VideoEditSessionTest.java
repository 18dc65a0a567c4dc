/*
 * Opens VideoEditSession on the 2 s fade-in clip from Clips under Robolectric and checks the files
 * it writes, using ffprobe durations and per-frame brightness. It covers reverse modes 3 and 4,
 * which join the clip with its reverse, the 0.25 and 4 speed ends, and a source with no audio
 * stream.
 */
package com.lordavia.magicvideomaker.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoEditSessionTest {

    private VideoEditSession open() throws Exception {
        // Each test writes a fresh clip and calls prepare before any edit.
        VideoEditSession session = new VideoEditSession(Uri.fromFile(Clips.video(RuntimeEnvironment.getApplication().getCacheDir())), null);
        session.prepare(null);
        return session;
    }

    @Test
    public void reverseModes3And4PutTheReversedHalfFirstOrLast() throws Exception {
        VideoEditSession session = open();
        session.applyReverseMode(3, null);
        String path = session.getCurrent().getSourcePath();
        // 2 s forward plus 2 s reversed gives 4 s.
        assertEquals(4.0, Clips.duration(path), 0.15);
        double[] y = Clips.stats(path, "YAVG");
        // Reversing the fade-in gives bright to dark, and the forward half climbs back. So in mode
        // 3 the first and last frames must beat the middle by more than 50 YAVG.
        double first = y[0], middle = y[y.length / 2], last = y[y.length - 1];
        assertTrue("bright, dark, bright", first > middle + 50 && last > middle + 50);

        // Dark, bright, dark is the forward fade followed by its reverse. Applied to the 4 s mode
        // 3 output instead, this would start bright, so the check expects mode 4 to start again
        // from the source.
        session.applyReverseMode(4, null);
        y = Clips.stats(session.getCurrent().getSourcePath(), "YAVG");
        first = y[0]; middle = y[y.length / 2]; last = y[y.length - 1];
        assertTrue("dark, bright, dark", middle > first + 50 && middle > last + 50);
        assertEquals(4, session.getCurrent().getReverseMode());
    }

    @Test
    public void speedLimitsQuarterAndFourTimes() throws Exception {
        VideoEditSession session = open();
        int[] progress = {0};
        // Progress must already read 100 when setSpeed returns. A speed of 0.25 stretches 2 s to 8
        // s.
        session.setSpeed(0.25, p -> progress[0] = p);
        assertEquals(100, progress[0]);
        assertEquals(8.0, Clips.duration(session.getCurrent().getSourcePath()), 0.2);
        session.setSpeed(4, null);
        // 0.5 s is the 2 s source at 4x, not 8 s / 4 = 2 s, so each speed is expected to apply to
        // the source rather than on top of the previous result.
        assertEquals(0.5, Clips.duration(session.getCurrent().getSourcePath()), 0.1);
        assertEquals(4, session.getCurrent().getSpeed(), 0);
    }

    @Test
    public void aSourceWithoutSoundCanBeReversedAndSpedUp() throws Exception {
        java.io.File mute = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "mute.mp4");
        // -an drops the audio and -c:v copy keeps the video untouched, giving the same picture
        // with no sound stream.
        Clips.run(org.bytedeco.ffmpeg.ffmpeg.class, "-y", "-i", Clips.video(mute.getParentFile()).getPath(), "-an", "-c:v", "copy", mute.getPath());
        VideoEditSession session = new VideoEditSession(Uri.fromFile(mute), null);
        session.prepare(null);
        session.applyReverseMode(3, null);
        assertEquals(4.0, Clips.duration(session.getCurrent().getSourcePath()), 0.2);
        session.setSpeed(2, null);
        // 1.0 s is half of the 2 s source, not of the 4 s reversed output.
        assertEquals(1.0, Clips.duration(session.getCurrent().getSourcePath()), 0.2);
    }
}
