/*
 * A store of Drink records for the whole process, loaded from drinks.json through
 * DrinkJSONSerializer on the first get. The instance and list are static, so every caller shares
 * one list; additions stay in memory until saveList writes the full list back. Records are matched
 * by comparing UUID strings.
 */
package com.tallavex.mdgnetfr;

import android.content.Context;

import java.util.ArrayList;
import java.util.UUID;

public class DrinksDB {
    private DrinkJSONSerializer dSerializer;
    private Context myAppContext;
    public static final String filename = "drinks.json";
    public static ArrayList<Drink> myDDB;
    public static DrinksDB smDrinks;
    /**
     * Any load failure, including bad JSON, starts with an empty list, and a later saveList then
     * overwrites the file.
     */
    private DrinksDB(Context appContext){
        myAppContext = appContext;
        dSerializer = new DrinkJSONSerializer(myAppContext, filename);
        try{
            myDDB = dSerializer.loadList();
        }catch (Exception e){
            myDDB = new ArrayList<Drink>();
        }
    }
    public static DrinksDB get(Context c){
        if (smDrinks == null){
            // Stores the application context, so the shared instance does not keep the passed
            // activity alive.
            smDrinks = new DrinksDB(c.getApplicationContext());
        }
        return smDrinks;
    }
    /**
     * Returns false on any exception, which is swallowed without logging.
     */
    public boolean saveList(){
        boolean saved = false;
        try{
            dSerializer.saveItems(myDDB);
            saved = true;
        }catch (Exception e){

        }
        return saved;
    }
    /**
     * Adds the drink only if no stored drink has the same ID; a duplicate is silently ignored.
     */
    public void addDrink(Drink d){
        boolean found = false;
        for (int i = 0; i < myDDB.size(); i++){
            Drink d2 = myDDB.get(i);
            String id = d2.getMyID().toString();
            String other = d.getMyID().toString();
            if (id.equals(other)){
                found = true;
            }
        }
        if (found == false){
            myDDB.add(d);
        }
    }
    public ArrayList<Drink> getDrinkList(){
        return myDDB;
    }
    /**
     * Scans the whole list and returns the last drink whose ID matches, or null if none does.
     */
    public Drink getDrink(UUID tid){
        Drink d = null;
        for (int i = 0; i < myDDB.size(); i++){
            Drink t = myDDB.get(i);
            String id = tid.toString();
            String other = t.getMyID().toString();
            if (id.equals(other)){
                d = t;
            }
        }
        return d;
    }
}
