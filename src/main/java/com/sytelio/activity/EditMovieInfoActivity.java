/*
 * Lets the user name, describe and preview a finished movie, then save it and offer sharing.
 * onCreate builds a custom action-bar header and the form. initView prefills the name and
 * description and loads the clip at the application's final_dest_path into the VideoView, whose
 * prepared callback records the MediaPlayer and duration. The play button toggles playback through
 * PlayAsync, which is handed the handler and runnable that restore the play icon. Finish validates
 * the fields, requests write-storage permission if needed, then saveVideo stores the returned
 * gallery path, marks the video saved and runs SaveInternalTask, which copies a thumbnail, inserts
 * a record and, on success, opens ShareDialog.
 */
package com.sytelio.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.customview.DialogHelper;
import com.sytelio.customview.DialogHelperInterface;
import com.sytelio.customview.LoadingView;
import com.sytelio.dialog.OneButtonDialog;
import com.sytelio.dialog.ShareDialog;
import com.sytelio.dialog.TwoButtonDialog;
import com.sytelio.tool.CommonFunction;
import com.sytelio.tool.GoogleAnalyticsManager;
import com.sytelio.tool.IoUtils;
import com.sytelio.tool.PlayAsync;
import com.sytelio.tool.Utils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the click listener for back, next, play and finish; onClick dispatches by comparing view
 * identity, so only those exact instances are handled.
 */
public class EditMovieInfoActivity  extends SherlockFragmentActivity implements View.OnClickListener {
    private static final String TAG = "EditMovieInfoActivity";
    private ImageButton btnBack;
    private Button btnFinish, btnNext;
    private EditText txt_name, txt_desc;
    private TextView txtTitle;
    private ImageButton btnPlay;
    private View frameLayout;
    private VideoView videoView;
    private ProgressBar progressBar;
    /**
     * Cached in initView and used only to size the play button.
     */
    private int screenWidth;
    /**
     * Milliseconds from VideoView.getDuration, set in onPrepared; stays 0 if play is pressed
     * before the clip is prepared.
     */
    private long duration;
    private TwoButtonDialog twoBtnDialog;
    /**
     * Set true by saveVideo; onBackPressed skips the unsaved-changes prompt while it is true and
     * clears it on exit.
     */
    private boolean videoSaved = false;
    private CheckBox cb_publicVideo;
    /**
     * Mirrors the public-video checkbox through its change listener.
     */
    private boolean isPublic = false;
    private boolean saved = false;
    /**
     * Captured in onPrepared and null until then; passed to every PlayAsync.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Toggled by the play button and cleared again by runnable when playback ends.
     */
    private boolean isPlaying = false;

    private Handler handler = new Handler();

    /**
     * Handed with handler to PlayAsync so the icon and isPlaying are reset through the handler
     * created with this activity.
     */
    Runnable runnable = new Runnable()
    {
        public void run()
        {
            btnPlay.setImageResource(R.drawable.play);
            isPlaying = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_movie_info);
        SyteLioApplication.getInstance().changeLanguage(SyteLioApplication.currentLanguage);
        GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Go to page", "Clip Movie", "");
        initHeader();
        initView();
    }

    @Override
    public void onBackPressed() {
        Log.d("Tests", "onBackPressed: ");
        // Unsaved: the OK action finishes the activity, the cancel action only dismisses the
        // dialog and stays.
        if (!videoSaved){
            twoBtnDialog =  new TwoButtonDialog(this, getResources().getString(R.string.warning_not_save), getResources().getString(R.string.ok), getResources().getString(R.string.cancel), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    twoBtnDialog.dismiss();
                    finish();
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    twoBtnDialog.dismiss();
                }
            });
        }
        else {
            // Cleared before finishing so the flag does not carry into a later check.
            videoSaved = false;
            finish();
        } 
    }

    public void setVideoSaved(boolean videoSaved) {
        this.videoSaved = videoSaved;
    }


    @Override
    public void onClick(View v) {
        if(btnBack == v) {
            onBackPressed();
        }else if(v == btnPlay) {
            // Pausing only flips the icon and pauses the view; no PlayAsync is cancelled here.
            if (isPlaying) {
                btnPlay.setImageResource(R.drawable.play);
                isPlaying = false;

                videoView.pause();

            }else {
                btnPlay.setImageResource(R.drawable.stop);
                isPlaying = true;

                // Each start launches a new PlayAsync with 0 and duration twice; how it seeks or
                // stops is decided inside PlayAsync.
                new PlayAsync(handler, runnable, btnPlay, videoView, progressBar, 0, duration, duration, mediaPlayer).execute();

            }

        }else if(v == btnFinish) {
            // fieldChecking shows its own warning dialog when it returns false.
            if (fieldChecking()) {
                Log.d(TAG, "onClick: ");
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Request code 2 must match the case in onRequestPermissionsResult, which
                    // calls saveVideo once granted.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2);
                }else {
                    saveVideo();
                }
            }
        }
    }

    /**
     * Order matters: savedPath must be set before UploadFilm because the task reads it in
     * doInBackground and onPostExecute; videoSaved is set before the insert finishes, so back
     * exits without prompting even if the insert fails.
     */
    protected void saveVideo() {
        savedPath = CommonFunction.saveVideoToGarllery(SyteLioApplication.getInstance().final_dest_path);

        setVideoSaved(true);
        UploadFilm();
    }

    /**
     * Created only after a successful insert.
     */
    ShareDialog dialog;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                // An empty grantResults array, as when the request is interrupted, is treated as
                // denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Log.e(TAG, "onRequestPermissionsResult - Granted");
                    saveVideo();
                } else {
                    Log.e(TAG, "onRequestPermissionsResult - Denied");
                    // Denial shows an informational dialog with empty actions; nothing is saved
                    // until the user taps finish again and grants access.
                    DialogHelper.showDialog(EditMovieInfoActivity.this, getString(R.string.app_name), getString(R.string.grand_write_external_storage_permission), getString(R.string.ok), false, new DialogHelperInterface() {
                        @Override
                        public void positiveAction() {

                        }

                        @Override
                        public void negativeAction() {

                        }
                    });
                }
                // Other request codes get no handling beyond the superclass call.
                return;
        }
    }

    /**
     * btnNext is given the click listener but hidden, and onClick has no branch for it, so it does
     * nothing.
     */
    public void initHeader() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View v = getLayoutInflater().inflate(R.layout.actionbar_edit_header, null);

        txtTitle = (TextView) v.findViewById(R.id.actionBarTitle);
        txtTitle.setText(R.string.new_movie_info);
        btnBack = (ImageButton) v.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnNext = (Button) v.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        btnNext.setVisibility(View.INVISIBLE);

        getSupportActionBar().setCustomView(v);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setScreenOriatationPortrait();
    }

    /**
     * Portrait gives the preview a square area whose height equals the screen width and shows the
     * action bar; landscape lets it fill the parent and hides the bar.
     */
    private void setScreenOriatationPortrait() {
        if(Utils.isScreenOriatationPortrait(this)) {
            frameLayout.getLayoutParams().height = Utils.getScreenWidth();
            getSupportActionBar().show();
        } else {

            frameLayout.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
            getSupportActionBar().hide();
        }
    }

    public void initView() {
        screenWidth = Utils.getScreenWidth();

        btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        videoView = (VideoView) findViewById(R.id.videoView);
        frameLayout = findViewById(R.id.frameLayout);
        progressBar = (ProgressBar) findViewById(R.id.Progressbar);


        btnFinish = (Button) findViewById(R.id.btn_finish);
        txt_name = (EditText) findViewById(R.id.txt_name);

        Calendar cal = Calendar.getInstance();

        // Name is the username, a localized label, a space and the current time in pattern "HH:mm,
        // dd-MM-yyyy".
        txt_name.setText(SyteLioApplication.getInstance().userInfo.username+ getResources().getString(R.string.user_movie_name) +" " + new SimpleDateFormat("HH:mm, dd-MM-yyyy").format(Calendar.getInstance().getTime()));
        txt_desc = (EditText) findViewById(R.id.txt_desc);
        String currentTime = DateFormat.getDateTimeInstance().format(cal.getTime());
        // Description is the optional source name plus a space, the locale's date-time and the app
        // name; with no source name it starts directly with the date-time.
        String desc = !TextUtils.isEmpty(SyteLioApplication.getInstance().material_src_name)?SyteLioApplication.getInstance().material_src_name+" ":"";
        desc = desc+currentTime+" "+getResources().getString(R.string.app_name);
        if(SyteLioApplication.currentLanguage == SyteLioApplication.LanguageType.ENG) {
            // Replace CJK year/month/day markers with dashes for English
            desc = desc.replace("年", "-").replace("月", "-").replace("日", "");
        }
        txt_desc.setText(desc);

        cb_publicVideo = (CheckBox) findViewById(R.id.cb_publicVideo);
        cb_publicVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isPublic = isChecked;
            }
        });


        btnFinish.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        String playPath = SyteLioApplication.getInstance().final_dest_path;
        // Same height rule as setScreenOriatationPortrait, without toggling the action bar.
        if(Utils.isScreenOriatationPortrait(this)) {
            frameLayout.getLayoutParams().height = Utils.getScreenWidth();
        } else {
            frameLayout.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
        }

        initVideoView(playPath);
        // Square play button one eighth of the screen width, e.g. 1080 px wide gives 135 px.
        int w = screenWidth/8;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btnPlay.getLayoutParams();
        params.height = w;
        params.width = w;
        btnPlay.setLayoutParams(params);
    }

    @SuppressLint("NewApi")
    public void initVideoView(String playPath) {

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Kept so PlayAsync can work with the player directly.
                mediaPlayer = mp;
                duration = videoView.getDuration();
            }
        });
        Uri uri = Uri.parse(playPath);
        // A failure to set the URI is only printed; the view then has nothing to play and duration
        // stays 0.
        try {
            videoView.setVideoURI(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Positions the clip at 10 ms without starting playback.
        videoView.seekTo(10);
    }


    /**
     * Path returned by saveVideoToGarllery; stored in the database record and passed to
     * ShareDialog.
     */
    String savedPath;

    /**
     * Name and description are read here on the UI thread and handed to the task, so edits made
     * while it runs are not saved.
     */
    public void UploadFilm() {
        // The loading view is shown before execute and hidden in onPostExecute.
        SaveInternalTask task = new SaveInternalTask(txt_name.getText().toString(), txt_desc.getText().toString());
        LoadingView.showLoading(this);
        task.execute();
    }

    /**
     * Runs the thumbnail copy and database insert off the UI thread and reports success as the
     * Boolean result.
     */
    private class SaveInternalTask extends AsyncTask<Void, Void, Boolean> {

        String name;
        String desc;

        SaveInternalTask(String name, String desc) {
            this.name = name;
            this.desc = desc;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            File thumbDir = new File(SyteLioApplication.getInstance().final_thumbnail_path);
            try {
                File[] files = thumbDir.listFiles();
                // Takes the first entry the thumbnail directory lists as the thumbnail source;
                // listFiles gives no ordering. A missing or empty directory throws here: the save fails.
                File tF = new File(files[0].getAbsolutePath());

                // Timestamped name down to milliseconds keeps separate saves from overwriting each
                // other's thumbnail; only this name is stored, the file lives in the cache
                // directory.
                String thumbnailName = new SimpleDateFormat("yyyyMMddHH:mm:ss.SSS").format(new Date())+".png";
                File newThumbF = new File(SyteLioApplication.getInstance().getCacheDir(), thumbnailName);
                IoUtils.copy(tF, newThumbF);

                // The task reports the insert's result.
                boolean success = SyteLioApplication.getInstance().getDbUtils().insertMyWork(name, desc, savedPath, thumbnailName);
                Log.d(TAG, "save internal result: "+success);
                return success;
            } catch (Exception e) {
                LoadingView.hideLoading();
                Log.d(TAG, "save internal fail", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean res) {
            LoadingView.hideLoading();
            // On false, nothing beyond hiding the loading view happens, and videoSaved remains
            // true.
            if (res != null && res) {
                dialog = new ShareDialog(EditMovieInfoActivity.this, savedPath, 0, "my film");
                dialog.show();
            }
        }
    }

    /**
     * Checks the name first, so only the first empty field is reported; whitespace-only text
     * passes because the test is equality with the empty string.
     */
    public boolean fieldChecking() {
        boolean flag = false;
        String warning = "";
        if (txt_name.getText().toString().equals("")) {
            warning = getResources().getString(R.string.movie_name);
        } else if (txt_desc.getText().toString().equals("")) {
            warning = getResources().getString(R.string.movie_desc);
        } else {
            flag = true;
        }

        if (!flag) {
            // Message is the "please enter" prefix followed by the missing field's label.
            oneBtnDialog = new OneButtonDialog(this,
                    getResources().getString(R.string.warning_please_enter)
                            + warning, getResources().getString(R.string.back),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            oneBtnDialog.dismiss();
                        }
                    });
        }

        return flag;
    }

    /**
     * Held in a field so the anonymous listener can dismiss the same dialog instance.
     */
    OneButtonDialog oneBtnDialog;


}
