/*
 * Offers three ways to start a film: browse recommended material, pick a video from the device, or
 * record new material. It reuses the select_mix_method_dialog layout, relabels its buttons and
 * shows itself on construction. The recommended option either opens MainActivity with a
 * "showRecommend" extra or swaps MainActivity's front fragment in place. The other two options
 * reset the app's movie-making state and start the matching activity. setFragmentName chooses
 * between the two recommended paths and must be called before the click.
 */
package com.sytelio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytelio.SyteLioApplication;
import com.sytelio.R;
import com.sytelio.activity.MainActivity;
import com.sytelio.activity.PreviewNativeActivity;
import com.sytelio.activity.RecordMovieFgActivity;
import com.sytelio.fragment.RecommendMaterialFragment;

public class PickMaterialDialog extends Dialog implements View.OnClickListener {

	Context context;

	ImageView btn_close;
	TextView dialog_title;

	Button btn_record_new_video;
	Button btn_record_material;
	Button btn_select_video_from_local_device;
	/**
	 * Stays null until setFragmentName is called. A null value sends the recommended option down
	 * the in-place MainActivity path.
	 */
	private String mFragmentName = null;

	public PickMaterialDialog(Context context) {
		super(context, R.style.AppTheme);
		this.context = context;
		setupDialog();
	}

	@SuppressWarnings("deprecation")
	private void setupDialog() {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_mix_method_dialog);
		setCancelable(true);
		this.getWindow().setBackgroundDrawableResource(R.color.black_90);

		btn_close = (ImageView) this.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PickMaterialDialog.this.dismiss();

			}
		});

		dialog_title = (TextView) this.findViewById(R.id.dialog_title);
		dialog_title.setText(R.string.pick_material);

		// The field names follow the shared layout's ids, not the new labels: this button opens
		// recommended material.
		btn_record_new_video = (Button) this
				.findViewById(R.id.btn_record_new_video);
		btn_record_new_video.setText(R.string.recommend_material);
		btn_record_new_video.setOnClickListener(this);

		btn_select_video_from_local_device = (Button) this
				.findViewById(R.id.btn_select_video_from_local_device);
		btn_select_video_from_local_device.setText(R.string.from_mobile);
		btn_select_video_from_local_device.setOnClickListener(this);

		btn_record_material = (Button) this
				.findViewById(R.id.btn_record_material);
		btn_record_material.setText(R.string.record_material);
		// Forced visible so that all three options appear in this shared layout.
		btn_record_material.setVisibility(View.VISIBLE);
		btn_record_material.setOnClickListener(this);

		show();
	}

	public void setFragmentName(String fragmentName) {
		mFragmentName = fragmentName;
	}

	@Override
	public void onClick(View v) {

		if (v == btn_record_new_video) {
			Log.d("Tests", "onClick: mFragmentName==" + mFragmentName);
			// Only these two names lead to an Intent to MainActivity. Any other value, including
			// null, requires the context to be a MainActivity because of the casts below.
			if ("PreviewBestFilmActivity".equals(mFragmentName)
					|| "PreviewMyWorkActivity".equals(mFragmentName)) {
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("showRecommend", "RecommendMaterialFragment");
				context.startActivity(intent);
			} else {
				((MainActivity) context).setSearchBtnGone();
				((MainActivity) context).setFrontFragment(new RecommendMaterialFragment(),
						"RecommendMaterialFragment");
			}

			this.dismiss();
		} else if (v == btn_select_video_from_local_device) {
			// Both creation paths call initMovieMaking before starting their activity and pass
			// isSecondClip as false.
			SyteLioApplication.getInstance().initMovieMaking();
			Intent intent = new Intent(context, PreviewNativeActivity.class);
			intent.putExtra("isSecondClip", false);
			context.startActivity(intent);

			this.dismiss();
		} else if (v == btn_record_material) {
			SyteLioApplication.getInstance().initMovieMaking();
			Intent intent = new Intent(context, RecordMovieFgActivity.class);
			intent.putExtra("isSecondClip", false);
			context.startActivity(intent);

			this.dismiss();
		}

	}

}
