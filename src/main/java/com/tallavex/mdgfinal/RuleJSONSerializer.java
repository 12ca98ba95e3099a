/*
 * Reads and writes the rule list as one JSON array in an app-private file whose name is fixed at
 * construction. loadList rebuilds each Rule from its JSONObject, and saveItems writes every rule's
 * toJSON output.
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

public class RuleJSONSerializer {
	private Context mContext;
	private String mFilename;
	
	public RuleJSONSerializer(Context c, String f){
		mContext = c;
		mFilename = f;
	}
	
	public ArrayList<Rule> loadList() throws IOException, JSONException{
		ArrayList<Rule> list = new ArrayList<Rule>();
		BufferedReader reader = null;
		try{
			InputStream in = mContext.openFileInput(mFilename);
			reader = new BufferedReader(new InputStreamReader(in));
			// Lines are joined without newlines; this does not change the JSON, because newlines
			// are only whitespace in it.
			StringBuilder jsonString = new StringBuilder();
			String line = null;
			while((line = reader.readLine()) != null){
				jsonString.append(line);
			}
			// Assumes the top-level value is an array; any other value throws ClassCastException,
			// which RuleDB's constructor catches as a general Exception.
			JSONArray array = (JSONArray) new JSONTokener(jsonString.toString()).nextValue();
			for(int i=0;i<array.length();i++){
				list.add(new Rule(array.getJSONObject(i)));
			}
		} catch(FileNotFoundException e){
			// no saved file yet, return the empty list
		} finally {
			if(reader!=null)
				reader.close();
		}
		return list;
	}
	
	/**
	 * Every rule is converted before the file is opened, so a toJSON failure leaves the existing
	 * file unchanged.
	 */
	public void saveItems(ArrayList<Rule> gcItems) throws JSONException, IOException{
		JSONArray array = new JSONArray();
		
		for(Rule c : gcItems){
			array.put(c.toJSON());
		}
		
		Writer writer = null;
		try{
			// MODE_PRIVATE replaces the file's whole previous content with the new array.
			OutputStream out = mContext.openFileOutput(mFilename, Context.MODE_PRIVATE);
			writer = new OutputStreamWriter(out);
			writer.write(array.toString());
		} finally {
			if(writer!=null)
			writer.close();
		}
	}
}
