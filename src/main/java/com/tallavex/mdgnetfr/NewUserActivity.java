/*
 * Runs a sign-up screen that gathers a screen name, password, email and hint into one User as the
 * fields are typed, then registers that User on a remote server. On creation it starts
 * importNameList, which loads the taken names into nameList behind a progress dialog, and it shows
 * a password notice dialog. Text watchers keep newUser and the password message current. The
 * submit button checks the name against nameList and, if it is free, runs addToUserDB. That task
 * posts the User and, on success, stores it locally through UserDB and opens LoginScreenActivity;
 * a result code of 86 instead offers to save it as an offline profile.
 */
package com.tallavex.mdgnetfr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewUserActivity extends ActionBarActivity {

	Context context = this;
	/**
	 * pw1 and pw2 stay null until their fields first change, so checkPassword does not run until
	 * both password fields have been edited.
	 */
	String sampleName,pw1,pw2;
	User newUser = new User();
	Button submitButton;
	/**
	 * These are static, so the references are shared by every instance and point at the views of
	 * the instance created last.
	 */
	public static TextView snFlagText,pwFlagText;
	public static EditText confPassword,screenName,password,emailET,hintET;

	private final String KEY_ISTAKEN = "istaken";
	/**
	 * Field initializers run in declaration order, so context already holds this activity when the
	 * parser is built here.
	 */
	JSONParser jsonParser = new JSONParser(context);

	private static String url_user_checksn = "http://203.0.113.10/mdg_users_getuserlist.php";
	private static String url_user_adduser = "http://203.0.113.10/mdg_user_adduser.php";
	private static boolean isTaken = false;
	/**
	 * Taken screen names, filled by importNameList and read by checkUserName; it stays empty if
	 * that download fails or returns no names.
	 */
	private ArrayList<String> nameList = new ArrayList<String>();
	/**
	 * Written on addToUserDB's background thread and read in its onPostExecute; it keeps its
	 * previous value, initially 0, when the response has no success value.
	 */
	int success;
	MediaPlayer click,backclick;
	Typeface typeface;
	private View promptView3, promptView4;
	private AlertDialog.Builder adb3,adb4;
	/**
	 * Shared by both tasks: each onPreExecute replaces it, and the Cancel button of the connection
	 * dialog cancels whichever one was created last.
	 */
	ProgressDialog pDialog;

	private static final String TAG_SUCCESS = "success";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_register_activity);

		typeface = Typeface.createFromAsset(context.getAssets(),"fonts/bombard.ttf");
		// Starts the taken-name download at once, so nameList can fill while the user is still
		// typing.
		new importNameList().execute();
		// create media players  
		click = MediaPlayer.create(context, R.raw.click);
		// A finished player is reset, released and replaced by a new one, so the next start call
		// on click plays the sound again.
		click.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				click.reset();
				click.release();
				click = MediaPlayer.create(context, R.raw.click);
			}
		});

		backclick = MediaPlayer.create(context, R.raw.backlclick);
		backclick.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				backclick.reset();
				backclick.release();
				// recreate backclick for next time
				if(context!=null)
					backclick = MediaPlayer.create(context, R.raw.backlclick);
			}
		});

		screenName 	= (EditText) findViewById(R.id.layout_creatacct_et1);
		password 	= (EditText) findViewById(R.id.layout_createacct_et2);
		confPassword= (EditText) findViewById(R.id.layout_createacct_et3);
		emailET		= (EditText) findViewById(R.id.layout_createacct_et4);
		hintET		= (EditText) findViewById(R.id.layout_createacct_et5);

		// textviews
		snFlagText	= (TextView) findViewById(R.id.layout_creatacct_nulltv3);
		submitButton= (Button) findViewById(R.id.createacct_button1);
		pwFlagText	= (TextView) findViewById(R.id.layout_creatacct_passmatchtv);
		// Both flag texts stay hidden until a name clash or a password check has something to
		// report.
		pwFlagText	.setVisibility(View.INVISIBLE);
		snFlagText	.setVisibility(View.INVISIBLE);

		// setting typefaces
		TextView usNameTv	= (TextView) findViewById(R.id.layout_createacct_nulltv1);
		TextView psNameTv	= (TextView) findViewById(R.id.layout_createacct_nulltv2);
		TextView emailTv	= (TextView) findViewById(R.id.layout_createacct_nulltv4);
		TextView hintTv 	= (TextView) findViewById(R.id.layout_createcct_nulltv5);
		TextView vsLabel 	= (TextView) findViewById(R.id.layout_createacct_nulltv6);
		TextView snLabel	= (TextView) findViewById(R.id.layout_createacct_nulltv8);

		usNameTv	.setTypeface(typeface);
		psNameTv	.setTypeface(typeface);
		emailTv		.setTypeface(typeface);
		hintTv		.setTypeface(typeface);
		vsLabel		.setTypeface(typeface);
		snLabel		.setTypeface(typeface);
		submitButton.setTypeface(typeface);

		// setting up alert dialogs
		setAlertDialogs();
		// Shown on every launch; because setAlertDialogs makes it non-cancelable, only its OK
		// button closes it.
		adb3.show();

		// edit text listeners
		screenName	.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override         
			public void onTextChanged(CharSequence s, int start, int before, int count){
				// Each edit copies the whole current text into newUser, so the User always holds
				// the latest screen name.
				sampleName = s.toString();
				newUser.setMyName(sampleName);
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		password	.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override         
			public void onTextChanged(CharSequence s, int start, int before, int count){
				pw1 = s.toString();
				// For example, typing only in this field leaves pw2 null, so no message appears
				// until the confirm field is edited too.
				if(pw1!=null&&pw2!=null){
					checkPassword();
				}
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		confPassword.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override         
			public void onTextChanged(CharSequence s, int start, int before, int count){
				pw2 = s.toString();
				if(pw1!=null&&pw2!=null){
					checkPassword();
				}

			}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		emailET		.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override         
			public void onTextChanged(CharSequence s, int start, int before, int count){
				newUser.setMyEmail(s.toString());
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		hintET		.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override         
			public void onTextChanged(CharSequence s, int start, int before, int count){
				newUser.setMyHint(s.toString());
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		// submit button listener
		submitButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				click.start();
				// A password reaches newUser only when checkPassword finds a match, so a short or
				// mismatched password fails here. A field that was typed in and then cleared holds
				// an empty string, not null, and passes.
				if(newUser.getMyName()!=null&&newUser.getMyPassword()!=null
						&&newUser.getMyEmail()!=null&&newUser.getMyHint()!=null){

					// Compares against the list loaded at startup rather than asking the server
					// again.
					boolean nameTaken = checkUserName(newUser.getMyName());
					if(nameTaken){
						snFlagText.setVisibility(View.VISIBLE);
						snFlagText.setText("Screen Name already Taken");
						snFlagText.setTextColor(Color.RED);
					}
					else{
						new addToUserDB().execute();				
					}
				}
				else{
					Toast.makeText(context, "Not All Fields Filled", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Plays the back sound after the default back handling has run.
	 */
	public void onBackPressed() {
		super.onBackPressed ();
		backclick.start();
	}


	/**
	 * Linear, case-sensitive scan using equals; it returns false when nameList is empty, and also
	 * for a null name, since equals with null is false.
	 */
	private boolean checkUserName(String un){
		boolean tempb = false;
		for(int i =0;i<nameList.size() ;i++){
			if(nameList.get(i).equals(un)){

				tempb=true;
				break;
			}
		}
		return tempb;
	}

	/**
	 * Keeps newUser's password in step with the two fields: it is stored only when both are at
	 * least 6 characters and equal, and set to null otherwise. For example, "abc12" against
	 * "abc12" gets the length message although they match, since 5 is below 6; "abcdef" against
	 * "abcdeg" gets the mismatch message.
	 */
	private void checkPassword(){
		if(pw1!=null&&pw2!=null){
			if(pw1.length()>=6&&pw2.length()>=6){
				if(pw1.equals(pw2)){
					pwFlagText.setVisibility(View.VISIBLE);
					pwFlagText.setText("Passwords Match");
					pwFlagText.setTextColor(Color.WHITE);
					newUser.setMyPassword(pw1); 
				}
				else{
					pwFlagText.setVisibility(View.VISIBLE);
					pwFlagText.setText("Passwords Do Not Match");
					newUser.setMyPassword(null);
					pwFlagText.setTextColor(Color.RED);
				}
			}
			else{
				pwFlagText.setVisibility(View.VISIBLE);
				pwFlagText.setText("Passwords Must Be At Least 6 Characters");
				newUser.setMyPassword(null);
				pwFlagText.setTextColor(Color.RED);
			}
		}
	}

	/**
	 * Builds both dialogs from the same simple layout and title layout: adb3, the password notice
	 * shown at startup, and adb4, the connection dialog shown by addToUserDB. Each call inflates
	 * new views and replaces both builders.
	 */
	private void setAlertDialogs(){

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		promptView3 = layoutInflater.inflate(R.layout.alert_dialog_simple, null);

		TextView tempTV = (TextView) promptView3.findViewById(R.id.alert_dialog_simple_tv1);
		tempTV.setText("All Passwords are currently sent over the network UNSECURED \n Please choose an easy to remember password not attached to any other accounts \n This will be fixed in a later update. ");
		tempTV.setTypeface(typeface);

		adb3 = new AlertDialog.Builder(context);
		adb3.setView(promptView3);

		// inflate title
		View titleView = layoutInflater.inflate(R.layout.alert_title_layout, null);
		TextView titleTV = (TextView) titleView.findViewById(R.id.alert_title_tv1);
		titleTV.setText("About Passwords");
		titleTV.setTypeface(typeface);
		adb3.setCustomTitle(titleView);
		adb3.setTitle("About Passwords");
		adb3
		.setCancelable(false)
		.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});



		// dialog 4
		promptView4 = LayoutInflater.from(context).inflate(R.layout.alert_dialog_simple, null);

		tempTV = (TextView) promptView4.findViewById(R.id.alert_dialog_simple_tv1);
		tempTV.setText("Your Device Is Having trouble Connecting to the Server \n Would you like to make an Offline Profile? ");
		tempTV.setTypeface(typeface);

		adb4 = new AlertDialog.Builder(context);
		adb4.setView(promptView4);

		// inflate title 
		View titleView4 = layoutInflater.inflate(R.layout.alert_title_layout, null);
		TextView titleTV4 = (TextView) titleView4.findViewById(R.id.alert_title_tv1);
		titleTV4.setText("Connection Error");
		titleTV4.setTypeface(typeface);
		adb4.setCustomTitle(titleView4);
		adb4.setTitle("Connection Error");
		adb4
		.setCancelable(false)
		.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// The OK choice saves the User locally with user type 10, with no server request,
				// then opens the login screen.
				newUser.setUserType(10);
				UserDB.get(context);
				UserDB.addUser(newUser);
				UserDB.get(context).saveList();
				Toast.makeText(context, "Offline Profile Created: you may have to change your name Later", Toast.LENGTH_SHORT).show();		
				Intent returnint = new Intent(context,LoginScreenActivity.class);
				startActivity(returnint);
			}
		})
		.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The builder's default button handling closes this dialog, and the current
				// progress dialog is cancelled; the user stays on this screen.
				pDialog.cancel();
			}
		});


	}

	/**
	 * Downloads the taken screen names, reporting progress through the shared pDialog.
	 */
	class importNameList extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("Checking Name availability..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting all taken user names from url
		 * */
		protected String doInBackground(String... args) {

			String currentName = sampleName;
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// getting JSON string from URL
			JSONObject json = jsonParser.makeHttpRequest(url_user_checksn, "POST", params);

			try {
				// Checking for SUCCESS TAG
				if (json.getInt(TAG_SUCCESS) == 1) {
					// names found
					JSONArray rarray = json.getJSONArray("products");

					// looping through all names
					for (int i = 0; i < rarray.length(); i++) {
						JSONObject namelistobj = rarray.getJSONObject(i);
						// Storing each json item in variable
						String uname = namelistobj.getString("users_name");
						Log.d("incarraychecker",uname);
						// Names are appended, so a second run would list each name twice;
						// checkUserName still works because it only looks for one match.
						nameList.add(uname);
					}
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
			pDialog.dismiss();
		}
	}
	
	/**
	 * Sends newUser to the server and, depending on the result code, saves it locally or offers
	 * the offline-profile dialog.
	 */
	class addToUserDB extends AsyncTask<String, String, String> {
        
        /**
         * Before starting background thread
         * Show Progress Dialog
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
         * Creating user
         * */
        protected String doInBackground(String... args) {
            // Every field is read from newUser as it stands when the task runs; getMyid must
            // return a non-null value because toString is called on it.
            String uid = newUser.getMyid().toString();
            String name = newUser.getMyName();
            String password = newUser.getMyPassword();
            String hint = newUser.getMyHint();
            String email = newUser.getMyEmail();
            String coins = String.valueOf( newUser.getMyCoins() );
            String usertype = String.valueOf( newUser.getUserType() );
            String userlvl = String.valueOf( newUser.getUserLvl() );
            String maxxp = String.valueOf( newUser.getMaxXP() );
            String currentxp = String.valueOf( newUser.getCurrentXP() );
            String lastlogin = newUser.getLastLogin();
            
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
 
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();	
            // Values go as POST form fields, with numbers sent as decimal strings; for example, 0
            // coins becomes "0".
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
 
            // sending user data through a POST http request
            JSONObject json = jsonParser.makeHttpRequest(url_user_adduser,
                    "POST", params);
 
            // check json success tag
            try {
                // The code is kept in the field so that onPostExecute, which runs on the UI
                // thread, can read it.
                success = json.getInt(TAG_SUCCESS);
 
                if (success == 1) {
                	
                	// On success the User is saved locally through UserDB and the login screen is
                	// started from here, before onPostExecute runs.
                	UserDB.get(context);
        			UserDB.addUser(newUser);
        			UserDB.get(context).saveList();

        			Intent returnint = new Intent(context,LoginScreenActivity.class);
                	startActivity(returnint);
                	
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
 
            return null;
        }
 
        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // offer an offline profile on connection error
            if(success == 86){
            	// Runs setAlertDialogs again so both builders are rebuilt with freshly inflated
            	// views before adb4 is shown.
            	setAlertDialogs();
            	adb4.show();
            }
            // The progress dialog is dismissed for every result, after adb4 may already have been
            // shown.
            pDialog.dismiss();
        }
    
 }
	
	
	
}
