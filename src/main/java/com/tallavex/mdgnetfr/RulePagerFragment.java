/*
 * Shows one rule of a title inside a pager and lets the user edit, save, submit or delete it.
 * onCreate loads the user, the rule and the dialogs from the local stores, using the UUIDs in the
 * fragment arguments; onCreateView loads the title and binds the fields, counters, switch and
 * buttons. The text watchers and seek bar write edits straight into newRule, and the local saves
 * and onPause then call RuleDB.saveList. Online work runs as chained AsyncTasks, each started from
 * the previous one's onPostExecute: submit runs updateTitleToDB, addRuleToDB, then updateUser;
 * delete runs deleteRuleFromDB, then updateTitleToDB; editing an uploaded rule runs
 * updateRuleToDB. The tasks share success, pDialog and the adding flag.
 */
package com.tallavex.mdgnetfr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RulePagerFragment extends Fragment
{
    public static String KEY_TITLE = "keytitle";
    /**
     * Argument key for the title UUID; newInstance writes it and onCreate reads it back as
     * myRefId.
     */
    static String KEY_GID = "keyuuid";
    public static String KEY_THISID = "REFID";
    /**
     * Static, so it is shared by every instance: onCreate sets it to the resolved user name, and
     * newInstance copies it into the arguments of the next fragment it builds.
     */
    public static String sname;

    /**
     * Every button tap stops, releases and re-creates this player before starting it, so each
     * sound plays from the start on a fresh instance.
     */
    private MediaPlayer click;

    private UUID myRefId;
    private UUID myRuleID;
    private String userName;
    private String myRuleName;
    private String myDetail;
    private int myFreq;
    private TextView count1;
    private TextView count2;
    private Rule newRule;
    private Switch rulePref;
    private GTitle refTitle;
    private User user;

    private boolean connecterror = false;

    AlertDialog.Builder submitRuleBuilder;
    private AlertDialog.Builder connectErrorBuilder;
    View promptView2;

    InterstitialAd myAd;
    private View promptView3;

    private static String url_add_rule = "http://203.0.113.1/mdg_rules_addrulewithemail.php";
    private static String url_update_gtitle = "http://203.0.113.1/mdg_gtitle_update.php";
    private static String url_update_rule = "http://203.0.113.1/mdg_rule_updaterule.php";
    private static String url_delete_rule = "http://203.0.113.1/mdg_rule_deleterule.php";
    private static final String URL_UPDATE_USER = "http://203.0.113.1/mdg_user_updateuser.php";
    private static final String TAG_SUCCESS = "success";

    JSONParser jsonParser = new JSONParser(getActivity());

    Intent logIntent;
    /**
     * Written by each task's doInBackground and read by its onPostExecute; the tasks never overlap
     * because each one starts the next from onPostExecute.
     */
    int success;
    ProgressDialog pDialog;
    /**
     * isOfficial values used when uploading: a title or rule still at UNOFFICIALVALUE is moved to
     * SUBMITVALUE before its fields are sent.
     */
    int SUBMITVALUE = 2;
    int UNOFFICIALVALUE = 1;
    /**
     * Set to true by the submit dialog and to false by delete; updateTitleToDB reads it to choose
     * between adding the rule and returning to the rule list.
     */
    boolean adding = false;
    Typeface bombardTypeface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loaded before super.onCreate and before setAlertDialog, which applies it to both dialog
        // titles and bodies.
        bombardTypeface = Typeface.
                createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
        super.onCreate(savedInstanceState);

        myAd = new InterstitialAd(getActivity());
        myAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // logIntent is assigned by updateUser and updateRuleToDB just before they show the ad, so
        // closing the ad always leads to the screen those tasks picked.
        myAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startActivity(logIntent);
            }
        });
        // Requested once at creation so the ad may be loaded by the time a task finishes; if it is
        // not loaded, the tasks start logIntent directly.
        requestNewInterstitial();


        myRefId = (UUID) getArguments().getSerializable(KEY_GID);
        myRuleID = (UUID) getArguments().getSerializable(RulePagerActivity.KEY_RID);


        // The hosting activity's "username" extra takes priority; the argument, copied from sname
        // by newInstance, is the fallback.
        if(getActivity().getIntent().getSerializableExtra("username") !=null){
            userName = (String)getActivity().getIntent().getSerializableExtra("username");
        }else{
            userName = (String) getArguments().getSerializable("username");
        }
        sname=userName;
        // The user must be resolved before setAlertDialog, which reads the coin balance for the
        // submit text.
        user=UserDB.get(getActivity()).getThisUser(userName);
        setAlertDialog();

        myFreq =0;
        RuleDB.get(getActivity());
        // Edits are written into newRule by the listeners in onCreateView, and the save paths then
        // call RuleDB.saveList instead of passing the rule back to the store.
        newRule=RuleDB.getRule(myRuleID);
        myRuleName = newRule.getMyTitle();
        myDetail = newRule.getMyDetail();

        click= MediaPlayer.create(getActivity(), R.raw.click);
        // After a click finishes, the player is reset, released and replaced, so the next tap
        // finds a usable instance.
        click.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mediaPlayer){
                click.reset();
                click.release();
                click= MediaPlayer.create(getActivity(), R.raw.click);
            }
        });

    }
    /**
     * Builds the connection-error and submit-confirmation dialogs. It runs in onCreate and again
     * in onCreateView, so the projected balance reflects the coins held when the view is built.
     */
    private void setAlertDialog() {

        LayoutInflater connectInflater = LayoutInflater.from(getActivity());
        promptView3 = connectInflater.inflate(R.layout.alert_dialog_simple, null);
        TextView tv1 = (TextView)promptView3.findViewById(R.id.alert_dialog_simple_tv1);
        tv1.setText("It Appears your Device is Having trouble connecting to the network. " +
                "\n Please Press Continue to log Into Offline Mode ");
        tv1.setTypeface(bombardTypeface);
        connectErrorBuilder= new AlertDialog.Builder(getActivity());
        connectErrorBuilder.setView(promptView3);
        View connectTitleView = connectInflater.inflate(R.layout.alert_title_layout,null);
        TextView titleText=(TextView)connectTitleView.findViewById(R.id.alert_title_tv1);
        titleText.setText("Error Connecting");
        titleText.setTypeface(bombardTypeface);
        connectErrorBuilder.setCustomTitle(connectTitleView);
        connectErrorBuilder.setTitle("Connection Error");
        // Not cancelable, so the only way out is Continue, which opens LoginScreenActivity.
        connectErrorBuilder.setCancelable(false)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getActivity(), LoginScreenActivity.class);
                        startActivity(intent);
                    }
                });

        LayoutInflater submitInflater = LayoutInflater.from(getActivity());
        promptView2 = submitInflater.inflate(R.layout.alert_dialog_simple, null);
        TextView addText=(TextView)promptView2.findViewById(R.id.alert_dialog_simple_tv1);
        addText.setTypeface(bombardTypeface);
        // Shows the balance after the 5-credit submit fee: with 12 coins the text reads "You Will
        // Have 7 credits after". The fee itself is charged later, in addRuleToDB.
        addText.setText(" You Will Have "+String.valueOf(user.getMyCoins()-5)+" credits after.\r\n (Reward: 350 xp if accepted)");

        submitRuleBuilder= new AlertDialog.Builder(getActivity());
        submitRuleBuilder.setView(promptView2);
        View submitTitleView = submitInflater.inflate(R.layout.alert_title_layout,null);
        TextView tv2=(TextView)submitTitleView.findViewById(R.id.alert_title_tv1);
        tv2.setText("Submit this Rule?");
        tv2.setTypeface(bombardTypeface);
        submitRuleBuilder.setCustomTitle(submitTitleView);
        submitRuleBuilder.setTitle("Submit this Rule?");
        submitRuleBuilder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // adding must be true before updateTitleToDB starts, so its onPostExecute goes
                    // on to addRuleToDB rather than back to the list.
                    public void onClick(DialogInterface dialog, int id) {
                        if(user.isSoundOff()!=true){
                            click.stop();
                            click.release();
                            click= MediaPlayer.create(getActivity(), R.raw.click);
                            click.start();
                        }
                        adding=true;
                        new updateTitleToDB().execute();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel plays the back-click sound and closes the dialog without starting any
                    // task.
                    public void onClick(DialogInterface dialog, int id) {
                        if(user.isSoundOff()!=true){
                            click.stop();
                            click.release();
                            click= MediaPlayer.create(getActivity(), R.raw.backlclick);
                            click.start();
                        }
                        dialog.cancel();
                    }
                });
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.edit_rule_pagerlayout, container, false);

        TextView titleText = (TextView)v.findViewById(R.id.editrule_titletv);
        // The title is looked up here by myRefId; every listener and task below reads this
        // refTitle.
        refTitle = GTitleDB.get(getActivity()).getTitleById(myRefId);
        titleText.setText(refTitle.getMyTitle());
        // Titles over 24 characters are shrunk to text size 14 so they fit.
        if(refTitle.getMyTitle().length()>24){
            titleText.setTextSize(14);
        }

        EditText ruleName = (EditText)v.findViewById(R.id.editrule_et1);
        EditText details =(EditText)v.findViewById(R.id.editrule_et2);
        SeekBar fBar = (SeekBar)v.findViewById(R.id.editrule_seekbar);
        Button commitButton = (Button)v.findViewById(R.id.editrule_commitbutton);
        Button deleteButton = (Button)v.findViewById(R.id.editrule_deletebutton);
         count1 = (TextView) v.findViewById(R.id.editrule_count1);
        count2 =(TextView)v.findViewById(R.id.editrule_counttv2);
        Button onlineButton = (Button)v.findViewById(R.id.button_onlinesub);
        rulePref=(Switch)v.findViewById(R.id.editrule_switch);
        // A stored RulePref for this user and rule records that the switch was turned off; with no
        // record the switch starts checked.
        RulePref thisrp= RulePrefDB.get(getActivity()).getRulePref(user.getMyName(),newRule.getMyID().toString());
        if(thisrp==null){
            rulePref.setChecked(true);
        }
        rulePref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked){
                // Unchecking creates and saves a RulePref tying user, rule and title; checking
                // deletes that record if it exists. Each change is saved immediately.
                if(isChecked==false){
                    RulePref rp = new RulePref();
                    rp.setMyRuleID(newRule.getMyID().toString());
                    rp.setMyUser(user.getMyName());
                    rp.setMyTitleID(refTitle.getMyID().toString());
                    RulePrefDB.get(getActivity()).addRulePref(rp);
                    RulePrefDB.get(getActivity()).saveList();
                }else{
                    RulePref rp=RulePrefDB.get(getActivity()).
                            getRulePref(user.getMyName(),newRule.getMyID().toString());
                    if(rp!=null){
                        RulePrefDB.get(getActivity()).deleteRulePref(user.getMyName(),newRule.getMyID().toString());
                        RulePrefDB.get(getActivity()).saveList();
                    }
                }
            }
        });


        // Rebuilds both dialogs so the submit text uses the coin balance at this point.
        setAlertDialog();

        // Titles whose isOfficial is 1 or 4 get no online button.
        if(refTitle.getIsOfficial()==1 ||refTitle.getIsOfficial()==4){
            onlineButton.setVisibility(View.INVISIBLE);
        }

        // The rule's isOfficial picks the layout: 1 uses the unofficial background; 2 and 3 hide
        // the commit button and relabel the online button. For a rule at 3 created by someone
        // else, every edit control is locked, and the online button stays enabled only if the
        // title's isMixable is 2.
        if(newRule.getIsOfficial()==1){
            v.setBackgroundResource(R.drawable.tvdraw_unofficial);
        }
        if(newRule.getIsOfficial()==2){
            onlineButton.setText("Save and Update Online");
            v.setBackgroundResource(R.drawable.tvdraw_submitted);
            commitButton.setVisibility(View.INVISIBLE);
        }
        if(newRule.getIsOfficial()==3){
            onlineButton.setText("Save and Update Online");
            v.setBackgroundResource(R.drawable.tvdraw_official);
            commitButton.setVisibility(View.INVISIBLE);
            if(newRule.getMyUser().equals(user.getMyName())!=true){
                ruleName.setEnabled(false);
                details.setEnabled(false);
                fBar.setEnabled(false);
                commitButton.setEnabled(false);
                deleteButton.setEnabled(false);
                if(refTitle.getIsMixable()==2){
                    onlineButton.setEnabled(true);
                }else{
                    onlineButton.setEnabled(false);
                }
            }
        }
        // Counter colours: at 15 characters or fewer the count is white, from 16 to 30 it is
        // yellow, and above 30 it is red. For example, a 20-character name shows "20/30" in
        // yellow.
        count1.setText(String.valueOf(myRuleName.length())+"/30");
        if(myRuleName.length()>30){
            count1.setTextColor(Color.RED);
        }else if(myRuleName.length()<=30 && myRuleName.length()>15){
            count1.setTextColor(Color.YELLOW);
        }else{
            count1.setTextColor(Color.WHITE);
        }

        // Same scheme for the detail with limits 35 and 70: 50 characters shows "50/70" in yellow.
        count2.setText(String.valueOf(myDetail.length())+"/70");
        if(myDetail.length()>70){
            count2.setTextColor(Color.RED);
        }else if(myDetail.length()<=70 && myDetail.length()>35){
            count2.setTextColor(Color.YELLOW);
        }else{
            count2.setTextColor(Color.WHITE);
        }

        // On titles whose isMixable is not 2, only the title's owner may use the online button;
        // this runs after the state checks above, so it can disable a button they enabled.
        if(refTitle.getIsMixable()!=2){
            if(refTitle.getMyUser().equals(user.getMyName())!=true){
                onlineButton.setEnabled(false);
            }
        }

        // Online mode is any value of TopMenuActivity.TAG_ONLINEMODE other than "false".
        if(TopMenuActivity.TAG_ONLINEMODE.equals("false")!=true){
            onlineButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){

                    if(user.isSoundOff()!=true){
                        click.stop();
                        click.release();
                        click= MediaPlayer.create(getActivity(), R.raw.click);
                        click.start();
                    }
                    // Both length checks can raise a toast. A title over 30 characters with a
                    // valid detail lands in the empty else-if, so nothing is sent.
                    if(newRule.getMyTitle().length()>30){
                        Toast.makeText(getActivity(),"Rule Title Too Long", Toast.LENGTH_SHORT).show();
                    }
                    if(newRule.getMyDetail().length()>70){
                        Toast.makeText(getActivity(),"Rule Detail Too Long", Toast.LENGTH_SHORT).show();
                    }else if(newRule.getMyTitle().length()>30 || newRule.getMyDetail().length()>70){

                    }else {
                        // Title at 2 or more with a rule above 1: the rule already exists online,
                        // so its creator saves locally and sends the edit through updateRuleToDB.
                        if (refTitle.getIsOfficial() >= 2 && newRule.getIsOfficial() > 1) {
                            if (newRule.getMyUser().equals(user.getMyName()) != true) {
                                Toast.makeText(getActivity(), "Only the Rule Creator Can Submit Changes", Toast.LENGTH_SHORT).show();
                            } else {
                                RuleDB.get(getActivity()).saveList();
                                GTitleDB.get(getActivity()).saveList();
                                new updateRuleToDB().execute();
                            }
                        } else if (refTitle.getIsOfficial() >= 2) {
                            if (newRule.getMyUser().equals(user.getMyName()) != true) {
                                Toast.makeText(getActivity(), "Only the Rule Creator Can Submit Changes", Toast.LENGTH_SHORT).show();
                            } else {
                                if (user.getMyCoins() - 5 < 0) {
                                    Toast.makeText(getActivity(), "Not Enough Credits", Toast.LENGTH_SHORT).show();
                                } else {
                                    submitRuleBuilder.show();
                                }

                            }

                        }
                    }
                }

            });


        }else{
            // Offline, a rule at 1 gets no online button. For any other rule the button becomes a
            // local Save that only the rule's creator can use; it saves both stores and returns to
            // the title's rule list.
            if(newRule.getIsOfficial()==1){
                onlineButton.setVisibility(View.INVISIBLE);
            }else{
                onlineButton.setText("Save");
                onlineButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        if(newRule.getMyUser().equals(user.getMyName())!=true){
                            Toast.makeText(getActivity(), "Only the Rule Creator Can Submit Changes", Toast.LENGTH_SHORT).show();
                        }else{
                            RuleDB.get(getActivity()).saveList();
                            GTitleDB.get(getActivity()).saveList();
                            Intent intent = new Intent(getActivity(),RuleListActivity.class);
                            intent.putExtra("username", user.getMyName());
                            intent.putExtra("keytitle", refTitle.getMyID());
                            startActivity(intent);

                        }
                    }
                });

            }

        }

        // The text is filled before the watchers are attached, so the initial values do not
        // trigger them.
        ruleName.setText(newRule.getMyTitle());
        details.setText(newRule.getMyDetail());



        ruleName.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int before, int count) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int start,
                                      int before, int count){

                // Every keystroke copies the full text into myRuleName and newRule, then refreshes
                // the counter with the thresholds used at setup.
                myRuleName = charSequence.toString();
                newRule.setMyTitle(myRuleName);
                count1.setText(String.valueOf(myRuleName.length())+"/30");
                if(myRuleName.length()>30){
                    count1.setTextColor(Color.RED);
                }else if(myRuleName.length()<=30 && myRuleName.length()>15){
                    count1.setTextColor(Color.YELLOW);
                }else{
                    count1.setTextColor(Color.WHITE);
                }
            }

            @Override
            public void afterTextChanged(Editable charSequence){}
        });
        details.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int before, int count) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int start,
                                      int before, int count){
                // Same as the name watcher, but for the detail, with limits of 35 and 70.
                myDetail = charSequence.toString();
                newRule.setMyDetail(myDetail);
                count2.setText(String.valueOf(myDetail.length())+"/70");
                if(myDetail.length()>70){
                    count2.setTextColor(Color.RED);
                }else if(myDetail.length()<=70 && myDetail.length()>35){
                    count2.setTextColor(Color.YELLOW);
                }else{
                    count2.setTextColor(Color.WHITE);
                }
            }
            @Override
            public void afterTextChanged(Editable charSequence){}
        });


        // The stored frequency is applied before the listener is attached, so only user moves or
        // later changes write to newRule through onProgressChanged.
        fBar.setProgress(newRule.getMyFreq());
        fBar.setMax(100);

        fBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
                myFreq = progress;
                newRule.setMyFreq(myFreq);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar){
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar){
            }
        });
        // A rule at 2 or more exists on the server, so it is deleted remotely with adding set to
        // false; the title update that follows then returns to the list. A local-only rule is
        // removed, the title's rule count is lowered by one, both stores are saved, and the rule
        // list is reopened.
        deleteButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(user.isSoundOff()!=true){
                    click.stop();
                    click.release();
                    click= MediaPlayer.create(getActivity(), R.raw.click);
                    click.start();
                }
                if(newRule.getIsOfficial()>=2){
                    adding=false;
                    new deleteRuleFromDB().execute();
                }else {
                    RuleDB.get(getActivity()).removeRule(myRuleID);
                    RuleDB.get(getActivity()).saveList();
                    refTitle.setMyRuleNo(refTitle.getMyRuleNo()-1);
                    GTitleDB.get(getActivity()).saveList();
                    Intent intent = new Intent(getActivity(), RuleListActivity.class);
                    intent.putExtra("keytitle", refTitle.getMyID());
                    intent.putExtra("username", user.getMyName());
                    startActivity(intent);
                }

            }

        });

        // Applies the same length checks as the online button, then requires a non-empty title and
        // detail and a frequency of at least 1.
        commitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(user.isSoundOff()!=true){
                    click.stop();
                    click.release();
                    click= MediaPlayer.create(getActivity(), R.raw.click);
                    click.start();
                }
                if(newRule.getMyTitle().length()>30){
                    Toast.makeText(getActivity(),"Rule Title Too Long", Toast.LENGTH_SHORT).show();
                }
                if(newRule.getMyDetail().length()>70){
                    Toast.makeText(getActivity(),"Rule Detail Too Long", Toast.LENGTH_SHORT).show();
                }else if(newRule.getMyTitle().length()>30 || newRule.getMyDetail().length()>70){

                }
                else{
                    if ((newRule.getMyDetail() == null || newRule.getMyDetail().length() < 1)
                            || newRule.getMyTitle() == null || newRule.getMyTitle().length() < 1
                            || newRule.getMyFreq() < 1) {
                        Toast.makeText(getActivity(), "Please Fill All Fields", Toast.LENGTH_SHORT).show();
                    } else {
                        // A rule at 1 is saved locally and the rule list is reopened.
                        if (newRule.getIsOfficial() == 1) {
                            GTitleDB.get(getActivity()).saveList();
                            RuleDB.get(getActivity()).saveList();
                            Intent intent = new Intent(getActivity(), RuleListActivity.class);
                            intent.putExtra("username", user.getMyName());
                            intent.putExtra("keytitle", refTitle.getMyID());
                            startActivity(intent);

                        }
                        // A rule at 2 is saved, then the title is uploaded. adding keeps its last
                        // value, which is false unless the submit dialog has run, so by default
                        // the task returns to the list.
                        if (newRule.getIsOfficial() == 2) {
                            GTitleDB.get(getActivity()).saveList();
                            RuleDB.get(getActivity()).saveList();

                            new updateTitleToDB().execute();
                        }
                    }
                }
            }

        });
        // This local typeface shadows the field loaded in onCreate; both come from the same asset.
        Typeface bombardTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
        TextView tv2 = (TextView)v.findViewById(R.id.editrule_nulltv2);
        TextView tv3 = (TextView)v.findViewById(R.id.editrule_nulltv3);
        TextView tv4 = (TextView)v.findViewById(R.id.editrule_nulltv4);
        tv2.setTypeface(bombardTypeface);
        tv3.setTypeface(bombardTypeface);
        tv4.setTypeface(bombardTypeface);
        titleText.setTypeface(bombardTypeface);
        commitButton.setTypeface(bombardTypeface);
        deleteButton.setTypeface(bombardTypeface);
        onlineButton.setTypeface(bombardTypeface);

        return v;
    }

/**
 * Counts only the title's rules whose isOfficial is 3. For example, 5 local rules with two at 3
 * gives 2. updateTitleToDB sends this count as gtitle_ruleno instead of the title's stored rule
 * number.
 */
private int getRealRuleNo(GTitle t)
{
    int count = 0;
    ArrayList<Rule> rules = RuleDB.get(getActivity()).getRuleList(t.getMyID());
    for (int i = 0; i < rules.size(); i++) {
        if(rules.get(i).getIsOfficial() == 3){
            count++;
        }
    }
    return count;
}
    /**
     * Packs the title UUID, the rule UUID and the current static sname into the arguments that
     * onCreate reads back.
     */
    public static RulePagerFragment newInstance(UUID mediaId, UUID ruleID)
    {
        Bundle args = new Bundle();
        args.putSerializable(KEY_GID, mediaId);
        args.putSerializable(RulePagerActivity.KEY_RID, ruleID);
        args.putSerializable("username",sname);
        RulePagerFragment fragment = new RulePagerFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Saves the rule list whenever the page is paused, so edits written into newRule are stored
     * even without pressing a button.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        RuleDB.get(getActivity()).saveList();
    }
/**
 * Final step of a successful submit: uploads the whole user record, including the coin balance
 * already reduced by addRuleToDB. On completion it opens the title list, through the interstitial
 * if one is loaded.
 */
class updateUser extends AsyncTask<String, String, String> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Fetching Titles, Please Wait..");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected String doInBackground(String... arg0) {

        List<NameValuePair> params = new ArrayList<>();
        Log.d("namechacker", user.getMyName());
        params.add(new BasicNameValuePair("user_uidname", user.getMyid().toString()));
        params.add(new BasicNameValuePair("user_password", user.getMyPassword()));
        params.add(new BasicNameValuePair("user_name", user.getMyName()));
        params.add(new BasicNameValuePair("user_hint", user.getMyHint()));
        params.add(new BasicNameValuePair("user_email", user.getMyEmail()));
        params.add(new BasicNameValuePair("user_coins", String.valueOf(user.getMyCoins())));
        params.add(new BasicNameValuePair("user_type", String.valueOf(user.getUserType())));
        params.add(new BasicNameValuePair("user_userlvl", String.valueOf(user.getUserLvl())));
        params.add(new BasicNameValuePair("user_maxxp", String.valueOf(user.getMaxXP())));
        params.add(new BasicNameValuePair("user_currentxp", String.valueOf(user.getCurrentXP())));
        params.add(new BasicNameValuePair("user_login", user.getLastLogin()));

        JSONParser jParser = new JSONParser(getActivity());
        // This task builds its own parser from the current activity; the other tasks use the
        // jsonParser field.
        JSONObject json = jParser.makeHttpRequest(URL_UPDATE_USER, "POST", params);
        try {
            success = json.getInt(TAG_SUCCESS);
            if (success == 1) {
            } else {
                Log.d("barker", "ping here7");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String file_url) {
        pDialog.dismiss();
        if (success == 86) {//no connection
            connectErrorBuilder.show();
        } else {
            // Any result other than 86 continues to the title list, including failures that were
            // only logged.
            logIntent = new Intent(getActivity(), GTitleListActivity.class);
            logIntent.putExtra("username", user.getMyName());

            if (myAd.isLoaded()) {
                myAd.show();
            } else {
                startActivity(logIntent);
            }
        }
    }
}

private void requestNewInterstitial(){
    AdRequest adRequest = new AdRequest.Builder()
            .build();
    myAd.loadAd(adRequest);
}

    /**
     * Uploads the parent title. If the title is still at UNOFFICIALVALUE, it is moved to
     * SUBMITVALUE in memory first. Depending on adding, it then continues to addRuleToDB or
     * returns to the rule list. Unlike the other tasks, its progress dialog can be cancelled.
     */
    class updateTitleToDB extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Updating Title..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args)
        {
            String id = refTitle.getMyID().toString();
            String name = refTitle.getMyTitle().toString();
            String user_name = user.getMyName();
            String number = String.valueOf(refTitle.getMyRuleNo());
            // The promotion happens before the upload and is saved to the local store in
            // onPostExecute only when the result is not 86.
            if(refTitle.getIsOfficial()==UNOFFICIALVALUE){
                refTitle.setIsOfficial(SUBMITVALUE);
            }
            String medtype = String.valueOf(refTitle.getMyMedType());

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("gtitle_uidname", id));
            params.add(new BasicNameValuePair("gtitle_name", name));
            params.add(new BasicNameValuePair("gtitle_user", user_name));
            params.add(new BasicNameValuePair("gtitle_ruleno", String.valueOf(getRealRuleNo(refTitle))));
            params.add(new BasicNameValuePair("gtitle_medtype", medtype));
            params.add(new BasicNameValuePair("gtitle_official", String.valueOf(refTitle.getIsOfficial())));

            JSONObject json = jsonParser.makeHttpRequest(url_update_gtitle, "POST", params);
            try
            {
                // Preset to 1: if the reply has no readable success field, the JSONException
                // leaves success at 1 and the chain carries on as if it had worked.
                success = 1;
                success = json.getInt(TAG_SUCCESS);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url)
        {
            pDialog.dismiss();
            if(success==86){//no connection
                connectErrorBuilder.show();
            }else {
                GTitleDB.get(getActivity()).saveList();
                // adding is true only when the chain started from the submit dialog.
                if(adding==true){
                    new addRuleToDB().execute();
                }else{
                    Intent intent = new Intent(getActivity(), RuleListActivity.class);
                    intent.putExtra("keytitle", refTitle.getMyID());
                    intent.putExtra("username", user.getMyName());
                    startActivity(intent);
                }
            }
        }
    }
    /**
     * Uploads the rule. If it is still at UNOFFICIALVALUE, it is promoted to SUBMITVALUE before
     * sending and set back to UNOFFICIALVALUE when the server answers anything but 1.
     */
    class addRuleToDB extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Adding Rule..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args)
        {
            String id = newRule.getMyID().toString();
            String name = newRule.getMyTitle().toString();
            String detail = newRule.getMyDetail();
            String ref = newRule.getMyRefId();
            String user_name = user.getMyName();
            String frequency = String.valueOf(newRule.getMyFreq());
            if(newRule.getIsOfficial()==UNOFFICIALVALUE){
                newRule.setIsOfficial(SUBMITVALUE);
            }
            String medtype = String.valueOf(newRule.getMyMedType());

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("rule_uidname", id));
            params.add(new BasicNameValuePair("rule_name", name));
            params.add(new BasicNameValuePair("rule_detail", detail));
            params.add(new BasicNameValuePair("rule_refid", ref));
            params.add(new BasicNameValuePair("rule_user", user_name));
            params.add(new BasicNameValuePair("rule_medtype", medtype));
            params.add(new BasicNameValuePair("rule_frequency", frequency));
            params.add(new BasicNameValuePair("rule_isofficial", String.valueOf(newRule.getIsOfficial())));

            JSONObject json = jsonParser.makeHttpRequest(url_add_rule, "POST", params);
            try
            {
                // Same preset as the other tasks: a reply without a readable success field counts
                // as 1, so the promotion and the coin charge stand.
                success = 1;
                success = json.getInt(TAG_SUCCESS);
                if (success == 1){
                }else{
                    newRule.setIsOfficial(UNOFFICIALVALUE);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url)
        {
            pDialog.dismiss();
            if(success==86){//no connection
                connectErrorBuilder.show();
            }else {
                // The rule list is saved on both outcomes, so the stored state matches whichever
                // value doInBackground left.
                RuleDB.get(getActivity()).saveList();
                if(success==1){
                    // The 5-credit fee is charged only after the server accepts the rule. The user
                    // is then saved locally and pushed online by updateUser.
                    user.setMyCoins(user.getMyCoins()-5);
                    UserDB.get(getActivity()).saveList();
                    new updateUser().execute();
                }else{
                    Toast.makeText(getActivity(), "Rule Not Submitted", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }
    /**
     * Sends edits to a rule that is already online. It uses the rule's creator as rule_user and
     * the title's media type, while addRuleToDB uses the current user and the rule's own media
     * type. The isOfficial value is sent unchanged.
     */
    class updateRuleToDB extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Updating Rule..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args)
        {
            String id = newRule.getMyID().toString();
            String name = newRule.getMyTitle().toString();
            String detail = newRule.getMyDetail();
            String ref = newRule.getMyRefId();
            String user_name = newRule.getMyUser();
            String frequency = String.valueOf(newRule.getMyFreq());
            String medtype = String.valueOf(refTitle.getMyMedType());

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("rule_uidname", id));
            params.add(new BasicNameValuePair("rule_name", name));
            params.add(new BasicNameValuePair("rule_detail", detail));
            params.add(new BasicNameValuePair("rule_refid", ref));
            params.add(new BasicNameValuePair("rule_user", user_name));
            params.add(new BasicNameValuePair("rule_medtype", medtype));
            params.add(new BasicNameValuePair("rule_frequency", frequency));
            params.add(new BasicNameValuePair("rule_isofficial", String.valueOf(newRule.getIsOfficial())));

            JSONObject json = jsonParser.makeHttpRequest(url_update_rule, "POST", params);
            try
            {
                success = 1;
                success = json.getInt(TAG_SUCCESS);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url)
        {
            pDialog.dismiss();
            if(success==86){//no connection
                connectErrorBuilder.show();
            }else {
   // Returns to this title's rule list, through the interstitial when one is loaded; onAdClosed
   // then starts this logIntent.
   logIntent = new Intent(getActivity(), RuleListActivity.class);
    logIntent.putExtra("username", user.getMyName());
    logIntent.putExtra("keytitle", refTitle.getMyID());
   if (myAd.isLoaded()) {
        myAd.show();
        }else{
         startActivity(logIntent);
         }
            }
        }
    }
    /**
     * Asks the server to delete the rule, identified only by its UUID. Any result other than 86
     * removes it locally as well.
     */
    class deleteRuleFromDB extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Deleting Rule...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args)
        {
            String id = newRule.getMyID().toString();

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("rule_uidname", id));

            JSONObject json = jsonParser.makeHttpRequest(url_delete_rule, "POST", params);
            try
            {
                success = 1;
                success = json.getInt(TAG_SUCCESS);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url)
        {
            pDialog.dismiss();
            if(success==86){//no connection
                connectErrorBuilder.show();
            }else {
                // Lowers the local rule count, removes and saves the rule, then uploads the title.
                // adding was set to false by the delete button, so that task ends by reopening the
                // rule list.
                refTitle.setMyRuleNo(refTitle.getMyRuleNo()-1);
                RuleDB.get(getActivity()).removeRule(newRule.getMyID());
                RuleDB.get(getActivity()).saveList();
                GTitleDB.get(getActivity()).saveList();
                new updateTitleToDB().execute();
            }
        }
    }
}
