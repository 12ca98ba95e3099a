/*
 * Keeps one shared list of GTitle records, loaded from gtitles.json through GTitleJSONSerializer
 * when the singleton is first built and written back by saveList. The list is a static field, so
 * get must have run before the static addGTitle is called. getList returns a sorted, filtered
 * copy; the other lookups work on the stored list itself.
 */
package com.tallavex.mdgfinal;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class GTitleDB {
	
	
	int SUBMITVALUE = 2;
	int UNOFFICIALVALUE = 1;
	
	JSONParser jsonParser;
	private ProgressDialog pDialog;
	
	
	private GTitleJSONSerializer gSerializer;
	
    public static GTitleDB smGTitles;
    public static ArrayList<GTitle> myDB;
    private Context myAppContext;
    public static final String filename = "gtitles.json";
	
    
    /**
     * Called only from get, which passes the application context so the singleton does not hold on
     * to a single activity.
     */
    private GTitleDB (Context appContext) {
    	
    	jsonParser = new JSONParser(myAppContext);
    	
        myAppContext = appContext;
    	gSerializer = new GTitleJSONSerializer (myAppContext, filename);
    	
    	
    	try {
			myDB = gSerializer.loadList ();
			
		} catch (Exception e) { 
			// If loading fails for any reason, the app starts with an empty list and renames the
			// unreadable file to gtitles.json.bak, so a later save does not write over it.
			myDB = new ArrayList<GTitle>();
			myAppContext.getFileStreamPath(filename).renameTo(myAppContext.getFileStreamPath(filename + ".bak"));
			
		}
   
    }
    
    public static GTitleDB get(Context c) {
        if (smGTitles == null) {
            smGTitles = new GTitleDB(c.getApplicationContext());
        }
        return smGTitles;
    }
    
		/**
		 * Returns a new list ordered by title, keeping only entries whose media type lies in
		 * TopMenuActivity.KEY_STARTNUM..KEY_ENDNUM inclusive. For titles "B", null, "A" the null
		 * entry is dropped and the result is the "A" entry, then the "B" entry.
		 */
		public ArrayList<GTitle> getList() {
			
			ArrayList<GTitle> templist;
			
			for(int i=0; i<myDB.size(); i++){
				Log.d("GDBCHECK", String.valueOf(myDB.get(i).getMyTitle()));
			}
			
			if (myDB!=null && myDB.size()>0){
				ArrayList<String> tempnames = new ArrayList<String>();
				templist = new ArrayList<GTitle>();

				// drop untitled entries, collect the rest for sorting
				for(int i=0; i<myDB.size(); i++){
					if(myDB.get(i).getMyTitle() == null){
						Log.d("GDBCHECK", "REMOVE PING: " + myDB.get(i).getMyTitle());
						myDB.remove(i);
						// Stepping back re-reads index i, which now holds the element that shifted
						// down after the removal.
						i--;
					}else{
						tempnames.add(myDB.get(i).getMyTitle());
					}
				}
				
				Collections.sort(tempnames);
				
				
				for(int i=0; i<tempnames.size(); i++){
					String tstring = tempnames.get(i);
					
					for(int ii = 0; ii<myDB.size(); ii++){
						if(myDB.get(ii).getMyTitle()!= null && myDB.get(ii).getMyTitle().equals(tstring)){
						if(myDB.get(ii).getMyMedType()>=TopMenuActivity.KEY_STARTNUM
					    &&myDB.get(ii).getMyMedType()<=TopMenuActivity.KEY_ENDNUM){
							templist.add(myDB.get(ii));
						}
						}
					}
				}
				
			}else{
				templist = new ArrayList<GTitle>();
			}
			
			return templist;
		}
		
		


		
		public void removeTitle(UUID thisID) {
			
			for(int i = 0; i<myDB.size(); i++){
				if(myDB.get(i).getMyID().equals(thisID)){
					myDB.remove(i);
				}
			}
			
			
		}
		public GTitle getTitleById(UUID thisID) {
			
			for(GTitle e: myDB){
				if(e.getMyID().equals(thisID)){
					return e;
				}
			}
			return null;
		}
		
		public GTitle getTitle(int pos) {
			
			return myDB.get(pos);
		}

		public static void addGTitle (GTitle newTitle){
			myDB.add(newTitle);
		}
	
	
		/**
		 * Any exception from the serializer is turned into a false return instead of being thrown
		 * to the caller.
		 */
		public boolean saveList() {
			
			
			
			boolean success = true;
			try {
				gSerializer.saveItems(myDB);
			} catch (Exception e) {
				success = false;
			}
			return success;
		}

}
