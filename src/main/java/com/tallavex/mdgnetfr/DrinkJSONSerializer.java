/*
 * Reads and writes a list of Drink records as one JSON array held in a private app file. loadList
 * joins the file's lines, parses the text as an array and builds a Drink from each element.
 * saveItems turns each Drink into JSON and replaces the whole file with the array.
 */
package com.tallavex.mdgnetfr;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class DrinkJSONSerializer {
    private Context mContext;
    private String mFilename;
    public DrinkJSONSerializer(Context c, String f){
        mContext = c;
        mFilename = f;
    }
    public ArrayList<Drink> loadList() throws IOException, org.json.JSONException{
        ArrayList<Drink> li = new ArrayList<Drink>();
        BufferedReader reader = null;
        String line = null;
        try{
            // A file that does not exist is caught below, so the caller gets an empty list.
            InputStream in = mContext.openFileInput(mFilename);
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder jsonString = new StringBuilder();
            // Runs before any line is read, so it always logs "null".
            Log.d("loadercheck", String.valueOf(line));
            while((line = reader.readLine()) != null){
                // Lines are joined without newlines; this is fine for JSON written by saveItems as
                // one string.
                jsonString.append(line);
            }
            // An empty file throws JSONException from nextValue, and a top-level value that is not
            // an array throws ClassCastException; both reach the caller.
            JSONArray array = (JSONArray)new JSONTokener(jsonString.toString()).nextValue();
            for (int i = 0; i < array.length(); i++){
                li.add(new Drink(array.getJSONObject(i)));
            }
        }catch (FileNotFoundException e){
            // no saved file yet, start with an empty list
        }finally {
            // Closing the reader also closes the underlying file stream, and this runs on both the
            // success and the failure path.
            if (reader != null){
                reader.close();
            }
        }
        return li;
    }
    public void saveItems(ArrayList<Drink> gcItems) throws JSONException, IOException{
        JSONArray array = new JSONArray();
        for (Drink dr : gcItems){
            Log.d("savecheck", String.valueOf(dr.getMyID()));
            Log.d("savecheck", String.valueOf(dr.getdName()));
            Log.d("savecheck", String.valueOf(dr.getdDetail()));
            Log.d("savecheck", String.valueOf(dr.getMedtype()));
            Log.d("savecheck", String.valueOf(dr.getOfficial()));
            Log.d("savecheck", String.valueOf(dr.getMyDate()));
            Log.d("savecheck", String.valueOf(dr.getMyUser()));
            array.put(dr.toJSON());
        }
        Writer writer = null;
        try {
            // MODE_PRIVATE truncates the existing file, so a failed write can leave it partly
            // written.
            OutputStream out = mContext.openFileOutput(mFilename, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(out);
            writer.write(array.toString());
        }finally {
            if (writer != null){
                writer.close();
            }
        }
    }
}
