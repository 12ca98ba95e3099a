/*
 * Shows an online catalogue of game titles in a list and lets the user narrow it by category, by
 * text search, or to the titles they submitted. fetchOnlineList posts a range to the server and
 * builds GTitle objects into the static myOnlineList. It then keeps only titles with an official
 * level of at least 3 in sortedList and cloneList, and opens the category dialog. Every view
 * change builds a new GTitleAdapter, whose getView reads rows from the searchList and sortedList
 * fields rather than its own items, so those fields must be set before an adapter is installed. A
 * second click on an unsaved title stores it locally and opens its rules, while a click on a saved
 * title opens its rules at once.
 */
package com.tallavex.mdgfinal;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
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

public class GTitleOnlineListFragment extends ListFragment {

	public static final String KEY_PLAYING = "KEyplaying";
	public static final String TAG = "bedug";

	// Progress Dialog //
	private ProgressDialog pDialog;
	/**
	 * Created in onViewCreated, but fetchOnlineList may start first, so its background step
	 * creates one if it is still null.
	 */
	JSONParser jParser;

	/**
	 * Rebuilt by setAlertDialogs and null until that first runs, so every show must follow a call
	 * to it.
	 */
	AlertDialog.Builder categoryDialogBuilder;
	private AlertDialog.Builder errorDialogBuilder;

	private View promptView4;
	private View promptView3;
	/**
	 * Titles shown when no search is active; getView and onListItemClick index it by row position,
	 * so it must be the list the current adapter was built from.
	 */
	ArrayList<GTitle> sortedList;
	/**
	 * Null means no search; when non-empty it replaces sortedList as the row source for getView
	 * and clicks, and an empty one falls back to sortedList.
	 */
	ArrayList<GTitle> searchList;
	ArrayList<Rule> ruleArray;
	/**
	 * Static, so it outlives a fragment instance; parseList also removes unofficial titles from
	 * it, so after loading it holds only official ones.
	 */
	private static ArrayList<GTitle> myOnlineList = new ArrayList<GTitle>();
	private static final String URL_GET_LIST = "http://203.0.113.10/mdg_getbyorder_gtitles.php";
	private static final String URL_GET_MEDLIST = "http://203.0.113.10/mdg_gtitle_getgtitlesbymed.php";
	private static final String TAG_GTITLEUID = "gtitle_uid", TAG_GTITLENAME = "gtitle_name";
	private static final String TAG_MEDTYPE = "medtype", TAG_MIXABLE = "mixable", TAG_RULENO = "ruleno";

	GTitleAdapter gAdapt;
	private static String URL_GET_RULELIST = "http://203.0.113.10/mdg_rules_getrules.php";
	private static final String TAG_UID = "rules_uid", TAG_NAME = "rules_name", TAG_DETAIL = "rules_detail",
			TAG_REFID = "rules_refid", TAG_USER = "username",
			TAG_RUSER = "rules_user", TAG_RMEDTYPE = "rules_medtype", TAG_FREQUENCY = "rules_frequency";
	private static final String TAG_SUCCESS = "success";
	/**
	 * Result code from the last request, written in doInBackground and read in onPostExecute; 1
	 * means data came back, and 86 shows the connection-error dialog.
	 */
	private int success;

	JSONArray gtitles = null;
	JSONArray rarray;
	/**
	 * One-based category from the spinner: position 0 gives 1 and position 6 gives 7.
	 */
	int mednum;
	/**
	 * Full official list kept apart from sortedList so the my-titles toggle and the user filter
	 * can return to every title.
	 */
	ArrayList<GTitle> cloneList;
	GTitle selectedTitle;
	MediaPlayer click;
	/**
	 * Static together with soundOff so the static backPressed can play it without a fragment
	 * instance.
	 */
	private static MediaPlayer bClick; //--------back button sfx
	User currentUser;
	int i = 0;
	/**
	 * Row position of the previous click on an unsaved title; -1 means none yet, so the first
	 * click always shows only the prompt.
	 */
	int lastClicked = -1;
	/**
	 * True while the list shows only the current user's titles; the my-titles menu item flips it.
	 */
	private boolean userList = false;
	MenuItem mSearchAction;
	EditText mSearchEt;
	private boolean mSearchOpened;
	/**
	 * Saved lowercase query, used to refill the search bar when it is opened again.
	 */
	private String mSearchQuery;
	private Drawable mIconOpenSearch;
	private Drawable mIconCloseSearch;
	private static boolean soundOff; // true when SFX are muted
	Typeface typeface; 
	public static String username;
	boolean connecterror = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/bombard.ttf"); // --------- TYPEFACE


		// Reset because the static list would otherwise keep titles from an earlier download, and
		// fetchOnlineList only appends.
		myOnlineList = new ArrayList<GTitle>();
		// Empty adapter so the list has something attached until the download finishes.
		gAdapt = new GTitleAdapter(new ArrayList<GTitle>());
		username = (String) getActivity().getIntent().getSerializableExtra("username");
		currentUser = UserDB.get(getActivity()).getThisUser(username);
		mIconCloseSearch = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		mIconOpenSearch = getResources().getDrawable(android.R.drawable.ic_menu_search);
		setHasOptionsMenu(true);

		click = MediaPlayer.create(getActivity(), R.raw.click);
		// After each play the player is released and a new one is created, so a finished sound
		// always leaves a fresh player ready.
		click.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				click.reset();
				click.release();
				click = MediaPlayer.create(getActivity(), R.raw.click);
			}
		});

		bClick = MediaPlayer.create(getActivity(), R.raw.backlclick);
		bClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				bClick.reset();
				bClick.release();
				// The fragment may be detached by the time the back sound finishes, and creating a
				// player needs its activity.
				if (getActivity() != null) {
					bClick = MediaPlayer.create(getActivity(), R.raw.backlclick);
				}
			}
		});
		soundOff = currentUser.isSoundOff();
		ruleArray = new ArrayList<Rule>();
		setListAdapter(gAdapt);
		((GTitleAdapter) getListAdapter()).notifyDataSetChanged();
		// Starts the download at once; its titles and the category dialog only appear in
		// onPostExecute.
		new fetchOnlineList().execute();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		jParser = new JSONParser(getActivity());
		super.onViewCreated(view, savedInstanceState);

	}

	// Logs the med type of each title; the returned list stays empty.
	public ArrayList<GTitle> parseForMedTypes(ArrayList<GTitle> g) {
		ArrayList<GTitle> medTitles = new ArrayList<GTitle>();
		for (int i = 0; i < g.size(); i++) {
			GTitle t = g.get(i);
			Log.d("TChecker", "MEDTYPE: " + String.valueOf(t.getMyMedType()));
		}
		return medTitles;
	}

	// Returns the official titles of the online list that have the given medtype
	public ArrayList<GTitle> getTitleByMedType(int medtype) {
		// Rebuilds sortedList from myOnlineList on every call, so a category is always chosen from
		// all official titles, not from the previous category's result. Example: medtypes 1, 3, 1
		// with medtype 1 return the first and third titles.
		sortedList = parseList(myOnlineList);
		ArrayList<GTitle> g = sortedList;
		ArrayList<GTitle> tempList = new ArrayList<GTitle>();
		for (int i = 0; i < g.size(); i++) {
			if (g.get(i).getMyMedType() == medtype) {
				tempList.add(g.get(i));
			}
		}
		return tempList;
	}

	/*********************************** Setup Alert Dialogs ***********************************/
	private void setAlertDialogs() {
		// Builds both dialog builders from freshly inflated views; it runs before each dialog is
		// shown, so every dialog gets views that have no earlier parent.
		LayoutInflater g = LayoutInflater.from(getActivity()); // connection error alert
		promptView4 = g.inflate(R.layout.alert_dialog_simple, null);
		TextView tva = (TextView) promptView4.findViewById(R.id.alert_dialog_simple_tv1);
		tva.setText("It Appears your Device is Having trouble connecting to the network. \n Please Press Continue to log Into Offline Mode ");
		tva.setTypeface(typeface); // TYPEFACE

		errorDialogBuilder = new AlertDialog.Builder(getActivity());

		errorDialogBuilder.setView(promptView4);
		View va = g.inflate(R.layout.alert_title_layout, null);
		TextView tvb = (TextView) va.findViewById(R.id.alert_title_tv1);
		tvb.setText("Error Connecting");
		tvb.setTypeface(typeface);
		errorDialogBuilder.setCustomTitle(va);
		errorDialogBuilder.setTitle("Connection Error");
		// The dialog can't be dismissed without pressing Continue, which opens the login screen.
		errorDialogBuilder.setCancelable(false)
				.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						Intent a = new Intent(getActivity(), LoginScreenActivity.class);
						startActivity(a);
					}
				});

		LayoutInflater c = LayoutInflater.from(getActivity()); // category alert
		promptView3 = c.inflate(R.layout.alert_dialog_medspinner, null);

		ArrayList<String> medList = new ArrayList<String>();
		medList.add("TYPE ONE");
		medList.add("TYPE TWO");
		medList.add("TYPE THREE");
		medList.add("TYPE FOUR");
		medList.add("TYPE FIVE");
		medList.add("TYPE SIX");
		medList.add("TYPE SEVEN");

		ArrayAdapter<String> diffAdapt = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, medList);
		diffAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner medSpinner = (Spinner) promptView3.findViewById(R.id.alert_dialog_medspinner);
		medSpinner.setAdapter(diffAdapt);

		medSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Spinner positions start at 0 while medtypes start at 1.
				mednum = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		categoryDialogBuilder = new AlertDialog.Builder(getActivity());

		View v2 = c.inflate(R.layout.alert_title_layout, null);
		TextView tv2 = (TextView) v2.findViewById(R.id.alert_title_tv1);
		tv2.setText("Select a Category");
		tv2.setTypeface(typeface);
		categoryDialogBuilder.setCustomTitle(v2);
		categoryDialogBuilder.setView(promptView3);
		categoryDialogBuilder.setTitle("Select a Category");
		categoryDialogBuilder.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {

						if (currentUser.isSoundOff() == false) {
							// play a select sound
							click.stop();
							click.release();
							click = MediaPlayer.create(getActivity(), R.raw.click);
							click.start();
						}
						// The next call overwrites sortedList again with the chosen category
						// filtered from all official titles.
						sortedList = cloneList;
						sortedList = getTitleByMedType(mednum);
						gAdapt = new GTitleAdapter(sortedList);
						// Clearing the search makes getView and row clicks read from the new
						// sortedList.
						searchList = null;
						setListAdapter(gAdapt);
						((GTitleAdapter) getListAdapter()).notifyDataSetChanged();
						if (userList = true) {
							userList = false;
						}
						dialog.cancel();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						if (currentUser.isSoundOff() == false) {
							click.stop();
							click.release();
							click = MediaPlayer.create(getActivity(), R.raw.click);
							click.start();
						}
						// After the first parseList, myOnlineList holds only official titles, so
						// Cancel shows all of them unfiltered.
						sortedList = myOnlineList;
						searchList = null;
						gAdapt = new GTitleAdapter(sortedList);
						setListAdapter(gAdapt);
						((GTitleAdapter) getListAdapter()).notifyDataSetChanged();
						dialog.cancel();
					}
				});

	}

	/**
	 * Static so it can be called without a fragment instance; it depends on onCreate having set
	 * bClick and soundOff.
	 */
	public static void backPressed() {
		if (soundOff == false) 
			{
				// play back sound
				bClick.start();
			}
		
	}

	// This is for the "Official" Parser
	private ArrayList<GTitle> parseList(ArrayList<GTitle> in) {
		// Keeps titles whose official level is 3 or more in a new list and removes the others from
		// the input itself. It steps i back after each removal so the element that slides into
		// that slot is checked. Example: levels 3, 1, 3 give a two-item result and leave the input
		// holding the same two.
		ArrayList<GTitle> newList = new ArrayList<GTitle>();
		for (int i = 0; i < in.size(); i++) {
			if (in.get(i).getIsOfficial() < 3) {
				in.remove(i);
				i--;
			} else {
				newList.add(in.get(i));
			}

		}
		return newList;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates through the activity's inflater instead of the one passed in.
		MenuInflater menuInflater = getActivity().getMenuInflater();
		menuInflater.inflate(R.menu.search_menu, menu);
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		int id = item.getItemId();
		// Rebuilds the dialogs before each show; mednum keeps its last value until the spinner
		// reports a selection.
		if (id == R.id.action_categories) {
			if (currentUser.isSoundOff() == false) {
				// Stop, release and recreate so the click restarts from the beginning even while
				// it is still playing.
				click.stop();
				click.release();
				click = MediaPlayer.create(getActivity(), R.raw.click);
				click.start();
			}
			setAlertDialogs();
			categoryDialogBuilder.show();
			return true;

		} else if (id == R.id.action_search) {
			if (currentUser.isSoundOff() == false) {
				click.stop();
				click.release();
				click = MediaPlayer.create(getActivity(), R.raw.click);
				click.start();
			}
			if (searchList != null) {
				searchList.clear();
			}
			// The search item toggles the bar; opening reuses the saved query, or an empty one the
			// first time.
			if (mSearchOpened) {
				closeSearchBar();
			} else {
				if (searchList != null) {
					searchList.clear();
				}
				if (mSearchQuery == null) {
					mSearchQuery = "";
				}
				openSearchBar(mSearchQuery);
			}
			return true;
		} else if (id == R.id.action_mytitles) {
			if (currentUser.isSoundOff() == false) {
				click.stop();
				click.release();
				click = MediaPlayer.create(getActivity(), R.raw.click);
				click.start();
			}
			if (searchList != null) {
				searchList.clear();
			}

			// Toggles between the user's titles and the full official list in cloneList.
			// getUserList stores the user list in searchList, so rows and clicks read from it.
			if (userList == false) {
				ArrayList<GTitle> uList = getUserList();
				userList = true;
				gAdapt = new GTitleAdapter(uList);
				setListAdapter(gAdapt);
				((GTitleAdapter) getListAdapter()).notifyDataSetChanged();

			} else {
				userList = false;
				searchList = null;
				sortedList = cloneList;
				gAdapt = new GTitleAdapter(sortedList);
				setListAdapter(gAdapt);
				((GTitleAdapter) getListAdapter()).notifyDataSetChanged();
			}

		}
		// The my-titles branch falls through to here, unlike the other two items, which return
		// true.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Filters cloneList to titles whose submitter equals the current user's name, stores the
	 * result in searchList and points sortedList at cloneList. If the user has none, searchList is
	 * empty and the new adapter has no rows.
	 */
	private ArrayList<GTitle> getUserList() {
		searchList = new ArrayList<GTitle>();
		sortedList = cloneList;
		for (GTitle t : sortedList) {
			if (t.getMyUser().equals(currentUser.getMyName())) {
				searchList.add(t);
			}
		}
		return searchList;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Kept so openSearchBar and closeSearchBar can swap its icon; both depend on this having
		// run first.
		mSearchAction = menu.findItem(R.id.action_search);
		super.onPrepareOptionsMenu(menu);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void openSearchBar(String queryText) {
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		// Each open inflates a new search bar view, so a new watcher is attached to it.
		actionBar.setCustomView(R.layout.search_bar);

		mSearchEt = (EditText) actionBar.getCustomView().findViewById(R.id.etSearch);
		mSearchEt.addTextChangedListener(new SearchWatcher());
		// Setting the text fires the watcher, so the saved query is applied to the list
		// immediately.
		mSearchEt.setText(queryText);
		mSearchEt.requestFocus();
		mSearchAction.setIcon(mIconCloseSearch);
		mSearchOpened = true;
	}

	private void scanList(String searchTerm) {
		// Case-insensitive substring match over sortedList, where an empty term matches every
		// title. Example: "ing" matches "Kings".
		searchList = new ArrayList<GTitle>();
		for (GTitle t : sortedList) {
			if (t.getMyTitle().toLowerCase().contains(searchTerm.toLowerCase())) {
				searchList.add(t);
			}
		}
		gAdapt = new GTitleAdapter(searchList);
		setListAdapter(gAdapt);
		((GTitleAdapter) getListAdapter()).notifyDataSetChanged();
	}

	private class SearchWatcher implements TextWatcher {

		/**
		 * Stores the query in lowercase so it survives closing the bar.
		 */
		public void afterTextChanged(Editable arg0) {
			// search text
			mSearchQuery = mSearchEt.getText().toString().toLowerCase();

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// do nothing

		}

		/**
		 * Rescans on every edit, so each keystroke builds a new adapter.
		 */
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			scanList(s.toString());
		}

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void closeSearchBar() {
		ActionBar actionBar = getActivity().getActionBar();
		// Hides the bar but leaves the current search results in the list.
		actionBar.setDisplayShowCustomEnabled(false);
		mSearchAction.setIcon(mIconOpenSearch);
		mSearchOpened = false;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// get select title from any list, full or searched.
		if (currentUser.isSoundOff() == false) {
			click.stop();
			click.release();
			click = MediaPlayer.create(getActivity(), R.raw.click);
			click.start();
		}
		// Picks the row's title from the same list getView draws from, so the position matches
		// what is shown.
		if (searchList != null) {
			if (searchList.size() > 0) {
				selectedTitle = searchList.get(position);
			} else {
				selectedTitle = sortedList.get(position);
			}

		} else {
			selectedTitle = sortedList.get(position);
		}

		// A title not yet in the local GTitleDB needs two clicks on the same row, and a click on
		// any other row in between restarts the prompt. Example: clicking row 4 shows the prompt
		// and sets lastClicked to 4, and a second click on row 4 adds the title.
		if (GTitleDB.get(getActivity()).getTitleById(selectedTitle.getMyID()) == null) {
			// first click on a title only asks for a second click
			if (lastClicked != position) {
				i = 0;
				lastClicked = position;
				// i was just set to 0, so the prompt always shows here.
				if (i == 0) {
					Toast.makeText(getActivity(), "Click Again To Add", Toast.LENGTH_SHORT).show();
					i++;
				}
			} else if (GTitleDB.get(getActivity()).getTitleById(selectedTitle.getMyID()) == null) {

				GTitleDB.get(getActivity());
				// Adds through the static method, then saves the list held by the GTitleDB
				// instance.
				GTitleDB.addGTitle(selectedTitle);
				GTitleDB.get(getActivity()).saveList();
				Toast.makeText(getActivity(), "Game Added!", Toast.LENGTH_SHORT).show();

				Intent b = new Intent(getActivity(), OnlineRuleListActivity.class);
				b.putExtra("username", currentUser.getMyName());
				// The title id goes as a string under keytitle, along with the username.
				b.putExtra("keytitle", selectedTitle.getMyID().toString());
				startActivity(b);
			}
		} else {
			// Saved titles open the rules screen directly, with bool set to 2.
			int td = 2; // pass as title bool
			Intent b = new Intent(getActivity(), OnlineRuleListActivity.class);
			b.putExtra("keytitle", selectedTitle.getMyID().toString());
			b.putExtra("username", currentUser.getMyName());
			b.putExtra("bool", td);
			startActivity(b);
		}

	}

	/******************************************************** AsyncTask ********************************************************/
	class fetchOnlineRuleList extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Fetching Titles, Please Wait..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Needs selectedTitle and jParser to be set before execute. It posts the title id and,
		 * when success is 1, appends each returned rule to ruleArray, parsing ids as UUIDs and
		 * numeric fields as ints. Any other code opens TopMenuActivity, clearing the activities
		 * above it, and a JSONException stops parsing but keeps the rules already added.
		 */
		protected String doInBackground(String... args) {
			// Check for success tag, if returned the rules get loaded into ruleArray.
			// Else the top menu is opened.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// get ID
			params.add(new BasicNameValuePair("rule_refid", selectedTitle.getMyID()
					.toString()));

			JSONObject json = jParser.makeHttpRequest(URL_GET_RULELIST, "POST", params);
			try {
				success = json.getInt(TAG_SUCCESS);

				if (success == 1) {

					rarray = json.getJSONArray("products");
					Log.d("jsonmessage", "Json array length: " + String.valueOf(rarray.length()));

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

						Rule r = new Rule(rrefid);
						r.setMyID(UUID.fromString(ruid));

						r.setMyTitle(rname);
						r.setMyDetail(rdetail);
						r.setMyUser(ruser);
						r.setMyMedType(Integer.parseInt(rmedtype));
						r.setMyFreq(Integer.parseInt(rfrequency));
						r.setIsOfficial(Integer.parseInt(roff));

						ruleArray.add(r);

					} // end for

				} else {
					Log.d("barker", "ping here7");
	                Intent i = new Intent(getActivity(), TopMenuActivity.class);
	                i.putExtra("username", currentUser.getMyName());
	                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	                startActivity(i);

				}

			} // end try

			catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();

			// errorDialogBuilder exists only after setAlertDialogs has run.
			if (success == 86) {
				errorDialogBuilder.show();
			}
		}
	}

	/**
	 * Downloads the title list once; onPreExecute shows a progress dialog that can't be cancelled,
	 * and onPostExecute dismisses it.
	 */
	class fetchOnlineList extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Fetching Titles, Please Wait..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The range bounds come from static fields in TopMenuActivity.
			params.add(new BasicNameValuePair("gtitle_startnum",
					String.valueOf(TopMenuActivity.KEY_STARTNUM)));
			params.add(new BasicNameValuePair("gtitle_endnum",
					String.valueOf(TopMenuActivity.KEY_ENDNUM)));

			// onCreate starts this task before onViewCreated creates the parser, so it may still
			// be null here.
			if (jParser == null) {
				jParser = new JSONParser(getActivity());
			}

			JSONObject json = jParser.makeHttpRequest(URL_GET_MEDLIST, "POST", params);
			try {

				success = json.getInt(TAG_SUCCESS);
				// Codes other than 1 add nothing, so the list stays as it was.
				if (success == 1) {
					gtitles = json.getJSONArray("products");

					for (int i = 0; i < gtitles.length(); i++) {
						JSONObject c = gtitles.getJSONObject(i);
						// Storing each json item in variable
						String cuid = c.getString(TAG_GTITLEUID);
						String cname = c.getString(TAG_GTITLENAME);
						String cruleno = c.getString(TAG_RULENO);
						String cmedtype = c.getString(TAG_MEDTYPE);
						String ismix = c.getString(TAG_MIXABLE);
						String coff = c.getString("isofficial");

						GTitle g = new GTitle();
						g.setMyID(UUID.fromString(cuid));
						g.setMyTitle(cname);
						g.setIsOfficial(Integer.parseInt(coff));
						g.setMyRuleNo(Integer.valueOf(cruleno));
						if (ismix != null) {
							g.setIsMixable(Integer.parseInt(ismix));
						}
						g.setMyMedType(Integer.valueOf(cmedtype));
						g.setMyUser(c.getString(TAG_USER));

						// Appended on the background thread; the list is next read in
						// onPostExecute.
						myOnlineList.add(g);
					} // end for

				} // end if
			} // end try

			catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			if (success == 86) {
				setAlertDialogs();
				errorDialogBuilder.show();
			} else {
				Log.d("listchecker", String.valueOf(myOnlineList.size()));
				// The first parseList drops unofficial titles from myOnlineList, so the second
				// returns a separate list with the same titles. sortedList and cloneList can then
				// be reassigned independently.
				sortedList = parseList(myOnlineList);
				cloneList = parseList(myOnlineList);
				gAdapt = new GTitleAdapter(sortedList);
				setListAdapter(gAdapt);
				((GTitleAdapter) getListAdapter()).notifyDataSetChanged();
				setAlertDialogs();
				// The category dialog opens right after loading, so the user picks a category
				// before browsing.
				categoryDialogBuilder.show();

			}

		}

	}

	/**
	 * Ignores its own item list when drawing: getView takes titles by position from searchList or
	 * sortedList, and the list passed in only sets the row count.
	 */
	private class GTitleAdapter extends ArrayAdapter<GTitle> {
		public GTitleAdapter(ArrayList<GTitle> myGTitles) {
			super(getActivity(), 0, myGTitles);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;

			// Inflates a new row every time instead of reusing convertView.
			v = getActivity().getLayoutInflater().inflate(R.layout.title_listview_singleitemwiv,
					null);

			GTitle thisTitle;

			if (searchList != null) {
				if (searchList.size() > 0) {
					thisTitle = searchList.get(position);
				} else {
					thisTitle = sortedList.get(position);
				}

			} else {
				thisTitle = sortedList.get(position);
			}

			// setup textview and imageview + changes for mixable

			ImageView mixView = (ImageView) v.findViewById(R.id.titlelistview_iv);
			// Touching the mix icon shows a hint; returning false lets the row still receive the
			// click.
			mixView.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					Toast.makeText(getActivity(), "MixList: Upload your own rules to this list!",
							Toast.LENGTH_SHORT).show();
					return false;
				}
			});
			TextView titleText;
			TextView numText;

			titleText = (TextView) v.findViewById(R.id.titlelistview_txtv1_);
			numText = (TextView) v.findViewById(R.id.titlelistview_txtv2);

			// Official levels 1, 2 and 3 each pick a background; other values keep the layout's
			// default.
			if (thisTitle.getIsOfficial() == 1) {
				v.setBackgroundResource(R.drawable.tvdraw_unofficial);
			}
			if (thisTitle.getIsOfficial() == 2) {
				v.setBackgroundResource(R.drawable.tvdraw_submitted);
			}
			if (thisTitle.getIsOfficial() == 3){
				v.setBackgroundResource(R.drawable.tvdraw_official);
			}
			
			// Only mixable value 2 shows the icon; the text is the same either way, the title with
			// its rule count, such as "Kings (5)".
			if (thisTitle.getIsMixable() != 2) {
				mixView.setImageDrawable(null);
				titleText
						.setText(thisTitle.getMyTitle() + " (" + thisTitle.getMyRuleNo() + ")");
			} else {
				mixView.setBackgroundResource(R.drawable.tinilog);
				titleText
						.setText(thisTitle.getMyTitle() + " (" + thisTitle.getMyRuleNo() + ")");
			}

			// Titles of 23 or more characters drop to a text size of 14.
			if (thisTitle.getMyTitle().length() >= 23) {
				titleText.setTextSize(14f);
			}
			titleText.setTypeface(typeface); // TYPEFACE
			numText.setTypeface(typeface); // TYPEFACE

			numText.setText("Submitted By:: " + thisTitle.getMyUser());



			return v;

		}
	}

}
