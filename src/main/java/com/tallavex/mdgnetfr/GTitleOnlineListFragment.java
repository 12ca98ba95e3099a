/*
 * Downloads an online catalogue of game titles, filters it, and lets the user browse it by
 * category, by text search or by their own submissions, add a title to the local store, and open
 * its rule list. onCreate loads the user and their sound setting, then starts fetchOnlineList.
 * That task posts the configured category range, keeps only titles with official level 3 or above,
 * and then either chains fetchAppendList for extra categories or filters by category, shows the
 * list and opens the category dialog. sortedList holds what is shown, cloneList keeps the full
 * filtered set to restore from, and a non-empty searchList overrides both for display and click
 * lookup. The adapter, the click handler and the dialogs all read these shared lists, so any path
 * that swaps the adapter must first set the list it shows.
 */
package com.tallavex.mdgnetfr;

import android.annotation.TargetApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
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

@SuppressWarnings("deprecation")
public class GTitleOnlineListFragment extends ListFragment {	
	
	public static final String KEY_PLAYING = "KEyplaying";
	public static final String TAG = "bedug";
	Typeface typeface;
	
	
	//username
	public static String username;
	/**
	 * Loaded in onCreate from the "username" extra; its sound setting gates every click sound, and
	 * its name selects the titles shown in the My Titles view.
	 */
	User user;
	
	/**
	 * Created in onViewCreated, but the fetch tasks create it themselves when it is still null,
	 * because onCreate starts the first fetch before the view exists.
	 */
	JSONParser jParser;
	private ProgressDialog pDialog;
	/**
	 * Holds the "products" array of the most recent parsed response; each request overwrites it.
	 */
	JSONArray gtitles = null;
	
	//dialogs and views to inflate them
    private View promptView3;
    private View promptView4;
    /**
     * Together with lastClicked this makes adding a title a two-tap action: the first tap on a row
     * prompts, and a second tap on the same position adds it. lastClicked starts at -1, so the
     * very first tap always counts as a new row.
     */
    int clickCount = 0;
    int lastClicked = -1;
    
	//url to pull list of games/gtitles in order
	private static final String URL_GET_LIST = "http://203.0.113.10/mdg_getbyorder_gtitles.php";
	private static final String URL_GET_MEDLIST = "http://203.0.113.10/mdg_gtitle_getgtitlesbymed.php";
	private static String URL_GET_RULELIST = "http://203.0.113.10/mdg_rules_getrules.php";
	
	//JSON Node names
	//titles
	private static final String TAG_UID = "rules_uid";
	private static final String TAG_RULENO = "ruleno";
	private static final String TAG_MEDTYPE = "medtype";
	private static final String TAG_GTITLENAME = "gtitle_name";
	private static final String TAG_GTITLEUID = "gtitle_uid";
	private static final String TAG_NAME = "rules_name";
	private static final String TAG_DETAIL = "rules_detail";
	private static final String TAG_USER = "username";
	private static final String TAG_FREQUENCY = "rules_frequency";
	private static final String TAG_MIXABLE = "mixable";
	
	//rules
	private static final String TAG_REFID = "rules_refid";
	private static final String TAG_RUSER = "rules_user";
	private static final String TAG_RMEDTYPE = "rules_medtype";
	
	private static final String TAG_SUCCESS = "success";
	
	/**
	 * Written on the background thread by whichever request ran last and read in onPostExecute,
	 * where 86 selects the connection error dialog. If parsing throws before the assignment, it
	 * keeps its previous value, which starts at 0.
	 */
	private int success;
	
	//Lists, adapters and arrays
	private static ArrayList<GTitle> myOnlineList = new ArrayList<GTitle>();
	/**
	 * Rebuilt at the start of every fetchAppendList run, then merged into sortedList and
	 * cloneList.
	 */
	private static ArrayList<GTitle> aTitles = new ArrayList<GTitle>();

	GTitleAdapter gAdapt;
	GTitle currentTitle;
	/**
	 * The list currently backing the adapter when no search results are active; the category OK
	 * button narrows it to one med type.
	 */
	ArrayList<GTitle> sortedList;
	/**
	 * The full list after the official-level and med-type filters; the Cancel, My Titles and
	 * category paths reset sortedList from it.
	 */
	ArrayList<GTitle> cloneList;
	/**
	 * Search or My Titles results. When non-empty, getView and onListItemClick index into it
	 * instead of sortedList, so it must match the adapter's list.
	 */
	ArrayList<GTitle> searchList;
	ArrayList<Rule> ruleArray;
	JSONArray rarray;//rule json array
	
	/**
	 * Category chosen in the spinner; medNumberList maps the spinner index to this number, and the
	 * OK button filters by it.
	 */
	int mednum;

	/**
	 * Static copy of the user's setting so the static backPressed can read it without a user
	 * instance.
	 */
	private static boolean soundOff;
	
	//some booleans to check for event fufilled
	private boolean mSearchOpened;
	
	//some media players for sounds and clicks
	private static MediaPlayer bClick;
	MediaPlayer click;
	
	//search drawables
	private Drawable mIconOpenSearch;
	private Drawable mIconCloseSearch;
	
	//edit text and strings
	EditText mSearchEt;
	
	private String mSearchQuery;
	MenuItem mSearchAction;

    private AlertDialog.Builder errorDialogBuilder;
    
    /**
     * Parallel to the spinner labels: spinner index i corresponds to medNumberList.get(i), so both
     * must come from the same getMedNumberList call.
     */
    private ArrayList<Integer> medNumberList = new ArrayList<Integer>();
    
    AlertDialog.Builder categoryDialogBuilder ;
    /**
     * Toggle for the My Titles action: false means the next press shows the user's own titles, and
     * true means it restores the full list.
     */
    private boolean userList = false;
    
    boolean connecterror = false;
       
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//create typeface
		typeface = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/bombard.ttf");
		
		this.myOnlineList = new ArrayList<GTitle>();
		this.gAdapt = new GTitleAdapter(myOnlineList);
		
		
		// The extra is read as a Serializable and cast to String, then used to look up the stored
		// user; user is dereferenced without a null check, for example at soundOff below.
		username = (String) getActivity().getIntent().getSerializableExtra("username");
		user = UserDB.get(getActivity()).getThisUser(username);

	    //Set the search icons
	    mIconCloseSearch = getResources().getDrawable( android.R.drawable.ic_menu_close_clear_cancel);
	    mIconOpenSearch  = getResources().getDrawable( android.R.drawable.ic_menu_search );

	    //Set has options menu
	    setHasOptionsMenu(true);
	    
	    //get one click sound
		click = MediaPlayer.create(getActivity(), R.raw.click);
		
		//set completion listener for click sounds
		click.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Releases the finished player and creates a fresh one so the sound can be played
				// again.
				click.reset();
				click.release();
				click = MediaPlayer.create(getActivity(), R.raw.click);
			}
		});
		
		//get back click sound
		bClick = MediaPlayer.create(getActivity(), R.raw.backlclick);
		
		//set completion listener for back sounds
		bClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				bClick.reset();
				bClick.release();
				// The fragment may already be detached when playback ends, and MediaPlayer.create
				// needs a Context, so no new player is made in that case.
				if(getActivity() != null){
				bClick = MediaPlayer.create(getActivity(), R.raw.backlclick);
				}
			}
		});
		
		//set sound on/off boolean
		soundOff = user.isSoundOff();
		
		
		//executre our list fetch
		ruleArray = new ArrayList<Rule>();
		
		// The fetch starts here, before the view and the list adapter exist; its onPostExecute
		// installs the adapter.
		new fetchOnlineList().execute();
		
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		jParser = new JSONParser(this.getActivity());
		super.onViewCreated(view, savedInstanceState);
		
	}
	
	/**
	 * Keeps titles whose med type lies in the inclusive range KEY_STARTNUM..KEY_ENDNUM, or equals
	 * an entry of the stored append list. Example: with range 1..3 and append list [7], types 2
	 * and 7 are kept and type 5 is dropped. Input order is preserved.
	 */
	public ArrayList<GTitle> parseForMedTypes(ArrayList<GTitle> g){
		ArrayList<GTitle> medTitles = new ArrayList<GTitle>();
		
		int startNum = TopMenuActivity.KEY_STARTNUM;
		int endNum = TopMenuActivity.KEY_ENDNUM;
		
		//collect the append list
		ArrayList<Integer> appendList = GTitleDB.get(getActivity()).getAppendList();
		
		for(int y = 0; y < g.size(); y++){
		}
		
		for(int i = 0; i < g.size(); i++){
			GTitle t = g.get(i);
			if(t.getMyMedType() >= startNum && t.getMyMedType() <= endNum){
				medTitles.add(t);
			}else{
				for(int f = 0; f < appendList.size(); f++){
					int b = appendList.get(f);
					if(t.getMyMedType() == b){
						medTitles.add(t);
					}
				}
			}
			
			
		}
		
		return medTitles;
	}
	
	/**
	 * Exact-match filter over sortedList; the OK button first resets sortedList to cloneList, so
	 * the filter always starts from the full set rather than from a previous category.
	 */
	public ArrayList<GTitle> getTitleByMedType(int medtype){
		ArrayList<GTitle> g = sortedList;
		ArrayList<GTitle> tempList = new ArrayList<GTitle>();
		
		for(int i = 0; i < g.size(); i++){
			if(g.get(i).getMyMedType() == medtype){
				tempList.add(g.get(i));
			}
		}
			
		return tempList;
	}
	
	/**
	 * Builds both dialog builders from scratch on every call, inflating new views and recomputing
	 * the category numbers and labels, so each show gets views that are not attached to an earlier
	 * dialog. The error dialog cannot be cancelled, and its only button opens the login screen.
	 */
	private void setAlertDialogs(){
        // get the connection error view
        LayoutInflater g = LayoutInflater.from(getActivity());
        promptView4 = g.inflate(R.layout.alert_dialog_simple, null);
       
        TextView tva = (TextView) promptView4.findViewById(R.id.alert_dialog_simple_tv1);
        tva.setText("It Appears your Device is Having trouble connecting to the network. \n Please Press Continue to log Into Offline Mode ");
        tva.setTypeface(typeface);
        // set the error view to the alertdialog builder
        errorDialogBuilder = new AlertDialog.Builder(getActivity());
        errorDialogBuilder.setView(promptView4);
        
        
        // set dialog title
        View va = g.inflate(R.layout.alert_title_layout, null);
        TextView tvb = (TextView) va.findViewById(R.id.alert_title_tv1);
        tvb.setText("Error Connecting");
        tvb.setTypeface(typeface);
        errorDialogBuilder.setCustomTitle(va);
        errorDialogBuilder.setTitle("Connection Error");
        errorDialogBuilder.setCancelable(false)
                .setPositiveButton("Continue",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                            	Intent a = new Intent(getActivity(), LoginScreenActivity.class);
                            	startActivity(a);
                            }
                        });
        // get the category spinner view
        LayoutInflater c = LayoutInflater.from(getActivity());
        promptView3 = c.inflate(R.layout.alert_dialog_medspinner, null);
        
        List<String> categories = new ArrayList<String>();
        
        medNumberList = new ArrayList<Integer>();
        // Must run before initMedList, which reads medNumberList to build the spinner labels at
        // matching indices.
        medNumberList = getMedNumberList();
        
        categories = initMedList();

        ArrayAdapter<String> diffAdapt = new ArrayAdapter<String>(this.getActivity(),   
        	android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        diffAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        // attaching data adapter to spinner
        Spinner medSpinner = (Spinner) promptView3.findViewById(R.id.alert_dialog_medspinner);
        medSpinner.setAdapter(diffAdapt);
        medSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
            	// Android Spinners also report their initial selection once laid out, so mednum
            	// gets the first category even if the user never touches the spinner.
            	mednum = medNumberList.get(arg2);
				
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                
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
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                           
                            // Stopping, releasing and recreating the player restarts the click
                            // from the beginning even if the previous click is still playing; the
                            // same pattern repeats in every handler below.
                            if (!user.isSoundOff()) {
        						click.stop();
        						click.release();
        						click = MediaPlayer.create(getActivity(), R.raw.click);
        						click.start();
        					}
                            
                            // The reset to cloneList must come first, because getTitleByMedType
                            // reads sortedList.
                            sortedList = cloneList;
                            sortedList = getTitleByMedType(mednum);
                            gAdapt = new GTitleAdapter(sortedList);
            				// Clearing the search results makes getView and the click handler
            				// index into the new sortedList.
            				searchList = null;
            				setListAdapter(gAdapt);
            				((GTitleAdapter) getListAdapter()).notifyDataSetChanged();
                            
                            // Leaving through the category dialog resets the My Titles toggle, so
                            // its next press shows the user's own titles again.
                            if (userList = true){
                            	userList = false;
                            }
                            dialog.cancel();
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                            	if (!user.isSoundOff()) {
            						click.stop();
            						click.release();
            						click = MediaPlayer.create(getActivity(), R.raw.click);
            						click.start();
            					}
                            	// Cancel shows the full filtered list again, dropping any
                            	// category, search or My Titles narrowing.
                            	sortedList = cloneList;
                            	searchList = null;
                    			
                    			gAdapt = new GTitleAdapter(sortedList);
                    			setListAdapter(gAdapt);
                                
                                ((GTitleAdapter) getListAdapter()).notifyDataSetChanged();
                                
                            
                            dialog.cancel();
                            }
                        });
        
                
	}
	
	/**
	 * Plays the back-click sound unless sound is off; it relies on the static bClick and soundOff
	 * set by the most recent onCreate.
	 */
	public static void backPressed(){
		if(!soundOff){
		bClick.start();
		}
		
	}
	
	/**
	 * Keeps only titles with an official level of 3 or higher. Example: levels [1, 3, 2, 4] become
	 * [3, 4]. Every list this fragment displays is derived from its output.
	 */
	private ArrayList<GTitle> parseList(ArrayList<GTitle> in){
		ArrayList<GTitle> newList = new ArrayList<GTitle>();
		
		for(int i = 0; i < in.size(); i++){
			if(in.get(i).getIsOfficial() >= 3){
				newList.add(in.get(i));
			}
		}
		
		
		return newList;
	}
   
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates with the activity's menu inflater rather than the one passed in, and hands that
		// same inflater to super.
		MenuInflater menuInflater = getActivity().getMenuInflater();
	   menuInflater.inflate(R.menu.search_menu, menu);
	   super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	   int id = item.getItemId();
	    
	    if(id == R.id.action_categories ){
	    	
	    	if (!user.isSoundOff()) {
				click.stop();
				click.release();
				click = MediaPlayer.create(getActivity(), R.raw.click);
				click.start();
			}
	    	
	    	// The dialogs are rebuilt before each show, so the spinner always lists the current
	    	// category range and append list.
	    	setAlertDialogs();
	    	
	    	categoryDialogBuilder.show();

	        return true;
	    }
	    
	    if (id == R.id.action_search) {
	    	
	    	if (!user.isSoundOff()) {
				click.stop();
				click.release();
				click = MediaPlayer.create(getActivity(), R.raw.click);
				click.start();
			}
	    	
	    	// Clears search results on both open and close, so closing falls back to sortedList
	    	// and opening starts from an empty result list.
	    	if(searchList != null){
	    		searchList.clear();
	    		 }
				
				if (mSearchOpened) {
					closeSearchBar();
					
				} else {
					if(searchList != null){
			    		searchList.clear();
			    		 }
					 // A null query is replaced with an empty string so the search field can be
					 // filled; otherwise the last typed query is restored.
					 if( mSearchQuery == null ) { mSearchQuery = ""; }
					 openSearchBar( mSearchQuery );
					
				}
	    	
	        return true;
	    }
	    
	    if (id == R.id.action_mytitles) {
	    	
	    	if (!user.isSoundOff()) {
				click.stop();
				click.release();
				click = MediaPlayer.create(getActivity(), R.raw.click);
				click.start();
			}
	    	
	    	//reset search list
	    	if(searchList != null){
	    		searchList.clear();
	    		 }
	    	    //get the list of user games and set our adapter to it
	    		
	    		if(userList == false){
	    		ArrayList<GTitle> uList = getUserList();
	    		userList = true;
	    		gAdapt = new GTitleAdapter(uList);
				setListAdapter(gAdapt);
				((GTitleAdapter) getListAdapter()).notifyDataSetChanged();
	    		}else{
	    			userList = false;
	    			searchList = null;
	    			sortedList = cloneList;
	    			gAdapt = new GTitleAdapter(sortedList);
					setListAdapter(gAdapt);
					
					((GTitleAdapter) getListAdapter()).notifyDataSetChanged();
	    		}
	    }
	    
	    
	    
	    
	    // My Titles has no return of its own, so it also reaches super after switching the list.
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Resets sortedList to the full list, then collects into searchList every title whose
	 * submitter equals the user's name. It returns searchList itself, so the adapter and the click
	 * lookup index the same list. If the user has no titles, the adapter is empty and nothing can
	 * be clicked.
	 */
	private ArrayList<GTitle> getUserList(){
		searchList = new ArrayList<GTitle>();
		sortedList = cloneList;
		for(GTitle t:sortedList){
			if(t.getMyUser().equals(user.getMyName())){
				searchList.add(t);
			}
		}
		
		return searchList;
	}
	
	@Override
	   public void onPrepareOptionsMenu(Menu menu) {

	        // Keeps the search item so openSearchBar and closeSearchBar can swap its icon; both
	        // assume this ran first.
	        mSearchAction = menu.findItem(R.id.action_search);
	        super.onPrepareOptionsMenu(menu);
	    }
	
	
	//Open search bar
	@TargetApi(11)
	private void openSearchBar(String queryText) {
		// The cast assumes the host activity is an ActionBarActivity. Each open installs a new
		// custom view, so a new watcher is attached to a fresh EditText every time.
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();

		// Set custom view on action bar.
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.search_bar );

		// Search edit text field setup.
		mSearchEt = (EditText) actionBar.getCustomView()
				.findViewById(R.id.etSearch);
		mSearchEt.addTextChangedListener(new SearchWatcher());
		// Set after the watcher is attached, so restoring a query immediately triggers scanList
		// with that text.
		mSearchEt.setText(queryText);
		mSearchEt.requestFocus();
		
		
		// Change search icon accordingly.
		mSearchAction.setIcon(mIconCloseSearch);

		mSearchOpened = true;
	}

	/**
	 * Case-insensitive substring match against sortedList, so a search stays inside the current
	 * category. Example: "cat" matches "Catan" and "Bobcat". Each keystroke replaces searchList
	 * and installs a new adapter on it.
	 */
	private void scanList(String searchTerm){
		searchList = new ArrayList<GTitle>();
		for(GTitle t:sortedList){
			if(t.getMyTitle().toLowerCase().contains(searchTerm.toLowerCase())){
				searchList.add(t);
			}
		}
		
		gAdapt = new GTitleAdapter(searchList);
		setListAdapter(gAdapt);
		
		((GTitleAdapter) getListAdapter()).notifyDataSetChanged();
	}
	
	// Close search bar.
	@TargetApi(11)
	private void closeSearchBar() {
		// Hides the search field and shows sortedList again. searchList was already cleared by the
		// caller, so getView and clicks fall back to sortedList.
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		
		
		actionBar.setDisplayShowCustomEnabled(false);
		
				
		// Change search icon accordingly.
		mSearchAction.setIcon(mIconOpenSearch);

		mSearchOpened = false;
		gAdapt = new GTitleAdapter(sortedList);
		setListAdapter(gAdapt);
	}

	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		//play click sound and proceed
		if (!user.isSoundOff()) {
			click.stop();
			click.release();
			click = MediaPlayer.create(getActivity(), R.raw.click);
			click.start();
		}
		
		//this is the position being clicked, works whether we are in search mode or not
		if(searchList != null && searchList.size() > 0){
			currentTitle = searchList.get(position);
		}else{
			currentTitle = sortedList.get(position);
		}
		
		//now do the regular click stuff with this list
		if(GTitleDB.get(getActivity()).getTitleById(currentTitle.getMyID()) == null){
			// A tap on a different position starts over, so taps on two different rows never add
			// anything.
			if(lastClicked != position){
				//if this is a different game clicked reset the click count
				clickCount = 0;
				lastClicked = position;
			
				if(clickCount == 0){
					Toast.makeText(getActivity(),"Click Again To Add", Toast.LENGTH_SHORT).show();
					clickCount = clickCount + 1;
				}
			}else{
				// Checked again before adding, so a title is never stored twice from this path.
				if(GTitleDB.get(getActivity()).getTitleById(currentTitle.getMyID()) == null){
					GTitleDB.get(getActivity()).addGTitle(currentTitle);
					// Persists the store right after adding, then opens the rule list with the
					// user's name and the title id as a string.
					GTitleDB.get(getActivity()).saveList();
					Toast.makeText(getActivity(),"Game Added!", Toast.LENGTH_SHORT).show();
					
					Intent b = new Intent(getActivity(), OnlineRuleListActivity.class);
					b.putExtra("username", user.getMyName());
					b.putExtra("keytitle", currentTitle.getMyID().toString());
					startActivity(b);
				}
			}
		}else{
			// Stored titles open the rule list with an extra "bool" value of 2, which the
			// new-title path does not send.
			int td = 2;
			Intent b = new Intent(getActivity(), OnlineRuleListActivity.class);
			b.putExtra("keytitle", currentTitle.getMyID().toString());
			b.putExtra("username", user.getMyName());
			b.putExtra("bool", td);
			startActivity(b);
		}	
	}
	
	/**
	 * Lists the inclusive range KEY_STARTNUM..KEY_ENDNUM followed by the append list. Example:
	 * range 1..3 with append list [7] gives [1, 2, 3, 7]. The result sets both the spinner order
	 * and the category numbers.
	 */
	private ArrayList<Integer> getMedNumberList(){
		ArrayList<Integer> a = new ArrayList<Integer>();;
		
		int startNum = TopMenuActivity.KEY_STARTNUM;
		int endNum = TopMenuActivity.KEY_ENDNUM;
		
		for(int i = startNum; i <= endNum; i++){
			a.add(i);
		}
		
		//collect this list
		ArrayList<Integer> appendList = GTitleDB.get(getActivity()).getAppendList();
		for(int i =0; i < appendList.size(); i++){
			a.add(appendList.get(i));
		}
		
		return a;
	}
	
	/**
	 * Turns each category number into its label via GTitleDB, keeping the same index order as
	 * medNumberList.
	 */
	private ArrayList<String> initMedList(){
		ArrayList<String> a = new ArrayList<String>();
		for(int i = 0; i < medNumberList.size(); i++){
			a.add(GTitleDB.get(getActivity()).getMedString(medNumberList.get(i)));
		}
		
		return a;
	}
	
	/**
	 * Runs after fetchOnlineList when the append list is non-empty. It sends one request per
	 * appended category, merges the results into sortedList and cloneList as set by the first
	 * fetch, re-applies both filters and then shows the list.
	 */
	class fetchAppendList extends AsyncTask<String, String, String> {
		
		 /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pDialog is shared with fetchOnlineList; its dialog was dismissed in onPostExecute
            // before this task started, so the field can be reused.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Fetching Titles, Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

		@Override
		protected String doInBackground(String... args) {
			//first, collect the append list
			ArrayList<Integer> appendList = GTitleDB.get(getActivity()).getAppendList();
			
			aTitles = new ArrayList<GTitle>();
			
			// Building Parameters
			for(int gz = 0; gz < appendList.size(); gz++){
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				// Start and end are the same number, so each request asks for a single category.
				params.add(new BasicNameValuePair("gtitle_startnum", String.valueOf(appendList.get(gz)) ));
				params.add(new BasicNameValuePair("gtitle_endnum", String.valueOf(appendList.get(gz)) ));
				
				//we need to run this once per each list in the append array
				if(jParser == null){
					jParser = new JSONParser(getActivity());
				}
				// getting JSON string from URL
				JSONObject json = jParser.makeHttpRequest(URL_GET_MEDLIST, "POST", params);
				
				// Checking for SUCCESS TAG
				try {
					// Overwritten on each loop pass, so onPostExecute only sees the status of the
					// last appended category.
					success = json.getInt(TAG_SUCCESS);
					if (success == 1) {
						// products found
						// Getting Array of Products
						gtitles = json.getJSONArray("products");
						
						// looping through All Products
						for (int i = 0; i < gtitles.length(); i++) {
							JSONObject c = gtitles.getJSONObject(i);
		 
							// Storing each json item in variable
							String cuid = c.getString(TAG_GTITLEUID);
							String cname = c.getString(TAG_GTITLENAME);
							String cruleno = c.getString(TAG_RULENO);
							String cmedtype = c.getString(TAG_MEDTYPE);
							String ismix = c.getString(TAG_MIXABLE);
							String coff = c.getString("isofficial");
							
							//create a GTitle and add it to our onlineList
							GTitle g = new GTitle();
							// A malformed id here, or a non-numeric field below
							// (NumberFormatException is an IllegalArgumentException), is caught
							// after the loop, so the rest of that response is skipped while titles
							// already parsed are kept.
							g.setMyID(UUID.fromString(cuid));
							g.setMyTitle(cname);
							g.setIsOfficial(Integer.parseInt(coff));
							g.setMyRuleNo(Integer.valueOf(cruleno));
							if(ismix != null){
								g.setIsMixable(Integer.parseInt(ismix));
							}
							g.setMyMedType(Integer.valueOf(cmedtype));
							g.setMyUser(c.getString(TAG_USER));
							
							//add this new game to our array list
							aTitles.add(g);
							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				
				
			}
			
			return null;
		}
		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			//if we are not connected throw error dialog
			 if(success == 86){
	            	setAlertDialogs();
	            	errorDialogBuilder.show();
	            }else{
	            
	        // Appended titles are added to both lists before filtering, so they must also pass the
	        // official-level and med-type filters.
	        for(int b = 0; b < aTitles.size(); b++){
			 	sortedList.add(aTitles.get(b));
			 	cloneList.add(aTitles.get(b));
			 }    
			            	
			sortedList = parseList(sortedList);
			cloneList = parseList(cloneList);   
			sortedList = parseForMedTypes(sortedList);
			cloneList = parseForMedTypes(cloneList);
			gAdapt = new GTitleAdapter(sortedList);
			setListAdapter(gAdapt);
			((GTitleAdapter) getListAdapter()).notifyDataSetChanged();		
			// Once the list is shown, the category dialog opens at once so the user can pick a
			// category.
			setAlertDialogs();
        	categoryDialogBuilder.show();
	            }
		}
	}
	
	/**
	 * The first network load: it posts the configured category range, parses every returned title
	 * into myOnlineList, and in onPostExecute either hands off to fetchAppendList or finishes the
	 * display itself.
	 */
	class fetchOnlineList extends AsyncTask<String, String, String> {
		
		 /**
         * Before starting background thread Show Progress Dialog
         * */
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
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			
			// The inclusive category range read from TopMenuActivity; parseForMedTypes later
			// applies the same bounds locally.
			params.add(new BasicNameValuePair("gtitle_startnum", String.valueOf(TopMenuActivity.KEY_STARTNUM) ));
			params.add(new BasicNameValuePair("gtitle_endnum", String.valueOf(TopMenuActivity.KEY_ENDNUM) ));
			
			if(jParser == null){
				jParser = new JSONParser(getActivity());
			}
			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(URL_GET_MEDLIST, "POST", params);
			
			// Checking for SUCCESS TAG
			try {
				// The same parsing rules as fetchAppendList apply: a malformed id or number stops
				// parsing of the remaining products, and titles added so far are kept.
				success = json.getInt(TAG_SUCCESS);
				if (success == 1) {
					// products found
					// Getting Array of Products
					gtitles = json.getJSONArray("products");
					
					// looping through All Products
					for (int i = 0; i < gtitles.length(); i++) {
						JSONObject c = gtitles.getJSONObject(i);
	 
						// Storing each json item in variable
						String cuid = c.getString(TAG_GTITLEUID);
						String cname = c.getString(TAG_GTITLENAME);
						String cruleno = c.getString(TAG_RULENO);
						String cmedtype = c.getString(TAG_MEDTYPE);
						String ismix = c.getString(TAG_MIXABLE);
						String coff = c.getString("isofficial");
						
						//create a GTitle and add it to our onlineList
						GTitle g = new GTitle();
						g.setMyID(UUID.fromString(cuid));
						g.setMyTitle(cname);
						g.setIsOfficial(Integer.parseInt(coff));
						g.setMyRuleNo(Integer.valueOf(cruleno));
						if(ismix != null){
							g.setIsMixable(Integer.parseInt(ismix));
						}
						g.setMyMedType(Integer.valueOf(cmedtype));
						g.setMyUser(c.getString(TAG_USER));
						
						//add this new game to our array list
						myOnlineList.add(g);
						
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		@Override
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			
			//if we are not connected throw error dialog
			 if(success == 86){
				 setAlertDialogs();
	            	errorDialogBuilder.show();
	            }else{
	            	  
	            // Two separate parseList calls produce two distinct list objects, so narrowing
	            // sortedList later leaves cloneList intact as the restore source.
	            sortedList = parseList(myOnlineList);
				cloneList = parseList(myOnlineList);
	            
				//now lets just filter this list by any user append games
				ArrayList<Integer> appendList = GTitleDB.get(getActivity()).getAppendList();
				
				
				//since we are fetching append games, do it
				if(appendList.size() > 0){
					// With appended categories, the med-type filter and the display are left to
					// fetchAppendList, so the list stays hidden until it finishes.
					new fetchAppendList().execute();
				}else{
					sortedList = parseForMedTypes(sortedList);
					cloneList = parseForMedTypes(cloneList);
					
					gAdapt = new GTitleAdapter(sortedList);
					setListAdapter(gAdapt);
					
					((GTitleAdapter) getListAdapter()).notifyDataSetChanged();
					setAlertDialogs();
	            	categoryDialogBuilder.show();
					
				}
				
	            }
		}
	}
	
		
	
	
	/**
	 * Backed by the list passed in for its count, but getView reads searchList or sortedList
	 * directly, so every caller must pass whichever of those two is active.
	 */
	private class GTitleAdapter extends ArrayAdapter<GTitle> {
		public GTitleAdapter(ArrayList<GTitle> myGTitles) {
			super(getActivity(), 0, myGTitles);
		}

		/**
		 * Inflates a new row on every call instead of reusing convertView, so no state from a
		 * previous row carries over.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// always inflate a fresh view
				convertView = getActivity().getLayoutInflater()
						.inflate(R.layout.title_listview_singleitemwiv, null);

			GTitle thisTitle = null;
			// Uses the same list choice as onListItemClick, so each row shows the title that a tap
			// on it would select.
			if(searchList != null && searchList.size() > 0){
				thisTitle = searchList.get(position);
			}else if(sortedList != null && sortedList.get(position) != null){
				thisTitle = sortedList.get(position);
			}else{
				setAlertDialogs();
            	errorDialogBuilder.show();
			}
			
			final ImageView mixView = (ImageView) convertView.findViewById(R.id.titlelistview_iv);
			mixView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Toast.makeText(getActivity(), "MixList: Upload your own rules to this list!", Toast.LENGTH_SHORT).show();
					return false;
				}
			});
			final TextView titleText = (TextView) convertView.findViewById(R.id.titlelistview_txtv1_);
			TextView numText = (TextView) convertView.findViewById(R.id.titlelistview_txtv2);

			if(thisTitle == null){
				setAlertDialogs();
          	errorDialogBuilder.show();
			}else{
				// The row background follows the official level: 1, 2 and 3 each have their own
				// drawable, and any other value keeps the layout default.
				if (thisTitle.getIsOfficial() == 1) {
					convertView
							.setBackgroundResource(R.drawable.tvdraw_unofficial);
				}
	
				if (thisTitle.getIsOfficial() == 2) {
					convertView
							.setBackgroundResource(R.drawable.tvdraw_submitted);
				}
	
				if (thisTitle.getIsOfficial() == 3) {
					convertView.setBackgroundResource(R.drawable.tvdraw_official);
				}
	
				// A mixable value of 2 shows the mix icon; any other value clears the image. Both
				// cases show the title followed by its rule count in parentheses.
				if (thisTitle.getIsMixable() != 2) {
					mixView.setImageDrawable(null);
					titleText.setText(thisTitle.getMyTitle() + " (" 
							+ String.valueOf(thisTitle.getMyRuleNo()) + ")");
				} else {
					mixView.setBackgroundResource(R.drawable.tinilog);
					titleText.setText(thisTitle.getMyTitle() + " ("
							 + String.valueOf(thisTitle.getMyRuleNo()) + ")");
	
				}
				
				// Titles of 23 or more characters use 14sp text so they fit the row.
				if(thisTitle.getMyTitle().length() >= 23){
					titleText.setTextSize(14f);
				}
	
				titleText.setTypeface(typeface);
				numText.setTypeface(typeface);
				numText.setText("Submitted By:: " + thisTitle.getMyUser());
			}
			return convertView;
		}
		
	}
	
    /**
     * Every text change rescans the list with the new text, and afterTextChanged keeps a lowercase
     * copy of the query so reopening the search restores it.
     */
    private class SearchWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable editable) {
			// Change the search query.
			            mSearchQuery = mSearchEt.getText().toString().toLowerCase();
			
		}

		@Override
		public void beforeTextChanged(CharSequence c, int i, int i2, int i3) {
			
		}

		@Override
		public void onTextChanged(CharSequence c, int i, int i2, int i3) {
			// When user changed the Text
			 scanList(c.toString());
		}

    	
    }

}
