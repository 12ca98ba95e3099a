/*
 * Runs the login screen: it reads a screen name and password, checks them against the local UserDB
 * and a remote user service, and opens TopMenuActivity on success. The login button starts either
 * validateOUser or fetchUserInfo. fetchUserInfo loads the server's record into incUser and then
 * calls attemptLogin. validateOUser compares the server record's uid with the local user's: a
 * mismatch opens a rename dialog, a match chains to fetchUserInfo, and no record chains to
 * addToUserDB, which uploads the local profile. The tasks share samplename, samplepass, incUser,
 * success and rarray. The background step writes these fields and the UI-thread onPostExecute
 * reads them, so each task relies on AsyncTask running those two steps in that order.
 */
package com.tallavex.mdgnetfr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login activity. A success code of 86 from any network task shows a dialog that offers
 * attemptOfflineLogin, which checks only UserDB.
 */
@SuppressWarnings("deprecation")
public class LoginScreenActivity extends Activity {

	private String inputName;
	private String inputPass;
	private View promptView3;
	private View promptView4;
	User incUser;
	Context context = this;
	ProgressDialog pDialog;
	JSONParser jsonParser;
	Typeface font;
	/**
	 * Last "success" value read from a server reply. It is written in doInBackground and read in
	 * onPostExecute, and it keeps its old value when a reply cannot be parsed.
	 */
	int success;
	/**
	 * Endpoint that validateOUser and fetchUserInfo post user_name to; it answers with a
	 * "products" array of user records.
	 */
	private static String url_user_getuser = "http://203.0.113.10/mdg_user_getuser.php";
	/**
	 * Endpoint that addToUserDB posts a full local profile to.
	 */
	private static String url_user_adduser = "http://203.0.113.10/mdg_user_adduser.php";
	private static final String TAG_SUCCESS = "success";
	User testUser;
	/**
	 * Records from the most recent getuser reply. Each task resets it to null before its request,
	 * so a null value in onPostExecute means no usable array came back.
	 */
	JSONArray rarray;
	JSONParser jParser;
	User masterUser;
	/**
	 * Built by attemptLogin and started either directly or from onAdClosed after the interstitial
	 * closes, so it must be set before myAd.show().
	 */
	Intent logIntent;
	
	 SaveState saveState;
	private AlertDialog.Builder connectErrorBuilder;
	
	    MediaPlayer click;
	    private AlertDialog.Builder newProfileErrorBuilder;
	    private View savepromptView3;
	    private AlertDialog.Builder saveGameBuilder;
	    private AlertDialog.Builder adb5;
	    CheckBox savepw;
	    boolean isChecked;
	    /**
	     * Current password text, kept in step with the password field by its TextWatcher and
	     * prefilled from the master user. Every comparison in this class reads it instead of the
	     * EditText.
	     */
	    String samplepass;
	    /**
	     * Current screen-name text, kept in step by its TextWatcher. The network tasks trim it in
	     * place before sending it, so later lookups use the trimmed name.
	     */
	    String samplename;
	    Toast nonSN;	
	    Toast eConnect;
	    String uemail;
	    String upassword;
	InterstitialAd myAd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This font is used by the dialog builders; onCreate also creates its own local copy for
		// the on-screen widgets.
		font = Typeface.createFromAsset(context.getAssets(),"fonts/bombard.ttf");
		samplepass = null;
		myAd = new InterstitialAd(this);
		myAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		
		// If SSDB reports a saved game, the dialog is built and shown before the layout is set,
		// offering a choice between resuming in MainBoardActivity and discarding the save.
		if(SSDB.get(context).checkSaveState()){
			setSaveAlertDialogs();
			saveGameBuilder.show();
		}
		eConnect = Toast.makeText(context, "Login Error Connection", Toast.LENGTH_SHORT);
		samplename = null;
		nonSN = Toast.makeText(context, "Screen Name Not Found", Toast.LENGTH_SHORT);
		
		// Must come before the findViewById calls below; otherwise they find no views.
		setContentView(R.layout.layout_login_screen);

		// Fields where the user keys in the screen name and password
		final EditText screenName = (EditText) findViewById(R.id.layout_login_et1);
		final EditText password = (EditText) findViewById(R.id.layout_login_password);

		TextView forgotPass = (TextView) findViewById(R.id.layout_login_forgotpasswordtv);
		Button loginButton = (Button) findViewById(R.id.layout_login_btn1);
		Button newUser = (Button) findViewById(R.id.layout_login_btn2);
		TextView tv1 = (TextView) findViewById(R.id.layout_login_nulltv3);
		TextView tv2 = (TextView) findViewById(R.id.layout_login_nulltv4);
		TextView tv3 = (TextView) findViewById(R.id.layout_login_nulltv2);

		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/bombard.ttf");
		tv3.setTypeface(font);
		tv1.setTypeface(font);
		tv2.setTypeface(font);
		loginButton.setTypeface(font);
		newUser.setTypeface(font);
		savepw = (CheckBox) findViewById(R.id.layout_login_passcheck);
		// The master user is the remembered account; if one exists, both fields and the checkbox
		// are prefilled below.
		masterUser = UserDB.get(context).getMaster();
		
		// The completion listener releases the finished player and creates a fresh one, so the
		// next click always has a usable player.
		click = MediaPlayer.create(context, R.raw.click);
		  click.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		   @Override
		   public void onCompletion(MediaPlayer mp) {
		    click.reset();
		    click.release();
		    click = MediaPlayer.create(context, R.raw.click);
		   }
		  });
		
		// Setting the EditText text fires the TextWatchers too, but samplename and samplepass are
		// also assigned directly so they hold the remembered values either way.
		if (masterUser != null) {
			savepw.setChecked(true);
			isChecked = true;
			screenName.setText(masterUser.getMyName());
			password.setText(masterUser.getMyPassword());
			samplepass = masterUser.getMyPassword();
			samplename = masterUser.getMyName();
		}

		// if remember password is checked, after logging in your username and
		// password is saved for the next time you
		// open the app at the title menu

		savepw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (buttonView.isChecked()) {
				}

			}
		});
		
		newUser.setTypeface(font);

		// Loads the NewUserActivity for those who don't have an account

		newUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stopping, releasing and recreating the player before start() makes each tap play
				// the sound from the beginning, even if the last one had not finished.
				click.stop();
				click.release();
				  click = MediaPlayer.create(context, R.raw.click);
				  click.start();
				Intent intent = new Intent(context, NewUserActivity.class);

				// Starts NewUserActivity to allow for account creation
				startActivity(intent);
				
			}
		});

		forgotPass.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						LostPassActivity.class);

				startActivity(intent);
				
			}});
		
		screenName.addTextChangedListener(new TextWatcher () {
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                // Keeps samplename equal to the field's full text after every edit, including
                // deletions down to an empty string.
                samplename = s.toString();
           } });
		
		password.addTextChangedListener(new TextWatcher () {
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                samplepass = s.toString();
           } });
		
	 
		  // When the interstitial closes, the pending login intent is started, so login continues
		  // only after the ad is dismissed.
		  myAd.setAdListener(new AdListener() {
	        	@Override
	        	public void onAdClosed() {
	        		startActivity(logIntent);
	        	}
	        }); 

		loginButton.setTypeface(font);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				click.stop();
				click.release();
				  click = MediaPlayer.create(context, R.raw.click);
				  click.start();
				// Rejects null or empty fields before any lookup. A null value happens when there
				// is no master user and the field has never been edited.
				if(samplename == null || samplepass == null || samplename.length() == 0|| samplepass.length() == 0){
					Toast.makeText(context, "Not All Fields Filled", Toast.LENGTH_SHORT).show();
				}else{

					User temp = null;
					// UserDB may hold several local users with the same name. With exactly one, it
					// is taken as is. With more, the last one whose password matches samplepass
					// and whose hint is not "MASTER" is chosen.
					ArrayList<User> tempList = UserDB.get(context).getUsers(samplename);
					if(tempList.size() == 1){
						temp = tempList.get(0);
					}
					if( tempList== null){
						Toast.makeText(context, "user name not found", Toast.LENGTH_SHORT).show();
					}
					if(tempList.size() > 1){
						for(int i =0; i<tempList.size();i++){
							if(tempList.get(i).getMyPassword().equals(samplepass)&&!tempList.get(i).getMyHint().equals("MASTER")){
								temp = tempList.get(i);
							}
						}
					}
					
					
					// A local user of type 10 whose password matches goes through validateOUser;
					// anything else goes straight to fetchUserInfo. For example, local "bob" with
					// type 1 skips validation.
					if(temp != null && temp.getUserType() == 10 && temp.getMyPassword().equals(samplepass)){
						
						new validateOUser().execute();
						
					}else{
						new fetchUserInfo().execute();
					}}
			}
		});
		
		// The ad is requested only after the listener is in place, so a close event always has a
		// handler.
		AdRequest adRequest = new AdRequest.Builder().build();
	    myAd.loadAd(adRequest);
	    

	}

	/**
	 * Called while views are inflated during setContentView, so both JSONParser instances exist
	 * before the login button can start a task.
	 */
	@Override
	public View onCreateView (View parent,
            String name,
            Context c,
            AttributeSet attrs){
		jParser = new JSONParser(c);
		jsonParser = new JSONParser(c);
		if(saveState != null){
			setSaveAlertDialogs();
			adb5.show();
			
		}
		return super.onCreateView(parent, name, context, attrs);
		
	}
	
	
	
	/**
	 * Logs in using only the local UserDB when the server cannot be reached: it looks up
	 * samplename and compares the stored password with samplepass.
	 */
	private void attemptOfflineLogin(){
		if (UserDB.get(context).getThisUser(samplename) == null) {

			Toast.makeText(context, "Username Not Found",
					Toast.LENGTH_SHORT).show();
		} else {

			incUser = UserDB.get(context)
					.getThisUser(samplename);

			if (incUser.getMyPassword().equals(samplepass)) {
				
				// The remember checkbox controls the master user. Checked: incUser becomes master
				// unless it already has the same name. Unchecked: an existing master is cleared.
				// Example: master "ann", "bob" logs in checked, and the master becomes "bob".
				if(savepw.isChecked()){
					if(masterUser != null){
						if(!masterUser.getMyName().equals(incUser.getMyName())){
						UserDB.get(context).setMasterUser(incUser);
						UserDB.get(context).saveList();
						
						}
						
						
					}else{
						UserDB.get(context).setMasterUser(incUser);
						UserDB.get(context).saveList();
						
					}
				}else{
					if(masterUser != null){
						UserDB.get(context).setMasterUser(null);	
						UserDB.get(context).saveList();
						
				}
				}
				// Marks the local user as type 10 after an offline login. The login button and
				// validateOUser look for this value to decide on server validation.
				incUser.setUserType(10);
				
			  UserDB.get(context).saveList();
				
				
				Intent d = new Intent(context,
						TopMenuActivity.class);
				d.putExtra("username", incUser.getMyName());
				// The static mode flag is set before TopMenuActivity starts, so the new screen
				// reads "false" for this session.
				TopMenuActivity.setOnlineMode("false");
				startActivity(d);
				
				
			} else {

				Toast.makeText(context, "Passwords Do Not Match",
						Toast.LENGTH_SHORT).show();

			}
		}
		
	}
	
	
	/**
	 * Finishes an online login after fetchUserInfo has put the server's record in incUser. The
	 * server password must equal samplepass. It uses the same master-user rules as
	 * attemptOfflineLogin and then opens TopMenuActivity, behind the interstitial if one is
	 * loaded.
	 */
	private void attemptLogin(){
		if (incUser.getMyPassword().equals(samplepass)){
			if(savepw.isChecked()){
				if(masterUser != null){
					if(!masterUser.getMyName().equals(incUser.getMyName())){
					UserDB.get(context).setMasterUser(incUser);
					UserDB.get(context).saveList();
					
					}
					
					
				}else{
					UserDB.get(context).setMasterUser(incUser);
					UserDB.get(context).saveList();
					
				}
		}else{
			if(masterUser != null){
				UserDB.get(context).setMasterUser(null);
				UserDB.get(context).saveList();
				
				}
			}
			TopMenuActivity.setOnlineMode("true");
			logIntent= new Intent(context, TopMenuActivity.class);
			logIntent.putExtra("username", incUser.getMyName());
       	 	// If no ad is ready, the intent starts right away, because onAdClosed would never
       	 	// fire.
       	 	if(myAd.isLoaded()) {
       	 		myAd.show();
       	 	}else{
       	 		startActivity(logIntent);
       	 	}
		}
            else {
            	// On a password mismatch with the server record, a local duplicate of type 10
            	// whose password matches samplepass replaces incUser. Such a user is sent to
            	// validateOUser again instead of being rejected.
            	if(UserDB.get(context).getUsers(samplename).size()>1){
            		ArrayList<User> checkList = UserDB.get(context).getUsers(samplename);
            		for(int i=0;i<checkList.size();i++){
            			User u = checkList.get(i);
            			if(u.getMyName().equals(samplename.trim())&&u.getMyPassword().equals(samplepass)&&u.getUserType() == 10){
            				incUser=u;
            			}
            		}
            	}
            	// Only type-10 users are retried through validateOUser; all others get the
            	// mismatch toast.
            	if(incUser.getUserType() == 10){
            		new validateOUser().execute();
            	}else{

            	Toast.makeText(context, "Passwords Do Not Match",
            			Toast.LENGTH_SHORT).show();

            	}
                }}
	/**
	 * Restoring state ends the activity instead of rebuilding the screen.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    // Always call the superclass so it can restore the view hierarchy
	    super.onRestoreInstanceState(savedInstanceState);
	 
	    finish();
	}
	/**
	 * The activity finishes whenever it is paused, so leaving it for any other screen removes it
	 * from the back stack.
	 */
	@Override
    protected void onPause() {
        super.onPause();
 
        finish();
    }
	/**
	 * Back sends the user to the home screen instead of closing back into an earlier activity.
	 */
	@Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
	
	/**
	 * Uploads the local profile named samplename to the add-user endpoint. On success it marks the
	 * user type 1, switches to online mode and opens TopMenuActivity. On failure it marks the user
	 * type 10 so a later login validates again.
	 */
	class addToUserDB extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("Adding User Profile..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		/**
		 * Sending user details to the server in background thread
		 * */
		@Override
		protected String doInBackground(String... args) {

			// Sets the type to 1 before the values are read, so the upload always sends user_type
			// 1.
			incUser = UserDB.get(context).getThisUser(samplename);
			incUser.setUserType(1);
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String uid = incUser.getMyid().toString();
			String name = incUser.getMyName();
			String password = incUser.getMyPassword();
			String hint = incUser.getMyHint();
			String email = incUser.getMyEmail();
			String coins = String.valueOf(incUser.getMyCoins());
			String usertype = String.valueOf(incUser.getUserType());
			String userlvl= String.valueOf(incUser.getUserLvl());
			String maxxp = String.valueOf(incUser.getMaxXP());
			String currentxp = String.valueOf(incUser.getCurrentXP());
			String lastlogin = incUser.getLastLogin();
			
			Log.d("namecheckered", "Name: "+name);
			Log.d("namecheckered", "ID: "+uid);
			Log.d("namecheckered", "HINT: "+hint);
			Log.d("namecheckered", "EMAIL: "+email);
			Log.d("namecheckered", "COINS: "+coins);
			Log.d("namecheckered", "USERTYPE: "+usertype);
			Log.d("namecheckered", "USERLVL: "+userlvl);
			Log.d("namecheckered", "MAXXP: "+maxxp);
			Log.d("namecheckered", "CURRENTXP: "+currentxp);
			Log.d("namecheckered", "LASTLOGIN: "+lastlogin);
			
			params.add(new BasicNameValuePair("user_uidname", uid));
			params.add(new BasicNameValuePair("user_name", name));
			params.add(new BasicNameValuePair("user_pass", password));
			params.add(new BasicNameValuePair("user_hint", hint));
			params.add(new BasicNameValuePair("user_email", email));
			params.add(new BasicNameValuePair("user_coins", coins));
			params.add(new BasicNameValuePair("user_type", usertype));
			params.add(new BasicNameValuePair("user_userlvl", userlvl));
			params.add(new BasicNameValuePair("user_maxxp", maxxp));
			params.add(new BasicNameValuePair("user_currentxp", currentxp));
			params.add(new BasicNameValuePair("user_login", lastlogin));

			// getting JSON object
			JSONObject json = jsonParser.makeHttpRequest(url_user_adduser,
					"POST", params);

			// check for success tag
			try {
				// If the reply lacks "success", the JSONException is caught and success keeps its
				// previous value, which onPostExecute then reads.
				success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					incUser.setUserType(1);
					UserDB.get(context).saveList();
					TopMenuActivity.setOnlineMode("true");
					
					Intent d11 = new Intent(context,
							TopMenuActivity.class);
					d11.putExtra("username", incUser.getMyName());
					// The top menu is started from doInBackground, so navigation happens before
					// the progress dialog is dismissed in onPostExecute.
					startActivity(d11);
					
				} else {
					incUser.setUserType(10);
					UserDB.get(context).saveList();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog **
		 * */
		@Override
		protected void onPostExecute(String file_url) {
			
			// Code 86 opens the connection-error dialog, which offers offline login.
			if(success == 86){
				setAlertDialogs();
				connectErrorBuilder.show();
			}
			pDialog.dismiss();
		}

	}
	
	/**
	 * Builds the saved-game dialog but does not show it; callers call show(). It cannot be
	 * cancelled, so the user must choose Load Save or Cancel.
	 */
	private void setSaveAlertDialogs() {
		
		LayoutInflater savec = LayoutInflater.from(context);
        savepromptView3 = savec.inflate(R.layout.alert_dialog_simple, null);
        TextView tV1 = (TextView) savepromptView3.findViewById(R.id.alert_dialog_simple_tv1);
        tV1.setText("You Have a Saved Game, Would you like to continue it?");
        tV1.setTypeface(font);
        
        saveGameBuilder = new AlertDialog.Builder(context);
        saveGameBuilder.setView(savepromptView3);
        
        View v = savec.inflate(R.layout.alert_title_layout, null);
        TextView tV2 = (TextView) v.findViewById(R.id.alert_title_tv1);
        tV2.setText("Save Game Found");
        tV2.setTypeface(font);
        
        saveGameBuilder.setCustomTitle(v);
 
        // set title
        saveGameBuilder.setTitle("Save Game");
 
		// set dialog message
		saveGameBuilder
				.setCancelable(false)
				.setPositiveButton("Load Save",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {
						Intent intent = new Intent(context, MainBoardActivity.class);

						// Starts MainBoardActivity
						startActivity(intent);

					}
				  })

						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener()
						{
									@Override
									public void onClick(DialogInterface dialogInterface, int i)
									{
										// Cancel clears the saved state and persists SSDB, so the
										// prompt does not return on the next launch.
										SSDB.get(context).clearSaveState(context);
										SSDB.get(context).saveList();
										dialogInterface.cancel();
									}
								});

	}
	
		

	/**
	 * Builds two dialogs without showing them: the connection-error prompt and the rename prompt
	 * for a profile conflict. Callers pick one and show it. Both are rebuilt on every call, so
	 * their text and hint match the current samplename.
	 */
	private void setAlertDialogs() {

		
        LayoutInflater c = LayoutInflater.from(context);
        promptView3 = c.inflate(R.layout.alert_dialog_simple, null);
        TextView tv1 = (TextView) promptView3.findViewById(R.id.alert_dialog_simple_tv1);
        tv1.setText("It Appears your Device is Having trouble connecting to the network. \n Would you like to log in to Offline Mode? ");
        tv1.setTypeface(font);
        
        connectErrorBuilder = new AlertDialog.Builder(context);
        connectErrorBuilder.setView(promptView3);
        
        View v = c.inflate(R.layout.alert_title_layout, null);
        TextView tv2 = (TextView) v.findViewById(R.id.alert_title_tv1);
        tv2.setText("Error Connecting");
        tv2.setTypeface(font);
        
        connectErrorBuilder.setCustomTitle(v);
 
        // set title
        connectErrorBuilder.setTitle("Connection Error");
 
		// set dialog message
		connectErrorBuilder
				.setCancelable(false)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {
						// OK falls back to the UserDB-only login, using the same samplename and
						// samplepass.
						attemptOfflineLogin();

					}
				  })

						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener()
						{
									@Override
									public void onClick(DialogInterface dialogInterface, int i)
									{
										dialogInterface.cancel();
									}
								});

		// Displays the view that shows up as Change Screen Name
		promptView4 = LayoutInflater.from(context).inflate(
				R.layout.alert_dialog_changesn, null);

		// userName is the field where the user can type
		// in the desired Screen Name
		final EditText userName = (EditText) promptView4
				.findViewById(R.id.alert_diag_changesnet1);
		// The rename field shows the rejected name as a hint so the user can see what clashed.
		userName.setHint(samplename);
		userName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Every edit renames incUser in memory right away, so incUser must be non-null
				// when this dialog is shown; Cancel does not restore the old name.
				incUser.setMyName(s.toString());

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		// builds and finalizes the alert
		newProfileErrorBuilder = new AlertDialog.Builder(context);
		newProfileErrorBuilder.setView(promptView4);
		
		v = c.inflate(R.layout.alert_title_layout, null);
        TextView tvb = (TextView) v.findViewById(R.id.alert_title_tv1);
        tvb.setText("Error Creating New Profile");
        tvb.setTypeface(font);
        
        newProfileErrorBuilder.setCustomTitle(v);
 
        // set title
        newProfileErrorBuilder.setTitle("Error Creating New Profile");

		// When the user saves the screen name, the game uses
		// the input as the new screen name
		newProfileErrorBuilder.setCancelable(false).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						// The edited name becomes the login name, and validation runs again
						// against the server with it.
						samplename = incUser.getMyName();
						new validateOUser().execute();

					}
				});

		// Used if the user does not wish to change their screen
		// name
		newProfileErrorBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

	}
	
	
	/**
	 * Checks whether the server already holds samplename and whether that record belongs to this
	 * local user. The server uid is compared with the local user's id. Matching records continue
	 * to fetchUserInfo, a uid clash asks for a new name, and a missing record uploads the profile
	 * with addToUserDB.
	 */
	class validateOUser extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("Adding user Information, Please Wait..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		/**
		 * Getting user details in background thread
		 * */
		@Override
		protected String doInBackground(String... args) {

			// Building Parameters
			rarray = null;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Trimmed in place so the request, and every later UserDB lookup, uses the name
			// without surrounding spaces.
			samplename = samplename.trim();
			params.add(new BasicNameValuePair("user_name", samplename));

			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(url_user_getuser, "POST",
					params);

			try {
				// Checking for SUCCESS TAG
				success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					// user with this user_name found
					// Getting Array of Users
					rarray = json.getJSONArray("products");
					// Only the first record is read; any further records with the same name are
					// ignored.
					if (rarray.length() >= 1) {

						// get first user object from JSON Array
						JSONObject c = rarray.getJSONObject(0);

						upassword = c.getString("users_password");
						uemail = c.getString("users_email");
						String uHint = c.getString("users_hint");

						testUser = new User();
						testUser.setMyName(samplename);
						testUser.setMyPassword(upassword);
						testUser.setMyEmail(uemail);
						testUser.setMyHint(uHint);
						// The server uid is parsed as a UUID so onPostExecute can compare it, as
						// text, with the local user's id.
						testUser.setMyid(UUID.fromString(c.getString("users_uid")));
						

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog **
		 * */
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once got all details
			
			pDialog.dismiss();
			// incUser is reloaded from UserDB by the trimmed name before it is compared with the
			// server's uid.
			incUser = UserDB.get(context).getThisUser(samplename);
			if(success == 86){
				setAlertDialogs();
				connectErrorBuilder.show();
			}else{
				if(rarray != null && rarray.length() >= 1){

					// With several local users of this name, the last one of type 10 whose
					// password matches samplepass wins. With exactly one, it is used only if it is
					// type 10; otherwise incUser keeps the getThisUser result.
					ArrayList<User> tempList = UserDB.get(context).getUsers(incUser.getMyName());
					if(tempList.size() > 1){
						for(int i =0; i<tempList.size();i++){
							User u = tempList.get(i);
							if(u.getUserType() == 10&& u.getMyPassword().equals(samplepass)){
								incUser = tempList.get(i);
							}
						}
					}else{
						if(tempList != null){
							if(tempList.get(0).getUserType() == 10){
							
							incUser = tempList.get(0);
							}}else{
						Toast.makeText(context, "user Not Found", 0);
					}}
					// Different ids mean the server name belongs to another profile, so the rename
					// dialog is shown. Equal ids continue to the normal password check.
					if(!incUser.getMyid().toString().equals(testUser.getMyid().toString())){
						setAlertDialogs();
						newProfileErrorBuilder.show();
	
					}else{
						new fetchUserInfo().execute();
					}
					
				}else{
					new addToUserDB().execute();
					
				}
			
			}
			
		}

	
	}
	/**
	 * Loads the server's record for samplename into a new incUser with the server's password,
	 * email and hint. onPostExecute then uses attemptLogin to check the password typed by the
	 * user.
	 */
	class fetchUserInfo extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("Fetching user Information, Please Wait..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		/**
		 * Getting user details in background thread
		 * */
		@Override
		protected String doInBackground(String... args) {

			// Building Parameters
			rarray = null;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			samplename = samplename.trim();
			params.add(new BasicNameValuePair("user_name", samplename));

			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(url_user_getuser, "POST",
					params);

			try {
				// Checking for SUCCESS TAG
				success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					// user with this user_name found
					// Getting Array of Users
					rarray = json.getJSONArray("products");
					if (rarray.length() >= 1) {
						Log.d("namefinder", "Ing Two");
						// get first user object from JSON Array
						JSONObject c = rarray.getJSONObject(0);

						upassword = c.getString("users_password");
						uemail = c.getString("users_email");
						String uHint = c.getString("users_hint");

						incUser = new User();
						incUser.setMyName(samplename);
						incUser.setMyPassword(upassword);
						incUser.setMyEmail(uemail);
						incUser.setMyHint(uHint);
						// The id is left null because this object is used only for the name and
						// password check in attemptLogin.
						incUser.setMyid(null);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog **
		 * */
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once got all details
			pDialog.dismiss();

				// Order matters: code 86 is checked first, then a non-empty record list leads to
				// attemptLogin, and anything else is treated as an unknown screen name.
				if(success == 86){
					setAlertDialogs();
					connectErrorBuilder.show();
				} else if (rarray != null && rarray.length() >= 1) {
					if (rarray != null && rarray.length() > 0) {
						attemptLogin();
						
					}
				} else {

					nonSN.show();
				
				}
			}

	}

}
