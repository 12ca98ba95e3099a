/*
 * Holds one title record (UUID, text, owner, rule count, type number and two integer flags) and
 * converts it to and from a JSONObject. Unlike Drink, numbers are stored as JSON numbers. The ID,
 * rule count and type keys are required when loading, while the other keys fall back to defaults.
 */
package com.tallavex.mdgnetfr;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GTitle {
    private UUID myID;
    private String myTitle;
    private int isOfficial;
    private int myRuleNo;
    private int isMixable;
    private String myUser;
    private int myMedType;
    public static final String JSON_MYID = "thisID";
    public static final String JSON_MYTITLE = "ThisTitle";
    public static final String JSON_RULENO = "theserules";
    public static final String JSON_MEDTYPE = "medtype";
    public static final String JSON_OFFICIAL = "GOFFIFICAL";
    public static final String JSON_USER = "myuser";
    public static final String JSON_MIXABLE = "mixable";
    public int getIsOfficial() {
        return isOfficial;
    }

    public void setIsOfficial(int isOfficial) {
        this.isOfficial = isOfficial;
    }

    public int getIsMixable() {
        return isMixable;
    }

    public void setIsMixable(int isMixable) {
        this.isMixable = isMixable;
    }

    /**
     * Both flags start at 1; myMedType stays 0 and myUser null until set.
     */
    public GTitle(){
        myTitle = null;
        isOfficial = 1;
        myID = UUID.randomUUID();
        myRuleNo = 0;
        isMixable = 1;
    }
    public GTitle(JSONObject json) throws JSONException {
        // getString throws JSONException if the ID key is missing, so every saved title must carry
        // one.
        myID = UUID.fromString(json.getString(JSON_MYID));
        if (json.has(JSON_MYTITLE)) {
            myTitle = json.getString(JSON_MYTITLE);
        }
        // A missing flag falls back to 1, the same as the no-arg constructor.
        if (json.has(JSON_OFFICIAL)) {
            isOfficial = json.getInt(JSON_OFFICIAL);
        }else{
            isOfficial = 1;
        }
        if (json.has(JSON_MIXABLE)) {
            isMixable = json.getInt(JSON_MIXABLE);
        }else{
            isMixable = 1;
        }
        if (json.has(JSON_USER)){
            myUser = json.getString(JSON_USER);
        }

        // These have no has() check, so a missing rule count or type throws JSONException and the
        // title is not built.
        myRuleNo = json.getInt(JSON_RULENO);
        myMedType = json.getInt(JSON_MEDTYPE);
    }
    public JSONObject toJSON() throws JSONException{
        JSONObject json = new JSONObject();
        json.put(JSON_MYID, myID.toString());
        // A null title or user removes its key, and the has() checks in the constructor then leave
        // it null on load.
        json.put(JSON_MYTITLE, myTitle);
        json.put(JSON_RULENO, myRuleNo);
        json.put(JSON_MEDTYPE, myMedType);
        json.put(JSON_OFFICIAL, isOfficial);
        json.put(JSON_USER, myUser);
        json.put(JSON_MIXABLE, isMixable);
        return json;
    }

    public String getMyUser() {
        return myUser;
    }

    public void setMyUser(String myUser) {
        this.myUser = myUser;
    }

    public int getMyRuleNo() {
        return myRuleNo;
    }

    public void setMyRuleNo(int myRuleNo) {
        this.myRuleNo = myRuleNo;
    }

    public UUID getMyID() {
        return myID;
    }

    public void setMyID(UUID myID) {
        this.myID = myID;
    }

    public String getMyTitle() {
        return myTitle;
    }

    public void setMyTitle(String myTitle) {
        this.myTitle = myTitle;
    }

    public int getMyMedType() {
        return myMedType;
    }

    public void setMyMedType(int myMedType) {
        this.myMedType = myMedType;
    }
}
