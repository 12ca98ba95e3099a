/*
 * Reads and writes a list of RulePref as one JSON array in a private app file named by the caller.
 * loadList turns each array element into a RulePref. saveItems builds the whole array first and
 * then overwrites the file.
 */
package com.tallavex.mdgnetfr;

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

public class RulePrefJSONSerializer {
    private Context mContext;
    private String mFilename;

    public RulePrefJSONSerializer(Context c, String f){
        mContext = c;
        mFilename = f;
    }

    public ArrayList<RulePref> loadList() throws IOException, JSONException{
        ArrayList<RulePref> li = new ArrayList<RulePref>();
        BufferedReader reader = null;

        try{
            InputStream in = mContext.openFileInput(mFilename);
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder jsonString = new StringBuilder();
            String line = null;
            // readLine drops line breaks, so lines are joined with nothing between them. This
            // works for JSON, whose strings cannot hold raw newlines.
            while ((line = reader.readLine()) != null){
                jsonString.append(line);
            }
            // A top-level value that is not an array throws ClassCastException, which loadList
            // does not catch; RulePrefDB's constructor catches it.
            JSONArray array = (JSONArray)new JSONTokener(jsonString.toString()).nextValue();
            for (int i = 0; i < array.length(); i++){
                li.add(new RulePref(array.getJSONObject(i)));
            }
        }
        catch (FileNotFoundException e){
            // no saved file yet: return the empty list
        }
        finally {
            if (reader != null)
                reader.close();
        }
        return li;
    }

    public void saveItems(ArrayList<RulePref> gcItems) throws JSONException, IOException{
        // The array is built before the file is opened, so a failure in toJSON leaves the existing
        // file untouched.
        JSONArray array = new JSONArray();
        for (RulePref l : gcItems)
            array.put(l.toJSON());

        Writer writer = null;
        try {
            OutputStream out = mContext.openFileOutput(mFilename, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(out);
            writer.write(array.toString());
        }
        finally {
            if (writer != null)
                writer.close();
        }
    }
}
