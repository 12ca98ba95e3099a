/*
 * Persists scores by writing each Score's toJSON() form into one array in the file named at
 * construction, and rebuilds Score objects from that array on load. saveItems replaces the whole
 * file each time, so the list it gets must be the complete record.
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

/**
 * Reads and writes the score list as a single JSON array in a private app file.
 */
public class ScoreJSONSerializer {
    private Context mContext;
    private String mFilename;

    public ScoreJSONSerializer(Context c, String f){
        mContext = c;
        mFilename = f;
    }

    /**
     * Returns an empty list when no file exists yet.
     */
    public ArrayList<Score> loadList() throws IOException, JSONException{
        ArrayList<Score> li = new ArrayList<Score>();
        BufferedReader reader = null;
        try{
            InputStream in = mContext.openFileInput(mFilename);
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder jsonString = new StringBuilder();
            String line;
            // Lines are joined without separators, and since JSON needs no line breaks, the text
            // parses the same.
            while((line = reader.readLine()) != null){
                jsonString.append(line);
            }
            // nextValue reads the first JSON value, which must be the array that saveItems writes.
            JSONArray array = (JSONArray)new JSONTokener(jsonString.toString()).nextValue();
            for (int i = 0; i < array.length(); i++){
                li.add(new Score(array.getJSONObject(i)));
            }
        }catch (FileNotFoundException e){
            // no saved file yet, start with an empty list
        }finally {
            // The reader is closed after both success and a parse failure, and a JSONException
            // still reaches the caller.
            if (reader != null){
                reader.close();
            }
        }
        return li;
    }

    public void saveItems(ArrayList<Score> scores) throws JSONException, IOException{
        JSONArray array = new JSONArray();
        for (Score s : scores){
            array.put(s.toJSON());
        }
        Writer writer = null;
        try {
            // MODE_PRIVATE truncates any existing file, so the new array replaces what was stored
            // rather than adding to it.
            OutputStream out = mContext.openFileOutput(mFilename, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(out);
            writer.write(array.toString());
        }finally {
            // Closing the writer flushes its buffer. Without the close, the file could be left
            // partly written.
            if (writer != null){
                writer.close();
            }
        }
    }
}
