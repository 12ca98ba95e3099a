/*
 * Keeps every user's scores in one static list, loaded from scores.json on the first call to get.
 * addScore only changes memory, so it needs a later saveList to persist. getUserScores is the only
 * path that reorders and prunes the shared list, and it saves on its own when it prunes.
 */
package com.tallavex.mdgnetfr;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ScoreDB {


    public static ScoreDB smScored;
    private Context myAppContext;
    public static final String filename = "scores.json";
    private ScoreJSONSerializer sSerializer;
    public static ArrayList<Score> mySDB;

    /**
     * Any load error starts from an empty list, which the next save writes over the file.
     */
    private ScoreDB(Context appContext){

        myAppContext = appContext;


        sSerializer = new ScoreJSONSerializer(myAppContext, filename);
        try{
            mySDB = sSerializer.loadList();
        }
        catch(Exception e){
            mySDB = new ArrayList<Score>();
        }

    }

    public static ScoreDB get(Context c){
        if (smScored == null){
            smScored = new ScoreDB(c.getApplicationContext());
        }
        return smScored;
    }



    public boolean saveList(){
        try{
            sSerializer.saveItems(mySDB);
            return true;
        }
        catch (Exception e){ return false; }
    }

    /**
     * Sorts the stored list in place, highest first, and returns thisUser's scores. With 12 of
     * them, only the top 10 are kept and saved, and the user's lowest two are lost from the file.
     */
    public ArrayList<Score> getUserScores(String thisUser){
        ArrayList<Score> returnList = new ArrayList<Score>();

        // Sorting the shared list first means userList, built in list order, comes out best first.
        if(mySDB.size() > 0){
            Collections.sort(mySDB, new SortBasedOnScore());
        }

        ArrayList<Score> userList = new ArrayList<Score>();
        for(Score s : mySDB){
            if(thisUser.equals(s.getMyUser())) userList.add(s);
        }

        // keep only this user's ten best scores
        if(userList.size() > 10){
            for(int i = 0; i < 10; i++){
                returnList.add(userList.get(i));
            }

            // Score does not override equals, so removeAll drops these exact objects from the
            // shared list and no other entries with equal values.
            mySDB.removeAll(userList.subList(10, userList.size()));
            userList = returnList;
            saveList();
        }

        return userList;
    }

    public void addScore(Score s){
        mySDB.add(s);
    }

    public class SortBasedOnScore implements Comparator{
        @Override
        public int compare(Object a, Object b){
            Score r1 = (Score) a;
            Score r2 = (Score) b;
            // Gives descending order: for scores 50 and 80, compare(50, 80) returns 30, which is
            // positive, so 80 sorts first.
            return r2.getMyScore() - r1.getMyScore();
        }
    }
}
