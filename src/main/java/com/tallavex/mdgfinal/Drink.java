/*
 * Plain data holder for a drink entry: name, detail, owning user, a random UUID id, a media type,
 * an official value and a long date. Every field is read and written through getters and setters
 * with no checks.
 */
package com.tallavex.mdgfinal;

import java.util.UUID;

public class Drink {
    private String dName;
    private String myUser;
    private String dDetail;
    private UUID myID;
    private int medtype;

    private int official;

    /**
     * Stays 0 until setMyDate is called.
     */
    private long myDate;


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





    /**
     * Defaults: text fields null, a new random UUID, medtype and official both 1, and date 0.
     * Callers fill in the rest through the setters.
     */
    public Drink(){
        this.dName = null;
        this.myUser = null;
        this.dDetail = null;
        this.myID = UUID.randomUUID();
        this.medtype = 1;
        this.official = 1;
        this.myDate = 0;
    }

    public UUID getMyID() {
        return myID;
    }
    /**
     * Replaces the random id, for example with one already stored.
     */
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
