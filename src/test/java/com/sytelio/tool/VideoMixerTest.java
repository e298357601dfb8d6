/*
 * Tests VideoMixer's ffmpeg-backed steps on clips that ffmpeg generates in a temporary folder.
 * Each step reports through a Callback: progress lines to run and a result code to complete.
 * Recorder queues the codes so a test can wait for each one. The steps covered are cutting a clip
 * and extracting square frames, extracting audio as WAV, building a clip from frames with or
 * without sound, and overlaying a watermark.
 */
package com.sytelio.tool;

import static com.sytelio.Media.duration;
import static com.sytelio.Media.ffmpeg;
import static com.sytelio.Media.streams;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoMixerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Collects what a VideoMixer call reports. */
    private static class Recorder implements VideoMixer.Callback {
        /**
         * A blocking queue, so await can wait for codes while they arrive from another thread.
         */
        final LinkedBlockingQueue<Integer> codes = new LinkedBlockingQueue<>();
        final List<String> lines = new ArrayList<>();

        @Override
        public void complete(int result) {
            codes.add(result);
        }

        @Override
        public synchronized void run(String line) {
            lines.add(line);
        }

        /** Waits for the next n completion codes. */
        List<Integer> await(int n) throws Exception {
            List<Integer> got = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                // Waits up to 120 seconds for each code; a missing completion fails with a message
                // instead of hanging the test.
                Integer code = codes.poll(120, TimeUnit.SECONDS);
                assertTrue("no completion", code != null);
                got.add(code);
            }
            return got;
        }
    }

    /** A 2-second 640x360 clip, with a sine tone when sound is true. */
    private String clip(String name, boolean sound) throws Exception {
        String path = new File(tmp.getRoot(), name).getPath();
        List<String> args = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i", "testsrc=size=640x360:rate=30:duration=2"));
        if (sound)
            args.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=duration=2"));
        args.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", path));
        ffmpeg(args.toArray(new String[0]));
        return path;
    }

    @Test
    public void cutClipGivesSquareFramesFromOneWithParsableProgress() throws Exception {
        String cut = new File(tmp.getRoot(), "foreground.mp4").getPath();
        Recorder r = new Recorder();
        // Going by the duration check below, the 0 and 1 arguments give a cut of about one second
        // that keeps its sound.
        new VideoMixer(context).cutVideo(clip("src.mp4", true), 0, 1, cut, r);
        assertEquals(Arrays.asList(0), r.await(1));
        assertEquals(1.0f, duration(cut), 0.1f);
        assertTrue(streams(cut).contains("audio"));

        File dir = new File(context.getCacheDir(), "background_buffer");
        dir.mkdirs();
        // A leftover frame is planted before extraction; afterwards the folder holds exactly 30
        // files, so old frames are cleared first.
        assertTrue(new File(dir, "image-099.png").createNewFile());
        r = new Recorder();
        new VideoMixer(context).extractImagesFromVideo(cut, 30.0f, "background_buffer", true, false, false, r);
        assertEquals(Arrays.asList(0), r.await(1));
        // One second at 30 frames per second gives 30 frames, numbered 001 to 030.
        assertEquals(30, dir.list().length);
        // The 640x360 source comes out as 320x320 frames.
        assertEquals("video,320,320", streams(new File(dir, "image-001.png").getPath()));
        assertTrue(new File(dir, "image-030.png").exists());

        // MovieMakingActivity's parse of a progress line.
        String last = null;
        for (String line : r.lines)
            if (line.contains("frame=") && line.contains("fps="))
                last = line;
        // The count starts 7 characters after frame= and ends at fps=, with spaces removed. For
        // example, frame=   30 fps=0.0 gives 30.
        assertEquals(30f, Float.parseFloat(last.substring(last.indexOf("frame=") + 7, last.indexOf("fps=")).replace(" ", "")), 0f);
    }

    @Test
    public void audioComesOutAsWavAndAClipWithoutAudioFails() throws Exception {
        String wav = new File(tmp.getRoot(), "foreground.wav").getPath();
        Recorder r = new Recorder();
        new VideoMixer(context).extractAudioFromVideo(clip("sound.mp4", true), 1, wav, r);
        assertEquals(Arrays.asList(0), r.await(1));
        assertEquals("audio", streams(wav));
        // The audio is taken from the sound clip with the argument 1, and the WAV lasts about 1
        // second.
        assertEquals(1.0f, duration(wav), 0.05f);

        r = new Recorder();
        new VideoMixer(context).extractAudioFromVideo(clip("silent.mp4", false), 1, wav + "2", r);
        // A clip with no audio stream completes with a nonzero code instead of never calling back.
        assertNotEquals(0, (int) r.await(1).get(0));
    }

    @Test
    public void framesBecomeASquareClipWithSoundThenTakeTheWatermark() throws Exception {
        File frames = tmp.newFolder("result_buffer");
        String pattern = frames + "/image-%03d.png";
        // Thirty 320x320 frames follow the image-%03d.png pattern that createClipByImages is
        // given.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x320:rate=30:duration=1", pattern);
        String wav = new File(tmp.getRoot(), "final_audio.wav").getPath();
        ffmpeg("-f", "lavfi", "-i", "sine=duration=1", wav);
        String logo = new File(tmp.getRoot(), "logo.png").getPath();
        ffmpeg("-f", "lavfi", "-i", "color=red:size=40x20", "-frames:v", "1", logo);

        String prefinal = new File(tmp.getRoot(), "prefinal.mp4").getPath();
        Recorder r = new Recorder();
        new VideoMixer(context).createClipByImages(new ArrayList<>(Arrays.asList(wav)), new ArrayList<String>(), prefinal, 320, pattern, r);
        // Building from frames reports two completions, first 888 and then 0, and removes its
        // intermediate .video.mp4 file.
        assertEquals(Arrays.asList(888, 0), r.await(2));
        assertEquals("video,320,320\naudio", streams(prefinal));
        assertFalse(new File(prefinal + ".video.mp4").exists());

        String dst = new File(tmp.getRoot(), "final.mp4").getPath();
        r = new Recorder();
        // Overlaying the 40x20 logo keeps the 320x320 size and the audio stream.
        new VideoMixer(context).overlayVideo(prefinal, logo, dst, r);
        assertEquals(Arrays.asList(0), r.await(1));
        assertEquals("video,320,320\naudio", streams(dst));

        // Without sound the encoded frames alone become the clip.
        String mute = new File(tmp.getRoot(), "mute.mp4").getPath();
        r = new Recorder();
        new VideoMixer(context).createClipByImages(new ArrayList<String>(), new ArrayList<String>(), mute, 320, pattern, r);
        // With an empty audio list the same two codes come back, but the clip has only the video
        // stream.
        assertEquals(Arrays.asList(888, 0), r.await(2));
        assertEquals("video,320,320", streams(mute));
    }
}
