/*
 * Shows one player's settings screen and lets them spend a level-up on a single stat upgrade, then
 * pushes their stats to a remote server. The player is looked up by the "username" extra, and the
 * resulting User object is the shared state that every listener changes and every save reads.
 * Local saves go through UserDB.get(context).saveList(), and remote saves go through the inner
 * updateUserStats task. A successful upload opens TopMenuActivity. The connection-error dialog
 * that setAlertDialogs builds in onCreate is shown only from that task's onPostExecute.
 */
package com.tallavex.mdgfinal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingsActivity extends ActionBarActivity {

	int i =0;
	
	ArrayList<String>nameString;
	TextView lvlview;
	
	ProgressBar xpBar;
	
	ProgressBar xpMultiBar;
	ProgressBar creditMultiBar;
	ProgressBar difficultyBar;
	ProgressBar adRemoveBar;
	
	ImageButton xpMultiButton;
	ImageButton creditMultiButton;
	ImageButton difficultyButton;
	ImageButton adRemoveButton;
	
	CheckBox soundOff;
	
	Button backbutton;
	Button lvlbutton;
	Button hsButton;
	
	/**
	 * Loaded once in onCreate and changed in place by the listeners; updateUserStats reads its
	 * current values at upload time, so any change made before the task runs is included.
	 */
	User user;
	
	Typeface typefaceFont;
	
	Spinner spinDiff;
	
	/**
	 * Set to the activity itself so the anonymous listeners and the inner task can create players,
	 * intents, dialogs and adapters without qualifying this.
	 */
	Context context = this;
	
	
	/**
	 * Static, so it is shared by every instance of this activity; its completion listener replaces
	 * it with a newly created player after each playback.
	 */
	static MediaPlayer bClick;
	MediaPlayer click;
	MediaPlayer lvlding;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settings);
		
		
		getActionBar().setIcon(
		        new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		
		
		//----------- GET INTENT EXTRA AND initialize user object
		Intent intent = getIntent();
		// The caller must put the player's name under "username"; every later step depends on the
		// lookup that follows returning a User for it.
		String username = (String)intent.getSerializableExtra("username");
		Log.d("namecheckeer",username);
		// UserDB.get(this) is also used by the listeners, so the object returned here is what
		// saveList persists.
		user = UserDB.get(this).getThisUser(username);
		
		//-------------set the alert Dialogs
		setAlertDialogs();
		
		//-------SET THE TITle
		setTitle(user.getMyName()+ " Settings");
		
		//----------- SPINNER OBJECT
		spinDiff = (Spinner) findViewById(R.id.settings_diffspinner);
		
		//-----------IMAGE BUTTON OBJECTS
		xpMultiButton = (ImageButton) findViewById(R.id.settings_imageButton1);
		creditMultiButton = (ImageButton) findViewById(R.id.settings_imageButton2);
		difficultyButton = (ImageButton) findViewById(R.id.settings_imageButton3);
		adRemoveButton = (ImageButton) findViewById(R.id.settings_imageButton4);
		
		//-----------TEXT BUTTON OBJECTS
		hsButton = (Button) findViewById(R.id.settings_hsbutton);
		lvlbutton = (Button) findViewById(R.id.settings_lvlbtn);
		backbutton = (Button) findViewById(R.id.settings_btnback);
		//-------------PROGRESS BAR OBJECTS
		xpMultiBar = (ProgressBar) findViewById(R.id.settings_progressBar1);
		creditMultiBar = (ProgressBar) findViewById(R.id.settings_progressBar2);
		difficultyBar = (ProgressBar) findViewById(R.id.settings_progressBar3);
		adRemoveBar = (ProgressBar) findViewById(R.id.settings_progressBar4);
		xpBar = (ProgressBar)findViewById(R.id.settings_xpbar) ;
		//---------- BUTTON CLICK
		bClick = MediaPlayer.create(context, R.raw.backlclick);
		// After a playback completes, the player is reset, released and recreated from the same
		// raw resource, so the next start() call has a prepared player to use.
		bClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

			@Override
			public void onCompletion(MediaPlayer mp) {
				bClick.reset();
			    bClick.release();
			    bClick = MediaPlayer.create(context,R.raw.backlclick);
			}
			
		});
		
		click = MediaPlayer.create(context, R.raw.click);
		click.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

			@Override
			public void onCompletion(MediaPlayer mp) {
				click.reset();
				click.release();
				click = MediaPlayer.create(context, R.raw.click);
			}
		});
		
		
		//------------ LVLing SOUND
		lvlding = MediaPlayer.create(context, R.raw.lvlding);
		lvlding.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				lvlding.reset();
				lvlding.release();
				lvlding = MediaPlayer.create(context, R.raw.lvlding);
			}
		});
		
		//------------CHECK BOXES OBJECTS
		soundOff = (CheckBox) findViewById(R.id.settings_soundcb);
		
		//------------TEXTVIEW OBJECT
		lvlview = (TextView) findViewById(R.id.settings_lvltv);
		
		
		//------------SET PROGRESS BAR LIMITS
		xpBar.setMax((int) user.getMaxXP());
		xpBar.setProgress( (int) user.getCurrentXP());
		// These maxima act as the upgrade caps: the level-up code hides a stat's plus button once
		// the stat reaches its bar's max, so changing a number here changes how far that stat can
		// grow (multipliers 20, difficulty 3, ad removal 50).
		xpMultiBar.setMax(20);
		creditMultiBar.setMax(20);
		difficultyBar.setMax(3);
		adRemoveBar.setMax(50);
	
		
		
		//---------------SET THE STARTING PROGRESS FROM USER OBJECT
		soundOff.setChecked(user.isSoundOff());
		// Bars are filled from the stored values, so a freshly opened screen always reflects the
		// saved User and not any earlier on-screen edits.
		xpMultiBar.setProgress(user.getXpMulti());
		creditMultiBar.setProgress(user.getCreditMulti());
		difficultyBar.setProgress(user.getMaxdifficulty());
		adRemoveBar.setProgress(user.getAdRemove());
		
		//--------------- SET THE PLUS BUTTON IMAGE 
		xpMultiButton.setImageResource(R.drawable.plussign);
		creditMultiButton.setImageResource(R.drawable.plussign);
		difficultyButton.setImageResource(R.drawable.plussign);
		adRemoveButton.setImageResource(R.drawable.plussign);
		
		
		//----------------DEFAULT WILL BE TO HIDE THE IMAGE BUTTONS
		xpMultiButton.setVisibility(View.INVISIBLE);
		creditMultiButton.setVisibility(View.INVISIBLE);
		difficultyButton.setVisibility(View.INVISIBLE);
		adRemoveButton.setVisibility(View.INVISIBLE);
		
		//---------------INITIALIZING THE LVL STRING FOR THE STATS
		initLvlString();
		// For example, user level 2 produces "Stage 2 Fuzzy Drinker"; initLvlString must run first
		// because getLvlName reads the list it fills.
		lvlview.setText("Stage "+ String.valueOf(user.getUserLvl()) + " "+ getLvlName(user.getUserLvl()) + " Drinker");
		
		//################################ SET LISTENERS ######################################################
		
		//############## SOUND TOGGLE
		soundOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// The new sound setting is saved at once, so it persists even if the player leaves
				// without pressing the back/save button.
				user.setSoundOff(soundOff.isChecked());
				UserDB.get(context).saveList();
			}
		});
		
		//WHEN HIGHSCORE BUTTON IS CLICKED
		hsButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HighScoreActivity.class);
				intent.putExtra("username", user.getMyName());
				// Every click sound stops the current player and creates a new one, so a quick
				// second tap restarts the sound rather than being ignored.
				if(!user.isSoundOff()){
					click.stop();
					click = MediaPlayer.create(context, R.raw.click);
					click.start();
				}
				startActivity(intent);
			}
		});
		
		//############### WHEN BACK BUTTON IS CLICKED
		backbutton.setOnClickListener(new View.OnClickListener(){
			// The label reads "Save" only after disableButtons has run, which means an upgrade was
			// bought. That branch zeroes current XP and uploads, while the other branch saves
			// locally first and then uploads. In both cases navigation is left to the task's
			// success path.
			@Override
			public void onClick(View v) {
				//if the menu is in edit mode
				if( backbutton.getText().toString().equals("Save") ){
					//call to the online database
					user.setCurrentXP(0);
					if(!user.isSoundOff()){
						click.stop();
						click = MediaPlayer.create(context, R.raw.click);
						click.start();
					}
					// The task reads the User when it runs, so the zeroed XP set above is what
					// gets sent.
					new updateUserStats().execute();
				}
				//else save locally and update the online database
				else{
					if(!user.isSoundOff()){
						click.stop();
						click = MediaPlayer.create(context, R.raw.click);
						click.start();
					}
					// Saving locally before the upload keeps the device copy current even if the
					// server request fails.
					UserDB.get(context).saveList();
					Log.d("userchecking",String.valueOf(user.getMyid()));
					new updateUserStats().execute();
				}
			}
		});
		
		//############### PROGRESS BAR  & lvl BUTTONS SET ######################################################
		//	If the user has not earned enough experience points this button will be hidden
		if(user.getCurrentXP() >= user.getMaxXP()){
			//	If its hidden and the user has enough xp
			lvlbutton.setVisibility(View.VISIBLE);
			//This button will listen for a click
			lvlbutton.setOnClickListener(new View.OnClickListener(){
				// This listener is attached only when current XP already reached max XP at the
				// moment onCreate ran; XP earned later does not show the button until the screen
				// is opened again.
				@Override
				public void onClick(View v) {
					//make the usr level higher
					if(!user.isSoundOff()){
						lvlding.start();
					}
					// For example, level 4 with max XP 5000 becomes level 5 with max XP 6000 and
					// current XP 0, so the next level needs 1000 more XP than this one did.
					user.setUserLvl(user.getUserLvl() + 1);
					user.setMaxXP(user.getMaxXP() + 1000);
					user.setCurrentXP(0);					//reset the current xp 
					// Hiding the level button right away allows one level-up per visit. The four
					// checks below then show a plus button only for stats still under their bar
					// maximum.
					lvlbutton.setVisibility(View.INVISIBLE);
					

					//----------- if the xpMulti bar is at its max
					//so the xpMulti button is made invisible
					if(user.getXpMulti() >= xpMultiBar.getMax()){
						xpMultiButton.setVisibility(View.INVISIBLE);
					}
					// --------- If the pMulti bar is not at its max
					//the user can click the X multiplier to increase it from there
					else{
						//make the button visible
						xpMultiButton.setVisibility(View.VISIBLE);
						//add a click listener so that when its clicked
						xpMultiButton.setOnClickListener(new View.OnClickListener(){
							// For example, an XP multiplier of 19 against a max of 20 shows this
							// button; one click makes it 20, and on the next level-up the check
							// above keeps the button hidden.
							@Override
							public void onClick(View v) {
								if(!user.isSoundOff()){
									click.stop();
									click = MediaPlayer.create(context, R.raw.click);
									click.start();
								}
								user.setXpMulti(user.getXpMulti() + 1);
								// disableButtons hides all four plus buttons at once, so a
								// level-up buys exactly one upgrade across the four stats.
								disableButtons();
							}
						});
					}
					
					
					//----------- if the creditMulti bar is at its max
					//so the creditMulti button is made invisible
					if(user.getCreditMulti() >= creditMultiBar.getMax()){
						creditMultiButton.setVisibility(View.INVISIBLE);
					}
					// --------- If the creditMulti bar is not at its max
					//the user can click the X multiplier to increase it from there
					else{
						//make the button visible
						creditMultiButton.setVisibility(View.VISIBLE);
						//add a click listener so that when its clicked
						creditMultiButton.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								if(!user.isSoundOff()){
									click.stop();
									click = MediaPlayer.create(context, R.raw.click);
									click.start();
								}
								user.setCreditMulti(user.getCreditMulti() + 1);
								// Same pattern as the XP multiplier: one increment, then every
								// upgrade button is hidden and the bars are refreshed.
								disableButtons();
							}
						});
					}
					
					
					
					//----------- if the difficulty bar is at its max
					//so the difficulty button is made invisible
					if(user.getMaxdifficulty() >= difficultyBar.getMax()){
						difficultyButton.setVisibility(View.INVISIBLE);
					}
					// --------- If the difficulty bar is not at its max
					//the user can click the X multiplier to increase it from there
					else{
						//make the button visible
						difficultyButton.setVisibility(View.VISIBLE);
						//add a click listener so that when its clicked
						difficultyButton.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								if(!user.isSoundOff()){
									click.stop();
									click = MediaPlayer.create(context, R.raw.click);
									click.start();
								}
								// The maximum difficulty also decides how many spinner entries are
								// built below, but the spinner list is built only in onCreate, so
								// a new level shows up the next time this screen opens.
								user.setMaxdifficulty(user.getMaxdifficulty() + 1);
								disableButtons();
							}
						});
					}
					
					
					//----------- if the adRemove bar is at its max
					//so the adRemove button is made invisible
					if(user.getAdRemove() >= adRemoveBar.getMax()){
						adRemoveButton.setVisibility(View.INVISIBLE);
					}
					// --------- If the adRemove bar is not at its max
					//the user can click the X multiplier to increase it from there
					else{
						//make the button visible
						adRemoveButton.setVisibility(View.VISIBLE);
						//add a click listener so that when its clicked
						adRemoveButton.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								if(!user.isSoundOff()){
									click.stop();
									click = MediaPlayer.create(context, R.raw.click);
									click.start();
								}
								// The ad-removal stat climbs one step per level-up, up to the bar
								// max of 50.
								user.setAdRemove(user.getAdRemove() + 1);
								disableButtons();
							}
						});
					}
				}
			});
		}
		//	if the user has not earned enough xp
		else{
			// make the improvement repair buttons invisible
			xpMultiButton.setVisibility(View.INVISIBLE);
			// Without enough XP, no upgrade or level-up buttons are shown and no click listeners
			// are attached to them.
			creditMultiButton.setVisibility(View.INVISIBLE);
			difficultyButton.setVisibility(View.INVISIBLE);
			adRemoveButton.setVisibility(View.INVISIBLE);
			lvlbutton.setVisibility(View.INVISIBLE); //button will be invisible until the user can level up
		}
		
		//#############  POPULATE THE SPINNER
		ArrayList<String> diffList = new ArrayList<String>();
		//get users max difficulty and populate the list up to it
		for(int i = 0; i <= user.getMaxdifficulty(); i++){
			// The list grows with the maximum difficulty: a value of 2 gives Easy, Medium, Hard.
			// Only indices 0 to 3 have labels, so values above 3 add no entries.
			if(i==0){
				diffList.add("Easy");
			}
			if( i == 1){
				diffList.add("Medium");
			}
			if( i == 2 ){
				diffList.add("Hard");
			}
			if( i == 3 ){
				diffList.add("Very Hard");
			}
		}
		//create the adapter and add a view
		ArrayAdapter<String> diffAdapt = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item , diffList);
		diffAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinDiff.setAdapter(diffAdapt);
		// The entries are in the same order as the difficulty numbers, so the stored level maps
		// straight to the list position; it must be below the entry count.
		spinDiff.setSelection(user.getMyDifficultylvl()); // set to the users current
		// -----------set a listener for when the spinner is changed
		spinDiff.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			// The chosen position is stored as the difficulty level and saved locally at once; it
			// is not uploaded until updateUserStats runs.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d("Spinnertest",String.valueOf(position));
				user.setMyDifficultylvl(position);
				UserDB.get(context).saveList();
				Log.d("Spinnertest",String.valueOf(user.getMyDifficultylvl()));
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		//Set the font 
		
		typefaceFont = Typeface.createFromAsset(context.getAssets(), "fonts/bombard.ttf");
		// The font is loaded from the app's assets and applied to the labels, the checkbox and all
		// three text buttons.
		TextView tv1 = (TextView)findViewById(R.id.settings_nulltv1);
		TextView tv2 = (TextView)findViewById(R.id.settings_nulltv2);
		TextView tv3 = (TextView)findViewById(R.id.settings_nulltv3);
		TextView tv4 = (TextView)findViewById(R.id.settings_nulltv4);
		TextView tv5 = (TextView)findViewById(R.id.settings_nulltv10);
		tv1.setTypeface(typefaceFont);
		tv2.setTypeface(typefaceFont);
		tv3.setTypeface(typefaceFont);
		tv4.setTypeface(typefaceFont);
		tv5.setTypeface(typefaceFont);
		soundOff.setTypeface(typefaceFont);
		hsButton.setTypeface(typefaceFont);
		lvlbutton.setTypeface(typefaceFont);
		backbutton.setTypeface(typefaceFont);
		lvlview.setTypeface(typefaceFont);
		
	}
	@Override
	public void onBackPressed(){
		// super.onBackPressed() finishes this screen; TopMenuActivity is then started with the
		// same username so the menu can look the player up again.
		super.onBackPressed();
		Intent intent = new Intent(context, TopMenuActivity.class);
		if(!user.isSoundOff()){
			bClick.start();
		}
		intent.putExtra("username", user.getMyName());
		startActivity(intent);
	}
	//---------hides all the upgrade buttons, refreshes the bars and turns the back button into save
		private  void disableButtons(){
			// Runs after any single upgrade click: it hides the plus buttons, refills the bars
			// from the User's new values and relabels the back button so its next press takes the
			// "Save" branch.
			xpMultiButton.setVisibility(View.INVISIBLE);
			creditMultiButton.setVisibility(View.INVISIBLE);
			difficultyButton.setVisibility(View.INVISIBLE);
			adRemoveButton.setVisibility(View.INVISIBLE);
			xpMultiBar.setProgress(user.getXpMulti());
			creditMultiBar.setProgress(user.getCreditMulti());
			difficultyBar.setProgress(user.getMaxdifficulty());
			adRemoveBar.setProgress(user.getAdRemove());
			// The back button's listener compares against this exact text, so the two strings must
			// stay identical.
			backbutton.setText("Save");
			//update the lvl text
			lvlview.setText("Stage "+ String.valueOf(user.getUserLvl()) + " Boozer");
		}
		
		//----------Initializae lvl description string for viewArray
		  private void initLvlString(){
		  	// The list index is the user level, so level 0 maps to "Lightweight" and level 15 to
		  	// "Pants-on-Head"; the order of these calls matters.
		  	nameString =  new ArrayList<String>();
		  	nameString.add("Lightweight"); 
			nameString.add("Sipping");
			nameString.add("Fuzzy"); 
			nameString.add("Hazy");
			nameString.add("Dizzy"); 
			nameString.add("Buzzed");
			nameString.add("Boozy"); 
			nameString.add("Alchy");
			nameString.add("Wino"); 
			nameString.add("Hophead");
			nameString.add("Smashed"); 
			nameString.add("Flopped");
			nameString.add("Blacked-out"); 
			nameString.add("Dancing");
			nameString.add("Lampshade-on-Head"); 
			nameString.add("Pants-on-Head");
		  }
		  //---------Retrieve name from lvl ArrayList
		  private String getLvlName(int i){
			  // Levels past the list fall back to a fixed label; for example, level 16 with 16
			  // names returns "REALLY DRUNK".
			  if(i >= nameString.size()){
				  return "REALLY DRUNK";
			  }
			  else{
				  return nameString.get(i);
			  }
		  }
		  
		  //================================ CONNECTION ERROR ALERT DIALOG ZONE =======================
		  	//---------- Alert Dialog Builder object declarations
		  	private AlertDialog.Builder connectionErrorDialogBuilder;
		  	private View promptView3;
		  	/**
		  	 * Builds the connection-error dialog once and does not show it. It has a custom title
		  	 * view and cannot be cancelled, and its only button leads to the login screen.
		  	 */
		  	private void setAlertDialogs(){
		  		//-----------This Dialog is simple and only shows the connection error message
				LayoutInflater simpleInput = LayoutInflater.from(context);
				promptView3 = simpleInput.inflate(R.layout.alert_dialog_simple, null);
				TextView tv1 = (TextView)promptView3.findViewById(R.id.alert_dialog_simple_tv1);
				tv1.setText("It Appears your Device is Having trouble connecting to the network. \n Please Press Continue to log Into Offline Mode ");
				tv1.setTypeface(typefaceFont);
				connectionErrorDialogBuilder = new AlertDialog.Builder(context);
				connectionErrorDialogBuilder.setView(promptView3);
				//-----------set the custom title layout for the dialog
				LayoutInflater inflater = LayoutInflater.from(context);
				View v = inflater.inflate(R.layout.alert_title_layout, null);
				TextView tv2 = (TextView)v.findViewById(R.id.alert_title_tv1);
				tv2.setText("Error Connecting");
				tv2.setTypeface(typefaceFont);
				connectionErrorDialogBuilder.setCustomTitle(v);
				//-----------set the title
				connectionErrorDialogBuilder.setTitle("Connection Error");
				connectionErrorDialogBuilder
				//the dialog cannot be cancelled
				
				.setCancelable(false)
				// continue goes back to the login screen
				.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
						// Continue opens LoginScreenActivity; this screen is not finished here.
						@Override
						public void onClick(DialogInterface dialog,int id) {
							Intent intent = new Intent(context, LoginScreenActivity.class);
							startActivity(intent);
						}
					  });
		  	
		  	}
		  	//----------GLOBAL Progress dialog object
			ProgressDialog pDialog;
		  	/**
		  	 * Written by doInBackground from the server response and read by onPostExecute
		  	 * afterwards, so it carries the request result across the two threads.
		  	 */
		  	int success;
		  	JSONParser jsonParser = new JSONParser(context);
		  	
		  	
			 // update user stats url
			 private static final String URL_UPDATE_USER = "http://203.0.113.10/mdg_user_updatestats.php";
				
					 
					 // JSON Node names
					 public static final String KEY_USERID = "USERID";
					 /**
					  * The key in the JSON response whose integer value decides the outcome of the
					  * update.
					  */
					 private static final String TAG_SUCCESS = "success";
					  
					 boolean connecterror = false;;
		  /**
		   * AsyncTask that uploads the User's stats. It opens a blocking progress dialog, posts
		   * the fields in the background, then closes the dialog and, for one specific result
		   * code, shows the connection-error dialog.
		   */
		  class updateUserStats extends AsyncTask<String, String, String>{
			  @Override
			    protected void onPreExecute() {
			        super.onPreExecute();
			        // The dialog cannot be cancelled, which blocks input until onPostExecute
			        // dismisses it.
			        pDialog = new ProgressDialog(context);
			        pDialog.setMessage("Updating User Info, Please Wait..");
			        pDialog.setIndeterminate(false);
			        pDialog.setCancelable(false);
			        pDialog.show();
			    }
			  @Override
		        protected String doInBackground(String... args) {
		            // Building Parameters
		            List<NameValuePair> params = new ArrayList<NameValuePair>();
		            // Each POST field name pairs with one User getter. The id is sent using its
		            // toString(), and the numbers are sent using String.valueOf().
		            params.add(new BasicNameValuePair("user_uidname", user.getMyid().toString()));
		            params.add(new BasicNameValuePair("user_xpm", String.valueOf(user.getXpMulti())));
		            params.add(new BasicNameValuePair("user_creditm", String.valueOf(user.getCreditMulti())));
		            params.add(new BasicNameValuePair("user_maxdiff", String.valueOf(user.getMaxdifficulty())));
		            params.add(new BasicNameValuePair("user_mydiff", String.valueOf(user.getMyDifficultylvl())));
		            params.add(new BasicNameValuePair("user_myadremove", String.valueOf(user.getAdRemove())));
		            params.add(new BasicNameValuePair("user_userlvl", String.valueOf(user.getUserLvl())));
		            params.add(new BasicNameValuePair("user_maxxp", String.valueOf(user.getMaxXP())));
		            params.add(new BasicNameValuePair("user_currentxp", String.valueOf(user.getCurrentXP())));
		            
		            // getting JSON Object
		            JSONParser jsonParser = new JSONParser(context);
		            // The request uses the POST method and the URL constant; the response is
		            // parsed as a JSON object.
		            JSONObject json = jsonParser.makeHttpRequest(URL_UPDATE_USER, "POST", params);
		            // Checking for SUCCESS TAG
		            try {
		           	 // A missing "success" key throws JSONException, which is caught below and
		           	 // only printed, so success keeps its earlier value.
		           	 success = json.getInt(TAG_SUCCESS);
		           	 
		           	// Only result 1 counts as success: the local save is repeated and the top menu
		           	// opens. Any other value is just logged and the screen stays.
		           	if (success == 1) {
		           		Log.d("userchecking", "PING HERE");
		           		UserDB.get(context).saveList();
						Intent intent = new Intent(context,TopMenuActivity.class);
						intent.putExtra("username", user.getMyName());
						startActivity(intent);
		           	} else {
		           		Log.d("userchecking", "ERROR PING HERE " + String.valueOf(success));
		           	}
		           } catch (JSONException e) {
		           	e.printStackTrace();
		           }
		          return null;
			  }
			   @Override
			   protected void onPostExecute(String file_url) {
		           // dismiss the dialog once the update is done
		           pDialog.dismiss();
		           // The error dialog appears only when the server returned exactly this code;
		           // other failures close the progress dialog and show nothing.
		           if ( success == 86){
			        	connectionErrorDialogBuilder.show();
		           } 
			      }
			}
}
