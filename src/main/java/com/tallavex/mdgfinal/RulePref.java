/*
 * Holds one per-user record that links a rule id to a title id, and converts it to and from a JSON
 * object for storage.
 */
package com.tallavex.mdgfinal;

import org.json.JSONException;
import org.json.JSONObject;

public class RulePref {
    private static final String JSON_MYTITLE = "myTITLE";
    private static final String JSON_MYUSER = "myuser";
    private static final String JSON_MYRULEID = "myRULEID";
    private String myUser;
    private String myTitleID;
    private String myRuleID;

    public RulePref() {}

    /**
     * Keys that are absent leave their field null, so a partial object still loads.
     */
    public RulePref(JSONObject json) throws JSONException {
        if (json.has(JSON_MYTITLE)) {
            myTitleID = json.getString(JSON_MYTITLE);
        }
        if (json.has(JSON_MYUSER)) {
            myUser = json.getString(JSON_MYUSER);
        }
        if (json.has(JSON_MYRULEID)) {
            myRuleID = json.getString(JSON_MYRULEID);
        }
    }

    /**
     * org.json drops a key whose value is null, so a null field is left out of the output and
     * reads back as null.
     */
    public JSONObject toJSON() throws JSONException {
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
