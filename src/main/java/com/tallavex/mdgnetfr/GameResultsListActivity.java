/*
 * Shows the end-of-game results. It reads counts, score and names from the launching intent and
 * passes them to GameResultsListFragment. Both the button and the back key run the updateUser
 * task, which posts the current user's record to the server and then opens HighScoreActivity. In
 * offline mode the local user list is saved first. logIntent is shared: the task assigns it and
 * then either starts it directly or shows the interstitial ad, whose close listener starts it.
 */
package com.tallavex.mdgnetfr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GameResultsListActivity extends ActionBarActivity{
	User u;
	String winCon;
	InterstitialAd myAd;
	Context context = this;
	JSONParser jsonParser = new JSONParser(context);
	int crossnum;
	MediaPlayer click;
	int squarenum;
	int tridnum;
	int boxnum;
	String sname;
	int gamescore;
	 private AlertDialog.Builder connectErrorBuilder;
	Typeface typeface;
	private View promptView3;
	Intent logIntent;
	 ProgressDialog pDialog;
	 /**
	  * Written by the background thread and read in onPostExecute. It keeps its previous value
	  * when a reply cannot be parsed.
	  */
	 int success;
	 boolean connecterror = false;
	    private static final String URL_UPDATE_USER = "http://203.0.113.10/mdg_user_updateuser.php";
	 	// Tag for success
		private static final String TAG_SUCCESS = "success";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this line
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/bombard.ttf");
		setContentView(R.layout.activity_fragment2);
		myAd = new InterstitialAd(this);
		myAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		// onAdClosed relies on onPostExecute having assigned logIntent before it calls show.
		myAd.setAdListener(new AdListener() {
			
			@Override
			public void onAdClosed() {
			
			startActivity(logIntent);
			}
			
			
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		myAd.loadAd(adRequest);
		// Must come after the font is loaded at the top of onCreate, because the dialog views use
		// it.
		setAlertDialogs();
		// These extras are cast and unboxed to int, so if one is missing the unboxing throws
		// NullPointerException. The caller must always supply them.
		crossnum = (Integer) getIntent().getSerializableExtra("crossid");
		squarenum = (Integer) getIntent().getSerializableExtra("Squarid");
		tridnum = (Integer) getIntent().getSerializableExtra("trid");
		boxnum = (Integer) getIntent().getSerializableExtra("boxid");
		sname = ((String) getIntent().getSerializableExtra("username"));
		String tname;
		// RPNUM and WINCON are optional, and the literal string "NULL" stands in when either is
		// absent.
		if(((String) getIntent().getSerializableExtra("RPNUM"))!=null){
			tname =  ((String) getIntent().getSerializableExtra("RPNUM"));
		}else{
			tname = "NULL";
		}
		click = MediaPlayer.create(context, R.raw.click);
		// A released player cannot be played again, so after each playback the player is freed and
		// a fresh one is created for the next click.
		click.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer arg0) {
				click.reset();
				click.release();

				click = MediaPlayer.create(context,R.raw.click);
			
			}
		});
	
		gamescore = (Integer) getIntent().getSerializableExtra("tscore");
		// The user is looked up by name, and both the button and the task read its fields later.
		u = UserDB.get(context).getThisUser(sname);
		if(((String) getIntent().getSerializableExtra("WINCON"))!=null){
			winCon =  ((String) getIntent().getSerializableExtra("WINCON"));
		}else{
			winCon = "NULL";
		}
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
		
		
		if(fragment == null){
			
			fragment = new GameResultsListFragment(); 
			fragment = GameResultsListFragment.newInstance(boxnum, crossnum, gamescore, squarenum, tridnum,sname,  winCon, tname);
			fm.beginTransaction()
			.add(R.id.fragmentContainer, fragment )
			.commit();
		}
		Typeface bombard = Typeface.createFromAsset(context.getAssets(), "fonts/bombard.ttf");
		Button button = (Button) findViewById(R.id.fragcontainer_button);
		button.setBackgroundResource(R.drawable.d2button_shadowed_red);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			 {
				if(u.isSoundOff()){click.start();}
				// Both branches run the upload. Offline mode also saves the local user list before
				// it starts.
				if(TopMenuActivity.TAG_ONLINEMODE.equals("true")){
				new updateUser().execute();
				}else{
					UserDB.get(context).saveList();
					new updateUser().execute();
				}
				

			}
		});
		button.setTypeface(bombard);
		
	
	}
	/**
	 * Runs the same upload as the button but without the click sound. super is not called, so the
	 * activity stays open until the task navigates away.
	 */
	public void onBackPressed(){
		GameResultsListFragment.backPressed();
		if(TopMenuActivity.TAG_ONLINEMODE.equals("true")){
		new updateUser().execute();
		}else{
		UserDB.get(context).saveList();
		new updateUser().execute();
		}
	}
	 /**
	  * Only builds the connection-error dialog. onPostExecute shows it when the server reply
	  * carries success 86, and Continue opens LoginScreenActivity. The dialog cannot be cancelled.
	  */
	 private void setAlertDialogs(){
	    	 LayoutInflater li = LayoutInflater.from(context);
	    	 promptView3 = li.inflate(R.layout.alert_dialog_simple, null);
	    	 TextView tv1 = (TextView) promptView3.findViewById(R.id.alert_dialog_simple_tv1);
	    	 tv1.setText("It Appears your Device is Having trouble connecting to the network. \n Please Press Continue to log Into Offline Mode ");
	    	 tv1.setTypeface(typeface);
	          connectErrorBuilder = new AlertDialog.Builder(context);
	          connectErrorBuilder.setView(promptView3);
	          View title = li.inflate(R.layout.alert_title_layout, null);
	          TextView tv2 = (TextView) title.findViewById(R.id.alert_title_tv1);
	          tv2.setText("Error Connecting");
	          tv2.setTypeface(typeface);
	          connectErrorBuilder.setCustomTitle(title);
	          
	          connectErrorBuilder.setTitle("Connection Error");
	          connectErrorBuilder
	                  .setCancelable(false)
	                  .setPositiveButton("Continue",
	                          new DialogInterface.OnClickListener() {
	                              public void onClick(DialogInterface dialog,int id) {

	                      			Intent intent = new Intent(context, LoginScreenActivity.class);
	                      			startActivity(intent);

	                            
	                              }
	                          });
	        
	    	 
	     }
	 /**
	  * onPreExecute shows a non-cancelable progress dialog on the UI thread. doInBackground posts
	  * the user fields and reads the reply. onPostExecute closes the dialog and navigates.
	  */
	 class updateUser extends AsyncTask<String, String, String> {

		
		 @Override
		 protected void onPreExecute() {
			 super.onPreExecute();
		 
			 pDialog = new ProgressDialog(context);
			 pDialog.setMessage("Updating User Info, Please Wait..");
			 pDialog.setIndeterminate(false);
			 pDialog.setCancelable(false);
			 pDialog.show();
		 }

		 @Override
		 protected String doInBackground(String... args) {

			 List<NameValuePair> params = new ArrayList<NameValuePair>();
			 // Numeric fields are sent as decimal strings, and the user id is sent as its string
			 // form.
			 params.add(new BasicNameValuePair("user_uidname", u.getMyid().toString()));
			 params.add(new BasicNameValuePair("user_password", u.getMyPassword()));
			 params.add(new BasicNameValuePair("user_name", u.getMyName()));
			 params.add(new BasicNameValuePair("user_hint", u.getMyHint()));
			 params.add(new BasicNameValuePair("user_email", u.getMyEmail()));
			 params.add(new BasicNameValuePair("user_coins", String.valueOf(u.getMyCoins())));
			 params.add(new BasicNameValuePair("user_type", String.valueOf(u.getUserType())));
			 params.add(new BasicNameValuePair("user_userlvl", String.valueOf(u.getUserLvl())));
			 params.add(new BasicNameValuePair("user_maxxp", String.valueOf(u.getMaxXP())));
			 params.add(new BasicNameValuePair("user_currentxp", String.valueOf(u.getCurrentXP())));
			 params.add(new BasicNameValuePair("user_login", u.getLastLogin()));
		
			 // getting JSON Object
			 JSONObject json = new JSONParser(context).makeHttpRequest(URL_UPDATE_USER,
					 "POST", params);

			 // check for success tag
			 try {
				 success = json.getInt(TAG_SUCCESS);

				 // A reply of 1 saves the local user list.
				 if (success == 1) {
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
		 protected void onPostExecute(String file_url) {
		 
			 // dismiss the dialog once done
			 pDialog.dismiss();
			 // After this dialog is shown, the code below still goes on to the high score screen.
			 if(success==86){
				 connectErrorBuilder.show();
			 }
			 
			 logIntent = new Intent(context,HighScoreActivity.class);
				logIntent.putExtra("username", u.getMyName());
				// The score comes from the fragment's static sendScore, not from the tscore extra
				// read in onCreate.
				logIntent.putExtra("tscore", GameResultsListFragment.sendScore);
				// If an ad is ready it is shown and its close listener starts logIntent. Otherwise
				// logIntent is started at once.
				if (myAd.isLoaded()) {
			        myAd.show();
			    } else {
			    	startActivity(logIntent);    
			    }
			 }
		
		 }
}
