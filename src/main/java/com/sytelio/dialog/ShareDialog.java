/*
 * Shows a share sheet for one video file that lists only those of four known apps that are
 * installed. For the "my film" type it also adds buttons that return to MainActivity. Construction
 * creates the WeChat API handle and builds the grid, but the caller must show the dialog. Tapping
 * a grid item logs an analytics event, then initShareIntent maps the tap to a package. The first
 * known package goes through the WeChat SDK; the others get an ACTION_SEND video intent using a
 * MediaStore URI that is found or created for the file.
 */
package com.sytelio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytelio.R;
import com.sytelio.activity.MainActivity;
import com.sytelio.adapter.ShareToolAdapter;
import com.sytelio.tool.GoogleAnalyticsManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends Dialog implements android.view.View.OnClickListener, OnItemClickListener {

	/**
	 * Created once per dialog and used only by shareWithWeChatSDK.
	 */
	IWXAPI wxapi;
	
	Context context;
	String fileUrl;
	int filmId;
	String type;

	ImageView btn_close;

	GridView gv_shareTool;

	ArrayList<String> appList;

	ShareToolAdapter adapter;

	TextView tv_make_film_btn;
	TextView tv_back_home_btn;

	/**
	 * Grid order follows this array, and index 0 is the package that initShareIntent routes to the
	 * WeChat SDK.
	 */
	static String appPackages[] = {
			"com.tencent.mm",
			"com.facebook.katana",
			"com.instagram.android", 
			"com.youku.phone"
			};

	public ShareDialog(Context context, String fileUrl, int id, String type) {
		super(context, R.style.AppTheme);
		this.context = context;
		this.fileUrl = fileUrl;
		this.filmId = id;
		this.type = type;
				
		wxapi = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID", true);
		
		setupDialog();
		
	}

	@SuppressWarnings("deprecation")
	private void setupDialog() {

		// The title feature must be requested before setContentView below, which here depends on
		// type.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		this.getWindow().setBackgroundDrawableResource(R.color.black_90);

		// Only "my film" binds the make-film and back-home buttons. For "best film" those fields
		// stay null, so their onClick branches never match.
		if ("my film".equals(type)) {

			setContentView(R.layout.share_my_film_dialog);

			tv_make_film_btn = (TextView) this.findViewById(R.id.tv_make_film_btn);
			tv_make_film_btn.setOnClickListener(this);

			tv_back_home_btn = (TextView) this.findViewById(R.id.tv_back_home_btn);
			tv_back_home_btn.setOnClickListener(this);

		} else if ("best film".equals(type)) {
			setContentView(R.layout.share_best_film_dialog);
		}

		btn_close = (ImageView) this.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(this);

		gv_shareTool = (GridView) this.findViewById(R.id.gv_shareTool);
		appList = getExisitingAppList();
		adapter = new ShareToolAdapter(context, appList, fileUrl);
		gv_shareTool.setAdapter(adapter);
		gv_shareTool.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {

		if (v == btn_close) {
			this.dismiss();
		} else if (v == tv_make_film_btn) {
			
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("showRecommend", "RecommendMaterialFragment");
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and finishes
			// the activities above it, instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			
			this.dismiss();
			
		} else if (v == tv_back_home_btn) {
			
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("showBest", "best film fragment");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			
			this.dismiss();
		}

	}

	public ArrayList<String> getExisitingAppList() {

		ArrayList<String> shareToolList = new ArrayList<String>();
		
		// Keeps the order of appPackages and skips any package the manager cannot find. For
		// example, if only the second and fourth packages are installed, the result is those two,
		// in that order.
		for (int i=0;i<appPackages.length;i++) {
		
			PackageManager manager = context.getPackageManager();
			String pkgName = appPackages[i];
						
			try {
				manager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
				shareToolList.add(pkgName);							
				
			} catch (NameNotFoundException e) {
				
			}

		}

		return shareToolList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

		GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Share",
						"Movie", Integer.toString(filmId));

		initShareIntent(index);

	}

	public void initShareIntent(int index) {
		
		// index is a position in appList, not in appPackages. In the example above, index 1 yields
		// the fourth package. Nothing happens if the file at fileUrl no longer exists.
		String targetAppPackage = appList.get(index);
		File file = new File(fileUrl);
		if (file.exists()) {
			if (appPackages[0].equals(targetAppPackage)) {
				
				shareWithWeChatSDK(file);
				
			} else {
				
				shareOther(targetAppPackage);
				
			}

		}

	}

	protected void shareWithWeChatSDK(File file) {
		
		WXFileObject fileObject = new WXFileObject();
		fileObject.filePath = file.getPath();
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = fileObject;
		
		msg.title = "SyteLio Title";
		msg.description = "SyteLio Desc";
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction string.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		wxapi.sendReq(req);
		
	}

	private void shareOther(String targetAppPackage) {

		// 從手機影片庫取得此影片之 URI
		Uri videoContenUri = null;
		// Resolved before the intent is built. This call may insert the file into MediaStore as a
		// side effect.
		videoContenUri = getVideoContentUriFromFilePath(this.context, fileUrl);

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("video/*");

		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
		
		boolean found = false;
		if (!resolveInfoList.isEmpty()) {
			for (ResolveInfo info : resolveInfoList) {
								
				// Matching is by substring on the lowercased package or activity name, so a target
				// of com.facebook.katana matches any activity in that package. The first match
				// wins and pins the intent to its package.
				if ((info.activityInfo.packageName.toLowerCase().contains(targetAppPackage))
						|| (info.activityInfo.name.toLowerCase().contains(targetAppPackage))) {
					
					intent.putExtra(android.content.Intent.EXTRA_STREAM, videoContenUri);
					intent.setPackage(info.activityInfo.packageName);
					found = true;
					break;
				}
			}

			// If no activity matches, or none can send video at all, nothing is started.
			if (found) {
				context.startActivity(intent);
			} else {
				Log.d("share ", "found: " + found);
			}

		}

	}

	/**
	 * Reads the whole file into memory one byte at a time and returns it. Any exception is printed
	 * and yields null.
	 */
	public static byte[] inputStreamToByte(String fileName) {

		try (InputStream is = new FileInputStream(fileName)) {
			
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			
			int ch;
			while ((ch = is.read()) != -1) {
				bytestream.write(ch);
			}
			byte imgdata[] = bytestream.toByteArray();
			bytestream.close();
			return imgdata;
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return null;
		
	}

	
	public Uri getVideoContentUriFromFilePath(Context context, String filePath) {

		ContentResolver contentResolver = context.getContentResolver();

		Log.d("first log", "Loading file " + filePath);

		Uri videosUri = MediaStore.Video.Media.getContentUri("external");
		Log.d("second log", "videosUri = " + videosUri.toString());

		String[] projection = {MediaStore.Video.Media._ID};
		// The path is bound as the LIKE argument with no % added, so it is compared against the
		// whole stored path.
		String selection = MediaStore.Video.Media.DATA + " LIKE ?";
		String[] selectionArgs = new String[] {filePath};
		String sortOrder = null;

		Cursor query = contentResolver.query(videosUri, projection, selection, selectionArgs, sortOrder);

		if (query != null) {
			if (query.moveToFirst()) {
				// There is a video in the media store
				int columnIndex = query.getColumnIndex(projection[0]);
				long videoId = query.getLong(columnIndex);
				Log.d("third log", "Video ID is " + videoId);
				query.close();

				// A found row yields the collection URI plus "/" and the id, for example .../42
				// for id 42.
				return Uri.parse(videoId != -1 ? videosUri.toString() + "/" + videoId : null);

			}
			query.close();
		}

		// Not in the media store yet: register the file as a new video
		ContentValues content = new ContentValues(4);
		// MediaStore's DATE_ADDED is in seconds, hence the division: 12,345 ms becomes 12.
		content.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
		content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		content.put(MediaStore.Video.Media.DATA, filePath);
		// This cast requires the dialog's context to be an Activity. The insert returns the new
		// row's content URI.
		ContentResolver resolver = ((Activity) this.context).getBaseContext().getContentResolver();
		return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);

	}

}
