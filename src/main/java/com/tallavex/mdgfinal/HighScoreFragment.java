/*
 * Shows the high scores of the user named in the host intent. When the intent carries a "tscore",
 * that result is first recorded as a new Score. The new score's Date d survives recreation through
 * onSaveInstanceState, so the score is stored once and its row can still be picked out.
 * procResults turns ScoreDB's list into rows behind a title row, and ScoreAdapter maps positions
 * back to that list to colour the new score. username and soundOff are static so HighScoreActivity
 * can read them.
 */
package com.tallavex.mdgfinal;

import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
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
	private int finalScore;
	public static String username;
	static MediaPlayer bClick;
	MediaPlayer click;
	private static User u;
	ArrayList<Score> thisList;
	private Date d;
	ScoreAdapter sadapt;
	public static boolean soundOff;
	
	ArrayList<SmartString> buildList = new ArrayList<SmartString>();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Both lines read the same extra. The static copy is what HighScoreActivity passes back to
		// TopMenuActivity.
		String s = (String)getActivity().getIntent().getSerializableExtra("username");
		HighScoreFragment.username = (String)getActivity().getIntent().getSerializableExtra("username");
		
		u = UserDB.get(getActivity()).getThisUser(s);
		soundOff = u.isSoundOff();
		
		//if not from game, no score to add
		if(getActivity().getIntent().getSerializableExtra("tscore")!=null){
			finalScore = (int) getActivity().getIntent().getSerializableExtra("tscore");
			
			Score newScore = new Score();
			
			newScore.setMyUser(u.getMyName());
			newScore.setMyScore(finalScore);
			
			d = new Date();
			// On recreation the saved date replaces the new one, so it still matches the Score
			// stored on the first pass.
			if(savedInstanceState != null && savedInstanceState.getSerializable("tdate") != null)
				d = (Date) savedInstanceState.getSerializable("tdate");
			newScore.setMyDate(d);
			// The score is added and saved only when there is no saved state, so a rotation does
			// not store it a second time.
			if(savedInstanceState == null){
				ScoreDB.get(getActivity()).addScore(newScore);
				
				Boolean b = ScoreDB.get(getActivity()).saveList();
			}

			// These players exist only on the game-result path. Each releases itself after playing
			// and is recreated so it can play again.
			bClick = MediaPlayer.create(getActivity(),R.raw.backlclick);
			bClick.setOnCompletionListener(new OnCompletionListener() { 
				  public void onCompletion(MediaPlayer mp) {
					  bClick.reset();
					  bClick.release();
					  if(getActivity()!=null)
						  bClick = MediaPlayer.create(getActivity(),R.raw.backlclick);
				  }
			});
			
			click = MediaPlayer.create(getActivity(),R.raw.click);
			click.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					click.reset();
					click.release();
					click = MediaPlayer.create(getActivity(),R.raw.click);
				}
			});
		}
		
		// Loaded after any save above, so the new score appears when it belongs to this user.
		thisList = ScoreDB.get(getActivity()).getUserScores(u.getMyName());
		
		procResults();
		sadapt = new ScoreAdapter(buildList);
		setListAdapter(sadapt);
		((ScoreAdapter) getListAdapter()).notifyDataSetChanged();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// The date is saved only when a score was recorded on this screen.
		if(d != null)
			outState.putSerializable("tdate", d);
	}
	
	/**
	 * Row 0 is the title, so the Score at index i in thisList becomes row i + 1. ScoreAdapter
	 * relies on this offset.
	 */
	private void procResults(){
		SmartString title = new SmartString(u.getMyName() + " High Scores ",0);
		buildList.add(title);
		
		// Dates show as day/month/four-digit year, and five spaces separate the user name from the
		// date.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		
		for(int i = 0; i < thisList.size(); i++){
			Score s = thisList.get(i);
			
			Date e = s.getMyDate();

			String dateString = format.format(e);
			
			String finalString = s.getMyUser() + "     " + dateString;
			
			SmartString z = new SmartString(finalString,s.getMyScore());
			buildList.add(z);
		}
	}
	
	/**********************CLASS FOR CONTAINING INFO **************************/
	class SmartString {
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
	private class ScoreAdapter extends ArrayAdapter<SmartString>{
		public ScoreAdapter(ArrayList<SmartString> myResults) {
					super(getActivity(), 0, myResults);
				}
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {

					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.results_list_singleitem, null);

					// DRONE DATA INTO THE VIEW
					SmartString refResult = buildList.get(position);
					
					
					TextView titleText = (TextView) convertView
							.findViewById(R.id.results_listview_tv1);
					
					// The label is set to left-aligned on each fresh view; rows with a score of 0
					// are switched to centred below.
					titleText.setGravity(Gravity.LEFT);
					
					TextView scoreText = (TextView) convertView
							.findViewById(R.id.results_listitem_tv2);

					titleText.setText(refResult.getMyName());
					
					// A score of 0 blanks the score cell and centres the label, which is how the
					// title row is drawn.
					if(refResult.getMyScore() == 0){
						scoreText.setText("");
						titleText.setGravity(Gravity.CENTER);
					}
					else
						scoreText.setText(String.valueOf(refResult.getMyScore()));
					
					// Position minus one maps back to thisList. Rows whose Score date equals d,
					// the score just recorded, are drawn in the highlight colour.
					if(position > 0){
						Score s = thisList.get(position-1);
						if(d != null && s.getMyDate().equals(d)){
							scoreText.setTextColor(Color.parseColor("#CF9111"));
							titleText.setTextColor(Color.parseColor("#CF9111"));
						}
					}
					
					// The font is loaded from assets each time a row is drawn.
					Typeface f = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
				
					scoreText.setTypeface(f);
					titleText.setTypeface(f);
					
					return convertView;
				}
			}	
}
