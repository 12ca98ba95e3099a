/*
 * Keeps all Score entries in one process-wide list, loaded from scores.json the first time get is
 * called and written back whole by saveList. getUserScores sorts that shared list highest first,
 * pulls out one user's entries, and trims that user to a top ten. When it trims, it also saves
 * right away. Adding a score changes only memory until saveList or a trimming call to
 * getUserScores.
 */
package com.tallavex.mdgfinal;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ScoreDB {

    /**
     * Static and shared by every caller; getUserScores reorders and trims it in place.
     */
    public static ArrayList<Score> mySDB;
    private Context myAppContext;
    public static final String filename = "scores.json";
    private ScoreJSONSerializer sSerializer;
    public static ScoreDB smScored;

    private ScoreDB(Context appContext) {
        myAppContext = appContext;
        sSerializer = new ScoreJSONSerializer(myAppContext, "scores.json");
        try {
            Log.d("SERIALCHECK", "PING 1");
            mySDB = sSerializer.loadList();
        } catch (Exception e) {
            // A load failure is logged and replaced by an empty list, which the next save writes
            // over the file.
            Log.d("SERIALCHECK", e.toString());            mySDB = new ArrayList<Score>();
        }
    }

    public static ScoreDB get(Context c) {
        if (smScored == null)
            smScored = new ScoreDB(c.getApplicationContext());
        return smScored;
    }

    public boolean saveList() {
        Log.d("SERIALCHECK", "PING 3");
        boolean success;
        try {
            Log.d("SERIALCHECK", "PING 4");
            sSerializer.saveItems(mySDB);
            success = true;
        } catch (Exception e) {
            Log.d("SERIALCHECK", "PING 5");
            success = false;
        }
        return success;
    }

    /**
     * Sorts the shared list highest first and returns thisUser's scores from it.
     */
    public ArrayList<Score> getUserScores(String thisUser) {
        ArrayList<Score> returnList = new ArrayList<Score>();
        if (mySDB.size() > 0)
            Collections.sort(mySDB, new SortBasedOnScore());
        ArrayList<Score> userList = new ArrayList<Score>();
        for (Score s : mySDB) {
            // Scores whose user is null never match, because the comparison is called on thisUser.
            if (thisUser.equals(s.getMyUser())) userList.add(s);
        }
        // Keeps only this user's top 10 and rewrites the file. For example, with 12 of their scores
        // their 2 lowest are lost from memory and from disk.
        if (userList.size() > 10) {
            for (int i = 0; i < 10; i++) {
                returnList.add(userList.get(i));
            }
            mySDB.removeAll(userList.subList(10, userList.size()));
            // When trimming happens, the caller gets the trimmed top ten list instead of all of
            // the user's scores.
            userList = returnList;
            saveList();
        }
        return userList;
    }

    /**
     * Memory only; call saveList to write the new score to disk.
     */
    public void addScore(Score s) {
        mySDB.add(s);
    }

    public class SortBasedOnScore implements Comparator {
        public int compare(Object o1, Object o2) {
            Score r1 = (Score) o1;
            Score r2 = (Score) o2;
            // Sorts highest first: with r1 at 50 and r2 at 80 the result is 30, which is positive,
            // so r2 comes first.
            return r2.getMyScore() - r1.getMyScore();
        }
    }



}
