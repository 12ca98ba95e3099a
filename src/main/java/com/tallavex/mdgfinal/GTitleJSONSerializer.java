/*
 * Reads and writes a list of GTitle records as one JSON array in a private app file named by the
 * caller. loadList rebuilds each record through the GTitle JSON constructor. saveItems writes each
 * record's toJSON output, replacing the file's previous content.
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

public class GTitleJSONSerializer {

	private Context mContext;
    private String mFilename;
    
    
    public GTitleJSONSerializer(Context c, String f) {
        mContext = c;
        mFilename = f;
    }
    
    /**
     * A missing file yields an empty list. A top-level value that is not an array throws
     * ClassCastException, and a bad record throws JSONException, so the caller never receives a
     * partial list.
     */
    public ArrayList<GTitle> loadList () throws IOException, JSONException
    {
    	ArrayList<GTitle> li = new ArrayList<GTitle>();
    	BufferedReader reader = null;
    	try {
    		// open and read the file into a StringBuilder
    		InputStream in = mContext.openFileInput(mFilename);
    		reader = new BufferedReader(new InputStreamReader(in));
    		StringBuilder jsonString = new StringBuilder();
    		String line = null;
    		while ((line = reader.readLine ()) != null) {
    			// line breaks are omitted and irrelevant
    			jsonString.append (line);
    		}
    		
    		// parse the JSON using JSONTokener
    		JSONArray array = (JSONArray) new JSONTokener (jsonString.toString ()).nextValue ();
    		// build the list of titles from JSONObjects
    		for (int i = 0; i < array.length (); i++) {
    			li.add (new GTitle (array.getJSONObject (i)));
    		}
    	}
    	catch (FileNotFoundException e) {
    		// we will ignore this one, since it happens when we start fresh
    	}
    	finally {
    		if (reader != null)
    			reader.close ();
    	}
    	
    	return li;
    }
    
    public void saveItems (ArrayList<GTitle> gcItems) throws JSONException, IOException {
    	// build an array in JSON
    	JSONArray array = new JSONArray ();
    	// All records are converted before the file is opened, so a conversion failure leaves the
    	// existing file untouched.
    	for (GTitle c : gcItems)
    		array.put (c.toJSON ());
    	// write the file to disk
    	Writer writer = null;
    	
		try {
    		OutputStream out = mContext.openFileOutput(mFilename,
    		Context.MODE_PRIVATE);
    		writer = new OutputStreamWriter(out);
    		writer.write(array.toString());
    	} finally {
    		// Closing the writer flushes the buffered text; without it the written array may never
    		// reach the file.
    		if (writer != null)
    			writer.close();
    	}
    }
    
}
