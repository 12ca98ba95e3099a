/*
 * Snapshot of a game in progress: board size, points, player name, title and four lists of string
 * IDs, converted to and from a JSONObject for SSJSONSerializer. Each list is stored as one string
 * with its items joined by single spaces. The JSON constructor splits each string back on runs of
 * spaces. Items therefore must not contain spaces, or they come back as several items.
 */
package com.tallavex.mdgnetfr;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveState {
    private int sBoardSize;
    private long sPoints;
    private ArrayList<String> sRuleIDs;
    private String sSName;
    private ArrayList<String> sStateList;
    private ArrayList<String> sTroidList;
    private String sTitleName;
    private ArrayList<String> sUsedRules;



    /**
     * These keys must match those already written to ss.json. sPoints is stored under mydate, the
     * player name under myuser, and sUsedRules under sExcludeList.
     */
    private static final String JSON_BOARDSIZE = "sboardsize";
    private static final String JSON_SPOINTS = "mydate";
    private static final String JSON_SNAME = "myuser";
    private static final String JSON_SRULELIST = "smyBOARDRULES";
    private static final String JSON_SSTATELIST = "myStateList";
    private static final String JSON_TROIDLIST = "myTroidList";
    private static final String JSON_STITLENAME = "myTITLE";
    private static final String JSON_SEXCLUDELIST = "sExcludeList";


    /**
     * Starts with zero board size and points and four empty lists, so toJSON works at once; name
     * and title stay null until set.
     */
    public SaveState(){
        sBoardSize = 0;
        sPoints = 0;

        sRuleIDs = new ArrayList<String>();
        sUsedRules = new ArrayList<String>();
        sStateList = new ArrayList<String>();
        sTroidList = new ArrayList<String>();
    }

    /**
     * Scalar fields whose keys are absent keep their defaults, 0 or null. The four list strings
     * are read first and only then split by the config methods.
     */
    public SaveState(JSONObject json) throws JSONException {

        String tempRuleList = null;
        String tempExcludeList = null;
        String tempStateList = null;
        String tempTroidList = null;

        if(json.has(JSON_BOARDSIZE)){
            sBoardSize = json.getInt(JSON_BOARDSIZE);
        }

        if(json.has(JSON_SPOINTS)){
            sPoints = json.getLong(JSON_SPOINTS);
        }

        if(json.has(JSON_SNAME)){
            sSName = json.getString(JSON_SNAME);
        }

        if(json.has(JSON_STITLENAME)){
            sTitleName = json.getString(JSON_STITLENAME);
        }

        if(json.has(JSON_SRULELIST)){
            tempRuleList = json.getString(JSON_SRULELIST);
        }

        if(json.has(JSON_SEXCLUDELIST)){
            tempExcludeList = json.getString(JSON_SEXCLUDELIST);
        }

        if(json.has(JSON_SSTATELIST)){
            tempStateList = json.getString(JSON_SSTATELIST);
        }

        if(json.has(JSON_TROIDLIST)){
            tempTroidList = json.getString(JSON_TROIDLIST);
        }
        // Each config call replaces its list outright with a new ArrayList built from its string.
        Log.d("LoadCheck", "Ping 1");
        configRuleList(tempRuleList);
        Log.d("LoadCheck", "Ping 2");
        configExcludeList(tempExcludeList);
        Log.d("LoadCheck", "Ping 3");
        configStateList(tempStateList);
        Log.d("LoadCheck", "Ping 4");
        configTroidList(tempTroidList);
        Log.d("LoadCheck", "Ping 5");

    }

    /**
     * Splits on one or more spaces, so "r1  r2 r3" gives [r1, r2, r3]. Unlike configExcludeList,
     * it keeps empty tokens, so an empty saved string reads back as a one-element list holding "".
     */
    private void configRuleList(String ruleList) {
        String text = ruleList;
        String delims = "[ ]+";
        String[] tokens = text.split(delims);
        sRuleIDs = new ArrayList<String>();
        for(int i = 0; i < tokens.length; i++){
            sRuleIDs.add(tokens[i]);
        }
    }

    /**
     * Same splitting as configRuleList, filling sUsedRules, except that empty tokens are skipped,
     * so a list saved empty reads back empty.
     */
    private void configExcludeList(String exList) {
        String text = exList;
        String delims = "[ ]+";
        String[] tokens = text.split(delims);
        sUsedRules = new ArrayList<String>();
        for(int i = 0; i < tokens.length; i++){
            if(!tokens[i].isEmpty()){
                sUsedRules.add(tokens[i]);
            }
        }
    }

    /**
     * Same splitting as configRuleList, into sStateList; an empty string also yields one empty
     * item here.
     */
    private void configStateList(String stateList) {
        String text = stateList;
        String delims = "[ ]+";
        String[] tokens = text.split(delims);
        sStateList = new ArrayList<String>();
        for(int i = 0; i < tokens.length; i++){
            sStateList.add(tokens[i]);
        }
    }

    /**
     * Same splitting again, into sTroidList, keeping empty tokens as well.
     */
    private void configTroidList(String troidList) {
        String text = troidList;
        String delims = "[ ]+";
        String[] tokens = text.split(delims);
        sTroidList = new ArrayList<String>();
        for(int i = 0; i < tokens.length; i++){
            sTroidList.add(tokens[i]);
        }
    }


    /**
     * Scalars are put directly; org.json drops a key put with null, so a null name or title is
     * left out and reads back null.
     */
    public JSONObject toJSON() throws JSONException{

        JSONObject json = new JSONObject();
        String tempRuleIDs = new String();
        String tempUsedRules = new String();
        String tempStateList = new String();
        String sTroidListv = new String();

        json.put(JSON_BOARDSIZE, sBoardSize);
        json.put(JSON_SNAME, sSName);
        json.put(JSON_SPOINTS, sPoints);
        json.put(JSON_STITLENAME, sTitleName);

        // Joins with single spaces and no trailing separator: [a, b, c] becomes "a b c", and an
        // empty list stays the empty string. The next three loops do the same for the other lists.
        for(int i = 0; i < sRuleIDs.size(); i++){
            if(i != 0){
                tempRuleIDs = tempRuleIDs + " " + sRuleIDs.get(i);
            }
            else{
                tempRuleIDs = sRuleIDs.get(i);
            }
        }

        for(int i = 0; i < sUsedRules.size(); i++){
            if(i != 0){
                tempUsedRules = tempUsedRules + " " + sUsedRules.get(i);
            }
            else{
                tempUsedRules = sUsedRules.get(i);
            }
        }

        for(int i = 0; i < sStateList.size(); i++){
            if(i != 0){
                tempStateList = tempStateList + " " + sStateList.get(i);
            }
            else{
                tempStateList = sStateList.get(i);
            }
        }

        for(int i = 0; i < sTroidList.size(); i++){
            if(i != 0){
                sTroidListv = sTroidListv + " " + sTroidList.get(i);
            }
            else{
                sTroidListv = sTroidList.get(i);
            }
        }

        json.put(JSON_SRULELIST, tempRuleIDs);
        json.put(JSON_SEXCLUDELIST, tempUsedRules);
        json.put(JSON_SSTATELIST, tempStateList);
        json.put(JSON_TROIDLIST, sTroidListv);

        return json;
    }

    public int getsBoardSize() {
        return sBoardSize;
    }

    public void setsBoardSize(int sBoardSize) {
        this.sBoardSize = sBoardSize;
    }

    public long getsPoints() {
        return sPoints;
    }

    public void setsPoints(long sPoints) {
        this.sPoints = sPoints;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up in the next toJSON.
     */
    public ArrayList<String> getsRuleIDs() {
        return sRuleIDs;
    }

    /**
     * Keeps the caller's list rather than a copy, so later changes the caller makes also reach
     * this state.
     */
    public void setsRuleIDs(ArrayList<String> sRuleIDs) {
        this.sRuleIDs = sRuleIDs;
    }

    public String getsSName() {
        return sSName;
    }

    public void setsSName(String sSName) {
        this.sSName = sSName;
    }

    public ArrayList<String> getsStateList() {
        return sStateList;
    }

    public void setsStateList(ArrayList<String> sStateList) {
        this.sStateList = sStateList;
    }

    public String getsTitleName() {
        return sTitleName;
    }

    public void setsTitleName(String sTitleName) {
        this.sTitleName = sTitleName;
    }

    public ArrayList<String> getsTroidList() {
        return sTroidList;
    }

    public void setsTroidList(ArrayList<String> sTroidList) {
        this.sTroidList = sTroidList;
    }

    public ArrayList<String> getsUsedRules() {
        return sUsedRules;
    }

    public void setsUsedRules(ArrayList<String> sUsedRules) {
        this.sUsedRules = sUsedRules;
    }
}
