/*
 * Reads the category id (0 when the extra is absent) and its three names (null when absent) from
 * the starting Intent. It hands them to a fresh PreviewMaterialFragment placed in main_frame,
 * under the recommend_material header.
 */
package com.sytelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.sytelio.R;
import com.sytelio.tool.CommonFunction;
import com.sytelio.fragment.PreviewMaterialFragment;

/** Hosts PreviewMaterialFragment for the category named by the extras categoryId, nameEn, nameTw and nameCn. */
public class PreviewMaterialActivity extends SherlockFragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_movie);
		CommonFunction.setEditHeader(this, R.string.recommend_material, this);

		Intent i = getIntent();
		PreviewMaterialFragment fragment = new PreviewMaterialFragment(i.getIntExtra("categoryId", 0),
				i.getStringExtra("nameEn"), i.getStringExtra("nameTw"), i.getStringExtra("nameCn"));
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		// Any click the header routes here closes the screen without setting a result.
		finish();
	}
}
