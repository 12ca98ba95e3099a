/*
 * Keeps one in-memory list of GTitle records that is loaded from and saved to a JSON file in app
 * storage, and offers lookup, removal, filtered listing and genre-label helpers over it. Callers
 * obtain the shared instance through get, which loads the file once; the static list then serves
 * every later call. getList builds a title-sorted view filtered by media type, and saveList writes
 * the current list back through the serializer.
 */
package com.tallavex.mdgnetfr;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.UUID;

public class GTitleDB {
	/**
	 * Static and set only in the constructor, so addGTitle needs get to have run at least once.
	 */
	public static ArrayList<GTitle> myDB;
	public static GTitleDB smGTitles;
	public static final String filename = "gtitles.json";
	private ArrayList<String> medList;
	private Context myAppContext;
	private GTitleJSONSerializer gSerializer;
	/**
	 * Loads the saved list; if loading throws, it starts with an empty list and renames the
	 * existing file to filename plus ".bak", so the next save writes a new file while the old one
	 * is kept beside it.
	 */
	private GTitleDB(Context appContext){
		jsonParser = new JSONParser(myAppContext);
		myAppContext = appContext;
		 gSerializer = new GTitleJSONSerializer(myAppContext, filename);
		 try {
			 myDB = gSerializer.loadList();
			 }catch (Exception e) {
			 myDB = new ArrayList<GTitle>();
			 myAppContext.getFileStreamPath(filename).renameTo(myAppContext.getFileStreamPath(filename + ".bak"));
			 }
	}
	int SUBMITVALUE = 2;
	int UNOFFICIALVALUE = 1;
 JSONParser jsonParser;
	/**
	 * Lazily creates the single instance with the application context, so later calls return the
	 * same object whatever context they pass.
	 */
	public static GTitleDB get(Context c){
		if(smGTitles==null){
			smGTitles = new GTitleDB(c.getApplicationContext() );
		}
		return smGTitles;
	}
	/**
	 * Returns records ordered by title. Distinct titles are sorted, and for each one every record
	 * with that title is added if its media type lies in KEY_STARTNUM..KEY_ENDNUM or matches an
	 * entry of getAppendList. Example: titles "B","A","A" sort to A,A,B; the second A is skipped,
	 * so both "A" records go in once, then "B".
	 */
	public ArrayList<GTitle> getList(){
		for(int z=0; z<myDB.size(); z++){
			Log.d("GDBCHECK", String.valueOf(myDB.get(z).getMyTitle()));
		}
		ArrayList<GTitle> returnList; 
		if(myDB!=null&&myDB.size()>0){	
		ArrayList<String> tempStringList = new ArrayList<String>() ;
		 returnList = new ArrayList<GTitle>();
		for(int q=0; q<myDB.size(); q++){
			if(myDB.get(q).getMyTitle()!=null){
				tempStringList.add(myDB.get(q).getMyTitle());
			}else{
				// Records with a null title are also removed from the stored list, not just left
				// out of the result.
				myDB.remove(q);
			}
		}
		Collections.sort(tempStringList);
		String temp2;
		for(int i=0; i<tempStringList.size(); i++){
			temp2 = tempStringList.get(i);
			// Equal neighbours in the sorted list mark a repeated title whose records were already
			// added by the inner loop.
			if(i>0 && temp2.equals(tempStringList.get(i-1))) continue;
			for(int b=0;b<myDB.size(); b++){
				if(myDB.get(b).getMyTitle()!=null && myDB.get(b).getMyTitle().equals(temp2)){
					if(myDB.get(b).getMyMedType()>=TopMenuActivity.KEY_STARTNUM && myDB.get(b).getMyMedType()<=TopMenuActivity.KEY_ENDNUM){
						returnList.add(myDB.get(b));
					}else{
					// getAppendList returns a new empty list, so this loop adds nothing and only
					// the range check lets records through.
					ArrayList<Integer> appendList = getAppendList();
										for(int z = 0; z<appendList.size(); z++){
						
						int temp = appendList.get(z);
						
						if(myDB.get(b).getMyMedType()==temp){
							Log.d("medCheck", "ping 3");
							returnList.add(myDB.get(b));
							
						}
					}
					
				}
				}
			}
		}
		}else{
			returnList = new ArrayList<GTitle>();
		}
		return returnList; 
	}
	public void removeTitle(UUID myID){
		for(int i=0; i<myDB.size(); i++){
			if(myDB.get(i).getMyID().equals(myID)){
				myDB.remove(i);
			}
		}
	}
	/**
	 * Returns the first record with a matching ID, or null when none matches.
	 */
	public GTitle getTitleById(UUID myID){
		for(GTitle gt: myDB){
			if(gt.getMyID().equals(myID)){
				return gt;
			}
		}
		return null;
	}
	/**
	 * Indexes the stored list by position, not by ID; an index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public GTitle getTitle(int id){
		int thisid = id;
		return myDB.get(thisid);
	}
	public static void addGTitle(GTitle g){
		myDB.add(g);
	}
	/**
	 * Reports failure as false instead of passing the exception on, so callers must check the
	 * result.
	 */
	public boolean saveList(){
		try {
			gSerializer.saveItems(myDB);
			return true;

			} catch (Exception e) {
			return false;
			}
	}
	
	/**
	 * Maps a media-type index to its label by rebuilding the whole table on each call. Indices 0
	 * to 9 are debug labels and 10 is "Action", so getMedString(10) returns "Action". Labels
	 * repeat across groups: "Action" is also at 25 and 37. The table holds 116 entries, so an
	 * index past 115 throws.
	 */
	public String getMedString(int i){
		medList = new ArrayList<String>();
		medList.add("DEBUG0");
		medList.add("DEBUG1");
		medList.add("DEBUG2");
		medList.add("DEBUG3");
		medList.add("DEBUG4");
		medList.add("DEBUG5");
		medList.add("DEBUG6");
		medList.add("DEBUG7");
		medList.add("DEBUG8");
		medList.add("DEBUG9");
		medList.add("Action");
		medList.add("Anime");
		medList.add("Comedy");
		medList.add("Documentary");
		medList.add("Drama");
		medList.add("Foreign");
		medList.add("Horror");
		medList.add("Indy");
		medList.add("Kids/Family");
		medList.add("Musical");
		medList.add("Romance");
		medList.add("Sci Fi");
		medList.add("Sports");
		medList.add("Thriller");
		medList.add("Misc");
		medList.add("Action");
		medList.add("Anime");
		medList.add("Comedy");
		medList.add("Cooking");
		medList.add("Documentary");
		medList.add("Drama");
		medList.add("Horror");
		medList.add("Kids/Family");
		medList.add("Reality");
		medList.add("Romance");
		medList.add("Sci Fi");
		medList.add("Misc");
		medList.add("Action");
		medList.add("Adventure");
		medList.add("Fighting");
		medList.add("Platformer");
		medList.add("Shooter");
		medList.add("Puzzle");
		medList.add("Racing");
		medList.add("WRPG");
		medList.add("JRPG");
		medList.add("Simulation");
		medList.add("Sports");
		medList.add("Strategy");
		medList.add("Party");
		medList.add("Misc");
		medList.add("NBA");
		medList.add("NCAA");
		medList.add("Misc");
		medList.add("MLB");
		medList.add("NCAA");
		medList.add("Misc");
		medList.add("NHL");
		medList.add("AHL");
		medList.add("NCAA");
		medList.add("Misc");
		medList.add("NFL");
		medList.add("NCAA");
		medList.add("Misc");
		medList.add("Premiere League");
		medList.add("World Cup");
		medList.add("MLS");
		medList.add("Misc");
		medList.add("Tennis");
		medList.add("Golf");
		medList.add("Olympic Sports");
		medList.add("Rugby");
		medList.add("Cricket");
		medList.add("Field Hockey");
		medList.add("Stock Car");
		medList.add("Indy Car");
		medList.add("Horse & Dog");
		medList.add("Dirt Bike");
		medList.add("BMX");
		medList.add("Skating");
		medList.add("Snowboarding");
		medList.add("Skiing");
		medList.add("Classic Boardgames");
		medList.add("Card Games");
		medList.add("Role Playing Games (PNP)");
		medList.add("Strategy Games");
		medList.add("Dice Games");
		medList.add("Misc");
		medList.add("Tourist Traps");
		medList.add("Concerts");
		medList.add("Recreation");
		medList.add("Holidays");
		medList.add("Nighttime Recreation");
		medList.add("Conventions");
		medList.add("Fairs and Festivals");
		medList.add("Misc");
		medList.add("Websites");  
		medList.add("Streamers");
		medList.add("Happenings");
		medList.add("Articles");
		medList.add("Misc");
		medList.add("Graphic Novels");
		medList.add("Comics");
		medList.add("Manga");
		medList.add("Fiction Classics");
		medList.add("American Classics");
		medList.add("Historical Fiction");
		medList.add("Horror");
		medList.add("Short Stories");
		medList.add("Thrillers");
		medList.add("War Fiction");
		medList.add("Westerns");
		medList.add("Non Fiction");
		medList.add("Periodicals");
		medList.add("Misc");
		medList.add("Bowling");
		
		return medList.get(i);
		
	}
	public ArrayList<Integer> getAppendList(){
		ArrayList<Integer> appendList = new ArrayList<Integer>();

			return appendList;
		}

}
