/*
 * Shows the rules of one online title in a list, fetched from a server by a POST that carries the
 * title's id, then filtered and sorted by title before display. onCreate resolves the title and
 * user from intent extras, builds the dialogs and starts fetchOnlineList, whose onPostExecute
 * swaps in a new adapter and may copy the rules into RuleDB. Tapping a rule stores it locally if
 * absent and opens the edit screen; the menu adds a rule or, for the title's creator, deletes the
 * title. Deletion chains two tasks, deleteRulesFromDB then deleteGTitleFromDB, which share the
 * success field and pDialog with their onPostExecute steps.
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

public class OnlineRuleListFragment extends ListFragment {

	ORuleAdapter radapt;
	/**
	 * Backs the adapter and is read by position in getView and onListItemClick, so it must stay
	 * the same list the current adapter was built on.
	 */
	ArrayList<Rule> ruleArray;
	public static final String    KEY_TITLE  = "keytitle";
	public static final String	  KEY_BOOLEAN = "bool";
	/**
	 * Holds the delete dialog's content view, filled in by setAlertDialog.
	 */
	static View 				  promptView;
	private static GTitle 		  gTitle;
	private static String         URL_GET_RULELIST = "http://203.0.113.10/mdg_rules_getrules.php";
	private ProgressDialog        pDialog;
	JSONParser jParser = new JSONParser(getActivity());
	JSONArray rarray;
	private static String url_delete_rule = "http://203.0.113.10/mdg_rule_deleterule.php";
	private static String url_delete_GTitle = "http://203.0.113.10/mdg_gtitle_deletetitle.php";
	/**
	 * Written by whichever background task ran last and read in its onPostExecute; in all three
	 * tasks a value of 86 shows the connection error dialog instead of moving on.
	 */
	int success;
	private static final String TAG_SUCCESS    = "success";
	private static final String TAG_UID        = "rules_uid";
	private static final String TAG_NAME       = "rules_name";
	private static final String TAG_DETAIL     = "rules_detail";
	private static final String TAG_REFID      = "rules_refid";
	private static final String TAG_USER       = "rules_user";
	private static final String TAG_MEDTYPE    = "rules_medtype";
	private static final String TAG_FREQUENCY  = "rules_frequency";
	private AlertDialog.Builder connectionErrorDialog;
	private View promptView3;
	/**
	 * Defaults to 1, so fetched rules are added to RuleDB; the KEY_BOOLEAN extra overrides it when
	 * present, and any other value skips that copy.
	 */
	private int notDownloaded = 1;
	private MediaPlayer click;
	/**
	 * Static so the static backPressed can play it; its completion listener recreates it only
	 * while the fragment still has an activity.
	 */
	private static MediaPlayer bClick;
	private static boolean soundOff;
	User user;
	boolean connecterror = false;
	AlertDialog.Builder deleteDialog;
	Typeface font;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The KEY_TITLE extra must be a UUID string, because UUID.fromString below throws on any
		// other text before the title is looked up in GTitleDB.
		String sid = (String)getActivity().getIntent().getSerializableExtra(KEY_TITLE);
		if(getActivity().getIntent().getSerializableExtra(KEY_BOOLEAN) != null) {
			notDownloaded = (Integer) getActivity().getIntent().getSerializableExtra(KEY_BOOLEAN);
		}
		font = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/bombard.ttf");
		UUID id = UUID.fromString(sid);
		gTitle = GTitleDB.get(getActivity()).getTitleById(id);
		setHasOptionsMenu(true);
		// setAlertDialog reads font and gTitle, so it has to run after both are set above.
		setAlertDialog();
		getActivity().setTitle(gTitle.getMyTitle() + " Rules");
		ruleArray = new ArrayList<Rule>();
		radapt = new ORuleAdapter(ruleArray);
		setListAdapter(radapt);
		String username = (String)getActivity().getIntent().getSerializableExtra("username");
		user = UserDB.get(getActivity()).getThisUser(username);
		((ORuleAdapter)getListAdapter()).notifyDataSetChanged();
		// The fetch runs asynchronously; the list stays empty until its onPostExecute installs a
		// new adapter.
		new fetchOnlineList().execute();
		soundOff = user.isSoundOff();
		click = MediaPlayer.create(getActivity(), R.raw.click);
		// Each finished playback releases the player and builds a fresh one, so the next start has
		// an unreleased instance.
		click.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer arg0) {
				click.reset();
				click.release();
				click = MediaPlayer.create(getActivity(), R.raw.click);
			}});
		bClick = MediaPlayer.create(getActivity(), R.raw.backlclick);
		bClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer arg0) {
				bClick.reset();
				bClick.release();
				if(getActivity() != null) {
					bClick = MediaPlayer.create(getActivity(), R.raw.backlclick);
				}
			}});
		RuleDB.get(getActivity()).saveList();
	}

	/**
	 * Static, so it uses the soundOff and bClick set by the most recent onCreate; the back sound
	 * plays unless sound is off.
	 */
	public static void backPressed() {

		if(!soundOff){
			
			bClick.start();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		Rule r = ruleArray.get(position);

		if(!user.isSoundOff()) {
			// Stopping and recreating the player makes every tap play the sound from the start
			// instead of waiting for the previous playback.
			click.stop();
			click = MediaPlayer.create(getActivity(), R.raw.click);
			click.start();
		}

		RuleDB.get(getActivity());
		// The rule is added to the local RuleDB only when no rule with its id exists there, so the
		// edit screen can find it by id without a duplicate.
		if (RuleDB.getRule(r.getMyID()) == null) {
			RuleDB.get(getActivity());
			RuleDB.addRule(r);
		}

		Intent intent = new Intent(getActivity(), OnlineEditRuleActivity.class);
		intent.putExtra("username", user.getMyName()); 
		intent.putExtra(OnlineEditRuleFragment.KEY_TITLE, gTitle.getMyID()); 
		intent.putExtra(OnlineEditRuleFragment.KEY_REFID, r.getMyID()); 
		startActivity(intent);
	}


	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.online_rule_list_menu, menu);
	}   

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(   item.getItemId()){

		case R.id.online_rule_list_addrule:

			if(!user.isSoundOff()) {
				click.stop();
				click = MediaPlayer.create(getActivity(), R.raw.click);
				click.start();
			}

			// Adding is allowed when getIsMixable is 2 or the current user created the title;
			// otherwise a toast shows the title with its mixable value appended.
			if(gTitle.getIsMixable() == 2 || user.getMyName().equals(gTitle.getMyUser())) {

				boolean isonline = true;
				Intent addIntent = new Intent(getActivity(), AddRuleActivity.class);
				addIntent.putExtra(AddRuleFragment.KEY_THISID, gTitle.getMyID()); 
				addIntent.putExtra(AddRuleFragment.KEY_ONLINE, isonline);
				addIntent.putExtra("username", user.getMyName());
				startActivity(addIntent);
			}
			else {
				Toast.makeText(getActivity(), "Sorry, This is not a Mix List Title " + gTitle.getMyTitle() + String.valueOf(gTitle.getIsMixable()), Toast.LENGTH_SHORT).show();
			}
			
			return true;

		case R.id.online_rule_list_delete_title:

			if(!user.isSoundOff()) {
				click.stop();
				click = MediaPlayer.create(getActivity(), R.raw.click);
				click.start();
			}

			// Only the title's creator gets the confirmation dialog, whose Delete button starts
			// the deletion chain.
			if(user.getMyName().equals(gTitle.getMyUser())) {
				deleteDialog.show();
			}
			else {
				Toast.makeText(getActivity(), "Only The List Creator Can Delete an Online List", Toast.LENGTH_SHORT).show();
			}

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}	
	}



	private class ORuleAdapter extends ArrayAdapter<Rule>
	{
		public ORuleAdapter(ArrayList<Rule> myRules)

		{
			super(getActivity(), 0, myRules);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated for every position, ignoring convertView, and the rule is read
			// from ruleArray at the same position.
			View view = getActivity().getLayoutInflater().inflate(R.layout.rule_listview_singleitem, null);
			Rule thisRule = ruleArray.get(position);
			TextView titleText = (TextView) view.findViewById(R.id.singleitem_rule_tv1);
			TextView detailText = (TextView) view.findViewById(R.id.singleitem_rule_tv2);
			TextView fText = (TextView) view.findViewById(R.id.singleitem_rule_tv3);

			// The background marks the official state: values 1, 2 and 3 each pick a drawable, and
			// any other value keeps the layout's own background.
			if(thisRule.getIsOfficial() == 1) {
				view.setBackgroundResource(R.drawable.tvdraw_unofficial);
			}
			if(thisRule.getIsOfficial() == 2) {
				view.setBackgroundResource(R.drawable.tvdraw_submitted);
			}
			if(thisRule.getIsOfficial() == 3) {
				view.setBackgroundResource(R.drawable.tvdraw_official);				
			}

			Typeface font = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/bombard.ttf");
			titleText.setTypeface(font);
			detailText.setTypeface(font);
			fText.setTypeface(font);

			titleText.setText(thisRule.getMyTitle());

			// Long text is shrunk: a 30-character title is 23 or more, so it drops to size 15; a
			// detail of 35 characters or more drops to size 13.
			if(thisRule.getMyTitle().length() >= 23) {
				titleText.setTextSize(15);
			}
			if(thisRule.getMyDetail().length() >= 35) {
				detailText.setTextSize(13);
			}
			detailText.setText(thisRule.getMyDetail());

			fText.setText("Created By: " + thisRule.getMyUser());
			return view;

		}
	}

	// fetch List with this ref id

	JSONParser jsonParser = new JSONParser(getActivity());

	class fetchOnlineList extends AsyncTask<String, String, String> {

		/**
		 * Filled on the background thread and handed to parseList only in onPostExecute, on the UI
		 * thread.
		 */
		ArrayList<Rule> fetched = new ArrayList<Rule>();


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
		protected String doInBackground(String... args) 
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The server is asked for rules whose refid equals this title's UUID string.
			params.add(new BasicNameValuePair("rule_refid", gTitle.getMyID().toString()));

			JSONObject json = jParser.makeHttpRequest(URL_GET_RULELIST, "POST", params);
			try {
				// Checking for SUCCESS TAG
				success = json.getInt(TAG_SUCCESS);

				// Only success 1 reads the products array; any other value opens TopMenuActivity
				// with FLAG_ACTIVITY_CLEAR_TOP and leaves fetched empty.
				if (success == 1) {
					rarray = json.getJSONArray("products");
					Log.d("jsonmessage", "Json array length: " + String.valueOf(rarray.length()));
					for (int i = 0; i < rarray.length(); i++)
					{

						JSONObject e = rarray.getJSONObject(i);
						String ruid          = e.getString(TAG_UID);
						String rname      = e.getString(TAG_NAME);
						String rdetail  = e.getString(TAG_DETAIL);
						String rrefid  = e.getString(TAG_REFID);
						String ruser  = e.getString(TAG_USER);
						String rmedtype  = e.getString(TAG_MEDTYPE);
						String rfrequency    = e.getString(TAG_FREQUENCY);
						String rofficial = e.getString("rules_official");

						// Every field arrives as a string: the id must parse as a UUID, and
						// medtype, frequency and official are parsed with Integer.parseInt, which
						// throws on non-numeric text.
						Rule r = new Rule(rrefid);
						r.setMyID(UUID.fromString(ruid));
						r.setMyTitle(rname);
						r.setMyRefId(rrefid);
						r.setMyDetail(rdetail);
						r.setMyUser(ruser);
						r.setMyMedType( Integer.parseInt(rmedtype));
						r.setMyFreq(Integer.parseInt(rfrequency));
						r.setIsOfficial(Integer.parseInt(rofficial));



						fetched.add(r);

					}
				} else {
					Intent i = new Intent(getActivity(), TopMenuActivity.class);
					// Closing all previous activities
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}


		@Override
		protected void onPostExecute(String file_url) {
			// update UI
			// dismiss dialog once done

			pDialog.dismiss();
			// Any value other than 86, including a fetch that returned nothing, goes on to filter,
			// sort and show whatever is in fetched.
			if (success == 86) {
				connectionErrorDialog.show();
			}
			else {
				// A new adapter is needed because ruleArray is reassigned here, while the old
				// adapter still holds the previous list.
				ruleArray = parseList(fetched);
				radapt = new ORuleAdapter(ruleArray);
				setListAdapter(radapt);
				((ORuleAdapter)getListAdapter()).notifyDataSetChanged();
				// When notDownloaded is 1, every displayed rule is added to RuleDB; saveList then
				// persists the store either way.
				if(notDownloaded == 1) {
					for(int i = 0; i<ruleArray.size(); i++) {
						RuleDB.get(getActivity());
						RuleDB.addRule(ruleArray.get(i));
					}
				}
				RuleDB.get(getActivity()).saveList();
			}
		}

	}

	class deleteRulesFromDB extends AsyncTask<String, String, String> {


		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Updating Title..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Deleting the title's rules on the server
		 * */
		@Override
		protected String doInBackground(String... args) {



			// The rules to delete come from the local RuleDB for this title, not from the list
			// shown on screen.
			ArrayList<Rule> delList = RuleDB.get(getActivity()).getRuleList(gTitle.getMyID());

			JSONObject json = null ;

			// One POST is sent per rule, and json keeps only the last response, so success
			// reflects only the final request.
			for(int i = 0; i < delList.size(); i++) {
				Rule r = delList.get(i);
				String id = r.getMyID().toString();

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("rule_uidname", id));
				// sending delete request through http request
				json = jsonParser.makeHttpRequest(url_delete_rule,
						"POST", params);
			}
			try {
				// Starts at 1 so the chain goes on to deleteGTitleFromDB unless a response sets a
				// different value.
				success = 1;
				// no request is sent when the title has no rules
				if (json != null) {
					success = json.getInt(TAG_SUCCESS);
				}


			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task 
		 * **/
		@Override
		protected void onPostExecute(String file_url) {


			pDialog.dismiss();

			if (success == 86) {
				connectionErrorDialog.show();
			}
			else {
				// The title is deleted only after every rule request has finished, so its rules
				// are removed first.
				new deleteGTitleFromDB().execute();
			}


		}
	}

	class deleteGTitleFromDB extends AsyncTask<String, String, String> {


		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Deleting Title..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Deleting the title on the server
		 * */
		@Override
		protected String doInBackground(String... args) {



			JSONObject json = null ;

			String id = gTitle.getMyID().toString();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("gtitle_uidname", id));
			// sending delete request through http request
			json = jsonParser.makeHttpRequest(url_delete_GTitle,
					"POST", params);
			try {
				// Starts at 1, so a missing response counts as a success and leads to the top
				// menu.
				success = 1;
				// the request may return no response
				if (json != null) {
					success = json.getInt(TAG_SUCCESS);
				}


			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task 
		 * **/
		@Override
		protected void onPostExecute(String file_url) {


			pDialog.dismiss();

			if (success == 86) {
				connectionErrorDialog.show();
			}
			else {
				// Unlike the intent sent by the Delete button, this one carries no username extra.
				Intent b = new Intent(getActivity(), TopMenuActivity.class);
				startActivity(b);
			}


		}
	}

	/**
	 * Removes, by id, rules in state 1 or 2 that were made by someone other than the current user,
	 * keeps all others, and sorts what remains by title ignoring case. For example, a viewer B
	 * given rules by A in states 1 and 3 keeps only the state-3 rule. The list passed in is
	 * changed in place and returned.
	 */
	private ArrayList<Rule> parseList(ArrayList<Rule> in){

		ArrayList<Rule> deleteList = new ArrayList<Rule>();

		for(int i = 0; i < in.size(); i++) {
			if(in.get(i).getIsOfficial() == 1 && (!in.get(i).getMyUser().equals(user.getMyName())
					|| in.get(i).getMyUser() == null || in.get(i) == null)) {
				deleteList.add(in.get(i));
			}
			if(in.get(i).getIsOfficial() == 2 && !in.get(i).getMyUser().equals(user.getMyName())){
				deleteList.add(in.get(i));
			}
		}
		// Matching is by id, so every entry sharing a removed rule's UUID is dropped, not just the
		// one collected.
		for(int i = 0; i < deleteList.size(); i++) {
			UUID ruleId = deleteList.get(i).getMyID();
			for(int j = 0; j < in.size(); j++) {
				if(in.get(j).getMyID().equals(ruleId)) {
					in.remove(j);
				}
			}
		}
		Collections.sort(in, new SortBasedOnName());

		return in;
	}

	/**
	 * Builds both dialog builders: the connection error one, not cancelable, sends the user to
	 * LoginScreenActivity, and the delete confirmation one starts deleteRulesFromDB.
	 */
	private void setAlertDialog() {

		LayoutInflater li3 = LayoutInflater.from(getActivity());
		promptView3 = li3.inflate(R.layout.alert_dialog_simple, null);
		TextView tv1 = (TextView) promptView3.findViewById(R.id.alert_dialog_simple_tv1);
		tv1.setText("It Appears your Device is Having trouble connecting to the network. \n Please Press Continue to log Into Offline Mode ");
		tv1.setTypeface(font);
		connectionErrorDialog = new AlertDialog.Builder(getActivity());
		connectionErrorDialog.setView(promptView3);

		View title = li3.inflate(R.layout.alert_title_layout, null);
		TextView tv2 = (TextView) title.findViewById(R.id.alert_title_tv1);
		tv2.setText("Error Connecting");
		tv2.setTypeface(font);
		connectionErrorDialog.setCustomTitle(title);
		connectionErrorDialog.setTitle("Connection Error");
		connectionErrorDialog.setCancelable(false)
		.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Intent a = new Intent(getActivity(), LoginScreenActivity.class);
				startActivity(a);
			}
		});

		LayoutInflater deleteInflater = LayoutInflater.from(getActivity());
		promptView = deleteInflater.inflate(R.layout.alert_dialog_simple, null);
		
		TextView pv = (TextView) promptView.findViewById(R.id.alert_dialog_simple_tv1);
		pv.setTypeface(font);
		pv.setText("Are you Sure You Want To Delete " + gTitle.getMyTitle() + " ?");

		deleteDialog = new AlertDialog.Builder(getActivity());
		deleteDialog.setView(promptView);
		deleteDialog.setCancelable(false)
		.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				if(!user.isSoundOff()) {
					click.stop();
					click = MediaPlayer.create(getActivity(), R.raw.click);
					click.start();
				}

				// TopMenuActivity is started right after the task begins, not after the deletion
				// chain finishes.
				new deleteRulesFromDB().execute();
				Intent a = new Intent(getActivity(), TopMenuActivity.class); 
				a.putExtra("username", user.getMyName()); 
				startActivity(a);
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				// Cancel only plays the click and closes the dialog; nothing is sent to the
				// server.
				if(!user.isSoundOff()) {
					click.stop();
					click = MediaPlayer.create(getActivity(), R.raw.click);
					click.start();
				}

				dialog.cancel();
			}
		});
	}

	/**
	 * A raw Comparator that casts both arguments to Rule and orders them by title ignoring case,
	 * so "apple" sorts before "Banana".
	 */
	public class SortBasedOnName implements Comparator
	{

		@Override
		public int compare(Object object1, Object object2)
		{
			Rule r1 = (Rule)object1;
			Rule r2 = (Rule)object2;

			return r1.getMyTitle().compareToIgnoreCase(r2.getMyTitle());
		}
	}

}
