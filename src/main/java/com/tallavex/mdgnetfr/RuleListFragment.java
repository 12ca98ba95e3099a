/*
 * Shows the rules stored under one game title as a filtered, sorted list. From it the user can
 * open a rule, add one, refresh the list from a server, change the title's mix setting, or delete
 * the title. onCreate reads the title id and username from the launching intent, loads the rules
 * from RuleDB, filters them through parseList and binds them to RuleAdapter. A refresh runs
 * getAGTitle, whose onPostExecute starts updateOnlineList; that task merges the fetched rules into
 * RuleDB and restarts RuleListActivity. The background tasks share the fields success, rarray and
 * pDialog, so their results reach the UI thread through these fields rather than through return
 * values.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

/**
 * Holds the current title, user and rule list as fields that onCreate, the menu handlers, the
 * dialog listeners and the three AsyncTask inner classes all read and write.
 */
public class RuleListFragment extends ListFragment {
	
	/**
	 * Static, so every instance of this fragment shares the one delete-dialog view; setAlertDialog
	 * reassigns it each time it runs.
	 */
	static View promptView;
	User user;
	Rule thisRule;
	Toast error;
	GTitle gTitle;
	GTitle dbTitle;
	/**
	 * Created when the fragment object is constructed; updateTitleToDB posts through this
	 * instance, while getAGTitle and updateOnlineList each build their own JSONParser.
	 */
	JSONParser jsonParser = new JSONParser(getActivity());
	/**
	 * These values are compared with getIsOfficial in parseList and updateTitleToDB; RuleAdapter
	 * and getRealRuleNo compare the same numbers as literals.
	 */
	int OFFICIALVALUE = 3;
	int SUBMITVALUE = 2;
	int UNOFFICIALVALUE = 1;
	private UUID refID;
	ProgressDialog pDialog;
	/**
	 * Keys read from each row of the rule list response in updateOnlineList; the official value
	 * there is read with a literal key instead.
	 */
	private static final String TAG_UID="rules_uid"; 
	private static final String TAG_NAME="rules_name";
	private static final String TAG_USER="rules_user";
	private static final String TAG_DETAIL="rules_detail";
	private static final String TAG_MEDTYPE="rules_medtype";
	private static final String TAG_REFID="rules_refid";
	private static final String TAG_FREQUENCY="rules_frequency";
	/**
	 * Intent extra key for the title UUID; onCreate reads it, and updateOnlineList writes it again
	 * when it restarts RuleListActivity.
	 */
	public static final String KEY_TITLE = "keytitle";
	/**
	 * Endpoints posted to by updateOnlineList, getAGTitle and updateTitleToDB respectively.
	 */
	private static String URL_GET_RULELIST = "http://203.0.113.10/mdg_rules_getrules.php";
	private static String URL_GET_GTITLE = "http://203.0.113.10/mdg_gettitle.php";
	private static String url_update_gtitle = "http://203.0.113.10/mdg_gtitle_updatewmix.php";
	private static final String TAG_SUCCESS = "success";
	public static final String TAG = "boodoboo";
	/**
	 * Replaced with the products array by whichever task last parsed a successful response.
	 */
	JSONArray rarray = new JSONArray();		
	ArrayList<Rule> thisList = new ArrayList<Rule>();
	ArrayList<Rule> parsedList;
	/**
	 * Public static copy of the current user's name, set in onCreate.
	 */
	public static String myUser = null;
	RuleAdapter ruleadapt;
	private AlertDialog.Builder mixDialogBuilder;
	private View promptView3;
	private View promptView4;
	AlertDialog.Builder deleteDialogBuilder;
	Typeface typeface;
	CheckBox menuMix;
	private AlertDialog.Builder errorDialogBuilder;
	/**
	 * Written on the background thread of each task and read in its onPostExecute. If a response
	 * fails to parse before getInt succeeds, the field keeps whatever value it last held.
	 */
	int success;
    boolean connecterror = false;
 	/**
 	 * Each click handler stops, releases and recreates this player before starting it, so every
 	 * click plays on a fresh player.
 	 */
 	MediaPlayer clickSound;
    
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Title UUID passed by the launching activity; gTitle must resolve from it, because
		// setAlertDialog and the activity title below dereference it.
		refID  = (UUID) getActivity().getIntent().getSerializableExtra(KEY_TITLE);
		gTitle = GTitleDB.get(getActivity()).getTitleById(refID);
		// Loaded before setAlertDialog runs, because that method applies it to the dialog views.
		typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
		// Builds the dialog builders here so they exist before any menu item or task can show
		// them.
		setAlertDialog();
		getActivity().setTitle(gTitle.getMyTitle() + " Rules");
		String username = (String) getActivity().getIntent().getSerializableExtra("username");
		// A user record must exist for the username extra, since myUser and parseList read its
		// name.
		user = UserDB.get(getActivity()).getThisUser(username);
		error = Toast.makeText(getActivity(), "Result NULL", Toast.LENGTH_SHORT);
		myUser = user.getMyName();
		// Rules for this title are filtered to those this user may see and sorted by title.
		// thisList is also the list the adapter renders and the click handler indexes.
		thisList = RuleDB.get(getActivity()).getRuleList(refID);
		thisList = parseList(thisList);
		setHasOptionsMenu(true);
		ruleadapt = new RuleAdapter(thisList);
		setListAdapter(ruleadapt); 
		((RuleAdapter)getListAdapter()).notifyDataSetChanged();
	    clickSound = MediaPlayer.create(getActivity(),
				R.raw.click);
		// After each playback the finished player is reset, released and replaced, so clickSound
		// is left holding a new player for the next start.
		clickSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				clickSound.reset();
				clickSound.release();
				clickSound = MediaPlayer.create(getActivity(),
						R.raw.click);
				
			}
		});
		
	}

	// Hides unofficial and submitted rules that belong to other users, then sorts by title
	private ArrayList<Rule> parseList(ArrayList<Rule> in){
		// Matching rules are collected first and removed in a second pass. Example for user A: an
		// unofficial rule by A stays; an unofficial rule by B or with no user is dropped; a
		// submitted rule by B is dropped; official rules stay whatever their owner.
		ArrayList<Rule> deleteList = new ArrayList<Rule>();
		for(int i =0;i<in.size();i++){
			Log.d("rulecheck",in.get(i).getMyTitle());
			Log.d("rulecheck",String.valueOf(in.get(i).getIsOfficial()));
			
			if(in.get(i).getIsOfficial()==UNOFFICIALVALUE){
				if(in.get(i).getMyUser() == null || !in.get(i).getMyUser().equals(user.getMyName())){
					deleteList.add(in.get(i));
				}
			}
			if(in.get(i).getIsOfficial()==SUBMITVALUE){
				if(!in.get(i).getMyUser().equals(user.getMyName())){
					deleteList.add(in.get(i));
				}
			}
		}
		// Each collected rule is removed by matching its UUID rather than by object reference.
		for(int d=0;d<deleteList.size();d++){
			UUID ruleId = deleteList.get(d).getMyID();

			for(int k=0;k<in.size();k++){
				if(in.get(k).getMyID().equals(ruleId)){
					in.remove(k);
				}
			}
			
		}
		// Sorts the passed-in list in place, and that same list is returned.
		Collections.sort(in, new SortBasedOnName());
		return in;
		
	}
	
	@Override
	public void onListItemClick(ListView l,View v, int position, long id){
		super.onListItemClick(l,  v, position, id);
		// The click sound plays only when the user has not turned sounds off.
		if (user.isSoundOff() == false) {
			clickSound.stop();
			clickSound.release();
			clickSound = MediaPlayer.create(getActivity(),
					R.raw.click);
			clickSound.start();
		}
		// The position indexes thisList, the same list the adapter draws from, so the tapped row
		// and the opened rule match.
		thisRule = (Rule)thisList.get(position);
		// Opens the pager with the title id, the username and the tapped rule's UUID.
		Intent i = new Intent(getActivity(), RulePagerActivity.class);
		i.putExtra(RulePagerFragment.KEY_GID, refID);
		i.putExtra("username", user.getMyName());
		i.putExtra(RulePagerActivity.KEY_RID, thisList.get(position).getMyID());
		startActivity(i);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Each handled item returns true to consume the event; any other item falls through to the
		// superclass.
		switch (item.getItemId()) {
		case R.id.rule_list_menuadd: {
			if (user.isSoundOff() == false) {
				clickSound.stop();
				clickSound.release();
				clickSound = MediaPlayer.create(getActivity(),
						R.raw.click);
				clickSound.start();
			}
			// Opens the add-rule screen for this title, passing the title id and username.
			Intent i = new Intent(getActivity(), AddRuleActivity.class);
			i.putExtra(AddRuleFragment.KEY_THISID, refID);
			i.putExtra("username", user.getMyName());
			startActivity(i);
			return true;
		}
		case R.id.rule_list_menurefrsh:
			if (user.isSoundOff() == false) {
				clickSound.stop();
				clickSound.release();
				clickSound = MediaPlayer.create(getActivity(),
						R.raw.click);
				clickSound.start();
			}
			// TAG_ONLINEMODE is compared as a string, and offline mode blocks refreshing.
			if(TopMenuActivity.TAG_ONLINEMODE.equals("false")){
				Toast.makeText(getActivity(), "This Option Disabled in Offline Mode", Toast.LENGTH_SHORT).show();
				return true;
			}
			// Titles whose official value is 1 or 4 are refused with a toast; any other value goes
			// on to the server fetch.
			if(gTitle.getIsOfficial()==1 || gTitle.getIsOfficial()==4){
				Toast.makeText(getActivity(), "Only Uploaded Lists can Be Refreshed", Toast.LENGTH_SHORT).show();
				return true;
			}
			// Starts the chain: getAGTitle runs first, and its onPostExecute then starts
			// updateOnlineList.
			new getAGTitle().execute();
			return true;	
		case R.id.rule_list_mixablecb:
			// The dialog is rebuilt before each showing, so its checkbox reflects gTitle's current
			// mixable value.
			setAlertDialog();
			mixDialogBuilder.show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

    /**
     * Builds three dialog builders: mix settings, connection error and delete confirmation. None
     * of them is shown here; each is only configured for later use.
     */
    private void setAlertDialog() {   // MixDialogAlert
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());  
        promptView4 = layoutInflater.inflate(R.layout.alert_dialog_checkbox, null);
        TextView tView4 = (TextView)promptView4.findViewById(R.id.alert_dialog_simple_tv1);
        tView4.setTypeface(typeface);
        mixDialogBuilder = new AlertDialog.Builder(getActivity());
        mixDialogBuilder.setView(promptView4);
        View titleView4 = layoutInflater.inflate(R.layout.alert_title_layout, null);
        TextView titleTV4 = (TextView) titleView4.findViewById(R.id.alert_title_tv1);
        titleTV4.setText("Mix List Settings");
        titleTV4.setTypeface(typeface);
        mixDialogBuilder.setCustomTitle(titleView4);
        CheckBox cb1 = (CheckBox) promptView4.findViewById(R.id.alertdialog_checkbox1);
        cb1.setTypeface(typeface);
        // A mixable value of 2 shows as checked and any other value as unchecked. The listener
        // writes 2 or 1 onto gTitle as soon as the box changes, before Save is pressed.
        if(gTitle.getIsMixable()==2){
        	cb1.setChecked(true);
        }
        cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					gTitle.setIsMixable(2);
				}else{
					gTitle.setIsMixable(1);
				}				
			}
		});
        mixDialogBuilder.setTitle("Mix List Settings");
        mixDialogBuilder
	 		.setCancelable(true)
	 		.setPositiveButton("Save", new DialogInterface.OnClickListener() {
	 			public void onClick(DialogInterface dialog,int id) {
	 				// Both branches save the title list locally; only when the official value is
	 				// not 1 is the change also posted to the server through updateTitleToDB.
	 				if(gTitle.getIsOfficial()==1){
	 					
	 					GTitleDB.get(getActivity()).saveList();
	 				}else{
		 				GTitleDB.get(getActivity()).saveList();
		 				new updateTitleToDB().execute();
	 				}
				}		    		
			});
        
        
        
		LayoutInflater layoutInf = LayoutInflater.from(getActivity()); // ERROR DIALOGALERT
        promptView3 = layoutInf.inflate(R.layout.alert_dialog_simple, null);
        TextView tView3 = (TextView)promptView3.findViewById(R.id.alert_dialog_simple_tv1);
        tView3.setText("It Appears your Device is Having trouble connecting to the network. \n Please Press Continue to log Into Offline Mode ");
        tView3.setTypeface(typeface);
        errorDialogBuilder = new AlertDialog.Builder(getActivity());
        errorDialogBuilder.setView(promptView3);
        View titleView3 = layoutInf.inflate(R.layout.alert_title_layout, null);
        TextView titleTV3 = (TextView) titleView3.findViewById(R.id.alert_title_tv1);
        titleTV3.setText("Error Connecting");
        titleTV3.setTypeface(typeface);
        errorDialogBuilder.setCustomTitle(titleView3);
        errorDialogBuilder.setTitle("Connection Error");
        // Not cancelable, so the only way out is Continue, which opens the login screen.
        errorDialogBuilder
	 		.setCancelable(false)
	 		.setPositiveButton("Continue", new DialogInterface.OnClickListener() {		 			
	 			public void onClick(DialogInterface dialog,int id) {
	 				Intent i = new Intent(getActivity(), LoginScreenActivity.class);
					startActivity(i);
	 			};
        });	                 
		
		//   DELETE DIALOG
		LayoutInflater layoutInflater5 = LayoutInflater.from (getActivity());
		promptView = layoutInflater5.inflate(R.layout.alert_dialog_simple, null);
		TextView tView5 = (TextView)promptView.findViewById(R.id.alert_dialog_simple_tv1);
		// The prompt names the title, so its text is fixed when the builder is made.
		tView5.setText("Are you Sure You Want To Delete " + gTitle.getMyTitle() + " ?");
		tView5.setTypeface(typeface);
		deleteDialogBuilder = new AlertDialog.Builder(getActivity());
		deleteDialogBuilder.setView(promptView);
		deleteDialogBuilder
				.setCancelable(false)
				.setPositiveButton("Delete",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (user.isSoundOff() == false) {
									clickSound.stop();
									clickSound.release();
									clickSound = MediaPlayer.create(getActivity(),
											R.raw.click);
									clickSound.start();
								}
								// Removes the title's rules before the title itself, saving each
								// store, then returns to the top menu with the username.
								RuleDB.get(getActivity()).removeRuleList(gTitle.getMyID());
								RuleDB.get(getActivity()).saveList();
								GTitleDB.get(getActivity()).removeTitle(gTitle.getMyID());
								GTitleDB.get(getActivity()).saveList();
								Intent intent = new Intent(getActivity(),
										TopMenuActivity.class);
								intent.putExtra("username", user.getMyName());
								startActivity(intent);									
							}
						}).setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										if (user.isSoundOff() == false) {
											clickSound.stop();
											clickSound.release();
											clickSound = MediaPlayer.create(getActivity(),
													R.raw.click);
											clickSound.start();
										}
										dialog.cancel();
									}
								});
	}      
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.add_rule_listmenu, menu);
		// The mix settings item is disabled unless the title's user matches the current user's
		// name.
		MenuItem mitem = menu.findItem(R.id.rule_list_mixablecb);
		if(!gTitle.getMyUser().equals(user.getMyName())){
			mitem.setEnabled(false);
		}
	}
	
	/**
	 * Renders rows from thisList, the same list passed to the constructor.
	 */
	private class RuleAdapter extends ArrayAdapter<Rule>{
		public RuleAdapter(ArrayList<Rule> thisRule){
			super (getActivity(), 0, thisRule);
		}
			
		@Override
		public View getView(int position, View converView, ViewGroup parent){
			// A new row view is inflated on every call, whether or not a recycled view was passed
			// in.
			converView = getActivity().getLayoutInflater()
					.inflate(R.layout.rule_listview_singleitem, null);
				
			Rule thisRule = thisList.get(position);			
			TextView tv1 = (TextView) converView.findViewById(R.id.singleitem_rule_tv1);
			TextView tv2 = (TextView) converView.findViewById(R.id.singleitem_rule_tv2);	
			TextView tv3 = (TextView) converView.findViewById(R.id.singleitem_rule_tv3);
			// The row background follows the rule's official value: 1, 2 and 3 each select their
			// own drawable, and any other value keeps the layout's default.
			if(thisRule.getIsOfficial()==1){
				converView.setBackgroundResource(R.drawable.tvdraw_unofficial);
			}
			if(thisRule.getIsOfficial()==2){
				converView.setBackgroundResource(R.drawable.tvdraw_submitted);
			}
			if(thisRule.getIsOfficial()==3){
				converView.setBackgroundResource(R.drawable.tvdraw_official);
			}
			Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
			tv1.setTypeface(tf);
			tv2.setTypeface(tf);
			tv3.setTypeface(tf);
			tv1.setText(thisRule.getMyTitle());
			// Titles of 20 characters or more, and details of 30 or more, get a smaller text size;
			// for example, a 25-character title is drawn at size 15.
			if(thisRule.getMyTitle().length()>=20){
				tv1.setTextSize(15);
			}
			if(thisRule.getMyDetail().length()>=30){
				tv2.setTextSize(13);				
			}
			tv2.setText(thisRule.getMyDetail());
			String created = "Created By: " + thisRule.getMyUser();
			tv3.setText(created);
			return converView;
		}
	}
	
	
	
	 /**
	  * Orders rules by title ignoring case, so "apple" sorts before "Banana".
	  */
	 public class SortBasedOnName implements Comparator
	    {

	         public int compare(Object o1, Object o2) {
	        	 Rule p1 = (Rule) o1;
	        	 Rule p2 = (Rule) o2;
	        	 return p1.getMyTitle().compareToIgnoreCase(p2.getMyTitle());            
	         }
	        
	    }
	 
		/**
		 * Fetches the title record from the server and copies its official value onto the matching
		 * local title, showing a progress dialog meanwhile.
		 */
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
			 
				protected String doInBackground(String... args) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The title UUID is the only parameter posted.
					params.add(new BasicNameValuePair("gtitle_id", gTitle.getMyID().toString()));
					JSONParser jParser = new JSONParser(getActivity());
					JSONObject json = jParser.makeHttpRequest(URL_GET_GTITLE, "POST", params);
					try{
						// The code is stored in the shared field so that onPostExecute, on the UI
						// thread, can branch on it.
						success=json.getInt(TAG_SUCCESS);
						if(success==1){
							Log.d("pinger", "ping1");
							rarray = json.getJSONArray("products");
							Log.d("pinger", rarray.toString());
							for(int i=0; i<rarray.length();i++){
								Log.d("pinger", "ping2");
								JSONObject row = rarray.getJSONObject(i);
								String cuid = row.getString("gtitle_uid");
								String cname = row.getString("gtitle_name");
								String cuser = row.getString("username");
								String cruleno = row.getString("ruleno");
								String cmedtype = row.getString("medtype");
								String coff = row.getString("isofficial");
								GTitle newTitle = new GTitle();
								newTitle.setMyID(UUID.fromString(cuid));
								newTitle.setMyTitle(cname);
								newTitle.setIsOfficial(Integer.parseInt(coff));
								newTitle.setMyRuleNo(Integer.valueOf(cruleno));
								newTitle.setMyMedType(Integer.valueOf(cmedtype));
								newTitle.setMyUser(cuser);
								// Each returned row is looked up in the local store by its UUID.
								// Only the official value is copied across, and the list is saved
								// only when that value changed.
								dbTitle = GTitleDB.get(getActivity()).getTitleById(newTitle.getMyID());	
								if(dbTitle.getIsOfficial()!=newTitle.getIsOfficial()){
									dbTitle.setIsOfficial(newTitle.getIsOfficial());
									GTitleDB.get(getActivity()).saveList();
								}
								Log.d("pinger", "ping2");
								Log.d("pinger", "ping3");	
							}
						}else{
							Log.d("barker", "ping here7");
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
					return null;
				}
				
				protected void onPostExecute(String file_url) {
					pDialog.dismiss();
					// Any success value other than 86 continues to updateOnlineList.
					if(success==86){
						errorDialogBuilder.show();
	 				}else{
	 					new updateOnlineList().execute();
	 				}
				}
		}
		
		
	      /**
	       * Downloads the rules filed under this title and builds Rule objects in ruleArray on the
	       * background thread. onPostExecute then merges them into RuleDB and reopens the list.
	       */
	      class updateOnlineList extends AsyncTask<String, String, String> {
	    		private ArrayList<Rule> ruleArray = new ArrayList<Rule>();
	    		protected void onPreExecute() {
	    			super.onPreExecute();
	    			pDialog = new ProgressDialog(getActivity());
	    			pDialog.setMessage("Updating Titles, Please Wait..");
	    			pDialog.setIndeterminate(false);
	    			pDialog.setCancelable(false);
	    			pDialog.show();
	    		}
	    	
	    		protected String doInBackground(String... args) {
	    			List<NameValuePair> params = new ArrayList<NameValuePair>();
	    			
	    			// Rules are requested by the title's UUID, sent as rule_refid.
	    			params.add(new BasicNameValuePair("rule_refid", refID.toString()));
	    			JSONParser jParser = new JSONParser(getActivity());
	    			JSONObject json = jParser.makeHttpRequest(URL_GET_RULELIST, "POST", params);
	    			try{
	    				success=json.getInt(TAG_SUCCESS);
	    				if(success==1){
	    					rarray = json.getJSONArray("products");
	    					Log.d("jsonmessage", "Json array length: " + String.valueOf(rarray.length()));
	    					if(rarray.length() == 0){
	    						// An empty server list marks the local title unofficial.
	    						gTitle.setIsOfficial(1);						
	    						GTitleDB.get(getActivity()).saveList();
	    					}

	    					for(int i=0; i<rarray.length();i++){
	    						JSONObject js1 = rarray.getJSONObject(i);
	    						String ruid = js1.getString(TAG_UID);
	    						String rname = js1.getString(TAG_NAME);
	    						String rdetail = js1.getString(TAG_DETAIL);
	    						String rrefid = js1.getString(TAG_REFID);
	    						String ruser = js1.getString(TAG_USER);
	    						String rmedtype = js1.getString(TAG_MEDTYPE);
	    						String rfrequency = js1.getString(TAG_FREQUENCY);
	    						String roff = js1.getString("rules_official");

	    						// Every field arrives as a string; the numeric fields go through
	    						// Integer.parseInt, which throws NumberFormatException for
	    						// non-numeric text.
	    						Rule r = new Rule(rrefid);
	    						
	    						r.setMyID(UUID.fromString(ruid));
	    						r.setMyTitle(rname);
	    						r.setMyRefId(rrefid);
	    						r.setMyDetail(rdetail);
	    						r.setMyUser(ruser);
	    						r.setMyMedType(Integer.parseInt(rmedtype));
	    						r.setMyFreq(Integer.parseInt(rfrequency));
	    						r.setIsOfficial(Integer.parseInt(roff));
	    						ruleArray.add(r);

	    						}
	    						
	    					}else{
	    						// On any success value other than 1, the task returns to the top
	    						// menu, clearing activities above it, directly from the background
	    						// thread.
	    						Intent i = new Intent(getActivity(), TopMenuActivity.class);
	    						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    						i.putExtra("username", user.getMyName());
	    						startActivity(i);
	    					}
	    			}catch(JSONException e){
	    				e.printStackTrace();
	    			}
	    			
	    			return null;
	    		}

	    			protected void onPostExecute(String file_url) {
	    				pDialog.dismiss();
	    				// The same 86 check applies as in getAGTitle; a success value of 1 merges the
	    				// fetched rules into local storage.
	    				if(success==86){
	    					errorDialogBuilder.show();
		 				}else if(success==1){
		 					
		 					// Fetched rules pass through the same visibility filter as the local
		 					// list before they are merged.
		 					ruleArray = parseList(ruleArray);
		 					int i = 0;
		 				ArrayList<Rule> refList = RuleDB.get(getActivity()).getRuleList(gTitle.getMyID());
		 					// When the store holds more rules for this title than the filtered
		 					// download, each stored rule whose UUID is absent from the download is
		 					// marked unofficial. Example: 5 stored, 3 fetched, 2 not among them,
		 					// so those 2 get value 1.
		 					if(refList.size()>ruleArray.size()){
		 						for(int u=0;u<refList.size();u++){
		 							Boolean isThere = false;
		 							Rule refRule = refList.get(u);
		 							for(int y=0;y<ruleArray.size();y++){
		 								Rule arrayRule = ruleArray.get(y);
		 								if(arrayRule.getMyID().equals(refRule.getMyID())){
		 									isThere =true;
		 								}
		 							}
		 							if(isThere==false){
		 								refRule.setIsOfficial(1);
		 								RuleDB.get(getActivity()).saveList();
		 							}
		 						}
		 					}
		 					// Each fetched rule is passed to updateRule and the store is saved
		 					// once; RuleListActivity then restarts with the title id and username
		 					// to show the merged list.
		 					for(i=0; i<ruleArray.size();i++){
									RuleDB.get(getActivity()).updateRule(ruleArray.get(i));
		 					}
							RuleDB.get(getActivity()).saveList();
	 					Intent i1 = new Intent(getActivity(), RuleListActivity.class);
						i1.putExtra(KEY_TITLE, refID);
						i1.putExtra("username", user.getMyName());
	 					startActivity(i1);
		 				}
	    			}
	    	
	    	}
	      
		/**
		 * Posts the title's fields to the server; the mix dialog's Save starts it for titles whose
		 * official value is not 1.
		 */
		class updateTitleToDB extends AsyncTask<String, String, String> {		 
			 @Override
				protected void onPreExecute() {
					super.onPreExecute();
					pDialog = new ProgressDialog(getActivity());
					pDialog.setMessage("Updating Title..");
					pDialog.setIndeterminate(false);
					pDialog.setCancelable(false);
					pDialog.show();
				}
			 
				@Override
				protected String doInBackground(String... arg0) {
					String id = gTitle.getMyID().toString();
					String title = gTitle.getMyTitle().toString();
					String userName = gTitle.getMyUser();
					String ruleNo = String.valueOf(gTitle.getMyRuleNo());
					// An unofficial title is promoted to submitted and saved locally before the
					// params are built, so the server receives the new value.
					if(gTitle.getIsOfficial()==UNOFFICIALVALUE){
						gTitle.setIsOfficial(SUBMITVALUE);
						GTitleDB.get(getActivity()).saveList();
					}
					String medType = String.valueOf(gTitle.getMyMedType());
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("gtitle_uidname", id));
					params.add(new BasicNameValuePair("gtitle_name", title));
					params.add(new BasicNameValuePair("gtitle_user", userName));
					// The rule count sent is the number of this title's stored official rules, as
					// computed by getRealRuleNo.
					params.add(new BasicNameValuePair("gtitle_ruleno", String.valueOf(getRealRuleNo(gTitle))));
					params.add(new BasicNameValuePair("gtitle_medtype", medType));
					params.add(new BasicNameValuePair("gtitle_official", String.valueOf(gTitle.getIsOfficial())));
					params.add(new BasicNameValuePair("gtitle_mixable", String.valueOf(gTitle.getIsMixable())));
					JSONObject json = jsonParser.makeHttpRequest(url_update_gtitle, "POST", params);
					try{
						// Set to 1 first, so it stays 1 if the response has no success key and
						// getInt throws.
						success = 1;
						success = json.getInt(TAG_SUCCESS);
						Log.d("JSONINFO", String.valueOf(success));
					}catch(JSONException e){
						e.printStackTrace();
					}
					return null;
					}
				
				/**
				 * Only the progress dialog is closed; the success code is not acted on here.
				 */
				protected void onPostExecute(String file_url) {
					pDialog.dismiss();
				}
		}
	 	/**
	 	 * Counts this title's stored rules whose official value is 3; for example, values 3, 1, 3,
	 	 * 2 give 2.
	 	 */
	 	private int getRealRuleNo(GTitle t){
	 		int count = 0;
	 		ArrayList<Rule> rList = RuleDB.get(getActivity()).getRuleList(t.getMyID());
	 		for(int i = 0;i<rList.size();i++){
	 			if(rList.get(i).getIsOfficial()==3){
	 				count++;
	 			}
	 		}
	 		return count;
	 	}
}
