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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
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

public class OnlineEditRuleFragment extends Fragment {

	Typeface f;
	String username;
	private Rule r;
	private GTitle t;
	User u;
	String myRuleName;
	String myDetail;
	TextView count1, count2;
	int myFreq =0;
	private MediaPlayer click;
    private static MediaPlayer bClick;
    private static boolean soundOff;
    
    // flags
   	private static final String TAG_SUCCESS = "success";
   	int success; // keeps track of success of critical http connections
    ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser(this.getActivity());
    private static String url_delete_rule= "http://203.0.113.10/mdg_rule_deleterule.php";
	private static String url_update_rule= "http://203.0.113.10/mdg_rule_updaterule.php";
	private static String url_update_gtitle= "http://203.0.113.10/mdg_gtitle_update.php";
	//Set return integers
    int SUBMITVALUE = 2;
    int UNOFFICIALVALUE = 1;
	boolean connecterror = false;
    private AlertDialog.Builder adb3; 
    private View promptView3;
    public static String KEY_TITLE = "keyuuid";
    public static String KEY_REFID = "REFID";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UUID titleId = (UUID) getActivity().getIntent().getSerializableExtra(KEY_TITLE);
		username = (String) getActivity().getIntent().getSerializableExtra("username");

		// pull in stuff from DB
		f = Typeface.createFromAsset(getActivity().getAssets(),"fonts/bombard.ttf"); // load font
		u = UserDB.get(getActivity()).getThisUser(username);
		t = GTitleDB.get(getActivity()).getTitleById(titleId); // creates gtitle from the passed info
        
        //get the rule which was passed through
        UUID REFID= (UUID) getActivity().getIntent().getSerializableExtra(KEY_REFID);
        RuleDB.get(getActivity());
        r = RuleDB.getRule(REFID);

        //load up music
        click = null;
        click = MediaPlayer.create(getActivity(), R.raw.click);
        click.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
               public void onCompletion(MediaPlayer mp) {
            click.reset();
            click.release();
            click = MediaPlayer.create(getActivity(), R.raw.click);
        }});
        
        bClick = null;
        bClick = MediaPlayer.create(getActivity(), R.raw.backlclick);
        bClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
               public void onCompletion(MediaPlayer mp) {
            bClick.reset();
            bClick.release();
            if(getActivity() != null){
	            bClick = MediaPlayer.create(getActivity(), R.raw.backlclick);
            }
        }});
        soundOff = u.isSoundOff();
	}
	
	 private static void backPressed() {
	    	if(soundOff==false){
	    		bClick.start();
	    	}	    	
	    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.edit_rule_pagerlayout, container, false);
		v.setBackgroundResource(R.drawable.tvdraw_inset_official);
		TextView title = (TextView) v.findViewById(R.id.editrule_titletv);
		count1 = (TextView) v.findViewById(R.id.editrule_count1);
		count2 = (TextView) v.findViewById(R.id.editrule_counttv2);
		title.setTypeface(f);
		//setup TextViews
		TextView null1 = (TextView) v.findViewById(R.id.editrule_nulltv2);
		TextView null2 = (TextView) v.findViewById(R.id.editrule_nulltv3);
		TextView null3 = (TextView) v.findViewById(R.id.editrule_nulltv4);
		TextView null4 = (TextView) v.findViewById(R.id.editrule_nulltv5);
		
		
        setAlertDialogs();
		
		Switch ruleSwitch = (Switch) v.findViewById(R.id.editrule_switch);
		ruleSwitch.setVisibility(View.INVISIBLE);
		EditText rulename = (EditText) v.findViewById(R.id.editrule_et1);
		EditText ruledetail = (EditText) v.findViewById(R.id.editrule_et2);
		SeekBar freqBar = (SeekBar) v.findViewById(R.id.editrule_seekbar);
		//setup Buttons 
		Button commit = (Button) v.findViewById(R.id.editrule_commitbutton);
		Button delete = (Button) v.findViewById(R.id.editrule_deletebutton);
		Button submit = (Button) v.findViewById(R.id.button_onlinesub);
		
		//set Fonts 
		null1.setTypeface(f);
		null2.setTypeface(f);
		null3.setTypeface(f);
		null4.setTypeface(f);
		commit.setTypeface(f);
		delete.setTypeface(f);
		submit.setTypeface(f);
		
		title.setText(t.getMyTitle() +"\n Drinking Game");
		if(t.getMyTitle().length() > 24){
			title.setTextSize(14);
		}
		submit.setVisibility(View.INVISIBLE);
		myRuleName = r.getMyTitle();
		myDetail = r.getMyDetail();
		rulename.setText(r.getMyTitle());
		ruledetail.setText(r.getMyDetail());
		freqBar.setProgress(r.getMyFreq());
		count1.setText(String.valueOf(myRuleName.length()) + "/30");
		if (myRuleName.length() > 30){
			count1.setTextColor(Color.RED);
		} else if (myRuleName.length() <= 30 && myRuleName.length() > 15){
			count1.setTextColor(Color.YELLOW);
		} else {
			count1.setTextColor(Color.WHITE);
		}
		count2.setText(String.valueOf(myDetail.length()) + "/70");
		if (myDetail.length() > 70){
			count2.setTextColor(Color.RED);
		} else if (myDetail.length() <= 70 && myDetail.length() > 35){
			count2.setTextColor(Color.YELLOW);
		} else {
			count2.setTextColor(Color.WHITE);
		}
		if(r.getMyUser().equals(username) == false ){
			rulename.setEnabled(false);
			ruledetail.setEnabled(false);
			freqBar.setEnabled(false);
			commit.setVisibility(View.INVISIBLE);
		}
		
		rulename.addTextChangedListener(new TextWatcher(){
			 public void afterTextChanged(Editable s) {
				 
			 }
			 public void beforeTextChanged(CharSequence s, int start,
				 int count, int after) {
				 
			 }
			 public void onTextChanged(CharSequence s, int start,
				 int before, int count) {
				 myRuleName = s.toString();
				 r.setMyTitle(myRuleName);
					count1.setText(String.valueOf(myRuleName.length()) + "/30");
					if (myRuleName.length() > 30){
						count1.setTextColor(Color.RED);
					} else if (myRuleName.length() <= 30 && myRuleName.length() > 15){
						count1.setTextColor(Color.YELLOW);
					} else {
						count1.setTextColor(Color.WHITE);
					}
			 }
		  });
		
		ruledetail.addTextChangedListener(new TextWatcher(){
			 public void afterTextChanged(Editable s) {
				 
			 }
			 public void beforeTextChanged(CharSequence s, int start,
				 int count, int after) {
				 
			 }
			 public void onTextChanged(CharSequence s, int start,
				 int before, int count) {
				 myDetail = s.toString();
				 r.setMyDetail(myDetail);
				 count2.setText(String.valueOf(myDetail.length()) + "/70");
					if (myDetail.length() > 70){
						count2.setTextColor(Color.RED);
					} else if (myDetail.length() <= 70 && myDetail.length() > 35){
						count2.setTextColor(Color.YELLOW);
					} else {
						count2.setTextColor(Color.WHITE);
					}
			 }
		  });
		
		//Override seekbar 
		freqBar.setMax(100);
		freqBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { 
		        myFreq = progress;
		        r.setMyFreq(myFreq);
		    }

		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) { 
		    } 


		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) { 
		        
		    }
		});  
		//end seekbar override
		
		
		commit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				
				// play sound if not off
					if(u.isSoundOff() == false){
						click.stop();
						click = null;
						click = MediaPlayer.create(getActivity(),  R.raw.click);
						click.start();
					}
				if(r.getMyTitle().length() > 30){
					Toast.makeText(getActivity(), "Rule Title Too Long", Toast.LENGTH_SHORT).show();
				}
				if(r.getMyDetail().length() > 70){
					Toast.makeText(getActivity(), "Rule Detail Too Long", Toast.LENGTH_SHORT).show();
				} else {
					if (r.getMyTitle().length() > 30 || r.getMyDetail().length() > 70){
						// do not edit
					}else {
						//send update
						new updateRuleToDB().execute();
					}
				}
				
			}
		});
		
		//delete button 
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// play sound if not off
					if(u.isSoundOff() == false){
						click.stop();
						click = null;
						click = MediaPlayer.create(getActivity(),  R.raw.click);
						click.start();
					}
					if(r.getMyUser().equals(username) || t.getMyUser().equals(username)){
						new deleteRuleFromDB().execute();
					} else {
						Toast.makeText(getActivity(), "Only The Rule Creator Can Delete Their Rule", Toast.LENGTH_SHORT).show();
					}
			}
		});

		return v;
	}
	
	private int getRealRuleNo(GTitle t){
		int count = 0;
		ArrayList<Rule> list = RuleDB.get(getActivity()).getRuleList(t.getMyID());
		for(int x=0; x < list.size(); x++){
			if(list.get(x).getIsOfficial() == 3){
				count++;
			}
		}
		
		return count;
	}
	
	class updateRuleToDB extends AsyncTask<String, String, String> {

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

		/**
		 * Updating rule
		 * */
		protected String doInBackground(String... updaterule) {
			// Building Parameters
			String uid = r.getMyID().toString();
			String name = r.getMyTitle().toString();
			String detail = r.getMyDetail();
			String gtitleid = r.getMyRefId();
			String user = r.getMyUser();
			String freq = String.valueOf(r.getMyFreq());
			if(r.getIsOfficial() == UNOFFICIALVALUE){
				r.setIsOfficial(SUBMITVALUE);
			}
			String type = String.valueOf(r.getMyMedType());
			
			
	        // Building Parameters
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("rule_uidname", uid));
	        params.add(new BasicNameValuePair("rule_name", name));
	        params.add(new BasicNameValuePair("rule_detail", detail));
	        params.add(new BasicNameValuePair("rule_refid", gtitleid));
	        params.add(new BasicNameValuePair("rule_user", user));
	        params.add(new BasicNameValuePair("rule_medtype", type));
	        params.add(new BasicNameValuePair("rule_frequency", freq));
	        params.add(new BasicNameValuePair("rule_isofficial", String.valueOf(r.getIsOfficial())));
	        

	        
			// sending modified data through http request
			JSONObject json = jsonParser.makeHttpRequest(url_update_rule,
					"POST", params);
			
			try {
				success = 1;
				success = json.getInt(TAG_SUCCESS);
				if(success != 1){
					r.setIsOfficial(UNOFFICIALVALUE); // set to unofficial if unsuccessful
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once rule updated
			pDialog.dismiss();
			if(success == 86){
	            adb3.show();			
			} else {
				RuleDB.get(getActivity()).saveList(); // commit changes to local db
				Intent b = new Intent(getActivity(), OnlineRuleListActivity.class);
				b.putExtra("username", u.getMyName());
				b.putExtra("bool", 2);
				b.putExtra("keytitle", String.valueOf(t.getMyID()));
				startActivity(b);
			}
		}
	}
	
	class updateTitleToDB extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Updating Title..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Updating title
		 * */
		protected String doInBackground(String... updaterule) {
			// Building Parameters
			String uid = t.getMyID().toString();
			String name = t.getMyTitle().toString();
			String user = t.getMyUser();
			String rulecount = String.valueOf(t.getMyRuleNo());
			if(t.getIsOfficial() == UNOFFICIALVALUE){
				t.setIsOfficial(SUBMITVALUE);
			}
			String type = String.valueOf(t.getMyMedType());
			
	        // Building Parameters
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("gtitle_uidname", uid));
	        params.add(new BasicNameValuePair("gtitle_name", name));
	        params.add(new BasicNameValuePair("gtitle_user", user));
	        params.add(new BasicNameValuePair("gtitle_ruleno", String.valueOf(getRealRuleNo(t))));
	        params.add(new BasicNameValuePair("gtitle_medtype", type));
	        params.add(new BasicNameValuePair("gtitle_official", String.valueOf(t.getIsOfficial())));
	        

	        
			// sending modified data through http request
			JSONObject json = jsonParser.makeHttpRequest(url_update_gtitle,
					"POST", params);
			
			try {
				success = 1;
				success = json.getInt(TAG_SUCCESS);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once title updated
			pDialog.dismiss();
			if(success == 86){
	            adb3.show();			
			} else {
				GTitleDB.get(getActivity()).saveList(); // commit changes to local db
				Intent b = new Intent(getActivity(), OnlineRuleListActivity.class);
				b.putExtra("bool", 2);
				b.putExtra("keytitle", String.valueOf(t.getMyID()));
				startActivity(b);
			}
		}
	}

	class deleteRuleFromDB extends AsyncTask<String, String, String> {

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

		/**
		 * deleting rule from db
		 * */
		protected String doInBackground(String... deleterule) {
	        String uid = r.getMyID().toString();

	        // Building Parameters
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("rule_uidname", uid));
	 
				JSONObject json = jsonParser.makeHttpRequest(
						url_delete_rule, "POST", params);
	 
					try {
							success = 1;
							success = json.getInt(TAG_SUCCESS);
						} catch (JSONException e) {
							e.printStackTrace();
						}
	 
									return null;
		}
		
		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once rule deleted
			pDialog.dismiss();
			if(success == 86){
	            adb3.show();			
			} else if(success == 1){
				t.setMyRuleNo(t.getMyRuleNo() - 1); // dec rule number
				//call up method to remove the rule off local storage
				RuleDB.get(getActivity()).removeRule(r.getMyID());
				RuleDB.get(getActivity()).saveList(); // commit changes to local db
				GTitleDB.get(getActivity()).saveList(); // commit changes to local db
				
				new updateTitleToDB().execute();
			}
		}
	}
	
	private void setAlertDialogs(){
		
	     LayoutInflater li3 = LayoutInflater.from(getActivity());
		 promptView3 = li3.inflate(R.layout.alert_dialog_simple, null);	 
		 
		 TextView dialogTV = (TextView) promptView3.findViewById(R.id.alert_dialog_simple_tv1);
		 dialogTV.setText("It Appears your Device is Having trouble connecting to the network. \n "
			 	+ "Please Press Continue to log Into Offline Mode ");
		 dialogTV.setTypeface(f);

		 adb3 = new AlertDialog.Builder(getActivity());
		 adb3.setView(promptView3);
	        View alerttitle2 = li3.inflate(R.layout.alert_title_layout, null);
	        TextView title2 = (TextView)alerttitle2.findViewById(R.id.alert_title_tv1);
	        title2.setText("Error Connecting");
	        title2.setTypeface(f);
	        adb3.setCustomTitle(alerttitle2);

		 adb3.setTitle("Connection Error");

		 adb3.setCancelable(false)
		 .setPositiveButton("Continue",
		 new DialogInterface.OnClickListener(){
		 public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(getActivity(), LoginScreenActivity.class);
			startActivity(intent);
			}});
	}

}
