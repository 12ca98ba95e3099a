/*
 * Holds one drink record (name, detail, owner, random UUID, integer type, official flag and a long
 * date) and converts it to and from a JSONObject. toJSON writes every number as a string and the
 * JSON constructor parses them back, so the two methods must stay in step on keys and formats.
 */
package com.tallavex.mdgnetfr;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Drink {
    private String dName;
    private String myUser;
    private String dDetail;
    private UUID myID;
    private int medtype;
    private int official;
    private long myDate;
    private final String JSON_ID = "myID";
    private final String JSON_NAME = "MYNAME";
    private final String JSON_DETAIL = "MYDETAIL";
    private final String JSON_MEDTYPE = "MYMEDTYPE";
    private final String JSON_OFFICIAL = "MYOFFICIAL";
    private final String JSON_USER = "MYUSER";
    private final String JSON_DATE = "MYDATE";
    /**
     * A new drink gets a random ID, type 1, official 1 and date 0; name, detail and owner stay
     * null until set.
     */
    public Drink(){
        dName = null;
        myUser = null;
        dDetail = null;
        myID = UUID.randomUUID();
        medtype = 1;
        official = 1;
        myDate = 0;
    }
    /**
     * Keys that are missing leave fields at Java defaults (null, 0), not at the no-arg
     * constructor's 1s; toJSON needs myID, so a record read without it cannot be written back.
     */
    public Drink(JSONObject json) throws JSONException{
        if (json.has(JSON_ID)){
            myID = UUID.fromString(json.getString(JSON_ID));
        }
        if (json.has(JSON_NAME)){
            dName = json.getString(JSON_NAME);
        }
        if (json.has(JSON_DETAIL)){
            dDetail = json.getString(JSON_DETAIL);
        }
        if (json.has(JSON_MEDTYPE)){
            // The type is stored as text such as "3"; non-numeric text throws
            // NumberFormatException rather than JSONException.
            medtype = Integer.valueOf(json.getString(JSON_MEDTYPE));
        }
        if (json.has(JSON_OFFICIAL)){
            official = Integer.valueOf(json.getString(JSON_OFFICIAL));
        }
        if (json.has(JSON_USER)){
            myUser = json.getString(JSON_USER);
        }
        if (json.has(JSON_DATE)){
            myDate = Long.parseLong(json.getString(JSON_DATE));
        }
    }
    public JSONObject toJSON() throws JSONException{
        JSONObject json = new JSONObject();
        json.put(JSON_ID, myID.toString());
        // org.json drops a key whose value is null, so a null name, detail or user is simply
        // absent, and the has() checks on load leave it null again.
        json.put(JSON_NAME, dName);
        json.put(JSON_DETAIL, dDetail);
        json.put(JSON_MEDTYPE, String.valueOf(medtype));
        json.put(JSON_OFFICIAL, String.valueOf(official));
        json.put(JSON_USER, myUser);
        json.put(JSON_DATE, String.valueOf(myDate));
        return json;
    }

    public long getMyDate() {
        return myDate;
    }

    public void setMyDate(long myDate) {
        this.myDate = myDate;
    }

    public String getMyUser() {
        return myUser;
    }

    public void setMyUser(String myUser) {
        this.myUser = myUser;
    }

    public UUID getMyID() {
        return myID;
    }

    public void setMyID(UUID myID) {
        this.myID = myID;
    }

    public String getdName() {
        return dName;
    }

    public void setdName(String dName) {
        this.dName = dName;
    }

    public String getdDetail() {
        return dDetail;
    }

    public void setdDetail(String dDetail) {
        this.dDetail = dDetail;
    }

    public int getMedtype() {
        return medtype;
    }

    public void setMedtype(int medtype) {
        this.medtype = medtype;
    }

    public int getOfficial() {
        return official;
    }

    public void setOfficial(int official) {
        this.official = official;
    }
}
