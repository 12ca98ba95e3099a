/*
 * Collects a rule name, a detail text and a frequency for the game title whose UUID arrives in the
 * intent, then validates them on commit. Offline, the rule is saved locally with official value 1
 * and RuleListActivity opens. Online, a confirmation dialog starts a chain of background tasks:
 * updateTitleToDB posts the title, then addRuleToDB posts the rule and deducts 5 coins, then
 * updateUser posts the user and opens OnlineRuleListActivity. The text watchers and the seek bar
 * fill the shared newRule as the user types. The tasks share the fields success, pDialog and adb3,
 * and setAlertDialog must build adb3 before any task can finish.
 */
package com.tallavex.mdgfinal;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRuleFragment extends Fragment {

    /**
     * Intent extra key holding the UUID of the title the rule is added to.
     */
    public static String KEY_THISID = "REFID";

    private UUID myRefId;
    private GTitle refTitle;
    private String myRuleName;
    private String myDetail;
    private int myFreq;
    private Rule newRule;

    private TextView count1;
    private TextView count2;

    Typeface font;
    /**
     * Static so that the static backPressed can play it; onCreate must run first or bClick is
     * still null.
     */
    static MediaPlayer bClick;
    static MediaPlayer click;
    /**
     * Copied from the user in onCreate and read only by backPressed.
     */
    static boolean soundOff;
    View promptView2;
    private View promptView3;
    private AlertDialog.Builder adb3;


    /**
     * Intent extra key for the online flag; when the extra is absent, isOnline stays false and the
     * offline save path is used.
     */
    public static String KEY_ONLINE = "onlineadd";
    private boolean isOnline = false;


    private static String url_add_rule= "http://203.0.113.10/mdg_rules_addrulewithemail.php";
    private static final String TAG_SUCCESS = "success";
    JSONParser jsonParser = new JSONParser(getActivity());

    User user;

    AlertDialog.Builder adb;
    ProgressDialog pDialog;
    /**
     * Result code shared by the three tasks: doInBackground writes it and onPostExecute reads it,
     * where the value 86 shows the connection-error dialog adb3.
     */
    int success;
    private static String url_update_gtitle = "http://203.0.113.10/mdg_gtitle_update.php";
    /**
     * Official-state values written to rules and titles: 1 for rules kept locally, 2 for rules
     * being submitted. getRealRuleNo counts a third value, 3.
     */
    int SUBMITVALUE = 2;
    int UNOFFICIALVALUE = 1;
    boolean connecterror = false;
    private static final String url_update_user = "http://203.0.113.10/mdg_user_updateuser.php";



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required extra: newRule is built from myRefId.toString() below, so a missing id ends
        // onCreate with a NullPointerException.
        myRefId = (UUID) getActivity().getIntent().getSerializableExtra(KEY_THISID);
        String username = (String) getActivity().getIntent().getSerializableExtra("username");
        // Looks up the current user by the username extra; the rule owner, the sound setting and
        // the coin count all come from this object.
        user = UserDB.get(getActivity()).getThisUser(username);

        if(getActivity().getIntent().getSerializableExtra(KEY_ONLINE)!= null) {
            isOnline = (Boolean) getActivity().getIntent().getSerializableExtra(KEY_ONLINE);
        }
        font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
        myRuleName = null;
        myDetail = null;
        myFreq = 0;
        // The new rule starts with null title and detail and frequency 0, so the commit check
        // rejects it until every field has been set.
        newRule = new Rule(myRefId.toString());
        newRule.setMyUser(user.getMyName());
        soundOff = user.isSoundOff();

        bClick = MediaPlayer.create(getActivity(), R.raw.backlclick);

        // After each playback the player is released and a new one is created, so the next
        // backPressed call can start it again; no new one is created once the fragment has left
        // its activity.
        bClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                bClick.reset();
                bClick.release();
                if(getActivity() != null) {
                    bClick = MediaPlayer.create(getActivity(), R.raw.backlclick);
                }
            }
        });
        click = MediaPlayer.create(getActivity(), R.raw.click);
        // Same release-and-recreate cycle for the commit-button click sound.
        click.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                click.reset();
                click.release();
                click = MediaPlayer.create(getActivity(),R.raw.click);
            }
        });

    }

    /**
     * Plays the back click unless the user turned sound off; it uses the player prepared in
     * onCreate.
     */
    public static void backPressed() {
        if(soundOff == false) {bClick.start();}
    }



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_rule_layout, container, false);
        count1 = (TextView) v.findViewById(R.id.addrule_counttv1);
        count2 = (TextView) v.findViewById(R.id.addrule_counttv2);

        TextView titleText = (TextView) v.findViewById(R.id.addrule_titletv);
        refTitle = GTitleDB.get(getActivity()).getTitleById(myRefId);
        titleText.setText(refTitle.getMyTitle()+"\n "+"Drinking Game");
        EditText ruleName = (EditText) v.findViewById(R.id.addrule_et1);
        EditText details = (EditText) v.findViewById(R.id.addrule_et2);
        details.setHintTextColor(Color.parseColor("#BBBABB"));
        SeekBar fBar = (SeekBar) v.findViewById(R.id.addrule_seekbar);

        Button commitButton = (Button) v.findViewById(R.id.addrule_commitbutton);

        ruleName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Stores the trimmed name in newRule on every keystroke and updates the counter:
                // over 30 characters is red, 16 to 30 yellow, 15 or fewer white. For example, an
                // 18-character name shows "18/30" in yellow.
                myRuleName = charSequence.toString().trim();
                newRule.setMyTitle(myRuleName);
                count1.setText(String.valueOf(myRuleName.length())+"/30");
                if(myRuleName.length()>30){
                    count1.setTextColor(Color.RED);
                }
                else if(myRuleName.length()<=30 && myRuleName.length()>15) {count1.setTextColor(Color.YELLOW);}
                else{count1.setTextColor(Color.WHITE);}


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
                // Same handling for the detail with a limit of 70 and a warning above 35; for
                // example, 72 characters show "72/70" in red, and the commit is rejected with
                // "Rule Detail Too Long".
                myDetail = charSequence.toString().trim();
                newRule.setMyDetail(myDetail);
                count2.setText(String.valueOf(myDetail.length())+"/70");
                if(myDetail.length() > 70){count2.setTextColor(Color.RED);}
                else if(myDetail.length() <= 70 && myDetail.length() > 35){count2.setTextColor(Color.YELLOW);}
                else{count2.setTextColor(Color.WHITE);}
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The bar runs from 0 to 100 and starts at 0; a frequency of 0 fails the commit check, so
        // the user must move it.
        fBar.setProgress(myFreq);
        fBar.setMax(100);
        fBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Every change writes through to newRule, which is the object the commit handler
                // validates.
                myFreq = i;
                newRule.setMyFreq(myFreq);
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
                // Stops the click player and creates a new one on each tap, so quick repeated taps
                // restart the sound and do not wait for it to finish.
                if(!user.isSoundOff()){
                    click.stop();
                    click = MediaPlayer.create(getActivity(),R.raw.click);
                    click.start();}
                // Empty or missing title or detail, or a frequency below 1, gives one "fill all
                // fields" message before the length limits are checked. The lengths checked are
                // those of the trimmed text.
                if(newRule.getMyDetail() == null || newRule.getMyDetail().length() < 1 ||  newRule.getMyTitle() == null ||
                        newRule.getMyTitle().length() < 1 || newRule.getMyFreq() < 1) {
                    Toast.makeText(getActivity(), "Please Fill All Fields", Toast.LENGTH_SHORT).show();
                }
                else {
                    if(newRule.getMyTitle().length() > 30){Toast.makeText(getActivity(), "Rule Title Too Long", Toast.LENGTH_SHORT).show();}
                    else if(newRule.getMyDetail().length() > 70){Toast.makeText(getActivity(), "Rule Detail Too Long", Toast.LENGTH_SHORT).show();}
                    else{
                        // Offline save: links the rule to the title, copies its media type, marks
                        // it official value 1, adds it to RuleDB, persists it and opens the rule
                        // list for this title.
                        if(!isOnline) {
                            newRule.setMyRefId(refTitle.getMyID().toString());
                            GTitleDB.get(getActivity()).saveList();
                            newRule.setMyMedType(refTitle.getMyMedType());
                            newRule.setIsOfficial(1);
                            RuleDB.get(getActivity());
                            RuleDB.addRule(newRule);
                            RuleDB.get(getActivity()).saveList();
                            Intent intent = new Intent(getActivity(), RuleListActivity.class);
                            intent.putExtra("username", user.getMyName());
                            intent.putExtra("keytitle", refTitle.getMyID());
                            startActivity(intent);
                        }
                        else if(isOnline){
                            // Both dialogs are rebuilt on every commit, so the confirmation text
                            // shows the current coin balance.
                            setAlertDialog();
                            adb.show();
                        }
                    }
                }
            }
        });

        font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
        TextView tv2 = (TextView) v.findViewById(R.id.addrule_nulltv2);
        TextView tv3 = (TextView) v.findViewById(R.id.addrule_nulltv3);
        TextView tv4 = (TextView) v.findViewById(R.id.addrule_nulltv4);
        tv2.setTypeface(font);
        tv3.setTypeface(font);
        tv4.setTypeface(font);
        titleText.setTypeface(font);
        commitButton.setTypeface(font);


        // The background tells online and offline editing apart.
        if(isOnline){v.setBackgroundResource(R.drawable.tvdraw_official);}
        else{v.setBackgroundResource(R.drawable.tvdraw_unofficial);}

        return v;
    }
    /**
     * Builds two dialogs. adb asks for confirmation and shows the balance after the 5-coin cost;
     * for example, 20 coins show "You Will Have 15 credits after." adb3 is the connection-error
     * dialog the tasks show when success is 86. Its Continue button opens LoginScreenActivity.
     */
    private void setAlertDialog() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        promptView2 = inflater.inflate(R.layout.alert_dialog_simple, null);
        TextView addText = (TextView) promptView2.findViewById(R.id.alert_dialog_simple_tv1);
        addText.setText("You Will Have "+String.valueOf(user.getMyCoins()-5)+ "" +
                " credits after.\r\n (Reward: 350 xp if accepted)");
        addText.setTypeface(font);
        adb = new AlertDialog.Builder(getActivity());
        adb.setView(promptView2);
        View v = inflater.inflate(R.layout.alert_title_layout, null);
        TextView tv2 = (TextView) v.findViewById(R.id.alert_title_tv1);
        tv2.setText("Submit this Rule?");
        tv2.setTypeface(font);
        adb.setCustomTitle(v);
        adb.setTitle("Submit this Rule?");
        adb.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Confirmed: saves the rule locally like the offline path, but with
                        // SUBMITVALUE (2), then starts the chain with the title update.
                        newRule.setMyRefId(refTitle.getMyID().toString());
                        GTitleDB.get(getActivity()).saveList();
                        newRule.setIsOfficial(SUBMITVALUE);
                        newRule.setMyMedType(refTitle.getMyMedType());
                        RuleDB.get(getActivity());
                        RuleDB.addRule(newRule);
                        RuleDB.get(getActivity()).saveList();
                        new updateTitleToDB().execute();



                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        LayoutInflater inflater2 = LayoutInflater.from(getActivity());
        promptView3 = inflater2.inflate(R.layout.alert_dialog_simple, null);
        TextView tv1 = (TextView) promptView3.findViewById(R.id.alert_dialog_simple_tv1);
        tv1.setText("It Appears your Device is Having trouble connecting to the network. \n Please Press Continue to log Into Offline Mode ");
        tv1.setTypeface(font);
        adb3 = new AlertDialog.Builder(getActivity());
        adb3.setView(promptView3);
        View v2 = inflater2.inflate(R.layout.alert_title_layout, null);
        TextView tv3 = (TextView) v2.findViewById(R.id.alert_title_tv1);
        tv3.setText("Error Connecting");
        tv3.setTypeface(font);
        adb3.setCustomTitle(v2);
        adb3.setTitle("Connection Error");
        adb3.setCancelable(false)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getActivity(), LoginScreenActivity.class);
                        startActivity(intent);
                    }
                });



    }
    /**
     * Counts the stored rules of the title whose official value is 3. For example, rules with
     * values 1, 3, 3 and 2 give 2. This count, not getMyRuleNo, is what gets posted as
     * gtitle_ruleno.
     */
    private int getRealRuleNo(GTitle title){
        int count = 0;
        ArrayList<Rule> temp = RuleDB.get(getActivity()).getRuleList(title.getMyID());
        for(int i = 0;i<temp.size();i++){
            if(temp.get(i).getIsOfficial()==3)count++;
        }
        return count;
    }

    /**
     * First task in the online chain: posts the referenced title, then starts addRuleToDB unless
     * success comes back as 86.
     */
    class updateTitleToDB extends AsyncTask<String, String, String>{
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // Blocks input with a non-cancelable progress dialog until onPostExecute dismisses it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Updating Title..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();


        }

        @Override
        protected String doInBackground(String... params) {
            String uidname = refTitle.getMyID().toString();
            String name = refTitle.getMyTitle().toString();
            String user = refTitle.getMyUser();
            String ruleCount = String.valueOf(refTitle.getMyRuleNo());
            // A title still at official value 1 is raised to 2 and saved before its fields are
            // posted, so the server receives 2.
            if(refTitle.getIsOfficial()==UNOFFICIALVALUE){refTitle.setIsOfficial(SUBMITVALUE);
                                                          GTitleDB.get(getActivity()).saveList();}
            String types = String.valueOf(refTitle.getMyMedType());

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("gtitle_uidname", uidname));
            nameValuePairs.add(new BasicNameValuePair("gtitle_name", name));
            nameValuePairs.add(new BasicNameValuePair("gtitle_user", user));
            nameValuePairs.add(new BasicNameValuePair("gtitle_ruleno", String.valueOf(getRealRuleNo(refTitle))));
            nameValuePairs.add(new BasicNameValuePair("gtitle_medtype", types));
            nameValuePairs.add(new BasicNameValuePair("gtitle_official", String.valueOf(refTitle.getIsOfficial())));



            JSONObject json = jsonParser.makeHttpRequest(url_update_gtitle, "POST", nameValuePairs);

            try{
                // success is set to 1 first, so a reply without a readable "success" field still
                // lets the chain continue.
                success = 1;
                success = json.getInt(TAG_SUCCESS);


            }catch (JSONException e){
                e.printStackTrace();
            }
            return null;
        }
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            // Only 86 stops the chain and shows adb3; any other value, 0 included, goes on to add
            // the rule.
            if(success == 86) {
                adb3.show();
            }
            else{new addRuleToDB().execute();}

        }
    }

    /**
     * Last task: posts every user field, including the balance already reduced by addRuleToDB, and
     * opens the online rule list when the server answers 1.
     */
    class updateUser extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Updating User Info, Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }



        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user_uidname", user.getMyid().toString()));
            nameValuePairs.add(new BasicNameValuePair("user_password", user.getMyPassword()));
            nameValuePairs.add(new BasicNameValuePair("user_name", user.getMyName()));
            nameValuePairs.add(new BasicNameValuePair("user_hint", user.getMyHint()));
            nameValuePairs.add(new BasicNameValuePair("user_email", user.getMyEmail()));
            nameValuePairs.add(new BasicNameValuePair("user_coins", String.valueOf(user.getMyCoins())));
            nameValuePairs.add(new BasicNameValuePair("user_type", String.valueOf(user.getUserType())));
            nameValuePairs.add(new BasicNameValuePair("user_userlvl", String.valueOf(user.getUserLvl())));
            nameValuePairs.add(new BasicNameValuePair("user_maxxp", String.valueOf(user.getMaxXP())));
            nameValuePairs.add(new BasicNameValuePair("user_currentxp", String.valueOf(user.getCurrentXP())));
            nameValuePairs.add(new BasicNameValuePair("user_login", user.getLastLogin()));




            JSONParser jsonParser = new JSONParser(getActivity());
            JSONObject json = jsonParser.makeHttpRequest(url_update_user, "POST", nameValuePairs);

            try {

                success = json.getInt(TAG_SUCCESS);
                // On success the online rule list is opened with the title id as a string and the
                // flag bool 2, and the current activity is finished, so going back does not return
                // to this form.
                if(success == 1){
                    Intent intent = new Intent(getActivity(), OnlineRuleListActivity.class);

                    intent.putExtra("keytitle", String.valueOf(refTitle.getMyID()));
                    intent.putExtra("username", user.getMyName());
                    intent.putExtra("bool", 2);
                    startActivity(intent);
                    getActivity().finish();
                }

                else {
                    Log.d("mdglog", "ping here7");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }


        protected void onPostExecute(String file_url) {

            pDialog.dismiss();
            // success is not preset in this task, so after a JSONException it keeps the value left
            // by addRuleToDB.
            if(success == 86){
                adb3.show();
            }
        }
    }

    /**
     * Second task: posts the new rule and, unless success is 86, charges the coins and starts
     * updateUser.
     */
    class addRuleToDB extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Adding Rule..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String uidname = newRule.getMyID().toString();
            String name =  newRule.getMyTitle().toString();
            String detail = newRule.getMyDetail();
            String refids = newRule.getMyRefId();
            String user = newRule.getMyUser();
            String freq = String.valueOf(newRule.getMyFreq());
            // The OK handler has already set SUBMITVALUE, so this raise only applies to a rule
            // that still holds 1.
            if(newRule.getIsOfficial()==UNOFFICIALVALUE){newRule.setIsOfficial(SUBMITVALUE);
                                                          RuleDB.get(getActivity()).saveList();}
            String types = String.valueOf(newRule.getMyMedType());

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("rule_uidname", uidname));
            nameValuePairs.add(new BasicNameValuePair("rule_name", name));
            nameValuePairs.add(new BasicNameValuePair("rule_detail", detail));
            nameValuePairs.add(new BasicNameValuePair("rule_refid", refids));
            nameValuePairs.add(new BasicNameValuePair("rule_user", user));
            nameValuePairs.add(new BasicNameValuePair("rule_medtype", types));
            nameValuePairs.add(new BasicNameValuePair("rule_frequency", freq));
            nameValuePairs.add(new BasicNameValuePair("rule_isofficial", String.valueOf(newRule.getIsOfficial())));



            JSONObject json = jsonParser.makeHttpRequest(url_add_rule, "POST", nameValuePairs);

            try{
                // Preset to 1 for the same reason as in updateTitleToDB, so a missing field does
                // not stop the chain.
                success = 1;
                success = json.getInt(TAG_SUCCESS);


            }catch (JSONException e){
                e.printStackTrace();
            }
            return null;
        }
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            if(success == 86) {
                adb3.show();
            }
            else{
                // The 5-coin charge is applied and saved locally only after the rule post did not
                // return 86; for example, 20 coins become 15 before updateUser sends them.
                user.setMyCoins(user.getMyCoins() - 5);
                UserDB.get(getActivity()).saveList();
                new updateUser().execute();
            }

        }
    }
}
