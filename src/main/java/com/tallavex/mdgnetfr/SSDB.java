/*
 * Keeps the saved game state as a list that normally holds a single SaveState, loaded from ss.json
 * on the first call to get and written back by saveList. updateSS replaces the list with one state
 * and saves it. getSaveState and checkSaveState look only at the first entry. clearSaveState
 * empties the list and saves the empty array.
 */
package com.tallavex.mdgnetfr;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class SSDB {
    public static SSDB smSaveState;
    private Context myAppContext;
    private SSJSONSerializer ssJSONSeralizer;
    public static final String filename = "ss.json";
    public ArrayList<SaveState> mySaveStatesDB;

    /**
     * A missing or unreadable file gives an empty list, which checkSaveState reports as no saved
     * game.
     */
    private SSDB(Context appContext){

        myAppContext = appContext;

        ssJSONSeralizer = new SSJSONSerializer(myAppContext, filename);
        try{
            mySaveStatesDB = ssJSONSeralizer.loadList();
        }
        catch(Exception e){
            mySaveStatesDB = new ArrayList<SaveState>();
        }
    }

    public static SSDB get(Context c){
        if (smSaveState == null){
            smSaveState = new SSDB(c.getApplicationContext());
        }
        return smSaveState;
    }

    /**
     * Logs the first state's fields and list sizes, then writes the whole list; any exception in
     * the call is turned into a false result.
     */
    public boolean saveList(){
        try{
            if(mySaveStatesDB.size() > 0){
                SaveState s = mySaveStatesDB.get(0);
                Log.d("SaveCheck", " PING1 IDListSize " + String.valueOf(s.getsRuleIDs().size()) + " IDSTATESIZE " + String.valueOf(s.getsStateList().size())
                        + " DeleteListSize " + String.valueOf(s.getsUsedRules().size()) + " TroidListSize" + String.valueOf(s.getsTroidList().size())
                        + " TitleName" + s.getsTitleName() + " Username " + s.getsSName() + " points " + String.valueOf(s.getsPoints()) + " Boardsize " + String.valueOf(s.getsBoardSize()));
            }
            else{
                Log.d("SaveCheck", "PING1 SaveState Null");
            }
            ssJSONSeralizer.saveItems(mySaveStatesDB);
            return true;
        }
        catch (Exception e){ return false; }
    }

    public boolean checkSaveState(){
        if(mySaveStatesDB.size() > 0){
            return true;
        }
        else{
            return false;
        }
    }

    public SaveState getSaveState(){

        if(mySaveStatesDB.size() > 0){
            return mySaveStatesDB.get(0);
        }
        else{
            return null;
        }
    }

    public void updateSS(SaveState st){
        mySaveStatesDB = new ArrayList<SaveState>();
        mySaveStatesDB.add(st);
        saveList();
    }

    public void clearSaveState(Context c){
        // Removing at i shifts later entries down, so each for pass skips every other one; the
        // outer while repeats passes until the list is empty.
        while(mySaveStatesDB.size() > 0){
            for(int i = 0; i < mySaveStatesDB.size(); i++){
                mySaveStatesDB.remove(i);
            }
        }
        saveList();
    }


}
