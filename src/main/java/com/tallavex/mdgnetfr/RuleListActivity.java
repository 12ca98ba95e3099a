/*
 * Hosts the rule list fragment and styles three header text views with drawable backgrounds and
 * the bundled font. onCreate adds a RuleListFragment only when the fragment manager has none, so a
 * recreated activity keeps the restored fragment. Back press opens GTitleListActivity with the
 * user name taken from the static RuleListFragment.myUser, and plays the back-click sound unless
 * that user has sound off.
 */
package com.tallavex.mdgnetfr;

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



    /**
     * Set in onCreate; the sound completion listener checks it before recreating the player.
     */
    Context context;
    MediaPlayer bClick;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setIcon(
                new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        setContentView(R.layout.activity_fragment_threetv);
        context=this;

        FragmentManager fm= getSupportFragmentManager();
        Fragment fragment=fm.findFragmentById(R.id.fragmentContainer);

        //Dynamic Sound Bindings
        bClick = MediaPlayer.create(context, R.raw.backlclick);
        // Releases the finished player and builds a new one so the sound can play on the next back
        // press.
        bClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                bClick.reset();
                bClick.release();
                if (context != null)
                    bClick = MediaPlayer.create(context, R.raw.backlclick);
            }
        });

        // After a configuration change the fragment manager restores the fragment, so this check
        // stops a second copy being added.
        if(fragment==null){
            fragment=new RuleListFragment();
            fm.beginTransaction().add(R.id.fragmentContainer,fragment).commit();
        }
        TextView tv1,tv2,tv3;

        tv1=(TextView)findViewById(R.id.fragcontainer_tv1);
        tv2=(TextView)findViewById(R.id.fragcontainer_tv2);
        tv3=(TextView)findViewById(R.id.fragcontainer_tv3);


        tv1.setBackgroundResource(R.drawable.tvdraw_unofficial);
        tv2.setBackgroundResource(R.drawable.tvdraw_submitted);
        tv3.setBackgroundResource(R.drawable.tvdraw_official);

        Typeface f = Typeface.createFromAsset(context.getAssets(), "fonts/bombard.ttf");
        tv1.setTypeface(f);
        tv2.setTypeface(f);
        tv3.setTypeface(f);


    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this activity is not finished and stays beneath
        // the new title list.
        Intent i = new Intent(this, GTitleListActivity.class);
        String s=RuleListFragment.myUser;
        // The user name comes from a static field of the fragment, so the fragment must have set
        // it before back is pressed.
        User u=UserDB.get(context).getThisUser(s);
        if(!u.isSoundOff())
            bClick.start();
        i.putExtra("username",s);
        startActivity(i);
    }
}
