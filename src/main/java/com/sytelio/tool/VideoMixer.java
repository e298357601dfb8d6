package com.sytelio.tool;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ffmpeg.android.ShellUtils;

/**
 * Video jobs done with ffmpeg. Every call returns at once and runs on its own HandlerThread:
 * each line ffmpeg prints (its "frame=  N fps=" progress included) goes to Callback.run, then its
 * exit code (0 = success) to Callback.complete, both on that thread.
 */
public class VideoMixer {
    private static final String FFMPEG = "/usr/bin/ffmpeg";

    Context context;

    public VideoMixer(Context context) {
        this.context = context;
    }

    /**
     * Trims [start, start + length] seconds, turns the frames upright (rotateOp: 1 for a "90"
     * clip, 3 for a "270" one, -1 none), mirrors a front-camera clip and re-encodes to mp4.
     */
    public void changeCameraVideo(String src, int start, int length, String dst, int rotateOp, boolean frontCamera, Callback callback) {
        encode(convertArgs(src, start, length, dst, rotateOp, frontCamera), callback);
    }

    /**
     * Keeps [start, start + length] seconds and re-encodes.
     */
    public void cutVideo(String src, int start, int length, String dst, Callback callback) {
        encode(convertArgs(src, start, length, dst, -1, false), callback);
    }

    /**
     * Same as the 5-argument form, also turning the frames as in changeCameraVideo. The frames
     * keep their proportions, so isLandscape is not needed here.
     */
    public void cutVideo(String src, int start, int length, String dst, int rotateOp, boolean isLandscape, Callback callback) {
        encode(convertArgs(src, start, length, dst, rotateOp, false), callback);
    }

    /**
     * The first audio track, for length seconds, as 16-bit 44.1 kHz stereo WAV (one format, so
     * the sox mix of two clips works). A clip without audio gives a non-zero exit code.
     */
    public void extractAudioFromVideo(String video, int length, String dst, Callback callback) {
        encode(Arrays.asList("-i", video, "-t", String.valueOf(length), "-map", "0:a:0",
                "-c:a", "pcm_s16le", "-ar", "44100", "-ac", "2", dst), callback);
    }

    /**
     * Writes frames at fps to getCacheDir()/subdir/image-001.png, image-002.png, ... after
     * emptying that folder. square: 320x320 frames (scaled, centre-cropped) for compositing;
     * firstOnly: only image-001; thumbnail: 160 pixels wide. The stored frames are used as they
     * are: a rotation tag is not applied.
     */
    public void extractImagesFromVideo(String video, float fps, String subdir, boolean square, boolean firstOnly, boolean thumbnail, Callback callback) {
        File dir = new File(context.getCacheDir(), subdir);
        SyteLioFileManger.DeleteRecursive(dir);
        dir.mkdirs();

        String filter = "fps=" + fps;
        if (square)
            filter += ",scale=320:320:force_original_aspect_ratio=increase,crop=320:320";
        if (thumbnail)
            filter += ",scale=160:-1";

        ArrayList<String> args = new ArrayList<>(Arrays.asList("-noautorotate", "-i", video, "-vf", filter));
        if (firstOnly)
            args.addAll(Arrays.asList("-frames:v", "1"));
        args.add(new File(dir, "image-%03d.png").getPath());
        encode(args, callback);
    }

    /**
     * Pass 1 encodes the frames (framePattern, 30 fps) into a size x size video and reports 888;
     * pass 2 adds the first audio track, if any, and reports its exit code. Without audio the
     * video is moved to dst and 0 reported. When pass 1 fails only its exit code is reported.
     */
    public void createClipByImages(final ArrayList<String> audioPaths, ArrayList<String> imagePaths, final String dst, final int size, final String framePattern, final Callback callback) {
        start(new Runnable() {
            @Override
            public void run() {
                File video = new File(dst + ".video.mp4");
                int code = ffmpeg(Arrays.asList("-framerate", "30", "-i", framePattern,
                        "-vf", "scale=" + size + ":" + size, "-c:v", "libx264", "-pix_fmt", "yuv420p",
                        video.getPath()), callback);
                if (code != 0) {
                    callback.complete(code);
                    return;
                }
                callback.complete(888);

                if (audioPaths.isEmpty()) {
                    new File(dst).delete();
                    callback.complete(video.renameTo(new File(dst)) ? 0 : 1);
                    return;
                }
                code = ffmpeg(Arrays.asList("-i", video.getPath(), "-i", audioPaths.get(0),
                        "-map", "0:v", "-map", "1:a", "-c:v", "copy", "-c:a", "aac", "-shortest", dst), callback);
                video.delete();
                callback.complete(code);
            }
        });
    }

    /**
     * Burns the PNG into the bottom-right corner of the video, keeping its audio.
     */
    public void overlayVideo(String src, String png, String dst, Callback callback) {
        encode(Arrays.asList("-i", src, "-i", png,
                "-filter_complex", "[0:v][1:v]overlay=W-w-10:H-h-10[v]", "-map", "[v]", "-map", "0:a?",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "copy", dst), callback);
    }

    /**
     * Re-encodes with a key frame every interval frames.
     */
    public void setKeyFrame(String src, int interval, String dst, Callback callback) {
        encode(Arrays.asList("-i", src, "-map", "0:v:0", "-map", "0:a?",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-g", String.valueOf(interval), "-c:a", "copy", dst), callback);
    }

    private List<String> convertArgs(String src, int start, int length, String dst, int rotateOp, boolean mirror) {
        ArrayList<String> args = new ArrayList<>();
        String filter = rotateOp != -1 ? "transpose=" + rotateOp : "";
        if (mirror)
            filter += (filter.isEmpty() ? "" : ",") + "hflip";

        if (rotateOp != -1) {
            // The transpose works on the stored frames, so ffmpeg must not turn them itself. The
            // second, unused input keeps ffmpeg from copying the source's rotation tag onto the
            // turned output (players would turn it again).
            args.addAll(Arrays.asList("-noautorotate", "-ss", String.valueOf(start), "-t", String.valueOf(length), "-i", src,
                    "-f", "lavfi", "-i", "nullsrc=d=1",
                    "-filter_complex", "[0:v]" + filter + "[v];[1:v]nullsink", "-map", "[v]"));
        } else {
            args.addAll(Arrays.asList("-ss", String.valueOf(start), "-t", String.valueOf(length), "-i", src, "-map", "0:v:0"));
            if (mirror)
                args.addAll(Arrays.asList("-vf", filter));
        }
        args.addAll(Arrays.asList("-map", "0:a?", "-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p",
                "-c:a", "aac", dst));
        return args;
    }

    /**
     * Runs one ffmpeg command on a new HandlerThread, then reports its exit code.
     */
    private void encode(final List<String> args, final Callback callback) {
        start(new Runnable() {
            @Override
            public void run() {
                callback.complete(ffmpeg(args, callback));
            }
        });
    }

    private void start(Runnable job) {
        HandlerThread thread = new HandlerThread("VideoMixer");
        thread.start();
        new Handler(thread.getLooper()).post(job);
    }

    /**
     * Runs ffmpeg with args on the current thread, passing each printed line to callback.run, and
     * returns the exit code.
     */
    private int ffmpeg(List<String> args, final Callback callback) {
        ArrayList<String> cmd = new ArrayList<>(Arrays.asList(FFMPEG, "-y", "-hide_banner", "-loglevel", "error", "-stats"));
        cmd.addAll(args);
        final int[] exitValue = new int[1];
        ShellUtils.execute(cmd, new ShellUtils.ShellCallback() {
            @Override
            public void shellOut(String line) {
                callback.run(line);
            }

            @Override
            public void processComplete(int code) {
                exitValue[0] = code;
            }
        });
        return exitValue[0];
    }

    public interface Callback {
        void complete(int result);

        void run(String line);
    }
}
