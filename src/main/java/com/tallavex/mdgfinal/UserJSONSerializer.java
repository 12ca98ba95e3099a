/*
 * Converts the user list to and from a single JSON array held in one app-private file. loadList
 * reads the file line by line into one string, parses it as an array and builds a User from each
 * object. saveItems turns each User into JSON, builds the whole array in memory and then
 * overwrites the file with it.
 */
package com.tallavex.mdgfinal;

import android.content.Context;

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

public class UserJSONSerializer {

    private Context mContext;
    private String mFilename;

    public UserJSONSerializer(Context c, String f){
        mContext = c;
        mFilename = f;
    }

    public ArrayList<User> loadList() throws IOException, JSONException{
        ArrayList<User> li = new ArrayList<>();
        BufferedReader reader = null;
        try {
            InputStream in = mContext.openFileInput(mFilename);
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder jsonString = new StringBuilder();
            String line = null;
            // readLine drops line breaks, which JSON does not need between tokens.
            while ((line = reader.readLine()) != null){
                jsonString.append(line);
            }
            // If the first value is not an array, the cast fails, and that exception reaches the
            // caller, as parse errors do; an empty file also makes nextValue throw.
            JSONArray array = (JSONArray) new JSONTokener(jsonString.toString()).nextValue();
            for (int i = 0; i < array.length(); i++){
                li.add(new User(array.getJSONObject(i)));
            }
        } catch (FileNotFoundException e){
            // no saved file yet: start with an empty list
        } finally{if (reader != null) reader.close();}
        return li;

    }

    public void saveItems(ArrayList<User> gcItems) throws JSONException, IOException{
        JSONArray array = new JSONArray();
        // Every user is serialised before the file is opened, so a toJSON failure throws while the
        // existing file is still untouched.
        for (User l : gcItems) {array.put(l.toJSON());}
        Writer writer = null;
        try {
            // MODE_PRIVATE replaces the previous contents rather than appending to them.
            OutputStream out = mContext.openFileOutput(mFilename,mContext.MODE_PRIVATE);
            writer = new OutputStreamWriter(out);
            writer.write(array.toString());
        } finally {
            // close flushes the writer; without it, buffered text might never reach the file.
            if (writer != null) writer.close();
        }
    }
}
