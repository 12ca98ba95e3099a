/*
 * Hosts a DrinkListFragment, titling the screen and clearing the action bar icon, and plays the
 * fragment's back-click sound after default back handling.
 */
package com.tallavex.mdgfinal;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;

public class DrinkListActivity extends SingleFragmentActivity{
	
	@Override
	protected Fragment createFragment() {
		setTitle("Drink List");
	     getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		return new DrinkListFragment();
	}

	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    DrinkListFragment.backPressed();
	}
}
