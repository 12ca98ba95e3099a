/*
 * Lets a user set a new password after proving the account with a screen name, email and hint
 * phrase. Text watchers copy each edit field into a String field as it changes, and the two
 * password watchers also run checkPassword to show length and match feedback. The commit button
 * starts fetchUserInfo, which posts the screen name, keeps the hint and email of the first
 * returned row, and then compares them with what was typed. Only when both match does it update
 * the local UserDB copy and start updateUserInfo, which posts the new password and returns to
 * LoginScreenActivity. Both tasks share the success, pDialog and connectErrorBuilder fields, and a
 * success value of 86 shows the connection-error dialog.
 */
package com.tallavex.mdgnetfr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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

public class LostPassActivity extends ActionBarActivity {

	Context context=this;
	JSONParser jsonParser=new JSONParser(context);
	JSONParser jParser=new JSONParser(context);
	/**
	 * The s-prefixed fields and pw1/pw2 mirror the edit fields and stay null until that field is
	 * first edited; uHint and uEmail hold the values fetched from the server.
	 */
	String sName,sEmail,sHint,pw1,pw2,uHint,uEmail;;
	JSONArray rarray;
	boolean connecterror=false;
	Typeface font;
	private View promptView3;
	TextView snFlagText,hintFlagText,pwFlagText;
	private AlertDialog.Builder connectErrorBuilder;
	
	ProgressDialog pDialog;
	/**
	 * Written by whichever task's doInBackground ran last and read in its onPostExecute; if getInt
	 * throws, it keeps its previous value, which starts at 0.
	 */
	int success;

	
	/**
	 * Receives user_name and answers with success and a products array whose first entry carries
	 * users_hint and users_email.
	 */
	private static String url_user_getuser="http://203.0.113.10/mdg_user_getuser.php";
	/**
	 * Receives user_name and user_pass; only the success value of the reply is read.
	 */
	private static String url_user_updatepass="http://203.0.113.10/mdg_users_updateuserinfo.php";

	private static final String TAG_SUCCESS = "success";


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_retsetpw);
		// Cleared so the final comparison in fetchUserInfo never sees values left from an earlier
		// lookup.
		uHint=null;
		uEmail=null;
		
		// font must be set before setAlertDialogs runs, because that method applies it to the
		// dialog's text views.
		font=Typeface.createFromAsset(context.getAssets(),"fonts/bombard.ttf");
		setAlertDialogs();

	
		snFlagText=(TextView)findViewById(R.id.layout_resetpw_nulltv4);
		hintFlagText=(TextView)findViewById(R.id.layout_resetacct_nulltv6);
		pwFlagText=(TextView)findViewById(R.id.layout_resetacct_nulltv9);
		
		snFlagText.setVisibility(View.INVISIBLE);
		hintFlagText.setVisibility(View.INVISIBLE);
	
		
		TextView tv1=(TextView)findViewById(R.id.layout_resetpw_nulltv1);
		TextView tv2=(TextView)findViewById(R.id.layout_resetpw_nulltv2);
		TextView tv3=(TextView)findViewById(R.id.layout_resetpw_nulltv5);
		TextView tv4=(TextView)findViewById(R.id.layout_resetacct_nulltv5b);
		TextView tv5=(TextView)findViewById(R.id.layout_resetacct_nulltv8);
		TextView tv6=(TextView)findViewById(R.id.layout_resetacct_nulltv10);
		
		Typeface labelFont=Typeface.createFromAsset(context.getAssets(),"fonts/bombard.ttf");

		tv3.setTypeface(labelFont);
		tv1.setTypeface(labelFont);
		tv2.setTypeface(labelFont);
		tv4.setTypeface(labelFont);
		tv5.setTypeface(labelFont);
		tv6.setTypeface(labelFont);
		
		
		EditText snET=(EditText)findViewById(R.id.layout_resetpw_et1);
		EditText emailET=(EditText)findViewById(R.id.layout_resetacct_et2);
		EditText hintET=(EditText)findViewById(R.id.layout_resetacct_et3);
		EditText npET=(EditText)findViewById(R.id.layout_resetacct_et10);
		EditText cpET=(EditText)findViewById(R.id.layout_resetacct_et5);
		
		snET.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				sName=s.toString();
			}
			
		});
		
		emailET.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				sEmail=s.toString();
			}
		});
		
		hintET.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				sHint=s.toString();
			}
		});
		
		npET.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				pw1=s.toString();
				// checkPassword runs only once both password fields have been edited, so typing in
				// the first one alone shows no feedback.
				if(pw1!=null && pw2!=null)
				{
					checkPassword();
				}
			}
		});
		
		cpET.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same rule as the first password watcher: pw1 must also be non-null before the
				// check runs.
				pw2=s.toString();
				if(pw1!=null && pw2!=null)
				{
					checkPassword();
				}
				
			}
		});
		
		Button commitButton=(Button)findViewById(R.id.layout_resetpw_btn1);
		commitButton.setTypeface(labelFont);
		commitButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// Non-null only means each field was edited at least once, so a field typed in and
				// then cleared holds an empty string and still passes this check.
				if(sName!=null && sEmail!=null && sHint!=null && pw1!=null && pw2!=null)
				{
					// The lookup always runs first; updateUserInfo is started only from its
					// onPostExecute.
					new fetchUserInfo().execute();
				}
				else
				{
					Toast form=Toast.makeText(context, "Fields Blank", Toast.LENGTH_SHORT);
					form.show();
				}
				
			}
			
		});
	}
	/**
	 * Called from fetchUserInfo's background thread through runOnUiThread, because it changes a
	 * view.
	 */
	private void flagTv()
	{
		snFlagText.setVisibility(View.VISIBLE);
		snFlagText.setText("Screen Name Not Found");
		snFlagText.setTextColor(Color.RED);
	}
	/**
	 * For example, "abc12" in both fields shows the six-character message, because the length is
	 * checked before equality. "secret1" and "secret2" show the red mismatch text, and identical
	 * strings of six or more characters show white "Passwords Match".
	 */
	private void checkPassword()
	{
		if(pw1!=null && pw2!=null)
		{
			if(pw1.length()>=6 && pw2.length()>=6)
			{
				if(pw1.equals(pw2))
				{
					pwFlagText.setVisibility(View.VISIBLE);
					pwFlagText.setText("Passwords Match");
					pwFlagText.setTextColor(Color.WHITE);
				}
				else
				{
					pwFlagText.setVisibility(View.VISIBLE);
					pwFlagText.setText("Passwords Do Not Match");
					pwFlagText.setTextColor(Color.RED);
				}
			}
			else
			{
				pwFlagText.setVisibility(View.VISIBLE);
				pwFlagText.setText("Passwords Must Be At Least 6 Characters");
				pwFlagText.setTextColor(Color.RED);
			}
		}
		
	}
	
/**
 * Builds the connection-error dialog once; both tasks show it later whenever success equals 86.
 */
private void setAlertDialogs()
{
	LayoutInflater li0=LayoutInflater.from(context);
	promptView3=li0.inflate(R.layout.alert_dialog_simple,null);
	TextView tv1=(TextView)promptView3.findViewById(R.id.alert_dialog_simple_tv1);
	tv1.setText("It Appears your Device is Having trouble connecting to the network. \n Please Press Continue to log Into Offline Mode ");
	tv1.setTypeface(font);
	connectErrorBuilder=new AlertDialog.Builder(context);
	connectErrorBuilder.setView(promptView3);
	View titleView=li0.inflate(R.layout.alert_title_layout,null);
	TextView tv2=(TextView)titleView.findViewById(R.id.alert_title_tv1);
	tv2.setText("Error Connecting");
	tv2.setTypeface(font);
	connectErrorBuilder.setCustomTitle(titleView);
	connectErrorBuilder.setTitle("Connection Error");
	connectErrorBuilder.setCancelable(false)
	.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
		// Continue only opens LoginScreenActivity. The dialog cannot be dismissed any other way
		// because it is set as not cancelable.
		public void onClick(DialogInterface dialog, int id) {
			Intent intent=new Intent(context,LoginScreenActivity.class);
			startActivity(intent);
		}
	});
}

/**
 * Second step of the reset. It runs only after fetchUserInfo has confirmed the email and hint, and
 * at that point pw1 already equals pw2.
 */
class updateUserInfo extends AsyncTask<String, String, String>
{

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog=new ProgressDialog(context);
		pDialog.setMessage("Updating User Info, Please Wait..");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();
	}

	@Override
	protected String doInBackground(String... args) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_name", sName));
		params.add(new BasicNameValuePair("user_pass", pw2));

		JSONObject json = jParser.makeHttpRequest(url_user_updatepass, "POST",
				params);

		try {
			// If the reply lacks success or cannot be parsed, success keeps the value left by
			// fetchUserInfo, which was not 86 when this task was started.
			success = json.getInt(TAG_SUCCESS);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	protected void onPostExecute(String file_url) {
		pDialog.dismiss();
		// Any value other than 86, including a failed update reply, leads on to the login screen.
		if(success==86)
		{
			connectErrorBuilder.show();		
		}
		else
		{
			Intent intent = new Intent(context,LoginScreenActivity.class);
			startActivity(intent);
		}
	}
}

	/**
	 * First step of the reset. It fetches the stored hint and email for sName and decides in
	 * onPostExecute whether the password may be changed.
	 */
	class fetchUserInfo extends AsyncTask<String, String, String>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog=new ProgressDialog(context);
			pDialog.setMessage("Fetching Titles, Please Wait..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("user_name", sName));
			// Clears results from any earlier press so a failed lookup cannot reuse old hint and
			// email values.
			rarray=null; uHint=null; uEmail=null;
			
			JSONObject json = jParser.makeHttpRequest(url_user_getuser, "POST",
					params);

			try {
				// Checking for SUCCESS TAG
				success = json.getInt("success");

				// Any success value other than 1 skips parsing, so uEmail and uHint stay null.
				if (success == 1) {
					// products found
					// Getting Array of Products
					rarray = json.getJSONArray("products");
					
					if(rarray.length()<1 || rarray==null)
					{
						// doInBackground runs off the UI thread, so the view change is posted to
						// it.
						runOnUiThread(new Runnable() {
							public void run() {
								flagTv();
							}
						});
					}
					
					if(rarray.length()>=1) {
						Log.d("namefinder","Ing Two");
						// Only the first matching row is used; any further rows are ignored.
						JSONObject c = rarray.getJSONObject(0);

						// Storing each json item in variable
						uHint=c.getString("users_hint");
						uEmail=c.getString("users_email");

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
			// dismiss the dialog after getting all products
			pDialog.dismiss();
			
			// With any other non-1 result, uEmail is still null, so the email test below fails and
			// the user sees the email toast.
			if(success==86)
			{
				connectErrorBuilder.show();		
			}
			else if(sEmail.equals(uEmail)==false)
			{
				Toast.makeText(context, "Emails is Inocrrect", Toast.LENGTH_SHORT).show();
			}
			else if(sHint.equals(uHint)==false)
			{
				hintFlagText.setVisibility(View.VISIBLE);
				hintFlagText.setText("Incorrect Hint Passphrase");
				hintFlagText.setTextColor(Color.RED);
			}
			else if(uEmail.equals(sEmail) && uHint.equals(sHint) && pw1.equals(pw2) && rarray.length()>0)
			{
				// The local copy is changed and saved only when this screen name is stored on the
				// device; the server update below runs either way.
				if(UserDB.get(context).getThisUser(sName)!=null)
				{
					User user=UserDB.get(context).getThisUser(sName);
					user.setMyPassword(pw1);
					UserDB.get(context).saveList();
				}
				
				new updateUserInfo().execute();
			}
		}
	}
}
