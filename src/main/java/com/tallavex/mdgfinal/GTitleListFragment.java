/*
 * Shows the user's game titles from the local GTitleDB as a filtered list and lets them search it,
 * switch to only their own titles, pick a title to play or host, or edit, submit or delete it.
 * sortedList holds the current filtered list and cloneList the list built in onCreate that later
 * resets start from. searchList, when non-empty, holds search or own-title results, and both the
 * click handler and the adapter read rows from it instead of sortedList. Submitting a title runs a
 * chain of tasks: addTitleToDB, then addRuleToDB, then verifyRuleList, which may loop back to
 * addRuleToDB, and finally updateUser, which charges 10 credits and restarts the list screen. The
 * selected title t and the integer success are shared by the dialogs and every task in that chain.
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
import android.os.CountDownTimer;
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
import android.widget.Button;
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

public class GTitleListFragment extends ListFragment{	
	
	/**
	 * Rules that addRuleToDB posts. verifyRuleList replaces it with the rules the server is still
	 * missing and sets reverify.
	 */
	ArrayList<Rule> submitList;
	/**
	 * Parser for the add-title and add-rule requests. verifyRuleList uses jParser below.
	 */
	JSONParser jsonParser = new JSONParser(getActivity());

	
	JSONParser jParser = new JSONParser(getActivity());
	/**
	 * Rules downloaded by verifyRuleList for the selected title. Its size is compared with the
	 * local rule count.
	 */
	ArrayList<Rule> verifyList = new ArrayList<Rule>();
	
	/**
	 * Official status written on a title or rule when it is submitted. UNOFFICIALVALUE is the
	 * status that gets promoted and that is restored when a submission fails.
	 */
	int SUBMITVALUE = 2; //this determines the marker on submissions
	int UNOFFICIALVALUE = 1;
    
    /**
     * Server endpoints for adding a title, fetching a title's rules and adding a rule. All are
     * called with POST.
     */
    private static String url_add_gtitle =	"http://203.0.113.10/mdg_add_gtitle.php";
    private static String URL_GET_RULELIST = "http://203.0.113.10/mdg_rules_getrules.php";
    private static String url_add_rule =	"http://203.0.113.10/mdg_rules_addrule.php";
	
	/**
	 * Keys of the rule records on the server. Only TAG_SUCCESS is read in this class.
	 */
	private static final String TAG_USER ="rules_user";
	private static final String TAG_SUCCESS ="success";
	private static final String TAG_REFID ="rules_refid";
    private static final String TAG_DETAIL ="rules_detail";
    private static final String TAG_NAME ="rules_name";
    private static final String TAG_UID ="rules_uid";
    private static final String TAG_FREQUENCY ="rules_frequency";
    private static final String TAG_MEDTYPE ="rules_medtype";
	
	/**
	 * Titles loaded from GTitleDB. parseList turns them into sortedList.
	 */
	ArrayList<GTitle> myList = new ArrayList<GTitle>();
	GTitleAdapter gAdapt;
	User u;
	String s;
	public static String username = null;
	private ProgressDialog pDialog;
	Rule newRule;

	/**
	 * Mode read from the KEY_PLAYING extra: "true" picks a title to play, "multi" picks one to
	 * host, and any other value opens the edit/submit/delete dialog.
	 */
	String isPlaying ="false";
	public static final String KEY_PLAYING ="KEyplaying";
	public static final String TAG = "bedug";
	/**
	 * Read from the "gamemeode" extra. While it is null, parseList includes the current user's own
	 * unofficial and submitted titles.
	 */
	String gamemode;
	/**
	 * Category chosen in the spinner, 1-based: spinner position plus one.
	 */
	int mednum;
	
	boolean connecterror =false;
	
	private MediaPlayer click;
	private static final String URL_UPDATE_USER= "http://203.0.113.10/mdg_user_updateuser.php";
	
	
	private AlertDialog.Builder adb4;

	
    /**
     * Order matters here. The user must be loaded before parseList, because parseList compares
     * owners with u. The typeface must be loaded before setAlertDialog styles the dialogs.
     * setAlertDialog must run before adb3.show, because it creates the builders.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB) @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// isPlaying stays "false" when the extra is absent.
		if(getActivity().getIntent().getSerializableExtra(KEY_PLAYING)!=null){
			isPlaying=(String)getActivity().getIntent().getSerializableExtra(KEY_PLAYING);
		}
		
		gamemode = null;
		if(getActivity().getIntent().getSerializableExtra("gamemeode")!=null){
			gamemode=(String)getActivity().getIntent().getSerializableExtra("gamemeode");
		}
		f =Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
		
		s = (String)getActivity().getIntent().getSerializableExtra("username");
		setHasOptionsMenu(true);
		
		//SETUPDrawable obj holders for search menu icons
		mIconCloseSearch = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		mIconOpenSearch = getResources().getDrawable(android.R.drawable.ic_menu_search);
		
		// Every later handler reads u, so this lookup by the username extra has to find a user.
		u = UserDB.get(getActivity()).getThisUser(s);
		username = u.getMyName();
		
		submitList = new ArrayList<Rule>();
		
		myList = GTitleDB.get(getActivity()).getList();
		// parseList reads u, gamemode and isPlaying, so those must be set above this line.
		sortedList = parseList(myList);
		
		// The same reference, not a copy. parseList and getTitleByMedType always return new lists,
		// so cloneList keeps the list built here while sortedList moves on.
		cloneList=sortedList;
		gAdapt = new GTitleAdapter(sortedList);
		setListAdapter(gAdapt);
		((GTitleAdapter)getListAdapter()).notifyDataSetChanged();
		
		
		// When a click finishes playing, its player is released and recreated so the next click
		// can play again.
		click = MediaPlayer.create(getActivity(), R.raw.click);
		 click.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				click.reset();
				click.release();
				click= MediaPlayer.create(getActivity(), R.raw.click);
			}
		});
		
		// Static so that the static backPressed can play it. It is recreated after completion only
		// while the fragment is still attached.
		bClick= MediaPlayer.create(getActivity(),R.raw.backlclick);
		bClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
			    bClick.reset();
				bClick.release();
				if(getActivity() !=null){
						bClick= MediaPlayer.create(getActivity(), R.raw.backlclick);
					}
				
				
			}
		});
		 
		 // Cached in a static for backPressed. The other handlers read u.isSoundOff() each time
		 // instead.
		 soundOff= u.isSoundOff();
		 
		// The category dialog opens at once. Its OK and Cancel handlers decide the first list the
		// user sees.
		setAlertDialog();
	     adb3.show();
	
	     
	}
    private static boolean soundOff;
   private  static MediaPlayer bClick;
    
	/**
	 * Can be called without an instance, but bClick is only set once onCreate has run. It plays
	 * the back click unless sound was off when onCreate ran.
	 */
	public static void backPressed(){
		if(!soundOff){
			bClick.start();
		}
	}
	
	
	//SEARCH STUFF
	
	private Drawable mIconCloseSearch,mIconOpenSearch;
	private boolean mSearchOpened;
	private String mSearchQuery;
	MenuItem mSearchAction;
	EditText mSearchEt;
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	
    	// Uses the activity's inflater, and passes it on to the superclass call as well.
    	MenuInflater i = getActivity().getMenuInflater();
		i.inflate(R.menu.search_menu, menu);
		
		super.onCreateOptionsMenu(menu, i);
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
	    
        //responds when open search button is pressed 
        if (id == R.id.action_search) {
        	if(!u.isSoundOff()){
				click.release();
				click= MediaPlayer.create(getActivity(), R.raw.click);
				click.start();
			}
        	// Empties earlier search or own-title results before the search bar is toggled.
        	if(searchList!=null){
        		searchList.clear();
        	}
        	// The same action both opens and closes the search bar. On reopening, the last stored
        	// query is placed back in the field.
        	if (mSearchOpened) {
				closeSearchBar();
			} else {
				if (mSearchQuery == null)
					mSearchQuery = "";
				openSearchBar(mSearchQuery);
			}
            return true;
        }
        
        // Rebuilds all dialogs and shows the category chooser again, so its OK or Cancel replaces
        // sortedList.
        if(id ==R.id.action_categories)
        {
        	if(!u.isSoundOff()){
				click.release();
				click= MediaPlayer.create(getActivity(), R.raw.click);
				click.start();
			}
        	
        
        	setAlertDialog();
    	     adb3.show();
            
               
            return true;
        }
        // Toggle. The first press shows only titles owned by the current user, taken from
        // cloneList. The second press restores cloneList and clears the results.
        if(id == R.id.action_mytitles){
        	if(!u.isSoundOff()){
				click.release();
				click= MediaPlayer.create(getActivity(), R.raw.click);
				click.start();
			}
        	if(searchList!=null)
        	{
        		searchList.clear();
        	}
        	if(userList==false){
        		ArrayList<GTitle> uList = getUserList();
        		userList=true;
        		gAdapt = new GTitleAdapter(uList);
        			setListAdapter(gAdapt);
        				((GTitleAdapter)getListAdapter()).notifyDataSetChanged();
        	}
        	else if(userList==true){
        		userList=false;
        		// With searchList null, the adapter and the click handler index sortedList again.
        		searchList=null;
        		sortedList = cloneList;
        		gAdapt = new GTitleAdapter(sortedList);
    			setListAdapter(gAdapt);
    				((GTitleAdapter)getListAdapter()).notifyDataSetChanged();
        	}
        	
        }
        
        
        return super.onOptionsItemSelected(item);
	}
	
	
	ArrayList<GTitle> searchList;

	
	View.OnLongClickListener lcl;
	
	/**
	 * Keeps titles whose category lies in the inclusive range from TopMenuActivity.KEY_STARTNUM to
	 * KEY_ENDNUM. For example, a range of 1 to 3 keeps categories 1, 2 and 3 and drops 4.
	 */
	public ArrayList<GTitle> parseForMedTypes(ArrayList<GTitle> g){
		
		ArrayList<GTitle> medTitles = new ArrayList<GTitle>();
		
		 int startnum = TopMenuActivity.KEY_STARTNUM;
		 int endnum= TopMenuActivity.KEY_ENDNUM;
		
		 
		 for(int i=0;i<g.size();i++){
			GTitle t = g.get(i);
			if(t.getMyMedType() >=startnum && t.getMyMedType() <=endnum){
				medTitles.add(t);
			}
		}
		 
		 return medTitles;
	}
	
	/**
	 * Runs parseList again over cloneList, then keeps only exact category matches. For example,
	 * medtype 2 keeps only category-2 titles. It also sets sortedList to the parsed but not yet
	 * category-filtered list.
	 */
	public ArrayList<GTitle> getTitleByMedType(int medtype){
		myList = GTitleDB.get(getActivity()).getList();
		sortedList = this.cloneList;
		sortedList = parseList(sortedList);
		
		ArrayList<GTitle> g = sortedList;
		
		ArrayList<GTitle> tempList = new ArrayList<GTitle>();
		
		for(int i =0;i<g.size();i++){
			if(g.get(i).getMyMedType() ==medtype){
				tempList.add(g.get(i));
			}
		}
		return tempList;
	}

    @Override
	public void onPrepareOptionsMenu(Menu menu) {
    	// Kept so that openSearchBar and closeSearchBar can swap its icon.
    	mSearchAction = menu.findItem(R.id.action_search);
    	super.onPrepareOptionsMenu(menu);
	}
	
    /**
     * The watcher is added before setText, so restoring the previous query runs scanList at once
     * and the list shows the same results as before.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB) private void openSearchBar(String queryText) {
        final ActionBar a = getActivity().getActionBar();
        a.setDisplayShowCustomEnabled(true);

        a.setCustomView(R.layout.search_bar);
        mSearchEt = (EditText) a.getCustomView().findViewById(R.id.etSearch);

        mSearchEt.addTextChangedListener(new SearchWatcher());

        mSearchEt.setText(queryText);
        
        mSearchEt.requestFocus();
        
        mSearchAction.setIcon(mIconCloseSearch);

        mSearchOpened = true;

    }
	    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB) 
    private void closeSearchBar() {
  	    getActivity().getActionBar().setDisplayShowCustomEnabled(false);

		 mSearchAction.setIcon(mIconOpenSearch);

		 mSearchOpened = false;
	}

	
 /**
  * Every text change rescans sortedList. The lower-cased text is stored so the search bar can
  * reopen with it.
  */
 private class SearchWatcher implements TextWatcher {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				scanList(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
				mSearchQuery = mSearchEt.getText().toString().toLowerCase();
			}
    }
 /**
  * cloneList is the baseline that resets return to. userList records whether the own-titles view
  * from the menu is showing.
  */
 ArrayList<GTitle> sortedList = new ArrayList<GTitle>();
 ArrayList<GTitle> cloneList = new ArrayList<GTitle>();
 private boolean userList=false;
 
	
	/**
	 * Matches each title's owner name exactly against the current user's name. The result is
	 * stored in searchList so that clicks and getView read rows from it.
	 */
	private ArrayList<GTitle> getUserList(){
		searchList = new ArrayList<GTitle>();
		
		sortedList = cloneList;
		for(GTitle t : sortedList){
			if(t.getMyUser().equals(u.getMyName())){
				searchList.add(t);
			}
		}
		return searchList;
	}
	
	/**
	 * Case-insensitive substring match on the title. For example, "ball" matches "Football". An
	 * empty query matches every title, because contains("") is true.
	 */
	private void scanList(String s){
		searchList = new ArrayList<GTitle>();
		
		for(GTitle t : sortedList){
			if(t.getMyTitle().toLowerCase().contains(s.toLowerCase())){
				searchList.add(t);
			}
		}
		 
        gAdapt = new GTitleAdapter(searchList);
    	setListAdapter(gAdapt);
    		((GTitleAdapter)getListAdapter()).notifyDataSetChanged();
	}
	/**
	 * Counts only the title's rules with official status 3. parseList requires at least 20 of them
	 * before a title can be hosted in multi mode.
	 */
	private int getRealRuleNo(GTitle t){
		int i = 0;
		ArrayList<Rule> workList =	 RuleDB.get(getActivity()).getRuleList(t.getMyID());
		for(int g=0;g<workList.size();g++){
			if(workList.get(g).getIsOfficial() == 3){
				i++;}
		}
		
		
		return i;
	}
	 
	Typeface f;
	

	/**
	 * Status 1 or 2 titles pass only when they belong to the current user and gamemode is null.
	 * Status 3 or 4 titles always pass when gamemode is null. When gamemode is set, they also
	 * pass, except in "multi" mode, where at least 20 status-3 rules are needed. For example, with
	 * a gamemode set and isPlaying "multi", a title with 19 such rules is dropped.
	 */
	private  ArrayList<GTitle> parseList(ArrayList<GTitle> in ){
		//return a new list which contain
		//PROPER LISTS
		// official, + 
		// submitters approved titles, +
		// PENDING ONLY for the current user
		ArrayList<GTitle> tempList = new ArrayList<GTitle>();
		
		ArrayList<GTitle> pendingList = new ArrayList<GTitle>();
		
		
		for(int i=0;i<in.size();i++){
			Log.d("gcheck" , 	in.get(i).getMyTitle());
		}
		
		// An empty input gives an empty list.
		if(in.size() >0 ){
			for(int i=0;i<in.size();i++){
				
					if(in.get(i).getIsOfficial() ==1 || in.get(i).getIsOfficial() ==2){
					//DISPLAY ONLY FOR THE PERSON WHOS KEY IS MATCHING 
					if(in.get(i).getMyUser().equals(u.getMyName() ) && gamemode == null){
						tempList.add(in.get(i));
					}
					}
				if(in.get(i).getIsOfficial() ==3 || in.get(i).getIsOfficial() ==4 ){
					
					if(gamemode != null){
					
					if(isPlaying.equals("multi")){
						
						int num = getRealRuleNo(in.get(i));
						
						if(num >=20){
				           tempList.add(in.get(i));
						}}else{
					    	tempList.add(in.get(i));
						}
						
					}else if(gamemode==null){
						tempList.add(in.get(i));
					}
					
				}
			
			}
		}
		
		return tempList;
	}
	
   	CountDownTimer cdt;
   	/**
   	 * The title last chosen from the list. The dialog handlers and all submission tasks act on it.
   	 */
   	GTitle t;
   	
	/**
	 * The position is looked up in searchList when it holds rows, otherwise in sortedList, the
	 * same rule getView uses.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		
		if(!u.isSoundOff()){
			click.release();
			click= MediaPlayer.create(getActivity(), R.raw.click);
			click.start();
		}
		
		// Play mode: opens RadioSelectActivity for the chosen title.
		if(isPlaying.equals("true")){
			if(searchList!=null && searchList.size() > 0){
				t = searchList.get(position);
			}else{
			t = sortedList.get(position);
			}
			
			Intent a = new Intent(getActivity(),RadioSelectActivity.class);
			a.putExtra("gameid", t.getMyID());
			a.putExtra("username", u.getMyName());
			startActivity(a);
			
		}
		else if(isPlaying.equals("multi")){
			
			if(searchList!=null && searchList.size() > 0){
				t = searchList.get(position);
			}else{
			t = sortedList.get(position);
			}
				
				Intent i = new Intent(getActivity(), MainActivity.class);
				i.putExtra("gameid",t.getMyID());
				i.putExtra("username", u.getMyName() );
				i.putExtra("NULL", "Hosting");
				i.putExtra("gamemeode",gamemode);
				startActivity(i);
			
		}else{

		if(searchList!=null && searchList.size() > 0 ){
			t = searchList.get(position);
		}else{
	     t =sortedList.get(position);
		}
		
		// Resets the delete-confirmation counter for the new title. The dialogs are rebuilt so
		// that the buttons start enabled and the credit text shows the current coin count.
		i = 0;
		setAlertDialog();
		     adb.show();
		
	}
	
	}
	
	/**
	 * Builds four dialogs: adb4 for a connection error, adb3 to choose a category, adb2 to confirm
	 * a submission, and adb for the edit/submit/delete choice. Each call replaces the previous
	 * builders and views, so callers run this before calling show().
	 */
	private void setAlertDialog(){
		
		LayoutInflater g = LayoutInflater.from(getActivity());
	    promptView4 = g.inflate(R.layout.alert_dialog_simple, null);
	    
	    TextView tva = (TextView)promptView4.findViewById(R.id.alert_dialog_simple_tv1);
	    tva.setText("It Appears your Device is Having trouble connecting to the network. \n Please Press Continue to log Into Offline Mode ");
	    tva.setTypeface(f);
	    
	    adb4 = new AlertDialog.Builder(getActivity());
        
        adb4.setView(promptView4);
        
        View va = g.inflate(R.layout.alert_title_layout, null);
        
        TextView tvb = (TextView)va.findViewById(R.id.alert_title_tv1);
        tvb.setText("Error Connecting");
        tvb.setTypeface(f);
        
        adb4.setCustomTitle(va);
        
        
        adb4.setTitle("Connection Error");
        adb4.setCancelable(false)
            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
        	   
        	   // The connection error dialog can only be dismissed by going to the login screen,
        	   // because it is not cancelable.
        	   Intent a = new Intent(getActivity(),LoginScreenActivity.class);
   			startActivity(a);
        	   
           }
           
       });

	    
		
		LayoutInflater c = LayoutInflater.from(getActivity());
	    promptView3 = c.inflate(R.layout.alert_dialog_medspinner, null);
	    
	    ArrayList<String> medList = new ArrayList<String>();
		
		
		// Seven labels. A spinner position from 0 to 6 becomes mednum 1 to 7.
		medList.add("TYPE ONE");
		medList.add("TYPE TWO");
		medList.add("TYPE THREE");
		medList.add("TYPE FOUR");
		medList.add("TYPE FIVE");
		medList.add("TYPE SIX");
		medList.add("TYPE SEVEN");
		
		ArrayAdapter<String> diffAdapt = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,medList);
	    diffAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
	    Spinner medSpinner = (Spinner)promptView3.findViewById(R.id.alert_dialog_medspinner);
	    medSpinner.setAdapter(diffAdapt);
	    medSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> parentView, View itemView,
				int position, long id) {
			
			// For example, choosing the third entry gives position 2, so mednum is 3.
			mednum = position+1;
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parentView) {
			
		}});
        
        adb3 = new AlertDialog.Builder(getActivity());
        
        adb3.setView(promptView3);
        
        View v = c.inflate(R.layout.alert_title_layout, null);
        
        TextView tv2 = (TextView)v.findViewById(R.id.alert_title_tv1);
        tv2.setText("Select a Category");
        tv2.setTypeface(f);
        
        adb3.setCustomTitle(v);
        
        
        adb3.setTitle("Select a Category");
        adb3.setCancelable(false)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
        	   
        	   if(!u.isSoundOff()){
					click.release();
					click= MediaPlayer.create(getActivity(), R.raw.click);
					click.start();
				}
        	   
       			// getTitleByMedType works from cloneList itself, so the first assignment is
       			// replaced by the filtered result.
       			sortedList =cloneList;
       			sortedList = getTitleByMedType(mednum);
       			gAdapt = new GTitleAdapter(sortedList);
        		 
       			// Cleared so that the adapter and clicks index the new sortedList.
       			searchList = null;
        		setListAdapter(gAdapt);
    		  	((GTitleAdapter)getListAdapter()).notifyDataSetChanged();
        	   
            
        		dialog.cancel();
        		
        		if(userList = true){
        			userList = false;
        		}
           }
       })
            
           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
        	   if(!u.isSoundOff()){
					click.release();
					click= MediaPlayer.create(getActivity(), R.raw.click);
					click.start();
				}
        	   
        	   // Cancel shows every parsed title within the range configured in TopMenuActivity
        	   // instead of a single category.
        	   sortedList = parseList(cloneList);         
        	   sortedList = parseForMedTypes(sortedList);
		       gAdapt = new GTitleAdapter(sortedList);
		       
		       searchList=null;
		        		setListAdapter(gAdapt);
		    		  	((GTitleAdapter)getListAdapter()).notifyDataSetChanged();
        	   
		    		  	dialog.cancel();
		           }
		        	   
            });
            
            
        
        LayoutInflater d = LayoutInflater.from(getActivity());
	    promptView2 = d.inflate(R.layout.alert_dialog_simple, null);
	    
	    TextView addText = (TextView)promptView2.findViewById(R.id.alert_dialog_simple_tv1);
	    addText.setTypeface(f);
	    // Computed when the dialog is built. For example, 25 coins shows "15 credits after".
	    addText.setText(" You Will Have "+String.valueOf((u.getMyCoins()-10))+" credits after."+'\r' +'\n' +" (Reward: 500 xp if accepted)");
	    
	    adb2 = new AlertDialog.Builder(getActivity());
        
        adb2.setView(promptView2);
        
        View v2 = d.inflate(R.layout.alert_title_layout, null);
        
        TextView ttv2 = (TextView)v2.findViewById(R.id.alert_title_tv1);
        ttv2.setText("Submit This Game?");
        ttv2.setTypeface(f);
        
        adb2.setCustomTitle(v2);
        
        
        adb2.setTitle("Submit this Game?");
        adb2.setCancelable(false)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
        	   
        	   if(!u.isSoundOff()){
					click.release();
					click= MediaPlayer.create(getActivity(), R.raw.click);
					click.start();
				}
        	   // Confirming starts the submission chain, beginning with the title upload.
        	   new addTitleToDB().execute();
           }
       })
       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
        	   if(!u.isSoundOff()){
					click.release();
					click= MediaPlayer.create(getActivity(), R.raw.click);
					click.start();
				}
        	   
        	   
        	   dialog.cancel();
		           }
		        	   
            });

           	
	
		
		// The three buttons work as a selector. The disabled button marks the chosen action, and
		// the OK handler reads those enabled states.
		promptView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_threebuttonw_tv, null);
		
		final Button bt1 = (Button)promptView.findViewById(R.id.alertdialog3btn_btn1);
		final Button bt2 = (Button)promptView.findViewById(R.id.alertdialog3btn_btn2);
		final Button bt3 = (Button)promptView.findViewById(R.id.alertdialog3btn_btn3);
		
		bt1.setTypeface(f);
		bt2.setTypeface(f);
		bt3.setTypeface(f);
		
		final TextView detText = (TextView)promptView.findViewById(R.id.alertdialog3btn_tv);
		detText.setText("");
		
		bt1.setText("Edit");
		bt2.setText("Submit");
		bt3.setText("Delete");
		
		 bt1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(!u.isSoundOff()){
					click.release();
					click= MediaPlayer.create(getActivity(), R.raw.click);
					click.start();
				}
				// Edit chosen: the disabled bt1 tells OK to open the rule list.
				bt1.setEnabled(false);
				bt2.setEnabled(true);
				bt3.setEnabled(true);
				
				detText.setText("View, Add, or Edit Rules for this Game");
			}
		});
		
  bt2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!u.isSoundOff()){
					click.release();
					click= MediaPlayer.create(getActivity(), R.raw.click);
					click.start();
				}
				// Submit chosen: the disabled bt2 tells OK to run the submission checks.
				bt1.setEnabled(true);
				bt2.setEnabled(false);
				bt3.setEnabled(true);
				
				detText.setText("Submit this game Online (Cost: 10c)");
			}
		});
		
  bt3.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!u.isSoundOff()){
				click.release();
				click= MediaPlayer.create(getActivity(), R.raw.click);
				click.start();
			}
			bt1.setEnabled(false);
			bt2.setEnabled(false);
			bt3.setEnabled(true);
			
			detText.setText("Permanently Delete this game");
			
			// Delete needs two presses. The first only shows a toast and raises i. The second
			// removes the title's rules, then the title, saves both stores and returns to
			// TopMenuActivity. i is reset to 0 on every list click.
			if(i ==0){
				Toast.makeText(getActivity(), "Click Again To Delete ", Toast.LENGTH_SHORT).show();
				i++;
			}
			else if(i !=0){
				// Rules are removed by their own ids first, so no saved rule still refers to the
				// removed title.
				ArrayList<Rule> thisList = RuleDB.get(getActivity()).getRuleList(t.getMyID());
				
				for(int f=0;f<thisList.size();f++){
					RuleDB.get(getActivity()).removeRule(thisList.get(f).getMyID());
				}
				
				RuleDB.get(getActivity()).saveList();
				
				
				GTitleDB.get(getActivity()).removeTitle(t.getMyID());
				GTitleDB.get(getActivity()).saveList();
				  
				Intent a = new Intent(getActivity(), TopMenuActivity.class);
				a.putExtra("username", u.getMyName() );       
				startActivity(a);
			}
		}
	});
		 
		adb = new AlertDialog.Builder(getActivity());
        
        adb.setView(promptView);
        
        adb.setCancelable(false)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
        	   if(!u.isSoundOff()){
					click.release();
					click= MediaPlayer.create(getActivity(), R.raw.click);
					click.start();
				}
        	   
        	   
        	   // Opens the rule editor for the selected title.
        	   if(bt1.isEnabled() == false){
        		   Intent a = new Intent(getActivity(),RuleListActivity.class);
    			   a.putExtra("keytitle", t.getMyID() );
    			   a.putExtra("username", u.getMyName());
    			   startActivity(a);
        	   }
        	   if(bt2.isEnabled() == false){
        	   
        	   // Submission is refused while TopMenuActivity.TAG_ONLINEMODE is the string "false".
        	   if(TopMenuActivity.TAG_ONLINEMODE.equals("false")){
        		   Toast.makeText(getActivity(), "This Option Disabled in Offline Mode", Toast.LENGTH_SHORT).show();
        	   }else{
        	   
        	   int z = RuleDB.get(getActivity()).getRuleList(t.getMyID()).size(); 
        	   // Submission needs at least six local rules, status 1, a user type other than 86
        	   // and at least 10 coins. For example, 9 coins gives 9 - 10 = -1, so the
        	   // not-enough-credits toast is shown instead of adb2.
        	   if(z>= 6 && t.getIsOfficial() ==1 && u.getUserType() !=86){
        		   
        		   if(u.getMyCoins() -10 <0){
        			   Toast.makeText(getActivity(), "You Do Not Have Enough Credits to Submit This Title", Toast.LENGTH_SHORT).show();  
        		   }
        		   else{
        			   adb2.show();
        		   }
        		   
        	   }else {
        		   
        		   // If any condition fails, each matching reason gets its own toast. The last
        		   // check always shows either the six-rules message or the already-in-DB message.
        		   if(u.getUserType() ==86){
        			   Toast.makeText(getActivity(), "You have been barred from making submissions, sorry!", Toast.LENGTH_SHORT).show();
        		   }
        		   if(t.getIsOfficial()==4){ //REJECT CODE
        			   Toast.makeText(getActivity(), "This title has been Rejected, sorry!", Toast.LENGTH_SHORT).show();
        		   }
        		   if(RuleDB.get(getActivity()).getRuleList(t.getMyID()).size() <6){
        			   Toast.makeText(getActivity(), "You need at least six Rules to Submit a Title", Toast.LENGTH_SHORT).show();
        		   }else{
        			   Toast.makeText(getActivity(), "This Title Already In DB", Toast.LENGTH_SHORT).show();
            	   }
        	   
           	   }
       }
       }
           }
           });
        
        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   if(!u.isSoundOff()){
						click.release();
						// Cancel plays the back click sound instead of the normal click.
						click= MediaPlayer.create(getActivity(), R.raw.backlclick);
						click.start();
						
					}
	        	   
	                 dialog.cancel();
	             
	           }
	       });

	}
	
	
	
	
  /**
   * Builders are recreated by setAlertDialog. i counts presses of the Delete button.
   */
  AlertDialog.Builder adb, adb2, adb3;
 	private  View promptView4;
	int i = 0;
	
	/**
	 * Counts status-3 rules plus rules made by the current user; the else-if means no rule is
	 * counted twice. For example, 5 official rules, 2 of the user's own and 1 unofficial rule by
	 * someone else gives 7. The count is shown next to each title.
	 */
	private int getUserRuleNum(GTitle t){
		int returnNum = 0;
		
		ArrayList<Rule> workList = RuleDB.get(getActivity()).getRuleList(t.getMyID());
		
		for(int i=0;i<workList.size();i++){
			if(workList.get(i).getIsOfficial()==3){
				returnNum++;
			}
			else if(workList.get(i).getMyUser().equals(u.getMyName())){
				returnNum++;
			}
		}
		
		return returnNum;
	}
   	
	 /**
	  * Posts the whole user record, including the coin total already reduced by verifyRuleList.
	  * Afterwards, a success of 86 shows the connection dialog. Any other value reopens
	  * GTitleListActivity for the same username and finishes this activity.
	  */
	 class updateUser extends AsyncTask<String,String,String>{
	   		@Override
	   		
			protected void onPreExecute() {
	   			super.onPreExecute();
	   			pDialog = new ProgressDialog(getActivity());
	   			pDialog.setMessage("Updating User, Please Wait..");
	   			pDialog.setIndeterminate(false);
	   			pDialog.setCancelable(false);
	   			pDialog.show();
	   		}
			
	   		@Override
			protected String doInBackground(String... args) {
	   			
	   			List<NameValuePair> params = new ArrayList<NameValuePair>();
	   			
	   			Log.d("namechacker", u.getMyName());
	   			
	   			
	   			params.add(new BasicNameValuePair("user_uidname",u.getMyid().toString()));
	
	      		params.add(new BasicNameValuePair("user_password",u.getMyPassword()));
	      		params.add(new BasicNameValuePair("user_name",u.getMyName())); 
	      		params.add(new BasicNameValuePair("user_hint",u.getMyHint()));
	      		params.add(new BasicNameValuePair("user_email",u.getMyEmail()));
	      		params.add(new BasicNameValuePair("user_coins",String.valueOf(u.getMyCoins())));
	      		params.add(new BasicNameValuePair("user_type",String.valueOf(u.getUserType())));
	      		params.add(new BasicNameValuePair("user_userlvl",String.valueOf(u.getUserLvl())));
	      		params.add(new BasicNameValuePair("user_maxxp",String.valueOf(u.getMaxXP())));
	      		params.add(new BasicNameValuePair("user_currentxp",String.valueOf(u.getCurrentXP())));
	      		params.add(new BasicNameValuePair("user_login",u.getLastLogin()));
	      		
	   			
	   			// A new parser is created for each request, using the current activity.
	   			JSONObject json = new JSONParser(getActivity()).makeHttpRequest(URL_UPDATE_USER, "POST", params);
	   			
	   			
	   			
	   			try{
	   				// Written on the worker thread and read in onPostExecute. A JSONException
	   				// leaves the previous value in place.
	   				success = json.getInt(TAG_SUCCESS);
	   				
	   				if(success != 1){
	   					
	   					Log.d("barker", "ping here7");
	   					
	   					
	   				}			
	   				
	   			}
	   			
	   			catch(JSONException e){
	   				e.printStackTrace();
	   			}
	   			
	   			return null;
	   		}
	   		
	   		
	   		protected void onPostExecute(String file_url) {

				pDialog.dismiss(); 
				
				if(success == 86){
					adb4.show();
				}else{
					
				Intent b = new Intent(getActivity(),GTitleListActivity.class);
				b.putExtra("username", s);
				startActivity(b);
				  
				getActivity().finish();}
			
	   		}
	   	
	   	}
	 
	 
	 
 	/**
 	 * Downloads the selected title's rules from the server and turns each object in the "products"
 	 * array into a Rule added to verifyList.
 	 */
 	class verifyRuleList extends AsyncTask<String,String,String>{
  		@Override
			protected void onPreExecute() {
  			super.onPreExecute();
  			pDialog = new ProgressDialog(getActivity());
  			pDialog.setMessage("Verifying Rule List, Please Wait..");
  			pDialog.setIndeterminate(false);
  			pDialog.setCancelable(false);
  			pDialog.show();
  		}
		
  		@Override
		protected String doInBackground(String... args) {
  			
  			List<NameValuePair> params = new ArrayList<NameValuePair>();
  			params.add(new BasicNameValuePair("rule_refid",t.getMyID().toString()));
  			
  			JSONObject json = jParser.makeHttpRequest(URL_GET_RULELIST, "POST", params);
  			
  			
  			
  			try{
  				 success = json.getInt(TAG_SUCCESS);
 				
  				if(success == 1){

 					JSONArray rarray=new JSONArray();
 			    	
 			    	
 			    	rarray = json.getJSONArray("products"); 
 			    	Log.d("jsonmessage", "Json array length: "+String.valueOf(rarray.length()));
 			    	
 			    	for(int i =0; i < rarray.length() ; i ++){
 			    		
 							JSONObject c = rarray.getJSONObject(i);
 							
 							  String ruid =c.getString("rules_uid");
  							    String rname =c.getString("rules_name");
   							    String rdetail =c.getString("rules_detail");
   							    String rrefid =c.getString("rules_refid");
   							    String ruser =c.getString("rules_user");
   							    String rmedtype = c.getString("rules_medtype");
   							    String rfrequency = c.getString("rules_frequency");
   							    String rofficial = c.getString("rules_official");
  							   
  							    
  							    Rule r = new Rule(rrefid);
  							  
  							    
  							    // Only JSONException is caught. A uid string that is not a UUID,
  							    // or a non-numeric field, throws an unchecked exception out of
  							    // doInBackground.
  							    r.setMyID(UUID.fromString(ruid));
  							    r.setMyTitle(rname);
  							    r.setMyRefId(rrefid);
  							    r.setMyDetail(rdetail);
  							    r.setMyUser(ruser);
  							    r.setMyMedType(Integer.valueOf(rmedtype));
  							    r.setMyFreq(Integer.valueOf(rfrequency));
  							   r.setIsOfficial(Integer.valueOf(rofficial));
  							    verifyList.add(r);
 			    	}
  				}
  			}catch(JSONException e){
  				e.printStackTrace();
  			}
  			
  			return null;
  		
  	}
  		
  		
  		 /**
  		  * Compares the local rule count with the rules received. If they are equal, 10 coins are
  		  * charged, both stores are saved and updateUser runs. Otherwise, local rules whose ids
  		  * came back from the server are dropped. Any left are resubmitted with reverify set,
  		  * which starts another addRuleToDB and verify round. For example, 8 local rules and 6
  		  * returned leaves 2 to resend.
  		  */
  		 protected void onPostExecute(String file_url) {
  			 
  			 pDialog.cancel(); 
  			 
  			 if(success ==86){
  				adb4.show();
  				
  			 }else{
  			 
  			 ArrayList<Rule> checkList = RuleDB.get(getActivity()).getRuleList(t.getMyID());
  			 
  			if( checkList.size()==verifyList.size() ){
  				reverify=false;
  			
  				u.setMyCoins(u.getMyCoins() - 10);
  				
  				RuleDB.get(getActivity()).saveList();
  				UserDB.get(getActivity()).saveList();
  				new updateUser().execute();
  				
  			}else{
  				
  				for(int i=0;i<checkList.size();i++){
   					 
   					Rule r = checkList.get(i);
   					
   					 for(int g=0;g<verifyList.size();g++){
   						 
   						 if(verifyList.get(g).getMyID().equals(r.getMyID())){
   							 checkList.remove(r);
   						 }
   					 }
   				 }
  				// If no local rule is missing from the server, the submission is treated as
  				// complete and charged the same way.
  				if(checkList.size() > 0){
   				submitList = checkList;
   				
   				reverify=true;
   				new addRuleToDB().execute();
   				
  				}else{
  					
  					reverify=false;
  					
  					u.setMyCoins(u.getMyCoins() - 10);
  					
  					RuleDB.get(getActivity()).saveList();
  	  				UserDB.get(getActivity()).saveList();
  	  				new updateUser().execute();
  				}
  			}
  			 }
  		 }
  	}
 
 /**
  * When true, addRuleToDB keeps the submitList set by verifyRuleList instead of reloading every
  * local rule.
  */
 Boolean reverify =false;

 	  /**
 	   * Uploads the selected title. Status 1 is promoted to 2 before the request, so the server
 	   * gets 2. Status 1 is restored if the reply is not 1 or cannot be parsed. The local title
 	   * store is saved in either case, and only a reply of 1 continues to the rule upload.
 	   */
 	  class addTitleToDB extends AsyncTask<String,String,String>{
 		 
 	  	
 	  	
 	  	@Override
 		protected void onPreExecute() {
 			super.onPreExecute();
 			pDialog = new ProgressDialog(getActivity());
 			pDialog.setMessage("Adding Title..");
 			pDialog.setIndeterminate(false);
 			pDialog.setCancelable(false);
 			pDialog.show();
 		}
 	  	
 	   @Override
 	 protected String doInBackground(String... args) {
 		 			 String id =t.getMyID().toString();
 		 			 String title= t.getMyTitle().toString();
 		 			
 		 			 String userName=t.getMyUser();
 		 			
 		 			 // Sent as the number of rules stored locally for the title.
 		 			 String Ruleno =String.valueOf(RuleDB.get(getActivity()).getRuleList(t.getMyID()).size());
 		 			
 		 			if(t.getIsOfficial()==UNOFFICIALVALUE){
 		 				t.setIsOfficial(SUBMITVALUE);
 		 			}
 		 	
 		 			
 		 			String medType =String.valueOf(t.getMyMedType());
 		 		     
 		 			List<NameValuePair> params = new ArrayList<NameValuePair>();
 		             params.add(new BasicNameValuePair("gtitle_uidname", id));
 		             params.add(new BasicNameValuePair("gtitle_name", title));
 		             params.add(new BasicNameValuePair("gtitle_username", userName));
 		             params.add(new BasicNameValuePair("gtitle_ruleno",Ruleno ));
 		             params.add(new BasicNameValuePair("gtitle_medtype",medType ));
 		             params.add(new BasicNameValuePair("gtitle_isofficial",String.valueOf(t.getIsOfficial())));
 		             params.add(new BasicNameValuePair("gtitle_mixable",String.valueOf(t.getIsMixable())));
 		            
 		             JSONObject json = jsonParser.makeHttpRequest(url_add_gtitle,
 	         	                    "POST", params);
 		 	
 		 	
 		 	try{
 				 // Checking for SUCCESS TAG 
 				 
 				success = 1;
 				 success = json.getInt(TAG_SUCCESS);
 				 if(success != 1){
 					 // Toasts must be shown from the UI thread
 					 getActivity().runOnUiThread(new Runnable() {
 						 @Override
 						 public void run() {
 							 Toast.makeText(getActivity(), "Error Connecting to Network, Try Again Later", Toast.LENGTH_SHORT).show();
 						 }
 					 });
 					 t.setIsOfficial(UNOFFICIALVALUE);
 				 }
 			 }
 			 catch(JSONException e){
 				 e.printStackTrace();
 				 success = 0;
 				 t.setIsOfficial(UNOFFICIALVALUE);
 			 }
 	 
	 
 	           return null;
 	                   }
 	   
 	 
 	   protected void onPostExecute(String file_url) {
 			pDialog.dismiss(); 
 			
 			// A reply of 86 shows the connection dialog and skips saving the title store.
 			if(success == 86){
 				adb4.show();
 				
 			}else{
 			
 			GTitleDB.get(getActivity()).saveList();
 		
 			if(success == 1){
 				new addRuleToDB().execute();
 			}
 			
 			}
 			
 			}
 		
 	 } 	
 	   
 	  /**
 	   * Sends one request per rule in submitList, promoting status 1 to 2 first, then always hands
 	   * over to verifyRuleList unless the reply was 86.
 	   */
 	  class addRuleToDB extends AsyncTask<String,String,String>{
 		 
 	  @Override
 		protected void onPreExecute() {
 			super.onPreExecute();
 			pDialog = new ProgressDialog(getActivity());
 			pDialog.setMessage("Adding Rule...");
 			pDialog.setIndeterminate(false);
 			pDialog.setCancelable(false);
 			pDialog.show();
 		}
 	  
 	
 	 @Override
 	 protected String doInBackground(String... args) {
 		 
 		 // On the first pass, every local rule of the title is sent.
 		 if(!reverify){
     	submitList = RuleDB.get(getActivity()).getRuleList(t.getMyID());
    	 
		 }
     
     JSONObject json = null ;
     
    for(int i =0;i<submitList.size();i++){
 		
 		 newRule = submitList.get(i);
 		
 		
 			 String id =newRule.getMyID().toString();
 			 String name= newRule.getMyTitle().toString();
 			 String detail = newRule.getMyDetail();
 			 String refID =newRule.getMyRefId();
 			 String userName=newRule.getMyUser();
 			 String frequency=String.valueOf(newRule.getMyFreq());
 			 
 			 
 			 if(newRule.getIsOfficial()==UNOFFICIALVALUE){
 				 newRule.setIsOfficial(SUBMITVALUE);
 			 }
 			 
 			 
 			 String medType =String.valueOf(newRule.getMyMedType());
 			 String isOff =String.valueOf(newRule.getIsOfficial());
 			
 			
 		     
 			List<NameValuePair> params = new ArrayList<NameValuePair>();
             params.add(new BasicNameValuePair("rule_uidname", id));
             params.add(new BasicNameValuePair("rule_name", name));
             params.add(new BasicNameValuePair("rule_detail", detail));
             params.add(new BasicNameValuePair("rule_refid",refID ));
             params.add(new BasicNameValuePair("rule_user",userName ));
             params.add(new BasicNameValuePair("rule_medtype",medType ));
             params.add(new BasicNameValuePair("rule_frequency",frequency ));
            params.add(new BasicNameValuePair("rule_isofficial",isOff));
             
              json = jsonParser.makeHttpRequest(url_add_rule, "POST", params);
 
		}
	
	try{
		// Checking for SUCCESS TAG 
		
		success = 1; 
		// json holds only the reply to the last rule posted, so success and the status reset below
		// refer to that rule.
		success = json.getInt(TAG_SUCCESS);
		if(success != 1){
			newRule.setIsOfficial(UNOFFICIALVALUE);
			// Toasts must be shown from the UI thread
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), "Error Connecting To Network", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		
	}
	catch(JSONException e){
		e.printStackTrace();
	}
      return null;
 		 }
 		 
 	 
 	 /**
 	  * verifyRuleList then checks what actually arrived, which covers the earlier replies that
 	  * were not inspected.
 	  */
 	 protected void onPostExecute(String file_url) {
 			pDialog.dismiss(); 
 		 	
 		 if(success ==86){
 			 adb4.show();
 		 }else{
 			 new verifyRuleList().execute();
 		 }
 	 			}
	
 	 }
 
static View promptView,promptView2,promptView3;
/**
 * Result code shared by all tasks. Each onPostExecute reads the value its doInBackground left.
 */
int success = 0;

/**
 * Rows are taken from searchList when it is non-empty, otherwise from sortedList, whatever list
 * was passed in. The passed list only sets the row count. A new row view is inflated for every
 * call.
 */
private class GTitleAdapter extends ArrayAdapter<GTitle> {
		public GTitleAdapter(ArrayList<GTitle> myGTitles) {
			super(getActivity(),0,myGTitles);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.title_listview_singleitemwiv, null);
		
			GTitle thisTitle ;
			
			if(searchList!=null && searchList.size() > 0 ){
				thisTitle = searchList.get(position);
			}else{
			thisTitle = sortedList.get(position);
			}
			ImageView mixView = (ImageView)view.findViewById(R.id.titlelistview_iv);
			
			TextView titleText = (TextView)view.findViewById(R.id.titlelistview_txtv1_);
			TextView numText = (TextView)view.findViewById(R.id.titlelistview_txtv2);
			
			int count = RuleDB.get(getActivity()).getRuleList(thisTitle.getMyID()).size();
			
			// Status 2 for mixability shows an icon whose touch shows a toast. Returning false
			// lets the touch still reach the list row.
			if(thisTitle.getIsMixable() ==2){
				
				mixView.setBackgroundResource(R.drawable.tinilog);
				
				mixView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						Toast.makeText(getActivity(), "MixList: Upload your own rules to this list!", Toast.LENGTH_SHORT).show();
						return false;
					}
				});
				
				// The number in brackets is getUserRuleNum: official rules plus the user's own
				// rules.
				titleText.setText(thisTitle.getMyTitle() +" ("+String.valueOf(getUserRuleNum(thisTitle)   ) +")");
				
			}else{
				mixView.setImageDrawable(null);
				titleText.setText(thisTitle.getMyTitle() +" ("+String.valueOf(getUserRuleNum(thisTitle)   ) +")");			
			}
			
			// The background follows the official status: 1 or 4 use the unofficial drawable, 2
			// the submitted drawable and 3 the official drawable.
			if( thisTitle.getIsOfficial()==1 || thisTitle.getIsOfficial()==4){
				view.setBackgroundResource(R.drawable.tvdraw_unofficial);
			}		
			
			if(thisTitle.getIsOfficial()==2){
			view.setBackgroundResource(R.drawable.tvdraw_submitted);
			} 
			if( thisTitle.getIsOfficial()==3){
				 view.setBackgroundResource(R.drawable.tvdraw_official);
			 }
				
			// Titles of 23 or more characters get a smaller text size of 14.
			if(thisTitle.getMyTitle().length() >=23){
				titleText.setTextSize(14);
			}
			numText.setText("Submitted By: " + thisTitle.getMyUser());
			
			// The font is loaded from assets again for every row.
			Typeface f =Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
			titleText.setTypeface(f);
			numText.setTypeface(f);
			
			
		return view;
	    }
	}

}
