/*
 * Sets up a camera recording screen once the camera and record-audio runtime permissions are both
 * held, then lays out its preview and controls for the current orientation. Permissions are
 * requested one at a time, camera first; each grant re-checks the other and either requests it or
 * calls launchRecordActivity, and a denial shows a dialog whose OK finishes the activity.
 * launchRecordActivity inflates the layout, applies the current language, binds the shared view
 * fields in initView and runs the orientation layout, which sizes the preview area and then places
 * the controls for portrait or landscape.
 */
package com.sytelio.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.customview.CameraPreview;
import com.sytelio.customview.DialogHelper;
import com.sytelio.customview.DialogHelperInterface;
import com.sytelio.tool.Utils;
import com.sprylab.android.widget.TextureVideoView;

/**
 * Holds the view references and layout logic shared by recording screens; a subclass must
 * implement onNext and can override initView, which runs after setContentView and before the first
 * layout pass in setScreenOriatationPortrait.
 */
public abstract class RecordMovieActivity extends SherlockFragmentActivity {

    public static final String TAG = "RecordMovieActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Request code 3: camera permission, 4: record audio permission
    @Override
    protected void onStart() {
        super.onStart();
        // Only one request is made per call, so at most one system permission dialog is pending
        // and its answer arrives in onRequestPermissionsResult. With both permissions held,
        // launchRecordActivity runs on every start, so the layout is inflated and bound again each
        // time the activity becomes visible.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    3);
        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    4);
        } else {
            launchRecordActivity();
        }
    }

    /**
     * Order matters: setContentView must come first so initView can find the views, and initView
     * must finish before setScreenOriatationPortrait, which reads mPreview, cameraFrameLayout and
     * childVideoView and would throw a NullPointerException on unbound fields.
     */
    protected void launchRecordActivity() {
        setContentView(R.layout.activity_record_movie);
        SyteLioApplication.getInstance().changeLanguage(SyteLioApplication.currentLanguage);
        initView();
        setScreenOriatationPortrait();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Requests are chained so both orders reach launchRecordActivity: a camera grant checks
        // audio and an audio grant checks camera. An empty grantResults array, which the platform
        // returns when a request is interrupted, takes the denial branch.
        switch (requestCode) {
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "onRequestPermissionsResult - Granted camera");
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                4);
                    } else {
                        launchRecordActivity();
                    }
                } else {
                    Log.e(TAG, "onRequestPermissionsResult - Denied camera");
                    // The recording screen is never shown without the permission: OK in this
                    // dialog finishes the activity and the negative action does nothing.
                    DialogHelper.showDialog(this, getString(R.string.app_name),
                            getString(R.string.grand_camera), getString(R.string.ok), false, new DialogHelperInterface() {
                                @Override
                                public void positiveAction() {
                                    finish();
                                }

                                @Override
                                public void negativeAction() {

                                }
                            });
                }
                break;
            }
            case 4: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "onRequestPermissionsResult - Granted audio");
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA},
                                3);
                    } else {
                        launchRecordActivity();
                    }
                } else {
                    Log.e(TAG, "onRequestPermissionsResult - Denied audio");
                    DialogHelper.showDialog(this, getString(R.string.app_name),
                            getString(R.string.grand_record_audio), getString(R.string.ok), false, new DialogHelperInterface() {
                                @Override
                                public void positiveAction() {
                                    finish();
                                }

                                @Override
                                public void negativeAction() {

                                }
                            });
                }
                break;
            }
        }
    }

    protected abstract void onNext();

    /**
     * View references bound in initView; they stay null until both permissions are granted and
     * launchRecordActivity has run, so the layout methods below must not be called before that.
     */
    protected FrameLayout cameraFrameLayout;

    protected Button btnTakeFilm;
    protected Button btnChangeCamera;
    protected Button btnChangeOrientation;
    protected Button btnDelay;

    protected FrameLayout timerCounterLayout;
    protected ImageView timerCounterImageView;
    /**
     * Taken from the image view's drawable in initView; the cast throws ClassCastException unless
     * the layout gives timerCounterImageView an AnimationDrawable.
     */
    protected AnimationDrawable timerCounterAnimation;

    protected TextView current_duration_textview;

    protected CameraPreview mPreview;
    protected TextureVideoView childVideoView;

    protected RelativeLayout recorderLayout;
    protected ImageButton btnMute;
    protected TextView txt_sound;
    protected ProgressBar progressBar;

    /**
     * Binds each shared field by id from the inflated layout; an id absent from
     * activity_record_movie leaves its field null, and a view of another type fails the cast.
     */
    protected void initView() {
        cameraFrameLayout = (FrameLayout) findViewById(R.id.cameraFrameLayout);
        btnTakeFilm = (Button) findViewById(R.id.btnTakeFilm);
        btnChangeCamera = (Button) findViewById(R.id.btnChangeCamera);
        btnChangeOrientation = (Button) findViewById(R.id.btnChangeOrientation);
        btnDelay = (Button) findViewById(R.id.btnDelayBeforeStartRecord);

        timerCounterLayout = (FrameLayout) findViewById(R.id.timerCounterLayout);
        timerCounterImageView = (ImageView) findViewById(R.id.timerCounterImageView);
        timerCounterAnimation = (AnimationDrawable) timerCounterImageView.getDrawable();

        current_duration_textview = (TextView) findViewById(R.id.current_duration_textview);

        recorderLayout = (RelativeLayout) findViewById(R.id.recorderLayout);
        btnMute = (ImageButton) findViewById(R.id.btnMute);
        txt_sound = (TextView) findViewById(R.id.txt_sound);
        mPreview = (CameraPreview) findViewById(R.id.preview);
        childVideoView = (TextureVideoView) findViewById(R.id.childVideoView);

        progressBar = (ProgressBar) findViewById(R.id.Progressbar);
    }

    /**
     * Runs when the activity handles the configuration change itself instead of being recreated;
     * the full preview and control layout is redone so it matches the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setScreenOriatationPortrait();
    }


    /**
     * Applies the layout for whichever orientation is current: the preview area is sized first,
     * then portrait shows the action bar and uses setLayoutPortrait, while landscape hides it and
     * uses setLayoutLand.
     */
    public void setScreenOriatationPortrait() {
        Log.e(TAG, "screenWidth:  " + Utils.getScreenWidth()
                + "   screenHeight:" + Utils.getScreenHeight());
        setPreviewLayout();
        if (Utils.isScreenOriatationPortrait(this)) {
            getSupportActionBar().show();
            setLayoutPortrait();
        } else {
            getSupportActionBar().hide();
            setLayoutLand();
        }
    }

    /**
     * Sizes the preview and the overlay video with one shared centred LayoutParams and gives the
     * enclosing frame a 9:16 shape. In portrait with a screen width of 1080, the preview is 1080 *
     * 9 / 16 = 607 wide (integer division drops the .5) and 1080 tall, and the frame gets the same
     * 607 by 1080. Multiplying before dividing keeps the rounding to that single truncation.
     */
    public void setPreviewLayout() {
        if (Utils.isScreenOriatationPortrait(getApplicationContext())) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    Utils.getScreenWidth() * 9 / 16,
                    Utils.getScreenWidth(),
                    Gravity.CENTER);
            mPreview.setLayoutParams(layoutParams);
            // The frame's existing params are changed in place rather than replaced, so they keep
            // the type and rules given by its parent layout.
            cameraFrameLayout.getLayoutParams().height = Utils.getScreenWidth();
            cameraFrameLayout.getLayoutParams().width = Utils.getScreenWidth() * 9 / 16;
            childVideoView.setLayoutParams(layoutParams);
        } else {
            // In landscape the preview and overlay fill the whole screen, for example 1920 by
            // 1080, while the frame is as tall as the screen and 1080 * 9 / 16 = 607 wide.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    Utils.getScreenWidth(),
                    Utils.getScreenHeight(),
                    Gravity.CENTER);
            mPreview.setLayoutParams(layoutParams);
            cameraFrameLayout.getLayoutParams().height = Utils.getScreenHeight();
            cameraFrameLayout.getLayoutParams().width = Utils.getScreenHeight() * 9 / 16;
            childVideoView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Landscape puts the time box at the bottom of a left column and the sound, delay and record
     * controls in a right column, with widths from the record_land dimensions. The next and back
     * views and the side backgrounds are shown only here; their listeners are set again on each
     * call, replacing the previous ones. Fresh LayoutParams are built for each view because rules
     * added with addRule accumulate on one object, and reused portrait params would keep their
     * rules.
     */
    private void setLayoutLand() {
        View tv_land_next = findViewById(R.id.tv_land_next);
        tv_land_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNext();
            }
        });
        tv_land_next.setVisibility(View.VISIBLE);

        View img_land_back = findViewById(R.id.img_land_back);
        img_land_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        img_land_back.setVisibility(View.VISIBLE);

        findViewById(R.id.view_bg_left).setVisibility(View.VISIBLE);
        findViewById(R.id.view_bg_right).setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.record_land_left_bg), (int) getResources().getDimension(R.dimen.record_land_left_bg));
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // rl_time is made square, with side record_land_left_bg, and pinned to the bottom.
        findViewById(R.id.rl_time).setLayoutParams(layoutParams1);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.record_land_right_bg), RelativeLayout.LayoutParams.WRAP_CONTENT);
        // ll_sound takes its top and bottom edges from rl_time, so it lines up with the time box
        // on the right side.
        layoutParams2.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rl_time);
        layoutParams2.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_time);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        findViewById(R.id.ll_sound).setLayoutParams(layoutParams2);

        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.record_land_right_bg), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams3.addRule(RelativeLayout.BELOW, R.id.tv_land_next);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        findViewById(R.id.fl_delay_time).setLayoutParams(layoutParams3);


        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.record_button_width), (int) getResources().getDimension(R.dimen.record_button_height));
        // The left margin centres the button in the left column: with a 120 px column and an 80 px
        // button it is (120 - 80) / 2 = 20 px. getDimension returns pixels as a float, so the cast
        // to int comes after the division.
        layoutParams4.setMargins((int)((getResources().getDimension(R.dimen.record_land_left_bg)
                - getResources().getDimension(R.dimen.record_button_width))/2), 0, 0, 0);
        layoutParams4.addRule(RelativeLayout.ALIGN_TOP, R.id.fl_delay_time);
        btnChangeCamera.setLayoutParams(layoutParams4);

        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.record_button_width), (int) getResources().getDimension(R.dimen.record_button_height));
        layoutParams5.addRule(RelativeLayout.BELOW, R.id.btnChangeCamera);
        layoutParams5.addRule(RelativeLayout.ALIGN_LEFT, R.id.btnChangeCamera);
        // setMargins takes raw pixels, so this 20 is not scaled by screen density.
        layoutParams5.setMargins(0, 20, 0, 0);
        btnChangeOrientation.setLayoutParams(layoutParams5);
        btnChangeOrientation.setBackgroundResource(R.drawable.record_vertical_icon);

        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.record_land_right_bg), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams6.addRule(RelativeLayout.CENTER_VERTICAL);
        btnTakeFilm.setLayoutParams(layoutParams6);

    }

    /**
     * Portrait hides the landscape-only views with GONE so they take no space, puts the time box
     * at the top right, places the sound and delay controls against the recorder area, puts the
     * camera and orientation buttons at the right and centres the record button at the bottom.
     * Like the landscape method it builds new LayoutParams for each view so no landscape rule
     * carries over.
     */
    private void setLayoutPortrait() {
        Log.d("setLayoutPortrait", "setLayoutPortrait");

        findViewById(R.id.tv_land_next).setVisibility(View.GONE);
        findViewById(R.id.img_land_back).setVisibility(View.GONE);
        findViewById(R.id.view_bg_left).setVisibility(View.GONE);
        findViewById(R.id.view_bg_right).setVisibility(View.GONE);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins(0, 10, 10, 0);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        findViewById(R.id.rl_time).setLayoutParams(layoutParams1);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.recorderLayout);
        LinearLayout ll_sound = (LinearLayout) findViewById(R.id.ll_sound);
        ll_sound.setPadding(0, 0, 0, 30);
        ll_sound.setLayoutParams(layoutParams2);

        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams3.addRule(RelativeLayout.BELOW, R.id.recorderLayout);
        layoutParams3.setMargins(0, 20, 0, 0);
        findViewById(R.id.fl_delay_time).setLayoutParams(layoutParams3);


        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.record_button_width), (int) getResources().getDimension(R.dimen.record_button_height));
        layoutParams4.setMargins(0, 0, 20, 0);
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams4.addRule(RelativeLayout.ALIGN_TOP, R.id.fl_delay_time);
        btnChangeCamera.setLayoutParams(layoutParams4);

        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.record_button_width), (int) getResources().getDimension(R.dimen.record_button_height));
        layoutParams5.addRule(RelativeLayout.BELOW, R.id.btnChangeCamera);
        layoutParams5.addRule(RelativeLayout.ALIGN_LEFT, R.id.btnChangeCamera);
        layoutParams5.setMargins(0, 20, 0, 0);
        btnChangeOrientation.setLayoutParams(layoutParams5);
        // The orientation button's background is set here and in setLayoutLand, so it changes with
        // each layout switch.
        btnChangeOrientation.setBackgroundResource(R.drawable.record_horizontal);

        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams6.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btnTakeFilm.setLayoutParams(layoutParams6);
    }
}
