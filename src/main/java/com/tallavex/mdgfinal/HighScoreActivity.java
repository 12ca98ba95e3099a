/*
 * Hosts HighScoreFragment and sends the player back to TopMenuActivity from either its button or
 * the back key. Both paths read the static username and soundOff that HighScoreFragment.onCreate
 * sets, so they depend on that fragment having been created first.
 */
package com.tallavex.mdgfinal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class HighScoreActivity extends ActionBarActivity {
	
	Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// Called before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment2);
		
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
		
		// After recreation the manager restores the existing fragment, so a new one is added only
		// when the container is empty and two copies never stack.
		if(fragment == null){
			fragment = new HighScoreFragment();
			fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
		}
		
		Button b = (Button)findViewById(R.id.fragcontainer_button);
		
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!HighScoreFragment.soundOff){
					final MediaPlayer bClick = MediaPlayer.create(context,R.raw.backlclick);
					bClick.start();
				}
				Intent in = new Intent(context, TopMenuActivity.class);
				in.putExtra("username", HighScoreFragment.username);
				startActivity(in);
		    }
		});
		
		Typeface f = Typeface.createFromAsset(context.getAssets(), "fonts/bombard.ttf");
		b.setTypeface(f);
	}// onCreate
	
	@Override
	public void onBackPressed() {
		if(!HighScoreFragment.soundOff){
			final MediaPlayer bClick = MediaPlayer.create(context,R.raw.backlclick);
			bClick.start();
		}
		Intent in = new Intent(this, TopMenuActivity.class);
		in.putExtra("username", HighScoreFragment.username);
		startActivity(in);
		// Unlike the button, the back key also finishes this activity, removing it from the back
		// stack.
		finish();
	}
}
