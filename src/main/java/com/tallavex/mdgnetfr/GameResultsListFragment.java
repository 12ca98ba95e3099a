/*
 * Turns the end-of-game counts passed in the fragment arguments into a scored list of result rows,
 * and grants the user experience points and coins. onCreate reads the arguments and looks up the
 * user and, if one is given, the game title. It then calls procResults, which fills buildList and
 * the running totals, before ResultsAdapter binds that same list. The arguments Bundle also
 * carries an "awarded" flag, so a recreated fragment shows the results again without paying them
 * out twice. soundOff and bClick are static, so backPressed works only after onCreate has set
 * them.
 */
package com.tallavex.mdgnetfr;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;

public class GameResultsListFragment extends ListFragment {


	/**
	 * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
	 */
	public static final String  KEY_BOXX = "boxid";
	public static final String  KEY_CROSS = "crossid";
	public static final String  KEY_SQUARE = "Squarid";
	public static final String  KEY_TRIDS = "trid";
	public static final String  KEY_GAMESCORE = "tscore";
	public static final String  KEY_REFRULE = "RULEREF";   //rule preferences
	/**
	 * Holds a game title UUID string, or the literal "NULL" when there is no title.
	 */
	public static final String  KEY_TITLENAME = "RPNUM"; // reference to game title
	public static final String  KEY_WINCON = "WINCON"; 	
	 
	 
	private int boxnum;
	private int crossnum;
	private int squarenum;
	private int tridnum;
	private int gamescore;
	/**
	 * Expected to be "WIN" or "LOSE"; any other value adds neither outcome row in procResults.
	 */
	private static String winCon;
	private GTitle gameTitle;
	private User user;
	private static String userName;
	
	private static final String TAG_SUCCESS = "success"; 
	private static final String URL_UPDATE_USER = "http://203.0.113.10/mdg_user_updateuser.php";
	

	
	ResultsAdapter resultsAdapter;
	ArrayList<SmartString> buildList=new ArrayList<SmartString>();
	
	int totalScore=0;
	/**
	 * Sum of only the multiplier part of each troid row, e.g. 500 for a Crossoid at multiplier 10;
	 * it is later subtracted before computing experience and credits.
	 */
	double xpMultiBonus=0;
	JSONParser jsonParser = new JSONParser(getActivity());
    ProgressDialog pDialog;
    /**
     * Static so the static backPressed can read it without an instance.
     */
    static boolean soundOff;
    /**
     * Total after the game score is added but before the difficulty bonus.
     */
    static int sendScore;
    static MediaPlayer bClick;
    MediaPlayer click,lvlding;
    /**
     * Stays 1 when no title is given, so the "No Rules Off" row is then never added.
     */
    int rpNum=1;
	
	
	

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//This is the USER passed from the Activity
		crossnum=0;
		boxnum=0;
		squarenum=0;
		tridnum=0;
		// Each unboxing throws if its key is missing, so callers must build arguments through
		// newInstance, which sets every key read here.
		crossnum = (Integer)getArguments().getSerializable(KEY_CROSS);
		boxnum = (Integer)getArguments().getSerializable(KEY_BOXX);
		squarenum = (Integer)getArguments().getSerializable(KEY_SQUARE);
		tridnum = (Integer)getArguments().getSerializable(KEY_TRIDS);
		gamescore = (Integer)getArguments().getSerializable(KEY_GAMESCORE);
		winCon= (String)getArguments().getSerializable(KEY_WINCON);
		String username = (String)getArguments().getSerializable("username");
		String tname= (String)getArguments().getSerializable(KEY_TITLENAME);
		Typeface bombardTypeface = Typeface.createFromAsset(getActivity().getAssets(), 
				   "fonts/bombard.ttf"); 
		
		user=UserDB.get(getActivity()).getThisUser(username); 
		userName=user.getMyName();
		 
		// For a real title, rpNum becomes the number of rule preferences this user holds for it;
		// zero earns the rule bonus.
		if (!tname.equals("NULL")){
			gameTitle= GTitleDB.get(getActivity()).getTitleById(UUID.fromString(tname));
			rpNum=RulePrefDB.get(getActivity()).getPrefList(user.getMyName(), gameTitle.getMyID().toString()).size();
		}
		
		
		user=UserDB.get(getActivity()).getThisUser(username); 
		userName=user.getMyName();
		/**
		 * Get Variables from User Profile
		 * 
		 */
		 soundOff=user.isSoundOff();
		// Must run before the adapter is built, because the adapter displays buildList as filled
		// here.
		procResults();
		
		resultsAdapter = new ResultsAdapter(buildList);
		

		bClick = MediaPlayer.create(getActivity(), R.raw.backlclick);	
		// Once a sound finishes, the player is released and replaced so the next start works; it
		// is rebuilt only while the fragment is still attached.
		bClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
        {
            public void onCompletion(MediaPlayer mp) 
            {
            	bClick.reset();
            	bClick.release();
            	if (getActivity() != null){
            	bClick = MediaPlayer.create(getActivity(), R.raw.backlclick);
            	}
            	
            }
		});
		
		click = MediaPlayer.create(getActivity(), R.raw.click);
		click.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
        {
            public void onCompletion(MediaPlayer mp) 
            {
            	click.reset();
            	click.release();
            	if (getActivity() != null){
            	click = MediaPlayer.create(getActivity(), R.raw.click);
            	}
            	
            }
		});
		
        lvlding = MediaPlayer.create(getActivity(), R.raw.lvlding);	
		lvlding.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
        {
            public void onCompletion(MediaPlayer mp) 
            {
            	lvlding.reset();
            	lvlding.release();
            	if (getActivity() != null){
            	lvlding = MediaPlayer.create(getActivity(), R.raw.lvlding);
            	}
            	
            }
		});	
		lvlding.start();		
		
		setListAdapter(resultsAdapter);
		((ResultsAdapter) getListAdapter()).notifyDataSetChanged();
		
	}


	
	
	/**
	 * Relies on bClick having been created by an onCreate call.
	 */
	public static void backPressed(){
		if (!soundOff){
		bClick.start();}
	}
		
	
	/**
	 * Appends rows in display order and keeps totalScore, xpMultiBonus and sendScore current as it
	 * goes. A row with score 0, such as the title, shows a blank score in the adapter.
	 */
	private void  procResults() {

		SmartString title= new SmartString(user.getMyName() + " Game Results",0);
		buildList.add(title);
		int tCount = 0;
		
		if (winCon.equals("WIN"))
		{
			double xpMulti =user.getXpMulti();	
		    // With xpMulti 20, 5000 + 5000 * 0.2 = 6000; this bonus is not added to xpMultiBonus,
		    // unlike the troid rows.
		    double dScore = 5000 + (5000 * (0.01 * xpMulti));
		    SmartString myResult = new SmartString("You Win!",(int)dScore);
			buildList.add(myResult);	
			totalScore = totalScore + myResult.getMyScore();
		}
		
		// CHECK IF LOSE
		if (winCon.equals("LOSE"))
		{
			double xpMulti =user.getXpMulti();	
		    double dScore = 500 + (500 * (0.01 * xpMulti));
		    SmartString myResult = new SmartString("You Lose",(int)dScore);			
			
			buildList.add(myResult);
			totalScore = totalScore + myResult.getMyScore();
				
		}
		
		// CHECK IF No Rules Off
		if (rpNum==0)
		{
			SmartString myResult = new SmartString("No Rules Off",1500);
				buildList.add(myResult);
				totalScore=totalScore+myResult.getMyScore();
			
		}	
		
		
		// Each troid loop adds one row per piece at its base value raised by xpMulti percent, e.g.
		// crossnum 2 at multiplier 10 gives two 5500 rows and adds 1000 to xpMultiBonus.
		for(int i = 0; i < crossnum; i++)
		{
		    double xpMulti =user.getXpMulti();	
		    double dScore = 5000 + (5000 * (0.01 * xpMulti));
		    xpMultiBonus=xpMultiBonus + (5000*(0.01*xpMulti));
		    SmartString myResult = new SmartString("Crossoid",(int)dScore);
			buildList.add(myResult);
			totalScore = totalScore + myResult.getMyScore();
			tCount++;
		}
		
		for(int i = 0; i < boxnum; i++)
		{
		    double xpMulti =user.getXpMulti();	
		    double dScore = 8000 + (8000 * (0.01 * xpMulti));
		    xpMultiBonus=xpMultiBonus + (8000 *(0.01*xpMulti));
		    SmartString myResult = new SmartString("Boxoid",(int)dScore);
			buildList.add(myResult);
			totalScore = totalScore + myResult.getMyScore();
			tCount++;
		}
		
		for(int i = 0; i < squarenum; i++)
		{
		    double xpMulti =user.getXpMulti();	
		    double dScore = 1000 + (1000 * (0.01 * xpMulti));
		    xpMultiBonus=xpMultiBonus + (1000 * (0.01*xpMulti));
		    SmartString myResult = new SmartString("Squareoid",(int)dScore);
			tCount++;
			buildList.add(myResult);
			totalScore = totalScore + myResult.getMyScore();
		}
		
		for(int i = 0; i < tridnum; i++)
		{
		    double xpMulti =user.getXpMulti();
		    double dScore = 2000 + (2000 * (0.01 * xpMulti));
		    xpMultiBonus=xpMultiBonus + (2000 * (0.01*xpMulti));
		    SmartString myResult = new SmartString("Tridoid",(int)dScore);
			tCount++;
			buildList.add(myResult);
			totalScore = totalScore + myResult.getMyScore();
		}
		
		

			// Adds a flat 1000 per troid of any kind, e.g. 3 troids give 3000.
			if (tCount > 0){
				SmartString myResult = new SmartString("No. of Troids X 1000",(tCount*1000));
				buildList.add(myResult);
				totalScore = totalScore + myResult.getMyScore();
	    }
			
		// Display only: the multiplier part is already inside each troid row's score, so it is not
		// added to totalScore again.
		if (xpMultiBonus >0){
			SmartString myResult = new SmartString("Multi Bonus: ",(int)xpMultiBonus);
			buildList.add(myResult);
		}		
	 
		
		SmartString myResult = new SmartString("GAME SCORE: ",gamescore);	
		totalScore=totalScore+gamescore;
		buildList.add(myResult);
		
		sendScore=totalScore;
	

		
		// Adds gamescore times the difficulty level, e.g. 3000 at level 2 gives 6000; sendScore
		// does not include it.
		if ((user.getMyDifficultylvl())>0){
			SmartString myResult8 = new SmartString("Difficulty Bonus: ",
					(gamescore*user.getMyDifficultylvl()));
			buildList.add(myResult8);
			totalScore = totalScore +gamescore*user.getMyDifficultylvl();
		}
		
	
		SmartString myResult9 = new SmartString("TOTAL: ",totalScore);
		buildList.add(myResult9);
		
		
		/**
		 * Add points to the Users EXP Points
		 */
		int exp= (int)((totalScore-xpMultiBonus)*.1);
		SmartString myResult10 = new SmartString("EXP Earned: ",exp);
		// The flag is absent on first display, so getBoolean returns false and the reward is
		// applied.
		boolean awarded = getArguments().getBoolean("awarded");
		if (!awarded){
		user.setCurrentXP(user.getCurrentXP()+exp);
		}
		buildList.add(myResult10);
		/**
		 * Add credits to the Users coins
		 */
		int credits= (int)((totalScore-xpMultiBonus)*(.001+(user.getCreditMulti()*.0001)));
		if (credits<=0){credits=1;};
		SmartString myResult11 = new SmartString("Credits Earned: ",credits);
		if (!awarded){
		user.setMyCoins(user.getMyCoins()+credits);
		// Stored in the arguments Bundle, which survives recreation, so experience and coins are
		// paid once per result screen.
		getArguments().putBoolean("awarded", true);
		}
		buildList.add(myResult11);
	
	
		
	}
	
	
	/**
	 * Packs every value onCreate reads; "awarded" is left unset so the first display pays the
	 * reward.
	 */
	public static GameResultsListFragment newInstance(int boxnum,int crossnum,
			int gsore,int snum, int tri, String uName,String wCon,String tName)
	{
		Bundle args=new Bundle();
		args.putSerializable(KEY_BOXX, boxnum);
		args.putSerializable(KEY_CROSS, crossnum);
		args.putSerializable(KEY_GAMESCORE, gsore);
		args.putSerializable(KEY_SQUARE, snum);
		args.putSerializable(KEY_TRIDS, tri);
		args.putSerializable("username",uName);
		args.putSerializable(KEY_WINCON,wCon);
		args.putSerializable(KEY_TITLENAME,tName);
		GameResultsListFragment fragment = new GameResultsListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * A label and a score for one list row; score 0 means the adapter leaves the score text blank.
	 */
	class SmartString 
	{
		String myName;
		int myScore;
		
		SmartString(String thisString,int thisScore) {
			myName=thisString;
			myScore=thisScore;	 }
		
		public String getMyName() {	return myName;}
		public void setMyName(String myName) {this.myName = myName;	}
		public int getMyScore() { return myScore;}
		public void setMyScore(int myScore) {this.myScore = myScore;}
	}

	private class ResultsAdapter extends ArrayAdapter<SmartString>
	{

		public ResultsAdapter(ArrayList<SmartString> myResults) {
			super(getActivity(), 0, myResults);
						
		}
		
		/**
		 * Inflates a fresh row for every position, ignoring convertView, and reads the row from
		 * buildList, the same list the adapter was built on.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			 View v=null;
			
			 v = getActivity().getLayoutInflater().inflate(R.layout.results_list_singleitem,null);
			 SmartString refResult = buildList.get(position);
		

			TextView titleText = (TextView) v.findViewById(R.id.results_listview_tv1);
			TextView scoreText = (TextView) v.findViewById(R.id.results_listitem_tv2);

		
			Typeface bombardTypeface = Typeface.createFromAsset(getActivity().getAssets(), 
					   "fonts/bombard.ttf"); 
			titleText.setTypeface(bombardTypeface);

			titleText.setText(refResult.getMyName());
			
			if (refResult.getMyScore()==0){
				scoreText.setText("");
			}
			else{
				
				scoreText.setText(String.valueOf(refResult.getMyScore()));
			}
				
                try{
                	wait(5000);
                }
                catch (Exception e){
                	
                }
			return v;
		} //end of Get View
	}
}
