/*
 * Plays one time span of a MediaPlayer or VideoView and mirrors its progress on a ProgressBar.
 * onPreExecute seeks to startTime and starts playback, either directly on the VideoView or once
 * the MediaPlayer reports the seek done, and at that moment isPause flips to false. doInBackground
 * waits for that flip, publishes a percentage every 500 ms until the span is covered, resets the
 * bar to 0 and posts runnable to handler. onPostExecute then restores the play icon.
 */
package com.sytelio.tool;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.sytelio.R;

public class PlayAsync extends AsyncTask<Void, Integer, Void> {
    public static final String TAG = "PlayAsync";

    /**
     * Positions in milliseconds, as passed to seekTo; duration is the full media length and serves
     * as the 100% basis.
     */
    private long startTime, endTime, duration;
    private Handler handler;
    private Runnable runnable;
    private ProgressBar progressBar;
    private VideoView videoView = null;
    private MediaController.MediaPlayerControl childVideoView = null;
    /**
     * True until playback actually starts; written on the UI thread and polled by doInBackground,
     * hence volatile.
     */
    private volatile boolean isPause;
    private ImageButton btnPlay;
    private MediaPlayer mediaPlayer;
    /**
     * Tick length of the progress loop in ms; count in doInBackground assumes two ticks per
     * second.
     */
    private static final int sleepTime = 500;

    /**
     * Leaves videoView null, so mediaPlayer must be non-null here or onPreExecute dereferences the
     * null VideoView.
     */
    public PlayAsync(Handler handler, Runnable runnable, ImageButton btnPlay, ProgressBar progressBar,
                     long startTime, long endTime, long duration, MediaPlayer mediaPlayer) {
        this.startTime = 0;
        this.endTime = 9999;
        this.isPause = true;

        this.progressBar = progressBar;
        this.duration = duration;
        this.endTime = endTime;
        this.startTime = startTime;
        this.btnPlay = btnPlay;
        this.handler = handler;
        this.runnable = runnable;
        this.mediaPlayer = mediaPlayer;
    }

    public PlayAsync(Handler handler, Runnable runnable, ImageButton btnPlay,
                     VideoView videoView, ProgressBar progressBar,
                     long startTime, long endTime, long duration, MediaPlayer mediaPlayer) {
        this.startTime = 0;
        this.endTime = 9999;
        this.videoView = null;
        this.isPause = true;

        this.videoView = videoView;
        this.progressBar = progressBar;
        this.duration = duration;
        this.endTime = endTime;
        this.startTime = startTime;
        this.btnPlay = btnPlay;
        this.handler = handler;
        this.runnable = runnable;
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * Also starts childVideoView alongside the MediaPlayer once the seek completes.
     */
    public PlayAsync(Handler handler, Runnable runnable, ImageButton btnPlay,
                     VideoView videoView, MediaController.MediaPlayerControl childVideoView, ProgressBar progressBar,
                     long startTime, long endTime, long duration, MediaPlayer mediaPlayer) {
        this.startTime = 0;
        this.endTime = 9999;
        this.videoView = null;
        this.isPause = true;
        this.videoView = videoView;
        this.childVideoView = childVideoView;
        this.progressBar = progressBar;
        this.duration = duration;
        this.startTime = startTime;
        this.endTime = endTime;
        this.btnPlay = btnPlay;
        this.handler = handler;
        this.runnable = runnable;
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    protected void onPreExecute() {
        // Without a MediaPlayer the VideoView plays the range itself.
        if (mediaPlayer == null) {
            videoView.seekTo((int) startTime);
            videoView.start();
            isPause = false;
            return;
        }
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // Once playback has begun, later seek completions leave the player alone.
                if (isPause) {
                    if (!mediaPlayer.isPlaying())
                        mediaPlayer.start();
                    Log.e(TAG, "current： " + mediaPlayer.getCurrentPosition());

                    if (childVideoView != null)
                        childVideoView.start();
                    isPause = false;
                }
            }
        });
        // Playback starts from the listener above, so the seek is issued only after it is
        // registered.
        mediaPlayer.seekTo((int) startTime);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.e(TAG, "startTime: " + startTime + "   endTime: " + endTime + "   duration： " + duration);

        if (duration != 0)
            publishProgress((int) (startTime * 100 / duration));

        // Polls in 100 ms steps until playback has started, so the bar's timing begins with the
        // sound.
        do {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (isPause);

        // Number of 500 ms ticks in the span; e.g. startTime 1000 and endTime 4000 give
        // 3000*2/1000 = 6, so i runs 0 to 6.
        int count = (int) ((endTime - startTime) * 2) / 1000;
        // 不断对进度条进行更新
        int i = 0;
        do {
            if (duration != 0)
                publishProgress((int) (((startTime + (i * sleepTime)) * 100) / duration));

            // Stops early once elapsed ticks exceed the full media length.
            if (i * sleepTime > duration) {
                break;
            }
            i++;
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (i <= count);
        publishProgress(0);

        // Posted from the worker thread; runnable runs on handler's looper about 100 ms later.
        handler.postDelayed(runnable, 100);

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        System.out.println(values[0]);
        // With no ProgressBar the value is only printed.
        if (progressBar != null)
            progressBar.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // 恢复播放按钮图标
        btnPlay.setImageResource(R.drawable.play);
    }
}
