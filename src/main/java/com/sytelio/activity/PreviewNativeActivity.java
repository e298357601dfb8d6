/*
 * Lets the user pick a video from the device's media store as the first or second clip of a movie.
 * onStart checks the read-external-storage permission. Once the permission is granted, either
 * already or through onRequestPermissionsResult, prepareView loads the layout, header and video
 * list, and initView wires up the grid, the ScalableVideoView and the play button. A tapped item's
 * path goes into the application, as material_src_path or movie_src_path depending on the
 * isSecondClip extra, and the item is loaded for preview. Next opens CutFgMovieActivity or
 * CutBgMovieActivity. currentItem survives recreation through onSaveInstanceState and onCreate.
 */
package com.sytelio.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.adapter.DisplayVideoAdapter;
import com.sytelio.adapter.LocalVideoInfo;
import com.sytelio.customview.DialogHelper;
import com.sytelio.customview.DialogHelperInterface;
import com.sytelio.tool.PlayAsync;
import com.sytelio.tool.Utils;
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.util.ArrayList;
import java.util.List;

public class PreviewNativeActivity extends SherlockFragmentActivity implements View.OnClickListener {
	private ImageButton 			         	mBtnBack;
	private ImageButton 					    mBtnPlay;
	private Button 						        mBtnNext;
	
	private static final String TAG = "PreviewNativeActivity";
	private ScalableVideoView                   mVideoView;
	private ProgressBar 					    progressBar;
	private TextView						    mTxtTitle;
	private GridView						    mGridView;
	private View 							    mContainerView;
	private MediaPlayer 					    mediaPlayer;
	private DisplayVideoAdapter 			    mDisplayVideoAdpapter;

	private int 							    mScreenWidth;
	private int 						        mScreenHeight;
	
	private boolean 					        isPlaying 		    = false;
	/**
	 * Set from the isSecondClip intent extra in initView; it decides which application path a pick
	 * fills and which cutting screen Next opens.
	 */
	private boolean 						    isSecondClip		= false;
	/**
	 * Filled by getVideoThumnail, newest first, and shared with the grid adapter, which is built
	 * on this same list object.
	 */
	private List<LocalVideoInfo> 				mVideoList			= new ArrayList<LocalVideoInfo>();
	/**
	 * Index of the chosen video, updated on each tap, saved in onSaveInstanceState and restored in
	 * onCreate, so a recreated activity previews the same position.
	 */
	private int 						        currentItem 	= 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		if (savedInstanceState != null)
			currentItem = savedInstanceState.getInt("currentItem");

	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");

		super.onStart();

		// onStart runs each time the activity becomes visible, so while the permission is held,
		// prepareView and its media store scan run again on every start.
		int permissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE);

		// check if the read external storage permission is granted and prompt it if not
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			// Request code 1 is the only code that onRequestPermissionsResult handles.
			ActivityCompat.requestPermissions(
					this,
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					1);
		} else
			prepareView();

	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					Log.e(TAG, "onRequestPermissionsResult - Granted");
					prepareView();
				}
				else
				{
					// inform the user that the read external storage permission was denied
					Log.e(TAG, "onRequestPermissionsResult - Denied");

					// The dialog's single button finishes the activity; without the permission
					// prepareView never runs, so no list is built.
					DialogHelper.showDialog(

							this,
							getString(R.string.app_name),
							getString(R.string.grand_read_external_storage_permission),
							getString(R.string.ok),
							false,
							new DialogHelperInterface() {
								@Override
								public void positiveAction() {
									finish();
								}

								@Override
								public void negativeAction() {

								}
							});
				}
				return;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration i_NewConfig) {
		super.onConfigurationChanged(i_NewConfig);
		
		setScreenOriatationPortrait();
	}
	
	/**
	 * In portrait the video frame is as tall as the screen is wide and the action bar is shown; in
	 * landscape the frame fills the parent and the action bar is hidden. This needs the layout
	 * that prepareView sets.
	 */
	private void setScreenOriatationPortrait(){
		FrameLayout frameLayout = (FrameLayout)findViewById(R.id.frameLayout);
		
		if (Utils.isScreenOriatationPortrait(this)) {
			frameLayout.getLayoutParams().height = Utils.getScreenWidth();
			
			getSupportActionBar().show();
		} else {
			frameLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			
			getSupportActionBar().hide();
		}
	}
	
	/**
	 * Loads the video into the ScalableVideoView and prepares it with MyOnPreparedListener. On
	 * completion the player is kept and the play icon comes back. Any exception, such as an
	 * unreadable file, is only printed.
	 */
	public void initVideoView(int position, String videoUrl) {
        try
        {
            Uri uri = Uri.parse(videoUrl);
            mVideoView.setDataSource(this, uri);
            mVideoView.prepare(new MyOnPreparedListener());

            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer = mp;
                    mBtnPlay.setImageResource(R.drawable.play);
                    isPlaying = false;
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}

	public class MyOnPreparedListener implements MediaPlayer.OnPreparedListener {

		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.d("video", "onPrepared");
			
			try
			{	
				isPlaying = true;
				mediaPlayer = mp;


				new PlayAsync(handler, runnable, mBtnPlay, progressBar, 0,
						mVideoView.getDuration(), mVideoView.getDuration(),
						mediaPlayer).execute();	
				mBtnPlay.setImageResource(R.drawable.stop);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void initView() {

		progressBar = (ProgressBar) findViewById(R.id.Progressbar);
		mGridView = (GridView) findViewById(R.id.choose_gridview);
		mContainerView = findViewById(R.id.container);
		
		mVideoView = (ScalableVideoView) findViewById(R.id.choose_videoView);
		
		// Once laid out, keep the video view at a 9:16 width to height ratio
		mVideoView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// The listener removes itself first so the new layout params don't trigger it
				// again; e.g. a laid-out height of 1080 gives a width of 1080 * 9 / 16 = 607 after
				// integer division.
				mVideoView.removeOnLayoutChangeListener(this);
				int height = v.getHeight();
				mVideoView.setLayoutParams(new RelativeLayout.LayoutParams(height * 9 / 16, height));
			}
		});
		
		// Before the first layout, the height is taken as the screen width and the width as 9/16
		// of that.
		mVideoView.setLayoutParams(new RelativeLayout.LayoutParams(Utils.getScreenWidth() * 9 / 16, Utils.getScreenWidth()));
		mBtnPlay = (ImageButton) findViewById(R.id.choose_btnPlay);
		mBtnPlay.setOnClickListener(this);
		mScreenWidth = Utils.getScreenWidth();
		mScreenHeight = Utils.getScreenHeight();

		// Square play button an eighth of the screen width on each side, e.g. 135 pixels on a
		// 1080-pixel-wide screen.
		int btnWidth = mScreenWidth / 8;
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mBtnPlay.getLayoutParams();
		param.height = btnWidth;
		param.width = btnWidth;
		mBtnPlay.setLayoutParams(param);
		mDisplayVideoAdpapter = new DisplayVideoAdapter(this, mVideoList);
		mGridView.setAdapter(mDisplayVideoAdpapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// A second clip sets movie_src_path, a first clip sets material_src_path. Only the
				// first clip's pick starts anew with initMovieMaking().
				currentItem = position;

				if (isSecondClip) {
					SyteLioApplication.getInstance().movie_src_path = mVideoList.get(position).getVideoUrl();
				} else {
					SyteLioApplication.getInstance().initMovieMaking();
					SyteLioApplication.getInstance().material_src_path = mVideoList.get(position).getVideoUrl();
				}
				
				// The adapter is told about the selection before the clip is loaded for preview.
				mDisplayVideoAdpapter.setCurrentSelect(position);
				initVideoView(position,mVideoList.get(position).getVideoUrl());

			}
		});
		
		Intent intent = getIntent();
		
		if (intent != null)
		{
			// isSecondClip is read here, after the tap listener is set but before the automatic
			// preview below, which depends on it.
			if (intent.hasExtra("isSecondClip"))
                isSecondClip = intent.getBooleanExtra("isSecondClip", false);
		}
		// The remembered item, if the phone still has it, is previewed and its path stored without
		// a tap, so Next works immediately.
		if (currentItem >= mVideoList.size())
			return;
		initVideoView(currentItem, mVideoList.get(currentItem).getVideoUrl());

		if (isSecondClip) {
			SyteLioApplication.getInstance().movie_src_path = mVideoList.get(currentItem).getVideoUrl();
		} else {
			SyteLioApplication.getInstance().material_src_path = mVideoList.get(currentItem).getVideoUrl();
		}
	}

	public void initHeader() {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		View view = getLayoutInflater().inflate(R.layout.actionbar_edit_header,
				null);
		mTxtTitle = (TextView) view.findViewById(R.id.actionBarTitle);
		mTxtTitle.setText(getResources().getString(R.string.choose_metrial));
		mBtnBack = (ImageButton) view.findViewById(R.id.btnBack);
		mBtnBack.setOnClickListener(this);
		mBtnNext = (Button) view.findViewById(R.id.btnNext);
		mBtnNext.setOnClickListener(this);
		getSupportActionBar().setCustomView(view);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnPlay) {
			if (isPlaying) {
				mBtnPlay.setImageResource(R.drawable.play);
				isPlaying = false;
				mVideoView.pause();
			} else {
				mBtnPlay.setImageResource(R.drawable.stop);
				isPlaying = true;
				// Playing again starts a new PlayAsync over the full duration, using the player
				// kept from onPrepared or onCompletion.
				new PlayAsync(handler, runnable, mBtnPlay, progressBar, 0,
						mVideoView.getDuration(), mVideoView.getDuration(),
						mediaPlayer).execute();
			}
		} else if (mBtnNext == v && !mVideoList.isEmpty()) {
			// With no video listed there is nothing to cut.
			Intent intent = null;
			// Resets cameraId to 0 before either cutting screen opens.
			SyteLioApplication.getInstance().cameraId = 0;
			
			if (isSecondClip)
			{
				intent = new Intent(this, CutBgMovieActivity.class);
			}
			else
			{	
				intent = new Intent(this, CutFgMovieActivity.class);
			}
			
			this.startActivity(intent);
		} else if (mBtnBack == v) {
			finish();
		}
	}

	/**
	 * Rebuilds mVideoList from the external video table, one entry per row, ordered by DATE_ADDED
	 * descending. For each path a MediaMetadataRetriever reads the duration, width, height and
	 * rotation as strings. If that fails, the entry is still added with only its URL set. The
	 * retriever is released in finally, and a failed release or close is only printed.
	 */
	public void getVideoThumnail() {
		ContentResolver testcr = getContentResolver();
	    String[] projection = {
	            MediaStore.Video.Media.DATA
	    };
	 
	    mVideoList.clear();
	    Cursor videocursor = testcr.query(
	    		  MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
	              null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
	    videocursor.moveToFirst();
	    for(int i = 0; i < videocursor.getCount(); i++) {
	    	LocalVideoInfo localVideoInfo = new LocalVideoInfo();
	    	String videoUrl = videocursor.getString(videocursor.getColumnIndex(MediaStore.Video.Media.DATA));
	    	localVideoInfo.setVideoUrl(videoUrl);
	    	MediaMetadataRetriever mediaMetadataRetriever = null;
	    	try
	    	{
		    	mediaMetadataRetriever = new MediaMetadataRetriever();
		    	mediaMetadataRetriever.setDataSource(this, Uri.parse(videoUrl));
		    	String videoDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		    	String videoWidth =  mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH); 
		    	String videoHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		    	String videoDegree = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		    					    	
		    	localVideoInfo.setVideoDegree(videoDegree);
				localVideoInfo.setVideoDuration(videoDuration);
				localVideoInfo.setVideoWidth(videoWidth);
				localVideoInfo.setVideoHeight(videoHeight);
	    	}
	    	catch (Exception exp)
	    	{
	    		exp.printStackTrace();
	    	}
	    	finally
	    	{
	    		try { mediaMetadataRetriever.release(); } catch (Exception e) { e.printStackTrace(); }
	    	}

	    	mVideoList.add(localVideoInfo);
	        videocursor.moveToNext();
	    }
	    try
	    {
	    	videocursor.close();
	    }
	    catch (Exception e) 
	    {
			e.printStackTrace();
		}
	}

	/**
	 * Handed to PlayAsync together with handler; when run it puts back the play icon and clears
	 * isPlaying, the same state the pause branch of onClick sets.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			mBtnPlay.setImageResource(R.drawable.play);
			isPlaying = false;
		}
	};
	private Handler handler = new Handler();

	/**
	 * Keeps currentItem so onCreate can restore it after recreation.
	 */
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("currentItem", currentItem);
	}
	
	/**
	 * The order matters here. getVideoThumnail must fill mVideoList before initView builds the
	 * adapter and reads currentItem, and setScreenOriatationPortrait needs frameLayout from the
	 * content view set first.
	 */
	protected void prepareView()
	{
		Log.d(TAG, "setContentView()");
        setContentView(R.layout.activity_choose_material);

		Log.d(TAG, "initHeader()");
        initHeader();

		Log.d(TAG, "getVideoThumnail()");
		getVideoThumnail();

		Log.d(TAG, "initView()");
		initView();

		Log.d(TAG, "setScreenOriatationPortrait()");
        setScreenOriatationPortrait();

		Log.d(TAG, "end prepareView()");
    }
}
