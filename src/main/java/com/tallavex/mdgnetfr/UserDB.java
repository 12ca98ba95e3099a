/*
 * Keeps the app's user records in one static list, loaded from a private JSON file on the first
 * call to get and written back whole by saveList. Records are found by name or by the hint value
 * "MASTER", which marks the special entries created by setMasterUser. updateUser and getThisUser
 * skip those entries. Changes made through updateUser or addUser reach disk only when saveList is
 * called.
 */
package com.tallavex.mdgnetfr;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class UserDB {
    public static final String filename = "userdeebee.json";

    /**
     * Static and shared by every caller; the static addUser needs get to have run first, or this
     * is still null.
     */
    public static ArrayList<User> myUDB;

    private static User masterUser=null;

    private UserJSONSerializer uSerializer;

    public static UserDB smUser=null;
    private Context myAppContext;

    /**
     * Any load failure, not only a missing file, starts an empty list. The unreadable file is
     * first renamed to userdeebee.json.bak, so the next saveList does not overwrite it.
     */
    private UserDB(Context appContext) {
        myAppContext = appContext;
        uSerializer = new UserJSONSerializer(myAppContext, filename);

        try {
            myUDB = uSerializer.loadList();  // filled out array of past saved items
        } catch (Exception e) {
            myUDB = new ArrayList<User>();
            myAppContext.getFileStreamPath(filename).renameTo(myAppContext.getFileStreamPath(filename + ".bak"));

        }

    }
    /**
     * The first call builds the single instance from the application context, so it does not hold
     * on to an activity; later calls ignore c.
     */
    public static UserDB get(Context c) {
        if (smUser == null) {
            smUser = new UserDB(c.getApplicationContext());
            masterUser=null;
        }
        return smUser;
    }

    /**
     * Copies every field except the ID from u onto each stored non-master record with the same ID.
     * It adds nothing if no record matches and does not save.
     */
    public void updateUser(User u) {
        for(User v: myUDB) {
            if(v.getMyid()!=null) {
                if (v.getMyid().equals(u.getMyid())&&!v.getMyHint().equals("MASTER")) {
                    v.setMyName(u.getMyName());
                    v.setMyPassword(u.getMyPassword());
                    v.setMyEmail(u.getMyEmail());
                    v.setMyHint(u.getMyHint());
                    v.setMyCoins(u.getMyCoins());
                    v.setUserLvl(u.getUserLvl());
                    v.setUserType(u.getUserType());
                    v.setMaxXP(u.getMaxXP());
                    v.setCurrentXP(u.getCurrentXP());
                    v.setLastLogin(u.getLastLogin());
                    v.setScores(u.getScores());
                    v.setXpMulti(u.getXpMulti());
                    v.setCreditMulti(u.getCreditMulti());
                    v.setMaxdifficulty(u.getMaxdifficulty());
                    v.setMyDifficultylvl(u.getMyDifficultylvl());
                    v.setAdRemove(u.getAdRemove());

                }
            }
        }
    }
    /**
     * Scans the whole list and returns the last entry whose hint is "MASTER", or null if there is
     * none.
     */
    public User getMaster() {
        User u=null;

        for(int i=0;i<myUDB.size();i++) {
            Log.d("USERCHECKER","UHUNT:  "+myUDB.get(i).getMyHint());
                if(myUDB.get(i).getMyHint().equals("MASTER")) {
                    u=  myUDB.get(i);
                }

        }
        return u;
    }

    /**
     * A non-null u adds a new master record that carries only u's name and password, with a fresh
     * ID and defaults, and saves at once. A null u removes every master record, saving after each
     * removal.
     */
    public void setMasterUser(User u) {
        masterUser = new User();
        if(u!=null) {
            masterUser.setMyName(u.getMyName());
            masterUser.setMyPassword(u.getMyPassword());
            masterUser.setMyHint("MASTER");
            myUDB.add(masterUser);
            saveList();
        } else if(u==null) {
            for(int i=0;i<myUDB.size();i++) {
                if(myUDB.get(i).getMyHint().equals("MASTER")) {
                    myUDB.remove(i);
                    i--; // the next entry has moved into this index
                    saveList();
                }
            }
        }

    }
    /**
     * Returns every record with exactly this name, master entries included; a null name gives null
     * rather than an empty list.
     */
    public ArrayList<User> getUsers(String name) {
        ArrayList<User> returnList = new ArrayList<User>();
        if(name==null) {
            returnList= null;
        }else {
            for (int i = 0; i < myUDB.size(); i++) {
                    if (myUDB.get(i).getMyName().equals(name)) {
                        returnList.add(myUDB.get(i));
                    }
                }
        }
        return returnList;
    }
    /**
     * Returns the last non-master record with this name, or null.
     */
    public User getThisUser(String userName) {
        User b=null;
        if (userName != null) {
            for (int i = 0; i < myUDB.size(); i++) {
                if (myUDB.get(i).getMyName().equals(userName)&&!myUDB.get(i).getMyHint().equals("MASTER")) {
                    b=myUDB.get(i);
                }
            }
        }
        return b;
    }
    public static void addUser(User u) {
        myUDB.add(u);
    }
    /**
     * Rewrites the whole file from the list; any failure is reported as false instead of being
     * thrown.
     */
    public boolean saveList() {
        boolean b = true;
        try {
            uSerializer.saveItems(myUDB); // cycles for each item and fills out json file array
        } catch (Exception e) {
            b = false;
        }
        return b;
    }
}
