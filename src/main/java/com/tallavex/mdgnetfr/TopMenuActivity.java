/*
 * Runs the main menu shown after login. It styles the menu buttons, gives each a click sound and a
 * target screen, and builds the dialogs (connection error, feedback, play mode, start or join,
 * game mode) in setAlertDialog, which is called again right before most dialogs are shown. In
 * online mode onCreate starts fetchUserInfo, which posts the username, fills incUser from the
 * first returned row, saves it to UserDB and then runs checkDates to offer an XP reward by user
 * type. In offline mode incUser comes straight from UserDB. submitFeedback and updateUser post in
 * the background and reopen this screen when done. Static mode and number fields are shared across
 * the whole process.
 */
package com.tallavex.mdgnetfr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below hold the menu's shared state: the two click players, the dialog builders that
 * setAlertDialog rebuilds, and the user that fetchUserInfo or UserDB loads.
 */
public class TopMenuActivity extends ActionBarActivity {


    /**
     * The game mode dialog writes the mode extra with the literal "gamemeode" rather than this
     * constant, so the two strings must be changed together or a reader of this key will miss the
     * mode.
     */
    public final static String KEY_MODE = "gamemeode";

    /**
     * All three tasks read this JSON key into the shared success field; their onPostExecute
     * methods branch on it, and 86 leads to the connection error dialog.
     */
    private static final String TAG_SUCCESS = "success";

    /**
     * submitFeedback posts the feedback type, text and user email to this endpoint.
     */
    private static final String URL_FEEDBACK_SUBMIT = "http://203.0.113.10/mdg_feedback.php";
    /**
     * updateUser posts the whole user record to this endpoint after an XP reward is redeemed.
     */
    private static final String URL_UPDATE_USER = "http://203.0.113.10/mdg_user_updateuser.php";


    /**
     * setAlertDialog assigns these views on every call. Being static, they are shared by every
     * instance of this activity and are replaced each time dialogs are rebuilt.
     */
    static View promptView, promptView3, playModeView, gameModeView;
    Button settingsButton;
    Date newDate;


    /**
     * Every click handler stops, releases and recreates this player before starting it, so the
     * field always points to a new player and a click can restart while the previous one is still
     * playing.
     */
    MediaPlayer click;
    /**
     * Plays the back or cancel sound, and is recreated the same way as click before each use.
     */
    MediaPlayer backClick;


    /**
     * Holds the same string as the literal "username" extra key that this screen reads and passes
     * on.
     */
    public final static String KEY_NAME = "username";
    /**
     * Static values that start at 96, 100 and 7. The static setters below change them, and the new
     * values last for the process rather than for one activity.
     */
    public static int KEY_STARTNUM = 96, KEY_ENDNUM = 100, KEY_DRINKNUM = 7;

    /**
     * Holds the "products" array from the last user fetch. onPostExecute checks that it is
     * non-empty before it trusts incUser.
     */
    JSONArray rarray = null;
    /**
     * Created in onCreateView rather than in onCreate. fetchUserInfo reads jParser, so it must be
     * set before that task runs.
     */
    JSONParser jParser, jsonParser;
    /**
     * All three tasks share this dialog. Each onPreExecute creates a new one and each
     * onPostExecute dismisses whatever the field holds at that moment.
     */
    ProgressDialog pDialog;


    // url to fetch the user
    private static String url_user_getuser = "http://203.0.113.10/mdg_user_getuser.php";


    /**
     * The Single Player button sets this static flag to "true" before passing it as the
     * "KEyplaying" extra. It keeps that value for the process until setPlaying changes it.
     */
    public static String playing = "false";



    /**
     * Every setAlertDialog call replaces these builders. Callers rebuild right before show(), so
     * each dialog gets freshly inflated views rather than views already attached to an earlier
     * dialog.
     */
    AlertDialog.Builder joinGameDialog;
    AlertDialog.Builder playModeDialog;
    AlertDialog.Builder gameModeDialog;
    AlertDialog.Builder feedbackDialog;


    /**
     * Shown when a task sees success 86, or when the fetch returned no usable user. Its only
     * button opens LoginScreenActivity.
     */
    private AlertDialog.Builder connectionErrorDialog;


    /**
     * In offline mode onCreate fills snTV and coinTV from UserDB; in online mode
     * fetchUserInfo.onPostExecute fills them.
     */
    TextView feedTV;
    TextView snTV;
    TextView coinTV;

    private View promptView5;


    /**
     * The signed-in user. It stays null until fetchUserInfo finishes (online) or onCreate reads it
     * from UserDB (offline). Nearly every click handler calls incUser.isSoundOff(), so those
     * handlers need the user loaded first.
     */
    User incUser;


    /**
     * Taken from the "username" extra. It is the lookup key for both the remote fetch and UserDB.
     */
    public String username;
    /**
     * Background threads of all three tasks write this shared code, and their onPostExecute reads
     * it. If the JSON lacks the success key, it keeps whatever value an earlier task left.
     */
    int success;
    /**
     * The activity itself. Anonymous listeners and tasks use it for inflating views, toasts, media
     * players and intents.
     */
    private Context context = this;
    Typeface bombardTypeface;
    /**
     * Holds "classic", "domin" or "histakes" after a pick in the game mode dialog. null means
     * nothing is picked yet, and Cancel sets it back to null.
     */
    private String modeselector = null;
    /**
     * Updated on every keystroke in the feedback field. submitFeedback adds the user's name in
     * front before sending it.
     */
    private String feedbackInfo;
    /**
     * Always one of the three feedList labels. onCreate sets it to "Bug Report" and the spinner
     * changes it.
     */
    private String feedbackType;
    /**
     * Spinner entries. Their order matters, because the spinner listener maps positions 0, 1 and 2
     * to these same three strings.
     */
    ArrayList<String> feedList = new ArrayList<String>();
    boolean connecterror = false;



    /**
     * Sets up the menu in this order: window feature, layout, username extra, font and players,
     * button styling, dialogs, listeners, feedback types, and finally loading the user.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // A window feature must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topmenu_activity);



        /*
            FETCH EXTRAS
                    */
        Intent dataget = getIntent();
        // getSerializableExtra returns the stored String, or null when the extra is missing. Both
        // the remote fetch and the UserDB lookup use this value as their key.
        username = (String) dataget.getSerializableExtra("username");




        // This font is used for the dialog views. The button styling below loads the same asset
        // file a second time.
        bombardTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/bombard.ttf");
        click = MediaPlayer.create(context, R.raw.click);
        // When the first click player finishes, it is reset, released and replaced, so the field
        // again holds a ready player. Players created by the click handlers do not get this
        // listener.
        click.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer)
            {
                click.reset();
                click.release();
                click = MediaPlayer.create(context, R.raw.click);
            }
        });

        // Same completion pattern as click. The replacement player here is created only while
        // context is non-null.
        backClick = MediaPlayer.create(context, R.raw.backlclick);
        backClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer)
            {
                backClick.reset();
                backClick.release();

                if(context!=null)
                {
                    backClick = MediaPlayer.create(context, R.raw.backlclick);
                }

            }
        });




        // b1 opens GTitleListActivity, b2 opens AddGTitleActivity, b3 opens the play mode dialog,
        // b4 opens GTitleOnlineListActivity and b6 opens DrinkListActivity.
        Button b1 = (Button) findViewById(R.id.topmenu_b1);
        Button b2 = (Button) findViewById(R.id.topmenu_b2);//add title
        Button b3 = (Button)  findViewById(R.id.topmenu_playbutton);
        Button b4 = (Button)  findViewById(R.id.topmenu_button_onlinelist);
        Button b6 = (Button)  findViewById(R.id.topemnu_multibtn);


        ImageButton qrButton = (ImageButton) findViewById(R.id.layout_topmenu_qrbutton);



        // In both modes this button only shows a toast; the message depends on the mode.
        qrButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the exact string "false" counts as offline in this check. Any other value,
                // including "true", takes the online branch, while the load step at the end of
                // onCreate needs exactly "true" to fetch.
                if (TAG_ONLINEMODE.equals("false"))
                {
                    Toast.makeText(context,"This Option Disabled in Offline Mode",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(context,"QR Code Scanning Coming Soon!",Toast.LENGTH_SHORT).show();
                }
            }
        });
        settingsButton = (Button) findViewById(R.id.layout_topmenu_settingsbtn);//setting button

        snTV = (TextView) findViewById(R.id.layout_topmenu_sntv); //user name tv
        coinTV = (TextView) findViewById(R.id.layout_topmenu_conttv);//coin tv
        feedTV = (TextView) findViewById(R.id.layout_topmenu_feedback);


        // Colors and a text size of 25 are applied here in code, so they override whatever the
        // layout sets for these buttons.
        b3.setTextColor(Color.parseColor("#785FD6"));
        b1.setTextColor(Color.parseColor("#76EA57"));
        b2.setTextColor(Color.parseColor("#4BCBCB"));
        b4.setTextColor(Color.parseColor("#785FD6"));
        settingsButton.setTextColor(Color.parseColor("#4BCBCB"));
        b6.setTextColor(Color.parseColor("#76EA57"));

        b4.setTextSize(25);
        b3.setTextSize(25);
        b2.setTextSize(25);
        b1.setTextSize(25);
        settingsButton.setTextSize(25);
        b6.setTextSize(25);




        Typeface f = Typeface.createFromAsset(context.getAssets(), "fonts/bombard.ttf");
        b1.setTypeface(f);
        b2.setTypeface(f);
        b3.setTypeface(f);
        b4.setTypeface(f);
        settingsButton.setTypeface(f);
        b6.setTypeface(f);
        coinTV.setTypeface(f);
        snTV.setTypeface(f);
        feedTV.setTypeface(f);




        // Builds every dialog once up front, so connectionErrorDialog and feedbackDialog already
        // exist before fetchUserInfo can show them. It only builds them and shows nothing.
        setAlertDialog();


        // In offline mode the online-only buttons (online list, settings, drink menu) get the
        // orange background; they stay clickable but only show a toast.
        if (TAG_ONLINEMODE.equals("false"))
        {
            b4.setBackgroundResource(R.drawable.button_shape_orange);
            settingsButton.setBackgroundResource(R.drawable.button_shape_orange);
            b6.setBackgroundResource(R.drawable.button_shape_orange);
        }



        // Rebuilds the dialogs before showing feedback, so the spinner and text field start fresh
        // each time.
        feedTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setAlertDialog();
                feedbackDialog.show();
            }
        });






        // This text set in code replaces any text the layout gives this button.
        b6.setText("Drink Menu");
        b6.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // With sound on, the player is stopped, released and recreated before start, so
                // each tap plays the clip from the start. Every handler below uses the same
                // pattern.
                if (incUser.isSoundOff() == false)
                {
                    click.stop();
                    click.release();
                    click = MediaPlayer.create(context, R.raw.click);
                    click.start();
                }

                // Drink Menu works only online. It passes the loaded user's name rather than the
                // raw extra.
                if (TAG_ONLINEMODE.equals("false"))
                {
                    Toast.makeText(context,"This Option Disabled in Offline Mode",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Intent b = new Intent
                            (context, DrinkListActivity.class);
                    b.putExtra("username", incUser.getMyName());
                    startActivity(b);
                }

            }
        });


        // Rebuilds the dialogs before showing the play mode choice, so its buttons are newly
        // inflated.
        b3.setOnClickListener(new View.OnClickListener()
        {
            @Override
           public void onClick(View v)
            {


                if (incUser.isSoundOff() == false) {
                    click.stop();
                    click.release();
                    click = MediaPlayer.create(context, R.raw.click);
                    click.start();
                }

                setAlertDialog();
                playModeDialog.show();



            }
        });

        // Opens the title list without the "KEyplaying" extra, unlike Single Player, which adds it
        // with "true".
        b1.setOnClickListener(new View.OnClickListener()
        {
            @Override
           public void onClick(View v)
            {

                if (incUser.isSoundOff() == false) {
                    click.stop();
                    click.release();
                    click = MediaPlayer.create(context, R.raw.click);
                    click.start();
                }

                Intent b = new Intent
                        (context, GTitleListActivity.class);
                b.putExtra("username", incUser.getMyName());
                startActivity(b);
            }
        });



        // Opens AddGTitleActivity in both modes, passing the loaded user's name.
        b2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (incUser.isSoundOff() == false) {
                    click.stop();
                    click.release();
                    click = MediaPlayer.create(context, R.raw.click);
                    click.start();
                }

                Intent a = new Intent
                        (context, AddGTitleActivity.class);
                a.putExtra("username", incUser.getMyName());
                startActivity(a);
            }
        });




        // The online list opens only in online mode; otherwise the standard offline toast appears.
        b4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {


                if (incUser.isSoundOff() == false) {
                    click.stop();
                    click.release();
                    click = MediaPlayer.create(context, R.raw.click);
                    click.start();
                }

                if (TAG_ONLINEMODE.equals("false"))
                {
                    Toast.makeText(context,"This Option Disabled in Offline Mode",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Intent a = new Intent
                            (context, GTitleOnlineListActivity.class);
                    a.putExtra("username", incUser.getMyName());
                    startActivity(a);
                }
            }
        });



        // Logs the sound flag, plays the click, and opens UserSettingsActivity only in online
        // mode.
        settingsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {


                Log.d("Sound Check", String.valueOf(incUser.isSoundOff()));
                if (incUser.isSoundOff() == false) {
                    click.stop();
                    click.release();
                    click = MediaPlayer.create(context, R.raw.click);
                    click.start();
                }
                if (TAG_ONLINEMODE.equals("false"))
                {
                    Toast.makeText(context,"This Option Disabled in Offline Mode",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Intent s = new Intent
                            (context, UserSettingsActivity.class);
                    s.putExtra("username", incUser.getMyName());
                    startActivity(s);
                }
            }
        });



        // These three labels feed the spinner adapter built in setAlertDialog, so every later
        // rebuild offers them in this order.
        feedList.add("Bug Report");
        feedList.add("Question");
        feedList.add("Comment");

        // Matches spinner position 0, so an untouched spinner still submits a valid type.
        feedbackType = "Bug Report";


        // Only the exact value "true" fetches from the server. Any other value reads the local
        // record, shows the name with an "(offline)" suffix and shows the coin count.
        if (TAG_ONLINEMODE.equals("true"))
        {
            new fetchUserInfo().execute();
        }

        else //offline mode
        {
            incUser = UserDB.get(context).getThisUser(username);
            snTV.setText(incUser.getMyName() +" (offline)");
            coinTV.setText("Credits: "+String.valueOf(incUser.getMyCoins()));
        }



    }


    /**
     * Runs for views inflated through this activity, so both parsers are created again on each
     * call. The view itself still comes from the superclass.
     */
    @Override
    public View onCreateView(String name, @NonNull Context mcontext, @NonNull AttributeSet attrs)
    {

        jParser = new JSONParser(mcontext);
        jsonParser = new JSONParser(mcontext);
        return super.onCreateView(name, context, attrs);
    }


    /**
     * On every call this inflates new views and creates new builders for all dialogs, replacing
     * the old ones; it shows nothing. Handlers call it right before show(), including handlers
     * inside these dialogs (Start Game, Multi Player), which then show a newly built dialog on top
     * of the current one.
     */
    private void setAlertDialog()
    {
        LayoutInflater k = LayoutInflater.from(context);
        promptView5 = k.inflate(R.layout.alert_dialog_simple, null);
        TextView tva = (TextView) promptView5.findViewById(R.id.alert_dialog_simple_tv1);
        // The text of the error dialog built here. It stays on screen until Continue is pressed.
        tva.setText("It Appears your Device is Having trouble connecting to the network. \n Please Press Continue to log Into Offline Mode ");
        tva.setTypeface(bombardTypeface);
        connectionErrorDialog = new AlertDialog.Builder(context);
        connectionErrorDialog.setView(promptView5);
        View va = k.inflate(R.layout.alert_title_layout, null);
        TextView tvb = (TextView) va.findViewById(R.id.alert_title_tv1);
        tvb.setText("Error Connecting");
        tvb.setTypeface(bombardTypeface);
        connectionErrorDialog.setCustomTitle(va);
        connectionErrorDialog.setTitle("Connection Error");
        // Because it is not cancelable, the only way out is Continue, which starts
        // LoginScreenActivity without finishing this activity.
        connectionErrorDialog.setCancelable(false)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent a = new Intent
                                (context, LoginScreenActivity.class);
                        startActivity(a);

                    }
                });





        // The adapter shows feedList in the spinner, so the spinner positions match the list
        // order.
        ArrayAdapter<String> diffAdapt = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, feedList);
        diffAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        promptView3 = LayoutInflater.from(context).inflate(R.layout.alert_dialog_feedback, null);

        EditText feedback = (EditText) promptView3.findViewById(R.id.alert_dialog_et2);
        feedback.setTypeface(bombardTypeface);


        Spinner feedSpin = (Spinner) promptView3.findViewById(R.id.alert_dialog_feedbackspinner);
        feedSpin.setAdapter(diffAdapt);
        feedSpin.setSelection(0);
        // Plays the click when sound is on, then maps the position to a type; for example, picking
        // position 1 sets feedbackType to "Question".
        feedSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {


                if (incUser.isSoundOff() == false) {
                    click.stop();
                    click.release();
                    click = MediaPlayer.create(context, R.raw.click);
                    click.start();
                }

                if (i == 0) {

                    feedbackType = "Bug Report";
                }

                if (i == 1) {

                    feedbackType = "Question";
                }
                if (i == 2) {

                    feedbackType = "Comment";
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });


        // Only onTextChanged does anything. It stores the whole current text, so typing "hi"
        // leaves feedbackInfo as "hi" rather than just the last character.
        feedback.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                feedbackInfo = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });

        feedbackDialog = new AlertDialog.Builder(context);
        feedbackDialog.setView(promptView3);
        // Submit sends feedback only when text was entered; Cancel plays the back sound and closes
        // the dialog.
        feedbackDialog.setCancelable(false)
                .setPositiveButton("Submit", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                        if (incUser.isSoundOff() == false) {
                            click.stop();
                            click.release();
                            click = MediaPlayer.create(context, R.raw.click);
                            click.start();
                        }

                        // An untouched field leaves feedbackInfo null and an erased field leaves
                        // it empty; both show a toast instead of submitting. The dialog still
                        // closes after this button's handler returns.
                        if (feedbackInfo != null && feedbackInfo.length() > 0) {
                            //run thread
                            new submitFeedback().execute();
                        } else {
                            Toast.makeText(context, "Please FIll all Fields", Toast.LENGTH_SHORT).show();
                            return;
                        }

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                        if (incUser.isSoundOff() == false) {
                            backClick.stop();
                            backClick.release();
                            backClick = MediaPlayer.create(context, R.raw.backlclick);
                            backClick.start();
                        }
                        dialog.cancel();
                    }
                });


        LayoutInflater l = LayoutInflater.from(context);
        // The Start Game and Join Game buttons in this view belong to joinGameDialog; that
        // dialog's own OK button only plays a sound.
        promptView = l.inflate(R.layout.alert_dialog_twobutton, null);


        Button bt1 = (Button) promptView.findViewById(R.id.alertdialog3btn_btn1);
        Button bt2 = (Button) promptView.findViewById(R.id.alertdialog3btn_btn2);

        bt1.setTypeface(bombardTypeface);
        bt2.setTypeface(bombardTypeface);

        bt1.setText("Start Game");
        bt2.setText("Join Game");

        // Rebuilds the dialogs and shows the game mode picker over the start or join dialog.
        bt1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {


                if (incUser.isSoundOff() == false) {
                    click.stop();
                    click.release();
                    click = MediaPlayer.create(context, R.raw.click);
                    click.start();
                }

                setAlertDialog();
                gameModeDialog.show();

            }
        });

        // Joining skips the mode picker. MainActivity gets "KEyplaying" set to "multi" and an
        // extra keyed "NULL" with the value "Joining".
        bt2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (incUser.isSoundOff() == false) {
                    click.stop();
                    click.release();
                    click = MediaPlayer.create(context, R.raw.click);
                    click.start();
                }

                Intent i = new Intent
                        (context, MainActivity.class);
                i.putExtra("username", incUser.getMyName());
                i.putExtra("KEyplaying", "multi");
                i.putExtra("NULL", "Joining");
                startActivity(i);

            }
        });


        // A second copy of the two-button layout, used by playModeDialog for Single Player and
        // Multi Player.
        playModeView = l.inflate(R.layout.alert_dialog_twobutton, null);

        Button bt1b = (Button) playModeView.findViewById(R.id.alertdialog3btn_btn1);
        Button bt2b = (Button) playModeView.findViewById(R.id.alertdialog3btn_btn2);

        bt1b.setTypeface(bombardTypeface);
        bt2b.setTypeface(bombardTypeface);

        bt1b.setText("Single Player");
        bt2b.setText("Multi Player");

        bt1b.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {


                if (incUser.isSoundOff() == false) {
                    click.stop();
                    click.release();
                    click = MediaPlayer.create(context, R.raw.click);
                    click.start();
                }

                Intent b = new Intent
                        (context, GTitleListActivity.class);
                // Sets the static flag before putting it in the intent, so it also stays "true"
                // for later readers in the process.
                playing = "true";
                b.putExtra("KEyplaying", playing);
                b.putExtra("username", incUser.getMyName());
                startActivity(b);

            }
        });

        bt2b.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (incUser.isSoundOff() == false) {
                    click.stop();
                    click.release();
                    click = MediaPlayer.create(context, R.raw.click);
                    click.start();
                }

                // Multiplayer works only online. It then rebuilds the dialogs and shows the start
                // or join choice.
                if (TAG_ONLINEMODE.equals("false"))
                {
                    Toast.makeText(context,"This Option Disabled in Offline Mode",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    setAlertDialog();
                    joinGameDialog.show();
                }


            }
        });


        // A three-button layout with a description line. The buttons choose the mode, and the
        // dialog's OK button confirms it.
        gameModeView = l.inflate(R.layout.alert_dialog_threebuttonw_tv, null);

        final Button bt1c = (Button) gameModeView.findViewById(R.id.alertdialog3btn_btn1);
        final Button bt2c = (Button) gameModeView.findViewById(R.id.alertdialog3btn_btn2);
        final Button bt3c = (Button) gameModeView.findViewById(R.id.alertdialog3btn_btn3);


        // Starts blank; each mode button writes its own description here.
        final TextView detText = (TextView) gameModeView.findViewById(R.id.alertdialog3btn_tv);
        detText.setText("");
        detText.setTypeface(bombardTypeface);


        bt1c.setText("Classic Mode");
        bt2c.setText("Domination Mode");
        bt3c.setText("Hi Stakes Mode");

        bt1c.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {


                if (incUser.isSoundOff() == false) {
                    click.stop();
                    click.release();
                    click = MediaPlayer.create(context, R.raw.click);
                    click.start();
                }

                // Disabling the chosen button marks the current pick, and the other two are
                // enabled again so the user can switch.
                bt1c.setEnabled(false);
                bt2c.setEnabled(true);
                bt3c.setEnabled(true);
                modeselector = "classic";

                detText.setText("Compete Head to Head for the Highest Score!");


            }
        });

        bt2c.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (incUser.isSoundOff() == false) {
                    click.stop();
                    click.release();
                    click = MediaPlayer.create(context, R.raw.click);
                    click.start();
                }

                // Picking Domination stores "domin" and disables only its own button.
                bt1c.setEnabled(true);
                bt2c.setEnabled(false);
                bt3c.setEnabled(true);
                modeselector = "domin";

                detText.setText("Compete Head to Head to claim the Most Troids!");


            }
        });

        bt3c.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {


                if (incUser.isSoundOff() == false) {
                    click.stop();
                    click.release();
                    click = MediaPlayer.create(context, R.raw.click);
                    click.start();
                }

                // Hi Stakes leaves all three buttons enabled and stores "histakes", which the OK
                // handler refuses with a toast.
                bt1c.setEnabled(true);
                bt2c.setEnabled(true);
                bt3c.setEnabled(true);
                detText.setText("Wager with a Friend, Highest Score wins the Prize!");
                modeselector = "histakes";

                Toast.makeText(context, "This Mode Coming Soon", Toast.LENGTH_SHORT).show();


            }
        });


        joinGameDialog = new AlertDialog.Builder(context);
        joinGameDialog.setView(promptView);
        // Not cancelable. OK only plays a click, because the real choices are the two buttons
        // inside promptView.
        joinGameDialog.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {



                        if (incUser.isSoundOff() == false) {
                            click.stop();
                            click.release();
                            click = MediaPlayer.create(context, R.raw.click);
                            click.start();
                        }


                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {


                        if (incUser.isSoundOff() == false) {
                            backClick.stop();
                            backClick.release();
                            backClick = MediaPlayer.create(context, R.raw.backlclick);
                            backClick.start();
                        }

                        dialog.cancel();
                    }
                });


        playModeDialog = new AlertDialog.Builder(context);
        playModeDialog.setView(playModeView);
        // This dialog has only Cancel; Single Player and Multi Player inside playModeView make the
        // choice.
        playModeDialog.setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {


                        if (incUser.isSoundOff() == false) {
                            backClick.stop();
                            backClick.release();
                            backClick = MediaPlayer.create(context, R.raw.backlclick);
                            backClick.start();
                        }

                        dialog.cancel();
                    }
                });


        // The custom title view shows the same text as setTitle in the game font.
        gameModeDialog = new AlertDialog.Builder(context);
        gameModeDialog.setView(gameModeView);


        View v = l.inflate(R.layout.alert_title_layout, null);
        TextView tv = (TextView) v.findViewById(R.id.alert_title_tv1);
        tv.setText("Pick A Game Mode");
        tv.setTypeface(bombardTypeface);
        gameModeDialog.setCustomTitle(v);
        gameModeDialog.setTitle("Pick A Game Mode");
        gameModeDialog.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {


                        if (incUser.isSoundOff() == false) {
                            click.stop();
                            click.release();
                            click = MediaPlayer.create(context, R.raw.click);
                            click.start();
                        }

                        // No pick shows "Please Select a Mode" and "histakes" shows "Please Select
                        // a Valid Mode". "classic" or "domin" starts GTitleListActivity; for
                        // example, after Domination, OK sends "KEyplaying"="multi" and
                        // "gamemeode"="domin".
                        if (modeselector == null) {

                            Toast.makeText(context, "Please Select a Mode", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else if (modeselector.equals("histakes"))
                        {
                            Toast.makeText(context, "Please Select a Valid Mode", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else if (modeselector != null)
                        {
                            Intent i = new Intent
                                    (context, GTitleListActivity.class);
                            i.putExtra("username", incUser.getMyName());
                            i.putExtra("KEyplaying", "multi");
                            i.putExtra("gamemeode", modeselector);
                            startActivity(i);
                        }

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Cancel clears the pick, so reopening the picker needs a new choice. OK
                        // keeps the last pick stored.
                        modeselector = null;


                        if (incUser.isSoundOff() == false) {
                            backClick.stop();
                            backClick.release();
                            backClick = MediaPlayer.create(context, R.raw.backlclick);
                            backClick.start();
                        }

                        dialog.cancel();
                    }
                });




    }







    /**
     * The superclass runs first and handles back as usual, then the back sound plays and
     * LoginScreenActivity starts.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();


        if (incUser.isSoundOff() == false) {
            backClick.stop();
            backClick.release();
            backClick = MediaPlayer.create(context, R.raw.backlclick);
            backClick.start();
        }


        Intent a = new Intent
                (context, LoginScreenActivity.class);
        startActivity(a);



    }


    /**
     * Branches on the user type. Type 1 compares the last login with now. Types 2, 3 and 4 show a
     * non-cancelable redeem dialog worth 500, 350 or 250 XP for an approved title, rule or drink.
     * Redeeming adds the XP, sets the type to 1, saves UserDB and starts updateUser to send the
     * record.
     */
    private void checkDates() {

        if (incUser.getUserType() == 1) {


            Date currentDate = new Date();
            Log.d("darechecker", "Current Date Number: " + currentDate.toString());

            // The last login is parsed as epoch milliseconds, so a value that is not a number
            // throws NumberFormatException.
            Long userLong = Long.parseLong(incUser.getLastLogin());
            Long thisLong = currentDate.getTime();


            // The difference is in milliseconds. A last login 25 hours ago gives 90,000,000, which
            // is at least 86,400,000.
            if ((thisLong - userLong) >= 86400000) // 24 hours
            {

            }


        } else if (incUser.getUserType() == 2) {

            // This reward amount appears in both the message and the button label. The redeem
            // handler repeats the same number on its own.
            int xp = 500;

            LayoutInflater d = LayoutInflater.from(context);
            View promptView2 = d.inflate(R.layout.alert_dialog_simple, null);

            TextView addText = (TextView) promptView2.findViewById(R.id.alert_dialog_simple_tv1);
            addText.setText("A Title You Recently Submitted Has Been Approved! Click To Redeem your " + String.valueOf(xp) + " XP Reward!");


            AlertDialog.Builder redeemDialog = new AlertDialog.Builder(context);
            redeemDialog.setView(promptView2);
            redeemDialog.setCancelable(false)
                    .setPositiveButton("Redeem " + String.valueOf(xp) + " XP", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {


                            if (incUser.isSoundOff() == false) {
                                click.stop();
                                click.release();
                                click = MediaPlayer.create(context, R.raw.click);
                                click.start();
                            }

                            int xp = 500;


                            // Converts the int reward to long and adds it; for example, current XP
                            // 1,200 plus 500 gives 1,700.
                            Long newXP = incUser.getCurrentXP() + Long.parseLong(String.valueOf(xp));

                            incUser.setCurrentXP(newXP);

                            // Setting type 1 here and sending it through updateUser keeps the same
                            // redeem dialog from appearing on the next load.
                            incUser.setUserType(1);

                            //upload to remote



                            UserDB.get(context).saveList();
                            // Saves the local list first and then uploads. updateUser's
                            // onPostExecute opens a new menu unless success is 86.
                            new updateUser().execute();
                        }
                    });

            redeemDialog.show();


        } else if (incUser.getUserType() == 3) {

            int xp = 350;

            LayoutInflater d = LayoutInflater.from(context);
            View promptView2 = d.inflate(R.layout.alert_dialog_simple, null);

            TextView addText = (TextView) promptView2.findViewById(R.id.alert_dialog_simple_tv1);
            addText.setText("A Rule You Recently Submitted Has Been Approved! Click To Redeem your " + String.valueOf(xp) + " XP Reward!");


            AlertDialog.Builder redeemDialog = new AlertDialog.Builder(context);
            redeemDialog.setView(promptView2);
            redeemDialog.setCancelable(false)
                    .setPositiveButton("Redeem " + String.valueOf(xp) + " XP", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {



                            if (incUser.isSoundOff() == false) {
                                click.stop();
                                click.release();
                                click = MediaPlayer.create(context, R.raw.click);
                                click.start();
                            }

                            int xp = 350;


                            // A rule reward adds 350; for example, 1,000 current XP becomes 1,350.
                            Long newXP = incUser.getCurrentXP() + Long.parseLong(String.valueOf(xp));

                            incUser.setCurrentXP(newXP);

                            incUser.setUserType(1);


                            UserDB.get(context).saveList();
                            new updateUser().execute();


                        }
                    });

            redeemDialog.show();


        } else if (incUser.getUserType() == 4) {

            int xp = 250;


            LayoutInflater d = LayoutInflater.from(context);
            View promptView2 = d.inflate(R.layout.alert_dialog_simple, null);

            TextView addText = (TextView) promptView2.findViewById(R.id.alert_dialog_simple_tv1);
            addText.setText("A Drink You Recently Submitted Has Been Approved! Click To Redeem your " + String.valueOf(xp) + " XP Reward!");


            AlertDialog.Builder redeemDialog = new AlertDialog.Builder(context);
            redeemDialog.setView(promptView2);
            redeemDialog.setCancelable(false)
                    .setPositiveButton("Redeem " + String.valueOf(xp) + " XP", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            if (incUser.isSoundOff() == false) {
                                click.stop();
                                click.release();
                                click = MediaPlayer.create(context, R.raw.click);
                                click.start();
                            }

                            int xp = 250;


                            // A drink reward adds 250; for example, 1,000 current XP becomes
                            // 1,250.
                            Long newXP = incUser.getCurrentXP() + Long.parseLong(String.valueOf(xp));

                            incUser.setCurrentXP(newXP);

                            incUser.setUserType(1);


                            UserDB.get(context).saveList();
                            new updateUser().execute();

                        }
                    });

            redeemDialog.show();


        }

    }






    /**
     * Sets the process-wide mode string. This screen compares it with exactly "true" and "false",
     * so callers should pass one of those two.
     */
    public static void setOnlineMode(String b)
    {
        TAG_ONLINEMODE = b;
    }




    /**
     * Starts as "true", so a menu opened before any setOnlineMode call fetches the user from the
     * server.
     */
    public static String TAG_ONLINEMODE = "true";
    /**
     * These static setters overwrite the shared numbers for every later reader in the process.
     */
    public static void setStartNum(int i)
    {
        KEY_STARTNUM = i;
    }
    public static void setEndNum(int i)
    {
        KEY_ENDNUM = i;
    }
    public static void setDrinkNum(int i)
    {
        KEY_DRINKNUM = i;
    }


    /**
     * Replaces the shared playing flag that the Single Player button also writes.
     */
    public static void setPlaying(String playing)
    {
        TopMenuActivity.playing = playing;
    }






    /**
     * Shows a blocking progress dialog, posts the username, and fills incUser from the first row
     * of "products", reusing the local record when one exists. Its onPostExecute updates the
     * labels, saves to UserDB, runs checkDates and may relabel settings as "Level Up".
     */
    class fetchUserInfo extends AsyncTask<String, String, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Showing progress dialog before making http request
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Fetching user Information, Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();


        }

        /**
         * getting the user info from url
         */
        @Override
        protected String doInBackground(String... args)
        {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The only parameter is the username taken from the intent extra.
            params.add(new BasicNameValuePair("user_name", username));

            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(url_user_getuser, "POST", params);

            // A JSONException from a missing key is caught and logged. Any fields already copied
            // into incUser before the missing key keep their new values.
            try
            {
                // Checking for SUCCESS TAG
                success = json.getInt(TAG_SUCCESS);
                if (success == 1)
                {



                    // user found
                    rarray = json.getJSONArray("products");



                   // Only the first row of the array is used; any further rows are ignored.
                   if (rarray.length()>=1 && rarray != null && rarray.length() >= 1) {

                       Log.d("namefinder", "Ing Two");

                       JSONObject c = rarray.getJSONObject(0);

                       // Storing each json item in variable
                       String upassword = c.getString("users_password");
                       String uemail = c.getString("users_email");
                       String uHint = c.getString("users_hint");
                       String uuuid = c.getString("users_uid");
                       String ucoins = c.getString("users_coins");
                       String uusertype = c.getString("users_usertype");
                       String userlvl = c.getString("users_userlvl");
                       String usermaxxp = c.getString("users_maxxp");
                       String usercxp = c.getString("users_currentxp");
                       String ullogin = c.getString("users_lastlogin");
                       String xpmulti = c.getString("users_xpmulti");

                       String creditmulti = c.getString("users_creditmulti");

                       String maxdiff = c.getString("users_maxdifficulty");
                       String mydiff = c.getString("users_mydifficulty");
                       String unoad =c.getString("users_adremove");


                       // Reusing the stored record keeps its other local values, such as the sound
                       // setting, while the fields below are overwritten from the server.
                       if (UserDB.get(context).getThisUser(username) == null)
                       {
                           incUser = new User();
                       }
                       else
                       {
                           incUser = UserDB.get(context).getThisUser(username);
                       }



                       // The server sends every value as a string, and each is converted to the
                       // User field's type; for example, "120" in users_coins becomes 120 coins.
                       incUser.setMyName(username);
                       incUser.setMyPassword(upassword);
                       incUser.setMyEmail(uemail);
                       incUser.setMyHint(uHint);
                       incUser.setMyid(UUID.fromString(uuuid));
                       incUser.setMyCoins(Integer.valueOf(ucoins));
                       // This user type later decides which branch of checkDates runs.
                       incUser.setUserType(Integer.valueOf(uusertype));
                       incUser.setUserLvl(Integer.valueOf(userlvl));
                       incUser.setMaxXP(Long.valueOf(usermaxxp));
                       incUser.setCurrentXP(Long.valueOf(usercxp));
                       incUser.setLastLogin(ullogin);
                       incUser.setXpMulti(Integer.parseInt(xpmulti));
                       incUser.setCreditMulti(Integer.parseInt(creditmulti));
                       incUser.setMaxdifficulty(Integer.parseInt(maxdiff));
                       incUser.setMyDifficultylvl(Integer.parseInt(mydiff));
                       incUser.setAdRemove(Integer.parseInt(unoad));


                   }


                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // The result goes through the incUser, rarray and success fields rather than the
            // return value.
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * *
         */
        @Override
        protected void onPostExecute(String file_url)
        {
            // dismiss the dialog after getting the user
            pDialog.dismiss();

            // success 86 is checked first. For any other code the screen also needs a user and a
            // non-empty array; for example, success 0 with no rows still shows the connection
            // error dialog.
            if (success ==86) //connection couldnt be made
            {
                Log.d("connecterror", "Ping 2");
                connectionErrorDialog.show();
            }

            else
            {

                if (incUser != null && rarray != null && rarray.length()>0)
                {

                    snTV.setText(incUser.getMyName());
                    coinTV.setText("Credits: "+incUser.getMyCoins());


                    //Save user to local db


                    if (UserDB.get(context).getThisUser(incUser.getMyName()) == null) {
                        UserDB.get(context);
                        UserDB.addUser(incUser);
                    } else {
                        UserDB.get(context).updateUser(incUser);
                    }

                    UserDB.get(context).saveList();


                    // Runs after the save, so a redeemed reward saves the list again with the new
                    // XP.
                    checkDates();



                    // Current XP at or above the maximum relabels settings; for example, 1,000 of
                    // 1,000 shows "Level Up".
                    if (incUser.getCurrentXP() >= incUser.getMaxXP()) {
                        settingsButton.setText("Level Up");
                    }
                }
                else
                {
                    connectionErrorDialog.show();
                }


            }

        }

    }

    /**
     * Shows a progress dialog, posts the type, the prefixed text and the user email, and reopens
     * the menu unless success is 86.
     */
    class submitFeedback extends AsyncTask<String,String,String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Showing progress dialog before making http request
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Submitting Feedback, Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args)
        {


            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // Overwrites the field itself; for example, "hi" becomes "NAME: " plus the user's name
            // plus " FEEDBACK: hi".
            feedbackInfo = "NAME: "+incUser.getMyName()+" FEEDBACK: "+feedbackInfo;


            params.add(new BasicNameValuePair("mdg_feedbacktype", feedbackType));
            params.add(new BasicNameValuePair("mdg_feedinfo", feedbackInfo));
            params.add(new BasicNameValuePair("mdg_email", incUser.getMyEmail()));






            // Each task creates its own parser with the activity context instead of using jParser.
            JSONParser preParser = new JSONParser(context);
            JSONObject json = preParser.makeHttpRequest(URL_FEEDBACK_SUBMIT, "POST", params);


            // check json success tag
            try {
                // If the key is missing the exception is logged, and success keeps the value an
                // earlier task left.
                success = json.getInt(TAG_SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
            }



            return null;
        }

        @Override
        protected void onPostExecute(String file_url)
        {

            pDialog.dismiss();


            if (success == 86) //connection couldnt be made
            {
                connectionErrorDialog.show();
            }
            else
            {
                // Any code other than 86 opens a new TopMenuActivity with the user's name. This
                // instance is not finished, so it stays underneath.
                Intent t = new Intent(context, TopMenuActivity.class);
                t.putExtra("username", incUser.getMyName());
                startActivity(t);
            }






        }


    }

    /**
     * Sends the user's stored fields, all as strings, after an XP reward. Its progress message
     * reads "Fetching Titles".
     */
    class updateUser extends AsyncTask<String,String,String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Showing progress dialog before making http request
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Fetching Titles, Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args)
        {


            List<NameValuePair> params = new ArrayList<NameValuePair>();



            Log.d("namechacker", incUser.getMyName());


            // The id is sent as its UUID text, and numeric fields go through String.valueOf; for
            // example, coins 120 is sent as "120".
            params.add(new BasicNameValuePair("user_uidname", incUser.getMyid().toString()));
            params.add(new BasicNameValuePair("user_password", incUser.getMyPassword()));
            params.add(new BasicNameValuePair("user_name", incUser.getMyName()));
            params.add(new BasicNameValuePair("user_hint", incUser.getMyHint()));
            params.add(new BasicNameValuePair("user_email", incUser.getMyEmail()));
            params.add(new BasicNameValuePair("user_coins", String.valueOf(incUser.getMyCoins())));
            params.add(new BasicNameValuePair("user_type", String.valueOf(incUser.getUserType())));
            params.add(new BasicNameValuePair("user_userlvl", String.valueOf(incUser.getUserLvl())));
            params.add(new BasicNameValuePair("user_maxxp", String.valueOf(incUser.getMaxXP())));
            params.add(new BasicNameValuePair("user_currentxp", String.valueOf(incUser.getCurrentXP())));
            params.add(new BasicNameValuePair("user_login", incUser.getLastLogin()));




            JSONParser preParser = new JSONParser(context);
            JSONObject json = preParser.makeHttpRequest(URL_UPDATE_USER, "POST", params);


            // check json success tag
            try {
                // Any code other than 1 is only logged; the branch in onPostExecute looks at 86
                // alone.
                success = json.getInt(TAG_SUCCESS);

                if (success != 1)
                {
                    Log.d("barker", "ping here7");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }



            return null;
        }

        @Override
        protected void onPostExecute(String file_url)
        {

            pDialog.dismiss();


            if (success == 86) //connection couldnt be made
            {
                connectionErrorDialog.show();
            }
            else
            {
                // Like submitFeedback, any code other than 86 opens a fresh menu, which fetches
                // the user again in online mode.
                Intent t = new Intent(context, TopMenuActivity.class);
                t.putExtra("username", incUser.getMyName());
                startActivity(t);
            }






        }


    }
}
