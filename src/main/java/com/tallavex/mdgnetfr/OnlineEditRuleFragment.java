/*
 * Shows one rule of a drinking game so the user can view it and, if they created it, edit it, then
 * sends edits or deletion to a remote server. onCreate loads the title, rule and user from the
 * local stores using the launching intent's extras. onCreateView binds the rule to the form, and
 * its text and seek-bar listeners write every change straight into the shared Rule object. Commit
 * runs updateRuleToDB, while delete runs deleteRuleFromDB, which on success removes the rule
 * locally and chains into updateTitleToDB to upload the title's new rule count. Both end paths
 * save the local lists and open the online rule list, after an interstitial ad when one has
 * loaded.
 */
package com.tallavex.mdgnetfr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineEditRuleFragment extends Fragment {

    /**
     * Intent extra keys: KEY_TITLE carries the UUID of the game title and KEY_REFID the UUID of
     * the rule to show.
     */
    public static String KEY_TITLE = "keyuuid";
    public static String KEY_REFID = "REFID";
    /**
     * r and t are changed in place by the listeners and tasks below, and those same objects are
     * what RuleDB and GTitleDB save.
     */
    private Rule r;
    private GTitle t;

    Typeface font;
    TextView count1,count2;

    private MediaPlayer click;
    /**
     * bClick and soundOff are static, so every instance shares them, and the static backPressed
     * can read them.
     */
    private static MediaPlayer bClick;

    private static boolean soundOff;

    /**
     * Compared with the rule's and the title's owner to decide who may edit or delete.
     */
    String username;

    User u;
    /**
     * Current text of the two fields, kept so the character counters can be redrawn on each
     * change.
     */
    String myRuleName, myDetail;

    private static String url_delete_rule = "http://203.0.113.10/mdg_rule_deleterule.php";
    private static String url_update_rule = "http://203.0.113.10/mdg_rule_updaterule.php";
    private static String url_update_gtitle = "http://203.0.113.10/mdg_gtitle_update.php";

    /**
     * Shared by all three tasks: each onPreExecute replaces it and the matching onPostExecute
     * dismisses whichever dialog is current.
     */
    ProgressDialog pDialog;

    private static final String TAG_SUCCESS = "success";
    /**
     * Shared result of the latest request, written in doInBackground and read in onPostExecute; 1
     * is handled as success and 86 as a connection error.
     */
    int success;

    /**
     * Must be filled before myAd.show is called, because onAdClosed starts whatever intent this
     * holds.
     */
    Intent logIntent;
    JSONParser jsonParser = new JSONParser(getActivity());

    /**
     * isOfficial values: anything uploaded while at UNOFFICIALVALUE (1) is sent as SUBMITVALUE
     * (2).
     */
    int SUBMITVALUE = 2, UNOFFICIALVALUE = 1;
    int myFreq = 0;

    InterstitialAd myAd;

    boolean connecterror = false;

    /**
     * Built by setAlertDialogs and shown by any task whose result is 86.
     */
    private View promptView3;
    private AlertDialog.Builder connectErrorBuilder;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ad is requested once per fragment creation; closing it continues to logIntent, so
        // the ad sits between a finished upload and the rule list.
        myAd = new InterstitialAd(getActivity());
        myAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        myAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                startActivity(logIntent);

            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        myAd.loadAd(adRequest);

        // All three extras must be present: the title UUID, the username, and the rule UUID read
        // below.
        UUID title = (UUID) getActivity().getIntent().getSerializableExtra(KEY_TITLE);

        username = (String) getActivity().getIntent().getSerializableExtra("username");

        font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");

        //getting user
        u = UserDB.get(getActivity()).getThisUser(username);

        //getting the gtitle that the rule belongs to
        t = GTitleDB.get(getActivity()).getTitleById(title);

        UUID ruleID = (UUID) getActivity().getIntent().getSerializableExtra(KEY_REFID);

        //getting the particular rule that was clicked on
        RuleDB.get(getActivity());
        r = RuleDB.getRule(ruleID);

        //Click Sound
        click = MediaPlayer.create(getActivity(), R.raw.click);
        // After each play the click player is released and a new one created, so the next start
        // call has a prepared player.
        click.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                click.reset();
                click.release();
                click = MediaPlayer.create(getActivity(), R.raw.click);
            }
        });

        //back Sound
        bClick = MediaPlayer.create(getActivity(), R.raw.backlclick);
        bClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                bClick.reset();
                bClick.release();

                // Recreated only while the fragment is attached; once detached, getActivity
                // returns null and bClick stays released.
                if (getActivity() != null) {
                    bClick = MediaPlayer.create(getActivity(), R.raw.backlclick);
                }

            }
        });

        // Depends on u having been loaded from UserDB above.
        soundOff = u.isSoundOff();

    }//onCreate

    /**
     * Plays the back-click sound unless the user has turned sound off.
     */
    private static void backPressed() {
        if (!soundOff) {
            bClick.start();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.edit_rule_pagerlayout, container, false);
        v.setBackgroundResource(R.drawable.tvdraw_inset_official);


        TextView titleText = (TextView) v.findViewById(R.id.editrule_titletv);
        count1 = (TextView) v.findViewById(R.id.editrule_count1);
        count2 = (TextView) v.findViewById(R.id.editrule_counttv2);

        titleText.setTypeface(font);

        TextView null1 = (TextView) v.findViewById(R.id.editrule_nulltv2);
        TextView null2 = (TextView) v.findViewById(R.id.editrule_nulltv3);
        TextView null3 = (TextView) v.findViewById(R.id.editrule_nulltv4);
        TextView null4 = (TextView) v.findViewById(R.id.editrule_nulltv5);

        // Builds the connection-error dialog now, so it exists before any task can finish and show
        // it.
        setAlertDialogs();

        Switch rulePref = (Switch)v.findViewById(R.id.editrule_switch);
        rulePref.setVisibility(View.INVISIBLE);

        EditText ruleName = (EditText)v.findViewById(R.id.editrule_et1);
        EditText details = (EditText) v.findViewById(R.id.editrule_et2);

        SeekBar fBar = (SeekBar) v.findViewById(R.id.editrule_seekbar);

        Button commitButton = (Button)v.findViewById(R.id.editrule_commitbutton);
        Button deleteButton = (Button)v.findViewById(R.id.editrule_deletebutton);
        Button onlineButton = (Button)v.findViewById(R.id.button_onlinesub);

        //Setting fonts
        null1.setTypeface(font);
        null2.setTypeface(font);
        null3.setTypeface(font);
        null4.setTypeface(font);
        commitButton.setTypeface(font);
        deleteButton.setTypeface(font);
        onlineButton.setTypeface(font);

        titleText.setText(t.getMyTitle()+"\n Drinking Game");

        // Titles longer than 24 characters are drawn at size 14 so they fit.
        if (t.getMyTitle().length()>24){
            titleText.setTextSize(14);
        }

        onlineButton.setVisibility(View.INVISIBLE);


        //setting the display with rule attributes
        myRuleName = r.getMyTitle();
        myDetail = r.getMyDetail();
        // The fields are filled before their listeners are attached, so loading the rule does not
        // write back into r.
        ruleName.setText(r.getMyTitle());
        details.setText(r.getMyDetail());
        fBar.setProgress(r.getMyFreq());

        // Counter shows length over 30: for example, 20 characters gives "20/30" in yellow, 31
        // turns it red, and 15 or fewer stays white.
        count1.setText(String.valueOf(myRuleName.length())+"/30");
        if(myRuleName.length()>30){
            count1.setTextColor(Color.RED);
        }else if(myRuleName.length()<=30 && myRuleName.length()>15){
            count1.setTextColor(Color.YELLOW);
        }else{
            count1.setTextColor(Color.WHITE);
        }

        // Same scheme for the detail with a limit of 70: over 70 is red, 36 to 70 is yellow, 35 or
        // fewer is white.
        count2.setText(String.valueOf(myDetail.length())+"/70");
        if(myDetail.length()>70){
            count2.setTextColor(Color.RED);
        }else if(myDetail.length()<=70 && myDetail.length()>35){
            count2.setTextColor(Color.YELLOW);
        }else{
            count2.setTextColor(Color.WHITE);
        }

        // Anyone but the rule's creator gets a read-only form with commit hidden; delete stays
        // visible and does its own owner check.
        if (!r.getMyUser().equals(username)){
            //only the user who created the rule can edit it

            ruleName.setEnabled(false);
            details.setEnabled(false);
            fBar.setEnabled(false);
            commitButton.setVisibility(View.INVISIBLE);
        }

        ruleName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke writes straight into r, so edits live in the in-memory rule
                // before commit is pressed.
                myRuleName = charSequence.toString();
                r.setMyTitle(myRuleName);
                count1.setText(String.valueOf(myRuleName.length())+"/30");
                if(myRuleName.length()>30){
                    count1.setTextColor(Color.RED);
                }else if(myRuleName.length()<=30 && myRuleName.length()>15){
                    count1.setTextColor(Color.YELLOW);
                }else{
                    count1.setTextColor(Color.WHITE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        details.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // As with the name, the detail is pushed into r on every change and the counter is
                // recoloured.
                myDetail = charSequence.toString();
                r.setMyDetail(myDetail);
                count2.setText(String.valueOf(myDetail.length())+"/70");
                if(myDetail.length()>70){
                    count2.setTextColor(Color.RED);
                }else if(myDetail.length()<=70 && myDetail.length()>35){
                    count2.setTextColor(Color.YELLOW);
                }else{
                    count2.setTextColor(Color.WHITE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Frequency range is 0 to 100, and each move is written to r through setMyFreq.
        fBar.setMax(100);
        fBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                myFreq = i;
                r.setMyFreq(myFreq);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The click player is stopped, released and rebuilt before start, so each press
                // plays the sound from the beginning.
                if (!u.isSoundOff()) {

                    click.stop();
                    click.release();

                    click = MediaPlayer.create(getActivity(), R.raw.click);
                    click.start();
                }
                // Title over 30 shows a toast, and detail over 70 shows another; the upload runs
                // only when both fit. For example, a 31-character title with a 40-character detail
                // toasts once, fails the title check in the else-if, and sends nothing.
                if (r.getMyTitle().length()>30){
                    Toast.makeText(getActivity(), "Rule Title Too Long", Toast.LENGTH_SHORT).show();
                }
                if (r.getMyDetail().length()>70){
                    Toast.makeText(getActivity(), "Rule Detail Too Long", Toast.LENGTH_SHORT).show();
                }else if (r.getMyTitle().length()<=30 && r.getMyDetail().length()<=70) {
                    new updateRuleToDB().execute();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!u.isSoundOff()) {

                    click.stop();
                    click.release();

                    click = MediaPlayer.create(getActivity(), R.raw.click);
                    click.start();

                }

                // Deletion is allowed when the username matches either the rule's creator or the
                // creator of the title it belongs to.
                if (!r.getMyUser().equals(username)&&!t.getMyUser().equals(username)){
                    Toast.makeText(getActivity(), "Only The Rule Creator Can Delete Their Rule", Toast.LENGTH_SHORT).show();
                }else{
                    new deleteRuleFromDB().execute();
                }
            }
        });

        return v;
    }//onCreateView

    /**
     * Counts the title's rules whose isOfficial is 3: rules with values 3, 1, 3 give 2.
     * updateTitleToDB sends this count as the title's rule number.
     */
    private int getRealRuleNo(GTitle title){

        int no =0;

        ArrayList<Rule> list = RuleDB.get(getActivity()).getRuleList(title.getMyID());

        for (int i=0;i<list.size();i++){

            if(list.get(i).getIsOfficial()==3){
                no++;
            }
        }

        return no;

    }

    /**
     * Deletes the rule on the server; only if the server reports success does it delete locally
     * and then update the title.
     */
    class deleteRuleFromDB extends AsyncTask<String,String,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Deleting Rule...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // The server identifies the rule by its UUID string, sent as rule_uidname.
            String id = r.getMyID().toString();

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("rule_uidname",id));


            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(url_delete_rule,
                    "POST", params);

            // success is preset to 1, so if the reply has no "success" key, getInt throws and 1
            // stays, which onPostExecute treats as success.
            try {

                //first initialize the success variable back to 1
                success=1;

                //now get the value from the database
                success = json.getInt(TAG_SUCCESS);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done

            pDialog.dismiss();

            //if there was a connection error
            if(success==86){

                // Result 86 shows the connection-error dialog, whose only button leads to the
                // login screen.
                connectErrorBuilder.show();

            }else if(success==1){
                //knock the number of rules down by one on the gtitle
                t.setMyRuleNo(t.getMyRuleNo() - 1);

                //try to delete from db
                RuleDB.get(getActivity()).removeRule(r.getMyID());

                // Order here: the title's rule count is lowered, the rule is removed, and both
                // lists are saved before the title upload starts.
                RuleDB ruleDB = RuleDB.get(getActivity());
                ruleDB.saveList();

                //save the title changes to db as well
                GTitleDB gTitleDB = GTitleDB.get(getActivity());
                gTitleDB.saveList();

                // The title task also does the navigation for the delete path; any other result
                // ends here with the form still open.
                new updateTitleToDB().execute();
            }
        }
    }

    /**
     * Uploads the edited rule. Whatever comes back, except a connection error, saves the local
     * list and moves on to the online rule list.
     */
    class updateRuleToDB extends AsyncTask<String,String,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Updating Rule..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {


            // These values are read before isOfficial changes; only rule_isofficial below reflects
            // the change.
            String uid = r.getMyID().toString();
            String name = r.getMyTitle().toString();
            String detail = r.getMyDetail();
            String refId = r.getMyRefId();
            String user = r.getMyUser();
            String freq = String.valueOf(r.getMyFreq());

            // An unofficial rule is marked as submitted before upload: isOfficial 1 is posted as
            // rule_isofficial=2.
            if (r.getIsOfficial()==UNOFFICIALVALUE){
                r.setIsOfficial(SUBMITVALUE);
            }

            String med = String.valueOf(r.getMyMedType());


            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("rule_uidname",uid));
            params.add(new BasicNameValuePair("rule_name",name));
            params.add(new BasicNameValuePair("rule_detail",detail));
            params.add(new BasicNameValuePair("rule_refid",refId));
            params.add(new BasicNameValuePair("rule_user",user));
            params.add(new BasicNameValuePair("rule_medtype",med));
            params.add(new BasicNameValuePair("rule_frequency",freq));
            params.add(new BasicNameValuePair("rule_isofficial",String.valueOf(r.getIsOfficial())));


            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(url_update_rule,
                    "POST", params);

            try {
                //set this success variable initially to one
                success=1;

                //now get the actual success json value
                success = json.getInt(TAG_SUCCESS);

                //revert to unofficial if the update did not succeed
                if (success!=1){
                    // Any result other than 1 sets the in-memory rule to UNOFFICIALVALUE, whatever
                    // value it had before.
                    r.setIsOfficial(UNOFFICIALVALUE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done

            pDialog.dismiss();

            // Every result except 86 saves the rule list and navigates, including a failed update.
            if(success==86){

                connectErrorBuilder.show();

            }else {
                //Updating Rule List
                RuleDB ruleDB = RuleDB.get(getActivity());

                ruleDB.saveList();

                // The list activity receives the username, a "bool" value of 2, and the title UUID
                // as a string under "keytitle".
                logIntent=new Intent(getActivity(), OnlineRuleListActivity.class);
                logIntent.putExtra("username",u.getMyName());
                logIntent.putExtra("bool",2);
                logIntent.putExtra("keytitle", String.valueOf(t.getMyID()));

                // With a loaded ad, navigation waits until the ad is closed; otherwise the list
                // opens at once.
                if (myAd.isLoaded()){
                    myAd.show();
                }else{
                    startActivity(logIntent);
                }
            }


        }
    }

    /**
     * Uploads the title, used after a rule deletion, then saves the title list and opens the
     * online rule list.
     */
    class updateTitleToDB extends AsyncTask<String,String,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Updating Title..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {


            // The title's fields are read here to build the request.
            String uid = t.getMyID().toString();
            String name = t.getMyTitle().toString();
            String user = t.getMyUser();
            String rulesno = String.valueOf(t.getMyRuleNo());

            // As for rules, an unofficial title (1) is changed to submitted (2) before its value
            // is posted.
            if (t.getIsOfficial()==UNOFFICIALVALUE){
                t.setIsOfficial(SUBMITVALUE);
            }

            String med = String.valueOf(t.getMyMedType());


            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("gtitle_uidname",uid));
            params.add(new BasicNameValuePair("gtitle_name",name));
            params.add(new BasicNameValuePair("gtitle_user",user));
            // The rule number sent is the count from getRealRuleNo, read from RuleDB at request
            // time.
            params.add(new BasicNameValuePair("gtitle_ruleno",String.valueOf(getRealRuleNo(t))));
            params.add(new BasicNameValuePair("gtitle_medtype",med));
            params.add(new BasicNameValuePair("gtitle_official",String.valueOf(t.getIsOfficial())));


            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(url_update_gtitle,
                    "POST", params);

            try {

                //set this success variable initially to one
                success=1;

                //now get the actual success json value
                success = json.getInt(TAG_SUCCESS);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once done
            pDialog.dismiss();

            // Same handling as the rule update: 86 shows the error dialog, and any other result
            // saves and navigates.
            if (success==86){
                //if there was a connection error
                connectErrorBuilder.show();

            }else{
                //Updating GTitle List
                GTitleDB gTitleDB = GTitleDB.get(getActivity());

                gTitleDB.saveList();

                // The same extras as in updateRuleToDB, so the list opens on this title for this
                // user.
                logIntent=new Intent(getActivity(), OnlineRuleListActivity.class);
                logIntent.putExtra("bool",2);
                logIntent.putExtra("keytitle", String.valueOf(t.getMyID()));
                logIntent.putExtra("username", u.getMyName());

                if (myAd.isLoaded()){
                    myAd.show();
                }else{
                    startActivity(logIntent);
                }
            }

        }
    }

    /**
     * Builds the connection-error dialog from a simple layout with a custom title view; it is
     * called from onCreateView, so a new builder is made each time the view is created.
     */
    private void setAlertDialogs(){
        LayoutInflater li = LayoutInflater.from(getActivity());
        promptView3 = li.inflate(R.layout.alert_dialog_simple, null);

        TextView tv1 = (TextView) promptView3.findViewById(R.id.alert_dialog_simple_tv1);
        tv1.setText("It Appears your Device is Having trouble connecting to the network. \n Please Press Continue to log Into Offline Mode ");
        tv1.setTypeface(font);

        // Connect Error
        connectErrorBuilder = new AlertDialog.Builder(getActivity());

        connectErrorBuilder.setView(promptView3);

        View titleView2 = li.inflate(R.layout.alert_title_layout,null);
        TextView tvTitle2 = (TextView)titleView2.findViewById(R.id.alert_title_tv1);
        tvTitle2.setText("Error Connecting");
        tvTitle2.setTypeface(font);
        connectErrorBuilder.setCustomTitle(titleView2);

        // set title
        connectErrorBuilder.setTitle("Connection Error");

        // set return action of dialog
        connectErrorBuilder
                .setCancelable(false)

                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    // The dialog cannot be cancelled, so Continue, which opens the login screen,
                    // is the only way to leave it.
                    public void onClick(DialogInterface dialog, int id) {

                        Intent i = new Intent(getActivity(), LoginScreenActivity.class);

                        startActivity(i);
                    }
                });
    }

}
