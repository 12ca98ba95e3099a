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
 * Reads and writes the whole user list as one JSON array in a private app file.
 */
public class UserJSONSerializer {
    private Context mContext;
    private String mFilename;

    public UserJSONSerializer(Context c, String f) {
        mContext = c;
        mFilename = f;
    }

    /**
     * A missing file gives an empty list. A top-level value that is not an array throws
     * ClassCastException.
     */
    public ArrayList<User> loadList() throws IOException, JSONException { // populates the arraylist with data from the file

        ArrayList<User> li = new ArrayList<User>();
        BufferedReader reader=null;

        try {
            InputStream in = mContext.openFileInput(mFilename); // opens the file
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder jsonString = new StringBuilder();
            String line=null;
            // Lines are joined without separators, which JSON tolerates because raw newlines
            // cannot occur inside its strings.
            while ((line=reader.readLine())!=null) {
                jsonString.append(line);
            } // end reader

            // **************  This part does the grunt work to "translate" the json file into the records ************

            JSONArray array = (JSONArray) new JSONTokener(jsonString.toString())
                    .nextValue(); // parses the json text

            // fill the arraylist with old records

            for (int i = 0; i < array.length(); i++) {
                // One bad record aborts the whole load by throwing, so no partial list is
                // returned.
                li.add(new User(array.getJSONObject(i)));
            }// end for

        } catch (FileNotFoundException e) {
            // no saved file yet, so the empty list is returned
        } finally {


            if (reader != null)
                reader.close();
        }


        return li;
    } // end load


    public void saveItems(ArrayList<User> gcItems)
            throws JSONException, IOException {//save the arraylist to the file system

        // build an array in JSON
        JSONArray array = new JSONArray();
        // The array is built fully before the file is opened, so a toJSON failure leaves the
        // existing file untouched.
        for (User l : gcItems)
            array.put(l.toJSON());// put the record into the array structure

        // write the file to disk
        Writer writer = null;
        try {
            // MODE_PRIVATE replaces the file's contents rather than appending.
            OutputStream out = mContext
                    .openFileOutput(mFilename,
                            Context.MODE_PRIVATE);// set to writing and private
            writer = new OutputStreamWriter(out);
            writer.write(array.toString());
        } finally {
            // Closing flushes the writer; without it the text may never reach the file.
            if (writer != null)
                writer.close();
        }
    } // end save
}
