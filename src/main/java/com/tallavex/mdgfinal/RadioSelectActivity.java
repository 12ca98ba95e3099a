/*
 * Lets the user pick a board size for one game title and then starts MainBoardActivity. onCreate
 * reads the game UUID and username from the launching intent and loads the title, the user and
 * that user's RulePref entries for the title. It then enables only the size options that the
 * remaining rule count supports. Checking a radio button sets sendSize, and the go button forwards
 * it with the username and game id. Click and start sounds play only while the user's sound
 * setting is on.
 */
package com.tallavex.mdgfinal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.UUID;

public class RadioSelectActivity extends ActionBarActivity {
	/**
	 * Board size index sent as "boardsize": 0, 1 or 2 for radio0 to radio2. It stays 0 if no
	 * button is ever checked.
	 */
	private int sendSize = 0;
	Context context = this;
	/**
	 * Looked up from the "username" extra in onCreate; the listeners and onBackPressed read its
	 * sound setting, so they rely on onCreate having set it.
	 */
	User u;
    MediaPlayer click;
    MediaPlayer bClick;
    MediaPlayer itHasBegun;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getActionBar().setIcon(
                new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		setContentView(R.layout.activity_radio_select);
		setTitle("How Drunk Do You Want To Get?");
		UUID tempID = (UUID) getIntent().getSerializableExtra("gameid");
		GTitle temptTitle = GTitleDB.get(context).getTitleById(tempID);
		String username = (String) getIntent().getSerializableExtra("username");
		u = UserDB.get(context).getThisUser(username);
        click = MediaPlayer.create(context, R.raw.click);
        // When playback ends, the player is reset, released and replaced with a fresh one, so the
        // field again holds a player ready for the next tap.
        click.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mpova) {
                click.reset();
                click.release();
                click = MediaPlayer.create(context, R.raw.click);  
            }
        });

        bClick = MediaPlayer.create(context, R.raw.backlclick);
        bClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mpova) {
                bClick.reset();
                bClick.release();
                bClick = MediaPlayer.create(context, R.raw.backlclick);  
            }
        });

        itHasBegun = MediaPlayer.create(context, R.raw.ithasbegun);
        itHasBegun.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mpova) {
                itHasBegun.reset();
                itHasBegun.release();
                itHasBegun = MediaPlayer.create(context, R.raw.ithasbegun);  
            }
        }); 
		
		ArrayList<RulePref> rpList = new ArrayList<RulePref>();
		// The empty list created above is replaced by the stored preference entries for this user
		// and title.
		rpList = RulePrefDB.get(context).getPrefList(u.getMyName(), temptTitle.getMyID().toString());
		
		// Rules for this title minus the user's preference entries. For example, 15 rules and 4
		// preferences give 11, which disables radio1 and radio2 and leaves only radio0.
		int finalRuleNo = RuleDB.get(context).getRuleList(temptTitle.getMyID()).size() - rpList.size();
		
		RadioButton r1, r2, r3;
		r1 = (RadioButton)findViewById(R.id.radiosel_radio0);
		r2 = (RadioButton)findViewById(R.id.radiosel_radio1);
		r3 = (RadioButton)findViewById(R.id.radiosel_radio2);
		// Thresholds: below 6 all three are disabled, 6 to 11 leaves radio0, 12 to 19 leaves
		// radio0 and radio1, and 20 or more leaves all three.
		if(finalRuleNo<6){
			r1.setEnabled(false);
			r2.setEnabled(false);
			r3.setEnabled(false);
		}else if(finalRuleNo<12){
			r2.setEnabled(false);
			r3.setEnabled(false);
		}else if(finalRuleNo<20){
			r3.setEnabled(false);
		}
		
		
		TextView tv = (TextView)findViewById(R.id.radiogroup_tv1);
		tv.setText(temptTitle.getMyTitle()+" Drinking Game");
		
		RadioGroup radGroup = (RadioGroup)findViewById(R.id.radiosel_radioGroup);
		radGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// In every case the click sound is restarted before sendSize is set; sendSize is
				// set whether or not sound is on.
				switch(checkedId){
				case R.id.radiosel_radio0:
                    if (u.isSoundOff() == false){
                        // Stopping and then creating a new player lets each tap play the click
                        // from the start, even while an earlier click is still sounding.
                        click.stop();
                        click = MediaPlayer.create(context, R.raw.click);
                        click.start();
                    }               
    			sendSize = 0;
				break;
				case R.id.radiosel_radio1:
                    if (u.isSoundOff() == false){
                        click.stop();
                        click = MediaPlayer.create(context, R.raw.click);
                        click.start();
                    }               
    			
					sendSize = 1;
					break;
				case R.id.radiosel_radio2:
                    if (u.isSoundOff() == false){
                        click.stop();
                        click = MediaPlayer.create(context, R.raw.click);
                        click.start();
                    }               
    			
					sendSize = 2;
					break;
				}
			}
		});
		
		Button goButton = (Button)findViewById(R.id.radiosel_buttongo);
		goButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MainBoardActivity.class);
				// This check counts all rules for the title, unlike finalRuleNo, which subtracts
				// preferences. With fewer than 6 rules a toast is shown and no activity starts.
				if(RuleDB.get(context).getRuleList(tempID).size()<6){
					Toast.makeText(context, "Not Enough Rules To play a Game", Toast.LENGTH_SHORT).show();
				} else {
				
                    if (u.isSoundOff() == false){
                       	itHasBegun.stop();
                       	itHasBegun = MediaPlayer.create(context, R.raw.ithasbegun);
                    	itHasBegun.start();
                    } 
				// The "username" and "gameid" keys match the ones this activity reads from its own
				// intent; "boardsize" carries the chosen index.
				intent.putExtra("boardsize", sendSize);
				intent.putExtra("username", u.getMyName());
				intent.putExtra("gameid", tempID);
				
				startActivity(intent);
				}
			}
		});
		
		// The font is loaded from assets on every onCreate and applied to the title, the go button
		// and the three radio buttons.
		Typeface f = Typeface.createFromAsset(context.getAssets(),
	            "fonts/bombard.ttf");
	    goButton.setTypeface(f);
	    tv.setTypeface(f);
	    r1.setTypeface(f);
	    r2.setTypeface(f);
	    r3.setTypeface(f);
	    tv.setTypeface(f);
		
		
		
	}



	@Override
	public void onBackPressed() {
	    // super.onBackPressed runs first and finishes the activity. The back sound then plays
	    // through the click player, which is reloaded with the backlclick sound.
	    super.onBackPressed();
	    if(u.isSoundOff()==false){
	     if(context!=null){
	        click.stop();
	        click = MediaPlayer.create(context, R.raw.backlclick);
	        click.start();
	    }
	    }
	}
}
