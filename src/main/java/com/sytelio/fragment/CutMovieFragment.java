/*
 * A fragment screen that lets the user pick a window of whole seconds from the source movie and
 * cut it out. It plays that movie with a smaller material video over it and shows one thumbnail
 * per second, dimming the thumbnails outside the window. onCreateView reads paths and the window
 * length from the application singleton and reads each video's size, rotation and duration. It
 * then either extracts and resizes thumbnails before building the strip, or builds the strip at
 * once when the movie was already prepared. Dropping the drag handle moves the window through
 * setStartFrame. An "EditMovieNext" broadcast runs cutVideo, then extractAudio, then hands over to
 * the activity.
 */
package com.sytelio.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.actionbarsherlock.app.SherlockFragment;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.activity.EditMovieActivity;
import com.sytelio.customview.ConstrainedDragAndDropView;
import com.sytelio.customview.LoadingView;
import com.sytelio.tool.BitmapTool;
import com.sytelio.tool.CommonFunction;
import com.sytelio.tool.IoUtils;
import com.sytelio.tool.PlayAsync;
import com.sytelio.tool.VideoMixer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Both the play and the mute buttons route their clicks through onClick, which tells them apart by
 * reference.
 */
public class CutMovieFragment extends SherlockFragment implements
        View.OnClickListener {

    private VideoView videoView;
    private View frameLayout;
    private ImageButton btnPlay;
    private ImageButton btnMute;
    private View containerView;
    private ProgressBar progressBar;
    private TextView txtTime;
    private RelativeLayout gridLayout;
    /**
     * Set by the play button and cleared by runnable, which PlayAsync is handed so it can reset
     * the button when playback of the window ends.
     */
    public boolean isPlaying = false;
    /**
     * Passed to PlayAsync together with runnable; it is bound to the looper of the thread that
     * constructed the fragment.
     */
    private Handler handler = new Handler();
    ArrayList<ViewHolder> gridList;
    public String materialPath;
    public String moviePath;
    /**
     * First second of the chosen window; the window covers seconds selectedIndex to selectedIndex
     * + selectedRange - 1, so index 3 with range 5 keeps thumbnails 3 to 7 clear.
     */
    int selectedIndex = 0;
    /**
     * Window length in seconds, replaced by the application's timeRange in onCreateView before any
     * view uses it.
     */
    int selectedRange = 5;
    /**
     * Movie length in milliseconds, read in initVideoView; the drop target loop and the thumbnail
     * loop both depend on it being set first.
     */
    private long duration;
    /**
     * Starts as whole seconds of duration, then initGridView lowers it to the number of the last
     * thumbnail file actually found.
     */
    private int maxFrame;
    private VideoView childVideoView;
    private View childFrameLayout;
    ImageView imgDrag;
    Handler mHandler = new Handler();
    private LinearLayout gridetableLayout;
    private int screenWidth;
    /**
     * Rotation metadata of the source movie, defaulted to "0" when absent, so that cutVideo and
     * resizeImage (which parses it as a float) always get a value.
     */
    private String degree;
    public boolean isLandscape;
    private int materialWidth;
    /**
     * Captured in the onPrepared callbacks; both stay null until their video has been prepared.
     */
    MediaPlayer mediaPlayer;
    MediaPlayer childMediaPlayer;
    private View childContainerView;
    private ConstrainedDragAndDropView dndView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    public void refresh() {

    }

    public void initHeader() {
        ((EditMovieActivity) getActivity()).setHeader(R.string.cut_movie,
                R.string.next, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops both videos and seeks them to 10 ms so a frame is shown on return. The receiver is
        // registered here and unregistered in onPause, so Next is only handled while the screen is
        // in front; the two calls must stay paired, because unregistering a receiver that is not
        // registered throws.
        if (videoView.isPlaying()) {
            videoView.pause();
            childVideoView.pause();
        }
        videoView.seekTo(10);
        childVideoView.seekTo(10);
        IntentFilter mFilter02 = new IntentFilter("EditMovieNext");
        getActivity().registerReceiver(mMessageReceiver01, mFilter02);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mMessageReceiver01);
    }

    @Override
    @SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Paths and window length come from the application singleton, which the rest of the edit
        // flow also reads and writes.
        materialPath = SyteLioApplication.getInstance().material_dest_path;
        moviePath = SyteLioApplication.getInstance().movie_src_path;
        selectedRange = SyteLioApplication.getInstance().timeRange;
        View view = View.inflate(getActivity(), R.layout.cut_movie_fragment, null);
        btnPlay = (ImageButton) view.findViewById(R.id.btnPlay);
        btnMute = (ImageButton) view.findViewById(R.id.btnMute);
        videoView = (VideoView) view.findViewById(R.id.videoView);
        containerView = view.findViewById(R.id.container);
        frameLayout = view.findViewById(R.id.frameLayout);
        childVideoView = (VideoView) view.findViewById(R.id.childVideoView);
        childContainerView = view.findViewById(R.id.childContainer);
        childFrameLayout = view.findViewById(R.id.childFrameLayout);
        gridLayout = (RelativeLayout) view.findViewById(R.id.gridLayout);
        gridetableLayout = (LinearLayout) view
                .findViewById(R.id.linearLayout_gridtableLayout);
        progressBar = (ProgressBar) view.findViewById(R.id.Progressbar);
        txtTime = (TextView) view.findViewById(R.id.txtTime);
        txtTime.setText(selectedRange + "'");
        btnPlay.setOnClickListener(this);
        btnMute.setOnClickListener(this);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // screenWidth must be known before initVideoView and initChildVideoView run, because both
        // pass it to the resize helpers.
        screenWidth = size.x;

        materialWidth = (int) getResources().getDimension(R.dimen.material_small_frame);
        // The loading view stays up until refreshClipList hides it, either directly below or after
        // thumbnail extraction finishes.
        LoadingView.showLoading(getActivity(), getString(R.string.get_video_info));
        initVideoView(moviePath);
        initHeader();
        initChildVideoView(materialPath);
        // prepared_movie is set by refreshClipList once the movie proved long enough, so
        // thumbnails already in the cache are reused instead of extracted again.
        if (!SyteLioApplication.getInstance().prepared_movie) {
            extractImage(moviePath);
        } else {
            refreshClipList();
        }

        // Buttons are one eighth of the screen width; a left margin of width minus size pins play
        // to the right edge, e.g. 1080 px gives 135 px and a margin of 945.
        int btnPlaySize = screenWidth / 8;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnPlay.getLayoutParams();
        params.setMargins(screenWidth - btnPlaySize, 0, 0, 0);
        params.height = btnPlaySize;
        params.width = btnPlaySize;
        btnPlay.setLayoutParams(params);

        int btnMuteSize = screenWidth / 8;
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) btnMute.getLayoutParams();
        // The top margin of screenWidth - size - 10 places mute near the bottom left of a square
        // as wide as the screen.
        params1.setMargins(10, screenWidth - btnMuteSize - 10, 0, 0);
        params1.height = btnMuteSize;
        params1.width = btnMuteSize;
        btnMute.setLayoutParams(params1);



        dndView = (ConstrainedDragAndDropView) view.findViewById(R.id.dragLayout);
        dndView.setDragHandle(view.findViewById(R.id.imgDrag));
        dndView.setAllowVerticalDrag(false);
        int point = (int)getResources().getDimension(R.dimen.clip_grid_width);
        int offset = (int)getResources().getDimension(R.dimen.clip_offset);
        Log.i("gridWidth point", point + "");
        // One drop target per second, including second duration/1000, at x = point*i - point/2 +
        // offset; with point 40 and offset 10 the targets sit at -10, 30, 70 and so on. This loop
        // relies on duration already set by initVideoView.
        for (int i = 0; i <= duration/1000; i++) {
        	dndView.addDropTarget(new Point(point * i - point/2 + offset, 0));
        }
        
        int targetWidth = (int)getResources().getDimension(R.dimen.clip_grid_width);
        int targetHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 	
        		20, getResources().getDisplayMetrics());
        
        dndView.targetWidth = targetWidth;
        dndView.targetHeight = targetHeight;
        
        // A drop reports the index of the target, which is taken directly as the new start second.
        dndView.setDropListener(new ConstrainedDragAndDropView.DropListener () {
			@Override
			public void onDrop(int dropIndex, Point dropTarget) {
				setStartFrame(dropIndex);
			}
        });

        return view;
    }

    /**
     * Clamps the start so the whole window fits: with maxFrame 12 and range 5, a drop at 10
     * becomes 7 and the handle is moved back to target 7. A movie shorter than the window clamps
     * to 0. Clearing edited_movie makes the next Next broadcast cut again.
     */
    public void setStartFrame(int dropIndex) {
    	int index = dropIndex;
    	if (index > maxFrame - selectedRange) {
			index = maxFrame - selectedRange;
			if (index < 0) {
				index = 0;
			}
			dndView.setDragTarget(index);
		}
      
        SyteLioApplication.getInstance().edited_movie = false;
        selectedIndex = index;
        refreshGridView();
    }

    @SuppressLint("NewApi")
    public void initVideoView(String filepath) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(getActivity(), Uri.parse(filepath));
        String h_str = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String w_str = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        degree = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        // Each parse throws if its metadata key is missing, since extractMetadata then returns
        // null; maxFrame gets the whole seconds of the length.
        duration = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        maxFrame = (int) (duration / 1000);
        int h = Integer.parseInt(h_str);
        int w = Integer.parseInt(w_str);
        // For 90 or 270 degrees width and height are swapped so they describe the displayed
        // picture, e.g. a stored 1920x1080 rotated 90 becomes 1080 wide and 1920 high, so
        // isLandscape is false.
        if (degree != null) {
            if (degree.equalsIgnoreCase("90") || degree.equalsIgnoreCase("270")) {
                h = Integer.parseInt(w_str);
                w = Integer.parseInt(h_str);
            }
        } else {
            degree = "0";
        }
        if (w > h)
            isLandscape = true;
        else
            isLandscape = false;

        CommonFunction.resizeVideoView(w, h, screenWidth, frameLayout, containerView, videoView);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
            }
        });

		Uri uri = Uri.parse(filepath);
        videoView.setVideoURI(uri);
        // Seeking to 10 ms shows a first frame instead of a blank view before playback.
        videoView.seekTo(10);
    }

    private BroadcastReceiver mMessageReceiver01 = new BroadcastReceiver() {

        // edited_movie true means the current window was already cut and its audio extracted, so
        // the cut is skipped and the activity moves on.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SyteLioApplication.getInstance().edited_movie)
                ((EditMovieActivity) getActivity()).changeToConfirmAll();
            else
                cutVideo(moviePath);
        }
    };

    /**
     * Same metadata reading as initVideoView for the material video, but without a duration and
     * with the rotation kept in a local, leaving the field degree untouched.
     */
    @SuppressLint("NewApi")
    public void initChildVideoView(String filepath) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(getActivity(), Uri.parse(filepath));
        String h_str = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String w_str = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String degree = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        int h = Integer.parseInt(h_str);
        int w = Integer.parseInt(w_str);
        if (degree != null) {
            if (degree.equalsIgnoreCase("90") || degree.equalsIgnoreCase("270")) {
                h = Integer.parseInt(w_str);
                w = Integer.parseInt(h_str);
            }
        }

        CommonFunction.resizeChildVideoView(w, h, screenWidth, materialWidth, childFrameLayout,
                childContainerView, childVideoView);

        childVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                childMediaPlayer = mp;
            }
        });

        Uri uri = Uri.parse(filepath);
        childVideoView.setVideoURI(uri);
        childVideoView.seekTo(10);

        // Puts the material surface above the main video surface so it stays visible over it.
        childVideoView.setZOrderMediaOverlay(true);
    }

    /**
     * Builds one cell per whole second of the movie, each placed gridWidth * i from the left and
     * showing image number i + 1 from the cache. A missing file is skipped and leaves a gap, and
     * maxFrame ends as the number of the last file found. Cells inside the window hide their
     * overlay and cells outside show it.
     */
    public void initGridView() {

        gridList = new ArrayList<ViewHolder>();
        int gridWidth = (int) getResources().getDimension(R.dimen.clip_grid_width);
        for (int i = 0; i < duration / 1000; i++) {
            String filepath = String.format(getActivity().getCacheDir() + "/movie_buffer/image-%03d.png", i + 1);
            File file = new File(filepath);
            if (file.exists()) {
                maxFrame = i + 1;
                ViewHolder holder;
                holder = new ViewHolder();
                LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View convertView = li.inflate(R.layout.clip_gridview_cell, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imgClip);
                holder.overlay = convertView.findViewById(R.id.overlay);
                holder.imageView.setImageURI(Uri.fromFile(file));
                if (selectedIndex <= i && selectedIndex + selectedRange > i) {
                    holder.overlay.setVisibility(View.INVISIBLE);
                } else {
                    holder.overlay.setVisibility(View.VISIBLE);
                }
                RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                gridParams.leftMargin = gridWidth * i;
                convertView.setLayoutParams(gridParams);
                gridLayout.addView(convertView);
                gridList.add(holder);
            }

        }
    }

    /**
     * Keeps a cell's thumbnail and dimming overlay so refreshGridView can toggle overlays without
     * looking views up again.
     */
    class ViewHolder {
        public ImageView imageView;
        public View overlay;
    }

    private void setSoundButton() {

        // Both player fields stay null until their onPrepared callbacks fire; a player not yet
        // prepared gets its volume at the next play.
        if (SyteLioApplication.getInstance().have_movie_sound) {
            btnMute.setImageResource(R.drawable.sound_open);
            if (mediaPlayer != null)
                mediaPlayer.setVolume(1.0f, 1.0f);
        } else {
            btnMute.setImageResource(R.drawable.mute);
            if (mediaPlayer != null)
                mediaPlayer.setVolume(0.0f, 0.0f);
        }

        // Material sound is only read here; nothing in this screen toggles it.
        if (childMediaPlayer != null) {
            if (SyteLioApplication.getInstance().have_material_sound) {
                childMediaPlayer.setVolume(1.0f, 1.0f);
            } else {
                childMediaPlayer.setVolume(0.0f, 0.0f);
            }
        }
    }

    /**
     * Reapplies the window test of initGridView to every cell by list position; it needs gridList,
     * so initGridView must have run first.
     */
    void refreshGridView() {
        for (int i = 0; i < gridList.size(); i++) {
            ViewHolder holder = gridList.get(i);
            if (selectedIndex <= i && selectedIndex + selectedRange > i) {
                holder.overlay.setVisibility(View.INVISIBLE);
            } else {
                holder.overlay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handed to PlayAsync to put the button back to its play image and clear isPlaying when
     * playback stops.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            btnPlay.setImageResource(R.drawable.play);
            isPlaying = false;
        }
    };

    @Override
    public void onClick(View v) {
        if (v == btnPlay) {
            // Volumes are applied before each start so a mute toggled while stopped takes effect.
            setSoundButton();
            if (isPlaying) {
                btnPlay.setImageResource(R.drawable.play);
                isPlaying = false;
                videoView.pause();
            } else {
                btnPlay.setImageResource(R.drawable.stop);
                isPlaying = true;
                // The window is passed in milliseconds: start 3 with range 5 plays 3000 to 8000 of
                // a movie of duration ms.
                new PlayAsync(handler, runnable, btnPlay, videoView,
                        childVideoView, progressBar, selectedIndex * 1000, (selectedIndex + selectedRange) * 1000, duration, mediaPlayer).execute();
            }
        } else if (v == btnMute) {
            // Only the movie sound flag is toggled; setSoundButton then updates the icon and the
            // prepared player.
            SyteLioApplication.getInstance().have_movie_sound = !SyteLioApplication.getInstance().have_movie_sound;
            setSoundButton();
        }
    }

    /**
     * Copies in 1024-byte chunks until read reports the end of the stream, then closes both
     * streams.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Treats the last path segment of a URI containing "/raw/" as a field name in R.raw, reads its
     * resource id by reflection and copies that resource to dest. It returns null when the URI has
     * no "/raw/" or any of the caught exceptions is logged.
     */
    private File getFileFromRawResource(Uri rUri, String dest) {
        String uri = rUri.toString();
        if (uri.contains("/raw/")) {
            String[] parts = uri.split("/");
            String fn = parts[parts.length - 1];
            try {
                R.raw rdName = new R.raw();
                Field field = R.raw.class.getDeclaredField(fn);
                field.setAccessible(true);
                int index = (Integer) field.get(rdName);

                InputStream inputStream = getResources().openRawResource(index);
                OutputStream out = new FileOutputStream(dest);
                IoUtils.copy(inputStream, out);
                out.close();
                return new File(dest);
            } catch (NoSuchFieldException e) {
                Log.e("MyApp",
                        "NoSuchFieldException in getFileFromRawResource()");
            } catch (IllegalAccessException e) {
                Log.e("MyApp",
                        "IllegalAccessException in getFileFromRawResource()");
            } catch (FileNotFoundException e) {
                Log.e("MyApp",
                        "FileNotFoundException in getFileFromRawResource()");
            } catch (IOException e) {
                Log.e("MyApp", "IOException in getFileFromRawResource()");
            }
        }
        return null;
    }

    /**
     * Rotation is coded -1 for none, 1 for 90 and 3 for 270; 180 and 0 both pass -1. The loading
     * view shown here stays up until extractAudio finishes.
     */
    public void cutVideo(String filepath) {

        VideoMixer vm = new VideoMixer(getActivity());

        String destPath = SyteLioApplication.getInstance().movie_dest_path;
        int rotate = -1;
        if (degree.equalsIgnoreCase("90"))
            rotate = 1;
        if (degree.equalsIgnoreCase("270"))
            rotate = 3;
        LoadingView.showLoading(getActivity(), getString(R.string.cut_compress_video));
        // The start and length are passed in whole seconds, as kept by selectedIndex and
        // selectedRange.
        vm.cutVideo(filepath, selectedIndex, selectedRange, destPath, rotate, isLandscape,
                new VideoMixer.Callback() {
                    @Override
                    public void complete(int exitCode) {
                        // The audio is taken from the cut file, so it can only be extracted after
                        // the cut succeeds. A failed cut stays on this screen.
                        if (exitCode == 0) {
                            extractAudio();
                        } else {
                            ((EditMovieActivity) getActivity()).cutFailed();
                        }
                    }

                    @Override
                    public void run(String line) {
                    }
                });
    }

    /**
     * Reads the cut file written by cutVideo. Failing to extract audio only turns movie sound off
     * and still moves on. Setting edited_movie lets a repeated Next skip the cut.
     */
    public void extractAudio() {

        VideoMixer vm = new VideoMixer(getActivity());
        String videoPath = SyteLioApplication.getInstance().movie_dest_path;
        String destPath = SyteLioApplication.getInstance().movie_audio_dest_path;
        vm.extractAudioFromVideo(videoPath, selectedRange, destPath,
                new VideoMixer.Callback() {
                    @Override
                    public void complete(int exitCode) {
                        if (exitCode != 0)
                            SyteLioApplication.getInstance().have_movie_sound = false;
                        LoadingView.hideLoading();
                        SyteLioApplication.getInstance().edited_movie = true;
                        ((EditMovieActivity) getActivity()).changeToConfirmAll();
                    }

                    @Override
                    public void run(String line) {
                    }
                });
    }

    /**
     * Thumbnails are written to the movie_buffer folder that resizeImage and initGridView read as
     * image-001.png upward.
     */
    public void extractImage(String filepath) {

        VideoMixer vm = new VideoMixer(getActivity());

        vm.extractImagesFromVideo(filepath, 1f, "movie_buffer", false, false, true, new VideoMixer.Callback() {
            @Override
            public void complete(int exitCode) {
                // Resizing runs directly in the callback, while building the strip is posted to
                // mHandler because it creates and adds views.
                resizeImage();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshClipList();
                    }
                });
            }

            @Override
            public void run(String line) {
            }
        });
    }

    /**
     * Walks image-001, image-002 and so on until a file fails to decode, scales each to the clip
     * width, rotates it by the movie's rotation and overwrites it in place. Both bitmaps are
     * recycled on each pass to free their pixels before the next decode.
     */
    public void resizeImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bm;

        float clipWidth = getResources().getDimension(R.dimen.clip_grid_width);
        for (int i = 0;; i++) {
            String filepath = String.format(getActivity().getCacheDir() + "/movie_buffer/image-%03d.png", i + 1);
            bm = BitmapFactory.decodeFile(filepath, options);
            if (bm == null)
                break;
            Bitmap dstBmp = BitmapTool.resizeBitmap(bm, clipWidth, Float.valueOf(degree));
            Log.i("bitmap size", "w:" + dstBmp.getWidth() + " h:" + dstBmp.getHeight());
            BitmapTool.saveBitmap(dstBmp, filepath);
            bm.recycle();
            dstBmp.recycle();
        }
    }

    /**
     * After the strip is built, maxFrame holds the number of thumbnails found; with a timeRange of
     * 5 and only 4 thumbnails the user is told the movie is too short and sent back. Otherwise the
     * movie is marked prepared for later visits.
     */
    public void refreshClipList() {
        initGridView();
        LoadingView.hideLoading();
        if (maxFrame < SyteLioApplication.getInstance().timeRange) {
            Toast.makeText(getActivity(), R.string.error_movie_length, 3).show();
            getActivity().onBackPressed();
        } else {
            SyteLioApplication.getInstance().prepared_movie = true;
        }
    }
}
