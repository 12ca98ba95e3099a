/*
 * Walks a user through resetting a forgotten password. Text watchers copy five input fields into
 * string fields, and the submit button starts fetchUserInfo. That task posts the screen name,
 * reads back the stored hint and email, and compares them with what was typed before starting
 * updateUserInfo. updateUserInfo posts the new password and, on success, updates the matching
 * local User record and opens the login screen. Both tasks share the success, pDialog, uHint,
 * uEmail and rarray fields, so they run one after the other. A success value of 86 from either
 * request shows the connection dialog built by setAlertDialogs.
 */
package com.tallavex.mdgfinal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LostPassActivity extends ActionBarActivity {

    /**
     * Held as a field so the field initialisers below, the listeners and the inner tasks can all
     * reach the activity as a Context.
     */
    Context context = this;

    /**
     * Field initialisers run in textual order, so context is already assigned when the parsers are
     * constructed with it.
     */
    JSONParser jsonParser = new JSONParser(context);
    static private String url_user_updatepass = "http://203.0.113.10/mdg_users_updateuserinfo.php";

    ProgressDialog pDialog;
    private AlertDialog.Builder adb3;
    private View promptView3;
    private static final String TAG_SUCCESS = "success";
    /**
     * Result code of the latest request, reset to 0 in each task's onPreExecute. 1 means accepted
     * and 86 shows the connection dialog. In updateUserInfo any other value is reported as a
     * failed update.
     */
    int success;

    /**
     * Each stays null until its field is first edited, which is how the submit button detects
     * blank fields. A field edited and then cleared holds an empty string, not null.
     */
    String sName, sEmail, sHint, pw1, pw2;

    TextView snFlagText;
    TextView hintFlagText;
    TextView pwFlagText;

    private static String url_user_getuser = "http://203.0.113.10/mdg_user_getuser.php";
    JSONParser jParser = new JSONParser(context);
    JSONArray rarray;
    /**
     * Stored hint and email from the latest lookup. Each fetch clears them to null first, so
     * values from an earlier screen name can never match.
     */
    String uHint, uEmail;

    boolean connecterror = false;

    Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_retsetpw);

        uHint = null;
        uEmail = null;

        // Must be assigned before setAlertDialogs runs, because that method reads this field for
        // the dialog texts.
        font = Typeface.createFromAsset(context.getAssets(), "fonts/bombard.ttf");

        setAlertDialogs();

        snFlagText = (TextView) findViewById(R.id.layout_resetpw_nulltv4);
        hintFlagText = (TextView) findViewById(R.id.layout_resetacct_nulltv6);
        pwFlagText = (TextView) findViewById(R.id.layout_resetacct_nulltv9);

        // The screen-name and hint labels start hidden and are shown only when their check fails;
        // pwFlagText keeps whatever visibility the layout gives it.
        snFlagText.setVisibility(View.INVISIBLE);
        hintFlagText.setVisibility(View.INVISIBLE);

        TextView topTV = (TextView) findViewById(R.id.layout_resetpw_nulltv1);
        TextView midTV = (TextView) findViewById(R.id.layout_resetpw_nulltv2);
        TextView snTV = (TextView) findViewById(R.id.layout_resetpw_nulltv5);
        TextView emTV = (TextView) findViewById(R.id.layout_resetacct_nulltv5b);
        TextView hintTV = (TextView) findViewById(R.id.layout_resetacct_nulltv8);
        TextView pwTV = (TextView) findViewById(R.id.layout_resetacct_nulltv10);

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/bombard.ttf");

        snTV.setTypeface(font);

        topTV.setTypeface(font);
        midTV.setTypeface(font);
        emTV.setTypeface(font);
        hintTV.setTypeface(font);
        pwTV.setTypeface(font);

        EditText snET = (EditText) findViewById(R.id.layout_resetpw_et1);
        EditText emailET = (EditText) findViewById(R.id.layout_resetacct_et2);
        EditText hintET = (EditText) findViewById(R.id.layout_resetacct_et3);
        EditText p1ET = (EditText) findViewById(R.id.layout_resetacct_et10);
        EditText p2ET = (EditText) findViewById(R.id.layout_resetacct_et5);

        // Each watcher copies the field text into its string on every change, so submit reads the
        // string fields rather than the EditTexts.
        snET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sName = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        emailET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sEmail = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        hintET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sHint = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        p1ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pw1 = s.toString();
                // Validation starts only after both password fields have been edited. For example,
                // typing in the first field alone shows no message until the second is touched.
                if (pw1 != null && pw2 != null){
                    checkPassword();

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        p2ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pw2 = s.toString();
                if (pw1 != null && pw2 != null){
                    checkPassword();

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button mainMenuBTN = (Button) findViewById(R.id.layout_resetpw_btn1);
        mainMenuBTN.setTypeface(font);

        mainMenuBTN.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // A null field means it was never edited. Fields that were edited and then emptied
                // pass this check as empty strings.
                if (sName != null && sEmail != null && sHint != null && pw1 != null && pw2 != null){
                    new fetchUserInfo().execute();
                }
                else{
                    Toast ft = Toast.makeText(context, "Fields Blank", Toast.LENGTH_SHORT);
                    ft.show();
                }
            }
        });
    }

    /**
     * Called from fetchUserInfo, on the UI thread, when the server reports success but returns no
     * rows for the screen name.
     */
    private void flagTv(){

        snFlagText.setVisibility(View.VISIBLE);
        snFlagText.setText("Screen Name Not Found");
        snFlagText.setTextColor(Color.RED);
    }

    /**
     * Length is checked before equality. For example, "abc" and "abc" show the length message
     * rather than a match, while "secret1" and "secret2" show the mismatch message. Only the label
     * changes; nothing here blocks submission.
     */
    private void checkPassword(){

        if (pw1 != null && pw2 != null){
            if (pw1.length() >= 6 && pw2.length() >= 6){

                if (pw1.equals(pw2)){
                    pwFlagText.setVisibility(View.VISIBLE);
                    pwFlagText.setText("Passwords Match");
                    pwFlagText.setTextColor(Color.WHITE);
                }
                else {
                    pwFlagText.setVisibility(View.VISIBLE);
                    pwFlagText.setText("Passwords Do Not Match");
                    pwFlagText.setTextColor(Color.RED);
                }
            }
            else{
                pwFlagText.setVisibility(View.VISIBLE);
                pwFlagText.setText("Passwords Must Be At Least 6 Characters");
                pwFlagText.setTextColor(Color.RED);
            }
        }
    }

    /**
     * Builds the connection-error dialog once at startup, and both tasks reuse adb3 whenever a
     * request returns 86. Because the dialog is not cancelable, Continue, which opens
     * LoginScreenActivity, is the only way to dismiss it.
     */
    private void setAlertDialogs(){

        LayoutInflater li3 = LayoutInflater.from(context);
        promptView3 = li3.inflate(R.layout.alert_dialog_simple, null);

        TextView tv3 = (TextView) promptView3.findViewById(R.id.alert_dialog_simple_tv1);
        tv3.setText("It Appears your Device is Having trouble connecting to the network. \n Please Press Continue to log Into Offline Mode ");
        tv3.setTypeface(font);

        adb3 = new AlertDialog.Builder(context);

        adb3.setView(promptView3);

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.alert_title_layout, null);

        TextView tv = (TextView) v.findViewById(R.id.alert_title_tv1);
        tv.setText("Error Connecting");
        tv.setTypeface(font);

        // The custom title view takes precedence over the plain title text when the dialog is
        // built.
        adb3.setCustomTitle(v);
        adb3.setTitle("Connection Error");

        adb3.setCancelable(false)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(context, LoginScreenActivity.class);
                        startActivity(i);
                    }
                });
    }

    /**
     * Second step of the reset, started only from fetchUserInfo once the email, hint and password
     * checks pass.
     */
    class updateUserInfo extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Creates a fresh dialog, because fetchUserInfo dismissed its own before starting this
            // task.
            pDialog = new ProgressDialog(context);
            success = 0;
            pDialog.setMessage("Updating User Info, Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // Sends pw2 as the new password; pw1 and pw2 were checked equal just before this task
            // was started.
            params.add(new BasicNameValuePair("user_name", sName));
            params.add(new BasicNameValuePair("user_pass", pw2));

            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(url_user_updatepass, "POST", params);

            try {
                // If the key is missing, success keeps the 0 set in onPreExecute, and
                // onPostExecute reports a failed update.
                success = json.getInt(TAG_SUCCESS);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            pDialog.dismiss();
            if (success == 86){
                adb3.show();
            }
            else if (success == 1) {
                // Keeps the locally stored account in step with the server and saves the list.
                // This is skipped when no local record exists for the screen name.
                if (UserDB.get(context).getThisUser(sName) != null){
                    User tUser = UserDB.get(context).getThisUser(sName);
                    tUser.setMyPassword(pw1);
                    UserDB.get(context).saveList();
                }
                // After a successful update the login screen opens whether or not a local record
                // existed.
                Intent i = new Intent(context, LoginScreenActivity.class);
                startActivity(i);
            }
            else {
                Toast ft = Toast.makeText(context, "Password Update Failed", Toast.LENGTH_SHORT);
                ft.show();
            }
        }
    }

    /**
     * First step of the reset. It looks up the account by screen name and captures its hint and
     * email, which onPostExecute compares on the UI thread.
     */
    class fetchUserInfo extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            success = 0;
            // Cleared so that a failed or empty lookup leaves them null, which onPostExecute
            // treats as a wrong email.
            uHint = null;
            uEmail = null;
            rarray = null;
            pDialog.setMessage("Fetching Titles, Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("user_name", sName));

            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(url_user_getuser, "POST", params);

            try {
                success = json.getInt(TAG_SUCCESS);

                if (success == 1){
                    // Only the first returned row is read. For example, a response holding one row
                    // for the screen name yields that row's hint and email.
                    rarray = json.getJSONArray("products");

                    if (rarray != null && rarray.length() >= 1){
                        if (rarray.length() >= 1){

                            Log.d("namefinder", "Ing Two");
                            JSONObject r = rarray.getJSONObject(0);
                            uHint = r.getString("users_hint");
                            uEmail = r.getString("users_email");

                        }
                    }
                    else{
                        // views may only be touched on the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                flagTv();
                            }
                        });
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            pDialog.dismiss();
            // Checked first so a connection failure shows the dialog instead of any field message.
            if (success == 86){
                adb3.show();
            }
            else{
                // This branch also catches failed lookups. uEmail stays null unless a row was
                // read, so an unknown screen name or a server error also lands here with the email
                // message.
                if (uEmail == null || !uEmail.equals(sEmail)){
                    Toast ft = Toast.makeText(context, "Emails is Inocrrect", Toast.LENGTH_SHORT);
                    ft.show();
                }
                else {
                    // Reached only after a row was read, and uHint is assigned just before uEmail
                    // from that row, so it is set here.
                    if (!uHint.equals(sHint)){

                        hintFlagText.setVisibility(View.VISIBLE);
                        hintFlagText.setText("Incorrect Hint Passphrase");
                        hintFlagText.setTextColor(Color.RED);
                    }
                    else {
                        // Repeats the email and hint checks and adds the password match. For
                        // example, a matching email and hint with pw1 "abcdef" and pw2 "abcdeg"
                        // starts no update and shows no message here.
                        if (uEmail.equals(sEmail) && uHint.equals(sHint) && pw1.equals(pw2)){

                            // rarray holds the row read during the lookup, so its length is at
                            // least 1 when this branch is reached.
                            if (rarray.length() > 0){

                                new updateUserInfo().execute();
                            }
                        }
                    }
                }
            }
        }
    }
}
