/*
 * Mixes a list of audio files into one output file with sox on a short-lived HandlerThread and
 * reports the exit code through SCallback. Each combineAudio call starts its own thread, removes
 * any earlier output, runs the mix after 100 ms and then quits the thread.
 */
package com.sytelio.tool;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.util.ArrayList;

import net.sourceforge.sox.SoxController;

import org.ffmpeg.android.ShellUtils;

public class SoundMixer {
    Activity activity;


    public SoundMixer(Activity activity) {
        this.activity = activity;
    }

    /**
     * Deletes children before their directory, since File.delete fails on a non-empty directory.
     */
    public void DeleteRecursive(File f) {
        if (f.isDirectory())
            for (File child : f.listFiles())
                DeleteRecursive(child);
        f.delete();
    }

    /**
     * Mixes audios into outputPath with sox on a new background thread after 100 ms. callback
     * receives the code passed to processComplete, or -1 when sox cannot be run.
     */
    public void combineAudio(final ArrayList<String> audios, final String outputPath, final SCallback callback) {
        // One thread per call; it is quit at the end of the posted task so it does not linger.
        final HandlerThread ht = new HandlerThread("MyHandlerThread");
        ht.start();
        Handler mHandler = new Handler(ht.getLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                File appFilesDir = new File(activity.getApplicationContext().getApplicationInfo().dataDir);

                // Any existing file or directory at outputPath is removed before mixing.
                File oldOutput = new File(outputPath);
                if (oldOutput.exists())
                    DeleteRecursive(oldOutput);
                try {
                    SoxController sox = new SoxController(activity, appFilesDir, new ShellUtils.ShellCallback() {

                        @Override
                        public void shellOut(String arg0) {


                        }

                        @Override
                        public void processComplete(int arg0) {

                            callback.run(arg0);

                        }
                    });
                    sox.combineMix(audios, outputPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    // -1 marks that sox could not be set up or run, as opposed to a code from
                    // processComplete.
                    callback.run(-1);
                }
                // Runs after both success and failure, ending the looper once this single task is
                // done.
                ht.quit();
            }
        }, 100);

    }


    public interface SCallback {
        void run(int exitValue);
    }
}
