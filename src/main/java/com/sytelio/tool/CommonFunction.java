package com.sytelio.tool;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.datebase.MyWorkItem;
import com.sytelio.model.UserInfo;

import java.io.File;
import java.io.IOException;

public class CommonFunction {

	static final String TAG = CommonFunction.class.getName();

	public static void chooseMaterialResizeVideoView(int videoViewHeight, View view)
	{
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		layoutParams.height = videoViewHeight;
		view.setLayoutParams(layoutParams);
	}

	/**
	 * Copies the video into SyteLio on external storage, named by a millisecond timestamp, and
	 * starts a media scan of the new path. The path is returned even when the copy fails.
	 */
	public static String saveVideoToGarllery(String videoPath)
	{
		File folder = new File(Environment.getExternalStorageDirectory(), "SyteLio");
		folder.mkdirs();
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

	public static void refreshLogoutData(Context ctx)
	{
		UserInfo info = new UserInfo(ctx.getResources().getString(R.string.visitor), "xxx@com.hk");
		SyteLioApplication.getInstance().logined = false;
		SyteLioApplication.getInstance().accountToken = "";
		SyteLioApplication.getInstance().userInfo = info;
		SyteLioApplication.getInstance().save();

		// Receivers must register this exact action string to update after logout.
		ctx.sendBroadcast(new Intent("Refresh Login Detail"));
	}

	/**
	 * Returns false when no record has this id.
	 */
	public static boolean deleteMyWork(int id){
		MyWorkItem myWork = SyteLioApplication.getInstance().getDbUtils().getMyWork(id);
		if(myWork != null){
			return deleteMyWork(myWork);
		}
		return false;
	}

	/**
	 * Files are removed only after the database row is deleted. File errors are logged and do not
	 * change the returned result.
	 */
	public static boolean deleteMyWork(MyWorkItem myWork){
		boolean result = SyteLioApplication.getInstance().getDbUtils().deleteMyWork(myWork.getId());
		if(result){
			try{
				File videoFile = myWork.getVideoFile();
				if(videoFile!=null && videoFile.exists()){
					videoFile.delete();
				}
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
