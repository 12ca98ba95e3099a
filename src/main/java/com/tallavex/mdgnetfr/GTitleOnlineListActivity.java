/*
 * Shows GTitleOnlineListFragment in the same three-label layout and font as the offline list. On
 * back it starts TopMenuActivity with the username that the fragment holds in a static field, and
 * closes this activity.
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

public class GTitleOnlineListActivity extends ActionBarActivity {
	Context context = this;
	Typeface typeface;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_threetv);
		FragmentManager fm = getSupportFragmentManager();
		// The font is kept in a field and loaded before the views below that use it.
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/bombard.ttf");
		setTitle("Select a Game");
		getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

		Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);

		// Adds the fragment only when none is restored, which avoids duplicates after recreation.
		if(fragment == null){
			fragment = new GTitleOnlineListFragment();
			fm.beginTransaction()
			.add(R.id.fragmentContainer, fragment)
			.commit();
		}
		TextView tv1 = (TextView) findViewById(R.id.fragcontainer_tv1);
		TextView tv2 = (TextView) findViewById(R.id.fragcontainer_tv2);
		TextView tv3 = (TextView) findViewById(R.id.fragcontainer_tv3);
		tv1.setTypeface(typeface);
		tv2.setTypeface(typeface);
		tv3.setTypeface(typeface);
		tv1.setBackgroundResource(R.drawable.tvdraw_unofficial);
		tv2.setBackgroundResource(R.drawable.tvdraw_submitted);
		tv3.setBackgroundResource(R.drawable.tvdraw_official);
	}
	/**
	 * super.onBackPressed finishes the activity, but the code after it still runs, so
	 * TopMenuActivity is started with the fragment's username.
	 */
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		Intent logIntent = new Intent(context,TopMenuActivity.class);
		GTitleOnlineListFragment.backPressed();
		logIntent.putExtra("username",GTitleOnlineListFragment.username);
		startActivity(logIntent);
		finish();
	}

}
