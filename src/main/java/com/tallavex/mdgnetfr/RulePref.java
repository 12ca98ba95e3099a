/*
 * Holds one rule preference, keyed by user, title and rule ID, and converts it to and from a
 * JSONObject. RulePrefJSONSerializer uses these two conversions to store the list that RulePrefDB
 * keeps.
 */
package com.tallavex.mdgnetfr;

import org.json.JSONException;
import org.json.JSONObject;

public class RulePref {
    private String myUser;
    private String myTitleID;
    private String myRuleID;

    private static final String JSON_MYTITLE = "myTITLE";
    private static final String JSON_MYUSER = "myuser";
    private static final String JSON_MYRULEID = "myRULEID";

    public RulePref(){ }

    /**
     * A key absent from the object leaves its field null, so a preference saved with a null field
     * reads back the same way.
     */
    public RulePref(JSONObject json) throws JSONException{
        if(json.has(JSON_MYTITLE)){
            myTitleID = json.getString(JSON_MYTITLE);
        }
        if(json.has(JSON_MYUSER)){
            myUser = json.getString(JSON_MYUSER);
        }
        if(json.has(JSON_MYRULEID)){
            myRuleID = json.getString(JSON_MYRULEID);
        }
    }

    /**
     * org.json drops a key whose value is null, so any unset field is simply left out of the
     * output.
     */
    public JSONObject toJSON() throws JSONException{
        JSONObject json = new JSONObject();
        json.put(JSON_MYTITLE, myTitleID);
        json.put(JSON_MYRULEID, myRuleID);
        json.put(JSON_MYUSER, myUser);
        return json;
    }




    public String getMyUser() {
        return myUser;
    }

    public void setMyUser(String myUser) {
        this.myUser = myUser;
    }

    public String getMyTitleID() {
        return myTitleID;
    }

    public void setMyTitleID(String myTitleID) {
        this.myTitleID = myTitleID;
    }

    public String getMyRuleID() {
        return myRuleID;
    }

    public void setMyRuleID(String myRuleID) {
        this.myRuleID = myRuleID;
    }
}
