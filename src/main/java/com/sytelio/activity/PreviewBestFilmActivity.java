/*
 * Shows one film's details and video preview for the film id passed in the launching intent, and
 * lets a logged-in user like, dislike, favourite, share, save or start making a film from a picked
 * image. onCreate sends a view-count request, then a detail request whose GetFilmDetailListener
 * fills the text views and the vote and favourite state, and on the first load hands the video URL
 * to initVideoView. MyOnPreparedListener then keeps the MediaPlayer and pauses playback shortly
 * after it starts. A successful like triggers a fresh detail fetch that does not reload the video,
 * while a favourite response updates the UI directly. downloadVideo drives a FileLoader whose
 * completion and failure come back through the FileLoaderInterface callbacks.
 */
package com.sytelio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.customview.LoadingView;
import com.sytelio.dialog.LoginDialog;
import com.sytelio.dialog.OneButtonDialog;
import com.sytelio.dialog.PickMaterialDialog;
import com.sytelio.dialog.ShareDialog;
import com.sytelio.fileloader.FileLoader;
import com.sytelio.fileloader.FileLoaderInterface;
import com.sytelio.model.Film;
import com.sytelio.network.NetworkParam;
import com.sytelio.network.NetworkResponseListener;
import com.sytelio.network.NetworkSetting;
import com.sytelio.system.Constant;
import com.sytelio.system.JsonPaser;
import com.sytelio.system.JsonTag;
import com.sytelio.tool.CommonFunction;
import com.sytelio.tool.GoogleAnalyticsManager;
import com.sytelio.tool.PlayAsync;
import com.sytelio.tool.SingleMediaScanner;
import com.sytelio.tool.Utils;
import com.sytelio.tool.ViewSizeCalculator;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener: onClick tells the header, play, like, dislike, favourite
 * and make-film views apart by comparing references.
 */
public class PreviewBestFilmActivity extends SherlockFragmentActivity implements OnClickListener, FileLoaderInterface {
	public final static String TAG = "PreviewBestFilmActivity";
	
	/**
	 * Set only by a successful detail response; downloadVideo and didCompleteFileLoader read its
	 * id, so they need a loaded detail first.
	 */
	private Film film;
	private ImageButton btnBack, btnSearch;
	private ImageButton btnPlay;
	private VideoView videoView;
	private View frameLayout;
	/**
	 * Cached in initView and used there to size and place the play button.
	 */
	private int screenWidth;

	private ViewGroup lo_countLayout;
	private TextView tv_dislikeCount, tv_likeCount, tv_viewCount;
	private ProgressBar progressBar;

	/**
	 * Video length in milliseconds from the VideoView, read when the video is prepared and again
	 * each time play is pressed, then passed to PlayAsync.
	 */
	private int duration;
	/**
	 * The user's vote from the last detail response: 0 means disliked and 1 liked, per the
	 * listener's comments. onClick sends a like only from 0 or 2 and a dislike only from 1 or 2,
	 * so any other value blocks both.
	 */
	private int isLike;
	/**
	 * Refreshed from detail and favourite responses; a favourite tap sends the opposite of this
	 * value.
	 */
	private boolean isFavourite;

	private ViewGroup lo_likeDislikeFavourite, linear_like, linear_dislike, linear_favorite;
	private ImageView btn_like, btn_dislike, btn_favourite , mMakeFilmImg;

	private TextView tv_filmName;
	private TextView tv_film_description, txt_favorarite;

	private ShareDialog shareDialog;
	private PickMaterialDialog pickMaterialDialog;
	/**
	 * Read from the "filmId" extra and sent as film_id in every request; it stays 0 when the
	 * intent or the extra is absent.
	 */
	private int filmId = 0;
	
	public ImageButton getBtnSearch() {
		return btnSearch;
	}

	/**
	 * Null until MyOnPreparedListener stores the prepared player; it is handed to PlayAsync when
	 * play starts.
	 */
	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_film);
		initHeader();
		Intent intent = getIntent();
		if(intent != null){
			filmId = intent.getIntExtra("filmId", 0);
		}
		// Fires the view-count request first; its listener ignores success and reacts only to an
		// expired token.
		viewFilm();
		GoogleAnalyticsManager.getSharedInstance().sendAnalytics("View","Movie",Integer.toString(intent.getIntExtra("filmId", 0)));
		// true makes the detail response also load the video, and leaves the loading overlay up
		// until the video is prepared.
		getFilmDetail(true);
		initView();
		// Must follow initView, because it resizes frameLayout, which initView looks up.
		setScreenOriatationPortrait();
	}

	/**
	 * Replaces the action bar's home icon and title with a custom header holding a back button, a
	 * hidden search button and the best-film title.
	 */
	@SuppressLint("NewApi")
	public void initHeader(){
		// hide the home icon and title, show the custom header view instead
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		LayoutInflater inflator = getLayoutInflater();

		View v = inflator.inflate(R.layout.actionbar_header2, null);
		btnBack = (ImageButton) v.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnSearch = (ImageButton) v.findViewById(R.id.btnSearch);
		btnSearch.setVisibility(View.GONE);
		TextView tv = (TextView) v.findViewById(R.id.actionBarTitle);
		tv.setText(R.string.best_film);
		getSupportActionBar().setCustomView(v);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setScreenOriatationPortrait();

	}

	/**
	 * In portrait the frame height is set to the screen width, so a 1080-wide screen gets a
	 * 1080-tall square video area with the action bar shown. In landscape the frame fills its
	 * parent and the action bar is hidden.
	 */
	private void setScreenOriatationPortrait(){
		if(Utils.isScreenOriatationPortrait(this)){
			frameLayout.getLayoutParams().height = Utils.getScreenWidth();
			getSupportActionBar().show();
		}else{
			frameLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

			getSupportActionBar().hide();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();	
	}

	@Override
	public void onClick(View v) {
		if(v == btnBack){
			finish();
		}else if(v == btnSearch){
			Intent intent2 = new Intent("ShowSearchBar");
			sendBroadcast(intent2);
		}else if(v ==btnPlay){
			if(isPlaying){
				btnPlay.setImageResource(R.drawable.play);
				isPlaying = false;
				videoView.pause();
			}else{
				btnPlay.setImageResource(R.drawable.stop);
				isPlaying = true;
				duration = videoView.getDuration();
				new PlayAsync(handler, runnable, btnPlay, videoView, progressBar,0, duration, duration, mediaPlayer).execute();
			}
		}else if(v == linear_like){
			if(SyteLioApplication.getInstance().logined){
				// Sends a like only from the disliked or neither state, so a second like tap while
				// already liked does nothing.
				if(isLike == 0 || isLike == 2){
					GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Like","Movie",Integer.toString(filmId));
					likeFilm(1);
				}
			}else{
				// A logged-out user gets a warning dialog whose OK button dismisses it and opens
				// LoginActivity with type "login". The dialog is stored in a field so the inner
				// listener can reach it.
				oneButtonDialog = new OneButtonDialog(this, getResources().getString(R.string.warning_login), getResources().getString(R.string.ok), new View.OnClickListener(){
					public void onClick(View v) {
						oneButtonDialog.dismiss();
						Intent intent = new Intent(PreviewBestFilmActivity.this, LoginActivity.class);
						intent.putExtra("type", "login");
						startActivity(intent);
					}
				});
			}
		}else if(v == linear_dislike){
			if(SyteLioApplication.getInstance().logined){
				// Sends is_like=0 only from the liked or neither state.
				if(isLike == 1 || isLike == 2){
					GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Dislike","Movie",Integer.toString(filmId));
					likeFilm(0);
				}
			}else{
				oneButtonDialog = new OneButtonDialog(this, getResources().getString(R.string.warning_login), getResources().getString(R.string.ok), new View.OnClickListener(){
					public void onClick(View v) {
						oneButtonDialog.dismiss();
						Intent intent = new Intent(PreviewBestFilmActivity.this, LoginActivity.class);
						intent.putExtra("type", "login");
						startActivity(intent);
					}
				});
			}
		}else if(v == linear_favorite){
			if(SyteLioApplication.getInstance().logined){
				// Sends the opposite of the current favourite flag; the analytics event is
				// recorded only when adding.
				if(!isFavourite){
					GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Add to my collection","Movie",Integer.toString(filmId));
					favouriteFilm(true);
				}else{
					favouriteFilm(false);
				}
			}else{
				oneButtonDialog = new OneButtonDialog(this, getResources().getString(R.string.warning_login), getResources().getString(R.string.ok), new View.OnClickListener(){
					public void onClick(View v) {
						oneButtonDialog.dismiss();
						Intent intent = new Intent(PreviewBestFilmActivity.this, LoginActivity.class);
						intent.putExtra("type", "login");
						startActivity(intent);
					}
				});
			}
		}else if(v == mMakeFilmImg){
			// Unlike the vote buttons, a logged-out user is sent straight to LoginActivity with no
			// warning dialog.
			if (SyteLioApplication.getInstance().logined){
				pickMaterialDialog = new PickMaterialDialog(PreviewBestFilmActivity.this);
				pickMaterialDialog.setFragmentName(TAG);
			}else{
				Intent intent = new Intent(PreviewBestFilmActivity.this, LoginActivity.class);
				intent.putExtra("type", "login");
				this.startActivity(intent);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key does not finish the activity here; dispatchKeyEvent
		// handles that on key release.
		btnSearch.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code is RESULT_OK only if the user selects a material
		if (requestCode == Constant.RESULT_LOAD_MATERIAL && resultCode == Activity.RESULT_OK){
			// Resolves the picked content URI to a file path by reading the MediaStore DATA column
			// of the first result row.
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			
			// Resets the movie-making state before storing the picked image path, then opens
			// CutFgMovieActivity, which works from that state.
			SyteLioApplication.getInstance().initMovieMaking();
			SyteLioApplication.getInstance().material_src_path = picturePath;
			Intent intent = new Intent(PreviewBestFilmActivity.this, CutFgMovieActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Finishes on release of the back key but still passes the event on to super.
		if(event.getKeyCode()== KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_UP) {
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Handed to PlayAsync together with handler; when it runs, it restores the play icon and
	 * clears isPlaying.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			btnPlay.setImageResource(R.drawable.play);
			isPlaying = false;
		}
	};



	/**
	 * Flipped by the play button and cleared by runnable; it selects the pause or start branch in
	 * onClick.
	 */
	private boolean isPlaying = false;
	private Handler handler = new Handler();
	/**
	 * Replaced with a new Handler on every onPrepared call before the delayed pause is posted.
	 */
	private Handler handler2 = new Handler();

	/**
	 * Holds the token-expired dialog so its button listener can dismiss it; viewFilmListener and
	 * showTokenExpiredDialog both assign it.
	 */
	private OneButtonDialog dialog;

	/**
	 * Listener for viewFilm; only reacts to an expired token
	 */
	private NetworkResponseListener viewFilmListener = new NetworkResponseListener() {
		public void response(JSONObject json) {
			try{
				// A response without the success key throws JSONException, which is only logged.
				boolean success = json.getBoolean(JsonTag.Success);
				if(!success){
					if(!success){
						// The error message must equal "Token expired" exactly; any other failure
						// is ignored.
						if("Token expired".equals(json.getString(JsonTag.ErrorMsg))){
							dialog = new OneButtonDialog(PreviewBestFilmActivity.this, getResources().getString(R.string.warning_account_problem), getResources().getString(R.string.back), new View.OnClickListener(){
								public void onClick(View v) {
									CommonFunction.refreshLogoutData(PreviewBestFilmActivity.this);
									dialog.dismiss();
								}			
							});
						}	
					}			
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		
		// Network errors for the view-count request are ignored.
		public void error(String message) {
			
		}
	};
	
	
	private LoginDialog loginDialog;
	private OneButtonDialog oneButtonDialog;

	private NetworkResponseListener likeFilmListener = new NetworkResponseListener() {
		@Override
		public void response(JSONObject json) {
			try{
				// The overlay is hidden here and again in finally, so it closes even when parsing
				// throws.
				LoadingView.hideLoading();
				boolean isSuccess = json.getBoolean(JsonTag.Success);
				if(isSuccess){
					// Re-fetches with false so counts and vote colours refresh without restarting
					// the video; that fetch hides the overlay itself.
					getFilmDetail(false);
				}else{
					if(!isSuccess){
						if("Token expired".equals(json.getString(JsonTag.ErrorMsg))){
							showTokenExpiredDialog();
						}	
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}finally{
				LoadingView.hideLoading();
			}
		}

		@Override
		public void error(String message) {
			LoadingView.hideLoading();
		}
	};

	/**
	 * Shows a dialog whose button clears login data through CommonFunction.refreshLogoutData, then
	 * dismisses it.
	 */
	private void showTokenExpiredDialog(){
		dialog = new OneButtonDialog(this, getResources().getString(R.string.warning_account_problem), getResources().getString(R.string.back), new View.OnClickListener(){
			public void onClick(View v) {
				CommonFunction.refreshLogoutData(PreviewBestFilmActivity.this);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Handles the favourite response
	 */
	private NetworkResponseListener favouriteListener = new NetworkResponseListener() {
		@Override
		public void response(JSONObject json) {
			try{
				LoadingView.hideLoading();
				boolean isSuccess = json.getBoolean(JsonTag.Success);
				if(isSuccess){
					// The favourite state comes from the response, not from the value that was
					// sent, so the UI follows the server.
					isFavourite = json.getBoolean(JsonTag.IsFavourite);
					setFavouriteUI(isFavourite);
				}else{
					if(!isSuccess){
						if("Token expired".equals(json.getString(JsonTag.ErrorMsg))){
							showTokenExpiredDialog();
						}	
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}finally{
				LoadingView.hideLoading();
			}
		}

		@Override
		public void error(String message) {
			LoadingView.hideLoading();
		}
	};

	/**
	 * Sets the favourite icon, label colour and background to orange when favourite and to gray
	 * when not.
	 */
	private void setFavouriteUI(boolean isFavourite){
		if(isFavourite){
			btn_favourite.setImageResource(R.drawable.favourite);
			txt_favorarite.setTextColor(getResources().getColor(R.color.orange));
			linear_favorite.setBackgroundResource(R.drawable.orange_blank_button);	
		}else{
			btn_favourite.setImageResource(R.drawable.favourite_light_gray);
			txt_favorarite.setTextColor(getResources().getColor(R.color.gray));
			linear_favorite.setBackgroundResource(R.drawable.gray_blank_button);
		}
	}

	@SuppressLint("NewApi")
	public void initView() {
		screenWidth = Utils.getScreenWidth();
		videoView = (VideoView) findViewById(R.id.videoView);

		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		frameLayout = findViewById(R.id.frameLayout);
		progressBar = (ProgressBar) findViewById(R.id.Progressbar);
		btnPlay.setOnClickListener(this);
		
		// The play button's side is an eighth of the screen width, and a left margin of width
		// minus size puts it against the right edge. For example, width 1080 gives a 135 px button
		// with a 945 px margin.
		int buttonSize = screenWidth/8;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)btnPlay.getLayoutParams();
		params.setMargins(screenWidth - buttonSize, 0, 0, 0);
		
		params.height = buttonSize;
		params.width = buttonSize;
		btnPlay.setLayoutParams(params);


		tv_filmName = (TextView) findViewById(R.id.tv_filmName);
		tv_film_description = (TextView) findViewById(R.id.tv_film_description);
		float ratio = ViewSizeCalculator.getScreenRatio(this);
		// When ViewSizeCalculator reports a ratio below 1.4, the description is limited to a
		// single line.
		if(ratio < 1.4f){
			tv_film_description.setSingleLine(true);
		}
		lo_countLayout = (ViewGroup) findViewById(R.id.lo_countlayout);
		lo_countLayout.setVisibility(View.VISIBLE);
		tv_likeCount = (TextView) findViewById(R.id.tv_likeCount);
		tv_dislikeCount = (TextView) findViewById(R.id.tv_dislikeCount);
		tv_viewCount = (TextView) findViewById(R.id.tv_viewCount);
		lo_likeDislikeFavourite = (ViewGroup) findViewById(R.id.lo_likeDislikeFavourite);
		lo_likeDislikeFavourite.setVisibility(View.VISIBLE);
		btn_like = (ImageView) findViewById(R.id.btn_like);
		btn_like.setOnClickListener(this);
		btn_dislike = (ImageView) findViewById(R.id.btn_dislike);
		btn_dislike.setOnClickListener(this);
		btn_favourite = (ImageView) findViewById(R.id.btn_favourite);
		btn_favourite.setOnClickListener(this);
		mMakeFilmImg = (ImageView)findViewById(R.id.img_make_film);
		mMakeFilmImg.setOnClickListener(this);
		txt_favorarite = (TextView) findViewById(R.id.txt_favourite);
		linear_like = (ViewGroup) findViewById(R.id.linear_like);
		linear_like.setOnClickListener(this);
		linear_dislike = (ViewGroup) findViewById(R.id.linear_dislike);
		linear_dislike.setOnClickListener(this);
		linear_favorite = (ViewGroup) findViewById(R.id.linear_favorite);
		linear_favorite.setOnClickListener(this);
	}

	/**
	 * The token is added only when logged in, so the details can also be fetched anonymously. Each
	 * call creates a new listener that carries its own isInitVideo flag.
	 */
	private void getFilmDetail(boolean isInitVideo){
		ArrayList<NetworkParam> params = new ArrayList<NetworkParam>();
		if(SyteLioApplication.getInstance().logined){
			params.add(new NetworkParam("token", SyteLioApplication.getInstance().accountToken));
		}
		params.add(new NetworkParam("film_id", filmId + ""));
		
		Log.d(TAG, "getFilmDetail: ");
		LoadingView.showLoading(this);
		NetworkSetting.sendRequest(params, NetworkSetting.PATH_GET_FILM, this, new GetFilmDetailListener(isInitVideo));
	}

	/**
	 * Sends the token without checking login; onClick checks login before calling this.
	 */
	private void likeFilm(int isLike){
		ArrayList<NetworkParam> params = new ArrayList<NetworkParam>();
		params.add(new NetworkParam("token", SyteLioApplication.getInstance().accountToken));
		params.add(new NetworkParam("film_id", filmId + ""));
		params.add(new NetworkParam("is_like", isLike+""));
		Log.d(TAG, "likeFilm: ");
		LoadingView.showLoading(this);
		NetworkSetting.sendRequest(params, NetworkSetting.PATH_LIKE_FILM, this, likeFilmListener);
	}

	private void favouriteFilm(boolean isFavourite){
		ArrayList<NetworkParam> params = new ArrayList<NetworkParam>();
		params.add(new NetworkParam("token", SyteLioApplication.getInstance().accountToken));
		params.add(new NetworkParam("film_id", filmId + ""));
		params.add(new NetworkParam("is_favourite", isFavourite+""));
		Log.d(TAG, "favouriteFilm: ");
		LoadingView.showLoading(this);
		NetworkSetting.sendRequest(params, NetworkSetting.PATH_FAVOURITE_FILM, this, favouriteListener);
	}

	/**
	 * No loading overlay is shown here, which matches viewFilmListener never hiding one.
	 */
	private void viewFilm(){
		ArrayList<NetworkParam> params = new ArrayList<NetworkParam>();
		params.add(new NetworkParam("film_id", filmId + ""));
		if(SyteLioApplication.getInstance().logined){
			params.add(new NetworkParam("token", SyteLioApplication.getInstance().accountToken));
		}
		Log.d(TAG, "viewFilm: ");
		NetworkSetting.sendRequest(params, NetworkSetting.PATH_VIEW_FILM, this, viewFilmListener);
	}

	/**
	 * Downloads the video, then shares or saves it
	 */
	public void downloadVideo(String url,String userObject) {
		// Files go into a SyteLio folder on external storage, which is created if it is missing.
		File dir = new File(Environment.getExternalStorageDirectory(),"SyteLio");
		if (!dir.exists()) {
			dir.mkdir();
		}
		FileLoader fileLoader = new FileLoader();
		fileLoader.context = this;
		fileLoader.url = url;
		// The save name is the URL part after PATH_DOMAIN plus "upload/film/video/"; for example,
		// a URL ending "upload/film/video/abc.mp4" is saved as SyteLio/abc.mp4.
		String[] splitUrl = url.split(NetworkSetting.PATH_DOMAIN + "upload/film/video/");
		fileLoader.saveFilename = dir+ "/" + splitUrl[1];	
		fileLoader.fileLoaderInterface = this;
		File file = new File(fileLoader.saveFilename);
		// If the file already exists, a share request opens ShareDialog at once and a save request
		// only shows the saved toast. Otherwise it downloads, and userObject tells
		// didCompleteFileLoader what to do.
		if(file.exists() && "share".equals(userObject)){
			shareDialog = new ShareDialog(PreviewBestFilmActivity.this, fileLoader.saveFilename,film.getId(),"best film");
			shareDialog.show();
		}else{
			if(file.exists() && "save".equals(userObject)){
				Toast.makeText(PreviewBestFilmActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_LONG).show();
			}else{
				fileLoader.download();
				fileLoader.userObject = userObject;
			}
		}
	}

	@Override
	public void downloadProgress(int process) {
	}

	@Override
	public void didCompleteFileLoader(FileLoader fileLoader) {
		// Hides the overlay and acts on the stored userObject: "save" shows a toast and "share"
		// opens ShareDialog. In both cases the file path is then passed to SingleMediaScanner.
		LoadingView.hideLoading();
		String obj = (String) fileLoader.userObject;
		if("save".equals(obj)){
			Toast.makeText(PreviewBestFilmActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_LONG).show();
		}else if("share".equals(obj)){
			shareDialog = new ShareDialog(PreviewBestFilmActivity.this, fileLoader.filePath,film.getId(),"best film");
			shareDialog.show();
		}
		new SingleMediaScanner(PreviewBestFilmActivity.this, fileLoader.filePath);
	}

	@Override
	public void didFailFileLoader(FileLoader fileLoader) {
		// Any download failure hides the overlay and shows the network error text.
		LoadingView.hideLoading();
		Toast.makeText(PreviewBestFilmActivity.this, getResources().getString(R.string.error_network_title), Toast.LENGTH_LONG).show();
	}	

	@SuppressLint("NewApi")
	public void initVideoView(String uriPath) {
		videoView.stopPlayback();
		videoView.setOnPreparedListener(new MyOnPreparedListener());
		Uri uri = Uri.parse(uriPath);
		try{
			videoView.setVideoURI(uri);
			videoView.seekTo(10);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * One instance per detail request; isInitVideo decides whether the response loads the video or
	 * just hides the overlay.
	 */
	private class GetFilmDetailListener implements NetworkResponseListener{
		private boolean isInitVideo = false;
		GetFilmDetailListener(boolean isInitVideo){
			this.isInitVideo = isInitVideo;
		}
		public void response(JSONObject json) {
			try {
				boolean success = json.getBoolean(JsonTag.Success);
				if(success){
					film = JsonPaser.getFilmWithToken(json);
					tv_filmName.setText(film.getName());
					tv_likeCount.setText(film.getLikeCount() + "");
					tv_dislikeCount.setText(film.getUnlikeCount() + "");
					tv_viewCount.setText(film.getViewCount() + "");
					// Removes every literal "null" substring from the description, not just a
					// description that is entirely "null".
					tv_film_description.setText(film.getDescription().replace("null", ""));

					isFavourite = film.isFavourite();
					isLike = film.isLike();
					// Name and counts are shown for everyone, but vote colours and favourite
					// styling are applied only for a logged-in user.
					if(SyteLioApplication.getInstance().logined){
						setFavouriteUI(film.isFavourite());
						if(film.isLike() == 0){
							// the user disliked the film
							tv_dislikeCount.setTextColor(PreviewBestFilmActivity.this.getResources().getColor(R.color.orange));
							btn_dislike.setImageResource(R.drawable.dislike);
							btn_like.setImageResource(R.drawable.like_light_gray);
							tv_likeCount.setTextColor(PreviewBestFilmActivity.this.getResources().getColor(R.color.gray));
						}else if(film.isLike() == 1){
							// the user liked the film
							btn_dislike.setImageResource(R.drawable.dislike_light_gray);
							tv_dislikeCount.setTextColor(PreviewBestFilmActivity.this.getResources().getColor(R.color.gray));
							btn_like.setImageResource(R.drawable.like);
							tv_likeCount.setTextColor(PreviewBestFilmActivity.this.getResources().getColor(R.color.orange));
						}else{
							btn_like.setImageResource(R.drawable.like_light_gray);
							btn_dislike.setImageResource(R.drawable.dislike_light_gray);
							tv_likeCount.setTextColor(PreviewBestFilmActivity.this.getResources().getColor(R.color.gray));
							tv_dislikeCount.setTextColor(PreviewBestFilmActivity.this.getResources().getColor(R.color.gray));
							// In the neither-vote branch the favourite background is set again
							// from the film, repeating what setFavouriteUI just set.
							linear_favorite.setBackgroundResource(film.isFavourite() ? R.drawable.orange_blank_button : R.drawable.gray_blank_button);
						}
					}
					// When the video is being initialised, the overlay is left for
					// MyOnPreparedListener to hide.
					if(isInitVideo){
						initVideoView(film.getVideo());
					}else{
						LoadingView.hideLoading();
					}
				}else{
					LoadingView.hideLoading();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				LoadingView.hideLoading();
			}
			finally{
				// Logs the raw response on every path, including parse failures.
				Log.d(TAG, "response: " + json);
			}
		}

		@Override
		public void error(String message) {
			Log.d(TAG, "error: " + message);
			LoadingView.hideLoading();
		}
	}

	/**
	 * Stores the prepared player, starts it and posts a pause 100 ms later, so a brief moment
	 * plays and then stops on a frame. It then hides the overlay and records the duration.
	 */
	private class MyOnPreparedListener implements OnPreparedListener {
		public void onPrepared(MediaPlayer mp) {
			mediaPlayer = mp;
			handler2 = new Handler();
			handler2.postDelayed(new Runnable() {
				@Override
				public void run() {
					videoView.pause();
				}
			}, 100);
			mp.start();
			LoadingView.hideLoading();
			duration = videoView.getDuration();
		}
	}
}
