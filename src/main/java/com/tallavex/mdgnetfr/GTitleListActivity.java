/*
 * Shows GTitleListFragment inside a layout with three labels styled as unofficial, submitted and
 * official, all set in a font loaded from assets. On back it starts TopMenuActivity and passes
 * along the username that the fragment holds in a static field.
 */
package com.tallavex.mdgnetfr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

public class GTitleListActivity extends ActionBarActivity {
	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A transparent drawable stands in for the action bar icon, so no icon is visible.
		getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		setTitle("Select a Game");
		setContentView(R.layout.activity_fragment_threetv);
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
		// The fragment is added only when the container is empty. After recreation, such as a
		// rotation, the fragment manager restores the old one instead of stacking a second.
		if(fragment == null){
			fragment = new GTitleListFragment();
			fm.beginTransaction()
			.add(R.id.fragmentContainer, fragment)
			.commit();
		}
		TextView tv1 = (TextView) findViewById(R.id.fragcontainer_tv1);
		TextView tv2 = (TextView) findViewById(R.id.fragcontainer_tv2);
		TextView tv3 = (TextView) findViewById(R.id.fragcontainer_tv3);
		tv1.setBackgroundResource(R.drawable.tvdraw_unofficial);
		tv2.setBackgroundResource(R.drawable.tvdraw_submitted);
		tv3.setBackgroundResource(R.drawable.tvdraw_official);
		Typeface bombard = Typeface.createFromAsset(context.getAssets(), "fonts/bombard.ttf");
		tv1.setTypeface(bombard);
		tv2.setTypeface(bombard);
		tv3.setTypeface(bombard);
	}
	/**
	 * super is not called, so this activity is not finished and remains beneath the newly started
	 * TopMenuActivity. The fragment's backPressed and setPlaying("false") run before the menu is
	 * launched.
	 */
	@Override
	public void onBackPressed(){

		GTitleListFragment.backPressed();
		Intent returnIntent = new Intent(this,TopMenuActivity.class);
		TopMenuActivity.setPlaying("false");
		returnIntent.putExtra("username", GTitleListFragment.username);
		startActivity(returnIntent);
	}

}
