/*
 * Shows MainBoardFragment in a single-fragment activity that keeps the screen on while open.
 */
package com.tallavex.mdgnetfr;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

public class MainBoardActivity extends SingleFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getActionBar().setIcon(
			       new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	}
	
	@Override
	protected Fragment createFragment() {
		return new MainBoardFragment();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling runs, SSDB's saved state is cleared and then persisted
		// with saveList.
		SSDB.get(context).clearSaveState(context);
		SSDB.get(context).saveList();
	}
}
