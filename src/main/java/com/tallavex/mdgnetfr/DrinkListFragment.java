/*
 * Shows a list of drinks fetched from a remote endpoint, stores them in the local DrinksDB, and
 * filters them to drinks with an official level of 2 or more plus the current user's own drinks.
 * Tapping a row opens a dialog with the drink's name and detail. The add-drink menu item opens a
 * dialog that checks field lengths, then a confirm dialog that stamps the drink and starts
 * addDrinktoDB. On success that task deducts 5 coins, then chains updateUser, which pushes the
 * user record and returns to TopMenuActivity, possibly after an interstitial ad. The three
 * AsyncTasks share the pDialog, success and newDrink fields.
 */
package com.tallavex.mdgnetfr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrinkListFragment extends ListFragment{

	
	/**
	 * Filtered list behind the adapter, replaced after each fetch; DrinkAdapter.getView reads rows
	 * from this field rather than from the adapter's own copy.
	 */
	ArrayList<Drink> drinkList = new ArrayList<Drink>();
	JSONParser jParser = new JSONParser(getActivity());
	private ProgressDialog pDialog;
	private final String URL_GET_DRINKS = "http://203.0.113.10/mdg_drinks_getdrinks.php";
	JSONArray oDrinks;
	String username;
	/**
	 * Static copy of the username that onCreate reads from the launching intent.
	 */
	public static String userName;
private final String url_add_drink = "http://203.0.113.10/mdg_drinks_adddrink.php";
private static final String URL_UPDATE_USER = "http://203.0.113.10/mdg_user_updateuser.php";
private static final String TAG_SUCCESS = "success";
/**
 * Drink number taken from TopMenuActivity; it is sent as ddrinknum when fetching and stamped as
 * the medtype on every drink the user submits.
 */
private static final int TAG_MEDTYPE = TopMenuActivity.KEY_DRINKNUM;
/**
 * Drink currently shown or being edited: the text watchers write into it, the info dialog reads it
 * and addDrinktoDB posts it.
 */
Drink newDrink;
/**
 * Status from the last response that any task parsed; it is not reset between tasks, and every
 * onPostExecute branches on it.
 */
int success;
private MediaPlayer click;
/**
 * Static so that the static backPressed can play it.
 */
private static MediaPlayer bClick;
InterstitialAd myAd;
	Typeface font;
	/**
	 * Target for the ad listener's onAdClosed; updateUser sets it before it shows the ad.
	 */
	Intent logIntent;
	User u;
/**
 * Cached once in onCreate for backPressed; the other click handlers query u.isSoundOff() each time
 * instead.
 */
private static boolean soundOff;
	AlertDialog.Builder submitDrinkBuilder;
	DrinkAdapter dAdapt;
	static View promptView1;
	static View promptView2;
	static View promptView3;
	private View promptView4;
	AlertDialog.Builder addDrinkBuilder;
	AlertDialog.Builder drinkInfoBuilder;
	boolean connecterror = false;
	private AlertDialog.Builder connectErrorBuilder;

	public void onCreate(Bundle b){
		super.onCreate(b);
		// The username must arrive in the intent before the user lookup below, which depends on
		// it.
		username = (String) getActivity().getIntent().getSerializableExtra("username");
	    userName = username;
		myAd = new InterstitialAd(getActivity());
		myAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		// When the interstitial closes, the intent prepared by updateUser is started and this
		// activity finishes, so the ad stands in for the direct navigation.
		myAd.setAdListener(new AdListener(){
		    @Override
			public void onAdClosed(){
				startActivity(logIntent);
				getActivity().finish();			
			}
		});
		AdRequest adRequest  = new AdRequest.Builder().build();
		myAd.loadAd(adRequest);
		font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
		u = UserDB.get(getActivity()).getThisUser(username);
		setHasOptionsMenu(true);	
		// Needs font and u to be set first, because the dialogs apply the font and display the
		// coin balance.
		setAlertDialogs();
		click = MediaPlayer.create(getActivity(), R.raw.click);
		// After each play the player is released and recreated, so the sound can play again.
		click.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer clip){
				click.reset();
				click.release();
				click = MediaPlayer.create(getActivity(), R.raw.click);
			}
		});
		bClick = MediaPlayer.create(getActivity(), R.raw.backlclick);
		bClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer clip){
				bClick.reset();
				bClick.release();
				// Recreating needs a live activity; once detached, bClick is left released.
				if(getActivity() != null){
				bClick = MediaPlayer.create(getActivity(), R.raw.backlclick);
			} 
			}
		});
		soundOff = u.isSoundOff();
		// The fetch starts as soon as the fragment is created, so a progress dialog covers the
		// empty list.
		new fetchOnlineList().execute();	
		
	}
	
	/**
	 * Static so it can be called without a fragment reference; it uses the cached soundOff flag
	 * and the static bClick player.
	 */
	public static void backPressed(){
		if(!soundOff){
			bClick.start();
			}
	}
	
	public void onListItemClick(ListView l, View v, int index, long id){
		super.onListItemClick(l, v, index, id);
		if(!u.isSoundOff()){
			// Replaces the player with a fresh one before starting, so the click plays from the
			// beginning even if an earlier click is still sounding.
			click.stop();
			click.release();
			click = MediaPlayer.create(getActivity(), R.raw.click);
			click.start();
		}
		// The index matches drinkList because the adapter was built from that same list.
		newDrink = drinkList.get(index);
		// The info dialog is rebuilt on every tap, so it always shows the drink that was just
		// selected.
		setDDisplay();
		drinkInfoBuilder.show();
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnval = true;
		int id = item.getItemId();
		if (id == R.id.menu_add_drink) {
			if(!u.isSoundOff()){
				click.stop();
				click.release();
				click = MediaPlayer.create(getActivity(), R.raw.click);
				click.start();
			}
			// A fresh Drink and rebuilt dialogs give empty input fields and a submit dialog that
			// shows the current coin balance.
			newDrink = new Drink();
			setAlertDialogs();
			addDrinkBuilder.show();
		} else if (id == R.id.menu_refresh_drinks) {
			new fetchOnlineList().execute();
		}
		else {
			returnval = super.onOptionsItemSelected(item);
		}
		return returnval;	
	}

	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		// The menu is inflated from the activity's inflater rather than the one passed in.
		MenuInflater inflater2 = getActivity().getMenuInflater();
		inflater2.inflate(R.menu.main2, menu);
		super.onCreateOptionsMenu(menu, inflater2);
	}	
	
	private void setDDisplay(){
		// The guard keeps the getters below from running on null when nothing has been selected
		// yet.
		if(newDrink == null){
			newDrink = new Drink();
		}
		promptView3 = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_2textview, null);
		TextView t1 = (TextView) promptView3.findViewById(R.id.alert_dialog_2tv_tv1);
		TextView t2 = (TextView) promptView3.findViewById(R.id.alert_dialog_2tv_tv2);
		Typeface font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
		t1.setTypeface(font1);
		t2.setTypeface(font1);
		t2.setTextSize(30);
		t1.setTextSize(30);
		t1.setText(newDrink.getdName());
		t2.setText(newDrink.getdDetail());
		drinkInfoBuilder = new AlertDialog.Builder(getActivity());
		drinkInfoBuilder.setView(promptView3);
		drinkInfoBuilder
		.setCancelable(false)
		.setNegativeButton("Done",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						if(!u.isSoundOff()){
							click.stop();
							click.release();
							click = MediaPlayer.create(getActivity(), R.raw.click);
							click.start();
						}
						dialog.cancel();
					}
				});		
}
	/**
	 * Builds three dialog builders: the connection-error prompt, the submit confirmation and the
	 * add-drink form. Later code only calls show() on them.
	 */
	private void setAlertDialogs(){
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		promptView4 = inflater.inflate(R.layout.alert_dialog_simple, null);
		TextView t2 = (TextView) promptView4.findViewById(R.id.alert_dialog_simple_tv1);
		t2.setText("It Appears your Device is Having trouble connecting to the network. \n Please Press Continue to log Into Offline Mode ");
	    t2.setTypeface(font);
		connectErrorBuilder = new AlertDialog.Builder(getActivity());
		connectErrorBuilder.setView(promptView4);
		View v3 = inflater.inflate(R.layout.alert_title_layout, null);
		TextView t3 = (TextView) v3.findViewById(R.id.alert_title_tv1);
		t3.setText("Error Connecting");
		t3.setTypeface(font);
		connectErrorBuilder.setCustomTitle(v3);
		connectErrorBuilder.setTitle("Connection Error");
		connectErrorBuilder.setCancelable(false)
		.setPositiveButton("Continue", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface v, int id){
				// A local intent, separate from the logIntent field, opens LoginScreenActivity;
				// the current activity is not finished here.
				Intent logIntent = new Intent(getActivity(), LoginScreenActivity.class);
				startActivity(logIntent);
			}
		});
		LayoutInflater li = LayoutInflater.from(getActivity());
		promptView1 = li.inflate(R.layout.alert_dialog_simple, null);
		TextView t1 = (TextView) promptView1.findViewById(R.id.alert_dialog_simple_tv1);
		// The balance is shown minus the 5-coin cost; with 12 coins the text reads "You Will Have
		// 7 credits after". The 250 xp is only display text here.
		t1.setText("You Will Have " + String.valueOf((u.getMyCoins()-5)) + " credits after.\r\n (Reward: " + String.valueOf(250) + " xp if accepted)");
		submitDrinkBuilder = new AlertDialog.Builder(getActivity());
		submitDrinkBuilder.setView(promptView1);
		View v1 = li.inflate(R.layout.alert_title_layout, null);
		TextView t4 = (TextView) v1.findViewById(R.id.alert_title_tv1);
		t4.setText("Submit This Drink?");
		t4.setTypeface(font);
		submitDrinkBuilder.setCustomTitle(v1);
		submitDrinkBuilder.setTitle("Submit This Drink?");
		submitDrinkBuilder.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if(!u.isSoundOff()){
					click.stop();
					click.release();
					click = MediaPlayer.create(getActivity(), R.raw.click);
					click.start();
				}
				// Every submission is stamped official 1, which the adapter draws with the
				// unofficial background, plus this screen's medtype, the current time in
				// milliseconds and the user's name.
				newDrink.setOfficial(1);
				newDrink.setMedtype(TAG_MEDTYPE);
				Date d = new Date();
				newDrink.setMyDate(d.getTime());
				newDrink.setMyUser(u.getMyName());
				new addDrinktoDB().execute();
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface v, int id){
				if(!u.isSoundOff()){
					click.stop();
					click.release();
					click = MediaPlayer.create(getActivity(), R.raw.click);
					click.start();
				}
				v.cancel();
			}
		});		

		promptView2 = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_adddrink, null);
		final TextView count1 = (TextView) promptView2.findViewById(R.id.alert_dialog_tv2);
		final TextView count2 = (TextView) promptView2.findViewById(R.id.alert_dialog_tv3);
		EditText a1 = (EditText) promptView2.findViewById(R.id.alert_dialog_et1);
		EditText a2 = (EditText) promptView2.findViewById(R.id.alert_dialog_et2);
		a1.setTypeface(font);
		a2.setTypeface(font);
		// The watchers write into newDrink, so it must exist before any text is typed.
		if(newDrink == null){
			newDrink = new Drink();
		}
		a1.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Each change copies the whole field into newDrink and updates the counter, so the
				// drink always matches what is on screen.
				newDrink.setdName(s.toString());
				count1.setText(String.valueOf(s.toString().length()) + "/50");
			}

			@Override
			public void afterTextChanged(Editable s) {
 			}});
		a2.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				newDrink.setdDetail(s.toString());
				count2.setText(String.valueOf(s.toString().length()) + "/400");
			}
			@Override
			public void afterTextChanged(Editable s) {
 			}});
		addDrinkBuilder = new AlertDialog.Builder(getActivity());
		addDrinkBuilder.setView(promptView2);
		addDrinkBuilder
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								if(!u.isSoundOff()){
									click.stop();
									click.release();
									click = MediaPlayer.create(getActivity(), R.raw.click);
									click.start();
								}
								// Accepts a name of 1 to 50 characters and a detail of 1 to 400
								// characters. For example, a 51-character name gives the toast and
								// the submit dialog is not shown. The add dialog closes in both
								// cases.
								if(newDrink.getdName() == null || newDrink.getdDetail() == null || newDrink.getdName().length() > 50 || newDrink.getdDetail().length() > 400 || 
										newDrink.getdName().length() <= 0 || newDrink.getdDetail().length() <= 0){
									Toast.makeText(getActivity(), "Drink Parameters Do Not Match", Toast.LENGTH_SHORT).show();
								} else {
								submitDrinkBuilder.show();
								}
							}
						})		
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								if(!u.isSoundOff()){
									click.stop();
									click.release();
									click = MediaPlayer.create(getActivity(), R.raw.click);
									click.start();
								}
								dialog.cancel();
							}
						});
}
	
	/**
	 * Keeps every drink with official level 2 or more, and keeps lower levels only when the
	 * drink's user matches the current user's name. For example, an official-1 drink by another
	 * user is dropped.
	 */
	private ArrayList<Drink> pareList(ArrayList<Drink> inc){
		ArrayList<Drink> newList = new ArrayList<Drink>();
		for(int i = 0; i < inc.size(); i++){
			if(inc.get(i).getOfficial() >=2){
				newList.add(inc.get(i));
			} else {
				if(inc.get(i).getMyUser().equals(u.getMyName())){
					newList.add(inc.get(i));
				}
			}
		}
		return newList;
	}
	/**
	 * Fetches this screen's drinks and adds each one to DrinksDB. onPostExecute then lists
	 * everything DrinksDB holds, so drinks from earlier loads appear too.
	 */
	class fetchOnlineList extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog cannot be cancelled, so the screen stays blocked until
			// onPostExecute dismisses it.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Fetching Drink List, Please Wait..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ddrinknum", String.valueOf(TAG_MEDTYPE)));

			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(URL_GET_DRINKS, "POST",
					params);

			try {
				 // A JSONException stops the loop, but drinks already added to DrinksDB stay
				 // there.
				 success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					oDrinks = json.getJSONArray("products");

					for (int i = 0; i < oDrinks.length(); i++) {
						JSONObject c = oDrinks.getJSONObject(i);

						String duid = c.getString("drinks_uid");
						String dname = c.getString("drinks_name");
						String ddetail = c.getString("drinks_detail");
						String dmedtype = c.getString("drinks_medtype");
						String dofficial = c.getString("drinks_official");
						String duser = c.getString("drinks_user");
						// Trimmed before Long.parseLong, which rejects surrounding whitespace;
						// dates are stored as epoch milliseconds, the same form submit uses.
						String ddate = c.getString("drinks_date").trim();
						Drink d = new Drink();
						d.setMyID(UUID.fromString(duid));
						d.setdName(dname);
						d.setdDetail(ddetail);
						d.setMedtype(Integer.valueOf(dmedtype));
						d.setOfficial(Integer.valueOf(dofficial));
						d.setMyDate(Long.parseLong(ddate));
						d.setMyUser(duser);
						DrinksDB.get(getActivity()).addDrink(d);
					}
				} else {
					// request failed: go back to the top menu
					Intent i = new Intent(getActivity(),
							TopMenuActivity.class);
					startActivity(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}
			
		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// When success equals 86 the connection-error dialog is shown instead of the list.
			if(success == 86){
				connectErrorBuilder.show();
			}else{
				drinkList = DrinksDB.get(getActivity()).getDrinkList();
				drinkList = pareList(drinkList);
				// A new adapter is set on every refresh, then DrinksDB is saved so the merged list
				// persists.
				dAdapt = new DrinkAdapter(drinkList);
				setListAdapter(dAdapt);
				((DrinkAdapter) getListAdapter()).notifyDataSetChanged();
				DrinksDB.get(getActivity()).saveList();
			
			}
		}		
		
	}
	
	/**
	 * Sends every field of the user record, including the coin balance already reduced by
	 * addDrinktoDB. Afterwards it either shows the loaded interstitial or goes straight to
	 * TopMenuActivity.
	 */
	class updateUser extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Updating User, Please Wait..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Log.d("namechacker", u.getMyName());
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
			JSONObject json = new JSONParser(getActivity()).makeHttpRequest(URL_UPDATE_USER, "POST",
					params);

			try {
				 // A non-1 status is only logged; navigation below still happens unless the status
				 // is 86.
				 success = json.getInt(TAG_SUCCESS);

				if (success != 1) {
					Log.d("barker", "ping here7");
				}
			} catch(JSONException e){
				e.printStackTrace();
			}

			return null;
		}
			
		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if(success == 86){
				connectErrorBuilder.show();
			}else{
			// logIntent must be assigned before myAd.show(), because onAdClosed starts it.
			logIntent = new Intent(getActivity(), TopMenuActivity.class);
			logIntent.putExtra("username", u.getMyName());
			if(myAd.isLoaded()){
				myAd.show();
			}else{
			startActivity(logIntent);
			getActivity().finish();
		}
			}
		}		
		
	}	
	
	/**
	 * Posts newDrink with a freshly generated UUID as its id. When the server returns success 1,
	 * the user pays 5 coins, and updateUser is then chained to sync the user.
	 */
	class addDrinktoDB extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Adding Drink..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			String id = UUID.randomUUID().toString();
			String dname = newDrink.getdName();
			String ddetail = newDrink.getdDetail();
			String dmed = String.valueOf(newDrink.getMedtype());
			String dOfficial = String.valueOf(newDrink.getOfficial());
			String duser = newDrink.getMyUser();
			String ddate = String.valueOf(newDrink.getMyDate());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("drink_uid", id));
			params.add(new BasicNameValuePair("drink_name", dname));
			params.add(new BasicNameValuePair("drink_detail", ddetail));
			params.add(new BasicNameValuePair("drink_medtype", dmed));
			params.add(new BasicNameValuePair("drink_official", dOfficial));
			params.add(new BasicNameValuePair("drink_user", duser));
			params.add(new BasicNameValuePair("drink_date", ddate));

			// getting JSON Object
			JSONObject json = jParser.makeHttpRequest(url_add_drink, "POST",
					params);
			// A null reply or one shorter than 3 characters only sets connecterror; success keeps
			// its earlier value, which decides onPostExecute.
			if(json == null || json.toString().length() < 3){
				connecterror = true;
			}else{
				try {
					 success = json.getInt(TAG_SUCCESS);
					if (success != 1) {
						// toasts must be shown on the UI thread
						getActivity().runOnUiThread(new Runnable(){
							public void run(){
								Toast.makeText(getActivity(), "Error Connecting to Network, Try Again Later", Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						// The deduction is saved to UserDB before updateUser sends it; for
						// example, 12 coins become 7.
						u.setMyCoins((u.getMyCoins() - 5));
						UserDB.get(getActivity()).saveList();
					}
				} catch(JSONException e){
					e.printStackTrace();
				}				
			}


			return null;
		}
			
		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if(success == 86){
				connectErrorBuilder.show();
			}else{
			// Unless the status is 86, GTitleDB is saved and updateUser starts, whether or not the
			// drink was accepted.
			GTitleDB.get(getActivity()).saveList();
			new updateUser().execute();
		}
		}		
		
	}	


	/**
	 * Passes 0 as the layout resource because getView inflates its own rows. convertView is not
	 * reused, so each call inflates a new row and loads the font again.
	 */
	private class DrinkAdapter extends ArrayAdapter<Drink>{
		public DrinkAdapter(ArrayList<Drink> myDrinks){
			super(getActivity(), 0 , myDrinks);

		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View view = getActivity().getLayoutInflater().inflate(R.layout.title_listview_singleitem, null);
			Drink dWomble = drinkList.get(position);
			TextView textView1 = (TextView) view.findViewById(R.id.titlelistview_txtv1_);
			TextView textView2 = (TextView) view.findViewById(R.id.titlelistview_txtv2);
			// Official levels 1, 2 and 3 each get their own background; any other value keeps the
			// layout's default.
			if(dWomble.getOfficial() == 1){
				view.setBackgroundResource(R.drawable.tvdraw_unofficial);
			}
			if(dWomble.getOfficial() == 2){
				view.setBackgroundResource(R.drawable.tvdraw_submitted);
			}
			if(dWomble.getOfficial()==3){
				view.setBackgroundResource(R.drawable.tvdraw_official);
			}
			textView1.setText(dWomble.getdName());
			Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
			textView2.setTypeface(font);
			textView1.setTypeface(font);
			textView2.setText("Submitted By: " + dWomble.getMyUser());
			return view;
		}
	}	

}
