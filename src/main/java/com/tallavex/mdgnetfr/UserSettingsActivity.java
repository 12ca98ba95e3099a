/*
 * Shows and edits one user's progress screen: it loads the user named in the launching intent,
 * fills bars, a level title, a sound checkbox and a difficulty spinner from that user, and wires
 * each control to change the user and persist it through UserDB. When XP has reached its cap, a
 * level-up button raises the level and offers one upgrade among four stats, after which the back
 * button reads Save. That button runs updateUserStats, which posts every stat to the server, saves
 * locally on success, then opens TopMenuActivity, optionally after an interstitial ad.
 */
package com.tallavex.mdgnetfr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every listener in this activity mutates the same currentUser object, and the background task
 * reads it afterwards, so the user shown on screen and the one posted are always the same
 * instance.
 */
public class UserSettingsActivity extends ActionBarActivity{

	//Static Strings
		public static final String KEY_USERID = "USERID";
		/**
		 * Endpoint that receives the POST of all user stats built in
		 * updateUserStats.doInBackground.
		 */
		private static final String URL_UPDATE_USER = "http://203.0.113.10/mdg_user_updatestats.php";
		/**
		 * Key read from the server's JSON reply; its integer value is stored in the success field.
		 */
		private static final String TAG_SUCCESS = "success";

		
		int index = 0;
		/**
		 * Loaded once in onCreate from UserDB by the username extra; must be set before any
		 * listener fires.
		 */
		User currentUser;
		/**
		 * Points at the activity itself so anonymous listeners and the task can create views,
		 * toasts and intents.
		 */
		Context context = this;
		private View promptView3;
		/**
		 * Written by the background task from the server reply and read later in onPostExecute; it
		 * stays 0 if no reply value was parsed.
		 */
		int success; 
		boolean connecterror = false;
		JSONParser jsonParser = new JSONParser(context);
		
		//Main Layout Only
		Button backbutton,lvlbutton, hsButton;
		TextView lvlview;
		CheckBox soundOff;
		ImageButton xpMultiButton, creditMultiButton, difficultyButton, adRemoveButton;
		ProgressBar xpBar, xpMultiBar, creditMultiBar, difficultyBar, adRemoveBar; 
		/**
		 * Assigned in onPostExecute before the ad is shown, because the ad's close listener starts
		 * whatever this field holds at that moment.
		 */
		Intent logIntent;
		ProgressDialog pDialog;
		Typeface typeface;
		/**
		 * Level titles indexed by user level; filled by initLvlString and read only through
		 * getLvlName.
		 */
		ArrayList<String> nameString;
		Spinner spinDiff;
		/**
		 * Built once in setAlertDialogs and shown only from onPostExecute.
		 */
		private AlertDialog.Builder connectErrorBuilder;
		
		//Sounds
		static MediaPlayer bClick;
		MediaPlayer lvlding;
		MediaPlayer click;
		InterstitialAd myAd;
		
		/**
		 * Called when the activity is first created.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The window feature must be requested before super.onCreate and setContentView, or
			// the platform rejects the request.
			super.requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.layout_settings);
			myAd = new InterstitialAd (this);
			myAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			
			// Closing the ad is the only route onward after an ad is shown, so this listener
			// starts the pending intent instead of the code after show().
			myAd.setAdListener (new AdListener() {
				@Override
				public void onAdClosed(){
					startActivity(logIntent);
					}
				});
			
			// Loading starts at creation so the ad has time to be ready by the time the Save task
			// finishes; if not, onPostExecute skips the ad.
			AdRequest adRequest = new AdRequest.Builder().build();
			myAd.loadAd(adRequest);
			
			String name = (String) getIntent().getSerializableExtra("username");
			Log.d("namecheckeer", name );

			// Must run before setAlertDialogs and all view setup below, since those read
			// currentUser.
			currentUser = UserDB.get(UserSettingsActivity.this).getThisUser(name);
			setAlertDialogs();

			
			//Main Layout Only
			spinDiff = (Spinner)findViewById(R.id.settings_diffspinner);
			xpMultiButton = (ImageButton)findViewById(R.id.settings_imageButton1);
			creditMultiButton = (ImageButton)findViewById(R.id.settings_imageButton2);
			difficultyButton = (ImageButton)findViewById(R.id.settings_imageButton3);
			adRemoveButton = (ImageButton)findViewById(R.id.settings_imageButton4);
			hsButton = (Button)findViewById(R.id.settings_hsbutton);
			lvlbutton = (Button)findViewById(R.id.settings_lvlbtn);
			backbutton = (Button)findViewById(R.id.settings_btnback);
			xpMultiBar = (ProgressBar)findViewById(R.id.settings_progressBar1);
			creditMultiBar = (ProgressBar)findViewById(R.id.settings_progressBar2);
			difficultyBar = (ProgressBar)findViewById(R.id.settings_progressBar3);
			adRemoveBar = (ProgressBar)findViewById(R.id.settings_progressBar4);
			xpBar = (ProgressBar)findViewById(R.id.settings_xpbar);
			
			//sounds
			bClick =MediaPlayer.create(context,R.raw.backlclick);
			bClick.setOnCompletionListener(new OnCompletionListener()
	        {
	            @Override
	            public void onCompletion(MediaPlayer arg0)
	            {
	            	UserSettingsActivity.bClick.reset();
	            	UserSettingsActivity.bClick.release();
	                UserSettingsActivity.bClick = MediaPlayer.create(context,R.raw.backlclick);
	            }           
	         }); 
			click = MediaPlayer.create(context,R.raw.click);
	        click.setOnCompletionListener(new OnCompletionListener()
	        {
	            @Override
	            public void onCompletion(MediaPlayer arg0)
	            {
	                click.reset();
	                click.release();
	                click = MediaPlayer.create(context,R.raw.click);
	            }           
	        });
	        lvlding = MediaPlayer.create(context,R.raw.lvlding);
	        lvlding.setOnCompletionListener(new OnCompletionListener()
	        {
	            @Override
	            public void onCompletion(MediaPlayer arg0)
	            {
	            	lvlding.reset();
	            	lvlding.release();
	            	lvlding = MediaPlayer.create(context,R.raw.lvlding);
	            }           
	        });

			soundOff = (CheckBox)findViewById(R.id.settings_soundcb);
			lvlview = (TextView)findViewById(R.id.settings_lvltv);
			
			// ProgressBar takes int, so the user's XP values are cast; the bar fills as current XP
			// approaches the level cap.
			xpBar.setMax((int)currentUser.getMaxXP());
			xpBar.setProgress((int)currentUser.getCurrentXP());
			
			// These maxima double as upgrade caps: the level-up listener hides a plus button once
			// the stat reaches its bar's max.
			xpMultiBar.setMax(20);
			creditMultiBar.setMax(20);
			difficultyBar.setMax(3);
			adRemoveBar.setMax(17);
			
			soundOff.setChecked(currentUser.isSoundOff());
			xpMultiBar.setProgress(currentUser.getXpMulti());
			creditMultiBar.setProgress(currentUser.getCreditMulti());;
			difficultyBar.setProgress(currentUser.getMaxdifficulty());
			adRemoveBar.setProgress(currentUser.getAdRemove());;
			xpMultiButton.setImageResource(R.drawable.plussign);
			creditMultiButton.setImageResource(R.drawable.plussign);
			difficultyButton.setImageResource(R.drawable.plussign);
			adRemoveButton.setImageResource(R.drawable.plussign);
			// All four plus buttons start hidden; only a level-up click can reveal them.
			xpMultiButton.setVisibility(View.INVISIBLE);
			creditMultiButton.setVisibility(View.INVISIBLE);
			difficultyButton.setVisibility(View.INVISIBLE);
			adRemoveButton.setVisibility(View.INVISIBLE);


			// The title list must exist before getLvlName is called on the next line.
			initLvlString();
			lvlview.setText("Level " + String.valueOf(currentUser.getUserLvl()) + " " + getLvlName(currentUser.getUserLvl()) + " Drunk");

			
			soundOff.setOnCheckedChangeListener(new OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Each toggle is persisted immediately, independent of the back button or
					// server task.
					currentUser.setSoundOff(soundOff.isChecked());
					UserDB.get(UserSettingsActivity.this).saveList();
					
				}
				});
			
			hsButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent i = new Intent(context,HighScoreActivity.class);
					i.putExtra("username", currentUser.getMyName());
					// Stopping, releasing and recreating the player before start makes the sound
					// replay from the beginning even if a previous click is still playing.
					if (currentUser.isSoundOff() == false){
						click.stop();
						click.release();
						click = MediaPlayer.create(context,R.raw.click);
						click.start();}
					startActivity(i);
				}
			});
			
			backbutton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The label reads Save only after disableButtons ran, meaning a level-up
					// upgrade was taken in this visit.
					if (backbutton.getText().toString().equals("Save")){
						// Already 0 after the level-up click; this branch skips the local saveList
						// and relies on the task saving when the server reports success 1.
						currentUser.setCurrentXP(0);
						if (currentUser.isSoundOff() == false){
							click.stop();
							click.release();
							click = MediaPlayer.create(context,R.raw.click);
							click.start();}

						new updateUserStats().execute();
					
					} else{
						if (currentUser.isSoundOff() == false){
							click.stop();
							click.release();
							click = MediaPlayer.create(context,R.raw.click);
							click.start();}
						// Without an upgrade the local list is saved first, so local data is
						// written even when the server update fails.
						UserDB.get(UserSettingsActivity.this).saveList();
						new updateUserStats().execute();
						
						}
					

				}
			});
			
			// Checked once at creation; XP does not change on this screen until the level-up
			// click.
			if(currentUser.getCurrentXP() >= currentUser.getMaxXP()){
				
				lvlbutton.setVisibility(View.VISIBLE);
				lvlbutton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (currentUser.isSoundOff() == false){
						lvlding.start();}
						// Example: level 4 with max XP 3000 becomes level 5 with max XP 4000 and
						// current XP 0.
						currentUser.setUserLvl(currentUser.getUserLvl()+1);
						currentUser.setMaxXP(currentUser.getMaxXP()+1000);
						currentUser.setCurrentXP((long)0);
						lvlbutton.setVisibility(View.INVISIBLE);
						
						// Each of the four stats is offered only while below its bar's maximum;
						// the listeners are attached here so they exist only after a level-up.
						if(currentUser.getXpMulti() >= xpMultiBar.getMax()){
							xpMultiButton.setVisibility(View.INVISIBLE);
						} else {
							xpMultiButton.setVisibility(View.VISIBLE);
							xpMultiButton.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (currentUser.isSoundOff() == false){
										click.stop();
										click.release();
										click = MediaPlayer.create(context,R.raw.click);
										click.start();}
									currentUser.setXpMulti(currentUser.getXpMulti()+1);
									// Hides all four buttons after one pick, so each level-up
									// grants exactly one upgrade, and refreshes the bars and
									// back-button label.
									disableButtons();
								}
							});
						}
						
						if(currentUser.getCreditMulti() >= creditMultiBar.getMax()){
							creditMultiButton.setVisibility(View.INVISIBLE);
						} else {
							creditMultiButton.setVisibility(View.VISIBLE);
							creditMultiButton.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (currentUser.isSoundOff() == false){
										click.stop();
										click.release();
										click = MediaPlayer.create(context,R.raw.click);
										click.start();}
									currentUser.setCreditMulti(currentUser.getCreditMulti()+1);
									disableButtons();
								}
							});
						}
						
						if(currentUser.getMaxdifficulty() >= difficultyBar.getMax()){
							difficultyButton.setVisibility(View.INVISIBLE);
						} else {
							difficultyButton.setVisibility(View.VISIBLE);
							difficultyButton.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (currentUser.isSoundOff() == false){
										click.stop();
										click.release();
										click = MediaPlayer.create(context,R.raw.click);
										click.start();}
									currentUser.setMaxdifficulty(currentUser.getMaxdifficulty()+1);
									disableButtons();
								}
							});
						}
						
						if(currentUser.getAdRemove() >= adRemoveBar.getMax()){
							adRemoveButton.setVisibility(View.INVISIBLE);
						} else {
							adRemoveButton.setVisibility(View.VISIBLE);
							adRemoveButton.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (currentUser.isSoundOff() == false){
										click.stop();
										click.release();
										click = MediaPlayer.create(context,R.raw.click);
										click.start();}
									// This button shows a message only; it never changes the stat
									// or calls disableButtons.
									Toast.makeText(context, "This feature available only in paid version", Toast.LENGTH_SHORT).show();
								}
							});
						}
						
						
					}
				});
			}else {
				xpMultiButton.setVisibility(View.INVISIBLE);
				creditMultiButton.setVisibility(View.INVISIBLE);
				difficultyButton.setVisibility(View.INVISIBLE);
				adRemoveButton.setVisibility(View.INVISIBLE);
				lvlbutton.setVisibility(View.INVISIBLE);
			}
			
			
			ArrayList<String> diffList = new ArrayList<String>();
			
			// Inclusive loop from 0 to the unlocked difficulty; example: max difficulty 2 yields
			// Easy, Medium, Hard. Values above 3 add no further labels.
			for(int i = 0 ; i <= currentUser.getMaxdifficulty() ; i++){
				if(i == 0) diffList.add("Easy");
				if(i == 1) diffList.add("Medium");
				if(i == 2) diffList.add("Hard");
				if(i == 3) diffList.add("Very Hard");
				
			}

			ArrayAdapter<String> diffAdapt = new ArrayAdapter<String>(context,
					android.R.layout.simple_spinner_item, diffList);
			diffAdapt
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			spinDiff.setAdapter(diffAdapt);
			// The stored difficulty is used directly as the spinner position, so the list order
			// must match the numeric levels 0 to 3.
			spinDiff.setSelection(currentUser.getMyDifficultylvl());
			spinDiff.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id) {
					Log.d("Spinnertest", String.valueOf(position));
					// Spinner positions map one-to-one onto difficulty levels, so the position is
					// stored as-is and saved at once.
					currentUser.setMyDifficultylvl(position);
					UserDB.get(UserSettingsActivity.this).saveList();
					Log.d("Spinnertest", String.valueOf(currentUser.getMyDifficultylvl()));
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			
			//fonts
			typeface = Typeface.createFromAsset(
					context.getAssets(), "fonts/bombard.ttf");
			// These labels act as help buttons; tv5 only receives the font and has no popup.
			TextView tv1 = (TextView)findViewById(R.id.settings_nulltv1);
			TextView tv2 = (TextView)findViewById(R.id.settings_nulltv2);
			TextView tv3 = (TextView)findViewById(R.id.settings_nulltv3);
			TextView tv4 = (TextView)findViewById(R.id.settings_nulltv4);
			TextView tv5 = (TextView)findViewById(R.id.settings_nulltv10);
			
			//textview description popups
			tv1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "Increase XP Earned after Game Completion", Toast.LENGTH_SHORT).show();
				}});
			tv2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "Increase Credits Earned after Game Completion", Toast.LENGTH_SHORT).show();
				}});
			tv3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "Increase Difficulty to earn in-game bonuses", Toast.LENGTH_SHORT).show();
				}});
			tv4.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(context, "Increase daily credit Bonus", Toast.LENGTH_SHORT).show();
				}});
			
			
			//typefaces
            tv1.setTypeface(typeface);
            tv2.setTypeface(typeface);
            tv3.setTypeface(typeface);
            tv4.setTypeface(typeface);
            tv5.setTypeface(typeface);
            soundOff.setTypeface(typeface);
            hsButton.setTypeface(typeface);
            lvlbutton.setTypeface(typeface);
            backbutton.setTypeface(typeface);
            lvlview.setTypeface(typeface);
			
						
		}
		
		/**
		 * Leaves to TopMenuActivity without running the server task; settings already saved by
		 * individual listeners persist, but an unsaved upgrade is not posted.
		 */
		@Override
		public void onBackPressed(){
			// super.onBackPressed finishes this activity first; the sound and new activity are
			// still launched afterwards from the same instance.
			super.onBackPressed();
			Intent i = new Intent(context,TopMenuActivity.class);
			if (currentUser.isSoundOff() == false) {
				bClick.start();
			}
			i.putExtra("username", currentUser.getMyName());
			startActivity(i);
		}
	
		/**
		 * Called after any stat upgrade: hides all plus buttons, syncs the bars with the user's
		 * new values, and switches the back button to Save so the next exit posts the changes.
		 */
		private void disableButtons(){
			xpMultiButton.setVisibility(View.INVISIBLE);
			creditMultiButton.setVisibility(View.INVISIBLE);
			difficultyButton.setVisibility(View.INVISIBLE);
			adRemoveButton.setVisibility(View.INVISIBLE);
			xpMultiBar.setProgress(currentUser.getXpMulti());
			creditMultiBar.setProgress(currentUser.getCreditMulti());
			difficultyBar.setProgress(currentUser.getMaxdifficulty());
			adRemoveBar.setProgress(currentUser.getAdRemove());
			backbutton.setText("Save");
			lvlview.setText("Stage " + String.valueOf(currentUser.getUserLvl()) + " Boozer");
		}
		
		/**
		 * Builds 67 titles; index i is the title for level i.
		 */
		private void initLvlString(){
			nameString = new ArrayList<String>();
			nameString.add("Lightweight");
			nameString.add("Sipping");
			nameString.add("Fuzzy");
			nameString.add("Hazy");
			nameString.add("Tipsy");
			nameString.add("Inebriated");
			nameString.add("Dizzy");
			nameString.add("Buzzed");
			nameString.add("Boozy");
			nameString.add("Smashed");
			nameString.add("Flopped");
			nameString.add("Blacked-out");
			nameString.add("Dancing");
			nameString.add("Slaughtered");
			nameString.add("Lit");
			nameString.add("Obliterated");
			nameString.add("Slizzard");
			nameString.add("Fleemered");
			nameString.add("Steaming");
			nameString.add("Crunkered");
			nameString.add("Tanked");
			nameString.add("Larrupt");
			nameString.add("Whaled");
			nameString.add("Razzled");
			nameString.add("Blasted");
			nameString.add("Beery");
			nameString.add("Mangled");
			nameString.add("Muddled");
			nameString.add("Shitfaced");
			nameString.add("Clobbered");
			nameString.add("Rubbered");
			nameString.add("Woozy");
			nameString.add("Bibacious");
			nameString.add("Shithoused");
			nameString.add("Squiffy");
			nameString.add("Zoned");
			nameString.add("Lubricated");
			nameString.add("Buckled");
			nameString.add("Snockered");
			nameString.add("Cabbaged");
			nameString.add("Temulent");
			nameString.add("Stewed");
			nameString.add("Spangled");
			nameString.add("Paggered");
			nameString.add("Kippered");
			nameString.add("Sauced");
			nameString.add("Elevated");
			nameString.add("Troattered");
			nameString.add("Scuttered");
			nameString.add("Toasted");
			nameString.add("Pished");
			nameString.add("Guttered");
			nameString.add("Canned");
			nameString.add("Fecked");
			nameString.add("Twisted");
			nameString.add("Peevied");
			nameString.add("Sloshed");
			nameString.add("Schnooked");
			nameString.add("Steampigged");
			nameString.add("Blotto");
			nameString.add("Hosed");
			nameString.add("Zonked");
			nameString.add("Smashed");
			nameString.add("Totalled");
			nameString.add("Spaced");
			nameString.add("Destroyed");
			nameString.add("Hooched Out");



		}
		
		/**
		 * Example: level 3 returns the fourth entry; any level of 67 or more returns REALLY DRUNK
		 * instead of going out of range.
		 */
		private String getLvlName(int i){
			if(i >= nameString.size()){
				return "REALLY DRUNK";
			} else {
				return nameString.get(i);
			}
		}
		
		/**
		 * Prepares the connection error dialog without showing it; its Continue button opens
		 * LoginScreenActivity, and setCancelable(false) leaves that as the only way to dismiss it.
		 */
		private void setAlertDialogs(){

			LayoutInflater li = LayoutInflater.from(context);  

		    // Null parent is passed because the view is handed to the dialog builder, which
		    // attaches it itself.
		    promptView3 = li.inflate(R.layout.alert_dialog_simple, null);
		    
		    TextView tv1 = (TextView)promptView3.findViewById(R.id.alert_dialog_simple_tv1);
		    tv1.setText("It Appears your Device is Having trouble connecting to the network. \n Please Press Continue to log Into Offline Mode ");
		    tv1.setTypeface(typeface);
		    
		      connectErrorBuilder = new AlertDialog.Builder(context);

		      connectErrorBuilder.setView(promptView3);
		      View titleView = li.inflate(R.layout.alert_title_layout, null);
		      TextView tv2 = (TextView)titleView.findViewById(R.id.alert_title_tv1);
		      tv2.setText("Error Connecting");
		      tv2.setTypeface(typeface);
		      connectErrorBuilder.setCustomTitle(titleView);
		      
		      connectErrorBuilder.setTitle("Connection Error");
		      connectErrorBuilder.setCancelable(false).setPositiveButton("Continue", new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int id) {
		           		Intent i = new Intent(context,LoginScreenActivity.class);
		           		startActivity(i);
		              }
		          });
		}
		
		
		
		
		/**
		 * Runs the server update in three phases: a blocking progress dialog on the UI thread, the
		 * HTTP POST on a background thread, then navigation back on the UI thread.
		 */
		class updateUserStats extends AsyncTask<String, String, String>{

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("Updating User Info, Please Wait..");
			pDialog.setIndeterminate(false);
			// Non-cancelable so the user cannot leave the screen while the request is in flight.
			pDialog.setCancelable(false);
			pDialog.show();
			}
			
			
			@Override
			protected String doInBackground(String... args) {

				//Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// All stats are sent at once, so the server copy becomes a snapshot of currentUser
				// at the moment this runs.
				params.add(new BasicNameValuePair("user_uidname", currentUser.getMyid().toString()));
				params.add(new BasicNameValuePair("user_xpm", String.valueOf(currentUser.getXpMulti())));
				params.add(new BasicNameValuePair("user_creditm", String.valueOf(currentUser.getCreditMulti())));
				params.add(new BasicNameValuePair("user_maxdiff", String.valueOf(currentUser.getMaxdifficulty())));
				params.add(new BasicNameValuePair("user_mydiff", String.valueOf(currentUser.getMyDifficultylvl())));
				params.add(new BasicNameValuePair("user_myadremove", String.valueOf(currentUser.getAdRemove())));
				params.add(new BasicNameValuePair("user_userlvl", String.valueOf(currentUser.getUserLvl())));
				params.add(new BasicNameValuePair("user_maxxp", String.valueOf(currentUser.getMaxXP())));
				params.add(new BasicNameValuePair("user_currentxp", String.valueOf(currentUser.getCurrentXP())));
				
				
				 // A new parser is built here instead of reusing the jsonParser field; the call
				 // blocks, which is why it runs in doInBackground.
				 JSONObject json = new JSONParser(context).makeHttpRequest(
							URL_UPDATE_USER, "POST", params);
				 				 
				 try {
					 // The reply's success value is kept in the shared field so onPostExecute can
					 // react to it after this thread ends.
					 success = json.getInt(TAG_SUCCESS);

					 // Only a success value of 1 triggers the local save; any other value leaves
					 // the local list as last saved.
					 if (success == 1) {
					 	UserDB.get(UserSettingsActivity.this).saveList();
					}
				} catch (JSONException e) {
					// A reply without a readable success value is logged and ignored; success
					// keeps its prior value and the task still returns normally.
					e.printStackTrace();
				}
				
				// The result type is unused; onPostExecute relies on the shared fields instead.
				return null;
			}
			

			@Override
			protected void onPostExecute(String file_url){
				
				// Dismissed first so the dialog does not outlive the activity once navigation
				// starts.
				pDialog.dismiss();

				// When success holds 86 the error dialog is shown, yet the code below still starts
				// TopMenuActivity.
				if(success == 86){
					connectErrorBuilder.show();
				}
				// Assigned before the ad may be shown, because the ad's close listener starts this
				// same field.
				logIntent = new Intent(context,TopMenuActivity.class);
				logIntent.putExtra("username", currentUser.getMyName());
				
				if (backbutton.getText().toString().equals("Save")){
					// After an upgrade the ad is shown if ready and navigation waits for
					// onAdClosed; otherwise navigation is immediate.
					if (myAd.isLoaded()){
						myAd.show();
					}else {
						startActivity(logIntent);
					}
				} else {
					startActivity(logIntent);}
			}
		}
	
}
