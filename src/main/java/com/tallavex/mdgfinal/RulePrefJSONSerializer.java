/*
 * Reads and writes the list of RulePref records as a single JSON array in a private app file named
 * by the caller. RulePrefDB builds one with ruleprefs.json and calls loadList at startup and
 * saveItems on each save.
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

public class RulePrefJSONSerializer {
    private Context mContext;
    private String mFilename;

    public RulePrefJSONSerializer(Context c, String f) {
        mContext = c;
        mFilename = f;
    }

    /**
     * The file's lines are joined without their line breaks and parsed as one JSON array. A
     * missing file gives an empty list; other read or parse errors are thrown to the caller.
     */
    public ArrayList<RulePref> loadList() throws IOException, JSONException {
        ArrayList<RulePref> li = new ArrayList<RulePref>();
        BufferedReader reader = null;
        try {
            InputStream in = mContext.openFileInput(mFilename);
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder jsonString = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                jsonString.append(line);
            }
            // A top-level value that is not an array fails this cast with a ClassCastException
            // rather than a JSONException.
            JSONArray array =(JSONArray) new JSONTokener(jsonString.toString()).nextValue();

            for (int i = 0; i < array.length(); i++) {
                li.add(new RulePref(array.getJSONObject(i)));
            }
        } catch (FileNotFoundException e) { // we will ignore this one, since it happens when we start fresh
        } finally {
            if (reader != null)
                reader.close();
        }
        return li;
    }

    /**
     * The whole array is built before the file is opened, so a toJSON failure leaves the existing
     * file untouched. MODE_PRIVATE replaces the file's contents instead of appending.
     */
    public void saveItems(ArrayList<RulePref> gcItems) throws JSONException, IOException {
        JSONArray array = new JSONArray();
        for (RulePref rulePref : gcItems)
            array.put(rulePref.toJSON());
        Writer writer = null;
        try {
            OutputStream out = mContext.openFileOutput(mFilename, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(out);
            writer.write(array.toString());
        } finally {
            // Closing the writer flushes the text to the file, so the data is only complete once
            // this runs.
            if (writer != null)
                writer.close();
        }
    }
}
