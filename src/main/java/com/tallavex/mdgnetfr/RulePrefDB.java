/*
 * Keeps the app's rule preferences in one static list, loaded from ruleprefs.json on the first
 * call to get and written back only by saveList. Lookups and deletes match on user name plus rule
 * ID or title. addRulePref and deleteRulePref change memory only, so callers must call saveList
 * afterwards to persist them.
 */
package com.tallavex.mdgnetfr;

import android.content.Context;

import java.util.ArrayList;

public class RulePrefDB {
    public static RulePrefDB smRulePrefs;
    private Context myAppContext;
    public static final String filename = "ruleprefs.json";
    private RulePrefJSONSerializer rpSerializer;
    public static ArrayList<RulePref> myRPDB;

    /**
     * Any load failure, a malformed file included, starts from an empty list, and the next
     * saveList then replaces the file with that list.
     */
    private RulePrefDB(Context appContext){

        myAppContext = appContext;

        rpSerializer = new RulePrefJSONSerializer(myAppContext, filename);
        try{
            myRPDB = rpSerializer.loadList();
        }
        catch(Exception e){
            myRPDB = new ArrayList<RulePref>();
        }
    }

    /**
     * The long-lived instance stores the application context rather than the caller's context.
     */
    public static RulePrefDB get(Context c){
        if (smRulePrefs == null){
            smRulePrefs = new RulePrefDB(c.getApplicationContext());
        }
        return smRulePrefs;
    }

    public boolean saveList(){
        try{
            rpSerializer.saveItems(myRPDB);
            return true;
        }
        catch (Exception e){ return false; }
    }

    /**
     * Collects the entries with this rule ID, then picks the one for this user. With duplicates,
     * the last match in list order wins; null means there is no match.
     */
    public RulePref getRulePref(String userName, String ruleID){
        RulePref rp = null;
        ArrayList<RulePref> ruleList = new ArrayList<RulePref>();

        for(int i = 0; i < myRPDB.size(); i++){
            if(myRPDB.get(i).getMyRuleID().equals(ruleID)){
                ruleList.add(myRPDB.get(i));
            }
        }

        if(ruleList.size() > 0){
            for(int g = 0; g < ruleList.size(); g++){
                if(ruleList.get(g).getMyUser().equals(userName)){
                    rp = ruleList.get(g);
                }
            }
        }


        return rp;
    }

    public ArrayList<RulePref> getPrefList(String username, String titlename){
        ArrayList<RulePref> retList = new ArrayList<RulePref>();

        for(int i = 0; i < myRPDB.size(); i++){
            if(myRPDB.get(i).getMyUser().equals(username) && myRPDB.get(i).getMyTitleID().equals(titlename)){
                retList.add(myRPDB.get(i));
            }
        }

        return retList;
    }

    public void addRulePref(RulePref rp){
        myRPDB.add(rp);
    }

    public void deleteRulePref(String userName, String ruleID){
        ArrayList<RulePref> ruleList = new ArrayList<RulePref>();

        for(int i = 0; i < myRPDB.size(); i++){
            if(myRPDB.get(i).getMyRuleID().equals(ruleID) && myRPDB.get(i).getMyUser().equals(userName)){
                myRPDB.remove(i);
                // Steps back because removal shifts the next entry into slot i; without this, the
                // second of two adjacent matches would stay.
                i--;
            }
        }
    }
}
