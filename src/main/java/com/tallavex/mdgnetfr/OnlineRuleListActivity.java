/*
 * Shows an online rule list fragment in this screen's container and styles the three header labels
 * above it with a font from the app's assets and their own backgrounds. On back it plays the
 * fragment's back click and opens the online title list, passing the username along.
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

public class OnlineRuleListActivity extends ActionBarActivity {

    Context context = this;
    Typeface typeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        setContentView(R.layout.activity_fragment_threetv);

        // The font is loaded before the labels are styled, because every setTypeface call below
        // uses it.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/bombard.ttf");

        FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);

		// After a configuration change the FragmentManager already holds the restored fragment, so
		// one is added only when none exists; adding it unconditionally would stack a second list
		// in the container.
		if (fragment == null) {
			fragment = new OnlineRuleListFragment(); 
			fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
		}

        TextView tv1 = (TextView)findViewById(R.id.fragcontainer_tv1);
        TextView tv2 = (TextView)findViewById(R.id.fragcontainer_tv2);
        TextView tv3 = (TextView)findViewById(R.id.fragcontainer_tv3);

        tv1.setTypeface(typeface);
        tv2.setTypeface(typeface);
        tv3.setTypeface(typeface);

        tv1.setBackgroundResource(R.drawable.tvdraw_unofficial);
        tv2.setBackgroundResource(R.drawable.tvdraw_submitted);
        tv3.setBackgroundResource(R.drawable.tvdraw_official);

	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent a = new Intent(OnlineRuleListActivity.this, GTitleOnlineListActivity.class);
        // This static call plays the back click only if the fragment's onCreate has already set
        // bClick and soundOff.
        OnlineRuleListFragment.backPressed();
        // The username is copied from this activity's own launch intent, so it is null if that
        // extra was never set.
        a.putExtra("username", getIntent().getStringExtra("username"));
        startActivity(a);
    }

}
