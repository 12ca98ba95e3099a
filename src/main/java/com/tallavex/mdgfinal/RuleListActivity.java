/*
 * Hosts RuleListFragment in a container above three coloured labels styled with the app font. Back
 * navigation starts GTitleListActivity with the username that the fragment stored in its static
 * field, and plays a back click if the user's sound is on.
 */
package com.tallavex.mdgfinal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

public class RuleListActivity extends ActionBarActivity {
    Context context = this;  
    MediaPlayer bClick;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getActionBar().setIcon(
                new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		setContentView(R.layout.activity_fragment_threetv);
	
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is added only when the container is empty, so after recreation the one
		// restored by the FragmentManager is reused instead of a second being added.
		Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
		 bClick = MediaPlayer.create(context, R.raw.backlclick);
	     // After the back click finishes, the player is released and recreated, but only while
	     // context is non-null.
	     bClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	         public void onCompletion(MediaPlayer mpova) {
	             bClick.reset();
	             bClick.release(); 
	             if(context!=null)
	        		 bClick = MediaPlayer.create(context, R.raw.backlclick);  
	         }
	     });
		if(fragment == null){
			Fragment ruleListFragment = new RuleListFragment();
			fm.beginTransaction().add(R.id.fragmentContainer, ruleListFragment).commit();
		}
		
		TextView tv1, tv2, tv3;
		tv1 = (TextView)findViewById(R.id.fragcontainer_tv1);
		tv2 = (TextView)findViewById(R.id.fragcontainer_tv2);
		tv3 = (TextView)findViewById(R.id.fragcontainer_tv3);
		
		// The three labels get the unofficial, submitted and official backgrounds, in that order.
		tv1.setBackgroundResource(R.drawable.tvdraw_unofficial);
		tv2.setBackgroundResource(R.drawable.tvdraw_submitted);
		tv3.setBackgroundResource(R.drawable.tvdraw_official);
		
	       Typeface f = Typeface.createFromAsset(context.getAssets(),
	                "fonts/bombard.ttf");
	        tv1.setTypeface(f);
	        tv2.setTypeface(f);
	        tv3.setTypeface(f);
	}
	
	
	
	  @Override
	    public void onBackPressed(){  
	        // super.onBackPressed is not called, so this activity is not finished and a new
	        // GTitleListActivity is started on top of it.
	        Intent intent = new Intent(this, GTitleListActivity.class);
	        // The username comes from RuleListFragment's static myUser, not from this activity's
	        // intent, so the fragment must have set it first.
	        String username = RuleListFragment.myUser;
	        User u = UserDB.get(context).getThisUser(username);
	        if(u.isSoundOff()==false)
	       	 bClick.start();
	        intent.putExtra("username", username);
	        startActivity(intent);
	}

}
