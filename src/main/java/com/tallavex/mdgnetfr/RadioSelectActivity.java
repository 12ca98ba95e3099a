/*
 * Lets the user pick a board size for a chosen game and then opens the game board screen. onCreate
 * reads the game id and user name from the launching intent, looks up the title and user, counts
 * the game's rules minus the user's preference entries, and disables the larger size options when
 * that count is small. The radio group stores the chosen size index in sendSize, and the Go button
 * passes it with the user name and game id to MainBoardActivity. Three MediaPlayer fields play
 * click and start sounds unless the user has turned sound off.
 */
package com.tallavex.mdgnetfr;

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
    Context context = this;
    /**
     * Board size index sent to the board screen: 0, 1 or 2 for the first, second or third radio
     * button; stays 0 when no button is tapped.
     */
    private int sendSize=0;

    //Sound Declarations
    MediaPlayer click;
    MediaPlayer itHasBegun;
    MediaPlayer bClick;
    /**
     * Loaded from the "username" extra; its sound setting gates every sound this screen plays.
     */
    User u;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setIcon(
                new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        setContentView(R.layout.activity_radio_select);
        setTitle("How Drunk Do You Want To Get?");

        // The game id picks both the title shown in the header and the rules counted below.
        UUID tempID = (UUID) getIntent().getSerializableExtra("gameid");
        GTitle temptTitle=GTitleDB.get(context).getTitleById(tempID);
        String s = (String) getIntent().getSerializableExtra("username");
        u = UserDB.get(context).getThisUser(s);

        //Dynamic Sound Bindings
        click = MediaPlayer.create(context, R.raw.click);
        // When a sound finishes, the player is released and a fresh one created so the next tap
        // can start it again.
        click.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                click.reset();
                click.release();
                click = MediaPlayer.create(context, R.raw.click);
            }
        });

        bClick = MediaPlayer.create(context, R.raw.backlclick);
        bClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                bClick.reset();
                bClick.release();
                bClick = MediaPlayer.create(context, R.raw.backlclick);
            }
        });

        itHasBegun = MediaPlayer.create(context, R.raw.lvlding);
        itHasBegun.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                itHasBegun.reset();
                itHasBegun.release();
                itHasBegun = MediaPlayer.create(context, R.raw.lvlding);
            }
        });

        ArrayList<RulePref> rpList = new ArrayList<>();
        rpList = RulePrefDB.get(context).getPrefList(u.getMyName(),temptTitle.getMyID().toString());
        // Rules of this game minus this user's preference entries. Example: 15 rules and 4
        // preferences give 11, which lands in the second branch and leaves only the first size
        // enabled.
        int finalRuleNo=RuleDB.get(context).getRuleList(temptTitle.getMyID()).size() - rpList.size();

        RadioButton r1,r2,r3;
        r1=(RadioButton)findViewById(R.id.radiosel_radio0);
        r2=(RadioButton)findViewById(R.id.radiosel_radio1);
        r3=(RadioButton)findViewById(R.id.radiosel_radio2);

        // Thresholds: under 6 disables all three options, 6 to 11 allows only the first, 12 to 19
        // the first two, and 20 or more all three.
        if(finalRuleNo < 6){
            r1.setEnabled(false);
            r2.setEnabled(false);
            r3.setEnabled(false);
        }
        else if(finalRuleNo < 12){
            r2.setEnabled(false);
            r3.setEnabled(false);
        }
        else if(finalRuleNo < 20){
            r3.setEnabled(false);
        }


        TextView tv=(TextView)findViewById(R.id.radiogroup_tv1);
        tv.setText(temptTitle.getMyTitle()+" Drinking Game");

        RadioGroup radGroup=(RadioGroup)findViewById(R.id.radiosel_radioGroup);
        radGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case stops, releases and recreates the click player before starting it, so
                // a tap during playback restarts the sound from the beginning.
                switch(checkedId){
                    case R.id.radiosel_radio0:
                        if(!u.isSoundOff()) {
                            click.stop();
                            click.release();
                            click = MediaPlayer.create(context, R.raw.click);
                            click.start();
                        }
                        sendSize=0;
                        break;
                    case R.id.radiosel_radio1:
                        if(!u.isSoundOff()) {
                            click.stop();
                            click.release();
                            click = MediaPlayer.create(context, R.raw.click);
                            click.start();
                        }
                        sendSize=1;
                        break;
                    case R.id.radiosel_radio2:
                        if(!u.isSoundOff()) {
                            click.stop();
                            click.release();
                            click = MediaPlayer.create(context, R.raw.click);
                            click.start();
                        }
                        sendSize=2;
                        break;
                }
            }
        });

        Button goButton=(Button)findViewById(R.id.radiosel_buttongo);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,MainBoardActivity.class);
                // Counts every rule of the game, not the count less preferences used above; with
                // fewer than 6 only a toast is shown and no screen is started.
                if(RuleDB.get(context).getRuleList(tempID).size()<6){
                    Toast.makeText(context, "Not Enough Rules To play a Game",Toast.LENGTH_SHORT).show();

                }
                else {
                    if(!u.isSoundOff()) {
                        itHasBegun.stop();
                        itHasBegun.release();
                        itHasBegun = MediaPlayer.create(context, R.raw.lvlding);
                        itHasBegun.start();
                    }
                    // The board screen receives the size index as an int, the user name as a
                    // string and the game id as a UUID.
                    intent.putExtra("boardsize",sendSize);
                    intent.putExtra("username",u.getMyName());
                    intent.putExtra("gameid",tempID);
                    startActivity(intent);
                }
            }
        });

        // The font is loaded from assets each time the screen is created and applied to the
        // header, the button and all three radio buttons.
        Typeface f = Typeface.createFromAsset(context.getAssets(), "fonts/bombard.ttf");
        goButton.setTypeface(f);
        tv.setTypeface(f);
        r1.setTypeface(f);
        r2.setTypeface(f);
        r3.setTypeface(f);
        tv.setTypeface(f);

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the back-click sound through the click player, swapping its source to the
        // backlclick resource first.
        if(!u.isSoundOff()) {
            if (context != null) {
                click.stop();
                click.release();
                click = MediaPlayer.create(context, R.raw.backlclick);
                click.start();
            }
        }
    }
}
