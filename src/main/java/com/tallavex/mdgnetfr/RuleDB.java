/*
 * Keeps every rule in memory in the static list myRuleDB, loaded once from the private file
 * ruledeebs.json. get creates the single instance with the application context on first call, and
 * the static methods work on that same list, so get must have run before them. Changes stay in
 * memory until saveList writes the whole list back through RuleJSONSerializer.
 */
package com.tallavex.mdgnetfr;

import android.content.Context;

import java.util.ArrayList;
import java.util.UUID;

public class RuleDB {
    /**
     * Static and shared by every caller, including the static methods below.
     */
    public static ArrayList<Rule> myRuleDB;
    private Context myAppContext;
    public static final String filename="ruledeebs.json";
    private RuleJSONSerializer rSerializer;

    public static RuleDB smRules;

    private RuleDB(Context appContext){
        myAppContext=appContext;
        rSerializer=new RuleJSONSerializer(myAppContext,filename);
        // Any load failure, including a malformed file, starts with an empty list; a later
        // saveList then replaces the file with that list.
        try{
            myRuleDB=rSerializer.loadList();
        }catch(Exception e){
            myRuleDB=new ArrayList<Rule>();
        }
    }

    public static RuleDB get(Context c){
        if(smRules==null) {
            smRules = new RuleDB(c.getApplicationContext());
        }
        return smRules;
    }

    /**
     * Parses each rule's ref id as a UUID before comparing, so a ref id that is not a UUID string
     * makes fromString throw. The result is a new list holding the same Rule objects, so edits to
     * them change the store.
     */
    public ArrayList<Rule> getRuleList(UUID refID){
        ArrayList<Rule> workingList= new ArrayList<>();
        for(int b=0;b< myRuleDB.size();b++){
            UUID u= UUID.fromString(myRuleDB.get(b).getMyRefId());
            if(u.equals(refID))
                workingList.add(myRuleDB.get(b));
        }
        return workingList;
    }

    /**
     * Copies every field of r onto each stored rule with the same id; if none matches, r itself is
     * added. workList only records whether a match was found.
     */
    public void updateRule(Rule r){
        ArrayList<Rule> workList=new ArrayList<>();
        workList.add(r);
        for(int i=0;i<myRuleDB.size();i++){
            if(myRuleDB.get(i).getMyID().equals(r.getMyID())){
                myRuleDB.get(i).setMyTitle(r.getMyTitle());
                myRuleDB.get(i).setMyMedType(r.getMyMedType());
                myRuleDB.get(i).setIsOfficial(r.getIsOfficial());
                myRuleDB.get(i).setMyDetail(r.getMyDetail());
                myRuleDB.get(i).setMyFreq(r.getMyFreq());
                myRuleDB.get(i).setMyRefId(r.getMyRefId());
                myRuleDB.get(i).setMyUser(r.getMyUser());
                workList.remove(r);
            }
        }
        if(workList.size()>0)
            myRuleDB.add(r);
    }

    /**
     * Compares ref ids as strings here, unlike getRuleList which parses them.
     */
    public static void removeRuleList(UUID refID){
        for(int i=0;i< myRuleDB.size();i++){
            if(myRuleDB.get(i).getMyRefId().equals(refID.toString())) {
                myRuleDB.remove(i);
                // stay on this index, the next rule has shifted into it
                i--;
            }
        }
    }

    public void removeRule(UUID thisID){
        for(int i=0;i< myRuleDB.size();i++){
            if(myRuleDB.get(i).getMyID().equals(thisID))
                myRuleDB.remove(i);
        }
    }

    public static void addRule(Rule r){
        myRuleDB.add(r);
    }

    public static Rule getRule(UUID u){
        for(Rule r: myRuleDB){
            if(r.getMyID().equals(u))
                return r;
        }
        return null;
    }

    /**
     * Returns the first rule whose title equals rn exactly, with case, or null.
     */
    public static Rule getRuleByName(String rn){
        for(Rule r: myRuleDB){
            if(r.getMyTitle().equals(rn))
                return r;
        }
        return null;
    }

    /**
     * Returns false instead of throwing when converting or writing fails.
     */
    public boolean saveList(){
        try{
            rSerializer.saveItems(myRuleDB);
            return true;
        }catch(Exception e){
            return false;
        }
    }
}
