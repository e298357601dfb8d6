/*
 * Turns a background video and a foreground video into one square clip with mixed audio and a
 * watermark, while filling a pie progress indicator. The stages run as a chain, each started from
 * the completion of the one before: extract both videos' frames into cache folders, key out the
 * foreground's first-pixel colour, overlay those frames onto the material frames, mix the audio,
 * encode frames plus audio, then overlay the watermark. All stages share the `processing` field,
 * which holds the highest fraction shown so far. Each stage maps its own progress into its own
 * weight band, placed after the bands of earlier stages. Source and output paths come from the
 * application singleton.
 */
package com.sytelio.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.customview.LoadingView;
import com.sytelio.customview.ProgressIndicator;
import com.sytelio.tool.BitmapTool;
import com.sytelio.tool.IoUtils;
import com.sytelio.tool.SoundMixer;
import com.sytelio.tool.Utils;
import com.sytelio.tool.VideoMixer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MovieMakingActivity extends Activity {
    public static final String TAG = "MovieMakingActivity";

    /* -- UI -- */
    private TextView tv_precent;

    private ProgressIndicator progressIndicator;

    //============================================
    private Fragment fragment;

    /* -- Variables -- */
    public int combinedVideo = 0;
    /**
     * Expected frame count of the output, derived in onCreate; every stage divides its frame or
     * index by this to get the fraction done within its band.
     */
    public int maxFrame = 0;

    /**
     * Rotation metadata strings read from each source video; either stays null if the retriever
     * fails.
     */
    private String backgroundDegree;
    private String foregroundDegree;

    /**
     * Stage weights; they add up to 1.0, and each stage's band starts at the sum of the weights
     * before it, e.g. combineImage spans 0.60 to 0.75.
     */
    public float extractBackgroundPercent = 0.10f;
    public float extractForegroundPercent = 0.10f;
    public float editForegroundPercent = 0.4f;
    public float combineImagePercent = 0.15f;
    public float combineVideoPercent = 0.15f;
    public float combineAudioPercent = 0.05f;
    public float combineLogoPercent = 0.05f;

    /**
     * Set once combineVideo's progress stops increasing, after which further lines are counted in
     * the audio band rather than the video band.
     */
    boolean startAudio = false;
    //============================================

    private int screenWidth;

    int logoframe = 0;

    /**
     * RGB of the key colour, taken from pixel (0,0) of the first foreground frame.
     */
    private int[] replace_color = new int[3];
    /**
     * Offsets relative to red of the key colour: red itself, red minus green, red minus blue; e.g.
     * key (0,200,0) gives (0,-200,0).
     */
    private int[] color_diff = new int[3];

    /**
     * Side length in pixels used both for resizing background frames and for the encoded clip.
     */
    private int squareSize = 320;

    /**
     * Highest progress fraction reached so far; updates happen only when a new value exceeds it,
     * so the indicator never moves backwards.
     */
    private float processing = 0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_making);

        // Frames are extracted at 30 per second, so a timeRange of 10 gives maxFrame 300.
        maxFrame =SyteLioApplication.getInstance().timeRange * 30;

        Log.d(TAG, "onCreate: maxFrame=" + maxFrame);

        // Initialize activity
        initImage();
        // Must follow initImage, which sets screenWidth that the indicator's size is computed
        // from.
        initProgressBar();
        // Starts the whole processing chain; any exception it throws here is swallowed and the
        // screen stays on its current progress.
        try{
            extractBackgroundImage();
        }
        catch (Exception e){}
    }

    /**
     * Sizes the loading background to a square 80% of the screen width, e.g. 864 px on a 1080 px
     * wide screen.
     */
    public void initImage() {

        ImageView imageView = (ImageView)findViewById(R.id.loadingBG);

        screenWidth = Utils.getScreenWidth();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
        params.height =(int)(screenWidth * 0.8);
        params.width =(int)(screenWidth * 0.8);

        imageView.setLayoutParams(params);
    }

    /**
     * Binds the percent label and sizes the indicator to the same 80% square, drawn as a pie
     * starting at zero.
     */
    public void initProgressBar(){

        tv_precent = (TextView) findViewById(R.id.tv_precent);
        progressIndicator = (ProgressIndicator)findViewById(R.id.progress_indicator);
        ViewGroup.LayoutParams lps = progressIndicator.getLayoutParams();
        lps.height = lps.width = (int)(screenWidth * 0.8);
        progressIndicator.setLayoutParams(lps);

        progressIndicator.setPieStyle(true);
        progressIndicator.setBackgroundColor(getResources().getColor(R.color.progress_gray));
        progressIndicator.setForegroundColor(getResources().getColor(R.color.progress_orange));

        progressIndicator.setValue(0.f);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app visible, which popFinishNoti checks to decide whether a notification is
        // needed.
        SyteLioApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the app not visible, so a finish while paused posts a notification instead.
        SyteLioApplication.activityPaused();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /************************************************************************************************************************/

    public void extractBackgroundImage() {
        // The background video path from the application singleton feeds both the rotation lookup
        // and frame extraction.
        String destPath = SyteLioApplication.getInstance().movie_dest_path;
        Log.d(TAG, "extractBackgroundImage: destPath==" + destPath);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(this, Uri.parse(destPath));
            // Rotation is read first and the retriever released in finally, so a failed lookup
            // still lets extraction go ahead with a null degree.
            backgroundDegree = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        VideoMixer videoMixer = new VideoMixer(this);
        // Frames land in the cache folder background_buffer as image-001.png and up, which
        // editBackgroundImage reads by the same pattern.
        videoMixer.extractImagesFromVideo(destPath, 30.0f, "background_buffer", true, false, false, new VideoMixer.Callback() {

            @Override
            public void complete(int result) {
                // Foreground extraction starts only after background extraction reports
                // completion, whatever the result code.
                extractForegroundImage();
            }

            @Override
            public void run(String line) {
                // Progress lines look like "frame=  150 fps=30"; both markers must be present, or
                // the line is ignored.
                int frame_start = line.indexOf("frame=");
                int fps_start = line.indexOf("fps=");

                if(frame_start != -1 && fps_start != -1) {
                    // Takes the text between seven characters past "frame=" and "fps=", then drops
                    // spaces; for the line above this yields "150".
                    String sFrame = line.substring(frame_start + 7, fps_start).replace(" ", "");
                    float frame = Float.parseFloat(sFrame);

                    // With maxFrame 300, frame 150 gives 0.10 × 0.5 = 0.05, shown as 5%.
                    float percent = extractBackgroundPercent * (frame / maxFrame);
                    Log.i(TAG, "percent: " + percent);
                    if(percent > processing) {
                        processing = percent;

                        // The indicator value is set directly, while the text update is posted to
                        // the main looper.
                        progressIndicator.setValue(processing);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                tv_precent.setText((int)(processing * 100) +"%" );
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Mirrors extractBackgroundImage for the foreground video, writing to foreground_buffer and
     * then moving on to colour keying.
     */
    public void extractForegroundImage() {
        final String destPath = SyteLioApplication.getInstance().material_dest_path;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(this, Uri.parse(destPath));
            foregroundDegree = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        VideoMixer videoMixer = new VideoMixer(this);
        videoMixer.extractImagesFromVideo(destPath, 30.0f, "foreground_buffer", true, false, false, new VideoMixer.Callback() {

            @Override
            public void complete(int result) {
                taskEditForegroundImage();
            }

            @Override
            public void run(String line) {
                int frame_start = line.indexOf("frame=");
                int fps_start = line.indexOf("fps=");

                if(frame_start != -1 && fps_start != -1) {
                    String sFrame = line.substring(frame_start + 7, fps_start).replace(" ", "");
                    float frame = Float.parseFloat(sFrame);

                    // Offset by the background band, so this stage reports from 0.10 to 0.20.
                    float percent = extractForegroundPercent * (frame / maxFrame) + extractBackgroundPercent;
                    Log.i(TAG, "percent: " + percent);
                    if(percent > processing) {
                        processing = percent;

                        progressIndicator.setValue(processing);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                tv_precent.setText((int)(processing * 100) +"%" );
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Runs editForegroundImage on a fresh HandlerThread after 100 ms, then quits that thread's
     * looper once the work and everything it calls in turn have returned.
     */
    public void taskEditForegroundImage() {
        final HandlerThread thread = new HandlerThread("MyHandlerThread");
        thread.start();

        Handler handler = new Handler(thread.getLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editForegroundImage();
                // Quitting here ends the looper only after editForegroundImage returns, which
                // includes starting the next stage's own thread.
                thread.quit();
            }
        }, 100);
    }

    /**
     * Reads foreground frames numbered from 1 until the first missing file, makes key-coloured
     * pixels transparent, and saves them under movie_thumbnail_path with the same numbering.
     */
    public void editForegroundImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        final String destPath = SyteLioApplication.getInstance().movie_thumbnail_path;

        int index = 0;
        boolean set_color = false;

        Bitmap inBitmap = null;
        // The loop ends at the first index whose file cannot be decoded, so a gap in the numbering
        // stops the stage early.
        while( (inBitmap = BitmapFactory.decodeFile(String.format(getCacheDir() + "/foreground_buffer/image-%03d.png", index + 1), options)) != null) {
            Log.i(TAG, "editForegroundImage: " + index);
            // The key colour is sampled only once, from the first frame, and reused for every
            // later frame.
            if(!set_color) {
                int color = inBitmap.getPixel(0, 0);

                replace_color[0] = Color.red(color);
                replace_color[1] = Color.green(color);
                replace_color[2] = Color.blue(color);

                color_diff[0] = replace_color[0];
                color_diff[1] = replace_color[0] - replace_color[1];
                color_diff[2] = replace_color[0] - replace_color[2];

                set_color = true;
            }

            // BitmapTool builds the transparent copy from the key colour and offsets; the input
            // bitmap is not reused afterwards.
            Bitmap outBitmap = BitmapTool.adjustColorToTransparent(inBitmap, replace_color, color_diff);
            BitmapTool.saveBitmap(outBitmap, String.format(destPath + "/image-%03d.png", index + 1));

            // Both bitmaps are recycled each pass, so only one frame pair is held in memory at a
            // time.
            inBitmap.recycle();
            inBitmap = null;
            outBitmap.recycle();
            outBitmap = null;

            // Band from 0.20 to 0.60; index 150 of 300 gives 0.4 × 0.5 + 0.20 = 0.40.
            float percent = editForegroundPercent * ((float) index / maxFrame) + extractForegroundPercent + extractBackgroundPercent;
            Log.i(TAG, "percent :" + percent);
            if(percent > processing) {
                processing = percent;

                progressIndicator.setValue(processing);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        tv_precent.setText((int)(processing * 100) +"%" );
                    }
                });
            }

            index ++;
        }

        // Continues on this same worker thread by scheduling combineImage on another one.
        taskCombineImage();
    }

    /**
     * Resizes each background frame to a squareSize square, rotated by backgroundDegree, into
     * material_thumbnail_path; Float.valueOf needs a non-null numeric degree string.
     */
    public void editBackgroundImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        final String destPath = SyteLioApplication.getInstance().material_thumbnail_path;
        BitmapTool.createFolder(destPath);

        int index = 0;

        Bitmap inBitmap = null;
        // Same stop-at-first-missing rule as the foreground loop.
        while( (inBitmap = BitmapFactory.decodeFile(String.format(getCacheDir() + "/background_buffer/image-%03d.png", index + 1), options)) != null) {
            Bitmap outBitmap = BitmapTool.resizeBitmap(inBitmap, squareSize, Float.valueOf(backgroundDegree));
            BitmapTool.saveBitmap(outBitmap, String.format(destPath + "/image-%03d.png", index + 1));

            inBitmap.recycle();
            inBitmap = null;
            outBitmap.recycle();
            outBitmap = null;

            index ++;
        }

        // Calls combineImage directly, on the caller's thread.
        combineImage();
    }

    /**
     * Same delayed HandlerThread pattern as taskEditForegroundImage, for combineImage.
     */
    public void taskCombineImage() {
        final HandlerThread thread = new HandlerThread("MyHandlerThread");
        thread.start();

        Handler handler = new Handler(thread.getLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                combineImage();
                thread.quit();
            }
        }, 100);
    }

    /**
     * Overlays each keyed foreground frame onto the material frame with the same number and writes
     * the result under final_thumbnail_path.
     */
    public void combineImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        final String destPath = SyteLioApplication.getInstance().final_thumbnail_path;
        BitmapTool.createFolder(destPath);

        final String materialPath = SyteLioApplication.getInstance().material_thumbnail_path;
        final String moviePath = SyteLioApplication.getInstance().movie_thumbnail_path;

        // listFiles needs both folders to exist; the counts are read before any frame is combined.
        File file = new File(materialPath);
        int materialLength = file.listFiles().length;
        file = new File(moviePath);
        int movieLength = file.listFiles().length;

        // Writes the watermark and logo files now, so watermark_path is in place before
        // addWatermarkVideo reads it.
        copyLogoToCache();

        int index = 0;

        Bitmap inBitmap1 = null;
        Bitmap inBitmap2 = null;
        // Stops as soon as either side lacks a frame, so the output count equals the shorter of
        // the two sequences.
        while(true) {
            inBitmap1 = BitmapFactory.decodeFile(String.format(materialPath + "/image-%03d.png", index + 1), options);
            inBitmap2 = BitmapFactory.decodeFile(String.format(moviePath + "/image-%03d.png", index + 1), options);

            if(inBitmap1 == null || inBitmap2 == null)
                break;

            // The material frame is passed first and the keyed movie frame second to
            // BitmapTool.overlay.
            Bitmap outBitmap = BitmapTool.overlay(inBitmap1, inBitmap2);
            BitmapTool.saveBitmap(outBitmap, String.format(destPath + "/image-%03d.png", index + 1));

            outBitmap.recycle();
            outBitmap = null;

            // Band from 0.60 to 0.75.
            float percent = combineImagePercent * ((float) index / maxFrame) + extractForegroundPercent + extractBackgroundPercent + editForegroundPercent;
            Log.i(TAG, "combineImage percent: " + percent);
            if(percent > processing) {
                processing = percent;

                progressIndicator.setValue(processing);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        tv_precent.setText((int)(processing * 100) +"%" );
                    }
                });
            }

            index ++;
        }

        // Audio mixing follows on the same thread once all frames are written.
        combineAudio();
    }

    /**
     * Mixes whichever of the two soundtracks are flagged as present into final_audio_dest_path;
     * the list may hold zero, one or two paths.
     */
    public void combineAudio() {
        ArrayList<String> sourcePaths = new ArrayList<String>();

        // Movie sound
        if (SyteLioApplication.getInstance().have_movie_sound)
            sourcePaths.add(SyteLioApplication.getInstance().movie_audio_dest_path);

        // Material sound
        if (SyteLioApplication.getInstance().have_material_sound)
            sourcePaths.add(SyteLioApplication.getInstance().material_audio_dest_path);

        // Final sound
        String finalPath = SyteLioApplication.getInstance().final_audio_dest_path;

        SoundMixer soundMixer = new SoundMixer(this);
        soundMixer.combineAudio(sourcePaths, finalPath, new SoundMixer.SCallback() {
            @Override
            public void run(int index) {
                // Encoding starts when the mixer calls back, whatever index it passes.
                combineVideo();
            }
        });
    }

    /**
     * Gathers frames from image-001.png onward until one is missing, picks the audio track, and
     * encodes them into final_tmp_dest_path.
     */
    public void combineVideo() {
        ArrayList<String> imagePaths = new ArrayList<String>();

        // Reset so the 888 results of this run are counted from zero.
        combinedVideo = 0;

        String frameNamePattern =SyteLioApplication.getInstance().final_thumbnail_path + "/image-%03d.png";
        for(int index = 0;; index ++) {
            String path = String.format(frameNamePattern, index + 1);
            File file = new File(path);

            if(!file.exists())
                break;

            imagePaths.add(path);
        }

        ArrayList<String> audioPaths = new ArrayList<String>();

        // Both sounds present uses the mixed file; exactly one uses that source's own file;
        // neither leaves audioPaths empty.
        if(SyteLioApplication.getInstance().have_movie_sound || SyteLioApplication.getInstance().have_material_sound) {
            if(SyteLioApplication.getInstance().have_movie_sound && SyteLioApplication.getInstance().have_material_sound) {
                audioPaths.add(SyteLioApplication.getInstance().final_audio_dest_path);
            } else {
                if(SyteLioApplication.getInstance().have_movie_sound) {
                    audioPaths.add(SyteLioApplication.getInstance().movie_audio_dest_path);
                } else {
                    audioPaths.add(SyteLioApplication.getInstance().material_audio_dest_path);
                }
            }
        }

        String finalPath = SyteLioApplication.getInstance().final_tmp_dest_path;
        new VideoMixer(this).createClipByImages(audioPaths, imagePaths, finalPath, squareSize, frameNamePattern, new VideoMixer.Callback() {
            @Override
            public void complete(int result) {
                // A result of 888 only increments the counter; any other result starts
                // watermarking, but only when exactly one 888 came before it.
                if(result == 888) {
                    combinedVideo ++;
                } else {
                    if(combinedVideo == 1) {
                        Log.d(TAG, "combineVideo - (combinedVideo == 1)");
                        addWatermarkVideo();
                    }
                }
            }

            @Override
            public void run(String line) {
                int frame_start = line.indexOf("frame=");
                int fps_start = line.indexOf("fps=");

                if(frame_start != -1 && fps_start != -1) {
                    String sFrame = line.substring(frame_start + 7, fps_start).replace(" ", "");
                    float frame = Float.parseFloat(sFrame);

                    float percent;

                    // Audio band sits after the video band, from 0.95 to 1.00.
                    if(startAudio) {
                        percent = combineAudioPercent * (frame / maxFrame) + extractForegroundPercent + extractBackgroundPercent + editForegroundPercent + combineImagePercent + combineVideoPercent;

                        Log.i(TAG, "combineVideo percent :" + percent);
                    } else {
                        // Video band from 0.75 to 0.90.
                        percent = combineVideoPercent * (frame / maxFrame) + extractForegroundPercent + extractBackgroundPercent + editForegroundPercent + combineImagePercent;

                        Log.i(TAG, "combineVideo percent :" + percent);
                    }

                    if(percent > processing) {
                        processing = percent;

                        progressIndicator.setValue(processing);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                tv_precent.setText((int)(processing * 100) +"%" );
                            }
                        });
                    } else {
                        // The first line that does not raise progress switches all later lines to
                        // the audio band, e.g. when the frame count restarts.
                        startAudio = true;
                    }
                }
            }
        });
    }

    /**
     * Overlays the watermark image onto the temporary clip to produce final_dest_path, then closes
     * the screen.
     */
    public void addWatermarkVideo() {
        VideoMixer videoMixer = new VideoMixer(this);
        String inPath = SyteLioApplication.getInstance().final_tmp_dest_path;
        String watermark = SyteLioApplication.getInstance().watermark_path;
        String outPath = SyteLioApplication.getInstance().final_dest_path;

        videoMixer.overlayVideo(inPath, watermark, outPath, new VideoMixer.Callback() {
            @Override
            public void complete(int result) {

                // On completion, whatever the result, the loading view is hidden, a notification
                // may be posted, and RESULT_OK is returned to the caller.
                LoadingView.hideLoading();

                popFinishNoti();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void run(String line) {

                Log.i(TAG, "process icon " + line);
                int frame_start = line.indexOf("frame=");
                int fps_start = line.indexOf("fps=");

                if(frame_start != -1 && fps_start != -1) {
                    String sFrame = line.substring(frame_start + 7, fps_start).replace(" ", "");
                    float frame = Float.parseFloat(sFrame);

                    float percent = combineLogoPercent * (frame / maxFrame) + extractForegroundPercent + extractBackgroundPercent + editForegroundPercent + combineImagePercent + combineVideoPercent + combineAudioPercent;
                    Log.i(TAG, "combineVideo percent: " + percent);
                    // Final band from 0.95 to 1.00; the sum can go past 1, so it is clamped before
                    // display.
                    if(percent > processing) {
                        // Progress is a fraction, 1 means complete
                        if(percent > 1f)
                            percent = 1f;

                        processing = percent;

                        progressIndicator.setValue(processing);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                tv_precent.setText((int)(processing * 100) +"%" );
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Posts a completion notification only when the app is in the background, so a visible user
     * just sees the screen close.
     */
    public void popFinishNoti() {
        if (!SyteLioApplication.isActivityVisible()){
            // The flags bring an existing RecordMovieFgActivity to the front from outside an
            // activity task rather than stacking a new copy.
            Intent intentReDraw = new Intent(MovieMakingActivity.this, RecordMovieFgActivity.class);
            intentReDraw.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    |Intent.FLAG_ACTIVITY_SINGLE_TOP
                    |Intent.FLAG_ACTIVITY_NEW_TASK
                    |Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            // Vibrates 500 ms, pauses 250 ms, vibrates 500 ms, and flashes yellow 300 ms on and
            // 100 ms off; FLAG_ONE_SHOT lets the tap intent be used once.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.complete_produce_movie))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(PendingIntent.getActivity(MovieMakingActivity.this, 0, intentReDraw, PendingIntent.FLAG_ONE_SHOT))
                .setVibrate(new long[] {0, 500, 250, 500})
                .setLights(Color.YELLOW, 300, 100)
                .setAutoCancel(true);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Fixed id 0, so a new completion notice replaces any earlier one still showing.
            mNotificationManager.notify(0, mBuilder.build());
        }

    }

    /**
     * Copies the watermark and three language logo assets into their configured paths, overwriting
     * existing files.
     */
    public void copyLogoToCache() {
        AssetManager assetManager = getAssets();
        Log.d(TAG, "copyLogoToCache: ===" + new SyteLioApplication().getLangIndex());
        InputStream in = null;
        OutputStream out = null;

        try {
            in = assetManager.open("logo.png");

            // Each asset's streams are closed before the next pair is opened; only the last pair
            // is left for the finally block.
            File outFile = new File(SyteLioApplication.getInstance().watermark_path);
            out = new FileOutputStream(outFile);
            IoUtils.copy(in, out);
            in.close();
            out.close();

            in = assetManager.open("sytelio_logo_en.png");
            outFile = new File(SyteLioApplication.getInstance().logo_path_en);
            out = new FileOutputStream(outFile);
            IoUtils.copy(in, out);
            in.close();
            out.close();

            in = assetManager.open("sytelio_logo_tc.png");
            outFile = new File(SyteLioApplication.getInstance().logo_path_tc);
            out = new FileOutputStream(outFile);
            IoUtils.copy(in, out);
            in.close();
            out.close();

            in = assetManager.open("sytelio_logo_sc.png");
            outFile = new File(SyteLioApplication.getInstance().logo_path_sc);
            out = new FileOutputStream(outFile);
            IoUtils.copy(in, out);

        } catch(IOException e) {
            // Any failed open or copy skips the remaining assets; the message names logo.png
            // whichever asset failed.
            Log.e(TAG, "Failed to copy asset file: " + "logo.png", e);
        } finally {
            // Closes whichever streams are still open after an exception or after the last copy,
            // ignoring close errors.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
        }
    }
}
