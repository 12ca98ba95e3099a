/*
 * Keeps every RulePref in one process-wide list, loaded from ruleprefs.json the first time get is
 * called. Lookups, adds and deletes work only on that list in memory. Nothing reaches the file
 * until saveList writes the whole list through RulePrefJSONSerializer.
 */
package com.tallavex.mdgfinal;

import android.content.Context;

import java.util.ArrayList;

public class RulePrefDB {

    /**
     * Static and shared by all callers, so changes made through any reference to this store are
     * seen everywhere.
     */
    public static ArrayList<RulePref> myRPDB;
    private Context myAppContext;
    public static final String filename = "ruleprefs.json";
    private RulePrefJSONSerializer rpSerializer;
    public static RulePrefDB smRulePrefs;

    private RulePrefDB(Context appContext) {
        myAppContext = appContext;
        rpSerializer = new RulePrefJSONSerializer(myAppContext, filename);

        // Any load error starts an empty list, and the next saveList then overwrites the file with
        // that list.
        try {
            myRPDB = rpSerializer.loadList();
        } catch (Exception e) {
            myRPDB = new ArrayList<RulePref>();
        }
    }

    public static RulePrefDB get(Context c) {
        if (smRulePrefs == null) {
            // The application context is stored, so the singleton does not hold on to the calling
            // activity.
            smRulePrefs = new RulePrefDB(c.getApplicationContext());
        }
        return smRulePrefs;
    }

    /**
     * Returns false instead of throwing when writing fails, leaving the in-memory list as it was.
     */
    public boolean saveList() {
        boolean success;
        try {
            rpSerializer.saveItems(myRPDB);
            success = true;
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * Collects the prefs for the rule id, then keeps the one whose user matches. If several match,
     * the last one in list order wins; if none match, the result is null.
     */
    public RulePref getRulePref(String userName, String ruleID) {
        RulePref rp = null;
        ArrayList<RulePref> ruleList = new ArrayList<RulePref>();
        for (int i = 0; i < myRPDB.size(); i++) {
            if (myRPDB.get(i).getMyRuleID().equals(ruleID)) {
                ruleList.add(myRPDB.get(i));
            }
        }

        if (ruleList.size() > 0) {
            for (int g = 0; g < ruleList.size(); g++) {
                if (ruleList.get(g).getMyUser().equals(userName)) {
                    rp = ruleList.get(g);
                }
            }
        }
        return rp;
    }


    /**
     * Returns the prefs where both the user name and the title id match, in stored order; the
     * result is empty when none match.
     */
    public ArrayList<RulePref> getPrefList(String username, String titlename) {
        ArrayList<RulePref> retList = new ArrayList<RulePref>();
        for (int i = 0; i < myRPDB.size(); i++) {
            if (myRPDB.get(i).getMyUser().equals(username) && myRPDB.get(i).getMyTitleID().equals(titlename)) {
                retList.add(myRPDB.get(i));
            }
        }
        return retList;
    }

    public void addRulePref(RulePref rp) {
        myRPDB.add(rp);
    }

    /**
     * Removal happens in memory only; call saveList to make it last.
     */
    public void deleteRulePref(String userName, String ruleID) {
        ArrayList<RulePref> ruleList = new ArrayList<RulePref>();
        for (int i = 0; i < myRPDB.size(); i++) {
            if (myRPDB.get(i).getMyRuleID().equals(ruleID) && myRPDB.get(i).getMyUser().equals(userName)) {
                myRPDB.remove(i);

            }
        }

    }


}
