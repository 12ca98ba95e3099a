/*
 * Shows the online rule list screen. It inflates a layout holding a fragment container and three
 * labels, and adds an OnlineRuleListFragment only when none is attached yet. It then gives the
 * three labels the custom font and the unofficial, submitted and official backgrounds. Pressing
 * back calls the fragment's static backPressed hook and opens the online title list.
 */
package com.tallavex.mdgfinal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

public class OnlineRuleListActivity extends ActionBarActivity {

    Typeface f;
  	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		setContentView(R.layout.activity_fragment_threetv);
		
		 f = Typeface.createFromAsset(context.getAssets(),"fonts/bombard.ttf");

		// find the fragment container, create the fragment if it doesn't exist yet
		FragmentManager fm = getSupportFragmentManager();
		// The null check stops a fragment that was restored after the activity was recreated from
		// being added a second time.
		Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);

		if (fragment == null) {
			fragment = new OnlineRuleListFragment();
			fm.beginTransaction()
					.add(R.id.fragmentContainer, fragment)
					.commit();
		}
		
		TextView tv1 = (TextView) findViewById(R.id.fragcontainer_tv1);
		TextView tv2 = (TextView) findViewById(R.id.fragcontainer_tv2);
		TextView tv3 = (TextView) findViewById(R.id.fragcontainer_tv3);
		tv1.setTypeface(f);
		tv2.setTypeface(f);
		tv3.setTypeface(f);
		tv1.setBackgroundResource(R.drawable.tvdraw_unofficial);
		tv2.setBackgroundResource(R.drawable.tvdraw_submitted);
		tv3.setBackgroundResource(R.drawable.tvdraw_official);
	}
	
	public void onBackPressed() {
    	super.onBackPressed();
    	Intent intent = new Intent(this, GTitleOnlineListActivity.class);
    	// The hook is static, so it is reached through the class without needing the fragment
    	// instance.
    	OnlineRuleListFragment.backPressed();
    	startActivity(intent);
    }



}
