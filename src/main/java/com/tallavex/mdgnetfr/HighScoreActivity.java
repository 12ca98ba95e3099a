/*
 * Full-screen host for HighScoreFragment, with a button and the back key that both return to
 * TopMenuActivity. It adds the fragment to its container only when none is there yet. Both exits
 * read the static soundOff and username that HighScoreFragment.onCreate sets, so they depend on
 * that fragment having been created.
 */
package com.tallavex.mdgnetfr;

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
	Context context=this; 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Window features must be requested before content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment2);
		
		
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
		// After recreation the FragmentManager restores the fragment, so adding it again here
		// would stack a second copy.
		if (fragment==null)
		{
			fragment=new HighScoreFragment();
			fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
		}
		
		Button button = (Button) findViewById(R.id.fragcontainer_button);
				
		button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            	if(!HighScoreFragment.soundOff){
        	    	final MediaPlayer bClick = MediaPlayer.create(context, R.raw.backlclick);	
        			bClick.start(); }	    
            	
            	Intent myIntent = new Intent(context, TopMenuActivity.class);
            	// Passes the username on so the menu screen keeps the same user.
            	myIntent.putExtra("username", HighScoreFragment.username);
                startActivity(myIntent);                
            	
            }
        });
		
		Typeface bombardTypeface = Typeface.createFromAsset(context.getAssets(), 
				   "fonts/bombard.ttf"); 
		button.setTypeface(bombardTypeface);

	}
	
	@Override
	public void onBackPressed() {
    	
		if(!HighScoreFragment.soundOff){
     		final MediaPlayer bClick = MediaPlayer.create(context, R.raw.backlclick);	
     		bClick.start(); }	
     	
    	Intent myIntent = new Intent(context, TopMenuActivity.class);
    	myIntent.putExtra("username", HighScoreFragment.username);
    	startActivity(myIntent); 
    	// Unlike the button, the back key also closes this activity after starting the menu.
    	finish();
    	}
	
}
