/*
 * Reads and writes a list of Rule objects as one JSON array in a private app file named at
 * construction. loadList reads the whole file into a string, parses it as an array and builds each
 * element with Rule's JSON constructor; saveItems converts each rule with toJSON and replaces the
 * file with the array text.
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

public class RuleJSONSerializer {
    private Context mContext;
    private String mFilename;

    public RuleJSONSerializer(Context context, String filename) {
        mContext = context;
        mFilename = filename;
    }

    //The Basic Load and Save for JSON nothing fancy here though

    public ArrayList<Rule> loadList() throws IOException, JSONException {

        ArrayList<Rule> li=new ArrayList<Rule>();
        BufferedReader reader=null;
        try{
            InputStream in=mContext.openFileInput(mFilename);
            reader=new BufferedReader(new InputStreamReader(in));
            StringBuilder jsonString=new StringBuilder();
            String line=null;
            while ((line=reader.readLine())!= null) {
                jsonString.append(line);
            }
            // The top-level value must be a JSON array, otherwise the cast throws
            // ClassCastException.
            JSONArray array=(JSONArray)new JSONTokener(jsonString.toString()).nextValue();
            for(int i=0;i<array.length();i++){
                li.add(new Rule(array.getJSONObject(i)));
            }
        }catch(FileNotFoundException e){
        }finally{
            if(reader!=null)
                reader.close();
        }
        // A missing file ends here with an empty list, since FileNotFoundException is caught and
        // ignored.
        return li;
    }
    public void saveItems(ArrayList<Rule> gcItems) throws JSONException, IOException {
        JSONArray array=new JSONArray();
        for(Rule c : gcItems){
            array.put(c.toJSON());
        }
        Writer writer=null;
        try{
            // MODE_PRIVATE replaces any existing contents of the file.
            OutputStream out=mContext.openFileOutput(mFilename,mContext.MODE_PRIVATE);
            writer =new OutputStreamWriter(out);
            writer.write(array.toString());
        }finally{
            // Closing the writer flushes its buffered text, so the file is complete only after
            // this.
            if(writer!=null)
                writer.close();
        }
    }

}
