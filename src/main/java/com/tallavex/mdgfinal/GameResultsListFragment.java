/*
 * Turns the counts and outcome passed in its arguments into labelled score rows, adds the
 * resulting XP and coins to the player's User, and shows the rows in a list. newInstance packs the
 * arguments. onCreate unpacks them, loads the User and the rule preference count, then calls
 * procResults, which must fill buildList before ResultsAdapter is built over that same list. The
 * back-click player is static so the static backPressed can play it, and bClickOwner records which
 * instance may release it. sendScore exposes the total before any difficulty bonus.
 */
package com.tallavex.mdgfinal;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;

public class GameResultsListFragment extends ListFragment {

	private static final String URL_UPDATE_USER = "http://203.0.113.10/mdg_user_updateuser.php";
	private static final String TAG_SUCCESS = "success";
	private static String s;
	private static String winCon;
	/**
	 * newInstance and onCreate share these keys. If one side changes without the other,
	 * getSerializable returns null and the int casts in onCreate throw on unboxing.
	 */
	public static final String KEY_CROSS = "crossid";
	public static final String KEY_BOXX = "boxid";
	public static final String KEY_SQUARE = "Squarid";
	public static final String KEY_TRIDS = "trid";
	public static final String KEY_GAMESCORE= "tscore";
	public static final String KEY_REFRULE = "RULEREF";
	public static final String KEY_TITLENAME = "RPNUM";
	public static final String KEY_WINCON = "WINCON";
	/**
	 * These are static, so they are reached through the class name. backPressed has no instance,
	 * so it relies on soundOff.
	 */
	static boolean soundOff;
	static int sendScore;
	private int crossnum;
	private int boxnum;
	private int squarenum;
	private int tridnum;
	private int gamescore;
	private User u;
	/**
	 * Number of rule preferences for the current title. It starts at 1, so the "No Rules Off" row
	 * appears only when a title is supplied and its preference list is empty.
	 */
	int rpNum;
	GTitle t;
	ArrayList<SmartString> buildList = new ArrayList<SmartString>();
	int totalScore = 0;
	MediaPlayer lvlding;
	ResultsAdapter radapt;
	ProgressDialog pDialog;
	/**
	 * Sum of the extra points the XP multiplier added to item rows. It is shown as its own row but
	 * not added to the total again, and it is subtracted before EXP and credits are worked out.
	 */
	double xpMultiBonus = 0;
	MediaPlayer click;
	static MediaPlayer bClick;
	static GameResultsListFragment bClickOwner;
	JSONParser jsonParser = new JSONParser(getActivity());
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		rpNum = 1;
		crossnum = 0;
		boxnum = 0;
		squarenum = 0;
		tridnum = 0;
		
		// The casts unbox the Integers stored by newInstance, so the fragment needs arguments
		// built that way or these lines fail.
		crossnum = (int) getArguments().getSerializable(KEY_CROSS);
		boxnum = (int) getArguments().getSerializable(KEY_BOXX);
		squarenum = (int) getArguments().getSerializable(KEY_SQUARE);
		tridnum = (int) getArguments().getSerializable(KEY_TRIDS);
		gamescore =  (int) getArguments().getSerializable(KEY_GAMESCORE);
		winCon = (String) getArguments().getSerializable(KEY_WINCON);
		String s = (String) getArguments().getSerializable("username");
		String tname = (String) getArguments().getSerializable(KEY_TITLENAME);
		
		Typeface f = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
		
		u = UserDB.get(getActivity()).getThisUser(s);
		s = u.getMyName();
		
		// The string "NULL" marks that no title was played. Otherwise tname must be a UUID string,
		// or UUID.fromString throws IllegalArgumentException.
		if(!tname.equals("NULL")){
			t = GTitleDB.get(getActivity()).getTitleById(UUID.fromString(tname));
			rpNum = RulePrefDB.get(getActivity()).getPrefList(u.getMyName(),t.getMyID().toString()).size();
		}
		
		u = UserDB.get(getActivity()).getThisUser(s);
		String un = u.getMyName();
		// soundOff is taken from the user before any later back-click, and backPressed reads it
		// from then on.
		soundOff = u.isSoundOff();
		
		// procResults must run before the adapter is built, because ResultsAdapter wraps buildList
		// as it stands and getView indexes into it.
		procResults();
		radapt = new ResultsAdapter(buildList);
		
		// A previous instance may still hold the static player, so it is released before being
		// replaced. This instance then becomes the owner, so only it releases the new one in
		// onDestroy.
		if(bClick != null)
			bClick.release();
		bClickOwner = this;
		bClick = MediaPlayer.create(getActivity(),R.raw.backlclick);
		// After each play the player is released and a fresh one is created so the sound can play
		// again. Once the fragment is detached, no new player is made.
		bClick.setOnCompletionListener(new OnCompletionListener() { 
			  public void onCompletion(MediaPlayer mp) {
				  bClick.reset();
				  bClick.release();
				  if(getActivity()!=null)
					  bClick = MediaPlayer.create(getActivity(),R.raw.backlclick);
			  }
			 });	
			
		// The click sound follows the same release-and-recreate cycle after each completion.
		click = MediaPlayer.create(getActivity(),R.raw.click);
		click.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				click.reset();
				click.release();
				click = MediaPlayer.create(getActivity(),R.raw.click);
			}
		});
		
		// The level-up sound plays once as soon as the results have been built.
		lvlding = MediaPlayer.create(getActivity(),R.raw.lvlding);
		lvlding.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				lvlding.reset();
				lvlding.release();
				if(getActivity()!=null)
					lvlding = MediaPlayer.create(getActivity(),R.raw.lvlding);
			}
		});
		
		lvlding.start();
		
		setListAdapter(radapt);
		((ResultsAdapter) getListAdapter()).notifyDataSetChanged();
		
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if(click != null)
			click.release();
		if(lvlding != null)
			lvlding.release();
		if(bClickOwner == this){
			if(bClick != null)
				bClick.release();
			bClick = null;
			bClickOwner = null;
		}
	}

	/**
	 * Plays the shared back-click sound unless the user last loaded here turned sound off. It does
	 * nothing if no player exists or the owner has been destroyed.
	 */
	public static void backPressed(){
		if(!soundOff && bClick != null)
			bClick.start();
	}

/**
 * Adds rows in display order while accumulating totalScore. Each item row scores its base plus
 * that base times the XP multiplier as a percentage.
 */
private void procResults(){
		
		SmartString title = new SmartString(u.getMyName() + " Game Results",0);
		buildList.add(title);
		
		int tCount = 0;
		//FIRST ITEM IS WIN OR LOSE
		
		if(winCon.equals("WIN")){
			// With an XP multiplier of 20, a win scores 5000 + 5000 × 0.2 = 6000, and the cast
			// drops any fraction. If winCon is neither "WIN" nor "LOSE", no outcome row is added.
			double x = u.getXpMulti();
			double z =  5000 + (5000 * (0.01*x));
			
			SmartString s = new SmartString("You Win!", (int)z );
			buildList.add(s);
			totalScore += s.getMyScore();
		}
		
		// A loss uses a base of 500, so the same multiplier of 20 gives 600.
		if(winCon.equals("LOSE")){
			double x = u.getXpMulti();
			double z =  500 + (500 * (0.01*x));
			
			SmartString s = new SmartString("You Lose",(int)z );
			buildList.add(s);
			totalScore += s.getMyScore();
		}
		
		//HOW MANY RULES OFF 
		if(rpNum == 0){
			SmartString s = new SmartString("No Rules Off", 1500);
			buildList.add(s);
			totalScore += s.getMyScore();
		}
		
		// Each collected item gets its own row. At multiplier 20 a Crossoid scores 6000, of which
		// 1000 also goes into xpMultiBonus; the bases are 8000 for Boxoids, 1000 for Squareoids
		// and 2000 for Tridoids.
		for(int idx = 0; idx < crossnum;idx ++){
			double x = u.getXpMulti();
			double z =  5000 + (5000 * (0.01*x));
			xpMultiBonus += (5000 * (0.01*x));

			SmartString s = new SmartString("Crossoid",(int)z);
			buildList.add(s);
			totalScore += s.getMyScore();
			tCount++;
		}
			
		for(int idx = 0; idx < boxnum;idx ++){
			double x = u.getXpMulti();
			double z =  8000 + (8000 * (0.01*x));
			xpMultiBonus += (8000 * (0.01*x));

			SmartString s = new SmartString("Boxoid",(int)z);
			buildList.add(s);
			totalScore += s.getMyScore();
			tCount++;
		}
			
		for(int idx = 0; idx < squarenum;idx ++){
			double x = u.getXpMulti();
			double z =  1000 + (1000 * (0.01*x));
			xpMultiBonus += (1000 * (0.01*x));

			SmartString s = new SmartString("Squareoid",(int)z);
			tCount++;
			buildList.add(s);
			totalScore += s.getMyScore();
		}
			
		for(int idx = 0; idx < tridnum;idx ++){
			double x = u.getXpMulti();
			double z =  2000 + (2000 * (0.01*x));
			xpMultiBonus += (2000 * (0.01*x));
			
			SmartString s = new SmartString("Tridoid",(int)z);
			tCount++;
			buildList.add(s);
			totalScore += s.getMyScore();
		}
		
		// Adds a flat 1000 per item across all four kinds, so 2 Crossoids and 1 Boxoid add 3000.
		if(tCount > 0){
			SmartString s = new SmartString("No. of Troids X 1000",(tCount*1000));
			buildList.add(s);
			totalScore += s.getMyScore();
		}
		
		// This row is informational only. Its points are already inside the item rows, so it is
		// not added to totalScore.
		if (xpMultiBonus >0){
			SmartString x = new SmartString("Multi Bonus: ",(int)xpMultiBonus);
			buildList.add(x);
		}
		
		SmartString y = new SmartString("GAME SCORE: ",gamescore);
		totalScore += gamescore;
		buildList.add(y);
		
		// Captured before the difficulty bonus, so sendScore excludes it.
		sendScore = totalScore;
		
		// The bonus is the game score times the difficulty level: 4000 at level 2 adds 8000, and
		// level 0 adds no row.
		if(u.getMyDifficultylvl() > 0){
			SmartString y2 = new SmartString("Difficulty Bonus: ",gamescore * u.getMyDifficultylvl());
			totalScore += gamescore * u.getMyDifficultylvl();
			buildList.add(y2);
		}
		
		SmartString z = new SmartString("TOTAL: ",totalScore);
		buildList.add(z);

		// EXP is 10% of the total without the multiplier extras. A total of 20000 with 1000 of
		// bonus gives (20000 − 1000) × 0.10 = 1900, which is added to the user's current XP.
		int i = (int)((totalScore - xpMultiBonus)*.10);	
		SmartString z1 = new SmartString("EXP Earned: ",i);
		u.setCurrentXP(u.getCurrentXP() + i);
		buildList.add(z1);
		
		// The credit rate is 0.001 plus 0.0001 per credit multiplier point, so 19000 at multiplier
		// 5 gives 19000 × 0.0015 = 28.5, truncated to 28. Any result of zero or less is raised to
		// 1, so each game earns at least one credit.
		int ii =  (int)((totalScore - xpMultiBonus)*(.001 + (u.getCreditMulti() * .0001)));
		
		if(ii <= 0)
			ii = 1;
		
		SmartString z2 = new SmartString("Credits Earned: ",ii);
		u.setMyCoins(u.getMyCoins() + ii);
		buildList.add(z2);

	}
	
	/*****************	FACTORY  METHOD	***********************/	
	public static GameResultsListFragment newInstance(int boxnum,int crossnum, int gamescore,int squarenum,int trinum, String ss,String wc,String tname){
		// The parameter order puts boxnum before crossnum. tname must be "NULL" or a title UUID
		// string, and wc must be "WIN" or "LOSE" to produce an outcome row.
		Bundle args = new Bundle();
		args.putSerializable(KEY_BOXX, boxnum);
		args.putSerializable(KEY_CROSS, crossnum);
		args.putSerializable(KEY_GAMESCORE, gamescore);
		args.putSerializable(KEY_SQUARE, squarenum);
		args.putSerializable(KEY_TRIDS,trinum);
		args.putSerializable("username", ss);
		args.putSerializable(KEY_WINCON,wc);
		args.putSerializable(KEY_TITLENAME, tname);
		GameResultsListFragment frag = new GameResultsListFragment();
		frag.setArguments(args);
		return frag;
	}
	
	/**********************CLASS FOR CONTAINING INFO **************************/
	class SmartString {
		/**
		 * A display row holding a label and a score; a score of 0 makes the adapter leave the
		 * number blank.
		 */
		String myName;
		int myScore;
		SmartString(String thisString, int thisScore){
			 myName = thisString;
			 myScore = thisScore;
		}
		public String getMyName() {
			return myName;
		}
		public void setMyName(String myName) {
			this.myName = myName;
		}
		public int getMyScore() {
			return myScore;
		}
		public void setMyScore(int myScore) {
			this.myScore = myScore;
		}		
	}	
	
	
	
	/*****************	CUSTOM ADAPTER CLASS  *************************/
	private class ResultsAdapter extends ArrayAdapter<SmartString>{
	/**
	 * Resource id 0 is passed because getView inflates its own row layout and never uses
	 * ArrayAdapter's default view.
	 */
	public ResultsAdapter(ArrayList<SmartString> myResults) {
		super(getActivity(), 0, myResults);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call rather than reusing convertView. Rows are read
		// from buildList, the same list handed to the superclass.
		convertView = getActivity().getLayoutInflater().inflate(
				R.layout.results_list_singleitem, null);

		// DRONE DATA INTO THE VIEW
		SmartString refResult = buildList.get(position);

		TextView titleText = (TextView)convertView
				.findViewById(R.id.results_listview_tv1);
		
		TextView scoreText = (TextView)convertView
				.findViewById(R.id.results_listitem_tv2);
	
		Typeface f = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
		titleText.setTypeface(f);
		
		titleText.setText(refResult.getMyName());	
		
		// A score of 0 leaves the score cell empty, as for the title row.
		if(refResult.getMyScore() == 0)
			scoreText.setText("");
		else
			scoreText.setText(String.valueOf(refResult.getMyScore()));
		
		try { wait(5000); } catch (Exception e) { }
		return convertView;
	}
	
}
	
}
