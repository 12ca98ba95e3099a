/*
 * Shows one user's saved scores as a list, with a title row first. When the launching intent
 * carries a "tscore" value, that score is saved with the current time once. Its date is kept
 * across recreation through onSaveInstanceState so the adapter can highlight the matching entry.
 * The adapter maps list position n to entry n-1 of thisList, because buildList holds the title row
 * followed by the scores in thisList order. username and soundOff are static so HighScoreActivity
 * can read them.
 */
package com.tallavex.mdgnetfr;

import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HighScoreFragment extends ListFragment {

	
	
	 public static String  username;	
	 public static boolean  soundOff;
	  static MediaPlayer bClick;
	  MediaPlayer click;
	  
	ScoreAdapter scoreAdapter;
	private static User user;
	private int finalScore;
	/**
	 * Time stamp of the score added on this screen; stays null when no "tscore" was passed, which
	 * turns off highlighting.
	 */
	private Date date;
	ArrayList<SmartString> buildList=new ArrayList<SmartString>();
	ArrayList<Score> thisList;

	
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		
		String intentUsername =(String) getActivity().getIntent().getSerializableExtra("username");
		username =(String) getActivity().getIntent().getSerializableExtra("username");
		
		user=UserDB.get(getActivity()).getThisUser(intentUsername);
		soundOff=user.isSoundOff();
		
		 
		// The score extra is optional; without it the screen only lists existing scores.
		if (getActivity().getIntent().getSerializableExtra("tscore") != null){
			finalScore=(Integer)getActivity().getIntent().getSerializableExtra("tscore");
			Score newScore = new Score();
			newScore.setMyUser(user.getMyName());
			newScore.setMyScore(finalScore);
						
			// Saves the new score only on first creation; a recreated fragment reuses the stored
			// date instead of adding a duplicate.
			if (savedInstanceState == null) {
			date=new Date();
			
			newScore.setMyDate(date);
			ScoreDB.get(getActivity()).addScore(newScore);
			Boolean success =ScoreDB.get(getActivity()).saveList();	
			} else {
				date=(Date) savedInstanceState.getSerializable("tscoreDate");
			}
			
			bClick = MediaPlayer.create(getActivity(), R.raw.backlclick);	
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
	            	click = MediaPlayer.create(getActivity(), R.raw.click);
	            	
	            }
			});
		}
		
		// Both procResults and the adapter's highlight lookup read this list, so it must be loaded
		// before either runs.
		thisList=ScoreDB.get(getActivity()).getUserScores(user.getMyName());
		
		procResults();
		
		scoreAdapter = new ScoreAdapter(buildList);
		
		setListAdapter(scoreAdapter);
		((ScoreAdapter) getListAdapter()).notifyDataSetChanged();	
		
	}    //END OF ON CREATE ONLY
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("tscoreDate", date);
	}
	
	
	
	private void  procResults() {

		SmartString title= new SmartString(user.getMyName() + " High Scores ",0);
		buildList.add(title);

		Date thisDate = null;
		SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy");
		Score s;
		
		for (int i=0;i<thisList.size();i++){
			
			s=thisList.get(i);
			
			thisDate=s.getMyDate();
			String dateString=dt.format(thisDate);
			// Row label is the user name, five spaces, then the day/month/year date.
			String finalString=s.getMyUser()+ "     "+dateString;
			SmartString mySmartString = new SmartString(finalString,s.getMyScore());
			buildList.add(mySmartString);
		
		}	

	}
	
	class SmartString 
	{
		String myName;
		int myScore;
		
		SmartString(String thisString,int thisScore)
		{
			myName=thisString;
			myScore=thisScore;	
		}
		
		public String getMyName() 
		{
			return myName;
		}
		public void setMyName(String myName) 
		{
			this.myName = myName;
		}
		public int getMyScore()
		{
			return myScore;
		}
		public void setMyScore(int myScore) 
		{
			this.myScore = myScore;
		}
	}

	private class ScoreAdapter extends ArrayAdapter<SmartString>
	{

		public ScoreAdapter(ArrayList<SmartString> myResults) {
			super(getActivity(), 0, myResults);
						
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			 View v=null;
			
			 v = getActivity().getLayoutInflater().inflate(R.layout.results_list_singleitem,null);
			 SmartString refResult = buildList.get(position);
		

			TextView titleText = (TextView) v.findViewById(R.id.results_listview_tv1);
			// Rows are inflated fresh each call, so gravity is set on every call; the zero-score
			// title row is switched to centered below.
			titleText.setGravity(Gravity.LEFT);
			TextView scoreText = (TextView) v.findViewById(R.id.results_listitem_tv2);

			titleText.setText(refResult.getMyName());
			
			if (refResult.getMyScore()==0){
				scoreText.setText("");
				titleText.setGravity(Gravity.CENTER);
			}
			else{
				
				scoreText.setText(String.valueOf(refResult.getMyScore()));
			}
				
			// highlight the score that was just added
			if(position>0){
			Score s=thisList.get(position-1);
			if (date!=null){
				// Date.equals compares millisecond times, so only the entry saved with this exact
				// time is coloured.
				if(s.getMyDate().equals(date)){
					
					scoreText.setTextColor(Color.parseColor("#CF9111"));
					titleText.setTextColor(Color.parseColor("#CF9111"));
				
				}
				}}
			
			Typeface bombardTypeface = Typeface.createFromAsset(getActivity().getAssets(), 
					   "fonts/bombard.ttf"); 
			scoreText.setTypeface(bombardTypeface);
			titleText.setTypeface(bombardTypeface);
			return v;
		} //end of Get View
	}


}
