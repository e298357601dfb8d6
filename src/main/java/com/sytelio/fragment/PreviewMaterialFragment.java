/*
 * Shows the materials of one category in a paged, horizontally scrolling grid and previews the
 * chosen one in a VideoView. onCreateView requests the first page, and its listener appends items,
 * ticks the first one and requests that material's details. The detail listener keeps the material
 * and loads its video into the preview. The start-edit button downloads the video into a cache
 * folder; on success the path and title go into SyteLioApplication and EditMovieActivity starts.
 * currentItemList, choosenMaterialPos and currentPage are shared by these callbacks.
 */
package com.sytelio.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.actionbarsherlock.app.SherlockFragment;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.activity.EditMovieActivity;
import com.sytelio.adapter.MaterialGridViewAdapter;
import com.sytelio.customview.LoadingView;
import com.sytelio.customview.RefreshableScrollView;
import com.sytelio.dialog.OneButtonDialog;
import com.sytelio.fileloader.FileLoader;
import com.sytelio.fileloader.FileLoaderInterface;
import com.sytelio.model.MaterialItem;
import com.sytelio.network.NetworkParam;
import com.sytelio.network.NetworkResponseListener;
import com.sytelio.network.NetworkSetting;
import com.sytelio.system.JsonPaser;
import com.sytelio.system.JsonTag;
import com.sytelio.tool.SyteLioFileManger;
import com.sytelio.tool.CommonFunction;
import com.sytelio.tool.GoogleAnalyticsManager;
import com.sytelio.tool.IoUtils;
import com.sytelio.tool.PlayAsync;
import com.sytelio.tool.ViewSizeCalculator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check is suppressed because the class has a constructor with arguments.
 */
@SuppressLint("ValidFragment")
public class PreviewMaterialFragment extends SherlockFragment implements View.OnClickListener, AdapterView.OnItemClickListener, RefreshableScrollView.OnRefreshListener, FileLoaderInterface
{
	private int categoryId;
	private String nameEn, nameCn, nameTw;
	private VideoView videoView;
	private View containerView;
	private View frameLayout;
	private ImageButton btnPlay;
	private GridView gridView;
	private MaterialGridViewAdapter adapter;
	private ArrayList<MaterialItem> currentItemList;
	/**
	 * choosenMaterialPos stays -1 until the list listener picks a material, and onItemClick
	 * depends on it having done so.
	 */
	private int choosenMaterialPos = -1, choosenMaterialId;
	private ProgressBar progressBar;
	private int duration;
	private boolean isPlaying = false;
	private Handler handler = new Handler();
	private Handler handler2 = new Handler();
	private LinearLayout gridetableLayout;
	private Button btnStartEdit;
	private TextView txtMovieTitle;
	/**
	 * Stays null until a detail response arrives, and the start-edit button does nothing while it
	 * is null.
	 */
	private MaterialItem choosenMaterial;
	private RefreshableScrollView refreshView;
	/**
	 * currentPage is the next page to request and only advances on a successful list response;
	 * totalCount is the server's total, used to stop paging.
	 */
	private int currentPage, totalCount;
	private boolean initVideo = true;
	private OneButtonDialog dialog;
	private int screenWidth;

	// the system rebuilds a restored fragment with this; PreviewMaterialActivity then replaces it from its intent
	public PreviewMaterialFragment()
	{
	}

	/**
	 * The argument order is English, Traditional, then Simplified, unlike the field order.
	 */
	public PreviewMaterialFragment(int categoryId, String nameEn, String nameTw, String nameCn)
	{
		this.categoryId = categoryId;
		this.nameCn = nameCn;
		this.nameEn = nameEn;
		this.nameTw = nameTw;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	public void refresh()
	{

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		// Resets the paging and selection state on every view creation, so a rebuilt view starts
		// again from page 1 with nothing chosen.
		totalCount = 0;
		currentPage = 1;
		choosenMaterialPos = -1;
		// The request goes out before the views and currentItemList below exist, so its listener
		// relies on them being set by the time it responds.
		loadMaterialList();
		View view = View.inflate(getActivity(), R.layout.preview_material_fragment, null);

		videoView = (VideoView) view.findViewById(R.id.videoView);
		btnPlay = (ImageButton) view.findViewById(R.id.btnPlay);
		containerView = view.findViewById(R.id.container);
		frameLayout = view.findViewById(R.id.frameLayout);
		progressBar = (ProgressBar) view.findViewById(R.id.Progressbar);
		gridView = (GridView) view.findViewById(R.id.gridview);
		gridetableLayout = (LinearLayout) view.findViewById(R.id.linearLayout_gridtableLayout);
		btnStartEdit = (Button) view.findViewById(R.id.btnStartEdit);
		txtMovieTitle = (TextView) view.findViewById(R.id.txtMovieTitle);
		refreshView = (RefreshableScrollView) view.findViewById(R.id.sv_materialList);
		refreshView.setOnRefreshListener(this);

		currentItemList = new ArrayList<MaterialItem>();
		adapter = new MaterialGridViewAdapter(getActivity(), currentItemList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		setMovieName();

		btnPlay.setOnClickListener(this);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;

		frameLayout.getLayoutParams().height = ViewSizeCalculator.getScreenWidth(getActivity());
		videoView.getLayoutParams().height = ViewSizeCalculator.getScreenWidth(getActivity());

		// The play button is an eighth of the screen width and pushed against the right edge: at
		// 1080 px wide it is 135 px square with a 945 px left margin.
		int btnPlaySize = screenWidth / 8;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnPlay.getLayoutParams();
		params.setMargins(screenWidth - btnPlaySize, 0, 0, 0);
		params.height = btnPlaySize;
		params.width = btnPlaySize;
		btnPlay.setLayoutParams(params);

		btnStartEdit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (choosenMaterial != null)
					downloadVideo(choosenMaterial.getVideo());
			}
		});

		return view;
	}

	@Override
	public void onPullRightToRefresh()
	{
		// More pages load only while fewer items are held than the server reported. With
		// totalCount 25 and 20 loaded, page currentPage is requested; at 25 the pull does nothing.
		if (currentItemList.size() != totalCount)
		{
			loadMaterialList();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		videoView.seekTo(100);// Let the video display the first frame
	}

	public void setMovieName()
	{
		// The title follows the app language; any other language leaves the text as the layout set
		// it.
		switch (SyteLioApplication.currentLanguage)
		{
		case ENG:
			txtMovieTitle.setText(nameEn);
			break;
		case SC:
			txtMovieTitle.setText(nameCn);
			break;
		case TC:
			txtMovieTitle.setText(nameTw);
			break;
		default:
			break;
		}
	}

	// Copies the raw resource named by the last path segment of the URI to dest
	private File getFileFromRawResource(Uri rUri, String dest)
	{
		// Returns null when the URI has no "/raw/" segment or when any lookup or copy step fails.
		File file = null;
		String uri = rUri.toString();
		if (uri.contains("/raw/"))
		{
			String split[] = uri.split("/");
			String fn = split[split.length - 1];
			try
			{
				// The R.raw field named by the last path segment supplies the resource id, so
				// ".../raw/a" reads R.raw.a.
				R.raw r = new R.raw();
				Field frame = R.raw.class.getDeclaredField(fn);
				frame.setAccessible(true);
				int id = (Integer) frame.get(r);
				InputStream inputStream = getResources().openRawResource(id);
				OutputStream fileOutputStream = new FileOutputStream(dest);
				IoUtils.copy(inputStream, fileOutputStream);
				fileOutputStream.close();
				file = new File(dest);
				return file;
			} catch (NoSuchFieldException nfe)
			{
				Log.e("MyApp", "NoSuchFieldException in getFileFromRawResource()");
			} catch (IllegalAccessException iae)
			{
				Log.e("MyApp", "IllegalAccessException in getFileFromRawResource()");
			} catch (FileNotFoundException fnfe)
			{
				Log.e("MyApp", "FileNotFoundException in getFileFromRawResource()");
			} catch (IOException ioe)
			{
				Log.e("MyApp", "IOException in getFileFromRawResource()");
			}
		}
		return file;
	}

	@SuppressLint("NewApi")
	public void initVideoView(final String filepath)
	{
		// Stops whatever is playing before the new source is prepared.
		videoView.stopPlayback();
		final MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		// From API 14 the path is read through the string-and-headers overload; older versions go
		// through the activity context and a parsed Uri.
		if (Build.VERSION.SDK_INT >= 14)
		{
			metaRetriever.setDataSource(filepath, new HashMap<String, String>());
		} else
		{
			metaRetriever.setDataSource(getActivity(), Uri.parse(filepath));
		}
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{

			@Override
			public void onPrepared(MediaPlayer mp)
			{
				String h_str = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				String w_str = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				String degree = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
				int h = Integer.parseInt(h_str);
				int w = Integer.parseInt(w_str);
				// For a 90 or 270 degree rotation, width and height are swapped, so a 1920x1080
				// clip tagged 90 is sized as 1080 wide by 1920 high.
				if (degree != null)
					if (degree.equalsIgnoreCase("90") || degree.equalsIgnoreCase("270"))
					{
						h = Integer.parseInt(w_str);
						w = Integer.parseInt(h_str);
					}

				CommonFunction.resizeVideoView(w, h, screenWidth, frameLayout, containerView, videoView);

				// A fresh handler replaces the old one before the delayed pause is posted.
				handler2.removeCallbacks(null);
				handler2 = new Handler();
				// The prepared video plays for about 200 ms and is then paused, so a frame stays
				// on screen without the clip playing on.
				handler2.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						videoView.pause();
						videoView.invalidate();
					}
				}, 200);

				mp.start();
				LoadingView.hideLoading();
				// The duration is kept for PlayAsync, which the play button starts.
				duration = videoView.getDuration();
			}
		});

		Uri uri = Uri.parse(filepath);
		videoView.setVideoURI(uri);

	}

	public void initGridView()
	{

		adapter.notifyDataSetChanged();
		// Widens the grid container to one grid cell per item, e.g. 12 items at 90 px give 1080
		// px, so the scroll view can move across every loaded item.
		gridetableLayout.setLayoutParams(new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.material_grid_size) * currentItemList.size(), FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onClick(View v)
	{

		if (v == btnPlay)
		{
			if (isPlaying)
			{
				btnPlay.setImageResource(R.drawable.play);
				isPlaying = false;
				videoView.pause();
			} else
			{
				btnPlay.setImageResource(R.drawable.stop);
				isPlaying = true;
				// Starts from 0 with the stored duration, using handler and runnable to report
				// back when playback ends.
				new PlayAsync(handler, runnable, btnPlay, videoView, progressBar, 0, duration, duration, null).execute();
			}
		}

	}

	/**
	 * Given to PlayAsync; when run it puts the button back to the play icon and clears isPlaying.
	 */
	Runnable runnable = new Runnable()
	{

		@Override
		public void run()
		{
			btnPlay.setImageResource(R.drawable.play);
			isPlaying = false;

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The old tick is cleared before the new one is set, so only one item shows as chosen.
		currentItemList.get(choosenMaterialPos).setTick(false);
		choosenMaterialPos = position;
		choosenMaterialId = currentItemList.get(position).material_id;
		currentItemList.get(position).setTick(true);
		adapter.notifyDataSetChanged();
		// The preview changes only when the detail response arrives, not at the click.
		LoadMaterialDetail();

	}

	public void loadMaterialList()
	{
		System.out.println("load list");
		ArrayList<NetworkParam> postParams = new ArrayList<NetworkParam>();
		// Request mat list
		NetworkParam token = new NetworkParam("token", SyteLioApplication.getInstance().accountToken);
		postParams.add(token);
		NetworkParam page = new NetworkParam("page", "" + currentPage);
		postParams.add(page);
		NetworkParam id = new NetworkParam("category_id", "" + categoryId);
		postParams.add(id);
		NetworkSetting.sendRequest(postParams, NetworkSetting.PATH_DOMAIN + "sytelio/index.php/api/GetMaterialList", getActivity(), getMaterialListListener);
	}

	public void LoadMaterialDetail()
	{
		// An analytics event is sent for each material viewed, before its detail request.
		GoogleAnalyticsManager.getSharedInstance().sendAnalytics("View", "Material", Integer.toString(choosenMaterialId));

		ArrayList<NetworkParam> postParams = new ArrayList<NetworkParam>();
		NetworkParam token = new NetworkParam("token", SyteLioApplication.getInstance().accountToken);
		postParams.add(token);
		NetworkParam id = new NetworkParam("material_id", "" + choosenMaterialId);
		postParams.add(id);
		NetworkSetting.sendRequest(postParams, NetworkSetting.PATH_DOMAIN + "sytelio/index.php/api/GetMaterial", getActivity(), getMaterialDetailListener);
	}

	public void downloadVideo(String url)
	{
		LoadingView.showLoading(getActivity());
		// The are_film cache folder is deleted and recreated, so it only ever holds the latest
		// download.
		File myDir = new File(getActivity().getCacheDir(), "are_film");
		SyteLioFileManger.DeleteRecursive(myDir);
		myDir.mkdir();
		FileLoader fileLoader = new FileLoader();
		fileLoader.context = getActivity();
		fileLoader.url = url;
		// The file name is what follows the material video path in the URL.
		String[] separated = url.split(NetworkSetting.PATH_DOMAIN + "sytelio/upload/material/video/");

		// A name that resolves outside are_film, such as one with "../", is refused: the loading
		// view is hidden and nothing is downloaded.
		if (!isInsideDirectory(myDir, new File(myDir, separated[1])))
		{
			LoadingView.hideLoading();
			return;
		}

		fileLoader.saveFilename = getActivity().getCacheDir().getAbsolutePath() + "/are_film/" + separated[1];
		fileLoader.fileLoaderInterface = this;
		fileLoader.download();
	}

	private static boolean isInsideDirectory(File dir, File file)
	{
		try
		{
			// Adding the separator stops a sibling such as ".../are_film2/x" from matching the
			// prefix ".../are_film". Any IO failure counts as outside.
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e)
		{
			return false;
		}
	}

	public NetworkResponseListener getMaterialListListener = new NetworkResponseListener()
	{
		@Override
		public void response(JSONObject response)
		{
			try
			{
				boolean success = response.getBoolean(JsonTag.Success);
				// The pull-to-refresh indicator is ended before the success check, so it stops
				// whether or not the page loaded.
				refreshView.onRefreshComplete();
				if (success)
				{

					totalCount = response.getInt(JsonTag.MaterialTotalCount);
					currentItemList.addAll(JsonPaser.getMaterialList(response));
					// default choose first material
					if (choosenMaterialPos == -1 && !currentItemList.isEmpty())
					{
						choosenMaterialPos = 0;
						choosenMaterialId = currentItemList.get(choosenMaterialPos).material_id;
						currentItemList.get(choosenMaterialPos).setTick(true);
						LoadMaterialDetail();
					}

					adapter.notifyDataSetChanged();
					currentPage++;
					initGridView();
				} else if (!success)
				{
					String error = response.getString(JsonTag.ErrorMsg);
					// Only an expired token gets a dialog, whose button logs the user out; other
					// error messages are ignored.
					if (error.equals("Token expired"))
					{
						dialog = new OneButtonDialog(getActivity(), getResources().getString(R.string.warning_account_problem), getResources().getString(R.string.back), new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								CommonFunction.refreshLogoutData(getActivity());
								dialog.dismiss();
							}
						});
					}

				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void error(String errorMsg)
		{
			System.out.println(errorMsg);
		}
	};

	public NetworkResponseListener getMaterialDetailListener = new NetworkResponseListener()
	{
		@Override
		public void response(JSONObject response)
		{
			try
			{
				boolean success = response.getBoolean(JsonTag.Success);
				if (success)
				{
					// Setting choosenMaterial here is what enables the start-edit button.
					choosenMaterial = JsonPaser.getMaterialDetail(response);
					initVideoView(choosenMaterial.getVideo());
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void error(String errorMsg)
		{
			System.out.println(errorMsg);
		}
	};

	@Override
	public void didFailFileLoader(FileLoader fileLoader)
	{
		// The loading view shown by downloadVideo is hidden on failure, and the user stays on this
		// screen.
		LoadingView.hideLoading();
	}

	@Override
	public void didCompleteFileLoader(FileLoader fileLoader)
	{
		// The screen may have been rebuilt while the material loaded: the new one starts anew.
		if (!isAdded()) {
			LoadingView.hideLoading();
			return;
		}
		// The bundled raw clip is copied to clip.mp4 in the cache before editing starts.
		String rawpath = "android.resource://com.sytelio/raw/a";

		getFileFromRawResource(Uri.parse(rawpath), getActivity().getCacheDir() + "/clip.mp4");

		// The movie-making state is reset before the downloaded path and the shown title are
		// stored for EditMovieActivity to read.
		SyteLioApplication.getInstance().initMovieMaking();
		SyteLioApplication.getInstance().material_src_path = fileLoader.filePath;
		SyteLioApplication.getInstance().material_src_name = (String) txtMovieTitle.getText();
		Intent myIntent = new Intent(getActivity(), EditMovieActivity.class);
		startActivity(myIntent);

		LoadingView.hideLoading();
	}

	/**
	 * Progress is ignored; the loading view stays up until the download completes or fails.
	 */
	@Override
	public void downloadProgress(int progress)
	{

	}

}
