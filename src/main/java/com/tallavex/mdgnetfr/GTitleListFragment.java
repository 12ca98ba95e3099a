/*
 * Shows the locally stored game titles as a list that can be filtered, and lets the user play a
 * title, host it, or manage it by editing its rules, submitting it online or deleting it. onCreate
 * loads the titles from GTitleDB and filters them twice, first with parseList (by status, owner
 * and game mode) and then with parseForMedTypes (by enabled media types). The category dialog, the
 * search bar and the my-titles toggle each swap the list adapter over sortedList or searchList,
 * and cloneList is the restore point. Submitting runs a chain of AsyncTasks: addTitleToDB, then
 * addRuleToDB, then verifyRuleList, with addRuleToDB repeated for any rules the server still
 * lacks, and finally updateUser, which charges credits and reopens the list. setAlertDialog must
 * run before any dialog builder is shown, because it is what creates the builders.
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GTitleListFragment extends ListFragment {
	
	/**
	 * Dialog content views, inflated again by every setAlertDialog call; because they are static,
	 * every instance of this fragment shares them.
	 */
	static View  promptView,promptView2,promptView3;
	/**
	 * When the ad is closed it starts logIntent, so logIntent must be assigned before the ad is
	 * shown.
	 */
	InterstitialAd interstitialAd;
	Intent logIntent;
	View.OnLongClickListener lcl;
	
    /**
     * True while the list shows only the current user's titles; the my-titles menu item toggles
     * it.
     */
    private boolean userList=false;
    /**
     * Written on background threads and read in onPostExecute; the value 86 makes each task show
     * connectErrorDialog.
     */
    int success;                                      // Result code of the last server request
    private ProgressDialog pDialog;                   // Progress shown while a server request runs
    private String mSearchQuery;                      // Last search query
    EditText mSearchEt;                               // View references
    MenuItem mSearchAction;
    private boolean mSearchOpened;
    User user;										  // Currently logged in user
    ArrayList<Rule> submitList;                       // List for holding rules to submit
    /**
     * Rebuilt by setAlertDialog; entry i holds the med type number for spinner row i and for label
     * i of medList.
     */
    private ArrayList<Integer> medNumberList = new ArrayList<Integer>();  //ArrayList with access to all avalible med types; Posistion = Spinner Popsition
    Typeface typeface;

    private MediaPlayer clickSound;                   // Sound effects
    private static MediaPlayer backClick;
    
    Rule newRule;
    private static boolean soundOff;                  // Boolean for sound disabled when back button is pressed

    private static String url_add_gtitle = "http://203.0.113.1/mdg_add_gtitle.php";       //Add Title Url
    private static String URL_GET_RULELIST = "http://203.0.113.1/mdg_rules_getrules.php"; //Verify Rule List Url
    private static String url_add_rule = "http://203.0.113.1/mdg_rules_addrule.php";      //Add Rule Url
    private static final String URL_UPDATE_USER = "http://203.0.113.1/mdg_user_updateuser.php"; //Update User Url
    /**
     * Static, so every instance sees the name of whoever opened the fragment most recently;
     * onCreate sets it from the loaded user.
     */
    public static String username=null;
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_UID = "rules_uid";
    private static final String TAG_NAME = "rules_name";
    private static final String TAG_DETAIL = "rules_detail";
    private static final String TAG_REFID = "rules_refid";
    private static final String TAG_USER = "rules_user";
    private static final String TAG_MEDTYPE = "rules_medtype";
    private static final String TAG_FREQUENCY = "rules_frequency";

   //JSON Parsers
    JSONParser jsonParser = new JSONParser(getActivity());  
    JSONParser ruleListParser = new JSONParser(getActivity());
    String intentUsername;				// Current User Name
    /**
     * Intent extra that picks what a tap does: "true" opens the radio select screen, "multi" hosts
     * a game, and any other value opens the options dialog.
     */
    public static final String KEY_PLAYING = "KEyplaying";
    /**
     * Null unless the intent carries the "gamemeode" extra; parseList uses it to decide which
     * statuses stay visible.
     */
    String gamemode=null;
    GTitleAdapter titleAdapter;
    /**
     * When non-null and non-empty, the adapter and list clicks take positions from this list
     * instead of sortedList.
     */
    ArrayList<GTitle> searchList;
    ArrayList<Rule> verifyList = new ArrayList<Rule>();
    ArrayList<GTitle> myList = new ArrayList<GTitle>();
    String isPlaying = "false";
    boolean connecterror = false;
    /**
     * The base list that is currently displayed; category, search and my-titles views all start
     * from it or reset it.
     */
    ArrayList<GTitle> sortedList = new ArrayList<GTitle>();
    /**
     * The filtered list from onCreate, used as the restore point; it is assigned by reference, so
     * at first it is the same object as sortedList.
     */
    ArrayList<GTitle> cloneList = new ArrayList<GTitle>(); 
    /**
     * Set by onListItemClick and read later by the options dialog and by every upload task.
     */
    GTitle selectedTitle;
    /**
     * Set by the category spinner; the category dialog's OK button filters by it.
     */
    int medNumber;
    int index = 0;
    /**
     * True when addRuleToDB should upload only the rules in submitList, which verifyRuleList found
     * missing on the server, instead of every local rule of the title.
     */
    Boolean reverify = false;
    
    private AlertDialog.Builder connectErrorDialog;
    CountDownTimer countDownTimer;
    private View connectErrorView;
    
    public static final String TAG = "bedug";
    private Drawable mIconCloseSearch;
    private Drawable mIconOpenSearch;
    
    AlertDialog.Builder titleOptionsDialog;
    AlertDialog.Builder categoryDialog;
    AlertDialog.Builder submitConfirmDialog;
    
    //Status values given to titles and rules on submission
    int SUBMITVALUE=2;
    int UNOFFICIALVALUE=1;
    
    
    
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	

		// The extra is optional; if it is absent, isPlaying stays "false" and a tap opens the
		// management options.
		if(getActivity().getIntent().getSerializableExtra(GTitleListFragment.KEY_PLAYING) != null)
		{	     
			isPlaying = (String) getActivity().getIntent().getSerializableExtra(GTitleListFragment.KEY_PLAYING);	 
		
		} 
		gamemode=null;  
		// The ad is loaded here, early on, so that it may be ready by the time updateUser finishes
		// a submission.
		interstitialAd = new InterstitialAd(getActivity());		
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		interstitialAd.setAdListener(new AdListener(){
					@Override
					public void onAdClosed()
					{
						startActivity(logIntent);
					}
				});
				
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd(adRequest);

		
		
		// The key is spelled exactly as onListItemClick writes it when hosting, so the value
		// reaches the next screen.
		if(getActivity().getIntent().getSerializableExtra("gamemeode") != null)
		{	     
			gamemode = (String)getActivity().getIntent().getSerializableExtra("gamemeode");	
		}
		typeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/bombard.ttf");
	    
	    intentUsername = (String) getActivity().getIntent().getSerializableExtra("username");			
	    setHasOptionsMenu(true);
	    
		mIconCloseSearch = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		mIconOpenSearch = getResources().getDrawable(android.R.drawable.ic_menu_search);
		
		 // The username from the intent selects the user record; its name fills the static
		 // username field.
		 user = UserDB.get(getActivity()).getThisUser(intentUsername);
	     username = user.getMyName();  							// Retrieve username of current user	    
	     submitList = new ArrayList<Rule>();		    
	     
	      myList = GTitleDB.get(getActivity()).getList();		// Build List Using GTitleDB
	      sortedList = parseList(myList);						// Drop titles the user should not see
	      sortedList =  parseForMedTypes(sortedList);			// Keep only the enabled med types
	      // Reference assignment, not a copy: cloneList and sortedList are the same object until
	      // sortedList is reassigned.
	      cloneList = sortedList;
	      
		      // The adapter is built on sortedList, and getView also reads sortedList, because
		      // searchList is still null here.
		      titleAdapter = new GTitleAdapter(sortedList);
			  setListAdapter(titleAdapter);
			  ((GTitleAdapter)getListAdapter()).notifyDataSetChanged();			 

	    // When a play finishes, the player is released and a new one created, so the next tap has
	    // a fresh player to start.
	    clickSound = MediaPlayer.create(getActivity(), R.raw.click);
	    clickSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				clickSound.reset();
				clickSound.release();
				clickSound = MediaPlayer.create(getActivity(), R.raw.click);
				
			}
		});
		
		backClick = MediaPlayer.create(getActivity(), R.raw.backlclick);
		backClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				backClick.reset();
				backClick.release();
				// Playback can finish after the fragment is detached; the check skips recreating
				// the player when there is no activity.
				if(getActivity() != null)
				{
					backClick = MediaPlayer.create(getActivity(), R.raw.backlclick);
				}
				
			}
		});   
		
		// Cached in a static field so that the static backPressed can read it without a user
		// reference.
		soundOff = user.isSoundOff();
		setAlertDialog();   //Display The Selection Dialog
		categoryDialog.show();
	 
	}
	
	/**
	 * Static so that the activity can call it without holding the fragment; it uses the backClick
	 * player and the soundOff flag from the most recently created instance.
	 */
	public static void backPressed()
	{
	  if(!soundOff)
	  {
	    backClick.start();
	   }
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Inflates with the activity's inflater rather than the one passed in, and hands that one
		// to super as well.
		MenuInflater inflater2 = getActivity().getMenuInflater();
		inflater2.inflate(R.menu.search_menu, menu);
		super.onCreateOptionsMenu(menu, inflater2);		
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
	    int id = item.getItemId();
		
		// Toggles the search bar; clearing searchList first makes getView fall back to sortedList
		// until new results arrive.
		if (id == R.id.action_search)
		{
			if(!user.isSoundOff())
			{
				// Each click sound stops and releases the old player and creates a new one before
				// starting it, so rapid taps never reuse a released player.
				clickSound.stop();
				clickSound.release();
				clickSound = MediaPlayer.create(getActivity(), R.raw.click);
				clickSound.start();
			}
			
			if(searchList!=null)
			{
				searchList.clear();
			}
			if(mSearchOpened)
			{
				closeSearchBar();
			}
			else
			{
				// A null query becomes empty, and an empty search term is contained in every
				// title, so opening the bar at first lists everything.
				if (mSearchQuery == null){mSearchQuery = "";}
				openSearchBar (mSearchQuery);				
			}
			return true;
		}  //Opens Search Bar, passes in user inputed string
		
		else if(id == R.id.action_categories)
		{
			if(!user.isSoundOff())
			{
				clickSound.stop();
				clickSound.release();
				clickSound = MediaPlayer.create(getActivity(), R.raw.click);
				clickSound.start();
			}
			// The dialogs are rebuilt so the spinner lists the med types as they are now,
			// including any appended since the last time.
			setAlertDialog();
			categoryDialog.show();
			return true;
			
		}
		else if(id == R.id.action_mytitles)
		{
			if(!user.isSoundOff())
			{
				clickSound.stop();
				clickSound.release();
				clickSound = MediaPlayer.create(getActivity(), R.raw.click);
				clickSound.start();
			}
			if(searchList!= null)
			{
				searchList.clear();
			}
			// The first press shows only the user's own titles; the second restores cloneList and
			// clears searchList.
			if(userList == false)
			{

				ArrayList<GTitle> uList = getUserList();
				userList = true;
				titleAdapter = new GTitleAdapter(uList);
				setListAdapter(titleAdapter); 
			    ((GTitleAdapter)getListAdapter()).notifyDataSetChanged();			 
				
				
			}  //Show only the titles of the logged in user
			else
			{
				userList = false;
			    searchList= null;
				sortedList= cloneList;
				titleAdapter = new GTitleAdapter(sortedList);
			    
				setListAdapter(titleAdapter); 
			    ((GTitleAdapter)getListAdapter()).notifyDataSetChanged();		
			}  //Restore the full list
		}
		
		// The my-titles branch has no return of its own, so it also reaches super's handling.
		return super.onOptionsItemSelected (item);
	  }
	
	/**
	 * Keeps titles whose med type lies in the inclusive range KEY_STARTNUM..KEY_ENDNUM or appears
	 * in the user's appended list. For example, with range 1..5 and appended [9], titles of type 3
	 * and 9 are kept and a title of type 7 is dropped. If a type appears twice in the appended
	 * list, a title of that type is added twice.
	 */
	public ArrayList<GTitle> parseForMedTypes(ArrayList<GTitle> titles)
	{
		ArrayList<GTitle> medTitles = new ArrayList<GTitle>();
		
		int startNum = TopMenuActivity.KEY_STARTNUM;   //Bounds of the core med type range
		int endNum = TopMenuActivity.KEY_ENDNUM;
		ArrayList<Integer> appendList = GTitleDB.get(getActivity()).getAppendList(); //Returns any med types appended by the user
		
		for(int i = 0; i < titles.size(); i++)
		{
			GTitle t = titles.get(i);
			if(t.getMyMedType() >= startNum && t.getMyMedType() <= endNum)  //Add titles inside the core range
			{
				medTitles.add(t);
			}
			else  //Otherwise keep titles whose med type was appended by the user
			{
				for(int index = 0; index < appendList.size(); index++)
				{
					int b = appendList.get(index);
					if(t.getMyMedType() == b)
					{
						medTitles.add(t);
					}
				}
			}
			
			
		}
		return medTitles;
	}
	
	/**
	 * Resets sortedList to cloneList, runs parseList again, then keeps only exact matches of
	 * medtype. sortedList ends up pointing at the reparsed list, not at the returned one.
	 */
	public ArrayList<GTitle> getTitleByMedType(int medtype)  //Returns only the titles of the requested med type
	{
		myList = GTitleDB.get(getActivity()).getList();		   
	    sortedList = cloneList;
	    sortedList =  parseList(sortedList);						
	    	  
	    ArrayList<GTitle> g = sortedList;
	    ArrayList<GTitle> tempList = new ArrayList<GTitle>();
	    for(int i = 0; i < g.size(); i++)
	    {
	    
	    	if(g.get(i).getMyMedType() == medtype)
	    	{
	    		tempList.add(g.get(i));
	    	}
	    }
		 
		
		return tempList;
	}
	
	 @Override
	 public void onPrepareOptionsMenu (Menu menu)
	 {	
		 // Caches the search item so that openSearchBar and closeSearchBar can swap its icon; it
		 // must be set before either of them runs.
		 mSearchAction = menu.findItem(R.id.action_search);
	     super.onPrepareOptionsMenu (menu);
	 }	
		                                                                                                                
	  @TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	  private void openSearchBar (String queryText)                                  
	  {		
		// Installs the search layout as the custom view of the support action bar.
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
	    actionBar.setDisplayShowCustomEnabled (true); 
	    actionBar.setCustomView (R.layout.search_bar);
	    mSearchEt = (EditText) actionBar.getCustomView().findViewById (R.id.etSearch);
	    mSearchEt.addTextChangedListener (new SearchWatcher());
	    // Setting the text fires the watcher, so scanList runs straight away with the saved query.
	    mSearchEt.setText (queryText);
	   
	    mSearchEt.requestFocus();	    
	    mSearchAction.setIcon(mIconCloseSearch);
	    mSearchOpened = true;
	  
	    
	  }  //Opens search Bar
	  
	  /**
	   * Depends on the caller having cleared searchList: an empty searchList makes getView read
	   * positions from sortedList again.
	   */
	  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	  private void closeSearchBar()
	  {
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled (false);
		mSearchAction.setIcon(mIconOpenSearch);
		mSearchOpened = false;		
		titleAdapter = new GTitleAdapter(sortedList);
		setListAdapter(titleAdapter);
	  }  //Closes Search Bar
	   /**
	    * Resets sortedList to cloneList and collects the titles owned by the current user into
	    * searchList, which it also returns. The adapter therefore reads the same list it was built
	    * on. If the user owns no titles, the adapter is empty and nothing is shown.
	    */
	   private ArrayList<GTitle> getUserList()
		 {
			  
                                // Instantiate list
			  searchList = new ArrayList<GTitle>();
			  sortedList = cloneList;
		      for (GTitle title : sortedList)                                        // Iterate through GTitle ArrayList instance and collect any that match
		      {
		        
		          if(title.getMyUser().equals(user.getMyName()))                        // Collect titles owned by the current user
		          {
		            searchList.add (title);                                       // Add matched entries to list
		          }
		       }
		       return searchList; 
			  
		 }  
 	  /**
 	   * The match is a case-insensitive substring over sortedList; for example "Cat" matches
 	   * "Concatenate". The adapter is rebuilt on searchList so its count and the positions in
 	   * getView agree.
 	   */
 	  private void scanList (String searchTerm)                                   // Takes in search term submitted from Search Bar and parses title list for matching entries
	  {		
       searchList = new ArrayList<GTitle>();                                  // Instantiate list
       for (GTitle title : sortedList)                                        // Iterate through GTitle ArrayList instance and collect any that match
       {
         if (title.getMyTitle().toLowerCase().contains (searchTerm.toLowerCase()))    // Convert to lowercase, don't care about case here
         {
           searchList.add (title);                                       // Add matched entries to list
          
         }
      }
      titleAdapter = new GTitleAdapter (searchList);                         // Re-instantiate list adapter
      setListAdapter (titleAdapter);
	  ((GTitleAdapter)getListAdapter()).notifyDataSetChanged();			 

	  }
	  
	  /**
	   * getView ignores the adapter's own items and reads position from searchList, or from
	   * sortedList when searchList is null or empty. The adapter must therefore be built on that
	   * same list, or the count and the rows disagree.
	   */
	  private class GTitleAdapter extends ArrayAdapter<GTitle>
	  {  
		  public GTitleAdapter (ArrayList<GTitle> myGTitles) { 	  super (getActivity(), 0, myGTitles); 	  }
		  @Override
		  public View getView (int position, View convertView, ViewGroup parent)  // Over-ridden Super-Class method
		  {
			// A new row is inflated on every call and convertView is never reused.
			View view = getActivity().getLayoutInflater().inflate (R.layout.title_listview_singleitemwiv, null);         // Make the view
			GTitle thisTitle;
			if(searchList!= null && searchList.size() > 0)
			{
				thisTitle = searchList.get(position);
			}
			else
			{
			    thisTitle = sortedList.get (position);
			}
			ImageView mixView = (ImageView) view.findViewById(R.id.titlelistview_iv);
			TextView titleText = (TextView) view.findViewById (R.id.titlelistview_txtv1_);                    // Instantiate and set title text view
			TextView numText = (TextView) view.findViewById (R.id.titlelistview_txtv2);              // Instantiate and set submitter view
			ArrayList<Rule> workList = RuleDB.get(getActivity()).getRuleList (thisTitle.getMyID());  // Get individual rules related to title
				
			// Titles with a mixable value of 2 show the icon, and touching the icon shows the
			// MixList toast.
			if(thisTitle.getIsMixable() == 2)
			{
			   mixView.setBackgroundResource(R.drawable.tinilog);
			   mixView.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Toast.makeText(getActivity(), "MixList: Upload your own rules to this list!", Toast.LENGTH_SHORT).show();
					return false;
				}
			  });
			   // The count in brackets comes from getUserRuleNum: official rules plus the current
			   // user's own rules.
			   titleText.setText (thisTitle.getMyTitle()+" " +"("+String.valueOf (getUserRuleNum(thisTitle))+")");  // Set the view attributes
			}
			else
			{				
				mixView.setImageDrawable(null);
				titleText.setText (thisTitle.getMyTitle() + " (" + String.valueOf (getUserRuleNum(thisTitle))+ ")");

			}
			// The background follows the status: 1 or 4 use the unofficial drawable, 2 the
			// submitted one and 3 the official one; any other value keeps the layout's background.
			if (thisTitle.getIsOfficial() == 1 || thisTitle.getIsOfficial() == 4)				
			{
				view.setBackgroundResource (R.drawable.tvdraw_unofficial);             
			}
			if (thisTitle.getIsOfficial() == 2)				
			{
				view.setBackgroundResource (R.drawable.tvdraw_submitted);             
			}
			if (thisTitle.getIsOfficial() == 3)				
			{
				view.setBackgroundResource (R.drawable.tvdraw_official);             
			}

			// Titles of 23 or more characters are drawn at 14sp so that they fit the row.
			if(thisTitle.getMyTitle().length() >= 23)
			{
				titleText.setTextSize(14);
			}
			numText.setText("Submitted By: " + thisTitle.getMyUser());
			
			// The font is loaded from assets again for every row.
			Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/bombard.ttf");
			titleText.setTypeface(typeface);
			numText.setTypeface(typeface);
			
			return view;                                                      
		   }
	  
	  
	  }
	  private class SearchWatcher implements TextWatcher               // Text changed listener for search view
	  {
	    @Override
	    public void beforeTextChanged(CharSequence text, int start, int before, int count)
	    {
	    }
	    
	    @Override
	    public void onTextChanged(CharSequence text, int start, int before, int count)
	    {
	      // Every keystroke rebuilds searchList and the adapter from sortedList.
	      scanList (text.toString());                                   // When search term changes, rescan the list
	    }
	    
	    @Override
	    public void afterTextChanged(Editable editable)
	    {
	      // Saved in lower case so that the next openSearchBar refills the bar with it.
	      mSearchQuery = mSearchEt.getText().toString().toLowerCase();  // Keep the query string up-to-date
	    }
	  }
    
    /**
     * Counts only the rules with status 3 among the local rules of the title; the multiplayer
     * filter in parseList relies on it.
     */
    private int getRealRuleNo(GTitle t) //Returns value of official rules in GTitle
    {
    	int count = 0;
    	ArrayList<Rule> workList = RuleDB.get(getActivity()).getRuleList (t.getMyID());  // Get individual rules related to title
    	
    	for(int j = 0; j < workList.size(); j++)
    	{
    		if(workList.get(j).getIsOfficial() == 3)
    		{
    		    count++;
    		}
    	}
		return count;    	
    }
    
    /**
     * Trace: a title with status 1 or 2 stays only if the current user owns it and gamemode is
     * null. Status 3 or 4 always stays when gamemode is null. When gamemode is set, it stays
     * either outside multi, or in multi with at least 20 official rules, so an official title with
     * 19 official rules is dropped when hosting. Every input title is first logged under the tag
     * "gcheck".
     */
    private ArrayList<GTitle> parseList(ArrayList<GTitle> in) //Keeps the user's own unofficial titles and official titles; in multiplayer only titles with at least twenty official rules
	{
	    ArrayList<GTitle> tempList = new ArrayList<GTitle>();	    
	    ArrayList<GTitle> cloneList = new ArrayList<GTitle>(); 
	    for(int index = 0; index < in.size();index++)
	    {
	    	Log.d("gcheck", in.get(index).getMyTitle());
	    }
		    if(in.size()>0)
		    {
		    	for(int index = 0; index < in.size();index++)
		    	{
		    		if(in.get(index).getIsOfficial() == 1 || in.get(index).getIsOfficial() == 2)  
		    		{
		    		
		    		    if(in.get(index).getMyUser().equals(user.getMyName()))  //Unofficial Lists shown only if they belong to current user,
		    		    {   
		    		    	if(gamemode == null)
		    		    	{
			    		    	tempList.add(in.get(index)); //Parsed List
				    		}
		    		    }
		    		}
		    		if (in.get(index).getIsOfficial() == 3 || in.get(index).getIsOfficial() == 4)
		    		{
		    			if(gamemode != null)
		    			{
		    				if(isPlaying.equals("multi"))
		    	    		{
		    				 if(getRealRuleNo(in.get(index)) >= 20)  //Rules for network gameplay must have at least 20 rules
		    				 {
		    					 tempList.add(in.get(index));
		    				 }
		    	    		}
		    				 else
		    				 {
		    					 tempList.add(in.get(index));
		    				 }
		    			}
		    		   
		    		    else if(gamemode == null)
		    		    {
		    		    	tempList.add(in.get(index));
		    		    }			    				
		    			}
		    	
		    	}			    	
		    }		   
	    
	    return tempList;    	
	}

	@Override
    public void onListItemClick (ListView l, View v, int position, long id)
    {
		// The position indexes searchList when that list has entries and sortedList otherwise,
		// matching what getView displayed.
		super.onListItemClick (l, v, position, id);
		
		if(!user.isSoundOff())
    	{
			clickSound.stop();
			clickSound.release();
    	    clickSound = MediaPlayer.create(getActivity(), R.raw.click);	
    	    clickSound.start();
    	}
		
		// "true" passes the title ID and the username to the radio select screen.
		if(isPlaying.equals("true"))
		  {				
				if(searchList != null && searchList.size() > 0)
				{
					selectedTitle = searchList.get(position);
				}
				else
				{
			        selectedTitle = sortedList.get (position);
			        
				}
				//Intents a radio select screen				
				Intent intent = new Intent(getActivity(), RadioSelectActivity.class);
				intent.putExtra("gameid", selectedTitle.getMyID());
				intent.putExtra("username", user.getMyName());  
				
				startActivity(intent);
		  }
		else if(isPlaying.equals("multi"))
		  { 
			
	
			  if(searchList!= null && searchList.size() > 0)
			  {				
					selectedTitle = searchList.get(position);
			  }				
			  else
			  {
			      selectedTitle = sortedList.get (position);
			      
			  }			
			  // "multi" hosts the title; it passes gamemode on under the same misspelled key that
			  // onCreate reads.
			  Intent hostIntent = new Intent(getActivity(), MainActivity.class);
			  
			  hostIntent.putExtra("gameid", selectedTitle.getMyID());
			  hostIntent.putExtra("username", user.getMyName());
			  hostIntent.putExtra("NULL", "Hosting");
			  hostIntent.putExtra("gamemeode" ,gamemode);
			  
			 startActivity(hostIntent);
			  

		  }
		else
		{			 
					
			 if(searchList!= null && searchList.size() > 0)
			 {					
				 selectedTitle = searchList.get(position);
			  }
				  else
				  {
				      selectedTitle = sortedList.get (position);
				  }
				  
			 // The builders are rebuilt first, so the options dialog opens with all three buttons
			 // enabled and no action chosen.
			 setAlertDialog();
			 titleOptionsDialog.show(); 
			  
		}
		
		
    }
	/**
	 * Builds four dialog builders: the connection error, the category picker, the submit
	 * confirmation and the title options. Calling it before each show gives the dialogs freshly
	 * inflated views and button states, and it also refreshes the med type spinner and the credit
	 * preview.
	 */
	private void setAlertDialog()
	    { 
			 /////Setup Connection Error Dialog
	        LayoutInflater connectInflater = LayoutInflater.from(getActivity());
			connectErrorView = connectInflater.inflate(R.layout.alert_dialog_simple, null);
	
			TextView connectText = (TextView) connectErrorView.findViewById(R.id.alert_dialog_simple_tv1);
			connectText.setText("It Appears your Device is Having trouble connecting to the network. \n Please Press Continue to log Into Offline Mode ");
			connectText.setTypeface(typeface);
		   
		    connectErrorDialog = new AlertDialog.Builder(getActivity());
		    connectErrorDialog.setView(connectErrorView);
		    
		    View connectTitleView = connectInflater.inflate(R.layout.alert_title_layout, null);
			TextView connectTitleText = (TextView)connectTitleView.findViewById(R.id.alert_title_tv1);
			connectTitleText.setText("Error Connecting");
			connectTitleText.setTypeface(typeface);
			connectErrorDialog.setCustomTitle(connectTitleView);
			connectErrorDialog.setTitle("Connection Error");	   
			connectErrorDialog.setCancelable(false)
				.setPositiveButton ("Continue", new DialogInterface.OnClickListener() 
			{
					  public void onClick (DialogInterface dialog, int id)					  
					  {
						  // Continue sends the user to the login screen.
						  Intent loginIntent = new Intent(getActivity(), LoginScreenActivity.class);
						  startActivity(loginIntent);
					  }
			});
	        //END/////Setup Connection Error Dialog
				
		  LayoutInflater categoryInflater = LayoutInflater.from(getActivity());
		  promptView3 = categoryInflater.inflate(R.layout.alert_dialog_medspinner, null);
		//Begin spinner setup
		    ArrayList<String> medList = new ArrayList<String>();
		    // medNumberList must be filled before initMedList, which builds the labels from it
		    // index by index.
		    medNumberList = new ArrayList<Integer>();
		    
		    medNumberList = getMedNumberList();
		    medList = initMedList();		    
		    
		    ArrayAdapter<String> diffAdapt = new ArrayAdapter<String>(getActivity(),
		            android.R.layout.simple_spinner_item,medList);
				
			diffAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			Spinner medSpinner = (Spinner)promptView3.findViewById(R.id.alert_dialog_medspinner);
			medSpinner.setAdapter(diffAdapt);
			
			medSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Maps the spinner row to its med type number; the spinner's first automatic
					// selection also arrives here, so medNumber starts as the first entry.
					medNumber = medNumberList.get(position);					
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}} );
		    
			categoryDialog = new AlertDialog.Builder(getActivity());
			categoryDialog.setView(promptView3);
			
			View categoryTitleView = categoryInflater.inflate(R.layout.alert_title_layout, null);
			TextView categoryTitleText = (TextView)categoryTitleView.findViewById(R.id.alert_title_tv1);
			categoryTitleText.setText("Select a Category");    
			categoryTitleText.setTypeface(typeface);
			categoryDialog.setCustomTitle(categoryTitleView);
			
			categoryDialog.setTitle("Select a Category");	   
			categoryDialog.setCancelable(false)
			     .setPositiveButton ("OK", new DialogInterface.OnClickListener() 
			     {
			          public void onClick (DialogInterface dialog, int id)
			          { 
						    if(!user.isSoundOff())
							{
								clickSound.stop();
								clickSound.release();
								clickSound = MediaPlayer.create(getActivity(), R.raw.click);	
								clickSound.start();
							}
			            	 // Filters to the chosen med type and clears searchList so that
			            	 // getView reads the new sortedList.
			            	 sortedList = cloneList;
			            	 sortedList = getTitleByMedType(medNumber);
			            	 
			            	 titleAdapter = new GTitleAdapter (sortedList);
			            	 searchList = null;
			            	 setListAdapter (titleAdapter);
				 			 ((GTitleAdapter)getListAdapter()).notifyDataSetChanged();	 
				 			 
			            	 dialog.cancel();
			            	 if(userList = true)
			            	 {
			            		 userList = false;
			            	 }
					   
			          }
			     })
			     .setNegativeButton ("Cancel", new DialogInterface.OnClickListener() 
			     {
			          public void onClick (DialogInterface dialog, int id)
			          {
						  if(!user.isSoundOff())
						  {
							  clickSound.stop();
							  clickSound.release();
							  clickSound = MediaPlayer.create(getActivity(), R.raw.click);	
							  clickSound.start();
						  }
			        	    // Cancel rebuilds the full filtered list from cloneList through both
			        	    // filters.
			        	    sortedList = parseList(cloneList);
			        	    sortedList =  parseForMedTypes(sortedList);
					      titleAdapter = new GTitleAdapter (sortedList);
					      searchList = null;
					      setListAdapter (titleAdapter);
						  ((GTitleAdapter)getListAdapter()).notifyDataSetChanged();
			              dialog.cancel();			             
					   
			          }
			     });	
		
		///Setup Alert For Submit Confirmation
		    LayoutInflater submitInflater = LayoutInflater.from(getActivity());
		    promptView2 = submitInflater.inflate(R.layout.alert_dialog_simple, null);
			TextView submitText = (TextView) promptView2.findViewById(R.id.alert_dialog_simple_tv1);
			submitText.setTypeface(typeface);
			// Preview after the 10-credit cost; for example, a user with 25 credits sees 15.
			submitText.setText("" + " You Will Have "+ String.valueOf(user.getMyCoins() - 10) +" credits after.\r\n (Reward: 500 xp if accepted)");
	
			submitConfirmDialog = new AlertDialog.Builder(getActivity());
			submitConfirmDialog.setView(promptView2);
		    View submitTitleView = submitInflater.inflate(R.layout.alert_title_layout, null);
			TextView submitTitleText = (TextView)submitTitleView.findViewById(R.id.alert_title_tv1);
			submitTitleText.setText("Submit This Game?");
			submitTitleText.setTypeface(typeface);
			submitConfirmDialog.setCustomTitle(submitTitleView);
			submitConfirmDialog.setTitle("Submit this Game?");	   
			submitConfirmDialog.setCancelable(false)
				.setPositiveButton ("OK", new DialogInterface.OnClickListener() 
			{
					  public void onClick (DialogInterface dialog, int id)					  
					  {
						  if(!user.isSoundOff())
						  {
							  clickSound.stop();
							  clickSound.release();
							  clickSound = MediaPlayer.create(getActivity(), R.raw.click);	
							  clickSound.start();							  
							}
						  // Starts the submission chain; the later tasks follow one another
						  // through their onPostExecute methods.
						  new addTitleToDB().execute(); 										  
					  }
			 });//end submitconfirm
			submitConfirmDialog.setNegativeButton ("Cancel", new DialogInterface.OnClickListener() 
			{
					  public void onClick (DialogInterface dialog, int id)
					  {
						  if(!user.isSoundOff())
						  {
							  clickSound.stop();
							  clickSound.release();
							  clickSound = MediaPlayer.create(getActivity(), R.raw.click);	
							  clickSound.start();
						  }
						 dialog.cancel();
		             			   
					  }
			 });//end submitcancel
			
	    // The three buttons act as a radio group: the button that is disabled marks the chosen
	    // action, and the OK handler checks isEnabled to act on it.
	    promptView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_threebuttonw_tv, null);

	             final Button editButton = (Button) promptView.findViewById(R.id.alertdialog3btn_btn1);
	             final Button submitButton = (Button) promptView.findViewById(R.id.alertdialog3btn_btn2);
	             final Button deleteButton = (Button) promptView.findViewById(R.id.alertdialog3btn_btn3);
	             
	             editButton.setTypeface(typeface);
					
	             submitButton.setTypeface(typeface);
	             deleteButton.setTypeface(typeface);
	             final TextView detText = (TextView) promptView.findViewById(R.id.alertdialog3btn_tv);
	             detText.setText("");
	             editButton.setText("Edit");
	             submitButton.setText("Submit");
	             deleteButton.setText("Delete");
	             
	             editButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(!user.isSoundOff())
						{
							 clickSound.stop();
							 clickSound.release();
							 clickSound = MediaPlayer.create(getActivity(), R.raw.click);	
							 clickSound.start();
						}
						 // Choosing Edit disables only this button and re-enables the other two,
						 // so at most one action is chosen at a time.
						 editButton.setEnabled(false);
						 submitButton.setEnabled(true);
						 deleteButton.setEnabled(true);
						 detText.setText("View, Add, or Edit Rules for this Game");
						
					}
				});
	             
	           submitButton.setOnClickListener(new View.OnClickListener(){
	  					@Override
	  					public void onClick(View v) {
	  						if(!user.isSoundOff())
	  						{
	  							 clickSound.stop();
	  							 clickSound.release();
	  							 clickSound = MediaPlayer.create(getActivity(), R.raw.click);	
	  							 clickSound.start();
	  						}
	  						 editButton.setEnabled(true);
	  						 submitButton.setEnabled(false);
	  						 deleteButton.setEnabled(true);
	  						 detText.setText("Submit this game Online (Cost: 10c)");
	  					}
	  				});//end submitbutton
				
	           deleteButton.setOnClickListener(new View.OnClickListener(){
	 				@Override
	 					public void onClick(View v) {
	 						if(!user.isSoundOff())
	 						{
	 							 clickSound.stop();
	 							 clickSound.release();
	 							 clickSound = MediaPlayer.create(getActivity(), R.raw.click);	
	 							 clickSound.start();
	 						}
	 						editButton.setEnabled(true);
	 						submitButton.setEnabled(true);
	 						deleteButton.setEnabled(false);
	 						detText.setText("Permanently Delete this game");
	 					}
	 				});		
	            titleOptionsDialog = new AlertDialog.Builder(getActivity());
	            titleOptionsDialog.setView(promptView);
	            titleOptionsDialog.setCancelable(false)
					.setPositiveButton ("OK", new DialogInterface.OnClickListener() 
				{
							  public void onClick (DialogInterface dialog, int id)
							  {
								 
								  if(!user.isSoundOff())
								  {
									  clickSound.stop();
									  clickSound.release();
									  clickSound = MediaPlayer.create(getActivity(), R.raw.click);	
									  clickSound.start();
								  }
								  
								 // If no button was pressed, all three are still enabled and OK
								 // does nothing beyond the click sound.
								 if(!editButton.isEnabled())
	                			  {
									  Intent ruleIntent = new Intent(getActivity(), RuleListActivity.class);
									  ruleIntent.putExtra("keytitle", selectedTitle.getMyID());
									  ruleIntent.putExtra("username" , user.getMyName());
									  
									  startActivity(ruleIntent);	                				 
		                		  }
								 
	                		  if(!submitButton.isEnabled())
	                		  {
	                			  // TAG_ONLINEMODE is compared as a string; "false" blocks
	                			  // submission.
	                			  if(TopMenuActivity.TAG_ONLINEMODE.equals("false"))
	                			  {
	                				  Toast.makeText(getActivity(), "This Option Disabled in Offline Mode", Toast.LENGTH_SHORT).show();
	                				  
	                			  }
	                			  else
	                			  {
		                			  int ruleCount = RuleDB.get(getActivity()).getRuleList(selectedTitle.getMyID()).size();
		  	                		  
		  	                		  // Submission needs at least six local rules, status 1 and a
		  	                		  // user type other than 86, followed by a credit check. For
		  	                		  // example, 9 credits gives 9 - 10 = -1, so the toast appears
		  	                		  // and the dialog does not.
		  	                		  if(ruleCount >= 6 && selectedTitle.getIsOfficial()==1 && user.getUserType() != 86)
		  	                		  {
		  	                			 if(user.getMyCoins() - 10 <0)
		  	                			 {
		  	                				Toast.makeText(getActivity(), "You Do Not Have Enough Credits to Submit This Title", Toast.LENGTH_SHORT).show(); 
		  	                			 }
		  	                			 else
		  	                			 {
		  	                			     submitConfirmDialog.show();
		  	                			 }
		  	                		  }
		  	                		  else
		  	                		  {
		  	                			// Each failed condition gets its own toast, and the rule
		  	                			// count then decides the last message: a title with six or
		  	                			// more rules that failed another check also gets "This
		  	                			// Title Already In DB".
		  	                			if(user.getUserType() == 86)
		  	                			{
		  	                				Toast.makeText(getActivity(), "You have been barred from making submissions, sorry!", Toast.LENGTH_SHORT).show(); 
		  	                			}
		  	                			if(selectedTitle.getIsOfficial() == 4)
		  	                			{
		  	                				Toast.makeText(getActivity(), "This title has been Rejected, sorry!", Toast.LENGTH_SHORT).show(); 
		  	                			}
		  	                			  if(RuleDB.get(getActivity()).getRuleList(selectedTitle.getMyID()).size()<6)
			  	                		  {
			  	                			  Toast.makeText(getActivity(), "You need at least six Rules to Submit a Title", Toast.LENGTH_SHORT).show();
			  	                		  }
			  	                		  else
			  	                		  {
			  	                			Toast.makeText(getActivity(), "This Title Already In DB", Toast.LENGTH_SHORT).show();
			  	                		  }
		  	                			}
	                			  }
    	                		  
	                		    
	                		  }
	                		  if(!deleteButton.isEnabled())
	                		  {
	                			  // Removes every rule of the title and saves RuleDB, then removes
	                			  // the title and saves GTitleDB, and returns to the top menu.
	                			  ArrayList<Rule> thisList = RuleDB.get(getActivity()).getRuleList (selectedTitle.getMyID());
	                			  
	                		    for(int index = 0; index < thisList.size();index++)
		                		{
	                			  RuleDB.get(getActivity()).removeRule(thisList.get(index).getMyID());		                			  
		                		}
	                		    RuleDB.get(getActivity()).saveList(); 
	                			GTitleDB.get(getActivity()).removeTitle(selectedTitle.getMyID());
	                			GTitleDB.get(getActivity()).saveList(); 
	                			Intent topMenuIntent = new Intent(getActivity(), TopMenuActivity.class);
	                			 topMenuIntent.putExtra("username" , user.getMyName());
	                			startActivity(topMenuIntent);
	                		  }
							  }
					 });
					
					 titleOptionsDialog.setNegativeButton ("Cancel", new DialogInterface.OnClickListener() 
					 {
							  public void onClick (DialogInterface dialog, int id)
							  {
								  if(!user.isSoundOff()){
								  clickSound.stop();
								  clickSound.release();
								  // Cancel recreates the click player with the back-click sound.
								  clickSound = MediaPlayer.create(getActivity(), R.raw.backlclick);	
								  clickSound.start();
								  }               		 
								  dialog.cancel();
									
							  }
					 });//end optionsDialog
	    }//end method
	/**
	 * Builds the inclusive core range followed by the appended types; for example, start 1, end 3
	 * and appended [7] give [1, 2, 3, 7].
	 */
	private ArrayList<Integer> getMedNumberList() //Returns key value for core and user appended media types
	{
	  ArrayList<Integer> a = new ArrayList<Integer>();
	  int startNum =  TopMenuActivity.KEY_STARTNUM;
	  int endNum =  TopMenuActivity.KEY_ENDNUM;
	  for(int i = startNum; i <= endNum; i++)
	  {
		  a.add(i);
	  }
	  
	  ArrayList<Integer> appendList = GTitleDB.get(getActivity()).getAppendList();
	  for(int i = 0; i < appendList.size(); i++)
	  {
		  a.add(appendList.get(i));
	  }
	  
	  return a;
		
	}
	/**
	 * Relies on medNumberList already being filled; label i describes medNumberList entry i.
	 */
	private ArrayList<String> initMedList() //Returns string representation of med type (value)
	{
		ArrayList<String> a = new ArrayList<String>();
		for(int i = 0; i < medNumberList.size(); i++)
		{
			a.add(GTitleDB.get(getActivity()).getMedString(medNumberList.get(i)));
		}
	    return a;
		
	}
	/**
	 * For example, three official rules, two non-official rules of the current user and one of
	 * another user give 5.
	 */
	private int getUserRuleNum(GTitle t) //Counts official rules plus the current user's own rules
	{
		int returnNum = 0;
		ArrayList<Rule> workList = RuleDB.get(getActivity()).getRuleList(t.getMyID());
		for(int i = 0; i < workList.size(); i++)
		{
			if(workList.get(i).getIsOfficial() == 3)
			{
				returnNum++;
			}
			else if(workList.get(i).getMyUser().equals(user.getMyName()))
			{
				returnNum++;
			}
		}
		return returnNum;
	}
    /**
     * Posts the whole user record, including the credits already reduced by verifyRuleList.
     * Afterwards it shows the connection error on code 86, or reopens the title list either
     * through the interstitial ad or directly.
     */
    class updateUser extends AsyncTask<String, String, String>{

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
			  Log.d("namechacker", user.getMyName());
              params.add(new BasicNameValuePair("user_uidname", user.getMyid().toString()));                           // Add user UID
              params.add(new BasicNameValuePair("user_password", user.getMyPassword()));                    // Add password
              params.add (new BasicNameValuePair("user_name", user.getMyName())); 
              params.add (new BasicNameValuePair("user_hint", user.getMyHint())); 
              params.add (new BasicNameValuePair("user_email", user.getMyEmail())); 
              params.add (new BasicNameValuePair("user_coins", String.valueOf(user.getMyCoins()))); 
              params.add (new BasicNameValuePair("user_type", String.valueOf(user.getUserType()))); 
              params.add (new BasicNameValuePair("user_userlvl", String.valueOf(user.getUserLvl()))); 
              params.add (new BasicNameValuePair("user_maxxp", String.valueOf(user.getMaxXP()))); 
              params.add (new BasicNameValuePair("user_currentxp", String.valueOf(user.getCurrentXP()))); 
              params.add (new BasicNameValuePair("user_login", user.getLastLogin())); 
              
		// getting JSON Object
		JSONObject json = new JSONParser(getActivity()).makeHttpRequest(URL_UPDATE_USER,
				"POST", params);
			try {
					// success takes the server's code; on 1 and on any other value, the code only
					// reaches onPostExecute through this field.
					success = json.getInt(TAG_SUCCESS);   // Get success code				
					
			        if(success==1)
			        {				
			         	
			        }
			        else
			        {
                       Log.d("barker", "ping here7");
			        }
			        }catch (JSONException e) {e.printStackTrace();}
			
          
		            return null; 
		}
		
		@Override
		protected void onPostExecute(String file_url)
		  {
			
			pDialog.dismiss();
			if(success == 86)
			{
				connectErrorDialog.show();
			}
			else
			{
				// Assigned before the ad is shown, because onAdClosed starts this intent; on the
				// ad path the current activity is not finished here.
				logIntent = new Intent(getActivity(), GTitleListActivity.class); //Reopens the title list
				logIntent.putExtra("username", intentUsername);
				if(interstitialAd.isLoaded())
				{
					interstitialAd.show();
					
				}
				else
				{
					startActivity(logIntent);
	        		getActivity().finish();
				}

				
			}


		  	
		  }
		}//end class
	
    /**
     * Downloads the server's rules for selectedTitle into verifyList, then compares them with the
     * local rules to decide whether to charge the user or upload the rules that are missing.
     */
    class verifyRuleList extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Verifying Rule List, Please Wait..");
			// Cleared on the UI thread before doInBackground fills it, so results from an earlier
			// pass never mix in.
			verifyList.clear();
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			 // The title's ID is sent as the rule reference, so the server returns the rules of
			 // that title.
			 params.add(new BasicNameValuePair("rule_refid", selectedTitle.getMyID().toString()));
			 JSONObject json =ruleListParser.makeHttpRequest(
			 URL_GET_RULELIST, "POST", params);
			 
			 try {
				 success = json.getInt(TAG_SUCCESS);			         
			         if(success == 1)  // Filter by success
			         {		         
			         JSONArray products = new JSONArray();
			         Rule r;
			         // Each entry under "products" becomes a Rule with its UUID, text, owner, med
			         // type, frequency and status parsed from strings.
			         products= json.getJSONArray("products");  // Turn JSONObject into JSONArray
			         Log.d("jsonmessage", "Json array length: " + String.valueOf(products.length()));
			         for (int i = 0; i < products.length(); i++)  // Iterate through JSONArray
			         {
			            JSONObject c = products.getJSONObject(i);
			 
			            // Store each json item in variable
			            String ruid = c.getString(TAG_UID);
			            String rname= c.getString(TAG_NAME);
			            String rdetail = c.getString(TAG_DETAIL);
			            String rrefid = c.getString(TAG_REFID);
			            String ruser = c.getString(TAG_USER);
			            String rmedtype = c.getString(TAG_MEDTYPE);
			            String rfrequency = c.getString(TAG_FREQUENCY);
			            String rofficial = c.getString("rules_official");
			            
			            
			             r = new Rule(rrefid);
			 			
			            
			             UUID thisID = UUID.fromString(ruid);
			             r.setMyID(thisID); 	
			            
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
			        }catch (JSONException e) {e.printStackTrace();}		 
		            return null;

		}
		
		@Override
		protected void onPostExecute(String file_url)
		  {
			pDialog.cancel();
			//compare successful rules to corresponding local DB holdings		
			if(success == 86)
			{
				connectErrorDialog.show();
			}
			else
			{	
				Rule r;
				// Equal counts are taken to mean that every rule arrived: 10 credits are charged,
				// both DBs are saved and updateUser runs.
				ArrayList<Rule> checkList = RuleDB.get(getActivity()).getRuleList(selectedTitle.getMyID());
				if(checkList.size() == verifyList.size())
				{
					reverify = false;
					  user.setMyCoins(user.getMyCoins() - 10);  // Charge the submission cost
			          RuleDB.get(getActivity()).saveList();
			          UserDB.get(getActivity()).saveList();
			          new updateUser().execute();     //Update User
				}
				else
				{
				    // Removes each local rule whose ID the server returned, leaving only the
				    // missing ones. i-- keeps the element that shifts into the removed slot from
				    // being skipped. Trace: local [A, B, C] and server [A, C] leave [B].
				    for(int i = 0; i < checkList.size();i++)
	    			{
	    			    r = checkList.get(i);           // Iterate through local Rule list, remove rules already on the server
				        for(int g = 0; g < verifyList.size(); g++)
				        {
				      	    if(verifyList.get(g).getMyID().equals(r.getMyID()))
					   	    {
				      	    	checkList.remove(r);
				      	    	i--;                    // Stay on this index after the removal
				      	    	break;
				      	    }
				        }
			        }
			      				   	
			        // Leftover rules go back through addRuleToDB with reverify set, and that
			        // task's onPostExecute comes back here, so the loop repeats until the lists
			        // match or the server refuses.
			        if(checkList.size() > 0) 
			        {	
					   submitList = checkList;  			        
					   reverify = true;						   			   		       
				       new addRuleToDB().execute();    	        	        
	     	        }
	     	        else
	  	            {  	
	                  reverify = false;
	             	  user.setMyCoins(user.getMyCoins() - 10);  // Charge the submission cost
	     	          RuleDB.get(getActivity()).saveList();
	     	          UserDB.get(getActivity()).saveList();
	     	          new updateUser().execute();     //Update User
		            }
				}
		    }
		  }
		}//end class
  /**
   * Uploads rules one POST at a time; only the response of the last request is read to set
   * success.
   */
  class addRuleToDB extends AsyncTask<String, String, String>{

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
            JSONObject json = null;
            // On a first pass, every local rule of the title is uploaded; on a reverify pass,
            // submitList already holds only the missing rules.
            if(reverify == false)
            {
                submitList = RuleDB.get(getActivity()).getRuleList(selectedTitle.getMyID());
            }
            for(int i = 0; i < submitList.size(); i++)
            {
            			
            newRule = submitList.get(i);
             
			
			  String id = newRule.getMyID().toString();
			  String name = newRule.getMyTitle().toString();
			  String detail = newRule.getMyDetail();
			  String refID = newRule.getMyRefId();
			  String userName = newRule.getMyUser();
			  String frequency = String.valueOf(newRule.getMyFreq());
			  
			  // Status 1 is raised to 2 before it is sent; rules with other statuses keep theirs.
			  if(newRule.getIsOfficial() == UNOFFICIALVALUE)
			  {
				  newRule.setIsOfficial(SUBMITVALUE);
			  }
			  
			  String medType = String.valueOf(newRule.getMyMedType());
			  String isOff = String.valueOf(newRule.getIsOfficial());
			  List<NameValuePair> params = new ArrayList<NameValuePair>();
			  params.add(new BasicNameValuePair("rule_uidname", id));
			  params.add(new BasicNameValuePair("rule_name", name));
			  params.add(new BasicNameValuePair("rule_detail", detail));
			  params.add(new BasicNameValuePair("rule_refid", refID));        	 
			  params.add(new BasicNameValuePair("rule_user", userName));
			  params.add(new BasicNameValuePair("rule_medtype",medType));
			  params.add(new BasicNameValuePair("rule_frequency", frequency));
			  params.add(new BasicNameValuePair("rule_isofficial", isOff));
			 
			  json = jsonParser.makeHttpRequest(
			         url_add_rule, "POST", params);
            }
            try {
            	// The preset means that if reading "success" throws JSONException, success stays 1
            	// and the chain continues.
            	success = 1;
            	success = json.getInt("success");
            	if (success == 1)
            	{
            		
            	} 
            	else
            	{
            		// Only newRule, the last rule sent, is set back to status 1.
            		newRule.setIsOfficial(UNOFFICIALVALUE);
            		getActivity().runOnUiThread(new Runnable() {   // Toasts must be shown on the UI thread
            			@Override
            			public void run() {
            				Toast.makeText(getActivity(), "Error Connecting To Network", Toast.LENGTH_SHORT).show();
            			}
            		});
            	}
            }            
            
            catch (JSONException e) {e.printStackTrace();}
           
            return null;

		}	
		@Override
		protected void onPostExecute(String file_url)
		  {
			pDialog.dismiss();
			// After a first pass, or after a successful resend, verifyRuleList runs again; a
			// resend the server refused ends the loop.
			if(success == 86)
			{
				connectErrorDialog.show();
			}
			else if(success == 1 || !reverify)
			{
			  new verifyRuleList().execute();
			  }
			else
			{
			  reverify = false;    // A resubmitted rule was refused, so no further verify pass
			}
		  }
		}//end class
    
	   /**
	    * Posts the selected title with its local rule count and its status, raising status 1 to 2
	    * first; if the server refuses, the status goes back to 1 and a toast appears.
	    */
	   class addTitleToDB extends AsyncTask<String, String, String>{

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
				JSONObject json = null;
				String id = selectedTitle.getMyID().toString();
				String title = selectedTitle.getMyTitle().toString();
				String userName = selectedTitle.getMyUser();
				// The count of local rules is sent as text in the gtitle_ruleno field.
				String ruleNo = String.valueOf(RuleDB.get(getActivity()).getRuleList(selectedTitle.getMyID()).size());
				
				if(selectedTitle.getIsOfficial() == UNOFFICIALVALUE)
				  {
					  selectedTitle.setIsOfficial(SUBMITVALUE);
				  }
				
				String medType = String.valueOf(selectedTitle.getMyMedType());
			  
				List<NameValuePair> params = new ArrayList<NameValuePair>();
			  
				params.add(new BasicNameValuePair("gtitle_uidname", id));
				params.add(new BasicNameValuePair("gtitle_name", title));
				params.add(new BasicNameValuePair("gtitle_username", userName));
				params.add(new BasicNameValuePair("gtitle_ruleno", ruleNo));
				params.add(new BasicNameValuePair("gtitle_medtype",medType));
				params.add(new BasicNameValuePair("gtitle_isofficial", String.valueOf(selectedTitle.getIsOfficial())));
				params.add(new BasicNameValuePair("gtitle_mixable", String.valueOf(selectedTitle.getIsMixable())));
				  
				json = jsonParser.makeHttpRequest(url_add_gtitle, "POST", params);
				try {  
	            	// The preset means that if reading "success" throws JSONException, success
	            	// stays 1.
	            	success = 1;
	            	success = json.getInt("success");
	            	if (success != 1)
					  {
						selectedTitle.setIsOfficial(UNOFFICIALVALUE);
						getActivity().runOnUiThread(new Runnable() {   // Toasts must be shown on the UI thread
							@Override
							public void run() {
								Toast.makeText(getActivity(), "Error Connecting to Network, Try Again Later", Toast.LENGTH_SHORT).show();
							}
						});
					  } 
				}
				catch (JSONException e) {e.printStackTrace();}
	            return null;

			}
			
			@Override
			protected void onPostExecute(String file_url)
			  {
				pDialog.dismiss();
				if(success == 86)
				{
					connectErrorDialog.show();
				}
				else
				{
				  // Saving keeps the title's new status, and the rule upload follows for every
				  // code except 86.
				  GTitleDB.get(getActivity()).saveList();
				  new addRuleToDB().execute();
			  
				}
			  }
			}//end class

}
