/*
 * Shows the rules for one title, which come from the local RuleDB. They are filtered so the
 * current user sees official rules plus only their own submitted or unofficial rules, then sorted
 * by title. onCreate reads the title id and username from the launching intent, builds the dialogs
 * and hands the filtered list to RuleAdapter; item taps and menu items start other activities. A
 * refresh chains two background tasks: getAGTitle syncs the title's status from the server, then
 * updateOnlineList fetches the rules, downgrades local rules the server no longer returns, updates
 * the rest and restarts RuleListActivity. Both tasks share the success, rarray and pDialog fields.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleListFragment extends ListFragment {


	public static final String TAG = "boodoboo";
	public static final String KEY_TITLE = "keytitle";
	User user;
	GTitle storedTitle;
	/**
	 * Set in onCreate to the current user's name; being static it is shared by every instance and
	 * holds whichever value was set last.
	 */
	public static String myUser = null;
	GTitle gTitle;
	Toast error;
	/**
	 * Holds the delete prompt's view, inflated in setAlertDialog; static, so it is shared across
	 * instances.
	 */
	static View promptView;
	private View promptView3;
	private AlertDialog.Builder errorDialog;
	AlertDialog.Builder deleteDialog;
	MediaPlayer click;
	RuleAdapter ruleadapt;
	Rule thisRule;
	Typeface font;
	private UUID refID;
	ProgressDialog pDialog;
	/**
	 * Both endpoints are called with POST by the background tasks below, each with a single id
	 * parameter.
	 */
	private static String URL_GET_RULELIST = "http://203.0.113.10/mdg_rules_getrules.php";
	private static String URL_GET_GTITLE = "http://203.0.113.10/mdg_gettitle.php";
	JSONParser jsonParser = new JSONParser(getActivity());
	ArrayList<Rule> parsedList;
	
	//STRINGS FOR JSON STORING
	int OFFICIALVALUE = 3;
	/**
	 * Status codes compared with Rule.getIsOfficial(): OFFICIALVALUE above is 3, submitted is 2
	 * and unofficial is 1. RuleAdapter uses the same literals 1, 2 and 3 to choose a background.
	 */
	int SUBMITVALUE = 2;
	int UNOFFICIALVALUE = 1;
	/**
	 * The adapter's backing list and the list that getView and onListItemClick index by position;
	 * all three must refer to the same object for positions to line up.
	 */
	ArrayList<Rule> thisList = new ArrayList<Rule>();
	/**
	 * Reassigned by both background tasks with the "products" array of whichever response came
	 * last.
	 */
	JSONArray rarray = new JSONArray();
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_NAME = "rules_name";
	private static final String TAG_DETAIL = "rules_detail";
	private static final String TAG_REFID = "rules_refid";
	private static final String TAG_USER = "rules_user";
	private static final String TAG_UID = "rules_uid";
	private static final String TAG_MEDTYPE = "rules_medtype";
	private static final String TAG_FREQUENCY = "rules_frequency";
	/**
	 * Written in doInBackground and read in onPostExecute, so each task's post step sees the value
	 * its own request left there.
	 */
	int success;
	boolean connecterror = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Intent extras for item
		refID = (UUID) getActivity().getIntent().getSerializableExtra(KEY_TITLE);
		// Must run before setAlertDialog, whose delete prompt contains gTitle's title; the font is
		// created before that call for the same reason, because both dialogs apply it to their
		// text views.
		gTitle = (GTitle) GTitleDB.get(getActivity()).getTitleById(refID);
		//Font
		font = Typeface.createFromAsset(getActivity().getAssets(),"fonts/bombard.ttf");
		//dialogs
		setAlertDialog();
		
		//Action bar title 
		getActivity().setTitle(gTitle.getMyTitle() + " Rules");
		
		//User Intent
		String username = (String) getActivity().getIntent().getSerializableExtra("username");
		// The user must be loaded before parseList, which compares each rule's user with this
		// user's name.
		user = UserDB.get(getActivity()).getThisUser(username);
		
		error = Toast.makeText(getActivity(), "Result NULL", Toast.LENGTH_SHORT);
		myUser = user.getMyName();
		
		//Get current list and parse it according to user (can't see other's unofficial lists)
		thisList = RuleDB.get(getActivity()).getRuleList(refID);
		// parseList filters and sorts the given list in place and returns that same object, so
		// thisList stays one list.
		thisList = parseList(thisList);
		
		setHasOptionsMenu(true);
		ruleadapt = new RuleAdapter(thisList);
		setListAdapter(ruleadapt);
		((RuleAdapter) getListAdapter()).notifyDataSetChanged();
		
		//Sound
		click = MediaPlayer.create(getActivity(),R.raw.click);
		// After a clip finishes, the player is released and a fresh one is created, so the next
		// click always has a usable player.
		click.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				click.reset();
				click.release();
				click = MediaPlayer.create(getActivity(),R.raw.click);
			}
		});
}
	
	//**
	//*Parsing
	//*Add official lists.  Submitted by this user.  Unofficial by this user
	//**
	private ArrayList<Rule> parseList(ArrayList<Rule> list) {
		
		// Rules to drop are collected first and removed in a second pass by id, so the scanning
		// loop never removes entries itself.
		ArrayList<Rule> deleteList = new ArrayList<Rule>();
		
		for(int i=0; i<list.size(); i++){
			Log.d("rulecheck", list.get(i).getMyTitle());
			Log.d("rulecheck", String.valueOf(list.get(i).getIsOfficial()));
			
				//Unofficial lists MUST be submitted by the user, otherwise they will be deleted
				if(list.get(i).getIsOfficial() == UNOFFICIALVALUE){
					// An unofficial rule survives only if its user equals the current user; for
					// example, a status 1 rule by "ann" is dropped for "bob", and one with a null
					// user is always dropped.
					if(list.get(i).getMyUser() == null || !list.get(i).getMyUser().equals(user.getMyName())){
						deleteList.add(list.get(i));
				    }
				}
				
				//Submitted lists must be submitted by the user
				if(list.get(i).getIsOfficial() == SUBMITVALUE){
					// A submitted rule is kept only when its user matches the current user's name.
					if(!list.get(i).getMyUser().equals(user.getMyName())){
						deleteList.add(list.get(i));
					} 
				}

			} 
		
		for(int j=0; j<deleteList.size(); j++){
			UUID ruleId = deleteList.get(j).getMyID();
			
			// Removes every entry whose id matches the id queued for deletion.
			for(int k=0; k<list.size(); k++){
				if(list.get(k).getMyID().equals(ruleId)){
					list.remove(k);
				}
			} 
		}
	     //Alphabetical sorting
	     Collections.sort(list, new SortBasedOnName()); 
		return list;
	}
	
   //Comparator class
	public class SortBasedOnName implements Comparator<Object>{
		@Override
		public int compare(Object s, Object t) {
			// Casts both arguments to Rule, so the comparator only works on lists of Rule.
			Rule r1 = (Rule)s;
			Rule r2 = (Rule)t;
			// Case-insensitive title order, so "apple" sorts before "Banana".
			return r1.getMyTitle().compareToIgnoreCase(r2.getMyTitle());
        }
    }
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	    super.onListItemClick(l, v, position, id);
	    //Click Sound
 		if (!user.isSoundOff()) {
 			// The current player is released and replaced before each play, so every click sound
 			// starts from a new player.
 			click.release();
 			click = MediaPlayer.create(getActivity(), R.raw.click);
 			click.start();
 		}
 		
 		// position indexes thisList, which is the adapter's own list, so it names the rule that
 		// was tapped.
 		thisRule = thisList.get(position);
 		//Intent
 		Intent i = new Intent(getActivity(),RulePagerActivity.class);
 		// The pager receives the title id, the username and the tapped rule's id, so it can open
 		// the rule list at this rule.
 		i.putExtra(RulePagerFragment.KEY_GID, refID);
 		i.putExtra("username", user.getMyName());
 		//Send Current Rule ID (for list position)
 		i.putExtra(RulePagerActivity.KEY_RID, thisList.get(position).getMyID());
 		startActivity(i);
	}
	
	//OPTIONSITEM
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		//ADD
		case R.id.rule_list_menuadd:
			if (!user.isSoundOff()) {
				click.release();
				click = MediaPlayer.create(getActivity(), R.raw.click);
				click.start();
			}
			// The add screen gets the title id and the username so a new rule can be tied to this
			// title and user.
			Intent i = new Intent(getActivity(),AddRuleActivity.class);
			i.putExtra(AddRuleFragment.KEY_THISID, refID);
			i.putExtra("username", user.getMyName());
			startActivity(i);
			return true;
		//DELETE
		case R.id.rule_list_menuremove:
			if (!user.isSoundOff()) {
				click.release();
				click = MediaPlayer.create(getActivity(), R.raw.click);
				click.start();
			}
			// The builder was prepared once in setAlertDialog; confirming deletes the whole title
			// together with its rules.
			deleteDialog.show();
			return true;
		//REFRESH -- only uploaded lists can be refreshed
		case R.id.rule_list_menurefrsh:
			if (!user.isSoundOff()) {
				click.release();
				click = MediaPlayer.create(getActivity(), R.raw.click);
				click.start();
			}
			// Online mode is a string flag, so only the exact text "false" disables refreshing.
			if(TopMenuActivity.TAG_ONLINEMODE.equals("false")){
	  				Toast.makeText(getActivity(), "This Option Disabled in Offline Mode", Toast.LENGTH_SHORT).show();
			}else{
				
			// Titles with status 1 or 4 are refused; any other status starts getAGTitle, which
			// then starts updateOnlineList.
			if(gTitle.getIsOfficial() == 1 || gTitle.getIsOfficial() == 4){
				Toast.makeText(getActivity(), "Only Uploaded Lists can Be Refreshed", Toast.LENGTH_SHORT).show();
			} else{
				new getAGTitle().execute();
			}
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	class updateOnlineList extends AsyncTask<String, String, String>{
		
		/**
		 * Built on the background thread and read in onPostExecute after the background work has
		 * ended.
		 */
		private ArrayList<Rule> ruleArray = new ArrayList<Rule>();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Fetching Titles, Please Wait..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
		
		//Build parameters and put into an array
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The server selects rules by this title id, sent as "rule_refid".
		params.add(new BasicNameValuePair("rule_refid", refID.toString()));
		
		//Getting JSON Object -- will have array file to work with.
		JSONParser jParser = new JSONParser(getActivity());
		JSONObject json = jParser.makeHttpRequest(URL_GET_RULELIST, "POST", params);
		try
		{
		success = json.getInt(TAG_SUCCESS);
		if (success == 1) {
			// products found
			// Getting Array of titles
			rarray = json.getJSONArray("products");
				Log.d("jsonmessage", "Json array length: " + rarray.length());
			// An empty rule array sets the title's status to 1 and saves it, so the refresh item
			// will refuse that title afterwards.
			if(rarray.length()==0){
				gTitle.setIsOfficial(1);
				GTitleDB.get(getActivity()).saveList();
			}
			
			// looping through All Products
			for (int i = 0; i < rarray.length(); i++) {
				JSONObject c = rarray.getJSONObject(i);
				// Storing each json item in variable
				String ruid = c.getString(TAG_UID);
				String rname = c.getString(TAG_NAME);
				String rdetail = c.getString(TAG_DETAIL);
				String rrefid = c.getString(TAG_REFID);
				String ruser = c.getString(TAG_USER);
				String rmedtype = c.getString(TAG_MEDTYPE);
				String rfrequency = c.getString(TAG_FREQUENCY);
				String roff = c.getString("rules_official");
				
				Rule rule = new Rule(rrefid);
				// The server uid replaces the new rule's id, so it can be matched against local
				// rules by id.
				rule.setMyID(UUID.fromString(ruid));
				rule.setMyTitle(rname);
				rule.setMyRefId(rrefid);
				rule.setMyDetail(rdetail);
				rule.setMyUser(ruser);
				rule.setMyMedType(Integer.parseInt(rmedtype));
				rule.setMyFreq(Integer.parseInt(rfrequency)); 
				rule.setIsOfficial(Integer.parseInt(roff));
				ruleArray.add(rule);
				}
			} else {
				// Any success value other than 1 returns to TopMenuActivity and clears the
				// activities above it.
				Intent intent = new Intent(getActivity(), TopMenuActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
		
		
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all products
			pDialog.dismiss();
			
			// A success value of 86 shows the connection-error dialog; values other than 86 and 1
			// do nothing here.
			if(success== 86){
				errorDialog.show();
			}
			else if(success == 1){
				//Get list names of local library list names and the server list names and see which are in local library but not on server list.  
				//Make those unofficial
				//Update or add to local lists corresponding to server response.
				
				int i = 0;
				// The server rules go through the same per-user filter as the local list, so both
				// sides are compared on equal terms.
				ruleArray = parseList(ruleArray);
				
				ArrayList<Rule> refList = RuleDB.get(getActivity()).getRuleList(gTitle.getMyID());
				//Means something was deleted off the online list
				
				if(refList.size() > ruleArray.size()){
						for(int k=0; k<refList.size(); k++){
							Boolean isThere = false;
							
							Rule r1 = refList.get(k);
									
							for(int j=0; j<ruleArray.size(); j++){
								Rule r2 = ruleArray.get(j);
								
								if(r2.getMyID().equals(r1.getMyID())){
									isThere = true;
								}
							}
							if(!isThere){
								r1.setIsOfficial(UNOFFICIALVALUE);
								// Saves after each downgraded rule, so a later failure does not
								// lose earlier changes.
								RuleDB.get(getActivity()).saveList();
							}
						}	
				}
				
				while(i < ruleArray.size()){
					// Each server rule is passed to updateRule in turn, then everything is saved
					// once after the loop.
					RuleDB.get(getActivity()).updateRule(ruleArray.get(i));
					i++;
				}
					RuleDB.get(getActivity()).saveList();
					
					//Populate the new list
					Intent intent = new Intent (getActivity(), RuleListActivity.class);
					intent.putExtra(KEY_TITLE, refID);
					intent.putExtra("username", user.getMyName());
					startActivity(intent);
			}		
		}	
	}
	

	class getAGTitle extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Fetching Game Information, Please Wait..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			//Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The server selects the title by this id, sent as "gtitle_id".
			params.add(new BasicNameValuePair
					("gtitle_id", gTitle.getMyID().toString()));

			//Getting JSON String
			JSONParser jParser = new JSONParser(getActivity());
			JSONObject json = jParser.makeHttpRequest(URL_GET_GTITLE, "POST", params);
			try {
				//Check for success tag
				success = json.getInt(TAG_SUCCESS);
				if (success == 1) {

					// products found
					Log.d("pinger", "ping1");
					// Getting Array of titles
					rarray = json.getJSONArray("products");
					Log.d("pinger", rarray.toString());

					// looping through All Products
					for (int i = 0; i < rarray.length(); i++) {
						Log.d("pinger", "ping2");
						JSONObject c = rarray.getJSONObject(i);

						// Storing each json item in variable
						String cuid = c.getString("gtitle_uid");
						String cname = c.getString("gtitle_name");
						String cuser = c.getString("username");
						String cruleno = c.getString("ruleno");
						String cmedtype = c.getString("medtype");
						String coff = c.getString("isofficial");

						GTitle newTitle = new GTitle();
						newTitle.setMyID(UUID.fromString(cuid));
						newTitle.setMyTitle(cname);
						newTitle.setIsOfficial(Integer.parseInt(coff));
						newTitle.setMyRuleNo(Integer.valueOf(cruleno));
						newTitle.setMyMedType(Integer.valueOf(cmedtype));
						newTitle.setMyUser(cuser);
						
						// Only isOfficial is copied onto the stored title; the name, rule number,
						// media type and user parsed above are not kept.
						storedTitle = GTitleDB.get(getActivity()).getTitleById(newTitle.getMyID());
						// Saves only when the status really changed.
						if(storedTitle.getIsOfficial() != newTitle.getIsOfficial()){
							storedTitle.setIsOfficial(newTitle.getIsOfficial());
							GTitleDB.get(getActivity()).saveList();
						}
						
						
							Log.d("pinger", "ping2");
						  Log.d("pinger", "ping3");
						}
					
				} else {
					// no products found/error connecting
					Log.d("barker","ping here7");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			
			// Any result other than 86, including a failed lookup, still moves on to
			// updateOnlineList.
			if(success== 86){
				errorDialog.show();
			}
			else{
			new updateOnlineList().execute();	
			}
		}
	}
	
	//Dialogs
	private void setAlertDialog() {
		//SimpleDialog
		LayoutInflater myInflater2 = LayoutInflater.from(getActivity());
		// Both dialog builders are made once here and shown later from menu actions or the tasks.
		promptView3 = myInflater2.inflate(R.layout.alert_dialog_simple, null);

		//Message 
		TextView tv1 = (TextView) promptView3.findViewById(R.id.alert_dialog_simple_tv1);
		tv1.setText("It Appears your Device is Having trouble connecting to the network. \n Please Press Continue to log Into Offline Mode ");
		// Relies on font having been created earlier in onCreate.
		tv1.setTypeface(font);
		
		errorDialog = new AlertDialog.Builder(getActivity());
		errorDialog.setView(promptView3);
		View titleLayout = myInflater2.inflate(R.layout.alert_title_layout, null);
		TextView tv2 = (TextView) titleLayout.findViewById(R.id.alert_title_tv1);
		tv2.setText("Error Connecting");
		tv2.setTypeface(font);
		errorDialog.setCustomTitle(titleLayout);
		errorDialog.setTitle("Connection Error");

		errorDialog
				.setCancelable(false)
				.setPositiveButton("Continue",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								// go back to the login screen
								Intent intent = new Intent (getActivity(), LoginScreenActivity.class);
								startActivity(intent);
								
							}
						});
		
		//Delete Dialog
		LayoutInflater myInflater = LayoutInflater.from(getActivity());
		// The delete prompt uses the same simple layout as the error dialog but is inflated
		// separately into its own view.
		promptView = myInflater.inflate(R.layout.alert_dialog_simple, null);

		//Message 
		TextView pv = (TextView) promptView.findViewById(R.id.alert_dialog_simple_tv1);
		// The title text is read once when the builder is made, so it names the title that was
		// loaded in onCreate.
		pv.setText("Are you Sure You Want To Delete " + gTitle.getMyTitle() +" ?");
		pv.setTypeface(font);
		
		deleteDialog = new AlertDialog.Builder(getActivity());
		deleteDialog.setView(promptView);
		
		deleteDialog
				.setCancelable(false)
				.setPositiveButton("Delete",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								if (!user.isSoundOff()) {
									click.release();
									click = MediaPlayer.create(getActivity(), R.raw.click);
									click.start();
								}
								//Delete 
								RuleDB.get(getActivity());
								// All rules of the title are removed and saved first, then the
								// title itself is removed and saved, then the user goes back to
								// the top menu.
								RuleDB.removeRuleList(gTitle.getMyID());
								RuleDB.get(getActivity()).saveList();
								GTitleDB.get(getActivity()).removeTitle(gTitle.getMyID());
								GTitleDB.get(getActivity()).saveList();
								Intent intent = new Intent(getActivity(), TopMenuActivity.class);
								intent.putExtra("username", user.getMyName());
								startActivity(intent);
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								// if this button is clicked, just close
								// the dialog box and do nothing
								if (!user.isSoundOff()) {
									click.release();
									click = MediaPlayer.create(getActivity(), R.raw.click);
									click.start();
								}
								
								// Cancel plays the click when sound is on and then closes the
								// prompt without changing anything.
								dialog.cancel();
							}
						});
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Supplies the add, remove and refresh items that onOptionsItemSelected handles.
		inflater.inflate(R.menu.add_rule_listmenu, menu);
	}
	
	//Rule List adapter
	private class RuleAdapter extends ArrayAdapter<Rule> {

		public RuleAdapter(ArrayList<Rule> myRules) {
			// Resource id 0 is passed because getView inflates its own layout and never uses the
			// default one.
			super(getActivity(), 0, myRules);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new row view is inflated on every call; convertView is not reused.
			View view = getActivity().getLayoutInflater().inflate(R.layout.rule_listview_singleitem, null);
			// Reads thisList directly rather than getItem; this works because it is the same list
			// the adapter was built with.
			Rule thisRule = thisList.get(position);
			
			//Textviews
			TextView titleText = (TextView) view.findViewById(R.id.singleitem_rule_tv1);
			TextView detailText = (TextView) view.findViewById(R.id.singleitem_rule_tv2);
			TextView fText = (TextView) view.findViewById(R.id.singleitem_rule_tv3); 
		
			//Unofficial status
			if (thisRule.getIsOfficial() == 1) {
				view.setBackgroundResource(R.drawable.tvdraw_unofficial);
			}
			//Submitted status
			if (thisRule.getIsOfficial() == 2) {
				view.setBackgroundResource(R.drawable.tvdraw_submitted);
			}
			//Official Status
			if (thisRule.getIsOfficial() == 3) {
				view.setBackgroundResource(R.drawable.tvdraw_official);
			}
			
			Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
			//Set fonts
			titleText.setTypeface(font);
			detailText.setTypeface(font);
			fText.setTypeface(font);
			titleText.setText(thisRule.getMyTitle());
			
			// Long titles use a smaller size: a 25-character title is set to 15, while a
			// 19-character title keeps the layout size. Details of 30 or more characters are set
			// to 13.
			if (thisRule.getMyTitle().length() >= 20) {
				titleText.setTextSize(15);
			}
			
			if (thisRule.getMyDetail().length() >= 30) {
				detailText.setTextSize(13);
			}
			detailText.setText(thisRule.getMyDetail());
			// Shows the rule's user after a fixed label.
			fText.setText("Created By: "+ thisRule.getMyUser());
			
			return view;
		}

	}
}
