package com.sytelio;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The tests' media: clips made and read with Debian's ffmpeg, ffprobe and sox, and the host's part, the facts the
 * shadowed MediaMetadataRetriever and MediaPlayer report for them.
 */
public final class Media {

    private Media() {
    }

    /** Runs the command, asserts it ends with 0 (its output as the message) and returns its output. */
    public static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        Scanner in = new Scanner(p.getInputStream()).useDelimiter("\\A");
        String out = in.hasNext() ? in.next().trim() : "";
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /** ffmpeg with these arguments, telling only errors and overwriting its outputs. */
    public static String ffmpeg(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        return run(cmd.toArray(new String[0]));
    }

    /** "codec_type,width,height" of every stream, one a line. */
    public static String streams(String path) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height", "-of", "csv=p=0", path);
    }

    /** The length in seconds. */
    public static double duration(String path) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path));
    }

    /** The video's first frame, written to png. */
    public static Bitmap frame(String video, String png) throws Exception {
        ffmpeg("-i", video, "-frames:v", "1", png);
        return BitmapFactory.decodeFile(png);
    }

    /** What MediaMetadataRetriever reads from a clip. */
    public static void facts(String path, int width, int height, int ms) {
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, "" + ms);
    }

    /** The same, and the degrees the clip is to be shown turned by. */
    public static void facts(String path, int width, int height, int ms, String rotation) {
        facts(path, width, height, ms);
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_ROTATION, rotation);
    }

    /** MediaPlayer prepares the clip at once and plays it for ms. */
    public static void plays(String path, int ms) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }
}
