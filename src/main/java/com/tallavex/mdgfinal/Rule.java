/*
 * A rule that belongs to a game title, linked through myRefId, which holds the title's UUID as a
 * string. It converts to and from a JSONObject under fixed keys, and RuleJSONSerializer uses these
 * conversions to read and write the rule file. RuleDB copies fields between instances with the
 * setters.
 */
package com.tallavex.mdgfinal;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Rule {
	/**
	 * These key strings are the names stored on disk; renaming one makes rules saved earlier load
	 * without that field.
	 */
	private static final String JSON_MYID = "MYREALID";
	private static final String JSON_REFID = "MYREFID";
	private static final String JSON_MYFREQ = "MYFREQUENCY";
	private static final String JSON_TITLE = "mytitle";
	private static final String JSON_DETAIL = "mydetail";
	private static final String JSON_MEDTYPE = "mymedtype";
	private static final String JSON_OFFICIAL = "official";
	private static final String JSON_MYUSER = "MYUSER";
	private String myUser;
	private int isOfficial;
	private UUID myID;
	private String myTitle;
	private String myDetail;
	private String myRefId;
	private int myFreq;
	private int myMedType;

	/**
	 * Only MYREALID and MYFREQUENCY are required, and a missing one makes getString or getInt
	 * throw JSONException. A missing "official" defaults to 1, and other missing keys leave the
	 * field null or 0.
	 */
	public Rule(JSONObject json) throws JSONException{
		
		myID = UUID.fromString(json.getString(JSON_MYID));
		
		if(json.has("mytitle")){
			myTitle = json.getString(JSON_TITLE);
		}
		if(json.has("mydetail"))
			myDetail = json.getString(JSON_DETAIL);
		if(json.has("mymedtype"))
			myMedType = json.getInt(JSON_MEDTYPE);
		
		if(json.has("MYREFID"))
			myRefId = json.getString(JSON_REFID);
		
		if (json.has("official"))
			isOfficial = json.getInt(JSON_OFFICIAL);
		else isOfficial=1;

		if(json.has("MYUSER"))
			myUser = json.getString(JSON_MYUSER);

		myFreq = json.getInt(JSON_MYFREQ);
			
		
			
	}
	
	public JSONObject toJSON() throws JSONException{
		JSONObject json = new JSONObject();
		// JSONObject.put with a null value removes the key, so a null title, detail, refId or user
		// is left out and reads back as null.
		json.put(JSON_MYID, myID.toString());
		json.put(JSON_TITLE, myTitle);
		json.put(JSON_MYFREQ, myFreq);
		json.put(JSON_DETAIL, myDetail);
		json.put(JSON_MEDTYPE, myMedType);
		json.put(JSON_OFFICIAL, isOfficial);
		json.put(JSON_REFID, myRefId);	
		json.put(JSON_MYUSER, myUser);
		return json;
	}
	
	
	/**
	 * Creates a new rule for title refID with a random UUID, frequency 0 and official 1; title,
	 * media type and user stay unset. A null refID throws NullPointerException.
	 */
	public Rule(String refID){
		myRefId = refID.toString();
		myID = UUID.randomUUID();
		myDetail = null;
		myFreq = 0;
		isOfficial = 1;
		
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
