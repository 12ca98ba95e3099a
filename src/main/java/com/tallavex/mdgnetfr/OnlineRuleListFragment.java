/*
 * Loads one title's rules from a web service, filters and sorts them, lists them and caches them
 * in RuleDB; it also lets the title's creator delete the title online. onCreate reads the title
 * id, username and an optional Integer flag from the host activity's intent, looks up the GTitle
 * and User, builds the dialogs and starts fetchOnlineList. The three AsyncTasks share the success,
 * pDialog and ruleArray fields: each writes success in doInBackground and checks it in
 * onPostExecute. Deleting is a chain: deleteRulesFromDB starts deleteGTitleFromDB only if success
 * is not 86. The static title, back-click player and sound flag are shared with the host
 * activity's back handling.
 */
package com.tallavex.mdgnetfr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineRuleListFragment extends ListFragment {

    private ProgressDialog pDialog;

    /**
     * jsonParser is used by the two delete tasks and jParser by the fetch task.
     */
    JSONParser jsonParser = new JSONParser(getActivity());
    JSONParser jParser = new JSONParser(getActivity());

    /**
     * Static, so every instance shares it and each onCreate replaces it; the dialogs, menu actions
     * and tasks all read the title from here.
     */
    private static GTitle t;
    User user;
    AlertDialog.Builder deleteDialogBuilder;
	private AlertDialog.Builder connectionErrorDialogBuilder;
    private View promptView3;

    /**
     * The fetch task fills this list on its background thread. onPostExecute replaces it with
     * parseList's result, which is the same list filtered in place.
     */
    ArrayList<Rule> ruleArray;
    ORuleAdapter radapt;

    /**
     * Defaults to 1, meaning fetched rules are also added to RuleDB; an Integer in the KEY_BOOLEAN
     * intent extra overrides it.
     */
    private int notDownloaded = 1;
    boolean connecterror = false;

    JSONArray rarray;
    /**
     * The three tasks share this result code; a value of 86 makes any of them show the connection
     * error dialog instead of going on.
     */
    int success;
    static View promptView;
    private MediaPlayer click;
    /**
     * bClick and soundOff are static so the host activity can reach them through backPressed
     * without holding this fragment.
     */
    private static MediaPlayer bClick;
    private static boolean soundOff;

    private static String URL_GET_RULELIST = "http://203.0.113.10/mdg_rules_getrules.php";
    private static String url_delete_rule = "http://203.0.113.10/mdg_rule_deleterule.php";
    private static String url_delete_GTitle = "http://203.0.113.10/mdg_gtitle_deletetitle.php";

    private static final String TAG_SUCCESS = "success";
    private static final String TAG_REFID = "rules_refid";
    private static final String TAG_DETAIL = "rules_detail";
    private static final String TAG_NAME = "rules_name";
    private static final String TAG_UID = "rules_uid";
    private static final String TAG_USER = "rules_user";
    private static final String TAG_MEDTYPE = "rules_medtype";
    private static final String TAG_FREQUENCY = "rules_frequency";
    Typeface typeface;

    /**
     * These are intent extra keys read from the host activity's intent: KEY_TITLE holds the
     * title's UUID as a string and KEY_BOOLEAN holds an Integer.
     */
    public static final String KEY_TITLE = "keytitle";
    public static final String KEY_BOOLEAN = "bool";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // sid must be a UUID string, because UUID.fromString below throws IllegalArgumentException
        // on any other form.
        String sid = (String) getActivity().getIntent().getSerializableExtra(KEY_TITLE);

        if(getActivity().getIntent().getSerializableExtra(KEY_BOOLEAN) != null){
            // The cast requires the extra to have been stored as an Integer.
            notDownloaded = (Integer) getActivity().getIntent().getSerializableExtra(KEY_BOOLEAN);
        }

        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
        UUID id = UUID.fromString(sid);
		t = GTitleDB.get(getActivity()).getTitleById(id);

		setHasOptionsMenu(true);
        // This must come after the title and font are set, because the delete prompt shows the
        // title's name and both dialogs use the font.
        setAlertDialog();
        getActivity().setTitle(t.getMyTitle() + " Rules");
		ruleArray = new ArrayList<Rule>();
        radapt = new ORuleAdapter(ruleArray);

        String s = (String) getActivity().getIntent().getSerializableExtra("username");
        user = UserDB.get(getActivity()).getThisUser(s);

        // The task's onPostExecute runs on the main thread only after onCreate returns, so the
        // sound players below exist before the list is shown.
        new fetchOnlineList().execute();

        soundOff = user.isSoundOff();

        click = MediaPlayer.create(getActivity(), R.raw.click);
        // After each playback the player is released and a fresh one is created, so the next start
        // has a prepared player.
        click.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                click.reset();
                click.release();
                click = MediaPlayer.create(getActivity(), R.raw.click);
            }
        });

        bClick = MediaPlayer.create(getActivity(), R.raw.backlclick);
        bClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                bClick.reset();
                bClick.release();
                // Guards the case where the sound finishes after the fragment has detached and
                // getActivity returns null.
                if(getActivity() != null) {
                    bClick = MediaPlayer.create(getActivity(), R.raw.backlclick);
                }
            }
        });


	}

    /**
     * Called from the host activity's onBackPressed; it relies on onCreate having set bClick and
     * soundOff.
     */
    public static void backPressed(){
        if(!soundOff){
            bClick.start();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // position indexes ruleArray, the same list the adapter was built on after filtering.
        Rule r = ruleArray.get(position);
        // Stopping, releasing and recreating the player makes each tap play the click from the
        // start, even if one is still playing.
        if(!user.isSoundOff()){
            click.stop();
            click.release();
            click = MediaPlayer.create(getActivity(), R.raw.click);
            click.start();
        }
        // The rule is stored locally only when its id is not already in RuleDB; the edit screen
        // then receives only the title and rule ids.
        RuleDB.get(getActivity());
        if(RuleDB.getRule(r.getMyID()) == null) {
            RuleDB.get(getActivity());
            RuleDB.addRule(r);
        }

        Intent b = new Intent(getActivity(), OnlineEditRuleActivity.class);
        b.putExtra("username", user.getMyName());
        b.putExtra(OnlineEditRuleFragment.KEY_TITLE, t.getMyID());
        b.putExtra(OnlineEditRuleFragment.KEY_REFID, r.getMyID());
        startActivity(b);
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){

		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.online_rule_list_menu, menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		switch (item.getItemId()){

        case R.id.online_rule_list_addrule:{
            if(!user.isSoundOff()){
                click.stop();
                click.release();
                click = MediaPlayer.create(getActivity(), R.raw.click);
                click.start();
            }
            // Adding is allowed when the title's mixable value is 2 or the user created the title.
            // Otherwise the toast shows the title name with the mixable number appended, for
            // example "Chores1" for mixable 1.
            if(t.getIsMixable() == 2 || user.getMyName().equals(t.getMyUser())) {
                boolean isonline = true;
                Intent a = new Intent(getActivity(), AddRuleActivity.class);
                a.putExtra(AddRuleFragment.KEY_THISID, t.getMyID());
                a.putExtra(AddRuleFragment.KEY_ONLINE, isonline);
                a.putExtra("username", user.getMyName());
                startActivity(a);
            }else{
                Toast.makeText(getActivity(), "Sorry, This is not a Mix List Title " + t.getMyTitle() + String.valueOf(t.getIsMixable()), Toast.LENGTH_SHORT).show();
            }
            break;}

        case(R.id.online_rule_list_delete_title):{
            if(!user.isSoundOff()){
                click.stop();
                click.release();
                click = MediaPlayer.create(getActivity(), R.raw.click);
                click.start();
            }
            if(user.getMyName().equals(t.getMyUser())) {
                // Rebuilding the builders gives the prompt freshly inflated views and the current
                // title name before it is shown.
                setAlertDialog();
                deleteDialogBuilder.show();
            }else{
                Toast.makeText(getActivity(), "Only The List Creator Can Delete an Online List", Toast.LENGTH_SHORT).show();
            }

			break;}

        default: return super.onOptionsItemSelected(item); 


		}
		// Returning true marks the two handled items as consumed; other items fall through to the
		// default case.
		return true;
	}

//Remove unofficial and submitted rules that are not the user's own, then sort by name
    private ArrayList<Rule> parseList(ArrayList<Rule> in){

        // Matching rules are collected first and removed by UUID in a second pass, so the first
        // scan's indices stay valid.
        ArrayList<Rule> deleteList = new ArrayList<Rule>();

        for(int i = 0; i < in.size(); i++){
            // Example: for user "ann", a rule by "bob" with isOfficial 1 or 2 is dropped, while a
            // rule by "bob" with isOfficial 3 is kept.
            if(in.get(i).getIsOfficial() == 1 && (!in.get(i).getMyUser().equals(user.getMyName()) || in.get(i).getMyUser() == null || in.get(i) == null)){
                deleteList.add(in.get(i));
            }
            if(in.get(i).getIsOfficial() == 2 && !in.get(i).getMyUser().equals(user.getMyName())){
                deleteList.add(in.get(i));
            }
        }

        for(int f = 0; f < deleteList.size(); f++){
            UUID u = deleteList.get(f).getMyID();

            for(int g = 0; g < in.size(); g++){
                if(in.get(g).getMyID().equals(u)){
                    in.remove(g);

                }

            }
        }
           // Sorts the same list in place, so the returned list is the one passed in.
           Collections.sort(in, new SortBasedOnName());

        return in;
    }

    /**
     * Builds two builders. The connection error one's Continue button opens LoginScreenActivity.
     * The delete confirmation's Delete button starts deleteRulesFromDB. Both are non-cancelable,
     * so only their buttons close them.
     */
    private void setAlertDialog(){

        LayoutInflater c = LayoutInflater.from(getActivity());
        promptView3 = c.inflate(R.layout.alert_dialog_simple, null);
        TextView tv1 = (TextView)promptView3.findViewById(R.id.alert_dialog_simple_tv1);
        tv1.setText("It Appears your Device is Having trouble connecting to the network. \n Please Press Continue to log Into Offline Mode ");
        tv1.setTypeface(typeface);
        connectionErrorDialogBuilder = new AlertDialog.Builder(getActivity());
        connectionErrorDialogBuilder.setView(promptView3);

        View v = c.inflate(R.layout.alert_title_layout, null);
        TextView tv2 = (TextView)v.findViewById(R.id.alert_title_tv1);
        tv2.setText("Error Connecting");
        tv2.setTypeface(typeface);

        connectionErrorDialogBuilder.setCustomTitle(v);
        connectionErrorDialogBuilder.setTitle("Connection Error");
        connectionErrorDialogBuilder.setCancelable(false)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        Intent a = new Intent(getActivity(), LoginScreenActivity.class);
                        startActivity(a);
                    }
                });

        LayoutInflater l = LayoutInflater.from(getActivity());
        promptView = l.inflate(R.layout.alert_dialog_simple, null);
        TextView pv = (TextView)promptView.findViewById(R.id.alert_dialog_simple_tv1);
        pv.setTypeface(typeface);
        pv.setText("Are you Sure You Want To Delete " + t.getMyTitle() + " ?");
        deleteDialogBuilder = new AlertDialog.Builder(getActivity());
        deleteDialogBuilder.setView(promptView);
        deleteDialogBuilder.setCancelable(false)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if(!user.isSoundOff()){
                            click.stop();
                            click.release();
                            click = MediaPlayer.create(getActivity(), R.raw.click);
                            click.start();
                        }
                        new deleteRulesFromDB().execute();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        if(!user.isSoundOff()){
                            click.stop();
                            click.release();
                            click = MediaPlayer.create(getActivity(), R.raw.click);
                            click.start();
                        }
                        dialog.cancel();
                    }
                });

    }

	/**
	 * A raw Comparator that casts both arguments to Rule and orders them by title ignoring case,
	 * so "apple" comes before "Banana".
	 */
	public class SortBasedOnName implements Comparator{

		public int compare(Object o1, Object o2){

			Rule r1 = (Rule)o1;
			Rule r2 = (Rule)o2;

			return r1.getMyTitle().compareToIgnoreCase(r2.getMyTitle());
		}

	}

//Delete rules For this title from online db
    class deleteRulesFromDB extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Updating Title..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {

            ArrayList<Rule> delList;

            delList = RuleDB.get(getActivity()).getRuleList(t.getMyID());

            JSONObject json = null;

            // One POST is sent per rule and only the last response is kept. With three rules, only
            // the third reply's success decides what happens next.
            for (int i = 0; i < delList.size(); i++) {

                Rule r = delList.get(i);
                String id = r.getMyID().toString();

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("rule_uidname", id));

                json = jsonParser.makeHttpRequest(url_delete_rule, "POST", params);
            }

            // success is preset to 1, so with no local rules (json still null) or an unreadable
            // reply the chain goes on to delete the title.
            try {
                success = 1;
                if (json != null) {
                    success = json.getInt(TAG_SUCCESS);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        protected void onPostExecute(String file_url) {

            pDialog.dismiss();
            // A value of 86 stops the chain with the connection error dialog; any other value goes
            // on to delete the title itself.
            if(success == 86){
                connectionErrorDialogBuilder.show();
            }else{
                new deleteGTitleFromDB().execute();
            }

        }
    }

    /**
     * Second step: it deletes the title record by its UUID, then returns to the top menu with the
     * username.
     */
    class deleteGTitleFromDB extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Deleting Title..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {

            JSONObject json = null;

            String id = t.getMyID().toString();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("gtitle_uidname", id));

            json = jsonParser.makeHttpRequest(url_delete_GTitle, "POST", params);

            try {
                // If the reply lacks a readable success field, the preset 1 stays and the app
                // navigates to the top menu.
                success = 1;
                success = json.getInt(TAG_SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        protected void onPostExecute(String file_url) {

            pDialog.dismiss();
            if(success == 86){
                connectionErrorDialogBuilder.show();
            }else{
                Intent b = new Intent(getActivity(), TopMenuActivity.class);
                b.putExtra("username", user.getMyName());
                startActivity(b);
            }
        }
    }

	/**
	 * Fetches the rules whose refid is this title's id. Parsed rules are appended to ruleArray on
	 * the background thread, and the adapter is attached only in onPostExecute.
	 */
	class fetchOnlineList extends AsyncTask<String, String, String> {


		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Fetching Titles, Please Wait..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {

            String mref = t.getMyID().toString();
			
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("rule_refid", mref));

			JSONObject json = jParser.makeHttpRequest(URL_GET_RULELIST, "POST", params);    
			
			try {
		        // Checking for SUCCESS TAG
				success = json.getInt(TAG_SUCCESS);

				// Any success other than 1 opens TopMenuActivity with FLAG_ACTIVITY_CLEAR_TOP,
				// which clears activities above an existing instance of it.
				if (success == 1) {
					rarray = json.getJSONArray("products");

	            	Log.d("jsonmessage", "Json array length: " + String.valueOf(rarray.length()));

					for (int i = 0; i < rarray.length(); i++) { 
						
						JSONObject c = rarray.getJSONObject(i);

                        String ruid = c.getString("rules_uid");
                        String rname = c.getString("rules_name");
                        String rdetail = c.getString("rules_detail");
                        String rrefid = c.getString("rules_refid");
                        String ruser = c.getString("rules_user");
                        String rmedtype = c.getString("rules_medtype");
                        String rfrequency = c.getString("rules_frequency");
                        // rules_uid must be a UUID string, and medtype, frequency and official
                        // must parse as integers.
                        String rofficial = c.getString("rules_official");

                        // The constructor takes the refid, and setMyID then assigns the server's
                        // own rule UUID.
                        Rule r = new Rule(rrefid);

                        r.setMyID(UUID.fromString(ruid));
                        r.setMyTitle(rname);
                        r.setMyRefId(rrefid);
                        r.setMyDetail(rdetail);
                        r.setMyUser(ruser);
                        r.setMyMedType(Integer.parseInt(rmedtype));
                        r.setMyFreq(Integer.parseInt(rfrequency));
                        r.setIsOfficial(Integer.parseInt(rofficial));
                        ruleArray.add(r);

					}

                }else{

                    Intent i = new Intent(getActivity(), TopMenuActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

		protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            if(success == 86){
                connectionErrorDialogBuilder.show();
            }else{
                // A new adapter is built on the filtered list, because parseList's result replaces
                // the list the first adapter was built on.
                ruleArray = parseList(ruleArray);
                radapt = new ORuleAdapter(ruleArray);
                setListAdapter(radapt);
                ((ORuleAdapter) getListAdapter()).notifyDataSetChanged();

                int i = 0;

                // When notDownloaded is 1 every listed rule is added to RuleDB; saveList runs
                // either way.
                if(notDownloaded == 1){
                    while(i < ruleArray.size()){
                        RuleDB.get(getActivity());
                        RuleDB.addRule(ruleArray.get(i));
                        i++;
                    }
                }
                RuleDB.get(getActivity()).saveList();
            }
		}
	}

	/**
	 * getView reads rows from the ruleArray field, which holds the same list the adapter was
	 * given.
	 */
	private class ORuleAdapter extends ArrayAdapter<Rule>{
		public ORuleAdapter(ArrayList<Rule> myRules){
			super(getActivity(), 0, myRules);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent){

			View view = getActivity().getLayoutInflater().inflate(R.layout.rule_listview_singleitem, null);

			Rule thisRule = ruleArray.get(position);

			TextView titleText = (TextView)view.findViewById(R.id.singleitem_rule_tv1);
			TextView detailText = (TextView)view.findViewById(R.id.singleitem_rule_tv2);
            TextView fText = (TextView)view.findViewById(R.id.singleitem_rule_tv3);

            // The row background follows isOfficial: 1 unofficial, 2 submitted, 3 official; any
            // other value keeps the layout's default.
            if(thisRule.getIsOfficial() == 1){
                view.setBackgroundResource(R.drawable.tvdraw_unofficial);
            }
            if(thisRule.getIsOfficial() == 2){
                view.setBackgroundResource(R.drawable.tvdraw_submitted);
            }
            if(thisRule.getIsOfficial() == 3){
                view.setBackgroundResource(R.drawable.tvdraw_official);
            }

            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
            titleText.setTypeface(typeface);
            detailText.setTypeface(typeface);
            fText.setTypeface(typeface);

            titleText.setText(thisRule.getMyTitle());
            // Titles of 23 or more characters drop to size 15 and details of 35 or more to size
            // 13. For example, a 22-character title keeps the layout's size.
            if(thisRule.getMyTitle().length() >= 23){
                titleText.setTextSize(15);
            }
            if(thisRule.getMyDetail().length() >= 35){
                detailText.setTextSize(13);
            }
            detailText.setText(thisRule.getMyDetail());
            fText.setText("Created By: " + thisRule.getMyUser());

			return view;
		}
	}

}
