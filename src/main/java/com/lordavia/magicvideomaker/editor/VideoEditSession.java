/*
 * Runs the editor's steps as FFmpeg jobs on cached files. prepare must run first: it clears the
 * cache, turns the source into one parsed file with a sound track, and calls reset, which leaves a
 * single state. Each later state starts from the previous state's result, and its operations write
 * a new file through process and run that becomes the state's sourcePath; undo and enterStep drop
 * states from the end. Durations that run measures are kept per output path and read by length to
 * scale progress and bound the music.
 */
package com.lordavia.magicvideomaker.editor;

import android.content.Context;
import android.net.Uri;

import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;
import com.lordavia.magicvideomaker.storage.CoverTemplates;
import com.lordavia.magicvideomaker.storage.MediaStorage;

import org.bytedeco.javacpp.Loader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The editor's engine: one state per step (cut, reverse, speed, music, filter). Each step works on
 * the file the step before handed on and writes its result as a new file in the session cache
 * (named by a hash of input and operation, so a repeated choice reuses it); undo drops the step.
 * The cut range applies while a step still works on the parsed source. Jobs run the FFmpeg
 * program and report progress through a ProgressListener.
 */
public class VideoEditSession {
    public static final String ORIGINAL_AUDIO = "ORIGINAL_AUDIO";
    /**
     * Appended after every job's own arguments, so all step files and exports get the same H.264
     * and AAC encoding at fixed bitrates.
     */
    private static final List<String> ENCODE = Arrays.asList("-c:v", "libopenh264", "-b:v", "2M",
            "-pix_fmt", "yuv420p", "-c:a", "aac", "-b:a", "128k");

    public interface SessionCallback {
        void onReset();
    }

    /**
     * inputPath is the file the step started from and stays fixed, sourcePath is the step's
     * current result, cutStart and cutEnd are milliseconds into the parsed file, and reverseMode 1
     * means unchanged.
     */
    public static class State {
        private String inputPath;
        private String sourcePath;
        private int cutStart;
        private int cutEnd;
        private int reverseMode = 1;
        private double speed = 1;
        private String backgroundMusic = ORIGINAL_AUDIO;
        private int filterIndex;

        public String getSourcePath() {
            return sourcePath;
        }

        public int getReverseMode() {
            return reverseMode;
        }

        public double getSpeed() {
            return speed;
        }

        public String getBackgroundMusic() {
            return backgroundMusic;
        }

        public int getFilterIndex() {
            return filterIndex;
        }

        /**
         * The next step takes this step's result as both its input and its result, so it starts
         * with no work of its own, and it carries the other choices forward.
         */
        private State next() {
            State s = new State();
            s.inputPath = s.sourcePath = sourcePath;
            s.cutStart = cutStart;
            s.cutEnd = cutEnd;
            s.reverseMode = reverseMode;
            s.speed = speed;
            s.backgroundMusic = backgroundMusic;
            s.filterIndex = filterIndex;
            return s;
        }
    }

    private final Uri source;
    private final SessionCallback callback;
    private final Context context;
    private final File cacheDir;
    private final List<State> states = new ArrayList<>();
    /**
     * Milliseconds of output each job wrote, keyed by output path; filled by run, read by length
     * and reset.
     */
    private final Map<String, Long> durations = new HashMap<>();
    private String parsedPath;

    public VideoEditSession(Uri source, SessionCallback callback) {
        this.source = source;
        this.callback = callback;
        context = MagicVideoMakerApp.getContext();
        cacheDir = MediaStorage.getVideoCacheDir(context);
    }

    /**
     * Copies the source into the cache and parses it into an H.264/AAC file all steps start from;
     * a source without sound gets a silent track, which the reverse and speed steps work on.
     */
    public void prepare(ProgressListener listener) throws IOException, NoSuchAlgorithmException {
        // The whole cache goes, including the parsed file of an earlier session.
        File[] old = cacheDir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        File copy = copy(source, "source");
        File parsed = file("parsed", source.toString());
        // Mapping the first audio stream fails when the source has none, which surfaces as an
        // IOException from run. The retry pairs the video with a generated silent stereo track,
        // and -shortest stops the output where the video ends.
        try {
            run(listener, 0, parsed, Arrays.asList("-i", copy.getPath(), "-map", "0:v:0", "-map", "0:a:0"));
        } catch (IOException noSound) {
            run(listener, 0, parsed, Arrays.asList("-i", copy.getPath(), "-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo",
                    "-map", "0:v:0", "-map", "1:a:0", "-shortest"));
        }
        copy.delete();
        // parsedPath is set before reset, so reset keeps this file and takes its measured duration
        // as the initial cut end.
        parsedPath = parsed.getPath();
        reset();
    }

    public String getParsedPath() {
        return parsedPath;
    }

    /**
     * States are empty until prepare has called reset; after that, reset and undo always leave at
     * least one.
     */
    public State getCurrent() {
        return states.get(states.size() - 1);
    }

    /**
     * Only the current state changes; the range takes effect when a later job builds its arguments
     * through input.
     */
    public void setCutRange(int start, int end) {
        getCurrent().cutStart = start;
        getCurrent().cutEnd = end;
    }

    /**
     * Ends the cut step with the given range; the next step's work is limited to it.
     */
    public void applyCut(int start, int end) {
        setCutRange(start, end);
        enterStep(2);
    }

    /**
     * Enters the given step (2..5): it starts from what the step before it handed on.
     */
    public void enterStep(int step) {
        // Keeps the states before the given step, so re-entering a step discards its old state and
        // all later ones. Example: with four states, enterStep(3) trims to two and adds a third
        // built from the second.
        while (states.size() > step - 1) {
            states.remove(states.size() - 1);
        }
        states.add(getCurrent().next());
    }

    public void undo() {
        if (states.size() > 1) {
            states.remove(states.size() - 1);
        }
    }

    /**
     * Back to the parsed source with no edits; the files of the steps are deleted.
     */
    public void reset() {
        // Everything in the cache except the parsed file is deleted, including exports that
        // exportVideo wrote there.
        File[] files = cacheDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (!files[i].getPath().equals(parsedPath)) {
                files[i].delete();
            }
        }
        states.clear();
        State s = new State();
        s.inputPath = s.sourcePath = parsedPath;
        Long duration = durations.get(parsedPath);
        // cutEnd starts at the full parsed length. When no duration is known it is 0, and since
        // cutEnd is then not above cutStart, no cut is applied.
        s.cutEnd = duration == null ? 0 : duration.intValue();
        states.add(s);
        if (callback != null) {
            callback.onReset();
        }
    }

    /**
     * 1 original, 2 reversed, 3 reversed then original, 4 original then reversed.
     */
    public void applyReverseMode(int mode, ProgressListener listener) throws IOException, NoSuchAlgorithmException {
        State s = getCurrent();
        // Mode 1, and any mode not handled below, reuses the step's input without a job, which
        // also undoes an earlier reversal.
        String out = s.inputPath;
        if (mode == 2) {
            out = process(s, listener, 1, "track2", "-vf", "reverse", "-af", "areverse");
        } else if (mode == 3 || mode == 4) {
            // Both modes split video and sound into two copies, reverse one copy, and concatenate
            // the two in the order set by pairs. The result is twice as long, so the expected
            // length doubles: 10 s of input gives 20 s.
            String pairs = mode == 3 ? "[vr][ar][v2][a2]" : "[v2][a2][vr][ar]";
            out = process(s, listener, 2, "track" + mode, "-filter_complex",
                    "[0:v]split[v1][v2];[v1]reverse[vr];[0:a]asplit[a1][a2];[a1]areverse[ar];" + pairs
                            + "concat=n=2:v=1:a=1[v][a]", "-map", "[v]", "-map", "[a]");
        }
        s.sourcePath = out;
        s.reverseMode = mode;
    }

    /**
     * Plays the step's input at the given speed (0.25..4), sound tempo included.
     */
    public void setSpeed(double speed, ProgressListener listener) throws IOException, NoSuchAlgorithmException {
        State s = getCurrent();
        String out = s.inputPath;
        if (speed != 1) {
            // Chaining keeps each atempo factor within 0.5..2. Example: 4 gives
            // atempo=2,atempo=2.0, and 0.25 gives atempo=0.5,atempo=0.5.
            StringBuilder tempo = new StringBuilder();
            double rest = speed;
            for (; rest > 2; rest /= 2) {
                tempo.append("atempo=2,");
            }
            for (; rest < 0.5; rest /= 0.5) {
                tempo.append("atempo=0.5,");
            }
            tempo.append("atempo=").append(rest);
            // setpts divides timestamps by the speed, and the expected length shrinks by the same
            // factor: 10 s at speed 4 expects 2.5 s.
            out = process(s, listener, 1 / speed, "speed" + speed, "-filter_complex",
                    "[0:v]setpts=PTS/" + speed + "[v];[0:a]" + tempo + "[a]", "-map", "[v]", "-map", "[a]");
        }
        s.sourcePath = out;
        s.speed = speed;
    }

    /**
     * With a named track the picked audio (looped, cut to the step input's length) replaces the
     * sound; otherwise the step's input keeps its own sound.
     */
    public void setBackgroundMusic(Uri music, String name, ProgressListener listener) throws IOException, NoSuchAlgorithmException {
        State s = getCurrent();
        String out = s.inputPath;
        if (music != null && name != null && !ORIGINAL_AUDIO.equals(name)) {
            // The picked audio is copied once into the cache under a name hashed from its URI, so
            // choosing it again skips the copy.
            File audio = file("music", music.toString());
            if (!audio.exists()) {
                copy(music, "music").renameTo(audio);
            }
            // -stream_loop -1 repeats the music input without end, and -t, the step input's length
            // in seconds, bounds the output; video comes from the first input and sound from the
            // second.
            out = process(s, listener, 1, "music" + music, "-stream_loop", "-1", "-i", audio.getPath(),
                    "-map", "0:v:0", "-map", "1:a:0", "-t", String.valueOf(length(s, s.inputPath) / 1000.0));
        }
        s.sourcePath = out;
        s.backgroundMusic = name;
    }

    /**
     * Index into CoverTemplates.getFilterTypes(); applied by exportVideo.
     */
    public void setFilter(int index) {
        getCurrent().filterIndex = index;
    }

    /**
     * Writes the final video: the current file (cut if still the parsed source) with the filter.
     */
    public File exportVideo(ProgressListener listener) throws IOException {
        State s = getCurrent();
        File out = new File(cacheDir, "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
        // The cut applies only while sourcePath is still the parsed file, that is, when no step
        // has written a file of its own.
        List<String> args = input(s, s.sourcePath);
        // filterIndex must index the filter array; a null videoFilter exports without -vf.
        String videoFilter = CoverTemplates.getFilterTypes()[s.filterIndex].videoFilter;
        if (videoFilter != null) {
            args.addAll(Arrays.asList("-vf", videoFilter));
        }
        run(listener, length(s, s.sourcePath), out, args);
        return out;
    }

    private String process(State s, ProgressListener listener, double factor, String operation, String... args)
            throws IOException, NoSuchAlgorithmException {
        // The name hashes the input path, the cut range and the operation, so the same choice on
        // the same input reuses the earlier file instead of running again.
        File out = file("step", s.inputPath + s.cutStart + "-" + s.cutEnd + operation);
        if (!out.exists()) {
            List<String> all = input(s, s.inputPath);
            Collections.addAll(all, args);
            run(listener, (long) (length(s, s.inputPath) * factor), out, all);
        }
        return out.getPath();
    }

    /**
     * -ss and -to placed before -i seek within the input, and only the parsed file with a
     * non-empty range is cut. Example: 1500..4000 ms gives -ss 1.5 -to 4.0.
     */
    private List<String> input(State s, String path) {
        List<String> args = new ArrayList<>();
        if (path.equals(parsedPath) && s.cutEnd > s.cutStart) {
            Collections.addAll(args, "-ss", String.valueOf(s.cutStart / 1000.0), "-to", String.valueOf(s.cutEnd / 1000.0));
        }
        Collections.addAll(args, "-i", path);
        return args;
    }

    /**
     * Returns the cut span for the parsed file, otherwise the duration that run recorded. It is 0
     * when unknown, which makes run read the length from FFmpeg's Duration line.
     */
    private long length(State s, String path) {
        if (path.equals(parsedPath) && s.cutEnd > s.cutStart) {
            return s.cutEnd - s.cutStart;
        }
        Long duration = durations.get(path);
        return duration == null ? 0 : duration;
    }

    private File file(String prefix, String key) throws NoSuchAlgorithmException {
        // MD5 of the key in lower-case hex, zero-padded to 32 digits so every name has the same
        // length.
        byte[] hash = MessageDigest.getInstance("MD5").digest(key.getBytes());
        return new File(cacheDir, prefix + "_" + String.format("%032x", new BigInteger(1, hash)) + ".mp4");
    }

    private File copy(Uri uri, String name) throws IOException {
        // Copies go to the temp dir under a fixed name, so a later copy with the same name
        // overwrites the earlier one.
        File target = new File(MediaStorage.getVideoTempDir(context), name);
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try (InputStream is = in; OutputStream os = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = is.read(buffer)) != -1; ) {
                os.write(buffer, 0, n);
            }
        }
        return target;
    }

    /**
     * Runs ffmpeg with the arguments and the output file; progress is the written time against the
     * expected length (taken from the input when 0).
     */
    private void run(ProgressListener listener, long expectedMs, File out, List<String> args) throws IOException {
        // Output goes to a part_ name and is renamed only after success, so a failed job never
        // leaves a file that process would take as cached.
        File part = new File(out.getParentFile(), "part_" + out.getName());
        // -progress pipe:2 writes key=value progress lines to stderr, and redirectErrorStream
        // merges stderr with stdout, so one reader sees both the log and the progress.
        List<String> command = new ArrayList<>(Arrays.asList(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class),
                "-y", "-hide_banner", "-nostats", "-progress", "pipe:2"));
        command.addAll(args);
        command.addAll(ENCODE);
        command.add(part.getPath());
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        LinkedList<String> tail = new LinkedList<>();
        long outMs = 0;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Without an expected length, the first input's Duration line supplies it:
                // "Duration: 00:01:23.45, ..." gives 0*3600 + 1*60 + 23.45 = 83.45 s, which is
                // 83450 ms.
                if (expectedMs <= 0 && line.trim().startsWith("Duration: ") && !line.contains("N/A")) {
                    String[] hms = line.trim().substring(10, 21).split(":");
                    expectedMs = (long) ((Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60
                            + Double.parseDouble(hms[2])) * 1000);
                } else if (line.matches("out_time_us=\\d+")) {
                    // out_time_us is in microseconds. Progress is capped at 99 until the job has
                    // finished and the file is renamed; 5000 of 20000 ms gives 25.
                    outMs = Long.parseLong(line.substring(12)) / 1000;
                    if (listener != null && expectedMs > 0) {
                        listener.setProgressOnUi((int) Math.min(99, outMs * 100 / expectedMs));
                    }
                }
                // Only the last 20 lines are kept, for the error message.
                tail.add(line);
                if (tail.size() > 20) {
                    tail.removeFirst();
                }
            }
            if (process.waitFor() != 0 || !part.renameTo(out)) {
                part.delete();
                throw new IOException("ffmpeg failed: " + tail);
            }
        } catch (InterruptedException e) {
            process.destroy();
            throw new IOException(e);
        }
        // The last reported output time becomes this file's duration for length.
        durations.put(out.getPath(), outMs);
        if (listener != null) {
            listener.setProgressOnUi(100);
        }
    }
}
