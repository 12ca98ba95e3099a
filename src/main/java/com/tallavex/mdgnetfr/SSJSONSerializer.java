/*
 * Reads and writes the SaveState list as a JSON array in a private app file and logs each raw line
 * it loads. saveItems serializes every state before it opens the file, and opening with
 * MODE_PRIVATE replaces the earlier contents.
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

public class SSJSONSerializer {

    private Context mContext;
    private String mFilename;

    public SSJSONSerializer(Context c, String f){
        mContext = c;
        mFilename = f;
    }

    /**
     * A missing file returns an empty list. Other I/O and JSON errors go to the caller, and SSDB's
     * constructor turns them into an empty list.
     */
    public ArrayList<SaveState> loadList() throws IOException, JSONException {
        ArrayList<SaveState> li = new ArrayList<SaveState>();
        BufferedReader reader = null;

        try{
            InputStream in = mContext.openFileInput(mFilename);
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder jsonString = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null){
                jsonString.append(line);
                Log.d("loadcheck", line);
            }
            // The whole file must hold one JSON array. Each element goes to SaveState's JSON
            // constructor, which splits its space-joined lists back apart.
            JSONArray array = (JSONArray)new JSONTokener(jsonString.toString()).nextValue();
            for (int i = 0; i < array.length(); i++){
                li.add(new SaveState(array.getJSONObject(i)));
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

    public void saveItems(ArrayList<SaveState> gcItems) throws JSONException, IOException{
        JSONArray array = new JSONArray();
        for (SaveState l : gcItems)
            array.put(l.toJSON());

        Writer writer = null;
        try {
            OutputStream out = mContext.openFileOutput(mFilename, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(out);
            writer.write(array.toString());
        }
        finally {
            // Closing the writer flushes its buffer; without the close, the file could be left
            // short or empty.
            if (writer != null)
                writer.close();
        }
    }
}
