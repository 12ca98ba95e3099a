/*
 * Shows the results screen for a finished game and then moves the player on to the high-score
 * screen. onCreate reads the game's numbers and the user name from the intent, loads that user
 * from UserDB and puts a GameResultsListFragment built from those values into the container. The
 * button and the back key both lead on: offline, the user is saved locally and HighScoreActivity
 * starts at once. Online, the updateUser task first posts the user's fields to the server and only
 * moves on when the reply's success value is 1.
 */
package com.tallavex.mdgfinal;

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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GameResultsListActivity extends ActionBarActivity {

	String winCon;
	int success;
	MediaPlayer click;
	private static final String TAG_SUCCESS = "success";
	
	User currentUser;
	
	int crossnum;
	int squarenum;
	String sname ;
	int boxnum;
	int tridnum;
	int gamescore;
	
	boolean connecterror = false;
	
	private AlertDialog.Builder connectionErrorBuilder;
    Typeface typeface;
	Context context = this;
	ProgressDialog pDialog ;
	
	/**
	 * Built during construction, where context already refers to this activity.
	 */
	JSONParser jsonParser = new JSONParser(context);
    
	private static final String URL_UPDATE_USER = "http://203.0.113.10/mdg_user_updateuser.php";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/bombard.ttf");
		setContentView (R.layout.activity_fragment2);
		
		// Runs after the font has loaded, because the dialog's text views take the typeface field.
		setAlertDialogs();
		

		// Each numeric extra is cast to Integer and unboxed, so an intent without crossid,
		// Squarid, trid, boxid or tscore fails here.
		crossnum = (Integer) getIntent().getSerializableExtra("crossid");
		squarenum = (Integer) getIntent().getSerializableExtra("Squarid");
		tridnum = (Integer) getIntent().getSerializableExtra("trid");
		boxnum = (Integer) getIntent().getSerializableExtra("boxid");
		sname = (String) getIntent().getSerializableExtra("username");
		String tname; 
		
		// An absent RPNUM becomes the string "NULL" instead of null, and WINCON below is treated
		// the same way before both go to the fragment.
		if(((String) getIntent().getSerializableExtra("RPNUM")!=null)){
			tname = (String) getIntent().getSerializableExtra("RPNUM");
		}else{
			tname="NULL";
		}
		
		click = MediaPlayer.create(context, R.raw.click);
		// When a playback ends, the player is reset, released and replaced with a fresh one, so
		// the next click can play the sound again.
		click.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			        @Override
			        public void onCompletion(MediaPlayer mp) {
			            click.reset();
			            click.release();
			            click = MediaPlayer.create(context,R.raw.click);
			        }
			    });  
		
		gamescore = (Integer) getIntent().getSerializableExtra("tscore");
		
		currentUser = UserDB.get(context).getThisUser(sname);
		
		if(((String) getIntent().getSerializableExtra("WINCON")!=null)){
			winCon = (String) getIntent().getSerializableExtra("WINCON");
		}else{
			winCon="NULL";
		}
		

		FragmentManager fm = this.getSupportFragmentManager ();
		Fragment fragment = fm.findFragmentById (R.id.fragmentContainer);
		// A fragment that is already in the container, for example after the activity is
		// recreated, is kept instead of being added a second time.
		if (fragment == null) {
			fragment = new GameResultsListFragment ();
			fragment = GameResultsListFragment.newInstance(boxnum, crossnum, gamescore,squarenum,tridnum,sname,winCon,tname);
		 	fm.beginTransaction ().add (R.id.fragmentContainer, fragment).commit ();
		}
		
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/bombard.ttf");
		
		Button b = (Button) findViewById(R.id.fragcontainer_button);
		b.setBackgroundResource(R.drawable.d2button_shadowed_red);
		
		b.setOnClickListener(new View.OnClickListener() {
	           @Override
	           public void onClick(View v) {
	           
	        	   // The click plays only when isSoundOff() returns true.
	        	   if(currentUser.isSoundOff()){
	        		   click.start();
	        	   }

	        	   if(TopMenuActivity.TAG_ONLINEMODE.equals("true")){
	             	   new updateUser().execute();
	              	}else{
	            	   UserDB.get(context).saveList();
	            	   
	            	   Intent i = new Intent(context, HighScoreActivity.class);
	            	   i.putExtra("username", currentUser.getMyName());
	            	   i.putExtra("tscore", GameResultsListFragment.sendScore);
	                   startActivity(i);
	               }
	           }
	    });
		b.setTypeface(typeface);
	}
	
	@Override
	public void onBackPressed() {
		// online, the update's progress dialog still needs this screen
		if(!TopMenuActivity.TAG_ONLINEMODE.equals("true")) super.onBackPressed();
		
		// The fragment is told about the back press in both modes. Offline, super.onBackPressed
		// has already finished this activity before the save and the new screen start.
		GameResultsListFragment.backPressed();
		
	  	  if(TopMenuActivity.TAG_ONLINEMODE.equals("true")){
	 		   new updateUser().execute();
	 		   
	 		   
	 		   
	 	   }else{
	 		   UserDB.get(context).saveList();
	 		   
	 		  Intent i = new Intent(context, HighScoreActivity.class);
	       	   i.putExtra("username", currentUser.getMyName());
	       	   i.putExtra("tscore", GameResultsListFragment.sendScore);
	              startActivity(i);
	 	   }
		
        

	}
	
////////////////////////////////ALERT DIALOG/////////////////////////
	
	private View promptView3;
	 /**
	  * Builds the connection-error dialog once and stores it, so onPostExecute can show it later.
	  * The dialog cannot be cancelled, and its Continue button is the only way out.
	  */
	 private void setAlertDialogs() {
		 
			LayoutInflater inflater = LayoutInflater.from(context);
			promptView3 = inflater.inflate(R.layout.alert_dialog_simple, null);
			TextView tv = (TextView) promptView3.findViewById(R.id.alert_dialog_simple_tv1);
			tv.setText("It Appears your Device is Having trouble connecting to the network. \n Please Press Continue to log Into Offline Mode ");
			tv.setTypeface(typeface);
			
			connectionErrorBuilder = new AlertDialog.Builder(context);
			connectionErrorBuilder.setView(promptView3);
			
			
			View v = inflater.inflate(R.layout.alert_title_layout, null);
			TextView text = (TextView) v.findViewById(R.id.alert_title_tv1);
			 text.setText("Error Connecting");
			 text.setTypeface(typeface);
			
			connectionErrorBuilder.setCustomTitle(v);
			
			connectionErrorBuilder.setTitle("Connection Error");
	  		connectionErrorBuilder
			.setCancelable(false)
			.setPositiveButton("Continue",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					
					  	 // Continue sends the player to LoginScreenActivity.
					  	 Intent intent = new Intent(context,LoginScreenActivity.class);
						 startActivity(intent);
						 
				}
			  });	
		}
	 
	 /**
	  * Posts the current user's fields to URL_UPDATE_USER while a progress dialog that cannot be
	  * cancelled blocks the screen. The reply's success value is kept in the activity's field, so
	  * onPostExecute can decide whether to show the error dialog.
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
   				   // The id and all the numeric fields are sent as strings, with the numbers
   				   // converted through String.valueOf.
   				   params.add(new BasicNameValuePair("user_uidname", currentUser.getMyid().toString()));
	
   				   params.add(new BasicNameValuePair("user_password", currentUser.getMyPassword()));
   				   params.add(new BasicNameValuePair("user_name", currentUser.getMyName()));
	               params.add(new BasicNameValuePair("user_hint", currentUser.getMyHint()));
	               params.add(new BasicNameValuePair("user_email", currentUser.getMyEmail()));
	               params.add(new BasicNameValuePair("user_coins", String.valueOf(currentUser.getMyCoins())));
	               params.add(new BasicNameValuePair("user_type", String.valueOf(currentUser.getUserType())));
	               params.add(new BasicNameValuePair("user_userlvl", String.valueOf(currentUser.getUserLvl())));
	               params.add(new BasicNameValuePair("user_maxxp", String.valueOf(currentUser.getMaxXP())));
	               params.add(new BasicNameValuePair("user_currentxp", String.valueOf(currentUser.getCurrentXP())));
	               params.add(new BasicNameValuePair("user_login", currentUser.getLastLogin()));
			
   		    	JSONObject json = new JSONParser(context).makeHttpRequest(URL_UPDATE_USER, "POST", params);
   		    	
   		    	  try {
   		              success = json.getInt(TAG_SUCCESS);
   		              
   		              // Only on a success value of 1 is the user saved locally and the high-score
   		              // screen started. Any other value leaves the player here once the dialog
   		              // closes.
   		              if (success == 1) {
   		            	  
   		            	UserDB.get(context).saveList();
   		            	   
   		                Intent i = new Intent(context, HighScoreActivity.class);
		            	i.putExtra("username", currentUser.getMyName());
		            	i.putExtra("tscore", GameResultsListFragment.sendScore);
					    startActivity(i);
   		              }
   		              
   		          } catch (JSONException e) {
   		              
   		              // A reply without a readable success value is only logged, and success keeps
   		              // whatever value it held before.
   		              e.printStackTrace();
   		              
   		          }

   		        return null;
   		    }


      		 
   		    @Override
   		    protected void onPostExecute(String file_url) {


   		        
   		         // The progress dialog is always dismissed first. The connection-error dialog then
   		         // appears only when success is exactly 86.
   		         pDialog.dismiss();
   		         
   		         if(success==86){
   		     		
   		     		connectionErrorBuilder.show();

   		     	}
   		      
   		     }
   		}
	
	
}
