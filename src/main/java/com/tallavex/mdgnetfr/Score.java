/*
 * One score entry with its value, date and user, converted to and from a JSONObject. The date is
 * stored as epoch milliseconds and rebuilt as a Date on load.
 */
package com.tallavex.mdgnetfr;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Score {
    private int myScore;
    private Date myDate;
    private String myUser;

    /**
     * Key names as stored in scores.json; renaming any of them loses that field from existing
     * saves.
     */
    private static final String JSON_MYSCORE = "myscore";
    private static final String JSON_MYDATE = "mydate";
    private static final String JSON_MYUSER = "myuser";

    public Score(){

    }

    /**
     * An absent key leaves the score at 0, or the user or date null.
     */
    public Score(JSONObject json) throws JSONException{

        if(json.has(JSON_MYDATE)){
            long l = json.getLong(JSON_MYDATE);
            myDate = new Date((l));
        }

        if(json.has(JSON_MYUSER)){
            myUser = json.getString(JSON_MYUSER);
        }

        if(json.has(JSON_MYSCORE)){
            myScore = json.getInt(JSON_MYSCORE);
        }
    }

    public JSONObject toJSON() throws JSONException{
        JSONObject json = new JSONObject();
        json.put(JSON_MYSCORE, myScore);
        // getTime gives milliseconds since the epoch, the same long that the JSON constructor
        // passes to new Date.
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
