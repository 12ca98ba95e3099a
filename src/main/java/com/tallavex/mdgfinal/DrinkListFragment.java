/*
 * Shows a server-fetched drink list, lets the user read a drink's details, and submits new drinks
 * paid for with coins. onCreate loads the user, prepares click sounds, builds every dialog through
 * setAlertDialogs and starts fetchOnlineList, which fills drinkList in the background and then
 * filters it with pareList and rebinds the adapter. Adding a drink runs addDrinkDialog, then
 * submitDialog, then addDrinktoDB; on success that task deducts coins and chains updateUser, which
 * posts the whole user record and moves to TopMenuActivity. The fields newDrink, success,
 * connecterror and pDialog carry state between the dialogs and tasks, so setAlertDialogs must run
 * before any dialog is shown.
 */
package com.tallavex.mdgfinal;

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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrinkListFragment extends ListFragment {
	private static final int TAG_MEDTYPE = 1;
	User u;
	String username;
	AlertDialog.Builder drinkDialog;
	AlertDialog.Builder addDrinkDialog;
	AlertDialog.Builder submitDialog;
	/**
	 * Static dialog views, replaced by fresh inflations on every setAlertDialogs call.
	 */
	static View promptView1;
	static View promptView2;
	static View promptView3;
	Typeface typefaceFont;
	Drink newDrink;
	DrinkAdapter dAdapt;
	/**
	 * Shared by the fetch task, pareList, the adapter and item clicks; the adapter reads rows from
	 * this field by position.
	 */
	ArrayList<Drink> drinkList = new ArrayList<Drink>();
	private ProgressDialog pDialog;
	/**
	 * Static, together with soundOff, so the activity can play it through the static backPressed
	 * without holding a fragment instance.
	 */
	private static MediaPlayer bClick;
	private MediaPlayer click;
	private static boolean soundOff;
	private AlertDialog.Builder errorDialog;
	private View promptView4;
	JSONParser jParser = new JSONParser(getActivity());
	JSONArray oDrinks;
	private final String URL_GET_DRINKS = "http://203.0.113.10/mdg_drinks_getdrinks.php";
	private final String url_add_drink = "http://203.0.113.10/mdg_drinks_adddrink.php";
	/**
	 * Result code written by whichever background task ran last; 1 means the request succeeded and
	 * 86 makes onPostExecute show errorDialog.
	 */
	int success;
	private static final String TAG_SUCCESS = "success";
	/**
	 * Set only by addDrinktoDB, which clears it in onPreExecute before each attempt.
	 */
	boolean connecterror = false;
	private static final String URL_UPDATE_USER   = "http://203.0.113.10/mdg_user_updateuser.php";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry the user's name; it is the key used to look the user up
		// in UserDB.
		username = (String) getActivity().getIntent().getSerializableExtra("username");
		typefaceFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
		u = UserDB.get(getActivity()).getThisUser(username);
		dAdapt = new DrinkAdapter(drinkList);
		setListAdapter(dAdapt);
		((DrinkAdapter)getListAdapter()).notifyDataSetChanged();
		setHasOptionsMenu(true);
		setAlertDialogs();
		click = MediaPlayer.create(getActivity(),R.raw.click);
		// After each playback the player is released and a new one created, so the next start has
		// a usable player.
		click.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				click.reset();
				click.release();
				click = MediaPlayer.create(getActivity(),R.raw.click);
				
			}
			
		});
		
		bClick = MediaPlayer.create(getActivity(),R.raw.backlclick);
		bClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				bClick.reset();
				bClick.release();
				// The fragment may already be detached when the sound finishes, so the player is
				// only recreated while an activity is attached.
				if(getActivity()!=null){
					bClick = MediaPlayer.create(getActivity(),R.raw.backlclick);}
				
			}
			
		});
		// Cached once in a static so backPressed can read it; the other handlers check
		// u.isSoundOff() each time instead.
		soundOff = u.isSoundOff();
		 // Runs after the adapter and dialogs exist, because the task's onPostExecute rebinds the
		 // adapter or shows errorDialog.
		 new fetchOnlineList().execute();
	}
	/**
	 * Uses the bClick and soundOff from the most recent onCreate, so it must not be called before
	 * a fragment has been created.
	 */
	public static void backPressed(){
		if(!soundOff){
			bClick.start();}
	}
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The current player is stopped, released and recreated before start, so each tap plays
		// the click from the beginning on a fresh player.
		if(!u.isSoundOff()){
			click.stop();
			click.release();
			click = MediaPlayer.create(getActivity(),R.raw.click);
			click.start();}
		newDrink = drinkList.get(position);
		// Rebuilding the dialogs after newDrink is set makes drinkDialog show this row's name and
		// detail.
		setAlertDialogs();
		drinkDialog.show();
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()){
		case R.id.menu_add_drink:
			if(!u.isSoundOff()){
				click.stop();
				click.release();
				click = MediaPlayer.create(getActivity(),R.raw.click);
				click.start();}
			setAlertDialogs();
			addDrinkDialog.show();
			break;
		
		
		default:
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates with the activity's inflater rather than the one passed in, and hands that same
		// inflater on to super.
		MenuInflater m = getActivity().getMenuInflater();
		m.inflate(R.menu.main2, menu);
		super.onCreateOptionsMenu(menu, m);
	}
	private void setAlertDialogs() {
	
		// ERROR CONNECTING
		LayoutInflater linflater4 = LayoutInflater.from(getActivity());
		// Not cancelable; its only button leaves for LoginScreenActivity, so the user cannot stay
		// on this screen after a connection error.
		promptView4 = linflater4.inflate(R.layout.alert_dialog_simple, null);
		TextView loginC4TextView2 = (TextView) promptView4.findViewById(R.id.alert_dialog_simple_tv1);
		loginC4TextView2.setText("It Appears your Device is Having trouble connecting to the network. \n Please Press Continue to log Into Offline Mode ");
		loginC4TextView2.setTypeface(typefaceFont);
		errorDialog = new AlertDialog.Builder(getActivity());
		errorDialog.setView(promptView4);
		LayoutInflater titleInflater4 = LayoutInflater.from(getActivity());
		View titleView4 = titleInflater4.inflate(R.layout.alert_title_layout, null);
		TextView title4 = (TextView) titleView4.findViewById(R.id.alert_title_tv1);
		title4.setText("Error Connecting");
		title4.setTypeface(typefaceFont);
		errorDialog.setCustomTitle(titleView4);
		errorDialog.setTitle("Connection Error");
		errorDialog
				.setCancelable(false)
				.setPositiveButton("Continue",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent loginIntent = new Intent(getActivity(), LoginScreenActivity.class);
								startActivity(loginIntent);
								
							}
						});
		
		//DRINK
		
		if(newDrink == null){
			newDrink = new Drink();
		}
		LayoutInflater linflater3 = LayoutInflater.from(getActivity());
		promptView3 = linflater3.inflate(R.layout.alert_dialog_2textview, null);
		TextView loginC3TextView = (TextView) promptView3.findViewById(R.id.alert_dialog_2tv_tv1);
		TextView loginC3TextView2 = (TextView) promptView3.findViewById(R.id.alert_dialog_2tv_tv2);
		Typeface typefaceFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
		loginC3TextView.setTypeface(typefaceFont);
		loginC3TextView2.setTypeface(typefaceFont);
		loginC3TextView.setTextSize(30.0f);
		
		// The name and detail are read here, before the add-drink section below sets newDrink's
		// name and detail to empty strings, so this dialog shows the values current at this call.
		loginC3TextView.setText(newDrink.getdName());
		loginC3TextView2.setText(newDrink.getdDetail());
		
		drinkDialog = new AlertDialog.Builder(getActivity());
		drinkDialog.setView(promptView3);

		drinkDialog
				.setCancelable(false)
				.setNegativeButton("Done",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
								if(!u.isSoundOff()){
									click.stop();
									click.release();
									click = MediaPlayer.create(getActivity(),R.raw.click);
									click.start();}
								dialog.cancel();
							}
						});
		//SUBMIT
		 LayoutInflater sinflater = LayoutInflater.from(getActivity());
		promptView1 = sinflater.inflate(R.layout.alert_dialog_simple, null);
		TextView loginCTextView = (TextView) promptView1
				.findViewById(R.id.alert_dialog_simple_tv1);
		// The preview subtracts the same 5 coins addDrinktoDB deducts on success; with 20 coins it
		// reads "You Will Have 15 credits after." The 250 xp figure is fixed text.
		loginCTextView.setText("You Will Have "+ String.valueOf(u.getMyCoins()-5)+ " credits after.\r\n (Reward: "+String.valueOf(250)+" xp if accepted)");

		submitDialog = new AlertDialog.Builder(getActivity());
		submitDialog.setView(promptView1);
		
		LayoutInflater titleInflater1 = LayoutInflater.from(getActivity());
		View titleView1 = titleInflater1.inflate(R.layout.alert_title_layout, null);
		TextView title1 = (TextView) titleView1.findViewById(R.id.alert_title_tv1);
		title1.setText("Submit This Drink?");
		title1.setTypeface(typefaceFont);
		submitDialog.setCustomTitle(titleView1);
		submitDialog.setTitle("Submit This Drink?");

		submitDialog
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
								if(!u.isSoundOff()){
									click.stop();
									click.release();
									click = MediaPlayer.create(getActivity(),R.raw.click);
									click.start();}
								 // Official value 1 marks the drink as unsubmitted: pareList later
								 // keeps it only for its own user, and the adapter gives it the
								 // unofficial background.
								 newDrink.setOfficial(1);
								 newDrink.setMedtype(1);
								 Date d = new Date();
								 // Date is stored as milliseconds since the epoch, matching the
								 // fetch task, which parses drinks_date back with Long.parseLong.
								 newDrink.setMyDate(d.getTime());
								 newDrink.setMyUser(u.getMyName());
								 new addDrinktoDB().execute();
								
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
								if(!u.isSoundOff()){
									click.stop();
									click.release();
									click = MediaPlayer.create(getActivity(),R.raw.click);
									click.start();}
								dialog.cancel();
							
							}
						});
		// ADD DRINK
		LayoutInflater linflater2 = LayoutInflater.from(getActivity());
		promptView2 = linflater2.inflate(R.layout.alert_dialog_adddrink, null);
		final TextView count1 = (TextView)promptView2.findViewById(R.id.alert_dialog_tv2);
		final TextView count2 = (TextView)promptView2.findViewById(R.id.alert_dialog_tv3);
		EditText dname = (EditText) promptView2.findViewById(R.id.alert_dialog_et1);
		EditText ddet = (EditText) promptView2.findViewById(R.id.alert_dialog_et2);
		dname.setTypeface(typefaceFont);
		ddet.setTypeface(typefaceFont);
		// Each rebuild starts the add form from empty strings, so the OK check fails until both
		// fields have been typed into.
		newDrink.setdDetail("");
		newDrink.setdName("");
		dname.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				newDrink.setdName(s.toString());
				// Counter shows the typed length against the limit, e.g. 12 characters gives
				// "12/50"; the limit itself is enforced only when OK is pressed.
				count1.setText(String.valueOf(s.toString().length())+"/50");
			}

			public void afterTextChanged(Editable s) {
				
			}
		});
		
		ddet.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				newDrink.setdDetail(s.toString());
				// Same scheme as the name counter, against the 400-character detail limit checked
				// on OK.
				count2.setText(String.valueOf(s.toString().length())+"/400");
				
			}

			public void afterTextChanged(Editable s) {
				
			}
		});
		
		addDrinkDialog = new AlertDialog.Builder(getActivity());
		addDrinkDialog.setView(promptView2);

		addDrinkDialog
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if(!u.isSoundOff()){
									click.stop();
									click.release();
									click = MediaPlayer.create(getActivity(),R.raw.click);
									click.start();}
								// Accepts a name of 1 to 50 characters and a detail of 1 to 400; a
								// 51-character name or an empty detail shows the toast instead of
								// the confirmation dialog.
								if(newDrink.getdName().length()<=50 && newDrink.getdDetail().length()<=400 && newDrink.getdName().length()>0 && newDrink.getdDetail().length()>0 && newDrink.getdName()!=null && newDrink.getdDetail()!=null){
								// Confirmation is a second dialog; only its OK button starts the
								// upload.
								submitDialog.show();
								}else{ Toast.makeText(getActivity(), "Drink Parameters Do Not Match", Toast.LENGTH_SHORT).show();}
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if(!u.isSoundOff()){
									click.stop();
									click.release();
									click = MediaPlayer.create(getActivity(),R.raw.click);
									click.start();}
								dialog.cancel();
							
							}
						});
	}
	private ArrayList<Drink> pareList(ArrayList<Drink> inc){
		// keep the user's own unsubmitted drinks and every submitted or official one
		ArrayList<Drink> newList = new ArrayList<Drink>();
		for(int i = 0;i<inc.size();i++){
			// Official values below 2 are kept only when the drink's user equals the current
			// user's name; e.g. another user's drink with official 1 is dropped while one with
			// official 3 is kept for everyone.
			if(inc.get(i).getOfficial()<2){
				if(inc.get(i).getMyUser().equals(u.getMyName())){
					newList.add(inc.get(i));
				}
			}else{
				newList.add(inc.get(i));
			}
		}
		
		return newList;
	}
	class fetchOnlineList extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// pDialog is a field shared with the other tasks, so it always refers to the most
			// recently started task's dialog.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Fetching Drink List, Please Wait..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The request carries a single fixed parameter, ddrinknum set to 1.
			params.add(new BasicNameValuePair("ddrinknum", String.valueOf(1)));	   

			JSONObject json = jParser.makeHttpRequest(URL_GET_DRINKS, "POST", params);

			try {
				// Stored in the shared field so onPostExecute can choose between errorDialog (86)
				// and rebinding the list.
				success = json.getInt(TAG_SUCCESS);

				// Any result other than 1 sends the user to TopMenuActivity instead of parsing the
				// array.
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
						// Trimmed because Long.parseLong throws NumberFormatException on
						// surrounding whitespace.
						String ddate = c.getString("drinks_date").trim();
						
	    					Drink drink = new Drink();
	    					// UUID.fromString needs the standard hyphenated hex form and throws
	    					// IllegalArgumentException otherwise.
	    					drink.setMyID(UUID.fromString(duid));
	    					drink.setdName(dname);
	    					drink.setdDetail(ddetail);
	    					drink.setMedtype(Integer.parseInt(dmedtype));
	    					drink.setOfficial(Integer.valueOf(dofficial));
	    					drink.setMyDate(Long.parseLong(ddate));
	    					drink.setMyUser(duser);
	    					// Rows are appended to the existing list, so this task assumes
	    					// drinkList starts empty.
	    					drinkList.add(drink);
					}
				} else {
					Intent topMenuIntent = new Intent(getActivity(), TopMenuActivity.class);
		             startActivity(topMenuIntent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if(success==86){
				errorDialog.show();
			}else{
				// Filtering produces a new list, and a new adapter is bound to it because
				// DrinkAdapter.getView reads drinkList directly.
				drinkList = pareList(drinkList);
				dAdapt = new DrinkAdapter(drinkList);
				setListAdapter(dAdapt);
				((DrinkAdapter)getListAdapter()).notifyDataSetChanged();
	
			}
		}
}
	class updateUser extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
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


			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Log.d("namechacker", u.getMyName());
			// Sends the full user record, including the coin count already reduced by
			// addDrinktoDB, so the server copy matches the local one.
			params.add(new BasicNameValuePair("user_uidname", u.getMyid().toString()));
			params.add(new BasicNameValuePair("user_password", u.getMyPassword()));
			params.add(new BasicNameValuePair("user_name", u.getMyName()));
			params.add(new BasicNameValuePair("user_hint", u.getMyHint()));
			params.add(new BasicNameValuePair("user_email",u.getMyEmail()));
			params.add(new BasicNameValuePair("user_coins", String.valueOf(u.getMyCoins())));
			params.add(new BasicNameValuePair("user_type", String.valueOf(u.getUserType())));
			params.add(new BasicNameValuePair("user_userlvl", String.valueOf(u.getUserLvl())));
			params.add(new BasicNameValuePair("user_maxxp", String.valueOf(u.getMaxXP())));
			params.add(new BasicNameValuePair("user_currentxp", String.valueOf(u.getCurrentXP())));
			params.add(new BasicNameValuePair("user_login", u.getLastLogin()));
			
			// Creating JSON Parser instance
			JSONParser jParser = new JSONParser(getActivity());

			// Getting JSON from URL
			JSONObject json = jParser.makeHttpRequest(URL_UPDATE_USER , "POST", params);

			try {
				// Checking for SUCCESS TAG
				 success = json.getInt(TAG_SUCCESS);
				 
				if (success == 1) {
				} else {
					Log.d("barker", "ping here7");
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
			// On any result other than 86 the screen moves to TopMenuActivity, passing the
			// username it needs, and this activity is finished.
			if(success==86){
				errorDialog.show();
			}else{
				Intent intent = new Intent(getActivity(), TopMenuActivity.class);
				intent.putExtra("username", u.getMyName());
				 startActivity(intent);
				 getActivity().finish();
			}
		}

	}
	class addDrinktoDB extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Adding Drink..");
			connecterror = false;
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			// Every submission gets a new random id rather than reusing newDrink's own id.
			String id = UUID.randomUUID().toString();
			String dname = newDrink.getdName();
			String ddetail = newDrink.getdDetail();
		    String dmed = String.valueOf(newDrink.getMedtype());
		    String dOfficial = String.valueOf(newDrink.getOfficial());
		    String duser = newDrink.getMyUser();
		    String ddate = String.valueOf(newDrink.getMyDate());

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("drink_uid", id));
			params.add(new BasicNameValuePair("drink_name", dname));
			params.add(new BasicNameValuePair("drink_detail",ddetail));
			params.add(new BasicNameValuePair("drink_medtype", dmed));
			params.add(new BasicNameValuePair("drink_official",dOfficial));
			params.add(new BasicNameValuePair("drink_user", duser));
			params.add(new BasicNameValuePair("drink_date", ddate));

			// Getting JSON from URL
			JSONObject json = jParser.makeHttpRequest(url_add_drink, "POST", params);
			// A null reply, or one shorter than 3 characters such as "{}", counts as a connection
			// error and skips parsing.
			if(json == null || json.toString().length()<3){
				connecterror = true;
			}else{

			try {
				// Checking for SUCCESS TAG
				success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					// Coins are deducted and saved locally only after the server reports success,
					// matching the 5 shown in submitDialog.
					u.setMyCoins(u.getMyCoins() - 5);
					UserDB.get(getActivity()).saveList();
				} else {
					// toasts must be shown from the UI thread
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getActivity(), "Error Connecting to Network, Try Again Later", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			return null;
		}
		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			pDialog.dismiss();
			// On failure the drink dialog from the last setAlertDialogs call is reopened; on
			// success GTitleDB is saved and updateUser continues the chain.
			if(connecterror || success==86 ){
				drinkDialog.show();
			}else{
				GTitleDB.get(getActivity()).saveList();
				new updateUser().execute();
			}
		}

	}
	private class DrinkAdapter extends ArrayAdapter<Drink> {
		public DrinkAdapter(ArrayList<Drink> myDrinks) {
			// Resource id 0 is given because getView inflates its own row layout instead of
			// relying on ArrayAdapter's default views.
			super(getActivity(), 0, myDrinks);
			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated for every position.
			View v = getActivity().getLayoutInflater().inflate(R.layout.title_listview_singleitem, null);

			// Reads from the drinkList field rather than getItem; the two match because every
			// adapter is built from the current drinkList.
			final Drink c = drinkList.get(position);
			TextView t = (TextView) v.findViewById(R.id.titlelistview_txtv1_);
			TextView t2 = (TextView) v.findViewById(R.id.titlelistview_txtv2);
			
			// Official values 1, 2 and 3 pick unofficial, submitted and official backgrounds; any
			// other value keeps the layout's own background.
			if(c.getOfficial() == 1){
				v.setBackgroundResource(R.drawable.tvdraw_unofficial);
			}if(c.getOfficial() == 2){
				v.setBackgroundResource(R.drawable.tvdraw_submitted);
			}if(c.getOfficial() == 3){
				v.setBackgroundResource(R.drawable.tvdraw_official);
			}
			t.setText(c.getdName());
			 Typeface typefaceFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
			t2.setTypeface(typefaceFont);
			t.setTypeface(typefaceFont);
			
			
			t2.setText("Submitted By: " + c.getMyUser());
			return v;
		}
	}
}
