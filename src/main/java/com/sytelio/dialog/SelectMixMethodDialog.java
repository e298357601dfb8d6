/*
 * Asks whether to record a new video or pick one from the device, using one caller-supplied
 * listener for both buttons. It does not show itself, and its option buttons do not dismiss it.
 */
package com.sytelio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.sytelio.R;

public class SelectMixMethodDialog extends Dialog {

    Context context;

    ImageView btn_close;

    Button btn_record_new_video;
    Button btn_select_video_from_local_device;

    /**
     * Shared by both option buttons, so the listener must tell them apart by the clicked view.
     */
    View.OnClickListener btnClickListener;

    public SelectMixMethodDialog(Context context, View.OnClickListener btnClickListener) {
        super(context, R.style.AppTheme);
        this.context = context;
        this.btnClickListener = btnClickListener;
        setupDialog();
    }

    @SuppressWarnings("deprecation")
    private void setupDialog() {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_mix_method_dialog);
        setCancelable(true);
        this.getWindow().setBackgroundDrawableResource(R.color.black_90);

        // Only the close image dismisses the dialog on its own.
        btn_close = (ImageView) findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectMixMethodDialog.this.dismiss();

            }
        });

        btn_record_new_video = (Button) findViewById(R.id.btn_record_new_video);
        // The labels are set here from string resources because the same layout carries different
        // text in PickMaterialDialog.
        btn_record_new_video.setText(R.string.record_new_video);
        btn_record_new_video.setOnClickListener(btnClickListener);

        btn_select_video_from_local_device = (Button) findViewById(R.id.btn_select_video_from_local_device);
        btn_select_video_from_local_device.setText(R.string.select_video_from_local_device);
        btn_select_video_from_local_device.setOnClickListener(btnClickListener);

    }

}
