/*
 * Tests SoundMixer.combineAudio on sine WAVs that sox writes into a temporary folder. mix runs a
 * single call and blocks until its callback reports a code. The three cases are: two inputs mix
 * into one file as long as the longer, one input replaces whatever is at the output path (even a
 * directory), and no input still calls back, with a nonzero code and no output.
 */
package com.sytelio.tool;

import static com.sytelio.Media.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundMixerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a mono 44100 Hz sine of the given length and pitch with sox, for example 1 s at 440
     * Hz.
     */
    private String sine(String name, int seconds, int hz) throws Exception {
        String path = new File(tmp.getRoot(), name).getPath();
        run("sox", "-n", "-r", "44100", "-c", "1", path, "synth", "" + seconds, "sine", "" + hz);
        return path;
    }

    /** Runs combineAudio and returns the code its callback received. */
    private int mix(String output, String... inputs) throws Exception {
        // The latch and the one-element array carry the callback's code back to the test thread.
        final CountDownLatch done = new CountDownLatch(1);
        final int[] code = new int[1];
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        new SoundMixer(activity).combineAudio(new ArrayList<>(Arrays.asList(inputs)), output,
                new SoundMixer.SCallback() {
                    @Override
                    public void run(int port) {
                        code[0] = port;
                        done.countDown();
                    }
                });
        // The mix is posted 100 ms ahead on the paused clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Waits up to 30 seconds for the callback; a timeout fails the test instead of hanging it.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return code[0];
    }

    private String soxDuration(String path) throws Exception {
        // sox prints the duration in seconds with six decimals, so checks compare text such as
        // 2.000000.
        return run("sox", "--i", "-D", path);
    }

    @Test
    public void twoSoundsAreMixedIntoOneWavAsLongAsTheLonger() throws Exception {
        String out = new File(tmp.getRoot(), "final_audio.wav").getPath();
        // Inputs of 1 s and 2 s give a 2-second result, so the mix lasts as long as its longest
        // input.
        assertEquals(0, mix(out, sine("a.wav", 1, 440), sine("b.wav", 2, 660)));
        assertEquals("2.000000", soxDuration(out));
    }

    @Test
    public void oneSoundReplacesAnOldOutputEvenADirectory() throws Exception {
        File out = new File(tmp.getRoot(), "final_audio.wav");
        // Puts a directory, with a file inside, at the output path before mixing.
        assertTrue(new File(out, "stale").mkdirs());
        assertEquals(0, mix(out.getPath(), sine("a.wav", 1, 440)));
        assertEquals("1.000000", soxDuration(out.getPath()));
    }

    @Test
    public void noSoundStillCompletesWithAFailureCode() throws Exception {
        File out = new File(tmp.getRoot(), "final_audio.wav");
        assertNotEquals(0, mix(out.getPath()));
        assertTrue(!out.exists());
    }
}
