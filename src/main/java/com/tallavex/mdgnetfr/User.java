/*
 * Holds one player's account and progress record, and converts it to and from a flat JSONObject
 * keyed by the string constants. The no-argument constructor builds a fresh account with a random
 * ID and starting values. The JSON constructor reads back what toJSON writes. The ten score slots
 * are separate int fields, and getScores and setScores expose them as an array in slot order.
 */
package com.tallavex.mdgnetfr;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    /**
     * These strings are the key names in the saved file, shared by toJSON and the JSON
     * constructor; renaming one means saved data under the old key is no longer read, or the load
     * fails if the key is required.
     */
    private static final String JSON_USERNAME = "username";
    private static final String JSON_USERPASS = "password";
    private static final String JSON_USERHINT = "hint";
    private static final String JSON_USEREMAIL = "email";
    private static final String JSON_ID = "ID";
    private static final String JSON_LLOGIN = "login";
    private static final String JSON_MAXXP = "maxxp";
    private static final String JSON_CURRENTXP = "currentxp";
    private static final String JSON_USERTYPE = "usertype";
    private static final String JSON_USERCOINS = "coins";
    private static final String JSON_USERLVL = "userlvl";
    private static final String JSON_DIFFICULTY = "difficulty";  // max users selectable difficulty
    private static final String JSON_NOADS = "NOADS";
    private static final String JSON_CREDITM = "creditmulti";
    private static final String JSON_XPM = "xpmulti";
    private static final String JSON_MYDIFFICULTY = "MYDIFFICULTY";
    private static final String JSON_SOUND = "SOUNDON";
    /**
     * Keys s1 to s10 hold the score slots in order, and all ten must be present when loading.
     */
    private static final String JSON_HS1 = "s1";
    private static final String JSON_HS2 = "s2";
    private static final String JSON_HS3 = "s3";
    private static final String JSON_HS4 = "s4";
    private static final String JSON_HS5 = "s5";
    private static final String JSON_HS6 = "s6";
    private static final String JSON_HS7 = "s7";
    private static final String JSON_HS8 = "s8";
    private static final String JSON_HS9 = "s9";
    private static final String JSON_HS10 = "s10";

    /**
     * UserDB.updateUser matches stored records on this ID, so it is what ties an object to its
     * saved entry.
     */
    private UUID myid;
    private String myName;
    private String myPassword;
    private String myEmail;
    private String myHint;
    /**
     * Holds a millisecond count as a decimal string, so it round-trips through JSON as plain text.
     */
    private String lastLogin;

    private int myCoins;
    private int userType;
    private int userLvl;

    private long maxXP;
    private long currentXP;
    private int xpMulti;
    private int creditMulti;
    private int myDifficultylvl;
    private int adRemove;
    private int maxdifficulty;
    private boolean soundOff;

    /**
     * Slots start at zero; getScores and setScores map hs1 to hs10 onto array positions 0 through
     * 9.
     */
    private int hs1=0;
    private int hs2=0;
    private int hs3=0;
    private int hs4=0;
    private int hs5=0;
    private int hs6=0;
    private int hs7=0;
    private int hs8=0;
    private int hs9=0;
    private int hs10=0;

    /**
     * Starting values for a new account: a random ID, login time now, 30 coins, type and level 1,
     * XP 1 of 1000, and every multiplier, difficulty and ad value 0. Name, password, email and
     * hint stay null until set.
     */
    public User() {
        myid = UUID.randomUUID();
        Date current = new Date();
        Long ll = current.getTime();
        lastLogin = String.valueOf(ll);
        myCoins = 30;
        userType = 1;
        userLvl = 1;
        currentXP = 1;
        maxXP = 1000;
        xpMulti = 0;
        creditMulti = 0;
        myDifficultylvl = 0;
        maxdifficulty = 0;
        adRemove = 0;
        soundOff = false;
    }

    /**
     * ID, maxxp, currentxp, usertype, coins, userlvl and s1 to s10 are required: a missing one
     * throws JSONException, and an ID that UUID.fromString cannot parse throws
     * IllegalArgumentException.
     */
    public User(JSONObject json) throws JSONException {
        myid = UUID.fromString(json.getString(JSON_ID));
        // These keys are checked with has() because toJSON writes no key for a null value; an
        // absent string stays null and an absent sound flag stays false.
        if (json.has(JSON_USERNAME)) myName = json.getString(JSON_USERNAME);
        if (json.has(JSON_USERPASS)) myPassword = json.getString(JSON_USERPASS);
        if (json.has(JSON_USEREMAIL)) myEmail = json.getString(JSON_USEREMAIL);
        if (json.has(JSON_USERHINT)) myHint = json.getString(JSON_USERHINT);
        if (json.has(JSON_LLOGIN)) lastLogin = json.getString(JSON_LLOGIN);
        if (json.has(JSON_SOUND)) soundOff = json.getBoolean(JSON_SOUND);

        maxXP = json.getLong(JSON_MAXXP);
        currentXP = json.getLong(JSON_CURRENTXP);
        userType = json.getInt(JSON_USERTYPE);
        myCoins = json.getInt(JSON_USERCOINS);
        userLvl = json.getInt(JSON_USERLVL);

        hs1 = json.getInt(JSON_HS1);
        hs2 = json.getInt(JSON_HS2);
        hs3 = json.getInt(JSON_HS3);
        hs4 = json.getInt(JSON_HS4);
        hs5 = json.getInt(JSON_HS5);
        hs6 = json.getInt(JSON_HS6);
        hs7 = json.getInt(JSON_HS7);
        hs8 = json.getInt(JSON_HS8);
        hs9 = json.getInt(JSON_HS9);
        hs10 = json.getInt(JSON_HS10);

        // Optional counters fall back to 0 when their key is absent, so a file without them still
        // loads.
        if (json.has(JSON_XPM))xpMulti = json.getInt(JSON_XPM); else xpMulti = 0;
        if (json.has(JSON_CREDITM))creditMulti = json.getInt(JSON_CREDITM); else creditMulti = 0;
        if (json.has(JSON_DIFFICULTY))maxdifficulty = json.getInt(JSON_DIFFICULTY); else maxdifficulty = 0;
        if (json.has(JSON_MYDIFFICULTY)) myDifficultylvl = json.getInt(JSON_MYDIFFICULTY); else myDifficultylvl = 0;
        if (json.has(JSON_NOADS)) adRemove = json.getInt(JSON_NOADS); else adRemove = 0;

    }

    /**
     * Changing the ID means UserDB.updateUser no longer matches this object to the stored record
     * with the old ID.
     */
    public void setMyid(UUID myid) {
        this.myid = myid;
    }

    /**
     * Writes every field under its key. A null string field leaves its key out, because org.json
     * removes the mapping when the value is null; the loader relies on has() for exactly those
     * keys.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSON_ID, myid);
        json.put(JSON_USERNAME, myName);
        json.put(JSON_USERPASS, myPassword);
        json.put(JSON_USERHINT, myHint);
        json.put(JSON_USEREMAIL, myEmail);
        json.put(JSON_LLOGIN, lastLogin);
        json.put(JSON_MAXXP, maxXP);
        json.put(JSON_CURRENTXP, currentXP);
        json.put(JSON_USERTYPE, userType);
        json.put(JSON_USERCOINS, myCoins);
        json.put(JSON_USERLVL, userLvl);
        json.put(JSON_HS1, hs1);
        json.put(JSON_HS2, hs2);
        json.put(JSON_HS3, hs3);
        json.put(JSON_HS4, hs4);
        json.put(JSON_HS5, hs5);
        json.put(JSON_HS6, hs6);
        json.put(JSON_HS7, hs7);
        json.put(JSON_HS8, hs8);
        json.put(JSON_HS9, hs9);
        json.put(JSON_HS10, hs10);
        json.put(JSON_SOUND,soundOff);
        json.put(JSON_XPM, xpMulti);
        json.put(JSON_CREDITM,creditMulti);
        json.put(JSON_DIFFICULTY,maxdifficulty);
        json.put(JSON_MYDIFFICULTY,myDifficultylvl);
        json.put(JSON_NOADS, adRemove);

        return json;
    }

    /**
     * Builds a new array on each call, so writing into it changes nothing until it is passed to
     * setScores.
     */
    public int[] getScores() {
        int[] tempArray = {hs1,hs2,hs3,hs4,hs5,hs6,hs7,hs8,hs9,hs10};
        return tempArray;

    }

    /**
     * Copies positions 0 to 9 into the slots; for example {5,3,...} sets hs1 to 5 and hs2 to 3.
     * Extra elements are ignored. An array shorter than ten throws ArrayIndexOutOfBoundsException
     * after the earlier slots have already been assigned.
     */
    public void setScores(int[] incArray) {
        hs1 = incArray[0];
        hs2 = incArray[1];
        hs3 = incArray[2];
        hs4 = incArray[3];
        hs5 = incArray[4];
        hs6 = incArray[5];
        hs7 = incArray[6];
        hs8 = incArray[7];
        hs9 = incArray[8];
        hs10 = incArray[9];
    }
    public UUID getMyid() {
        return myid;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getMyName() {
        return myName;
    }

    public void setMyName(String myName) {
        this.myName = myName;
    }

    public String getMyPassword() {
        return myPassword;
    }

    public void setMyPassword(String myPassword) {
        this.myPassword = myPassword;
    }

    public String getMyEmail() {
        return myEmail;
    }

    public void setMyEmail(String myEmail) {
        this.myEmail = myEmail;
    }

    public String getMyHint() {
        return myHint;
    }

    public void setMyHint(String myHint) {
        this.myHint = myHint;
    }

    public int getMyCoins() {
        return myCoins;
    }

    /**
     * No range is checked here or in the other setters: any int, negative included, is stored and
     * later saved.
     */
    public void setMyCoins(int myCoins) {
        this.myCoins = myCoins;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getUserLvl() {
        return userLvl;
    }

    public void setUserLvl(int userLvl) {
        this.userLvl = userLvl;
    }

    public long getMaxXP() {
        return maxXP;
    }

    public void setMaxXP(long maxXP) {
        this.maxXP = maxXP;
    }

    public long getCurrentXP() {
        return currentXP;
    }

    public void setCurrentXP(long currentXP) {
        this.currentXP = currentXP;
    }

    public int getXpMulti() {
        return xpMulti;
    }

    public void setXpMulti(int xpMulti) {
        this.xpMulti = xpMulti;
    }

    public int getCreditMulti() {
        return creditMulti;
    }

    public void setCreditMulti(int creditMulti) {
        this.creditMulti = creditMulti;
    }

    public int getMyDifficultylvl() {
        return myDifficultylvl;
    }

    public void setMyDifficultylvl(int myDifficultylvl) {
        this.myDifficultylvl = myDifficultylvl;
    }

    public int getAdRemove() {
        return adRemove;
    }

    public void setAdRemove(int adRemove) {
        this.adRemove = adRemove;
    }

    public int getMaxdifficulty() {
        return maxdifficulty;
    }

    public void setMaxdifficulty(int maxdifficulty) {
        this.maxdifficulty = maxdifficulty;
    }

    public boolean isSoundOff() {
        return soundOff;
    }

    public void setSoundOff(boolean soundOn) {
        this.soundOff = soundOn;
    }
}
