/*
 * Holds one score entry, with its points, the owner's name and a date, and converts it to and from
 * a JSON object for scores.json.
 */
package com.tallavex.mdgfinal;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Score {
    private static final String JSON_MYSCORE = "myscore";
    private static final String JSON_MYUSER = "myuser";
    private static final String JSON_MYDATE = "mydate";
    private int myScore;
    private String myUser;
    private Date myDate;

    public Score() {
    }

    public Score(JSONObject json) throws JSONException {

        // The date is stored as milliseconds since the epoch and turned back into a Date here.
        if (json.has(JSON_MYDATE)) {
            long l = json.getLong(JSON_MYDATE);
            myDate = new Date(l);
        }
        if (json.has(JSON_MYUSER)) {
            myUser = json.getString(JSON_MYUSER);
        }
        if (json.has(JSON_MYSCORE)) {
            // A missing score key leaves myScore at 0.
            myScore = json.getInt(JSON_MYSCORE);
        }
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSON_MYSCORE, myScore);
        // myDate must be set before toJSON is called, because getTime is called on it directly.
        json.put(JSON_MYDATE, myDate.getTime());
        json.put(JSON_MYUSER, myUser);
        return json;
    }

    public int getMyScore() {
        return myScore;
    }

    public void setMyScore(int myScore) {
        this.myScore = myScore;
    }

    public Date getMyDate() {
        return myDate;
    }

    public void setMyDate(Date myDate) {
        this.myDate = myDate;
    }

    public String getMyUser() {
        return myUser;
    }

    public void setMyUser(String myUser) {
        this.myUser = myUser;
    }
}
