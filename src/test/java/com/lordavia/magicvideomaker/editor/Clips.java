/*
 * Builds small media files for the editor tests and measures them by running the ffmpeg and
 * ffprobe executables that JavaCPP's Loader unpacks. Every helper goes through run, which merges
 * the program's error stream into its output. That lets stats and meanVolume parse the log lines
 * that ffmpeg filters print there, while the ffprobe helpers parse a bare number.
 */
package com.lordavia.magicvideomaker.editor;

import org.bytedeco.javacpp.Loader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test clips made and measured with the FFmpeg programs. */
public class Clips {
    /**
     * Blocks until the process exits and returns everything it printed. A non-zero exit throws
     * with that text, so a failed encode stops the test with ffmpeg's own message. Loader.load
     * gives the path of the unpacked program, which becomes the first word of the command.
     */
    static String run(Class<?> program, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(Loader.load(program), "-hide_banner"));
        command.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so a chatty process cannot fill its pipe
        // and hang waiting for a reader.
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IllegalStateException(out);
        return out;
    }

    /** 2 s 160x120 test picture fading in from black (brightness rises frame by frame), 440 Hz tone. */
    public static File video(File dir) throws Exception {
        File f = new File(dir, "clip.mp4");
        // fade=in:0:50 ramps from black over 50 frames, which at rate 25 is the whole 2 s, so the
        // last frame is the brightest; the reverse tests depend on that one-way ramp.
        run(org.bytedeco.ffmpeg.ffmpeg.class, "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=2,fade=in:0:50",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=2", "-c:v", "libopenh264", "-pix_fmt", "yuv420p",
                "-c:a", "aac", "-shortest", f.getPath());
        return f;
    }

    /** 0.7 s of silence. */
    public static File silence(File dir) throws Exception {
        File f = new File(dir, "quiet.m4a");
        run(org.bytedeco.ffmpeg.ffmpeg.class, "-y", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo", "-t", "0.7", "-c:a", "aac", f.getPath());
        return f;
    }

    public static double duration(String path) throws Exception {
        // csv=p=0 prints the value alone, with no section name or key, so trimming the line is
        // enough before parseDouble.
        return Double.parseDouble(run(org.bytedeco.ffmpeg.ffprobe.class, "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", path).trim());
    }

    /** Length of one stream ("v:0" picture, "a:0" sound). */
    public static double streamDuration(String path, String stream) throws Exception {
        return Double.parseDouble(run(org.bytedeco.ffmpeg.ffprobe.class, "-v", "error", "-select_streams", stream,
                "-show_entries", "stream=duration", "-of", "csv=p=0", path).trim());
    }

    /** Per-frame signalstats value, e.g. YAVG (brightness) or SATAVG (colour). */
    public static double[] stats(String path, String key) throws Exception {
        String out = run(org.bytedeco.ffmpeg.ffmpeg.class, "-i", path, "-an", "-vf",
                "signalstats,metadata=print:key=lavfi.signalstats." + key, "-f", "null", "-");
        // metadata=print logs one key=value line per frame, so the matches come in frame order. A
        // negative value or one in exponent form would not match the pattern and would be skipped.
        Matcher m = Pattern.compile(key + "=([0-9.]+)").matcher(out);
        List<Double> values = new ArrayList<>();
        while (m.find()) values.add(Double.parseDouble(m.group(1)));
        return values.stream().mapToDouble(Double::doubleValue).toArray();
    }

    public static double meanVolume(String path) throws Exception {
        Matcher m = Pattern.compile("mean_volume: (-?[0-9.]+) dB").matcher(
                run(org.bytedeco.ffmpeg.ffmpeg.class, "-i", path, "-vn", "-af", "volumedetect", "-f", "null", "-"));
        // The result of find is not checked: if no mean_volume line appears, group(1) throws
        // IllegalStateException.
        m.find();
        return Double.parseDouble(m.group(1));
    }
}
