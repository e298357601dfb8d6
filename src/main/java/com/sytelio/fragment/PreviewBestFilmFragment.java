/*
 * Shows one film. onCreateView asks the server to record a view and to send the film's details,
 * then inflates the layout and binds its views. The detail response fills in the texts, sets the
 * like and favourite state that onClick reads, and prepares a square video preview. Like and
 * favourite taps post to the server, and on success the details are fetched again so counts and
 * icons come from the new response. Share and save download the video into a folder on external
 * storage, and the loader callbacks then show a toast or a share dialog.
 */
package com.sytelio.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.actionbarsherlock.app.SherlockFragment;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.activity.LoginActivity;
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
import com.sytelio.system.JsonPaser;
import com.sytelio.system.JsonTag;
import com.sytelio.tool.CommonFunction;
import com.sytelio.tool.GoogleAnalyticsManager;
import com.sytelio.tool.PlayAsync;
import com.sytelio.tool.SingleMediaScanner;
import com.sytelio.tool.ViewSizeCalculator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class PreviewBestFilmFragment extends SherlockFragment implements
		OnClickListener, FileLoaderInterface {

	/**
	 * Stores the id both in the field and in the arguments bundle, so an instance rebuilt through
	 * the empty constructor can still read it in onCreateView.
	 */
	public PreviewBestFilmFragment(int filmId) {
		this.filmId = filmId;
		Bundle args = new Bundle();
		args.putInt("filmId", filmId);
		setArguments(args);
	}

	// the system rebuilds a restored fragment with this, and gives it back its arguments
	public PreviewBestFilmFragment() {
	}

	int filmId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read from the arguments rather than trusting the field, which is unset after the empty
		// constructor.
		filmId = getArguments().getInt("filmId");
		// Both requests are sent before the view is inflated, and the detail listener writes to
		// views bound in initView, so those fields must be set by the time the response is
		// handled.
		viewFilm();
		getFilmDetail();
		View view = View.inflate(getActivity(), R.layout.preview_film_activity,
				null);
		initView(view);
		return view;
	}

	private VideoView videoView;
	private ImageButton btnPlay;
	private View containerView, frameLayout;
	private ProgressBar progressBar;
	/**
	 * isLike follows the server's code: 0 means disliked, 1 means liked and 2 means neither, as
	 * the icon choice in the detail listener shows.
	 */
	private int duration, screenWidth, isLike;
	private boolean isPlaying = false , isFavourite;
	/**
	 * handler is passed to PlayAsync for playback; handler2 posts the delayed pause after
	 * preparation.
	 */
	private Handler handler = new Handler(), handler2 = new Handler();

	@SuppressLint("NewApi")
	public void initView(View view) {

		videoView = (VideoView) view.findViewById(R.id.videoView);
		btnPlay = (ImageButton) view.findViewById(R.id.btnPlay);
		containerView = view.findViewById(R.id.container);
		frameLayout = view.findViewById(R.id.frameLayout);
		progressBar = (ProgressBar) view.findViewById(R.id.Progressbar);
		btnPlay.setOnClickListener(this);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;

		// The play button is an eighth of the screen width and pushed to the right edge, e.g. on a
		// 1080 px wide screen it is 135 px square with a 945 px left margin.
		int btnPlaySize = screenWidth / 8;
		LayoutParams params = (LayoutParams) btnPlay.getLayoutParams();
		params.setMargins(screenWidth - btnPlaySize, 0, 0, 0);
		params.height = btnPlaySize;
		params.width = btnPlaySize;
		btnPlay.setLayoutParams(params);

		tv_filmName = (TextView) view.findViewById(R.id.tv_filmName);
		tv_film_description = (TextView) view
				.findViewById(R.id.tv_film_description);
		// On screens whose ratio from the helper is below 1.4, the description is kept to one
		// line.
		if (ViewSizeCalculator.getScreenRatio(getActivity()) < 1.4f)
			tv_film_description.setSingleLine(true);

		lo_countLayout = (ViewGroup) view.findViewById(R.id.lo_countlayout);
		lo_countLayout.setVisibility(View.VISIBLE);
		tv_likeCount = (TextView) view.findViewById(R.id.tv_likeCount);
		tv_dislikeCount = (TextView) view.findViewById(R.id.tv_dislikeCount);
		tv_viewCount = (TextView) view.findViewById(R.id.tv_viewCount);

		lo_likeDislikeFavourite = (ViewGroup) view
				.findViewById(R.id.lo_likeDislikeFavourite);
		lo_likeDislikeFavourite.setVisibility(View.VISIBLE);
		btn_like = (ImageView) view.findViewById(R.id.btn_like);
		btn_like.setOnClickListener(this);
		btn_dislike = (ImageView) view.findViewById(R.id.btn_dislike);
		btn_dislike.setOnClickListener(this);
		btn_favourite = (ImageView) view.findViewById(R.id.btn_favourite);
		btn_favourite.setOnClickListener(this);
		btn_share = (ImageView) view.findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		btn_save = (ImageView) view.findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		btn_makeFilm = (ViewGroup) view.findViewById(R.id.btn_makeFilm);
		btn_makeFilm.setVisibility(View.VISIBLE);
		btn_makeFilm.setOnClickListener(this);

		// Both heights are set to the screen width, so the preview area starts square before
		// resizeVideoView adjusts it to the video.
		frameLayout.getLayoutParams().height = ViewSizeCalculator
				.getScreenWidth(getActivity());
		videoView.getLayoutParams().height = ViewSizeCalculator
				.getScreenWidth(getActivity());
	}

	TextView tv_filmName, tv_film_description, tv_likeCount, tv_dislikeCount,
			tv_viewCount;
	ViewGroup lo_countLayout, lo_likeDislikeFavourite, btn_makeFilm;
	ImageView btn_like, btn_dislike, btn_favourite, btn_share, btn_save;
	LoginDialog loginDialog;
	private OneButtonDialog dialog;
	OneButtonDialog oneButtonDialog;
	PickMaterialDialog pickMaterialDialog;
	Film film;

	public void getFilmDetail() {
		ArrayList<NetworkParam> postParams = new ArrayList<NetworkParam>();
		// The token is only sent when logged in, so guests still get the details without per-user
		// like or favourite flags.
		if (SyteLioApplication.getInstance().logined) {
			NetworkParam token = new NetworkParam("token",
					SyteLioApplication.getInstance().accountToken);
			postParams.add(token);
		}
		NetworkParam filmId = new NetworkParam("film_id", "" + this.filmId);
		postParams.add(filmId);
		NetworkSetting.sendRequest(postParams,
				NetworkSetting.PATH_DOMAIN + "sytelio/index.php/api/GetFilm", getActivity(),
				getFilmDetailListener);
	}

	public NetworkResponseListener getFilmDetailListener = new NetworkResponseListener() {

		@Override
		public void response(JSONObject response) {
			try {
				boolean success = response.getBoolean(JsonTag.Success);
				if (success) {
					film = JsonPaser.getFilmWithToken(response);
					tv_filmName.setText(film.getName());
					tv_likeCount.setText("" + film.getLikeCount());
					tv_dislikeCount.setText("" + film.getUnlikeCount());
					tv_viewCount.setText("" + film.getViewCount());
					tv_film_description.setText(film.getDescription());
					// These copies are what onClick reads to decide the next like or favourite
					// request.
					isFavourite = film.isFavourite();
					isLike = film.isLike();
					// Icons change only for logged-in users, since the like and favourite state
					// only matters to them.
					if (SyteLioApplication.getInstance().logined) {
						if (film.isFavourite()) {
							btn_favourite.setImageResource(R.drawable.favourite);
						}
						if (film.isLike() == 0) {
							btn_dislike.setImageResource(R.drawable.dislike);
							btn_like.setImageResource(R.drawable.like_light_gray);
						} else if (film.isLike() == 1) {
							btn_dislike.setImageResource(R.drawable.dislike_light_gray);
							btn_like.setImageResource(R.drawable.like);
						} else {
							btn_like.setImageResource(R.drawable.like_light_gray);
							btn_dislike
									.setImageResource(R.drawable.dislike_light_gray);
						}
					}
					// The video is only prepared after a successful detail response, because its
					// address comes from the film.
					initVideoView(film.getVideo());
				}

			} catch (JSONException err) {
				err.printStackTrace();
			}
		}

		@Override
		public void error(String errorMsg) {
		}

	};

	/**
	 * isLike is the value to send: 1 for like, 0 for dislike, 2 to clear the vote, as chosen in
	 * onClick.
	 */
	public void likeFilm(int isLike) {
		ArrayList<NetworkParam> postParams = new ArrayList<NetworkParam>();
		NetworkParam token = new NetworkParam("token",
				SyteLioApplication.getInstance().accountToken);
		postParams.add(token);
		NetworkParam filmId = new NetworkParam("film_id", "" + this.filmId);
		postParams.add(filmId);
		NetworkParam isLikeParam = new NetworkParam("is_like", "" + isLike);
		postParams.add(isLikeParam);
		NetworkSetting.sendRequest(postParams,
				NetworkSetting.PATH_DOMAIN + "sytelio/index.php/api/Like",
				getActivity(), likeFilmListener);
	}

	public void favouriteFilm(boolean isFavourite) {
		ArrayList<NetworkParam> postParams = new ArrayList<NetworkParam>();
		NetworkParam token = new NetworkParam("token",
				SyteLioApplication.getInstance().accountToken);
		postParams.add(token);
		NetworkParam filmId = new NetworkParam("film_id", "" + this.filmId);
		postParams.add(filmId);
		// The boolean is sent as the text "true" or "false".
		NetworkParam isFavouriteParam = new NetworkParam("is_favourite", ""
				+ isFavourite);
		postParams.add(isFavouriteParam);
		NetworkSetting.sendRequest(postParams,
				NetworkSetting.PATH_DOMAIN + "sytelio/index.php/api/Favourite", getActivity(),
				likeFilmListener);
	}

	public NetworkResponseListener likeFilmListener = new NetworkResponseListener() {

		@Override
		public void response(JSONObject response) {
			try {
				boolean success = response.getBoolean(JsonTag.Success);
				if (success) {
					// A fresh detail fetch updates the counts, icons and the isLike and
					// isFavourite copies together.
					getFilmDetail();
				} else if (!success
						&& response.getString(JsonTag.ErrorMsg).equals(
								"Token expired")) {
					// When the server reports "Token expired", a dialog is built whose button
					// clears the login data and closes it; other failures are ignored.
					dialog = new OneButtonDialog(getActivity(), getResources()
							.getString(R.string.warning_account_problem),
							getResources().getString(R.string.back),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									CommonFunction.refreshLogoutData(getActivity());
									dialog.dismiss();

								}
							});
				}
			} catch (JSONException err) {
				err.printStackTrace();
			}
		}

		@Override
		public void error(String errorMsg) {
		}

	};

	/**
	 * Records a view of the film; the token is added only when logged in.
	 */
	public void viewFilm() {
		ArrayList<NetworkParam> postParams = new ArrayList<NetworkParam>();
		NetworkParam filmId = new NetworkParam("film_id", "" + this.filmId);
		postParams.add(filmId);
		if (SyteLioApplication.getInstance().logined) {
			NetworkParam token = new NetworkParam("token",
					SyteLioApplication.getInstance().accountToken);
			postParams.add(token);
		}
		NetworkSetting.sendRequest(postParams,
				NetworkSetting.PATH_DOMAIN + "sytelio/index.php/api/View",
				getActivity(), viewFilmListener);
	}

	public NetworkResponseListener viewFilmListener = new NetworkResponseListener() {

		@Override
		public void response(JSONObject response) {
			try {
				boolean success = response.getBoolean(JsonTag.Success);
				// Only a failure is acted on, and only when the message is "Token expired"; a
				// success needs no change on screen.
				if (!success) {
					if (!success
							&& response.getString(JsonTag.ErrorMsg).equals(
									"Token expired")) {
						dialog = new OneButtonDialog(getActivity(),
								getResources().getString(
										R.string.warning_account_problem),
								getResources().getString(R.string.back),
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										CommonFunction
												.refreshLogoutData(getActivity());
										dialog.dismiss();

									}
								});
					}
				}
			} catch (JSONException err) {
				err.printStackTrace();
			}
		}

		@Override
		public void error(String errorMsg) {
		}

	};

	private ShareDialog shareDialog;

	/**
	 * type is "save" or "share" and tells didCompleteFileLoader what to do once the file is on
	 * disk.
	 */
	public void downloadVideo(String fileUrl, String type) {
		LoadingView.showLoading(getActivity());
		File myDir = new File(Environment.getExternalStorageDirectory(),
				"SyteLio");
		// mkdir does nothing if the folder already exists, so repeated downloads reuse it.
		myDir.mkdir();
		FileLoader fileLoader = new FileLoader();
		fileLoader.context = getActivity();
		fileLoader.url = fileUrl;
		// The URL is split on the upload prefix and the part after it becomes the local name, e.g.
		// a URL ending in that prefix plus "clip.mp4" gives "clip.mp4" as separated[1].
		String[] separated = fileUrl.split(NetworkSetting.PATH_DOMAIN + "sytelio/upload/film/video/");
		File saveFile = new File(myDir, separated[1]);
		// A name that resolves outside the folder, such as one with "../", is reported as a failed
		// download and nothing is fetched.
		if (!isInsideFolder(myDir, saveFile)) {
			didFailFileLoader(fileLoader);
			return;
		}
		fileLoader.saveFilename = myDir + "/" + separated[1];
		fileLoader.fileLoaderInterface = this;
		fileLoader.download();
		fileLoader.userObject = type;
	}

	private static boolean isInsideFolder(File folder, File file) {
		try {
			// The trailing separator means a sibling folder whose name merely starts with the same
			// text does not count as inside.
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as outside the folder.
			return false;
		}
	}

	@Override
	public void didCompleteFileLoader(FileLoader fileLoader) {
		LoadingView.hideLoading();
		String type = (String) fileLoader.userObject;
		// "save" only confirms with a toast; "share" opens the share dialog with the downloaded
		// file and the film id.
		if (type.equals("save")) {
			Toast.makeText(getActivity(),
					getActivity().getResources().getString(R.string.saved),
					Toast.LENGTH_LONG).show();
		} else if (type.equals("share")) {
			shareDialog = new ShareDialog(getActivity(), fileLoader.filePath,
					film.getId(), "best film");
			shareDialog.show();
		}
		// Both cases run the media scanner on the new file.
		new SingleMediaScanner(getActivity(), fileLoader.filePath);
	}

	@Override
	public void didFailFileLoader(FileLoader fileLoader) {
		LoadingView.hideLoading();
		Toast.makeText(
				getActivity(),
				getActivity().getResources().getString(
						R.string.error_network_title), Toast.LENGTH_LONG)
				.show();
	}

	@Override
	public void downloadProgress(int progress) {
	}

	@Override
	public void onClick(View v) {
		if (v == btnPlay) {
			// A tap while playing pauses and shows the play icon; otherwise it starts PlayAsync
			// from position 0 over the full duration, handing it runnable, which restores the play
			// icon and clears isPlaying.
			if (isPlaying) {
				btnPlay.setImageResource(R.drawable.play);
				isPlaying = false;
				videoView.pause();
			} else {
				btnPlay.setImageResource(R.drawable.stop);
				isPlaying = true;
				duration = videoView.getDuration();
				new PlayAsync(handler,runnable,btnPlay,videoView, progressBar,0,duration,duration,null).execute();
			}
		} else if (v == btn_like) {
			if (SyteLioApplication.getInstance().logined) {
				// The like button toggles: from no vote (2) or dislike (0) it sends 1, and from
				// like (1) it sends 2 to clear the vote.
				if (isLike == 0 || isLike == 2) {
					GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Like", "Movie", Integer.toString(filmId));
					likeFilm(1);
				} else
					likeFilm(2);
			} else {
				oneButtonDialog = new OneButtonDialog(getActivity(),
						getResources().getString(R.string.warning_login),
						getResources().getString(R.string.back),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								oneButtonDialog.dismiss();

							}
						});
			}
		} else if (v == btn_dislike) {
			if (SyteLioApplication.getInstance().logined) {
				// The dislike button mirrors this: from 1 or 2 it sends 0, and from 0 it sends 2.
				if (isLike == 1 || isLike == 2) {
					GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Dislike", "Movie", Integer.toString(filmId));
					likeFilm(0);
				} else
					likeFilm(2);
			} else {
				oneButtonDialog = new OneButtonDialog(getActivity(),
						getResources().getString(R.string.warning_login),
						getResources().getString(R.string.back),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								oneButtonDialog.dismiss();

							}
						});
			}
		} else if (v == btn_favourite) {
			// Only adding a favourite is handled; a tap when the film is already a favourite does
			// nothing.
			if (!isFavourite) {
				if (SyteLioApplication.getInstance().logined) {
					GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Add to my collection", "Movie", Integer.toString(filmId));
					favouriteFilm(true);
				} else
					loginDialog = new LoginDialog(getActivity(), null);

			}
		} else if (v == btn_share) {
			// Share and save need the video address, so they do nothing until the detail response
			// has set film.
			if (film != null)
				downloadVideo(film.getVideo(), "share");
		} else if (v == btn_save) {
			if (film != null)
				downloadVideo(film.getVideo(), "save");
		} else if (v == btn_makeFilm) {
			// Guests are sent to the login screen with type "login" instead of the material
			// picker.
			if (SyteLioApplication.getInstance().logined) {
				pickMaterialDialog = new PickMaterialDialog(getActivity());
			} else {
				Intent myIntent = new Intent(getActivity(), LoginActivity.class);
				myIntent.putExtra("type", "login");
				startActivity(myIntent);
			}
		}
	}

	@SuppressLint("NewApi")
	public void initVideoView(String strPath) {
		// Stops any earlier playback before a new source is set.
		videoView.stopPlayback();
		String filepath = strPath;
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		// Below API 14 the metadata source is set from a Uri with a context; from 14 on the path
		// is passed with an empty header map.
		if (Build.VERSION.SDK_INT < 14)
			metaRetriever.setDataSource(getActivity(), Uri.parse(filepath));
		else
			metaRetriever.setDataSource(filepath, new HashMap<String, String>());
		videoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				String h_str = metaRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				String w_str = metaRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				String degree = metaRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

				int h = Integer.parseInt(h_str);
				int w = Integer.parseInt(w_str);
				// For a rotation of 90 or 270 the sides are swapped so the layout follows the
				// shown orientation, e.g. 1920 x 1080 rotated 90 becomes w = 1080, h = 1920.
				if (degree != null) {
					if (degree.equalsIgnoreCase("90")
							|| degree.equalsIgnoreCase("270")) {
						h = Integer.parseInt(w_str);
						w = Integer.parseInt(h_str);
					}
				}
				CommonFunction.resizeVideoView(w, h, screenWidth, frameLayout,
						containerView, videoView);

				// Start briefly and pause again so a frame is shown
				handler2 = new Handler();
				handler2.postDelayed(new Runnable() {
					@Override
					public void run() {
						videoView.pause();
					}
				}, 100);
				// The pause was posted before this start, so it runs 100 ms after playback begins.
				mp.start();

				LoadingView.hideLoading();
				// The duration is stored once the player is prepared, and the play button reads it
				// again when tapped.
				duration = videoView.getDuration();
			}
		});
		Uri uri = Uri.parse(filepath);
		videoView.setVideoURI(uri);
		// Seeks 10 ms in before preparation finishes.
		videoView.seekTo(10);
	}
	
	/**
	 * Restores the play icon and clears isPlaying so the next tap starts playback again.
	 */
	Runnable runnable = new Runnable(){
		@Override
		public void run() {
			btnPlay.setImageResource(R.drawable.play);
			isPlaying = false;
		}
	};
}
