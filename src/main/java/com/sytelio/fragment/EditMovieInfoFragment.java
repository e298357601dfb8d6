/*
 * Lets the user name, describe and preview a finished movie, then uploads it. onCreateView fills
 * in the fields and prefills the name and description. It calls initVideoView, which reads the
 * video's metadata to size the player and point it at the same final_dest_path file that is later
 * saved and uploaded. Play and finish presses both go through onClick. The finish path checks the
 * fields, copies the video to the gallery, marks the activity's video as saved and starts
 * SendHttpRequestTask. That task posts a multipart form in the background, then picks a share,
 * account or failure dialog from the JSON reply. The isPublic flag, savedPath and the shared
 * oneBtnDialog field carry state between the click handler, the dialogs and the task.
 */
package com.sytelio.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.actionbarsherlock.app.SherlockFragment;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.activity.EditMovieActivity;
import com.sytelio.customview.LoadingView;
import com.sytelio.dialog.OneButtonDialog;
import com.sytelio.dialog.ShareDialog;
import com.sytelio.network.HttpClient;
import com.sytelio.network.NetworkSetting;
import com.sytelio.system.JsonTag;
import com.sytelio.tool.CommonFunction;
import com.sytelio.tool.IoUtils;
import com.sytelio.tool.PlayAsync;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnClickListener lets btnPlay and btnFinish share one onClick, which tells them
 * apart by comparing the view reference.
 */
public class EditMovieInfoFragment extends SherlockFragment implements View.OnClickListener{
	
	private ImageButton btnPlay;
	
	private VideoView videoView;
	private View containerView;
	private View frameLayout;
	private RelativeLayout gridLayout;
	private LinearLayout gridetableLayout;
	private ProgressBar progressBar;
	private TextView txtTime;
	private EditText txt_name;
	private EditText txt_desc;
	private CheckBox cb_publicVideo;
	/**
	 * Mirrors the public checkbox; the upload task reads it when it builds the form.
	 */
	private boolean isPublic = false ;
	private Button btnFinish ;
	
	public int timeRange;
	
	public String materialPath ;
	public String moviePath ;
	
	private String degree;
	/**
	 * Length in milliseconds, read from the video's metadata and handed to PlayAsync.
	 */
	private long duration;
	private boolean saved = false;
	/**
	 * Chooses between pausing and starting playback on the next press; the runnable below resets
	 * it to false when playback reports its end.
	 */
	private boolean isPlaying = false;
	private Handler handler = new Handler();
	
	ArrayList<CutMaterialFragment.ViewHolder> gridList ;
	
	int selectedIndex = 0 ;
	int selectedRange = 10 ;
	
	private int screenWidth;
	private int materialWidth;
	String outputPath ;
	String savedPath ;
	ShareDialog dialog ;
	/**
	 * Shared by every one-button warning; each dialog's listener dismisses whatever dialog this
	 * field holds at click time.
	 */
	OneButtonDialog oneBtnDialog ;
	
	ImageView imgDrag;
	
	Handler mHandler = new Handler();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	public void refresh()
	{

	}
	public void initHeader()
	{
		((EditMovieActivity)getActivity()).setHeader(R.string.new_movie_info,R.string.next,false);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Listens for the "EditMovieNext" broadcast; onPause unregisters the same receiver object.
		IntentFilter mFilter02 =new IntentFilter("EditMovieNext");
        getActivity().registerReceiver(mMessageReceiver01, mFilter02);
	}
	@Override
	public void onPause() {
		super.onPause();
        getActivity().unregisterReceiver(mMessageReceiver01);
	}
	@SuppressLint("NewApi") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = View.inflate(getActivity(),
				R.layout.edit_movie_info_fragment, null);
		
		btnPlay = (ImageButton)view.findViewById(R.id.btnPlay);
		videoView = (VideoView)view.findViewById(R.id.videoView);
		containerView = view.findViewById(R.id.container);
		frameLayout = view.findViewById(R.id.frameLayout);
		gridLayout = (RelativeLayout)view.findViewById(R.id.gridLayout);
		gridetableLayout = (LinearLayout)view.findViewById(R.id.linearLayout_gridtableLayout);
		progressBar = (ProgressBar)view.findViewById(R.id.Progressbar);
		txtTime = (TextView)view.findViewById(R.id.txtTime);
		btnFinish =(Button) view.findViewById(R.id.btn_finish);
		txt_name = (EditText) view.findViewById(R.id.txt_name);
		
		Calendar c = Calendar.getInstance();
		// The default name joins the username, a resource string and the current time. The time is
		// formatted as hour:minute, a comma, then two-digit day, month and year with no
		// separators.
		txt_name.setText(SyteLioApplication.getInstance().userInfo.username + getResources().getString(R.string.user_movie_name) + 
				" "+ new SimpleDateFormat("HH:mm, ddMMyy").format(Calendar.getInstance().getTime()));
		
		txt_desc = (EditText) view.findViewById(R.id.txt_desc);
		// The description uses the locale's default date-time format, unlike the fixed pattern in
		// the name.
		String date = DateFormat.getDateTimeInstance().format(c.getTime());
		txt_desc.setText(SyteLioApplication.getInstance().material_src_name+" "+(date) +" "+getResources().getString(R.string.app_name));
		
		cb_publicVideo = (CheckBox) view.findViewById(R.id.cb_publicVideo);
		cb_publicVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeps isPublic in step with the checkbox so the upload task sends the user's
				// current choice.
				isPublic = isChecked;
			}
		});
		
		btnFinish.setOnClickListener(this);
		btnPlay.setOnClickListener(this);
			
		
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        
		Point size = new Point();
		
		display.getSize(size);
		
		// initVideoView and the play button sizing both read screenWidth, so it is set before
		// either runs.
		screenWidth = size.x;
        
        materialWidth = (int)getResources().getDimension(R.dimen.material_small_frame);	
						
		String destPath = SyteLioApplication.getInstance().final_dest_path;

		// Must run after screenWidth is known, because resizeVideoView scales the player to that
		// width.
		initVideoView(destPath);
		initHeader();
		
		
		// The button is one eighth of the screen wide, and its left margin pushes it to the right
		// edge. On a 720 px wide screen it is 90 px square with a 630 px left margin.
		int btnPlaySize = screenWidth / 8;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnPlay.getLayoutParams();
		params.setMargins(screenWidth - btnPlaySize, 0, 0, 0);
		params.height = btnPlaySize;
		params.width = btnPlaySize;
		
		btnPlay.setLayoutParams(params);
		
		
		IntentFilter mFilter02 =new IntentFilter("EditMovieNext");
        getActivity().registerReceiver(mMessageReceiver01, mFilter02);
		
		return view;
	}
	@SuppressLint("NewApi")	public void initVideoView(String filepath)
	{
		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		metaRetriever.setDataSource(getActivity(), Uri.parse(filepath));
		String h_str = metaRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		String w_str = metaRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		degree = metaRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		duration = Long.parseLong(metaRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		int h = Integer.parseInt(h_str);
		int w = Integer.parseInt(w_str);
		// Swap width and height for portrait-rotated videos
		if (degree != null) {
			// A rotation of 90 or 270 means the stored frame is turned sideways. Swapping gives
			// the displayed size, so a stored 1920x1080 frame at 90 becomes w=1080, h=1920.
			if (degree.equalsIgnoreCase("90")
					|| degree.equalsIgnoreCase("270")) {
				h = Integer.parseInt(w_str);
				w = Integer.parseInt(h_str);
			}
		} else {
			// A missing rotation tag is treated as unrotated.
			degree = "0";
		}

		CommonFunction.resizeVideoView(w, h, screenWidth, frameLayout, containerView,videoView);
		
		Uri uri = Uri.parse(filepath);
		videoView.setVideoURI(uri);
		videoView.seekTo(10);
	}
	
	@Override
	public void onClick(View v) {
		if(v == btnPlay){
			// Pausing keeps the current position. Starting always creates a new PlayAsync with 0
			// and the full duration, and it signals its end through handler and runnable.
			if(isPlaying){
				btnPlay.setImageResource(R.drawable.play);
				isPlaying = false;
				videoView.pause();
			}else{
				btnPlay.setImageResource(R.drawable.stop);
				isPlaying = true;
				new PlayAsync(handler, runnable, btnPlay, videoView, progressBar, 0, duration, duration, null).execute();
			}
		}
		
		
		
		else if(v == btnFinish){
			// Only after both fields pass the check is the video copied to the gallery and the
			// activity told it is saved. savedPath is set before the upload starts, so the share
			// dialog shown after a successful upload gets the gallery path.
			if(fieldChecking()){

					savedPath = CommonFunction.saveVideoToGarllery(SyteLioApplication.getInstance().final_dest_path);
					((EditMovieActivity) getActivity()).setVideoSaved(true);
					
					UploadFilm(); 
				

		}
		
	}
	}
		

	public void UploadFilm() {

		// The loading view shown here is hidden in onPostExecute whatever the outcome.
		SendHttpRequestTask t = new SendHttpRequestTask();
		LoadingView.showLoading(getActivity());
		t.execute();
	}
	
	/**
	 * The name is checked before the description, so only the first empty field is named in the
	 * warning. Its text is the please-enter string followed by that field's label. Text made only
	 * of spaces passes.
	 */
	public boolean fieldChecking() {
		boolean result = true;
		String contentText = "";

	 	if (txt_name.getText().toString().equals("")) {
			contentText = getResources().getString(
					R.string.movie_name);
			result = false;

		}
	 	else if (txt_desc.getText().toString().equals("")) {
			contentText = getResources().getString(
					R.string.movie_desc);
			result = false;

		}
		if (result == false) {
				oneBtnDialog = new OneButtonDialog(getActivity(), getResources().getString(
				R.string.warning_please_enter)+contentText, getResources()
				.getString(R.string.back), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oneBtnDialog.dismiss();
			}
		});
		}
		return result;
	}
	
	public void popNetworkProblemDialog(){
		oneBtnDialog = new OneButtonDialog(getActivity(), getResources().getString(
				R.string.warning_upload_failed), getResources()
				.getString(R.string.back), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oneBtnDialog.dismiss();
			}
		});
	}
	
	/**
	 * Handed to PlayAsync and run when playback finishes, so the button returns to its play icon
	 * and the next press starts playback again.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			btnPlay.setImageResource(R.drawable.play);
			isPlaying = false;
		}
	};
	 // Pads single-digit numbers with a leading zero
	 public String fillDigit(int num){
		  String result;
		if(num < 10){
			result = "0"+ Integer.toString(num);
		}else{
			result = Integer.toString(num);
		}
		  return result;
	  }
	 
	 
	 /**
	  * Does nothing when the broadcast arrives; only its registration in onResume and its removal
	  * in onPause matter.
	  */
	 private BroadcastReceiver mMessageReceiver01 = new BroadcastReceiver()
    {
            @Override
            public void onReceive(Context context, Intent intent)
            {
            }
    };
	 
	 /**
	  * Runs the upload off the main thread. It returns the server's raw reply, or an empty string
	  * when any step throws.
	  */
	 private class SendHttpRequestTask extends AsyncTask<String, Void, String> {
		 @Override
			protected String doInBackground(String... params) {
			 File video = new File (SyteLioApplication.getInstance().final_dest_path);
			 File temp = new File(SyteLioApplication.getInstance().final_thumbnail_path);
				String data = "";

				try {
					// The thumbnail is the first entry listed in the final_thumbnail_path
					// directory. If nothing is listed, the exception is caught below and the reply
					// stays empty.
					File [] file = temp.listFiles();
					File thumbnail = new File(file[0].getAbsolutePath());
					/** Create a new http client with post message to server. */
					HttpClient client = new HttpClient(NetworkSetting.PATH_DOMAIN + "sytelio/index.php/api/UploadFilm");
					
					client.connectForMultipart();
					client.addFormPart("token",SyteLioApplication.getInstance().accountToken);
					client.addFormPart("name", txt_name.getText().toString() );
					client.addFormPart("description", txt_desc.getText().toString() );
					// Joining with "" turns the flag into the text "true" or "false".
					client.addFormPart("is_public", isPublic + "");
					client.addFilePart("video",video.getName(), IoUtils.readFile(video));
					// The thumbnail is always sent under the file name "logo.png", whatever its
					// real name is.
					client.addFilePart("thumbnail",  "logo.png",  IoUtils.readFile(thumbnail));
					client.finishMultipart();
				    data = client.getResponse();
				} catch (Throwable t) {
					// Every failure, network or file, ends with data still empty. onPostExecute
					// then fails to parse it and shows the upload-failed dialog.
					t.printStackTrace();
				}

				return data;
			}

		 @Override
		 protected void onPostExecute(String data) { //Send filmId for Sharing
			 
			LoadingView.hideLoading();
			// The user may have left the screen while the film was sent.
			if (!isAdded()) return;
				
			 //get JSONObject from the server response
			 JSONObject response;
			
				try {
					// An empty or non-JSON reply throws JSONException here, which leads to the
					// upload-failed dialog.
					response = new JSONObject(data);
					boolean success = response.getBoolean(JsonTag.Success);
					if (success) {
						System.out.println("successful film upload");
						
				
						// The share dialog gets the gallery path from onClick and the film id the
						// server returned.
						dialog = new ShareDialog(getActivity(), savedPath, response.getInt(JsonTag.FilmId), "my film");
						dialog.show();
							
					}else if(success==false && response.getString(JsonTag.ErrorMsg).equals("Token expired")){
						// A "Token expired" error gets its own dialog, whose button clears the
						// login data through refreshLogoutData before closing. Any other failure
						// falls through to the generic network warning.
						oneBtnDialog = new OneButtonDialog(getActivity(), getResources().getString(
								R.string.warning_account_problem), getResources().getString(
								R.string.back), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CommonFunction.refreshLogoutData(getActivity());
								oneBtnDialog.dismiss();
							}
						});
					}else{
						popNetworkProblemDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					popNetworkProblemDialog();
				}
		 }
		
}
}
