/*
 * Edits one rule of a title on a pager page: it loads the rule, its parent title and the current
 * user from the local stores, binds them to text fields, a seek bar and a switch, and writes every
 * edit straight back into the shared Rule object. Local saves go through RuleDB, GTitleDB,
 * RulePrefDB and UserDB. Server work runs as chained AsyncTasks that share the success, pDialog
 * and adding fields. Submitting runs updateTitleToDB, then addRuleToDB, then updateUser. Deleting
 * runs deleteRuleFromDB, then updateTitleToDB. Each step starts the next from its onPostExecute,
 * so only one task runs at a time.
 */
package com.tallavex.mdgfinal;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RulePagerFragment extends Fragment{
	public static String KEY_TITLE = "keytitle";
    /**
     * Static, so it outlives each fragment: onCreate stores the resolved user name here and
     * newInstance copies it into the arguments of the next page it builds.
     */
    public static String sname;
	
    private String myRuleName;
	private String myDetail;
	private int myFreq;
	
	private View promptView3;
	private User u;
	private String username;
	private UUID myRefId;
	private GTitle refTitle;
	private UUID myRuleID;
	private Rule newRule;
	

	/**
	 * Built by _setAlertDialog with the credit count baked into its text, so it must be rebuilt
	 * whenever the coin count it shows may have changed.
	 */
	AlertDialog.Builder submitDialog;
	
	private Switch rulePref;
	private boolean connecterror=false;
	
	static String KEY_GID= "keyuuid";
	public static String KEY_THISID= "REFID";
	private TextView count1, count2;
	/*------------------------*
	 * Web Service Variables  *
	 * ------------------------*/
	
	ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser(getActivity());
    /**
     * Shown by every server task whose success value comes back as 86; its only button sends the
     * user to LoginScreenActivity.
     */
    private AlertDialog.Builder errorDialog;
    private static final String TAG_SUCCESS = "success";
    private static String url_add_rule = "http://203.0.113.10/mdg_rules_addrulewithemail.php";
    private static String url_update_gtitle = "http://203.0.113.10/mdg_gtitle_update.php";
    private static String url_update_rule = "http://203.0.113.10/mdg_rule_updaterule.php";
    private static String url_delete_rule = "http://203.0.113.10/mdg_rule_deleterule.php";
    private static final String URL_UPDATE_USER = "http://203.0.113.10/mdg_user_updateuser.php";
    
    /**
     * Shared by all the server tasks: doInBackground writes it and the same task's onPostExecute
     * reads it to choose between the error dialog and the next step.
     */
    int success;
    /**
     * Status codes for isOfficial on rules and titles: the submit tasks raise UNOFFICIALVALUE to
     * SUBMITVALUE before sending, and addRuleToDB drops the rule back to UNOFFICIALVALUE if the
     * server does not answer 1.
     */
    int SUBMITVALUE = 2;
    int UNOFFICIALVALUE = 1;
    /**
     * Decides what updateTitleToDB does after it succeeds: true (set by the submit dialog) chains
     * into addRuleToDB, false (set by the delete path) returns to the rule list.
     */
    boolean adding=false;
    
	/**
	 * Reused for every button sound; handlers stop it and create a fresh player before each start,
	 * so rapid taps replay the sound from the beginning.
	 */
	private MediaPlayer click;
	//custom font
		Typeface typeface;
		View promptView2;
		
	@Override
	public void onCreate(Bundle savedInstanceState){
		// Loaded before setAlertDialog runs below, because both dialogs apply this typeface to
		// their text views.
		typeface= Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
		
		super.onCreate(savedInstanceState);

		
		// The title id and rule id come from the arguments written by newInstance, under the same
		// keys.
		myRefId = (UUID) getArguments().getSerializable(KEY_GID);
		myRuleID = (UUID) getArguments().getSerializable(RulePagerActivity.KEY_RID);
		
		// An intent extra wins over the fragment argument, so the first page opened from an intent
		// and later pages built by newInstance both find a name.
		if(getActivity().getIntent().getSerializableExtra("username") !=null){
			 username = (String) getActivity().getIntent().getSerializableExtra("username");
		}
		else{
			username = (String) getArguments().getSerializable("username");

		}
		sname=username;
		// The user must be loaded before setAlertDialog, because the submit dialog text reads this
		// user's coin count.
		u=UserDB.get(getActivity()).getThisUser(username);
		setAlertDialog();
		//assign variables
		myFreq =0;
		
		//initialize variables
		RuleDB.get(getActivity());
		// RuleDB.get is called before the static getRule lookup; its return value is not kept.
		newRule = RuleDB.getRule(myRuleID);
		
		myRuleName=newRule.getMyTitle();
		myDetail = newRule.getMyDetail();
		
		click = MediaPlayer.create(getActivity(), R.raw.click);
		// After each playback the player is reset, released and recreated, so the click can play
		// again without rebuilding the listener.
		click.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
               click.reset();
               click.release();
               click=MediaPlayer.create(getActivity(), R.raw.click);
            } //end method onCompletion
         } //end creation of anonymous inner class
      ); //end call to setOnCompletionListener
	} //end method onCreate
	
	/**
	 * Builds the network error dialog and then the submit dialog. It is called from onCreate and
	 * again from onCreateView, and each call replaces both builders.
	 */
	private void setAlertDialog(){
		
		LayoutInflater l = LayoutInflater.from(getActivity());
		promptView3=l.inflate(R.layout.alert_dialog_simple, null);
		TextView tv1= (TextView) promptView3.findViewById(R.id.alert_dialog_simple_tv1);
		tv1.setText("It Appears your Device is Having trouble connecting to the network. \n Please Press Continue to log Into Offline Mode ");
		tv1.setTypeface(typeface);
		
		errorDialog= new AlertDialog.Builder(getActivity());
		errorDialog.setView(promptView3);
		View v2=l.inflate(R.layout.alert_title_layout, null);
		TextView tvb =(TextView) v2.findViewById(R.id.alert_title_tv1);
		tvb.setText("Error Connecting");
		tvb.setTypeface(typeface);
		errorDialog.setCustomTitle(v2);
		// set title
		errorDialog.setTitle("Connection Error");
		// set dialog message
		errorDialog
				.setCancelable(false)
				.setPositiveButton("Continue",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								
								// Continue leaves this screen for the login screen.
								Intent i = new Intent(getActivity(), LoginScreenActivity.class);
								startActivity(i);			
								
							}	
						});

		
		
		

		// The submit dialog is rebuilt on every call so that its credit figure matches the user's
		// current coins.
		_setAlertDialog();
	}
	
	/**
	 * Builds the confirmation dialog for submitting a rule online. OK sets adding and starts
	 * updateTitleToDB, which later chains into addRuleToDB; Cancel only plays the back sound and
	 * closes the dialog.
	 */
	private void _setAlertDialog() {
		
		LayoutInflater l = LayoutInflater.from(getActivity());
		promptView2=l.inflate(R.layout.alert_dialog_simple, null);
		TextView addText = (TextView) promptView2.findViewById(R.id.alert_dialog_simple_tv1);
		addText.setTypeface(typeface);
		// Shows the balance after a 5-credit charge: a user holding 12 coins reads "You Will Have
		// 7 credits after."
		addText.setText(" You Will Have "+String.valueOf(u.getMyCoins()-5)+ 
								" credits after.\r\n (Reward: 350 xp if accepted)");
		submitDialog= new AlertDialog.Builder(getActivity());
		submitDialog.setView(promptView2);
		View v=l.inflate(R.layout.alert_title_layout, null);
		TextView tv2 =(TextView) v.findViewById(R.id.alert_title_tv1);
		tv2.setText("Submit this Rule?");
		tv2.setTypeface(typeface);
		submitDialog.setCustomTitle(v);
		// set title
		submitDialog.setTitle("Submit this Rule?");
		// set dialog message
		submitDialog
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								if(!u.isSoundOff()){
	                        		click.stop();
	                				click=MediaPlayer.create(getActivity(), R.raw.click);
	                				click.start();
	                        	}
								// Must be set before the task starts, because updateTitleToDB
								// reads it in onPostExecute to chain into addRuleToDB.
								adding=true;
								new updateTitleToDB().execute();
								
							}	
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								if(!u.isSoundOff()){
	                        		click.stop();
	                				click=MediaPlayer.create(getActivity(), R.raw.backlclick);
	                				click.start();
	                        	}
								dialog.cancel();
							}
						});

		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, 
			@Nullable ViewGroup container,
			@Nullable 
			Bundle savedInstanceState){
		
		View v = inflater.inflate(R.layout.edit_rule_pagerlayout,container,false);
		
		TextView titleText = (TextView) v.findViewById(R.id.editrule_titletv);
		// The parent title is looked up by the id from the arguments; titles longer than 24
		// characters get a 14sp font so they fit the header.
		refTitle=GTitleDB.get(getActivity()).getTitleById(myRefId);
		titleText.setText(refTitle.getMyTitle());
		if(refTitle.getMyTitle().length()>24){
			titleText.setTextSize(14);
		}
		
		EditText ruleName = (EditText) v.findViewById(R.id.editrule_et1);
		EditText details= (EditText) v.findViewById(R.id.editrule_et2);
		SeekBar fBar = (SeekBar) v.findViewById(R.id.editrule_seekbar);
		Button commitButton = (Button) v.findViewById(R.id.editrule_commitbutton);
		Button deleteButton = (Button) v.findViewById(R.id.editrule_deletebutton);
		count1=(TextView) v.findViewById(R.id.editrule_count1);
		count2=(TextView) v.findViewById(R.id.editrule_counttv2);
		
		Button onlineButton = (Button) v.findViewById(R.id.button_onlinesub);
		
		// switch that stores whether this rule is excluded for the user
		
		rulePref= (Switch) v.findViewById(R.id.editrule_switch);
		
				
		RulePrefDB ruleprefdb=RulePrefDB.get(getActivity());
		
		RulePref thisrp= ruleprefdb.getRulePref(u.getMyName(), newRule.getMyID().toString());
		
		// No stored preference for this user and rule means the rule is included, so the switch
		// starts on.
		if(thisrp == null){
			rulePref.setChecked(true);
		}
		// Each toggle writes the RulePrefDB right away and saves it, so the choice persists even
		// if the rule itself is never committed.
		rulePref.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Turning the switch off records a preference keyed by user, rule and title.
				if(isChecked == false){
					RulePref rp = new RulePref();
					rp.setMyRuleID(newRule.getMyID().toString());
					rp.setMyUser(u.getMyName());
					rp.setMyTitleID(refTitle.getMyID().toString());
					RulePrefDB rulePrefs= RulePrefDB.get(getActivity());
					rulePrefs.addRulePref(rp);
					RulePrefDB.get(getActivity()).saveList();
				}
				else{
					// Turning it on deletes that record, and only if one exists, so repeated
					// toggles never try to delete a missing entry.
					if(RulePrefDB.get(getActivity()).getRulePref(u.getMyName(), newRule.getMyID().toString())!=null){
						RulePrefDB.get(getActivity()).deleteRulePref(u.getMyName(), newRule.getMyID().toString());
						RulePrefDB.get(getActivity()).saveList();
					}
				}
			}
		});
		
		// Rebuilt here so the submit dialog's credit text reflects the coins at the time the view
		// is created.
		setAlertDialog();
		
		
		
		
		
		// Titles whose isOfficial is 1 or 4 hide the online button entirely.
		if(refTitle.getIsOfficial() == 1 || refTitle.getIsOfficial() ==4)
		{
			onlineButton.setVisibility(View.INVISIBLE);
		}
		// The background marks the rule's status: 1 uses the unofficial drawable, 2 the submitted
		// one and 3 the official one. For 2 and 3 the commit button is hidden and the online
		// button is relabelled.
		if(newRule.getIsOfficial()==1)
		{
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
			
			if(!newRule.getMyUser().equals(u.getMyName())){
			
				
				
				ruleName.setEnabled(false);
				details.setEnabled(false);
				fBar.setEnabled(false);
								
				commitButton.setEnabled(false);
			
				deleteButton.setEnabled(false);
				
				if(refTitle.getIsMixable() == 2){
					onlineButton.setEnabled(true);
				}
				else{
					onlineButton.setEnabled(false);
				}
			}
			
		}
		
		// Counters turn yellow past half the limit and red past the limit: a 20-character name
		// shows "20/30" in yellow and a 31-character one shows red.
		count1.setText(String.valueOf(myRuleName.length())+"/30");
		if(myRuleName.length()>30){
			count1.setTextColor(Color.RED);
		}
		else if(myRuleName.length()<=30 && myRuleName.length()>15){
			count1.setTextColor(Color.YELLOW);
		}
		else{
			count1.setTextColor(Color.WHITE);
		}
		
		count2.setText(String.valueOf(myDetail.length())+"/70");
		if(myDetail.length()>70){
			count2.setTextColor(Color.RED);
		}
		else if(myDetail.length()<=70&&myDetail.length()>35){
			count2.setTextColor(Color.YELLOW);
		}
		else{
			count2.setTextColor(Color.WHITE);
		}

		
		// A title that is not mixable (isMixable other than 2) can only be sent online by its own
		// creator.
		if(refTitle.getIsMixable() != 2  && refTitle.getMyUser().equals(u.getMyName()) == false){
			onlineButton.setEnabled(false);
			
		}
		
		// In offline mode the online button becomes a local Save. It is hidden for unofficial
		// rules, and for other rules it saves both stores and reopens the rule list.
		if(TopMenuActivity.TAG_ONLINEMODE.equals("false")){
			if(newRule.getIsOfficial() ==1){
				onlineButton.setVisibility(View.INVISIBLE);
			}
			else{
				onlineButton.setText("Save");
				onlineButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						

						// Only the rule's creator may save, checked by comparing the stored rule
						// user with the current user's name.
						if(!newRule.getMyUser().equals(u.getMyName())){
							Toast.makeText(getActivity(), "Only the Rule Creator Can Submit Changes", Toast.LENGTH_SHORT).show();
						}
						
						else{
							RuleDB.get(getActivity()).saveList();
							GTitleDB.get(getActivity()).saveList();
							Intent i = new Intent(getActivity(),RuleListActivity.class);
							i.putExtra("username",u.getMyName());
							i.putExtra("keytitle", refTitle.getMyID());
							startActivity(i);
						}
					}
				});
				
				
				
			}
		}
		else{
		
		// Online mode: after the length checks, a submitted or official rule (above 1) on a title
		// at 2 or above is saved and sent by updateRuleToDB; an unofficial rule on such a title
		// goes to the submit dialog. Titles below 2 do nothing.
		onlineButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!u.isSoundOff()){
            		click.stop();
    				click=MediaPlayer.create(getActivity(), R.raw.click);
    				click.start();
            	}
				// The title check stands alone, so a too-long title with a valid detail shows its
				// toast and then falls into the empty branch below. A too-long detail shows its
				// own toast. Either way nothing is sent.
				if(newRule.getMyTitle().length()>30){
					Toast.makeText(getActivity(), "Rule Title Too Long", Toast.LENGTH_SHORT).show();
				}
				if(newRule.getMyDetail().length()>70){
					Toast.makeText(getActivity(), "Rule Detail Too Long", Toast.LENGTH_SHORT).show();
				
				}
				else if(newRule.getMyTitle().length()>30||newRule.getMyDetail().length()>70){
					
				}
				else if(refTitle.getIsOfficial()>=2 && newRule.getIsOfficial()>1){
					
					// Local stores are saved before the server update, so the edit survives even
					// if the request fails.
					if(!newRule.getMyUser().equals(u.getMyName())){
						Toast.makeText(getActivity(), "Only the Rule Creator Can Submit Changes", Toast.LENGTH_SHORT).show();
					}
					else{
						RuleDB.get(getActivity()).saveList();
						GTitleDB.get(getActivity()).saveList();
						new updateRuleToDB().execute();
					}
				}
				else if(refTitle.getIsOfficial()>=2){
					if(!newRule.getMyUser().equals(u.getMyName())){
						Toast.makeText(getActivity(), "Only the Rule Creator Can Submit Changes", Toast.LENGTH_SHORT).show();
					}
					else if(u.getMyCoins()-3 < 0){
						// The credit check requires at least 3 coins, while the dialog text and
						// addRuleToDB use a charge of 5.
						Toast.makeText(getActivity(), "Not Enough Credits", Toast.LENGTH_SHORT).show();
					}
					else{
						
						// The dialog's OK button continues the flow; nothing is sent until the
						// user confirms.
						submitDialog.show();
						
					}
				}
			}
		});
		}
		
		// Text is filled before the watchers are attached, so the initial fill does not trigger
		// them; from here on every keystroke rewrites newRule.
		ruleName.setText(newRule.getMyTitle());
		details.setText(newRule.getMyDetail());
		
		
		ruleName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
               
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
             //Nothing to do here
            }
            // Each change is copied into the shared Rule at once and the counter is recoloured
            // with the same thresholds as at setup; nothing is saved until onPause or a button
            // saves it.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               //Set rule name variable
            	myRuleName=s.toString();
            	newRule.setMyTitle(myRuleName);
            	//set count to count
            	count1.setText(String.valueOf(myRuleName.length())+"/30");
            	if(myRuleName.length()>30){
        			count1.setTextColor(Color.RED);
        		}
        		else if(myRuleName.length()<=30&&myRuleName.length()>15){
        			count1.setTextColor(Color.YELLOW);
        		}
        		else{
        			count1.setTextColor(Color.WHITE);
        		}


            } //end method onTextChanged 
         } //end creation of anonymous inner class
     ); //end call to addTextChangedListener 
		
		
		details.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
               
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
             //Nothing to do here
            }
            // Same as the name watcher, with a 70-character limit and yellow above 35.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	myDetail=s.toString();
            	newRule.setMyDetail(myDetail);
            	//set count2
            	count2.setText(String.valueOf(myDetail.length())+"/70");
            	if(myDetail.length()>70){
        			count2.setTextColor(Color.RED);
        		}
        		else if(myDetail.length()<=70&&myDetail.length()>35){
        			count2.setTextColor(Color.YELLOW);
        		}
        		else{
        			count2.setTextColor(Color.WHITE);
        		}

            } //end method onTextChanged 
         } //end creation of anonymous inner class
     ); //end call to addTextChangedListener 
		
		
		// Progress is restored before the listener is attached, so loading the saved frequency
		// does not write it back; after that, every move sets the rule's frequency.
		fBar.setProgress(newRule.getMyFreq());
		fBar.setMax(100);
		fBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				myFreq=progress;
				newRule.setMyFreq(myFreq);

			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		
		// Rules whose isOfficial is 2 or more are deleted on the server first, and
		// deleteRuleFromDB then removes them locally. Other rules are removed only from the local
		// store.
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!u.isSoundOff()){
            		click.stop();
    				click=MediaPlayer.create(getActivity(), R.raw.click);
    				click.start();
            	}
				if(newRule.getIsOfficial()>=2){
					
					// False makes the updateTitleToDB that follows the delete return to the rule
					// list instead of adding a rule.
					adding=false;
					new deleteRuleFromDB().execute();
				}
				else{
					RuleDB.get(getActivity()).removeRule(myRuleID);
					RuleDB.get(getActivity()).saveList();
					// The title's rule count is decremented by hand because removing the rule does
					// not touch it here; both stores are then saved before returning to the list.
					refTitle.setMyRuleNo(refTitle.getMyRuleNo()-1);
					GTitleDB.get(getActivity()).saveList();
					Intent i = new Intent(getActivity(),RuleListActivity.class);
					i.putExtra(KEY_TITLE,refTitle.getMyID());
					i.putExtra("username", u.getMyName());
					startActivity(i);
				}
				
			}
		});

		// Commits after validation. Unofficial rules (1) are only saved locally. Submitted rules
		// (2) are saved and then pushed with updateTitleToDB, which goes on according to the
		// current value of adding.
		commitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!u.isSoundOff()){
            		click.stop();
    				click=MediaPlayer.create(getActivity(), R.raw.click);
    				click.start();
            	}
				if(newRule.getMyTitle().length()>30){
					Toast.makeText(getActivity(), "Rule Title Too Long", Toast.LENGTH_SHORT).show();
				}
				if(newRule.getMyDetail().length()>70){
					Toast.makeText(getActivity(), "Rule Detail Too Long", Toast.LENGTH_SHORT).show();
				
				}
				else if(newRule.getMyTitle().length()>30||newRule.getMyDetail().length()>70){
					
				}
				else if(newRule.getMyDetail() == null || newRule.getMyDetail().length() <1 || newRule.getMyTitle()==null || newRule.getMyTitle().length()<1 || newRule.getMyFreq()<1){
					Toast.makeText(getActivity(), "Please Fill All Fields", Toast.LENGTH_SHORT).show();

				}
				else{
					if(newRule.getIsOfficial()==1){
						GTitleDB.get(getActivity()).saveList();
						RuleDB.get(getActivity()).saveList();
						Intent i = new Intent(getActivity(),RuleListActivity.class);
						i.putExtra("username",u.getMyName());
						i.putExtra("keytitle", refTitle.getMyID());
						startActivity(i);
					}
					if(newRule.getIsOfficial()==2){
						GTitleDB.get(getActivity()).saveList();
						RuleDB.get(getActivity()).saveList();
						new updateTitleToDB().execute();
					}
				}


			}
		});
		
		
		// Loaded again as a local and applied to the labels and buttons of this view.
		Typeface typeface= Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
		
		TextView tv2= (TextView) v.findViewById(R.id.editrule_nulltv2);
		TextView tv3= (TextView) v.findViewById(R.id.editrule_nulltv3);
		TextView tv4= (TextView) v.findViewById(R.id.editrule_nulltv4);
		
		tv2.setTypeface(typeface);
		tv3.setTypeface(typeface);
		tv4.setTypeface(typeface);
		titleText.setTypeface(typeface);
		commitButton.setTypeface(typeface);
		deleteButton.setTypeface(typeface);
		onlineButton.setTypeface(typeface);
		
		
		
		
		return v;
	} //End method onCreateView
	/**
	 * Packs the title id, the rule id and the current static sname into the arguments that
	 * onCreate reads back under the same keys.
	 */
	public static RulePagerFragment newInstance(UUID mediaId, UUID ruleID) {
		Bundle args = new Bundle();
		args.putSerializable(KEY_GID, mediaId);
		args.putSerializable(RulePagerActivity.KEY_RID, ruleID);
		args.putSerializable("username", sname);

		RulePagerFragment fragment = new RulePagerFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	// counts the official rules of the given title
	private int getRealRuleNo(GTitle gtitle){
		// Only rules whose isOfficial is 3 are counted: five rules for the title with two at 3
		// gives 2. This value, not the stored rule number, is what updateTitleToDB sends.
		int counter=0;
		ArrayList<Rule> ruList = RuleDB.get(getActivity()).getRuleList(gtitle.getMyID());
		for(int rulecount = 0;rulecount<ruList.size();rulecount++){
			if(ruList.get(rulecount).getIsOfficial()==3){
				counter+=1;
			}
		}
		return counter;
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Saving on pause keeps the edits that the watchers and seek bar wrote into newRule, even
		// when no button was pressed.
		RuleDB.get(getActivity()).saveList();
		
	}
	
	
	/**
	 * Posts the whole current rule to the update endpoint. The media type comes from the parent
	 * title, and on any result other than 86 it reopens the rule list for that title.
	 */
	class updateRuleToDB extends AsyncTask<String,String,String>{

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Updating Rule..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... args) {
			String ruleid = newRule.getMyID().toString();
			String ruletitle = newRule.getMyTitle().toString();
			String rulemydetail = newRule.getMyDetail();
			String ruleMyRefID = newRule.getMyRefId();
			String ruleMyUser=newRule.getMyUser();
			String ruleMyFreq=String.valueOf(newRule.getMyFreq());
			String ruleIsOfficial = String.valueOf(newRule.getIsOfficial());
			
			String ruleMyMedType = String.valueOf(refTitle.getMyMedType());
			
			// Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            
            params.add(new BasicNameValuePair("rule_uidname", ruleid));
            params.add(new BasicNameValuePair("rule_name", ruletitle));
            params.add(new BasicNameValuePair("rule_detail", rulemydetail));
            params.add(new BasicNameValuePair("rule_refid", ruleMyRefID));
            params.add(new BasicNameValuePair("rule_user", ruleMyUser));
            params.add(new BasicNameValuePair("rule_medtype", ruleMyMedType));
            params.add(new BasicNameValuePair("rule_frequency", ruleMyFreq));
            params.add(new BasicNameValuePair("rule_isofficial", ruleIsOfficial));
            
            
            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(
                    url_update_rule, "POST", params);

            // check for success tag
            try {
                // Preset to 1 so that a reply without a readable success field makes getInt throw
                // and leaves 1, which the code then treats as success.
                success = 1;
                success = json.getInt(TAG_SUCCESS);
            } catch (JSONException e) {
            		e.printStackTrace();
                
            }

			return null;
		}
		
		@Override
		protected void onPostExecute(String file_url) {
			
			// dismiss the dialog once done
			pDialog.dismiss();
			
			// Only the value 86 is treated as a connection error; any other value, including 0,
			// proceeds.
			if(success == 86){
				errorDialog.show();
			}
			else{
				Intent i = new Intent(getActivity(),RuleListActivity.class);
				i.putExtra("username",u.getMyName());
				i.putExtra("keytitle", refTitle.getMyID());
				startActivity(i);
				
			}
			
		}
	
	}
	
	/**
	 * Deletes the rule on the server by id. Unless the result is 86, it then decrements the
	 * title's rule count, removes and saves the rule locally and starts updateTitleToDB, which
	 * sends the new official count.
	 */
	class deleteRuleFromDB extends AsyncTask<String,String,String>{

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Deleting Rule...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... args) {
			String ruleid = newRule.getMyID().toString();
			// Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            
            params.add(new BasicNameValuePair("rule_uidname", ruleid));
            
            
            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(
                    url_delete_rule, "POST", params);

            // check for success tag
            try {
                success = 1;
                success = json.getInt(TAG_SUCCESS);
            } catch (JSONException e) {
            		e.printStackTrace();
                
            }

			return null;
		}
		
		@Override
		protected void onPostExecute(String file_url) {
			
			// dismiss the dialog once done
			pDialog.dismiss();
			
			if(success == 86){
				errorDialog.show();
			}
			else{
				refTitle.setMyRuleNo(refTitle.getMyRuleNo()-1);
				RuleDB.get(getActivity()).removeRule(newRule.getMyID());
				RuleDB.get(getActivity()).saveList();
				GTitleDB.get(getActivity()).saveList();
				new updateTitleToDB().execute();
				
			}
			
		}
	
	}
	
	
	
	/**
	 * Sends the rule to the add endpoint as the last step before charging the user. It runs only
	 * from updateTitleToDB when adding is true, and on success hands over to updateUser.
	 */
	class addRuleToDB extends AsyncTask<String,String,String>{

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Adding Rule..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... args) {
			String ruleid = newRule.getMyID().toString();
			String ruletitle = newRule.getMyTitle().toString();
			String rulemydetail = newRule.getMyDetail();
			String ruleMyRefID = newRule.getMyRefId();
			// The rule is sent under the current user's name, not the rule's stored user; the
			// media type comes from the rule itself.
			String ruleMyUser=u.getMyName();
			String ruleMyFreq=String.valueOf(newRule.getMyFreq());
			
			// Raising an unofficial rule to submitted before sending means the server receives
			// status 2 and the local copy matches once it is saved.
			if(newRule.getIsOfficial()==UNOFFICIALVALUE){
				newRule.setIsOfficial(SUBMITVALUE);
			}
			
			String ruleMyMedType = String.valueOf(newRule.getMyMedType());
			
			// Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            
            params.add(new BasicNameValuePair("rule_uidname", ruleid));
            params.add(new BasicNameValuePair("rule_name", ruletitle));
            params.add(new BasicNameValuePair("rule_detail", rulemydetail));
            params.add(new BasicNameValuePair("rule_refid", ruleMyRefID));
            params.add(new BasicNameValuePair("rule_user", ruleMyUser));
            params.add(new BasicNameValuePair("rule_medtype", ruleMyMedType));
            params.add(new BasicNameValuePair("rule_frequency", ruleMyFreq));
            params.add(new BasicNameValuePair("rule_isofficial", String.valueOf(newRule.getIsOfficial())));
            
            
            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(
                    url_add_rule, "POST", params);

            // check for success tag
            try {
                success = 1;
                success = json.getInt(TAG_SUCCESS);


                // If the server reports anything but 1, the rule goes back to unofficial, so a
                // failed submit leaves it editable as before.
                if (success != 1) {
	                newRule.setIsOfficial(UNOFFICIALVALUE);
	            }
            } catch (JSONException e) {
            		e.printStackTrace();
                
            }

			return null;
		}
		
		@Override
		protected void onPostExecute(String file_url) {
			
			// dismiss the dialog once done
			pDialog.dismiss();
			
			if(success == 86){
				errorDialog.show();
			}
			else{
				
				RuleDB.get(getActivity()).saveList();

				// Five credits are taken only after the add step comes back without 86, and the
				// user store is saved before the new balance goes to the server.
				u.setMyCoins(u.getMyCoins()-5);
				UserDB.get(getActivity()).saveList();
				new updateUser().execute();
				
			}
			
		}
	
	}
	
	/**
	 * Sends the full current user record, including the updated coin count, to the user update
	 * endpoint. On a reply of 1 it opens the title list for that user.
	 */
	class updateUser extends AsyncTask<String, String, String> {
		
		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Fetching Titles, Please Wait..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Sends the current user data to the server
		 * */
		@Override
		protected String doInBackground(String... args) {
			String id = u.getMyid().toString();
			String name= u.getMyName();
			String password = u.getMyPassword();
			String hint = u.getMyHint();
			String email = u.getMyEmail();
			String coins = String.valueOf(u.getMyCoins());
			String usertype = String.valueOf(u.getUserType());
			String userlvl = String.valueOf(u.getUserLvl());
			String MaxXP= String.valueOf(u.getMaxXP());
			String CurrentXP= String.valueOf(u.getCurrentXP());
			String lastLogin=u.getLastLogin();
			
			
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Log.d("namechacker", u.getMyName());
			params.add(new BasicNameValuePair("user_uidname", id));
            params.add(new BasicNameValuePair("user_password", password));
            params.add(new BasicNameValuePair("user_name", name));
            params.add(new BasicNameValuePair("user_hint", hint));
            params.add(new BasicNameValuePair("user_email", email));
            params.add(new BasicNameValuePair("user_coins", coins));
            params.add(new BasicNameValuePair("user_type", usertype));
            params.add(new BasicNameValuePair("user_userlvl", userlvl));
            params.add(new BasicNameValuePair("user_maxxp", MaxXP));
            params.add(new BasicNameValuePair("user_currentxp", CurrentXP));
            params.add(new BasicNameValuePair("user_login", lastLogin));
            
			// getting JSON Object
			JSONParser jsonParser = new JSONParser(getActivity());
			// This task makes its request through its own local JSONParser, not the shared field.
			JSONObject json = jsonParser.makeHttpRequest(URL_UPDATE_USER, "POST", params);

			// check for success tag
			try {
				success = json.getInt(TAG_SUCCESS);
			
				// The next screen is started from doInBackground when the server answers 1; other
				// answers only log.
				if (success == 1) {
					//TO THE NEXT SCREEN
					Intent i = new Intent(getActivity(), GTitleListActivity.class);
					i.putExtra("username", u.getMyName());
				    startActivity(i);
				} else {
					Log.d("barker", "ping here7");
				}
			} catch (JSONException e) {e.printStackTrace();}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			if(success == 86){
				errorDialog.show();
			}
			else{
				// The progress dialog is dismissed only when the result is not 86.
				pDialog.dismiss();
			}
		}
		 
	}
	
	
	/**
	 * Pushes the parent title to the server with its count of official rules and its status,
	 * promoting an unofficial title to submitted first. Runs before every add and after every
	 * delete.
	 */
	class updateTitleToDB extends AsyncTask<String,String,String>{

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Updating Title..");
			pDialog.setIndeterminate(false);
			// Unlike the other tasks, this progress dialog can be cancelled by the user.
			pDialog.setCancelable(true);
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... args) {
			String gTitleid = refTitle.getMyID().toString();
			String gtitle = refTitle.getMyTitle().toString();
			String gtitleuser = u.getMyName();
			String gtitleruleno = String.valueOf(refTitle.getMyRuleNo());
			// The title is raised from 1 to 2 in memory, and onPostExecute saves GTitleDB so the
			// new status is kept locally.
			if(refTitle.getIsOfficial()==UNOFFICIALVALUE)
			{
				refTitle.setIsOfficial(SUBMITVALUE);
			}
					
			String gtitleMedType = String.valueOf(refTitle.getMyMedType());
			
			// Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            
            params.add(new BasicNameValuePair("gtitle_uidname", gTitleid));
            params.add(new BasicNameValuePair("gtitle_name", gtitle));
            params.add(new BasicNameValuePair("gtitle_user", gtitleuser));
            // The official count from getRealRuleNo is sent, so rules that are only submitted or
            // unofficial do not count towards the server's number.
            params.add(new BasicNameValuePair("gtitle_ruleno", String.valueOf(getRealRuleNo(refTitle))));
            params.add(new BasicNameValuePair("gtitle_medtype", gtitleMedType));
            params.add(new BasicNameValuePair("gtitle_official", String.valueOf(refTitle.getIsOfficial())));
           
            
            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(
                    url_update_gtitle, "POST", params);

            // check for success tag
            try {
                // Preset so that an unreadable success field counts as success, as in the other
                // tasks.
                success = 1;
                success = json.getInt(TAG_SUCCESS);
            } catch (JSONException e) {
            		e.printStackTrace();
                
            }
            
			return null;
		}
		
		@Override
		protected void onPostExecute(String file_url) {
			
			// dismiss the dialog once done
			pDialog.dismiss();
			if(success == 86){
				errorDialog.show();
			}
			else{
				GTitleDB.get(getActivity()).saveList();
				// Adding means this title update was the first half of a submit, so the rule
				// itself is sent next; otherwise the delete or commit is done and the rule list
				// reopens.
				if(adding){
					new addRuleToDB().execute();
				}
				else{
					
				
				Intent i = new Intent(getActivity(),RuleListActivity.class);
				i.putExtra("keytitle", refTitle.getMyID());
				i.putExtra("username", u.getMyName());
				startActivity(i);
				}
			}
			
		}
	
	}
	
}
 //End Class RulePagerFragment
