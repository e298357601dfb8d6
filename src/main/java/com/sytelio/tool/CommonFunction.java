/*
 * UI and storage helpers shared by several screens. They size video views within squares, fill the
 * edit action bar, copy a finished video to external storage, reset the login state and delete a
 * saved work. The two resize methods share fitVideo, which fits a video of any aspect ratio inside
 * a square of a given side. Logout and deletion act on state held by the application singleton,
 * and deletion removes the database row before the files.
 */
package com.sytelio.tool;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.datebase.MyWorkItem;
import com.sytelio.model.UserInfo;

import java.io.File;
import java.io.IOException;

public class CommonFunction {

	static final String TAG = CommonFunction.class.getName();

	/**
	 * The cast requires the view to sit in a LinearLayout; any other layout params throw
	 * ClassCastException.
	 */
	public static void chooseMaterialResizeVideoView(int videoViewHeight, View view)
	{
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		layoutParams.height = videoViewHeight;
		view.setLayoutParams(layoutParams);
	}

	/** Puts the edit header (title, back button, no Next) in the activity's action bar; returns its title view. */
	public static TextView setEditHeader(SherlockFragmentActivity activity, int title, View.OnClickListener backListener)
	{
		// Hides the home icon and the title so that only the custom header view shows.
		activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
		activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
		activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
		View customView = activity.getLayoutInflater().inflate(R.layout.actionbar_edit_header, null);
		TextView actionBarTitle = (TextView) customView.findViewById(R.id.actionBarTitle);
		actionBarTitle.setText(title);
		customView.findViewById(R.id.btnBack).setOnClickListener(backListener);
		customView.findViewById(R.id.btnNext).setVisibility(View.GONE);
		activity.getSupportActionBar().setCustomView(customView);
		return actionBarTitle;
	}

	/** Makes frameLayout a square of screenWidth and fits the video inside it at its own aspect ratio. */
	public static void resizeVideoView(int videoWidth, int videoHeight, int screenWidth, View frameLayout,
			View containerView, VideoView videoView)
	{
		// Only the height is set here; the frame's width comes from its layout.
		frameLayout.getLayoutParams().height = screenWidth;
		frameLayout.requestLayout();
		fitVideo(videoWidth, videoHeight, screenWidth, containerView, videoView);
	}

	/** Makes childFrameLayout a square of materialWidth and fits the child video inside it. */
	public static void resizeChildVideoView(int videoWidth, int videoHeight, int screenWidth, int materialWidth,
			View childFrameLayout, View childContainerView, VideoView childVideoView)
	{
		childFrameLayout.getLayoutParams().width = materialWidth;
		childFrameLayout.getLayoutParams().height = materialWidth;
		childFrameLayout.requestLayout();
		fitVideo(videoWidth, videoHeight, materialWidth, childContainerView, childVideoView);
	}

	private static void fitVideo(int videoWidth, int videoHeight, int size, View... views)
	{
		for (View view : views)
		{
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			// The longer video side fills size, and the other is scaled with integer division. For
			// 1280x720 with size 1080 this gives 1080x607, and for 720x1280 it gives 607x1080. A
			// 0x0 video divides by zero and throws ArithmeticException.
			layoutParams.width = videoWidth >= videoHeight ? size : size * videoWidth / videoHeight;
			layoutParams.height = videoWidth >= videoHeight ? size * videoHeight / videoWidth : size;
			view.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Copies the video into SyteLio on external storage, named by a millisecond timestamp, and
	 * starts a media scan of the new path. The path is returned even when the copy fails.
	 */
	public static String saveVideoToGarllery(String videoPath)
	{
		File folder = new File(Environment.getExternalStorageDirectory(), "SyteLio");
		folder.mkdirs();
		// A millisecond timestamp gives each saved video a new name, unless two saves fall in the
		// same millisecond.
		String name = String.valueOf(System.currentTimeMillis());
		String path = folder + "/" + name + ".mp4";

		File src = new File(videoPath);
		File dest = new File(path);

		try
		{
			IoUtils.copy(src, dest);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		new SingleMediaScanner(SyteLioApplication.getInstance(), path);

		return path;
	}

	/**
	 * Swaps the user for a visitor placeholder, clears the token and persists the change. Then it
	 * broadcasts the "Refresh Login Detail" action, after the state is set, so receivers of that
	 * action read the logged-out values.
	 */
	public static void refreshLogoutData(Context ctx)
	{
		UserInfo info = new UserInfo(ctx.getResources().getString(R.string.visitor), "xxx@com.hk");
		SyteLioApplication.getInstance().logined = false;
		SyteLioApplication.getInstance().accountToken = "";
		SyteLioApplication.getInstance().userInfo = info;
		SyteLioApplication.getInstance().save();

		ctx.sendBroadcast(new Intent("Refresh Login Detail"));
	}

	/**
	 * Returns false when no row has this id, without touching any file.
	 */
	public static boolean deleteMyWork(int id){
		MyWorkItem myWork = SyteLioApplication.getInstance().getDbUtils().getMyWork(id);
		if(myWork != null){
			return deleteMyWork(myWork);
		}
		return false;
	}

	/**
	 * Files are removed only when the database delete succeeds. Any failure after that is logged
	 * and does not change the result, including a null video file reaching getAbsolutePath.
	 */
	public static boolean deleteMyWork(MyWorkItem myWork){
		boolean result = SyteLioApplication.getInstance().getDbUtils().deleteMyWork(myWork.getId());
		if(result){
			try{
				File videoFile = myWork.getVideoFile();
				if(videoFile!=null && videoFile.exists()){
					videoFile.delete();
				}
				// The thumbnail name is resolved inside the application's cache directory.
				File thumbnailFile = new File(SyteLioApplication.getInstance().getCacheDir(), myWork.getThumbnail());
				if(thumbnailFile.exists()){
					thumbnailFile.delete();
				}
				new SingleMediaScanner(SyteLioApplication.getInstance(), videoFile.getAbsolutePath());
			}catch(Throwable t){
				Log.d(TAG, "Fail to delete files", t);
			}
		}
		return result;
	}
}
