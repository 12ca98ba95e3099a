/*
 * Lets a user create a drinking-game rule for one title and then either store it locally or submit
 * it to a server. onCreate reads the title id, the username and the online flag from the launching
 * intent, loads the user, and creates the Rule object. In onCreateView, text watchers and a seek
 * bar fill that Rule as the user edits. The commit button validates the fields: offline it saves
 * the rule with status 1 and opens the local list, and online it asks for confirmation and then
 * chains three AsyncTasks (title update, rule upload, user update). The tasks share the success
 * field and the pDialog progress dialog, and each one starts the next from its onPostExecute.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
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

public class AddRuleFragment extends Fragment {

    /**
     * Intent extra key under which the launching activity passes the title's UUID.
     */
    public static String KEY_THISID = "REFID";
    public static String userName;
    /**
     * Intent extra key for a boolean that selects the online submit path. When the extra is
     * absent, isOnline stays false.
     */
    public static  String KEY_ONLINE = "onlineadd";
    private UUID myRefId;
    /**
     * The rule under construction. Its setters run on every keystroke and seek bar move, so it
     * always holds the current field values that the commit check reads.
     */
    private Rule newRule;
    private String myRuleName;
    private String myDetail;
    private int myFreq;
    private GTitle refTitle;
    private TextView count1;
    private TextView count2;
    private boolean isOnline = false;

    /**
     * Status written to a rule or title when it is submitted online. The background tasks upgrade
     * anything still at UNOFFICIALVALUE (1) to this value before uploading it.
     */
    int SUBMITVALUE = 2;
    int UNOFFICIALVALUE = 1;

    ProgressDialog pDialog;

    boolean connecterror = false;

    JSONParser jsonParser = new JSONParser(getActivity());

    private static String url_add_rule = "http://203.0.113.10/mdg_rules_addrulewithemail.php";

    private static final String TAG_SUCCESS = "success";
    /**
     * Result code shared by all three tasks. Each task overwrites it in doInBackground and reads
     * it in onPostExecute, so the tasks must run one after another, as the chain ensures.
     */
    int success;
    InterstitialAd myAd;

    TextView submitTitleText;

    private static String url_update_gtitle = "http://203.0.113.10/mdg_gtitle_update.php";

    private static final String URL_UPDATE_USER = "http://203.0.113.10/mdg_user_updateuser.php";

    Intent logIntent;
    User user;

    AlertDialog.Builder alertDialogBuilder;
    private AlertDialog.Builder connectionErrorDialogBuilder;

    View promptView2;
    private View promptView3;


    /**
     * Static so that the static backPressed can read it. onCreate copies the user's setting into
     * it.
     */
    static boolean soundOff;

    static MediaPlayer click;
    static MediaPlayer bClick;
    Typeface typeface;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad's onAdClosed opens logIntent, which only updateUser assigns. The ad must
        // therefore not be shown before that task has finished.
        myAd = new InterstitialAd(getActivity());
        myAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        myAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                startActivity(logIntent);
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        myAd.loadAd(adRequest);
        // The title id and the username are expected in the intent. The online flag is optional
        // and only read when present.
        myRefId = (UUID) getActivity().getIntent().getSerializableExtra(KEY_THISID);
        String username = (String) getActivity().getIntent().getSerializableExtra("username");
        user = UserDB.get(getActivity()).getThisUser(username);
        userName = user.getMyName();
        if (getActivity().getIntent().getSerializableExtra(KEY_ONLINE) != null) {

            isOnline = (boolean) getActivity().getIntent().getSerializableExtra(KEY_ONLINE);
        }
        typeface = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/bombard.ttf");
        myRuleName = null;
        myDetail = null;
        myFreq = 0;
        // The rule is keyed to the title id. Its title, detail and frequency stay null or 0 until
        // the user edits them, and the commit check relies on that.
        newRule = new Rule(myRefId.toString());
        newRule.setMyUser(user.getMyName());
        soundOff = user.isSoundOff();
        bClick = MediaPlayer.create(getActivity(), R.raw.backlclick);

        // A player that has finished is released and a fresh one is created, so the next start
        // plays from the beginning. The null check skips recreating it once the fragment is
        // detached.
        bClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                bClick.reset();
                bClick.release();
                if(getActivity() != null){
                    bClick = MediaPlayer.create(getActivity(), R.raw.backlclick);
                }
            }
        });


        click = MediaPlayer.create(getActivity(), R.raw.click);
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
     * Plays the back-click sound using static fields that onCreate sets, so it must not be called
     * before an instance has been created.
     */
    public static void backPressed(){

        if(!soundOff){
            bClick.start();
        }

    }



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.add_rule_layout, container,false);
        count1 = (TextView) v.findViewById(R.id.addrule_counttv1);
        count2 = (TextView) v.findViewById(R.id.addrule_counttv2);
        TextView titleText = (TextView) v.findViewById(R.id.addrule_titletv);
        // refTitle is looked up by the id from the intent. Both submit paths and all three tasks
        // read it afterwards.
        refTitle = GTitleDB.get(getActivity()).getTitleById(myRefId);
        titleText.setText(refTitle.getMyTitle() + "\n Drinking Game");
        EditText ruleName = (EditText) v.findViewById(R.id.addrule_et1);
        EditText details = (EditText) v.findViewById(R.id.addrule_et2);
        details.setHintTextColor(Color.parseColor("#BBBABB"));
        SeekBar fBar= (SeekBar) v.findViewById(R.id.addrule_seekbar);
        Button commitButton = (Button) v.findViewById(R.id.addrule_commitbutton);
        ruleName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Text is trimmed before counting, so "  Shots  " counts as 5 of the 30 allowed
                // characters.
                myRuleName = charSequence.toString().trim();
                newRule.setMyTitle(myRuleName);
                count1.setText(String.valueOf(myRuleName.length()) + "/30");

                // The values are Color.RED, Color.YELLOW and Color.WHITE. For example, 16 to 30
                // characters turn the counter yellow and 31 or more turn it red.
                if(myRuleName.length() > 30){
                    count1.setTextColor(-65536);
                }else if(myRuleName.length() <= 30 && myRuleName.length() >15){
                    count1.setTextColor(-256);
                }else{
                    count1.setTextColor(-1);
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
                myDetail = charSequence.toString().trim();
                newRule.setMyDetail(myDetail);
                count2.setText(String.valueOf(myDetail.length()) + "/70");
                // Same scheme with a limit of 70: 36 to 70 characters show yellow and 71 or more
                // show red.
                if(myDetail.length() > 70){
                    count2.setTextColor(-65536);
                }else if(myDetail.length() <= 70 && myDetail.length() > 35){
                    count2.setTextColor(-256);
                }else{
                    count2.setTextColor(-1);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Progress 0 means no frequency has been chosen. The commit check requires at least 1, so
        // the user must move the bar.
        fBar.setProgress(myFreq);
        fBar.setMax(100);
        fBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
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


                // The click player is stopped, released and recreated before each play, so every
                // tap plays the sound from the start.
                if(!user.isSoundOff()){
                    click.stop();
                    click.release();
                    click = MediaPlayer.create(getActivity(), R.raw.click);
                    click.start();
                }

                // a title that parses as a number is rejected
                boolean numsonly = false;
                // Integer.valueOf succeeds for titles such as "42" or "-7", which sets numsonly,
                // while "4a" throws and is ignored. A numeric title also fails the check below, so
                // the "Please Fill All Fields" toast follows this one.
                try{
                    Integer.valueOf(newRule.getMyTitle());
                    numsonly = true;
                    Toast.makeText(getActivity(),"Rules must include at least one Letter Character [A-Z]",Toast.LENGTH_SHORT).show();
                }catch(Exception e){

                }


                // Requires a non-empty detail and title, a frequency of at least 1, and a
                // non-numeric title. Lengths are tested separately so that over-long text gets its
                // own message.
                if (!(newRule.getMyDetail() == null) && newRule.getMyDetail().length() >= 1 &&
                        !(newRule.getMyTitle() == null) && newRule.getMyTitle().length() >= 1 &&
                        (newRule.getMyFreq() >= 1) && !numsonly) {



                    if (newRule.getMyTitle().length() > 30) {
                        Toast.makeText(getActivity(), "Rule Title Too Long", Toast.LENGTH_SHORT).show();
                    } else if (newRule.getMyDetail().length() > 70) {
                        Toast.makeText(getActivity(), "Rule Detail Too Long", Toast.LENGTH_SHORT).show();
                    } else {

                        // Offline path: the rule gets status 1 and the title's id and media type,
                        // is added to RuleDB and saved, and then the title's local rule list
                        // opens.
                        if (!isOnline) {
                            newRule.setMyRefId(refTitle.getMyID().toString());
                            GTitleDB.get(getActivity()).saveList();
                            newRule.setMyMedType(refTitle.getMyMedType());
                            newRule.setIsOfficial(1);
                            RuleDB.get(getActivity());
                            RuleDB.addRule(newRule);
                            RuleDB.get(getActivity()).saveList();


                            Intent intent = new Intent(getActivity(),RuleListActivity.class);
                            intent.putExtra("username", user.getMyName());
                            intent.putExtra("keytitle",refTitle.getMyID());
                            startActivity(intent);


                        } else if (isOnline) {
                            // setAlertDialog must run first. It creates alertDialogBuilder,
                            // submitTitleText and the connection-error builder that the tasks show
                            // later.
                            setAlertDialog();
                            submitTitleText.setText("Submit this Rule?");
                            submitTitleText.setTypeface(typeface);
                            alertDialogBuilder.show();


                        }


                    }

                } else {
                    Toast.makeText(getActivity(), "Please Fill All Fields", Toast.LENGTH_SHORT).show();
                }

            }
        });

        typeface = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/bombard.ttf");
        TextView nullTv2 = (TextView) v.findViewById(R.id.addrule_nulltv2);
        TextView nullTv3 = (TextView) v.findViewById(R.id.addrule_nulltv3);
        TextView nullTv4 = (TextView) v.findViewById(R.id.addrule_nulltv4);
        nullTv2.setTypeface(typeface);
        nullTv3.setTypeface(typeface);
        nullTv4.setTypeface(typeface);
        titleText.setTypeface(typeface);
        commitButton.setTypeface(typeface);

        // The background reflects which path the commit button will take.
        if(isOnline){
            v.setBackgroundResource(R.drawable.tvdraw_official);
        }else{
            v.setBackgroundResource(R.drawable.tvdraw_unofficial);
        }


        return v;
    }

    /**
     * Builds both the submit confirmation and the connection-error dialog. It runs on every
     * validated online commit, so each press rebuilds the message with the current credit count.
     */
    private void setAlertDialog() {

        LayoutInflater li = LayoutInflater.from(getActivity());
        promptView2 = li.inflate(R.layout.alert_dialog_simple, null);

        TextView addText = (TextView) promptView2.findViewById(R.id.alert_dialog_simple_tv1);

        // With 12 coins the message reads "You Will Have 7 credits after". With 4 coins it shows
        // the not-enough message.
        if((user.getMyCoins() - 5) >= 0){



            addText.setText("You Will Have " + String.valueOf(user.getMyCoins()-5)+" credits after.\r\n (Reward: 350 xp if accepted)");


        }else{

            addText.setText("You do not have enough credits to submit this rule");

        }

        addText.setTypeface(typeface);


        alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setView(promptView2);
        View titleView = li.inflate(R.layout.alert_title_layout,null);
        submitTitleText = (TextView) titleView.findViewById(R.id.alert_title_tv1);
        submitTitleText.setText("Submit this Rule?");
        submitTitleText.setTypeface(typeface);
        alertDialogBuilder.setCustomTitle(titleView);
        alertDialogBuilder.setTitle("Submit this Rule?");

        alertDialogBuilder.setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Only more than 5 coins pass here: 6 coins pass with 1 left, 5 do not.
                        // The rule is stored locally with SUBMITVALUE before any network call.
                        // Credits are deducted later, in addRuleToDB, and only after the server
                        // reports success.
                        if(user.getMyCoins()- 5 <= 0){
                            Toast.makeText(getActivity(),"Insufficient Credits to Submit this rule",Toast.LENGTH_SHORT).show();
                        }else {
                            newRule.setMyRefId(refTitle.getMyID().toString());
                            GTitleDB.get(getActivity()).saveList();
                            newRule.setIsOfficial(SUBMITVALUE);
                            newRule.setMyMedType(refTitle.getMyMedType());
                            RuleDB.get(getActivity());
                            RuleDB.addRule(newRule);
                            RuleDB.get(getActivity()).saveList();
                            new updateTitleToDB().execute();
                        }

                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });


        LayoutInflater connectionInflater = LayoutInflater.from(getActivity());
        promptView3 = connectionInflater.inflate(R.layout.alert_dialog_simple, null);

        TextView messageText = (TextView) promptView3.findViewById(R.id.alert_dialog_simple_tv1);

        messageText.setText("It Appears your Device is Having trouble connecting to the network. " +
                "\n Please Press Continue to log Into Offline Mode ");
        messageText.setTypeface(typeface);


        connectionErrorDialogBuilder = new AlertDialog.Builder(getActivity());

        connectionErrorDialogBuilder.setView(promptView3);
        View connectionTitleView = connectionInflater.inflate(R.layout.alert_title_layout,null);
        TextView connectionTitleText = (TextView) connectionTitleView.findViewById(R.id.alert_title_tv1);
        connectionTitleText.setText("Error Connecting");
        connectionTitleText.setTypeface(typeface);
        connectionErrorDialogBuilder.setCustomTitle(connectionTitleView);
        connectionErrorDialogBuilder.setTitle("Connection Error");

        // The dialog cannot be cancelled, so Continue, which opens the login screen, is the only
        // way out of it.
        connectionErrorDialogBuilder.setCancelable(false).setPositiveButton("Continue",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent(getActivity(),LoginScreenActivity.class);
                        startActivity(intent);
                    }
                });

    }

    /**
     * Counts the title's rules in the local RuleDB whose status is 3. For example, statuses 1, 3,
     * 3, 2 give 2. The title update sends this count rather than the title's stored rule number.
     */
    private int getRealRuleNo(GTitle title){
        int i = 0;
        ArrayList<Rule> rules = RuleDB.get(getActivity()).getRuleList(title.getMyID());
        for(int j = 0; j < rules.size(); j++){
            if(rules.get(j).getIsOfficial() == 3){
                i++;
            }
        }
        return i;

    }

    /**
     * First task of the submit chain. It posts the title's fields and, on any result other than
     * 86, starts addRuleToDB.
     */
    class updateTitleToDB extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Updating Title..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();


        }

        protected String doInBackground(String... args) {

            String id = refTitle.getMyID().toString();
            String title = refTitle.getMyTitle().toString();
            String userName = refTitle.getMyUser();
            String.valueOf(refTitle.getMyRuleNo());
            // A title still at status 1 is promoted to SUBMITVALUE and saved locally before the
            // upload, so gtitle_official sends the new status.
            if(refTitle.getIsOfficial() == UNOFFICIALVALUE){
                refTitle.setIsOfficial(SUBMITVALUE);
                GTitleDB.get(getActivity()).saveList();

            }
            String medType = String.valueOf(refTitle.getMyMedType()).toString();



            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("gtitle_uidname", id));
            params.add(new BasicNameValuePair("gtitle_name", title));
            params.add(new BasicNameValuePair("gtitle_user", userName));
            params.add(new BasicNameValuePair("gtitle_ruleno", String.valueOf(getRealRuleNo(refTitle))));
            params.add(new BasicNameValuePair("gtitle_medtype", medType));
            params.add(new BasicNameValuePair("gtitle_official", String.valueOf(refTitle.getIsOfficial()).toString()));


            JSONObject json = jsonParser.makeHttpRequest(url_update_gtitle, "POST", params);
            try {
                // Setting 1 beforehand means a reply without a readable success field still lets
                // the chain continue to addRuleToDB.
                success = 1;
                success = json.getInt(TAG_SUCCESS);


            } catch (JSONException e) {

                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            // 86 signals a failed connection
            if(success == 86) {

                connectionErrorDialogBuilder.show();

            }else{
                new addRuleToDB().execute();
            }
        }

    }



    /**
     * Last task of the chain. It pushes the whole user record, including the credit balance just
     * reduced by addRuleToDB, and then moves on to the online rule list.
     */
    class updateUser extends AsyncTask<String ,String, String>{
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
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("user_uidname", user.getMyid().toString()));
            params.add(new BasicNameValuePair("user_password", user.getMyPassword()));
            params.add(new BasicNameValuePair("user_name", user.getMyName()));
            params.add(new BasicNameValuePair("user_hint", user.getMyHint()));
            params.add(new BasicNameValuePair("user_email", user.getMyEmail()));
            params.add(new BasicNameValuePair("user_coins", String.valueOf(user.getMyCoins())));
            params.add(new BasicNameValuePair("user_type", String.valueOf(user.getUserType())));
            params.add(new BasicNameValuePair("user_userlvl", String.valueOf(user.getUserLvl())));
            params.add(new BasicNameValuePair("user_maxxp", String.valueOf(user.getMaxXP())));
            params.add(new BasicNameValuePair("user_currentxp", String.valueOf(user.getCurrentXP())));
            params.add(new BasicNameValuePair("user_login", user.getLastLogin()));

            JSONObject json = new JSONParser(getActivity()).makeHttpRequest(URL_UPDATE_USER, "POST", params);

            try {
                success = json.getInt(TAG_SUCCESS);
                if(success != 1){
                    Log.d("AddRule","ping here7");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            // The error dialog is shown, but the method carries on, so the online list is still
            // opened after a failed connection.
            if(success == 86) {

                connectionErrorDialogBuilder.show();


            }

            logIntent  = new Intent(getActivity(),OnlineRuleListActivity.class);
            logIntent.putExtra("keytitle",String.valueOf(refTitle.getMyID()));
            logIntent.putExtra("username",user.getMyName());
            logIntent.putExtra("bool",0);

            // If the interstitial loaded in onCreate is ready, it is shown and its onAdClosed
            // starts logIntent. Otherwise the list opens directly, which is why logIntent is
            // assigned just above.
            if(myAd.isLoaded()){
                myAd.show();
            }else{
                startActivity(logIntent);
            }
        }
    }


    /**
     * Second task of the chain. It posts the rule's fields, and its result decides whether credits
     * are charged.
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

        protected String doInBackground(String... args) {

            String id = newRule.getMyID().toString();
            String name = newRule.getMyTitle().toString();
            String detail = newRule.getMyDetail();
            String refID = newRule.getMyRefId();
            String userName = newRule.getMyUser();
            String frequency = String.valueOf(newRule.getMyFreq());
            // In the dialog path the rule already carries SUBMITVALUE, so this promotion only
            // changes a rule that arrives with status 1.
            if(newRule.getIsOfficial() == UNOFFICIALVALUE){
                newRule.setIsOfficial(SUBMITVALUE);
                RuleDB.get(getActivity()).saveList();
            }

                String medType = String.valueOf(newRule.getMyMedType());



            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("rule_uidname", id));
            params.add(new BasicNameValuePair("rule_name", name));
            params.add(new BasicNameValuePair("rule_detail", detail));
            params.add(new BasicNameValuePair("rule_refid", refID));
            params.add(new BasicNameValuePair("rule_user", userName));
            params.add(new BasicNameValuePair("rule_medtype", medType));
                params.add(new BasicNameValuePair("rule_frequency", frequency));
            params.add(new BasicNameValuePair("rule_isofficial", String.valueOf(newRule.getIsOfficial()).toString()));
            JSONObject json = jsonParser.makeHttpRequest(url_add_rule, "POST", params);

            try {
                // Setting 0 beforehand makes an unreadable reply fall through to the "could not be
                // submitted" toast, so no credits are charged.
                success = 0;
                success = json.getInt(TAG_SUCCESS);


            } catch (JSONException e) {

                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            if(success == 86) {

                connectionErrorDialogBuilder.show();

            }else if(success == 1) {
                // Only a success of 1 charges the 5 credits, for example 12 coins become 7. The
                // new balance is saved locally first and then pushed to the server by updateUser.
                user.setMyCoins(user.getMyCoins() - 5);
                UserDB.get(getActivity()).saveList();
                new updateUser().execute();

            }else {
                Toast.makeText(getActivity(),"Rule could not be submitted",Toast.LENGTH_SHORT).show();
            }
        }

    }
}
