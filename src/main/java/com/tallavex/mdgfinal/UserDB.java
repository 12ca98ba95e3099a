/*
 * Keeps one shared in-memory list of User records, backed by a JSON file in app-private storage,
 * with lookups by name and a special entry whose hint is "MASTER". get builds the single instance
 * on its first call, and that loads the list through UserJSONSerializer; later calls reuse it and
 * ignore their context. updateUser and addUser change only the list, and saveList writes the whole
 * list back. setMasterUser saves on its own after it changes the list. Because myUDB is static,
 * addUser works only after get has run once.
 */
package com.tallavex.mdgfinal;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class UserDB {

    public static final String filename = "userdeebee.json";
    /**
     * Every lookup scans this shared list; the constructor sets it from the loaded file, or to an
     * empty list.
     */
    public static ArrayList<User> myUDB;
    private UserJSONSerializer uSerializer;
    /**
     * Singleton instance; stays null until get is first called.
     */
    public static UserDB smUser;
    private static User masterUser;
    private Context myAppContext;

    private UserDB(Context appContext){
        myAppContext = appContext;
        uSerializer = new UserJSONSerializer(myAppContext,filename);
        try{
            // Any load failure, not only a missing file, leaves an empty list. The unreadable file
            // is kept as userdeebee.json.bak, so the next saveList does not replace it.
            myUDB = uSerializer.loadList();
        } catch (Exception e) {
            myUDB = new ArrayList<>();
            myAppContext.getFileStreamPath(filename).renameTo(myAppContext.getFileStreamPath(filename + ".bak"));
        }

    }

    public static UserDB get(Context c){
        if (smUser == null){
            // Storing the application context keeps the singleton from holding on to the caller's
            // activity.
            smUser = new UserDB(c.getApplicationContext());
            // masterUser is cleared only when the instance is first created, not on later calls.
            masterUser = null;
        }
        return smUser;
    }

    /**
     * Copies every listed field from u onto each stored user with the same non-null id, skipping
     * entries hinted "MASTER"; nothing is saved here.
     */
    public void updateUser(User u){
        for (User v : myUDB){
            if (v.getMyid() != null){
                if (v.getMyid().equals(u.getMyid()) && !v.getMyHint().equals("MASTER")){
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
     * Scans the whole list, so with several "MASTER" entries the last one wins; returns null when
     * there is none.
     */
    public User getMaster(){
        User u = null;
        for (int i = 0; i < myUDB.size(); i++){
            Log.d("USERCHECKER", "UHUNT:  " + myUDB.get(i).getMyHint());
            if (myUDB.get(i).getMyHint().equals("MASTER")){
                u = myUDB.get(i);
            }
        }
        return u;
    }

    public void setMasterUser(User u){
        // masterUser is replaced before the null check, so a null argument also leaves it as a
        // blank User.
        masterUser = new User();
        if (u != null) {
            masterUser.setMyName(u.getMyName());
            masterUser.setMyPassword(u.getMyPassword());
            // Only name and password are copied, and the entry is appended even if a "MASTER"
            // entry already exists.
            masterUser.setMyHint("MASTER");
            myUDB.add(masterUser);
            saveList();
        }
        else if (u == null){
            for (int i = 0; i < myUDB.size(); i++){
                if (myUDB.get(i).getMyHint().equals("MASTER")){
                    // i-- keeps the index on the element that shifted into the freed slot:
                    // removing index 2 of 5 moves old index 3 to 2, which the loop then revisits.
                    // Each removal saves separately.
                    myUDB.remove(i--);
                    saveList();
                }
            }
        }
    }

    /**
     * Returns null for a null name, otherwise every exact name match, master entries included,
     * possibly as an empty list.
     */
    public ArrayList<User> getUsers(String name){
        ArrayList<User> returnList = new ArrayList<>();
        if (name == null){
            returnList = null;
        }
        else {
            for (int i = 0; i < myUDB.size(); i++){
                if (myUDB.get(i).getMyName().equals(name)){returnList.add(myUDB.get(i));}
            }
        }
        return returnList;
    }

    /**
     * Returns the last non-master user with exactly this name, or null when the name is null or
     * nothing matches.
     */
    public User getThisUser(String userName){
        User b = null;
        if (userName != null) {
            for (int i = 0; i < myUDB.size(); i++) {
                if (myUDB.get(i).getMyName().equals(userName) && !myUDB.get(i).getMyHint().equals("MASTER")) {b = myUDB.get(i);}
            }
        }
        return b;
    }

    /**
     * Appends without saving or checking for duplicates.
     */
    public static void addUser(User u){myUDB.add(u);}

    /**
     * Writes the whole list; any exception is swallowed and shows only as a false result.
     */
    public boolean saveList(){
        boolean f = false;
        try{
            uSerializer.saveItems(myUDB);
            f = true;
        }catch (Exception e){};
        return f;
    }
}
