/*
 * Drives the login screen: it prefills a remembered account from the local UserDB, mirrors the
 * name and password fields into samplename and samplepass, and on login chooses between a local
 * check and a server lookup. fetchUserInfo posts the name to the get-user endpoint and passes a
 * found record to attemptLogin. validateOUser runs the same lookup for locally stored type-10
 * accounts and starts addToUserDB to upload the profile when the server has none. The tasks share
 * state through fields (samplename, samplepass, incUser, resultArray, success, pDialog), so each
 * onPostExecute reads what its doInBackground wrote. A success of 86 opens the connection dialog,
 * whose OK runs attemptOfflineLogin against local data only.
 */
package com.tallavex.mdgfinal;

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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginScreenActivity extends Activity {

	/**
	 * The activity is its own context for toasts, dialogs, UserDB calls and intents, including
	 * those made from the task callbacks.
	 */
	Context context = this;
	
	Typeface typeface;

	//SAVED LOGIN
	User masterUser;
	CheckBox savePassCheck;
	/**
	 * Set only when a master user is found at startup; the login paths read
	 * savePassCheck.isChecked() directly rather than this field.
	 */
	boolean isChecked;
	
	//TOASTS
	Toast connectErrorToast;
	Toast nameNotFoundToast;
	
	User testUser;

	//SOUND
	MediaPlayer clickSound;

	User incUser;
	private View connectionPromptView;
	private AlertDialog.Builder connectionErrorDialog;
	private View changeNamePromptView;
	private AlertDialog.Builder newProfileErrorDialog;
	ProgressDialog pDialog;
	/**
	 * Mirrors the password field through its TextWatcher and is the value every login path
	 * compares; null until prefilled or typed, which the login button treats the same as empty.
	 */
	String samplepass;
	/**
	 * Mirrors the screen-name field; validateOUser and fetchUserInfo trim it in place before
	 * posting, so later local lookups use the trimmed name.
	 */
	String samplename;
	/**
	 * Holds the "products" array of the latest get-user response; it is written only when success
	 * is 1, so it keeps an earlier value otherwise.
	 */
	JSONArray resultArray;

	private String inputName;
	private String inputPass;

	String uemail;
	String upassword;

	//JSON PARSERS
	JSONParser getUserParser;
	JSONParser addUserParser;

	/**
	 * Last TAG_SUCCESS value read by any task; 1 means the request succeeded, and each
	 * onPostExecute compares it with 86 to decide on the connection dialog. It keeps its previous
	 * value if reading the JSON throws.
	 */
	int success;

	//URLS
	private static String url_user_getuser = "http://203.0.113.10/mdg_user_getuser.php";
	private static String url_user_adduser = "http://203.0.113.10/mdg_user_adduser.php";

	private static final String TAG_SUCCESS = "success";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept in the field for setAlertDialogs; the widgets below are styled with a separate
		// local copy loaded from the same asset.
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/bombard.ttf");
		samplepass = null;
		connectErrorToast= Toast.makeText(context, "Login Error Connection",
				Toast.LENGTH_SHORT);
		samplename = null;
		nameNotFoundToast = Toast.makeText(context, "Screen Name Not Found",
				Toast.LENGTH_SHORT);
		setContentView(R.layout.layout_login_screen);

		EditText screenName = (EditText)findViewById(R.id.layout_login_et1);
		final EditText password = (EditText)findViewById(R.id.layout_login_password);
		TextView forgotPass = (TextView)findViewById(R.id.layout_login_forgotpasswordtv);
		Button loginButton = (Button)findViewById(R.id.layout_login_btn1);
		Button newUser = (Button)findViewById(R.id.layout_login_btn2);
		TextView tv1 = (TextView)findViewById(R.id.layout_login_nulltv3);
		TextView tv2 = (TextView)findViewById(R.id.layout_login_nulltv4);
		TextView tv3 = (TextView)findViewById(R.id.layout_login_nulltv2);

		//BEAUTIFY
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/bombard.ttf");
		tv3.setTypeface(typeface);
		tv1.setTypeface(typeface);
		tv2.setTypeface(typeface);
		loginButton.setTypeface(typeface);
		newUser.setTypeface(typeface);

		savePassCheck = (CheckBox)findViewById(R.id.layout_login_passcheck);

		// The master is the account stored by an earlier login with the save box ticked;
		// attemptLogin and attemptOfflineLogin set or clear it.
		masterUser = UserDB.get(context).getMaster();

		clickSound = MediaPlayer.create(context, R.raw.click);

		// After each click finishes, the player is released and replaced so a usable instance is
		// always in the field; the button handlers also recreate it on every press.
		clickSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {

				clickSound.reset();
				clickSound.release();
				clickSound = MediaPlayer.create(context, R.raw.click );

			}
		});

		// The TextWatchers are attached only after this block, so these setText calls don't reach
		// them and samplename and samplepass are filled explicitly.
		if (masterUser !=null) {

			//AUTO ENTER NAME AND PASSWORD
			savePassCheck.setChecked(true);
			isChecked = true;

			screenName.setText(masterUser.getMyName());
			password.setText(masterUser.getMyPassword());

			samplepass = masterUser.getMyPassword();
			samplename = masterUser.getMyName();
		}

		savePassCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if(buttonView.isChecked()){



				}

			}

		}
				);


		newUser.setTypeface(typeface);
		// Plays the click and opens NewUserActivity; nothing on this screen changes.
		newUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				clickSound.stop();
				
				clickSound = MediaPlayer.create(context, R.raw.click);
				clickSound.start();

				Intent newUserIntent = new Intent(context, NewUserActivity.class);
				startActivity(newUserIntent);


			}
		});

		
		forgotPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent lostPassIntent = new Intent(context, LostPassActivity.class);
				startActivity(lostPassIntent);

			}
		});


		// Updates samplename on every edit, including deleting down to an empty string, which the
		// login button then rejects.
		screenName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				samplename = charSequence.toString();

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		password.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				samplepass = charSequence.toString();

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});


		loginButton.setTypeface(typeface);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				clickSound.stop();

				clickSound = MediaPlayer.create(context, R.raw.click);
				clickSound.start();

				// Empty or never-typed fields stop here, before any local or remote lookup.
				if(samplename == null ||  samplepass == null || samplename.length() == 0 || samplepass.length() == 0){

					Toast.makeText(context, "Not All Fields Filled", Toast.LENGTH_SHORT).show();

				} else {

					User temp = null;

					// Several local accounts can share a name; only when exactly one exists does
					// it become the candidate directly.
					ArrayList<User> tempList =  UserDB.get(context).getUsers(samplename);
					if (tempList.size()== 1) {

						temp = tempList.get(0);

					}
					
					if(tempList == null){

						Toast.makeText(context, "user name not found", Toast.LENGTH_SHORT).show();

					}
					if (tempList.size() >1) {

						for (int i = 0; i < tempList.size(); i++) {

							if (tempList.get(i).equals(samplepass)) {

								temp = tempList.get(i);

							}

						}

					}
					// A local type-10 account whose stored password matches goes to validateOUser,
					// which checks the name on the server and may upload it; everything else
					// starts fetchUserInfo. Example: an offline account with password "abc" typed
					// as "abc" takes the first branch, while "abd" falls to fetchUserInfo.
					if (temp != null &&  temp.getUserType() == 10 && temp.getMyPassword().equals(samplepass)) {

						//ATTEMPT TO FETCH TO SEE IF LOGIN IS VALID
						new validateOUser().execute();
						

					} else {

						new fetchUserInfo().execute();

					}

				}

			}
		});

	}

	@Override
	public View onCreateView(View parent, String name, Context viewContext,
			AttributeSet attrs) {

		// Activity.onCreateView runs for each view the layout inflater creates, so both parsers
		// exist before any button can start a task; they are rebuilt on every inflation.
		getUserParser = new JSONParser(viewContext);
		addUserParser = new JSONParser(viewContext);
		
		return super.onCreateView(parent, name, context, attrs);
	}


	/**
	 * Reached only from the connection dialog's OK; checks samplename and samplepass against the
	 * local record from getThisUser and opens the top menu without any network call.
	 */
	private void attemptOfflineLogin() {

		//OFFLINE MODE LOGIN
		if (UserDB.get(context).getThisUser(samplename)==null) {

			Toast.makeText(context, "Username Not Found", Toast.LENGTH_SHORT).show();

		}
		else {

			incUser = UserDB.get(context).getThisUser(samplename);

			if (incUser.getMyPassword().equals(samplepass)) {

				// Ticked saves this user as master, writing only when the name differs from the
				// current master; unticked clears an existing master.
				if (savePassCheck.isChecked()) {

					if (masterUser !=null) {

						if (!masterUser.getMyName().equals(incUser.getMyName())) {

							UserDB.get(context).setMasterUser(incUser);
							UserDB.get(context).saveList();

						}

					} else {

						UserDB.get(context).setMasterUser(incUser);
						UserDB.get(context).saveList();

					}

				} else {

					if (masterUser != null) {

						UserDB.get(context).setMasterUser(null);
						UserDB.get(context).saveList();					

					}

				}

				//SET THE USER TO TYPE 10 (OFFLINE)

				incUser.setUserType(10);
				// Saving after the type change keeps the account on the validateOUser path the
				// next time the login button sees it.
				UserDB.get(context).saveList();

				Intent topMenuIntent = new Intent(context, TopMenuActivity.class);
				topMenuIntent.putExtra("username", incUser.getMyName());

				// Set before startActivity, so the mode flag is already in place when the menu
				// activity is created.
				TopMenuActivity.setOnlineMode("false");
				
				startActivity(topMenuIntent);

			} else {

				Toast.makeText(context, "Passwords Do Not Match", Toast.LENGTH_SHORT).show();

			}

		}


	}

	
	/**
	 * Called after fetchUserInfo found the name on the server; incUser then holds the server's
	 * password and a null id, so the typed password is compared with the server's.
	 */
	private void attemptLogin() {



		if(incUser.getMyPassword().equals(samplepass)){

			// Same master-user handling as the offline path.
			if (savePassCheck.isChecked()) {

				if (masterUser !=null) {

					if (!masterUser.getMyName().equals(incUser.getMyName())) {

						UserDB.get(context).setMasterUser(incUser);
						UserDB.get(context).saveList();

					}

				} else {

					UserDB.get(context).setMasterUser(incUser);
					UserDB.get(context).saveList();

				}

			} else {

				if (masterUser != null) {

					UserDB.get(context).setMasterUser(null);
					UserDB.get(context).saveList();					

				}

			}

			TopMenuActivity.setOnlineMode("true");
			Intent topMenuIntent = new Intent(context, TopMenuActivity.class);
			topMenuIntent.putExtra("username", incUser.getMyName());
			startActivity(topMenuIntent);



		} else{ 

			// Server password mismatch: when several local accounts share the name, a type-10 one
			// whose local password matches samplepass replaces incUser, with the last match
			// winning.
			if (UserDB.get(context).getUsers(samplename).size() > 1) {

				ArrayList<User> checkList = UserDB.get(context).getUsers(samplename);

				for (int i = 0; i < checkList.size(); i++) {

					User u = checkList.get(i);

					Log.d("pingchecker", u.getMyName());
					Log.d("pingchecker", String.valueOf(u.getUserType()));
					Log.d("pingchecker", String.valueOf(u.getUserType()));

					if (u.getMyName().equals(samplename.trim()) && u.getMyPassword().equals(samplepass) && u.getUserType() == 10)
					{

						Log.d("pingchecker", "Ping here one");

						incUser = u;

					}

				}

			}
			
			// When the loop found such a local account, it is revalidated through validateOUser
			// instead of being rejected; otherwise the mismatch is reported.
			if (incUser.getUserType() == 10) {

				new validateOUser().execute();

			} else {

				Toast.makeText(context, "Passwords Do Not Match", Toast.LENGTH_SHORT).show();

			}
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		// A restored instance finishes at once, so a recreated login screen closes instead of
		// continuing with rebuilt fields.
		finish();

	}

	@Override
	public void onBackPressed() {

		// Back opens the home screen instead of finishing, so returning to the app lands on this
		// same login screen.
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.HOME");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	//DIALOG
	private void setAlertDialogs() {

		// Rebuilds both dialog builders on every call, so the change-name hint reflects the
		// current incUser; callers must call this before show().
		LayoutInflater promptInflater = LayoutInflater.from(context);
		
		connectionPromptView = promptInflater.inflate(R.layout.alert_dialog_simple, null);

		TextView tv1 = (TextView)connectionPromptView.findViewById(R.id.alert_dialog_simple_tv1);

		tv1.setText("It Appears your Device is Having trouble connecting to the network. \n Would you like to log in to Offline Mode? ");

		tv1.setTypeface(typeface);
		
		connectionErrorDialog = new AlertDialog.Builder(context);
		connectionErrorDialog.setView(connectionPromptView);
		
		View title = promptInflater.inflate(R.layout.alert_title_layout, null);
		
		TextView tv = (TextView) title.findViewById(R.id.alert_title_tv1);
		tv.setText("Error Connecting");
		
		tv.setTypeface(typeface);
		
		connectionErrorDialog.setCustomTitle(title);
		
		connectionErrorDialog.setTitle("Connection Error");
		connectionErrorDialog.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {

			
				// Switches to the local-only login using the current samplename and samplepass.
				attemptOfflineLogin();
			

			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {

				dialogInterface.cancel();

			}
		});

		//CHANGE NAME PROMPT SETUP
		changeNamePromptView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_changesn, null);

		EditText userName = (EditText)changeNamePromptView.findViewById(R.id.alert_diag_changesnet1);
		if (incUser != null) {
			userName.setHint(incUser.getMyName());
		}
		userName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				// Editing the change-name field renames incUser directly; OK then copies that name
				// into samplename and reruns validateOUser.
				incUser.setMyName(charSequence.toString());

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		newProfileErrorDialog = new AlertDialog.Builder(context);
		newProfileErrorDialog.setView(changeNamePromptView);
		
		View ttitle = promptInflater.inflate(R.layout.alert_title_layout, null);
		
		TextView tview = (TextView) ttitle.findViewById(R.id.alert_title_tv1);
		tview.setText("Error Creating New Profile");
		
		tview.setTypeface(typeface);
		
		newProfileErrorDialog.setCustomTitle(ttitle);
		
		newProfileErrorDialog.setTitle("Error Creating New Profile");
		newProfileErrorDialog.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {

				samplename = incUser.getMyName();

				new validateOUser().execute();

			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {

				dialogInterface.cancel();

			}
		});

	}

	//REGISTER NEW USER TO THE DB
	class addToUserDB extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// pDialog is shared by all three tasks; each replaces it, and onPostExecute dismisses
			// whichever one is current.
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("Adding User Profile..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... args) {

			// Reloads the account named samplename from UserDB and marks it type 1 before reading
			// its fields, so the posted user_type is 1 and the uid is the stored one.
			incUser = UserDB.get(context).getThisUser(samplename);
			incUser.setUserType(1);

			String uid = incUser.getMyid().toString();
			String name = incUser.getMyName();
			String password = incUser.getMyPassword();
			String hint = incUser.getMyHint();
			String email = incUser.getMyEmail();
			String coins = String.valueOf(incUser.getMyCoins());
			String usertype = String.valueOf(incUser.getUserType());
			String userlvl = String.valueOf(incUser.getUserLvl());
			String maxxp = String.valueOf(incUser.getMaxXP());
			String currentxp = String.valueOf(incUser.getCurrentXP());
			String lastlogin = incUser.getLastLogin();

			Log.d("namecheckered", "Name: " + name);
			Log.d("namecheckered", "ID: " + uid);
			Log.d("namecheckered", "HINT: " + hint);
			Log.d("namecheckered", "EMAIL: " + email);
			Log.d("namecheckered", "COINS: " + coins);
			Log.d("namecheckered", "USERTYPE: " + usertype);
			Log.d("namecheckered", "USERLVL: " + userlvl);
			Log.d("namecheckered", "MAXXP: " + maxxp);
			Log.d("namecheckered", "CURRENTXP: " + currentxp);
			Log.d("namecheckered", "LASTLOGIN: " + lastlogin);

			// Building Parameters

			List<NameValuePair> params = new ArrayList<>();
			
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

			// getting JSON Object
			JSONObject json = addUserParser.makeHttpRequest(url_user_adduser,
					"POST", params);

			try
			{
				// 1 confirms the upload: the account stays type 1, is saved and the top menu opens
				// online. Any other value puts it back to type 10, so the next login tries
				// validateOUser again.
				success = json.getInt(TAG_SUCCESS);

				if (success == 1) {

					incUser.setUserType(1);
					UserDB.get(context).saveList();

					TopMenuActivity.setOnlineMode("true");
					Intent topMenuIntent = new Intent(context, TopMenuActivity.class);
					topMenuIntent.putExtra("username", incUser.getMyName());
					startActivity(topMenuIntent);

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
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String result) {

			// 86 offers the offline dialog; the progress dialog is dismissed in every case.
			if (success == 86) {

				setAlertDialogs();
				connectionErrorDialog.show();

			}

			// dismiss the dialog once done
			pDialog.dismiss();

		}
	}

	//VALIDATE NEW USER CHECK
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
		@Override
		protected String doInBackground(String... args) {


			// Building Parameters

			List<NameValuePair> params = new ArrayList<>();

			// Trimmed in place, so the UserDB lookups in onPostExecute use the trimmed name as
			// well.
			samplename = samplename.trim();

			params.add(new BasicNameValuePair("user_name", samplename));

			JSONObject json = getUserParser.makeHttpRequest(url_user_getuser,
					"POST", params);

			try {

				success = json.getInt(TAG_SUCCESS);

				if (success == 1) {

					resultArray = json
							.getJSONArray("products");

					// Only the first product is read; testUser carries the server's uid for the id
					// comparison in onPostExecute.
					if (resultArray.length() >= 1) {

						JSONObject product = resultArray.getJSONObject(0);

						upassword = product.getString("users_password");
						uemail = product.getString("users_email");
						String uHint = product.getString("users_hint");

						testUser = new User();

						testUser.setMyName(samplename);
						testUser.setMyPassword(upassword);
						testUser.setMyEmail(uemail);
						testUser.setMyHint(uHint);
						testUser.setMyid(UUID.fromString(product.getString("users_uid")));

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
		protected void onPostExecute(String result) {
			// dismiss the dialog once done

			pDialog.dismiss();

			// Reloads the local account by the trimmed name before deciding what to do with the
			// server answer.
			incUser = UserDB.get(context).getThisUser(samplename);

			if (success == 86) {

				setAlertDialogs();

				connectionErrorDialog.show();

			} else if (resultArray == null || resultArray.length() < 1) {

				// The server has no record for this name, so the local profile is uploaded.
				new addToUserDB().execute();


			} else {

				// The server knows the name: pick the local type-10 copy whose password matches
				// samplepass, with the last match winning when there are several.
				ArrayList<User> tempList = UserDB.get(context).getUsers(incUser.getMyName());
				if (tempList.size() > 1 ) {

					for (int i = 0; i < tempList.size(); i++) {

						User u = tempList.get(i);

						if (u.getUserType() == 10 && u.getMyPassword().equals(samplepass)) {

							incUser =  tempList.get(i);

						}

					}

				} else if (tempList !=null) {

					if (tempList.get(0).getUserType() == 10) {

						incUser = tempList.get(0);

					}
												
					
				} else {

					Toast.makeText(context, "user Not Found", Toast.LENGTH_SHORT);

				}

				// Same name on the server but a different uid means the name belongs to another
				// account, so the change-name dialog lets the user choose a new one. Example:
				// local uid A against server uid B shows the dialog; equal uids end the task with
				// nothing further.
				if (!incUser.getMyid().toString().equals(testUser.getMyid().toString())) {

					
					setAlertDialogs();
					newProfileErrorDialog.show();
				}

			}

		}

	}

	//FETCH USER INFO BACK FROM USER DB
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
		@Override
		protected String doInBackground(String... args) {


			// Building Parameters

			List<NameValuePair> params = new ArrayList<>();

			// Trimmed in place for the post and for the later attemptLogin checks.
			samplename = samplename.trim();

			params.add(new BasicNameValuePair("user_name", samplename));

			JSONObject json = getUserParser.makeHttpRequest(url_user_getuser,
					"POST", params);

			try {

				success = json.getInt(TAG_SUCCESS);

				if (success == 1) {

					resultArray = json
							.getJSONArray("products");

					if (resultArray.length() >= 1) {
						
						Log.d("namefinder", "Ing Two");

						JSONObject product = resultArray.getJSONObject(0);

						upassword = product.getString("users_password");
						uemail = product.getString("users_email");
						String uHint = product.getString("users_hint");

						incUser = new User();

						incUser.setMyName(samplename);
						incUser.setMyPassword(upassword);
						incUser.setMyEmail(uemail);
						incUser.setMyHint(uHint);
						// No id is taken from the server here; attemptLogin uses only the name and
						// password of this record.
						incUser.setMyid(null);	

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
		protected void onPostExecute(String result) {
			// dismiss the dialog once done

			pDialog.dismiss();

			// No record and no connection error means the name is unknown; otherwise a found
			// record goes to attemptLogin and 86 opens the offline dialog.
			if (success != 86 && (resultArray == null || resultArray.length() < 1)) {

				nameNotFoundToast.show();

			} else {

				if(resultArray != null && resultArray.length() > 0){

					attemptLogin();

				}

				if (success == 86) {

					setAlertDialogs();
					connectionErrorDialog.show();

				}

			}

		}

	}

}
