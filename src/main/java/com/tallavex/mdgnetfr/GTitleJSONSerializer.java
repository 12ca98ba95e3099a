/*
 * Stores a list of GTitle records as a single JSON array in a file in the app's private storage,
 * under a file name set by the caller. loadList reads the whole file, parses its top-level value
 * as an array and builds one GTitle from each object. saveItems turns each record into JSON and
 * replaces the file's contents.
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

public class GTitleJSONSerializer {
	private Context mContext;
	private String mFilename;
	
	public GTitleJSONSerializer(Context c, String f){
		mContext = c;
		mFilename = f;
	}
	
	public ArrayList<GTitle> loadList() throws IOException, JSONException{
		ArrayList<GTitle> GTitles = new ArrayList<GTitle>();

		BufferedReader reader = null;
		try{
		InputStream in = mContext.openFileInput(mFilename);
        reader = new BufferedReader(new InputStreamReader(in)); 
        StringBuilder jsonString = new StringBuilder();
        String line = null;
        // readLine drops line breaks, and the lines are joined without them. JSON treats line
        // breaks between tokens as whitespace, so parsing is unaffected.
        while ((line = reader.readLine()) != null) {
        	jsonString.append(line);
        	}
        // If the file's top-level value is not an array, this cast throws ClassCastException,
        // which is not declared and reaches the caller.
        JSONArray array = (JSONArray)new JSONTokener(
				jsonString.toString()).nextValue();
		for(int i = 0; i< array.length(); i++){
		GTitles.add(new GTitle(array.getJSONObject(i)));
			
		}
	}catch (FileNotFoundException fnfe) {
	}finally {
		if(reader!=null){
		reader.close();
		}

			}
		return GTitles;
		
		
	} 
	
	public void saveItems(ArrayList<GTitle> gcItems) throws JSONException, IOException {
		// The whole array is built before the file is opened, so a toJSON failure leaves the
		// existing file untouched.
		JSONArray array = new JSONArray();
		for (GTitle g : gcItems) {
		array.put(g.toJSON());
		}
		Writer writer = null;
	try {
		OutputStream out = mContext
		.openFileOutput(mFilename,
		Context.MODE_PRIVATE);
		writer = new OutputStreamWriter(out);
		writer.write(array.toString());
		} finally {
		if (writer != null)
		writer.close();
			}
	}
	}
