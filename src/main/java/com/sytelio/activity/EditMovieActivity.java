/*
 * Runs a multi-step movie creation flow inside one frame, with each step a fragment pushed onto
 * the back stack under a tag. The header's Next button sends the "EditMovieNext" broadcast and
 * turns itself off. A step fragment that receives the broadcast calls back into one of the
 * changeTo methods, and those methods turn Next back on. The source video comes from the recorder
 * step or the device's video picker. Movie making runs in a separate activity, and its OK result
 * opens the movie-info step. Back pops one step and warns before leaving the movie-info or confirm
 * step unless setVideoSaved(true) was called.
 */
package com.sytelio.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.customview.LoadingView;
import com.sytelio.dialog.RecordDialog;
import com.sytelio.dialog.SelectMixMethodDialog;
import com.sytelio.dialog.TwoButtonDialog;
import com.sytelio.fragment.ConfirmAllFragment;
import com.sytelio.fragment.CutMaterialFragment;
import com.sytelio.fragment.CutMovieFragment;
import com.sytelio.fragment.EditMovieInfoFragment;
import com.sytelio.fragment.RecordMovieFragment;
import com.sytelio.system.Constant;
import com.sytelio.tool.GoogleAnalyticsManager;

public class EditMovieActivity extends SherlockFragmentActivity implements
		OnClickListener {

	/**
	 * Assigned only in onCreate, to the first step's fragment.
	 */
	private Fragment f;
	private Button btnNext;
	private ImageButton btnBack;
	private TextView txtTitle;
	private SelectMixMethodDialog selectMixMethodDialog;
	private RecordDialog recordDialog;
	private int timeRange = 0;
	private TwoButtonDialog twoBtnDialog;
	/**
	 * Read by onBackPressed: while false, leaving the movie-info or confirm step asks for
	 * confirmation first.
	 */
	private boolean videoSaved = false;
	/**
	 * Built with the activity on the main thread, so every runnable posted here runs on the UI
	 * thread. The 1 ms delays used below run each step change after the current callback returns.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before setContentView so the layout inflates with the chosen language's strings;
		// onResume applies it again.
		SyteLioApplication.getInstance().changeLanguage(
				SyteLioApplication.currentLanguage);
		setContentView(R.layout.activity_edit_movie);
		GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Go to page",
				"Create Movie", "");
		initHeader();
		// A restored activity gets its steps back from the fragment manager.
		if (savedInstanceState != null)
			return;
		// The first step. Its back stack entry is the one at which back() finishes the activity
		// instead of popping.
		f = new CutMaterialFragment();
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.main_frame, f);
		t.addToBackStack("cut material fragment");
		t.commit();
	}

	public void initHeader() {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		View header = getLayoutInflater().inflate(
				R.layout.actionbar_edit_header, null);
		txtTitle = (TextView) header.findViewById(R.id.actionBarTitle);
		btnBack = (ImageButton) header.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		btnNext = (Button) header.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		getSupportActionBar().setCustomView(header);
	}

	public void enableNext() {
		btnNext.setEnabled(true);
	}

	/** A step's cut failed, on the cut's thread: the step stays, with its Next on again. */
	public void cutFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoadingView.hideLoading();
				Toast.makeText(EditMovieActivity.this, R.string.error_network_title, 3).show();
				enableNext();
			}
		});
	}

	/**
	 * INVISIBLE, not GONE, keeps the button's space in the header, so the title does not shift
	 * between steps.
	 */
	public void setHeader(int titleResId, int txtNextResId, boolean nextVisible) {
		txtTitle.setText(titleResId);
		btnNext.setText(txtNextResId);
		if (nextVisible)
			btnNext.setVisibility(View.VISIBLE);
		else
			btnNext.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();

		SyteLioApplication.getInstance().changeLanguage(
				SyteLioApplication.currentLanguage);
		SyteLioApplication.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SyteLioApplication.activityPaused();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		// Back goes through onBackPressed, so the unsaved-movie warning applies to the header
		// button as well as the device key.
		if (btnBack == v)
			onBackPressed();
		else if (btnNext == v) {
			// The current fragment listens for this broadcast to go to the next step
			Intent intent = new Intent("EditMovieNext");
			sendBroadcast(intent);
			// Off until a changeTo method, enableNext or cutFailed turns it on again, so repeated
			// taps cannot send a second broadcast while a step change is pending.
			btnNext.setEnabled(false);
		}
	}

	/**
	 * Starting over on a new source clears the shared prepared_movie and edited_movie flags before
	 * the record-or-pick choice is offered.
	 */
	public void changeToSelectMovie() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SyteLioApplication.getInstance().prepared_movie = false;
				SyteLioApplication.getInstance().edited_movie = false;
				btnNext.setEnabled(true);
				showDialogMixMethodSelection();
			}
		}, 1);
	}

	/**
	 * Recording opens the record step on the next handler turn, and picking hands off to the
	 * system picker. The dialog is dismissed in both cases.
	 */
	private void showDialogMixMethodSelection() {
		selectMixMethodDialog = new SelectMixMethodDialog(this,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.btn_record_new_video) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									changeToRecordMovie();
								}
							}, 1);
							selectMixMethodDialog.dismiss();
						} else if (v.getId() == R.id.btn_select_video_from_local_device) {
							getVideo();
							selectMixMethodDialog.dismiss();
						}
					}
				});
		selectMixMethodDialog.show();
	}

	/**
	 * The picked video comes back in onActivityResult under RESULT_LOAD_MOVIE.
	 */
	public void getVideo() {
		GoogleAnalyticsManager.getSharedInstance().sendAnalytics(
				"Import Device Movie", "Create Movie", "");
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, Constant.RESULT_LOAD_MOVIE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == Constant.RESULT_LOAD_MOVIE
				&& resultCode == RESULT_OK && null != data) {
			Uri selectedVideo = data.getData();
			// DATA is declared on the media columns that images and videos share, so it also gives
			// the file path for a video URI.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedVideo,
					filePathColumn, null, null, null);
			// A pick without a readable file path changes nothing, like a cancelled one.
			if (cursor == null)
				return;
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// An empty result (moveToFirst false) or a provider without the column (index -1) both
			// give null, and the pick is then ignored.
			String videoPath = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;
			cursor.close();
			if (videoPath == null)
				return;
			// The chosen file path is shared through the application object for the cut step.
			SyteLioApplication.getInstance().movie_src_path = videoPath;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					changeToCutMovie();
				}
			}, 1);
		} else if (requestCode == Constant.RESULT_MAKE_VIDEO
				&& resultCode == RESULT_OK) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					changeToEditMovieInfo();
				}
			}, 1);
		}
	}

	public void changeToEditMovieInfo() {
		EditMovieInfoFragment fragment = new EditMovieInfoFragment();
		replaceFragment(fragment, "edit movie info fragment");
	}

	/**
	 * A new source invalidates any earlier preparation, so both shared flags are cleared here as
	 * well.
	 */
	public void changeToCutMovie() {
		SyteLioApplication.getInstance().prepared_movie = false;
		SyteLioApplication.getInstance().edited_movie = false;
		CutMovieFragment fragment = new CutMovieFragment();
		replaceFragment(fragment, "cut movie fragment");
		btnNext.setEnabled(true);
	}

	private void changeToRecordMovie() {
		GoogleAnalyticsManager.getSharedInstance().sendAnalytics("Take Movie",
				"Create Movie", "");
		RecordMovieFragment fragment = new RecordMovieFragment();
		replaceFragment(fragment, "record movie fragment");
		btnNext.setEnabled(true);
		recordDialog = new RecordDialog(this, new RecordDialog.RecordDialogListener() {
			@Override
			public void onStartClick() {
			}
		});
	}

	public void changeToMovieMaking() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent myIntent = new Intent(EditMovieActivity.this,
						MovieMakingActivity.class);
				EditMovieActivity.this.startActivityForResult(myIntent,
						Constant.RESULT_MAKE_VIDEO);
				btnNext.setEnabled(true);
			}
		}, 1);
	}

	/**
	 * The tag must match, character for character, the string onBackPressed compares against;
	 * otherwise the unsaved warning is skipped.
	 */
	public void changeToConfirmAll() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ConfirmAllFragment fragment = new ConfirmAllFragment();
				replaceFragment(fragment, "comfirm all fragment");
				btnNext.setEnabled(true);
			}
		}, 1);
	}

	/**
	 * Each call adds exactly one back stack entry named by tag; onBackPressed reads the top
	 * entry's name to choose its behaviour.
	 */
	public void replaceFragment(Fragment fragment, String tag) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.main_frame, fragment);
		transaction.addToBackStack(tag);
		transaction.commit();
	}

	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Reads the top entry, which assumes at least one entry exists; with zero entries the
		// index would be -1.
		FragmentManager.BackStackEntry backEntry = fragmentManager
				.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
		String str = backEntry.getName();
		// Warn before leaving a made movie that has not been saved
		if ((str.equals("edit movie info fragment") || str
				.equals("comfirm all fragment")) && videoSaved == false) {
			// OK leaves the step through back(); Cancel only closes the dialog and stays.
			twoBtnDialog = new TwoButtonDialog(this, getResources().getString(
					R.string.warning_not_save), getResources().getString(
					R.string.ok), getResources().getString(R.string.cancel),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							twoBtnDialog.dismiss();
							back();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							twoBtnDialog.dismiss();
						}
					});
		} else
			back();
	}

	/**
	 * Stack [cut material, cut movie]: the first back pops to cut material, and the second
	 * finishes the activity rather than emptying the frame.
	 */
	public void back() {
		FragmentManager fragmentManager = getSupportFragmentManager();

		if (fragmentManager.getBackStackEntryCount() == 1) {
			finish();
		} else {
			// The pop happens synchronously, so the previous step is showing when this returns.
			fragmentManager.popBackStackImmediate();
		}
	}

	public void setVideoSaved(boolean videoSaved) {
		this.videoSaved = videoSaved;
	}
}
