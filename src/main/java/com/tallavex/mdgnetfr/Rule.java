/*
 * A single rule tied to a game by a reference id string, with title, detail, frequency, a media
 * type, a status code and an owning user name. It is built from and written to a JSONObject with
 * the keys below; RuleJSONSerializer uses both directions to load and save the list, and RuleDB
 * matches rules by myID and groups them by myRefId.
 */
package com.tallavex.mdgnetfr;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Rule {
    private String myTitle;
    private String myDetail;
    private String myRefId;
    private String myUser;
    private UUID myID;
    private int myFreq;
    private int myMedType;
    /**
     * Status code; RulePagerActivity treats the values 1 and 2 differently. Defaults to 1 when
     * absent from JSON and in the refID constructor.
     */
    private int isOfficial;

    //JSON keys

    private static final String JSON_TITLE="mytitle";
    private static final String JSON_DETAIL="mydetail";
    private static final String JSON_REFID="MYREFID";
    private static final String JSON_MYID="MYREALID";
    private static final String JSON_MYFREQ="MYFREQUENCY";
    private static final String JSON_MEDTYPE="mymedtype";
    private static final String JSON_OFFICIAL="official";
    private static final String JSON_MYUSER="MYUSER";

    /**
     * Only the id and frequency keys are required: getString and getInt throw JSONException when
     * they are absent, which fails the whole load. Other missing fields stay null or 0, except the
     * status, which becomes 1.
     */
    public Rule(JSONObject json) throws JSONException {
        myID = UUID.fromString(json.getString(JSON_MYID));
        if(json.has(JSON_TITLE))
            myTitle=json.getString(JSON_TITLE);
        if(json.has(JSON_DETAIL))
            myDetail=json.getString(JSON_DETAIL);
        if(json.has(JSON_MEDTYPE))
            myMedType=json.getInt(JSON_MEDTYPE);
        if(json.has(JSON_REFID))
            myRefId=json.getString(JSON_REFID);
        if(json.has(JSON_OFFICIAL))
            isOfficial=json.getInt(JSON_OFFICIAL);
        else
            isOfficial=1;
        if(json.has(JSON_MYUSER))
            myUser=json.getString(JSON_MYUSER);
        myFreq=json.getInt(JSON_MYFREQ);
    }

    /**
     * Writes every field; org.json's put with a null value removes the key, so a null title,
     * detail, ref id or user is left out and reads back as null.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json=new JSONObject();
        json.put(JSON_MYID,myID.toString());
        json.put(JSON_TITLE,myTitle);
        json.put(JSON_MYFREQ,myFreq);
        json.put(JSON_DETAIL,myDetail);
        json.put(JSON_MEDTYPE,myMedType);
        json.put(JSON_OFFICIAL,isOfficial);
        json.put(JSON_REFID,myRefId);
        json.put(JSON_MYUSER,myUser);
        return json;
    }

    /**
     * Creates a new rule for the game whose id string is refID, with a fresh random id; title and
     * user stay null until set.
     */
    public Rule (String refID){
        myRefId=refID.toString();
        myID = UUID.randomUUID();
        myDetail=null;
        myFreq=0;
        isOfficial=1;
    }

    public int getIsOfficial() {
        return isOfficial;
    }

    public void setIsOfficial(int isOfficial) {
        this.isOfficial = isOfficial;
    }

    public String getMyUser() {
        return myUser;
    }

    public void setMyUser(String myUser) {
        this.myUser = myUser;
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

    public String getMyDetail() {
        return myDetail;
    }

    public void setMyDetail(String myDetail) {
        this.myDetail = myDetail;
    }

    public String getMyRefId() {
        return myRefId;
    }

    public void setMyRefId(String myRefId) {
        this.myRefId = myRefId;
    }

    public int getMyFreq() {
        return myFreq;
    }

    public void setMyFreq(int myFreq) {
        this.myFreq = myFreq;
    }

    public UUID getMyID() {
        return myID;
    }

    public int getMyMedType() {
        return myMedType;
    }

    public void setMyMedType(int myMedType) {
        this.myMedType = myMedType;
    }
}
