/*
 * Runs one side of a two-device board game over a Bluetooth link. The hosting device asks to
 * become discoverable and deals its stored rules onto a grid of buttons, while the joining device
 * picks the host from a device list and rebuilds the board from local or downloaded rules. Text
 * messages whose first space-separated word is Connection, gupdate or query carry the handshake,
 * each claimed cell and the end-of-game vote. Holding a cell runs a chain of timers before the
 * release claims it, and each claim is filed by rule frequency so that shape checks can find
 * scoring patterns.
 */
package com.tallavex.mdgfinal;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavex.mdgfinal.common.logger.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each device holds both players' state. The host is always player 1 and the joiner player 2, and
 * most handlers branch on myIsHost to decide which of the paired p1 and p2 fields, lists and
 * labels they update.
 */
public class BluetoothChatFragment extends Fragment {

    private static final String TAG = "BluetoothChatFragment";

    // Message types sent from the BluetoothChatService Handler
    private static final int MESSAGE_STATE_CHANGE = 1;
    private static final int MESSAGE_READ = 2;
    private static final int MESSAGE_WRITE = 3;
    private static final int MESSAGE_DEVICE_NAME = 4;
    private static final int MESSAGE_TOAST = 5;

    // Key names received from the BluetoothChatService Handler
    private static final String DEVICE_NAME = "device_name";
    private static final String TOAST = "toast";

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    /**
     * The result of this request is what calls setupChat when Bluetooth was off at onStart.
     */
    private static final int REQUEST_ENABLE_BT = 3;

    /**
     * First word of every message on the link. handleMessage dispatches on it, so both devices
     * must use the same words, including case.
     */
    private static final String FLAG_CONNECTION = "Connection";
    private static final String FLAG_UPDATE = "gupdate";
    private static final String FLAG_QUERY = "query";

    /**
     * Role values. myIsHost holds one of them, and each outgoing message names the receiving role
     * after DEST, which the receiver reads back at token index 2.
     */
    private static final String FLAG_HOST = "Hosting";
    private static final String FLAG_JOIN = "Joining";

    /**
     * Own tick count captured at ACTION_DOWN and again after a claim. It is static, so every
     * instance of this fragment shares it.
     */
    static long pressPoints = 0;
    /**
     * Counts Connection hellos the host has received from joiners; a second one triggers the
     * game-full reply. It is static, so onCreate zeroes it for each new game.
     */
    private static int numPlayers = 0;

    /**
     * JSON keys and the result flag read from the server replies in getAGTitle and
     * fetchOnlineList. TAG_USER also keys the username extra passed to TopMenuActivity and the
     * username argument.
     */
    private static final String TAG_USER = "username";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_NAME = "rules_name";
    private static final String TAG_DETAIL = "rules_detail";
    private static final String TAG_REFID = "rules_refid";
    private static final String TAG_RUSER = "rules_user";
    private static final String TAG_UID = "rules_uid";
    private static final String TAG_RMEDTYPE = "rules_medtype";
    private static final String TAG_FREQUENCY = "rules_frequency";

    private static final String TAG_GTITLENAME = "gtitle_name";
    private static final String TAG_GTITLEUID = "gtitle_uid";
    private static final String TAG_RULENO = "ruleno";
    private static final String TAG_MEDTYPE = "medtype";

    private static String URL_GET_RULELIST = "http://203.0.113.10/mdg_rules_getrules.php";
    private static String url_user_getagtitle = "http://203.0.113.10/mdg_gtitle_getagtitle.php";

    // Layout Views
    private ListView mConversationView;
    /**
     * Shows the detail text of the rule on the cell under the finger while that cell is held.
     */
    TextView mSelTextView;
    private EditText mOutEditText;
    private Button mSendButton;

    /**
     * Shared progress dialog. Whichever download task is running creates it in onPreExecute and
     * dismisses it in onPostExecute.
     */
    ProgressDialog pDialog;

    /**
     * Name of the connected device
     */
    private String mConnectedDeviceName = null;
    /**
     * Array adapter for the conversation thread
     */
    private ArrayAdapter<String> mConversationArrayAdapter;
    /**
     * String buffer for outgoing messages
     */
    private StringBuffer mOutStringBuffer;
    /**
     * Local Bluetooth adapter
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Member object for the chat services
     */
    private BluetoothChatService mChatService = null;

    private Typeface typeface;
    JSONParser jsonParser = new JSONParser(getActivity());

    /**
     * Game setup from the fragment arguments. On the joining device, parseConnection overwrites
     * myGameId and myGameMode with the values from the host's Connection message, so both sides
     * play the same game and mode.
     */
    private String myGameId;
    private String myUser;
    /**
     * Holds FLAG_HOST or FLAG_JOIN. It decides which player's fields and band lists this device
     * updates, and which DEST word it puts on outgoing messages.
     */
    private String myIsHost;
    private String myGameMode;

    AlertDialog.Builder disconnectDialogBuilder;
    AlertDialog.Builder gameOverDialogBuilder;
    AlertDialog.Builder resultDialogBuilder;
    private AlertDialog.Builder errorDialogBuilder;
    AlertDialog.Builder endGameDialogBuilder;
    /**
     * Parser used by both download tasks for their POST requests.
     */
    JSONParser jParser = new JSONParser(getActivity());

    /**
     * Result flag of the last server reply. Either download task writes it on a background thread
     * and reads it in its onPostExecute; a value of 86 is treated as a connection error.
     */
    int success;
    /**
     * Timer chain. loadTimer delays enabling the board after connecting, contextTimer requires a
     * one-second hold on a cell, and pointTimer then counts ticks into the player's running total
     * until the finger lifts or five seconds pass.
     */
    PointTimer pointTimer;
    ContextTimer contextTimer;
    LoadTimer loadTimer;
    int selectedIndex;
    /**
     * WIN or LOSE from this device's point of view. pollFinish sets it, the game-over dialog text
     * reads it, and it is passed to the results screen.
     */
    String winCon;


    /**
     * Rules still available for dealing. A claimed rule is removed from it, and randomButtons
     * reshuffles what is left to relabel the still-enabled cells.
     */
    ArrayList<Rule> gameArrayList;
    ArrayList<Integer> tagRing = new ArrayList<Integer>();
    /**
     * Board indexes of cells claimed on this device, in claim order.
     */
    ArrayList<Integer> usedButtonIndexes = new ArrayList<Integer>();
    /**
     * Board cells in row order. A cell's index in this list is the position sent as LOC over the
     * link and the pointer the shape checks work with, so the order must match on both devices.
     */
    ArrayList<Button> cloneList;
    /**
     * Holds the same cells in the same order as cloneList; randomButtons walks this list when
     * relabelling.
     */
    ArrayList<Button> myButtons;
    /**
     * Patterns found for the host (p1Troids) and the joiner (p2Troids). Each device fills only its
     * own player's list, which proccessTroidArray counts for scoring and purgeLists uses to strip
     * cells already in patterns.
     */
    ArrayList<Troid> p1Troids = new ArrayList<Troid>();
    ArrayList<Troid> p2Troids = new ArrayList<Troid>();

    /**
     * p1cp and p2cp count PointTimer ticks for this device's player across all holds. They are
     * shown as the running score outside domin mode, sent as the points token of each gupdate, and
     * passed to the results screen as tscore.
     */
    private long currentPoints = 0;
    private long p1cp = 0;
    private long p2cp = 0;
    int maxPoints = 0;
    int minPoints = 0;
    /**
     * Set by each PointTimer tick and cleared when a release claims a cell. A release therefore
     * claims only after a hold long enough for the point timer to tick at least once.
     */
    private boolean actionUp = false;
    ArrayList<Rule> ruleArray;
    String p1Name;
    String p2Name;
    String queryPlayer;
    /**
     * Sound players. Each one is released and recreated when it finishes, so later starts find a
     * fresh, prepared player.
     */
    private MediaPlayer click;
    /**
     * Static so that the static backPressed method can play it.
     */
    private static MediaPlayer bClick;
    private MediaPlayer tick;
    private MediaPlayer troiding;
    private MediaPlayer ithasbegun;
    static View promptView;
    static View pv2;
    static View pv3;
    static View pv4;
    private View promptView3;
    ImageView drinkView;

    int colornum;
    /**
     * Claimed cells of player 1 grouped by rule-frequency band, with L1 the lowest band. The
     * number of bands in use depends on the difficulty level: 4, 5, 6 or 7 for levels 0 to 3.
     * Shape checks only ever see the cells of one band at a time.
     */
    ArrayList<SmartButton> L1P1 = new ArrayList<SmartButton>();
    ArrayList<SmartButton> L2P1 = new ArrayList<SmartButton>();
    ArrayList<SmartButton> L3P1 = new ArrayList<SmartButton>();
    ArrayList<SmartButton> L4P1 = new ArrayList<SmartButton>();

    /**
     * Same bands for player 2. Only the joining device fills them.
     */
    ArrayList<SmartButton> L1P2 = new ArrayList<SmartButton>();
    ArrayList<SmartButton> L2P2 = new ArrayList<SmartButton>();
    ArrayList<SmartButton> L3P2 = new ArrayList<SmartButton>();
    ArrayList<SmartButton> L4P2 = new ArrayList<SmartButton>();

    ArrayList<SmartButton> L5P1 = new ArrayList<SmartButton>();
    ArrayList<SmartButton> L6P1 = new ArrayList<SmartButton>();
    ArrayList<SmartButton> L7P1 = new ArrayList<SmartButton>();

    ArrayList<SmartButton> L5P2 = new ArrayList<SmartButton>();
    ArrayList<SmartButton> L6P2 = new ArrayList<SmartButton>();
    ArrayList<SmartButton> L7P2 = new ArrayList<SmartButton>();
    /**
     * Cells claimed by each player. In domin mode this count is the score shown and compared by
     * pollFinish.
     */
    int p1boxnum;
    int p2boxnum;
    AnimationDrawable anim;
    TextView p1TextView;
    TextView p2TextView;
    View rootView;
    /**
     * Final scores. proccessTroidArray computes this device's own score, and the opponent's
     * arrives in its FINALSCORE message.
     */
    int p1Score;
    int p2Score;
    /**
     * Game title fetched by getAGTitle. Its ID is the parameter fetchOnlineList posts, so the rule
     * download can only start after the title is known.
     */
    GTitle gameTitle;
    /**
     * Set when the title reply is null or too short to hold JSON content.
     */
    boolean connecterror = false;

    /**
     * Per-player counts of each pattern kind. proccessTroidArray recomputes them, and the results
     * screen receives them as extras.
     */
    int p1box;
    int p2box;
    int p1cross;
    int p2cross;
    int p1trid;
    int p2trid;
    int p1square;
    int p2square;
    /**
     * Copy of the user's sound setting, kept static so backPressed can read it.
     */
    public static boolean soundOff;

    /**
     * Plays the back click unless sound is off. It is static so the hosting activity can call it
     * without an instance, but bClick must first have been created by onCreate.
     */
    public static void backPressed() {
        if (!soundOff) {
            bClick.start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        typeface = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/bombard.ttf");
        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // These keys must match the ones newInstance writes, including the role key and the game
        // mode key spelled as they stand there.
        myGameId = (String) getArguments().getSerializable("gameid");
        myUser = (String) getArguments().getSerializable("username");
        myIsHost = (String) getArguments().getSerializable("NULL");
        myGameMode = (String) getArguments().getSerializable("gamemeode");
        // The profile has to load here, because sound, difficulty, names and the score multiplier
        // are read from it throughout the game.
        user = UserDB.get(getActivity()).getThisUser(myUser);

        myButtons = new ArrayList<Button>();
        cloneList = new ArrayList<Button>();
        ruleArray = new ArrayList<Rule>();
        p1boxnum = 0;
        p2boxnum = 0;
        p1Score = 0;
        p2Score = 0;

        soundOff = user.isSoundOff();
        troiding = MediaPlayer.create(getActivity(), R.raw.troiding);
        // The completion listener releases the finished player and creates a new one from a raw
        // resource, so the next start call has a prepared player. The same pattern repeats for
        // each sound below.
        troiding.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                troiding.reset();
                troiding.release();

                troiding = MediaPlayer.create(getActivity(), R.raw.click);
            }
        });

        click = MediaPlayer.create(getActivity(), R.raw.click);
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
                // Creating a player needs a Context. If the fragment is already detached when the
                // click finishes, bClick is left released.
                if (getActivity() != null) {
                    bClick = MediaPlayer.create(getActivity(), R.raw.backlclick);
                }
            }
        });

        tick = MediaPlayer.create(getActivity(), R.raw.downthehatch);
        tick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                tick.reset();
                tick.release();

                tick = MediaPlayer.create(getActivity(), R.raw.downthehatch);
            }
        });

        ithasbegun = MediaPlayer.create(getActivity(), R.raw.ithasbegun);
        ithasbegun.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                ithasbegun.reset();
                ithasbegun.release();

                ithasbegun = MediaPlayer.create(getActivity(), R.raw.ithasbegun);
            }
        });
        // numPlayers is static, so a count left over from an earlier game would make the first
        // joiner look like a second one and get it refused.
        if (numPlayers > 0) {
            numPlayers = 0;
        }

        // Durations and tick intervals are in milliseconds: 3 s with 1 s ticks, 5 s with 84 ms
        // ticks (about 59 ticks), and 1 s with 100 ms ticks.
        loadTimer = new LoadTimer(3000, 1000);
        pointTimer = new PointTimer(5000, 84);
        contextTimer = new ContextTimer(1000, 100);


        if (myIsHost.equals(FLAG_HOST)) {
            ensureDiscoverable();
        } else {
            // Launch the DeviceListActivity to see devices and do scan
            Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
            // The insecure request code routes the chosen device to connectDevice with secure set
            // to false. Cancelling the list sends the player back to the top menu.
            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_INSECURE);

        }

        if (myIsHost.equals(FLAG_HOST)) {
            // The host's board comes from rules stored locally under the game ID; onViewCreated
            // deals them. UUID.fromString throws IllegalArgumentException if the stored ID is
            // malformed.
            gameArrayList = RuleDB.get(getActivity()).getRuleList(UUID.fromString(myGameId));
        }

        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            FragmentActivity activity = getActivity();
            // Without an adapter no game can run, so the activity is closed after the toast.
            Toast.makeText(activity, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            activity.finish();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // If BT is not on, request that it be enabled.
        // setup() will then be called during onActivityResult
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Chat setup then waits for onActivityResult with REQUEST_ENABLE_BT.
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            // Otherwise, setup the chat session
        } else {
            // The null check keeps a restart from replacing a chat service that is already
            // running.
            if (mChatService == null) setupChat();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the link and all three timers so no callback touches the view after destruction,
        // then releases the sound players. bClick stays alive for backPressed.
        super.onDestroy();
        if (mChatService != null) mChatService.stop();
        loadTimer.cancel();
        contextTimer.cancel();
        pointTimer.cancel();
        click.release();
        tick.release();
        troiding.release();
        ithasbegun.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Performing this check in onResume() covers the case in which BT was
        // not enabled during onStart(), so we were paused to enable it...
        // onResume() will be called when ACTION_REQUEST_ENABLE activity returns.
        if (mChatService != null) {
            // Only if the state is none (0), do we know that we haven't started already
            if (mChatService.getState() == 0) {
                mChatService.start();
            }
        }

    }

    /**
     * The Handler that gets information back from the BluetoothChatService
     */
    private final Handler mHandler = new Handler() {

        // Runs on the main thread for every event BluetoothChatService posts, so UI work is
        // allowed here. activity is null once the fragment is detached, which the branches below
        // check before showing toasts.
        @Override
        public void handleMessage(Message msg) {
            FragmentActivity activity = getActivity();
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    // arg1 carries the service state number from 0 to 3. Only the connected state
                    // starts the board timer.
                    switch (msg.arg1) {

                        case 3: // connected
                            setStatus(getString(R.string.title_connected_to, mConnectedDeviceName) + ". Click to Finish");
                            // Once connected, LoadTimer gives both sides 3 s to exchange
                            // Connection messages before waitEnable checks that the opponent's
                            // name arrived.
                            loadTimer.start();
                            break;
                        case 2: // connecting
                            setStatus(R.string.title_connecting);
                            break;
                        case 1: // listening
                        case 0: // none
                            setStatus(R.string.title_not_connected);
                            break;
                    }
                    break;
                case MESSAGE_WRITE:


                    byte[] writeBuf = (byte[]) msg.obj;
                    String writeMessage = new String(writeBuf);

                    break;

                case MESSAGE_READ:
                    byte[] readBuf = (byte[]) msg.obj;
                    // construct a string from the valid bytes in the buffer


                    String readMessage = new String(readBuf, 0, msg.arg1);
                    Log.d("ginput", readMessage);

                    // Splitting on runs of spaces drops empty tokens inside the message, so the
                    // double spaces some messages contain don't shift indexes, and trailing spaces
                    // are dropped too. For example, "query ENDGAMERESPONSE  CONFIRMED " becomes
                    // three tokens.
                    String delims1 = "[ ]+";
                    String[] tokens1 = readMessage.split(delims1);
                    // A message made only of spaces splits into zero tokens and is ignored.
                    if (tokens1.length == 0) {
                        break;
                    }
                    if(tokens1[0].equals(FLAG_CONNECTION)){
                        parseConnection(tokens1);
                    }
                    if(tokens1[0].equals(FLAG_UPDATE)){
                        parseUpDate(tokens1);
                    }
                    if(tokens1[0].equals(FLAG_QUERY)){
                        parseQuery(tokens1);
                    }
                    break;
                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    // On connect, each side announces itself once. parseConnection on the other
                    // device tells the two forms apart by their token count.
                    if (null != activity) {
                        Toast.makeText(activity, "Connected to " + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                        Log.d("HostChecker", myIsHost);
                        if (myIsHost.equals(FLAG_HOST)) {
                            // Host hello. After splitting it reads Connection, Name, n, GAMEID,
                            // id, DEST, Joining, MODE, m: nine tokens, with the name at 2, the
                            // game ID at 4 and the mode at 8.
                            sendStats((FLAG_CONNECTION + "  Name " + myUser + " GAMEID " + myGameId + " DEST " + FLAG_JOIN + " MODE " + myGameMode));
                        } else {
                            // Joiner hello. After splitting it reads Connection, Name, n, DEST,
                            // Hosting: five tokens, with the name at 2.
                            sendStats((FLAG_CONNECTION + "  Name " + myUser) + " DEST " + FLAG_HOST);
                        }
                    }
                    break;

                case MESSAGE_TOAST:

                    Log.d("Stringparser", msg.getData().getString(TOAST));
                    if (null != activity) {
                        Toast.makeText(activity, msg.getData().getString(TOAST),
                                Toast.LENGTH_SHORT).show();
                        // The reaction depends on exact service toast strings. A failed connect
                        // returns to the top menu, and a lost link offers the disconnect dialog.
                        if (msg.getData().getString(TOAST).equals("Unable to connect device")) {
                            Intent a = new Intent(getActivity(), TopMenuActivity.class);

                            // The username goes under TAG_USER so the top menu reopens for the
                            // same user.
                            a.putExtra(TAG_USER, user.getMyName());

                            getActivity().finish();
                            startActivity(a);
                        }
                        if (msg.getData().getString(TOAST).equals("Device connection was lost")) {
                            // The dialog is rebuilt each time so its buttons use the current
                            // counts and winCon.
                            setDiscDiag();
                            disconnectDialogBuilder.show();
                        }
                    }
                    break;
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the board and the two score labels. The drink animation is taken from the
        // image's drawable and stays hidden until contextTimer finishes.
        rootView = inflater.inflate(R.layout.activity_main_board_fragment_multi, container, false);
        p1TextView = (TextView) rootView.findViewById(R.id.fragment_remote_control_workingTextViewp1);
        p2TextView = (TextView) rootView.findViewById(R.id.fragment_remote_control_workingTextViewp2);
        mSelTextView = (TextView) rootView.findViewById(R.id.fragment_remote_control_selectedTextView);
        drinkView = (ImageView) rootView.findViewById(R.id.gb_drinkiv);

        p1TextView.setText("P1: \n 0");
        p2TextView.setText("P2: \n 0");
        p1TextView.setTypeface(typeface);
        p2TextView.setTypeface(typeface);
        mSelTextView.setTypeface(typeface);

        p1TextView.setTextSize(15);
        p2TextView.setTextSize(15);
        mSelTextView.setTextSize(16);
        // The image's drawable in the layout must be an AnimationDrawable, or this cast throws.
        anim = (AnimationDrawable) drinkView.getDrawable();
        drinkView.setVisibility(View.INVISIBLE);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The host deals its board here because its rules are already loaded in onCreate. The
        // joiner deals later, in parseConnection or after the download, so here it only keeps the
        // view.
        if (myIsHost.equals(FLAG_HOST)) {


            TableLayout tableLayout = (TableLayout) view.findViewById(R.id.fragment_remote_control_tableLayout);

            int num = 0;
            // Shuffling before dealing gives each cell a random rule. Later reshuffles happen in
            // randomButtons after each claim.
            Collections.shuffle(gameArrayList);


            // The last two children of the table are not cells and are skipped. Every other child
            // must be a TableRow of Buttons, or the casts throw ClassCastException.
            for (int i = 0; i < tableLayout.getChildCount() - 2; i++) {


                TableRow row = (TableRow) tableLayout.getChildAt(i);
                for (int j = 0; j < row.getChildCount(); j++) {


                    Button button = (Button) row.getChildAt(j);
                    button.setMaxHeight(button.getHeight());
                    button.setTypeface(typeface);
                    // Cells beyond the number of rules get the placeholder label null!, which
                    // matches no stored rule.
                    if (num > gameArrayList.size() - 1) {
                        button.setText("null!");
                    } else {
                        button.setText(gameArrayList.get(num).getMyTitle());
                    }
                    // Font size follows label length. 20 or more characters gives 14, 10 or fewer
                    // gives 22, and anything between gives 18; for example, a 13-character title
                    // gets 18.
                    if (button.getText().toString().length() >= 20) {
                        button.setTextSize(14);
                    } else if (button.getText().toString().length() <= 10) {
                        button.setTextSize(22);

                    } else {
                        button.setTextSize(18);
                    }
                    // Both lists receive the same button at the same position, which keeps their
                    // indexes aligned.
                    myButtons.add(button);
                    cloneList.add(button);
                    button.setBackgroundResource(R.drawable.button_shadowed_black);
                    num = num + 1;

                }

            }
        } else {
            // The joiner keeps the view so that parseConnection or fetchOnlineList can find the
            // table once the board's rules are known.
            rootView = view;

        }

    }

    /**
     * Set up the background operations for chat.
     */
    private void setupChat() {
        // Creates the chat service and ties it to mHandler. onStart calls it when Bluetooth is
        // already on, and onActivityResult calls it after the user enables Bluetooth.
        Log.d(TAG, "setupChat()");


        // Initialize the BluetoothChatService to perform bluetooth connections
        mChatService = new BluetoothChatService(getActivity(), mHandler);

        // Initialize the buffer for outgoing messages
        mOutStringBuffer = new StringBuffer("");
    }

    /**
     * Makes this device discoverable.
     */
    private void ensureDiscoverable() {
        // If the device is not already discoverable, the system is asked through a dialog for 300
        // s of discoverability. The request returns at once and the user may refuse, so the scan
        // mode may not have changed by the next check.
        if (mBluetoothAdapter.getScanMode() !=
                BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivity(discoverableIntent);
        }
        // Reached when the adapter reports discoverable at this point. Discoverability is
        // requested again for 300 s.
        if (mBluetoothAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivity(discoverableIntent);
        }
    }

    /**
     * Sends a message.
     *
     * @param message A string of text to send.
     */
    private void sendMessage(String message) {
        // Check that we're actually connected (state 3) before trying anything
        if (mChatService.getState() != 3) {
            // A message sent before the link is in state 3 is dropped with only a toast, so
            // callers such as the end-game query get no delivery guarantee.
            Toast.makeText(getActivity(), R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }

        // Check that there's actually something to send
        if (message.length() > 0) {
            // Get the message bytes and tell the BluetoothChatService to write
            byte[] send = message.getBytes();
            // The bytes use the platform default charset, and the receiving handler decodes them
            // the same way.
            mChatService.write(send);

            // Reset out string buffer to zero
            mOutStringBuffer.setLength(0);

        }
    }

    // The action listener for the EditText widget, to listen for the return key
    private TextView.OnEditorActionListener mWriteListener
            = new TextView.OnEditorActionListener() {
        // Sends the editor's text on an IME_NULL key-up. The method returns true, which consumes
        // every editor action it sees.
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // If the action is a key-up event on the return key, send the message

            if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_UP) {
                String message = view.getText().toString();
                sendMessage(message);
            }
            return true;
        }
    };

    /**
     * Updates the status on the action bar.
     *
     * @param resId a string resource ID
     */
    private void setStatus(int resId) {
        // Both setStatus overloads do nothing when the fragment is detached or the activity has no
        // action bar.
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }
        final ActionBar actionBar = activity.getActionBar();
        if (null == actionBar) {
            return;
        }
        actionBar.setSubtitle(resId);
    }

    /**
     * Updates the status on the action bar.
     *
     * @param subTitle status
     */
    private void setStatus(CharSequence subTitle) {
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }
        final ActionBar actionBar = activity.getActionBar();
        if (null == actionBar) {
            return;
        }
        actionBar.setSubtitle(subTitle);
    }

    private void waitEnable() {
        // Runs when LoadTimer ends. If the opponent's name never arrived (still null, or the
        // literal NULL), the game is abandoned back to the top menu; otherwise the up button is
        // shown and the board is enabled.
        if (myIsHost.equals(FLAG_HOST)) {
            if (p2Name == null || p2Name.equals("NULL")) {
                Intent a = new Intent(getActivity(), TopMenuActivity.class);

                a.putExtra(TAG_USER, user.getMyName());
                Toast.makeText(getActivity(), "Invalid Connection", Toast.LENGTH_SHORT).show();
                getActivity().finish();
                startActivity(a);
            } else {
                // The up button shown here later sends the ENDGAME query through
                // onOptionsItemSelected.
                getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
                enableButtons();
            }
        }
        // These are two ifs rather than an else, so a role other than the two flags enables
        // nothing.
        if (myIsHost.equals(FLAG_JOIN)) {
            if (p1Name == null || p1Name.equals("NULL")) {
                Intent a = new Intent(getActivity(), TopMenuActivity.class);

                a.putExtra(TAG_USER, user.getMyName());
                Toast.makeText(getActivity(), "Invalid Connection", Toast.LENGTH_SHORT).show();
                getActivity().finish();
                startActivity(a);
            } else {
                getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
                enableButtons();
            }


        }

    }


    private void enableButtons() {
        // Enables every cell, attaches the hold-to-claim listener, then colours each cell by its
        // rule's frequency band through setTheButtons.
        for (int i = 0; i < cloneList.size(); i++) {
            Button v = cloneList.get(i);

            if (!v.isEnabled()) {
                v.setEnabled(true);
            }
            v.setOnTouchListener(bingotoucher);
        }
        setTheButtons();


    }

    private void parseConnection(String[] icon) {
        // Handles the handshake and the game-full reply. The tokens are logged first, and a
        // message too short for any case returns early.
        for (int i = 0; i < icon.length; i++) {
            Log.d("connecttest", icon[i]);
        }
        if (icon.length < 2) {
            return;
        }
        // A DISCONNECT reply means the host already has a player, so this device leaves for the
        // top menu. Processing continues, but a two-token message returns at the next length
        // check.
        if(icon[1].equals("DISCONNECT")){
            Toast.makeText(getActivity(), "This Game Is Full", Toast.LENGTH_SHORT).show();
            Intent c = new Intent(getActivity(), TopMenuActivity.class);
            c.putExtra("gamemeode", user.getMyName());
            startActivity(c);
            getActivity().finish();
        }
        if (icon.length < 3) {
            return;
        }
        // Five or fewer tokens means a joiner's hello received by the host. The host is player 1
        // and the sender player 2. A second hello in the same game gets the DISCONNECT reply.
        if (icon.length <= 5) {//  from the joining device p2
            p1Name = user.getMyName();
            p2Name = icon[2];
            numPlayers = numPlayers + 1;
            if(numPlayers > 1){
                sendStats(FLAG_CONNECTION + " DISCONNECT ");
            }
        } else {    //from the hosting device p1
            // A host hello received by the joiner needs all nine tokens and a UUID game ID.
            // Otherwise it is ignored, and waitEnable later sends the player back because p1Name
            // was never set.
            if (icon.length < 9 || !isUuid(icon[4])) {
                return;
            }
            // On the joiner, the host is player 1 and this device player 2. The game ID and mode
            // are taken from the host so both devices play the same game.
            p1Name = icon[2];
            p2Name = user.getMyName();
            myGameId = icon[4];
            myGameMode = icon[8];
            // The board is dealt from local data only when both the rules and the title for the
            // game are stored. Otherwise getAGTitle downloads the title, then fetchOnlineList
            // downloads the rules and deals the board.
            if (RuleDB.get(getActivity()).getRuleList(UUID.fromString(myGameId)).size() > 0 && GTitleDB.get(getActivity()).getTitleById(UUID.fromString(myGameId)) != null) {

                gameArrayList = RuleDB.get(getActivity()).getRuleList(UUID.fromString(myGameId));
                Collections.shuffle(gameArrayList);
                // Same dealing loop as onViewCreated, on the view kept there. Each device shuffles
                // on its own, so the same LOC index can carry different rules on the two boards.
                TableLayout tableLayout = (TableLayout) rootView.findViewById(R.id.fragment_remote_control_tableLayout);
                int num = 0;


                for (int i = 0; i < tableLayout.getChildCount() - 2; i++) {


                    TableRow row = (TableRow) tableLayout.getChildAt(i);
                    for (int j = 0; j < row.getChildCount(); j++) {


                        Button button = (Button) row.getChildAt(j);
                        if (num > gameArrayList.size() - 1) {
                            button.setText("null!");
                        } else {
                            button.setText(gameArrayList.get(num).getMyTitle());
                        }

                        if (button.getText().toString().length() >= 20) {
                            button.setTextSize(14);
                        } else if (button.getText().toString().length() <= 10) {
                            button.setTextSize(22);

                        } else {
                            button.setTextSize(18);
                        }
                        myButtons.add(button);
                        cloneList.add(button);
                        button.setBackgroundResource(R.drawable.button_shadowed_black);
                        num = num + 1;

                    }

                }
            } else {
                // The downloads deal the board asynchronously. Until then cloneList is empty, and
                // parseUpDate drops incoming claims as out of range.
                new getAGTitle().execute();
            }
        }
        // Shows both names once the handshake has been parsed.
        p1TextView.setText(p1Name + " : " + p1Score);
        p2TextView.setText(p2Name + " : " + p2Score);


    }

    private static boolean isUuid(String value) {
        // UUID.fromString throws IllegalArgumentException for malformed input. That exception is
        // mapped to false, so a bad game ID in a message can't crash the handler.
        try {
            UUID.fromString(value);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private void parseQuery(String[] queryIn) {
        // Handles three kinds of query. ENDGAME asks this player to end the game, ENDGAMERESPONSE
        // carries the answer, and a message with FINALSCORE at index 3 carries the opponent's
        // score. For example, "query DEST Joining FINALSCORE 9900" has five tokens, and index 4 is
        // the score.
        if (queryIn.length < 2) {
            return;
        }
        // Shows the vote dialog; its buttons send the answer back as ENDGAMERESPONSE.
        if (queryIn[1].equals("ENDGAME")) {
            setEndDiag();
            endGameDialogBuilder.show();
        }
        if (queryIn[1].equals("ENDGAMERESPONSE")) {
            if (queryIn.length < 3) {
                return;
            }
            // Any answer other than DECLINED, such as CONFIRMED, makes this device score itself,
            // send its FINALSCORE and show the result.
            if (queryIn[2].equals("DECLINED")) {
                Toast.makeText(getActivity(), "Player Has Declined To End Game", Toast.LENGTH_SHORT).show();

            } else {
                proccessTroidArray();
            }

        } else {
            // Needs at least five tokens, with FINALSCORE at index 3 and the integer score at
            // index 4.
            if (queryIn.length > 4) {
                if (queryIn[3].equals("FINALSCORE")) {
                    int score;
                    // A score that is not a number drops the message.
                    try {
                        score = Integer.parseInt(queryIn[4].trim());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // DEST Hosting means the joiner sent the score, so it is player 2's; otherwise
                    // it came from the host and is player 1's. pollFinish then works out the
                    // winner again with the new value.
                    if (queryIn[2].equals(FLAG_HOST)) {
                        for (int i = 0; i < queryIn.length; i++) {
                            Log.d("GINPUT", String.valueOf(queryIn[4]));
                        }
                        int x = score;
                        Log.d("GINPUT", "ping " + String.valueOf(x));
                        p2Score = x;
                        pollFinish();
                    } else {
                        p1Score = score;
                        pollFinish();

                    }
                }
            }
        }

    }

    private void parseUpDate(String[] icon) {
        // Handles gupdate messages, which report the opponent's claims. "gupdate DEST Hosting LOC
        // 7 COL 0 Points 420" splits into nine tokens, with the position at 4, the colour code at
        // 6 and the points at 8. The word at index 7 is not checked, so both POINTS and Points
        // work.
        if (icon.length < 9) {
            return;
        }
        int loc;
        int col;
        try {
            loc = Integer.parseInt(icon[4]);
            col = Integer.parseInt(icon[6]);
        } catch (NumberFormatException e) {
            return;
        }
        // LOC is an index into cloneList. An out-of-range index, for example one that arrives
        // before this side's board is dealt, drops the message.
        if (loc < 0 || loc >= cloneList.size()) {
            return;
        }
        // DEST Hosting received on the host means player 2 claimed the cell.
        if (icon[2].equals(FLAG_HOST)) {

            Button b = cloneList.get(loc);
            // The rule is looked up from the local label before the label is replaced with the
            // owner's tag. The filled colour therefore comes from the rule shown on this board at
            // that position.
            Rule r = RuleDB.getRuleByName(b.getText().toString());
            if (r != null) {
                setFilledBC(b, r);
            }

            b.setText("P2");
            b.setEnabled(false);
            // Colour codes 1 to 4 replace the background. Any other code, including the 0 this
            // code sends, leaves the background setFilledBC chose.
            if (col == 1) {
                b.setBackgroundResource(R.drawable.button_shape_reg_purp);
            }
            if (col == 2) {
                b.setBackgroundResource(R.drawable.button_shape_reg_pink);
            }
            if (col == 3) {
                b.setBackgroundResource(R.drawable.button_shape_reg_blue);
            }
            if (col == 4) {
                b.setBackgroundResource(R.drawable.button_shape_reg_green);
            }
            // p2boxnum counts player 2's cells for domin mode. In other modes the label shows
            // icon[8], the sender's tick total.
            p2boxnum = p2boxnum + 1;
            p2TextView.setText(p2Name + ": " + icon[8]);
            if (myGameMode.equals("domin")) {
                p2TextView.setText(p2Name + ": " + String.valueOf(p2boxnum));
            }
        }
        // DEST Joining received on the joiner means the host, player 1, claimed the cell.
        if (icon[2].equals(FLAG_JOIN)) {
            Button b = cloneList.get(loc);
            Rule r = RuleDB.getRuleByName(b.getText().toString());
            if (r != null) {
                setFilledBC(b, r);
            }

            b.setText("P1");
            b.setEnabled(false);
            if (col == 1) {
                b.setBackgroundResource(R.drawable.button_shape_reg_purp);
            }
            if (col == 2) {
                b.setBackgroundResource(R.drawable.button_shape_reg_pink);
            }
            if (col == 3) {
                b.setBackgroundResource(R.drawable.button_shape_reg_blue);
            }
            if (col == 4) {
                b.setBackgroundResource(R.drawable.button_shape_reg_green);
            }
            p1boxnum = p1boxnum + 1;
            p1TextView.setText(p1Name + ": " + icon[8]);
            if (myGameMode.equals("domin")) {
                p1TextView.setText(p1Name + ": " + String.valueOf(p1boxnum));
            }
        }

    }

    public void sendStats(String Message) {
        // Passes the handshake text straight to sendMessage, so it is dropped with a toast when
        // the link is not connected.
        String out = Message;
        sendMessage(out);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes the three activity results. Device-list results connect, and a cancelled pick
        // sends the joiner back to the top menu, since it has no host to connect to.
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE_SECURE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    connectDevice(data, true);
                }
                break;
            case REQUEST_CONNECT_DEVICE_INSECURE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    connectDevice(data, false);
                } else {
                    Intent a = new Intent(getActivity(), TopMenuActivity.class);

                    a.putExtra(TAG_USER, user.getMyName());
                    getActivity().finish();
                    startActivity(a);
                }
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so set up a chat session
                    setupChat();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Log.d(TAG, "BT not enabled");
                    // Without Bluetooth the game can't run, so the activity closes.
                    Toast.makeText(getActivity(), R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
        }
    }

    /**
     * Looks up the device by the address DeviceListActivity returned and has the chat service
     * connect to it. Connection progress comes back through mHandler as state changes.
     */
    private void connectDevice(Intent data, boolean secure) {
        // Get the device MAC address
        String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        // Get the BluetoothDevice object
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // Attempt to connect to the device
        mChatService.connect(device, secure);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bluetooth_chat, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button and both scan items all send the end-game query, and the opponent answers
        // through its end dialog. Only the discoverable item asks for discoverability.
        switch (item.getItemId()) {

            case android.R.id.home: {
                Toast.makeText(getActivity(), "Asking To End With Other Player", Toast.LENGTH_SHORT).show();

                sendMessage("query ENDGAME ");
            }
            return true;

            case R.id.secure_connect_scan: {
                Toast.makeText(getActivity(), "Asking To End With Other Player", Toast.LENGTH_SHORT).show();

                sendMessage("query ENDGAME ");
            }
            return true;
            case R.id.insecure_connect_scan:
            {
                Toast.makeText(getActivity(), "Asking To End With Other Player", Toast.LENGTH_SHORT).show();

                sendMessage("query ENDGAME ");
            }
            return true;
            case R.id.discoverable: {
                // Ensure this device is discoverable by others
                ensureDiscoverable();
                return true;
            }
        }
        return false;
    }

    public static BluetoothChatFragment newInstance(String user, String gameid, String host, String gameMode) {

        // These keys must match the getSerializable calls in onCreate. host must be FLAG_HOST or
        // FLAG_JOIN, since onCreate compares it against both.
        Bundle args = new Bundle();
        args.putSerializable(TAG_USER, user);
        args.putSerializable("gameid", gameid);
        args.putSerializable("NULL", host);
        args.putSerializable("gamemeode", gameMode);

        BluetoothChatFragment fragment = new BluetoothChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private boolean checkForGameEnd() {
        // Counts the still-enabled cells; the game has ended when none remain. An empty cloneList
        // also reports an ended game.
        int check = 0;
        for (int i = 0; i < cloneList.size(); i++) {
            if (cloneList.get(i).isEnabled()) {
                check = check + 1;
            }
        }
        if (check == 0) {
            return true;
        } else {
            return false;

        }


    }

    private void invalidateButtons() {

        // Disables every cell that is still enabled and gives it the black background.
        for (int i = 0; i < cloneList.size(); i++) {
            if (cloneList.get(i).isEnabled()) {
                Button b = cloneList.get(i);
                b.setEnabled(false);
                b.setBackgroundResource(R.drawable.button_shadowed_black);

            }

        }
    }

    private void pollFinish() {

        // Decides the winner from the scores known so far. classic compares p1Score with p2Score,
        // and domin compares claimed-cell counts. Ties go to player 2: 9900 against 9900 shows the
        // joiner as winner, and the host gets LOSE. The method runs again when the opponent's
        // FINALSCORE arrives, now using the new value.
        Log.d("gameres", "p1: " + String.valueOf(p1cp));
        Log.d("gameres", "p2: " + String.valueOf(p2cp));
        if (myGameMode.equals("classic")) {
            if (p1Score > p2Score) {
                p1TextView.setText(p1Name + ": " + "WINNER");
                p2TextView.setText(p2Name + ": " + "LOSER");
                if (myIsHost.equals(FLAG_HOST)) {
                    winCon = "WIN";
                } else {
                    winCon = "LOSE";
                }

            } else {
                // This else branch also covers ties.
                p2TextView.setText(p2Name + ": " + "WINNER");
                p1TextView.setText(p1Name + ": " + "LOSER");
                if (myIsHost.equals(FLAG_HOST)) {
                    winCon = "LOSE";
                } else {
                    winCon = "WIN";

                }
            }
        }
        if (myGameMode.equals("domin")) {
            if (p1boxnum > p2boxnum) {
                p1TextView.setText(p1Name + ": " + "WINNER");
                p2TextView.setText(p2Name + ": " + "LOSER");
                if (myIsHost.equals(FLAG_HOST)) {
                    winCon = "WIN";
                } else {
                    winCon = "LOSE";
                }

            } else {
                p2TextView.setText(p2Name + ": " + "WINNER");
                p1TextView.setText(p1Name + ": " + "LOSER");
                if (myIsHost.equals(FLAG_HOST)) {
                    winCon = "LOSE";
                } else {
                    winCon = "WIN";
                }
            }
        }

        // setAlertDialog builds the game-over text from winCon, so it must run after the mode
        // branches above.
        setAlertDialog();
        gameOverDialogBuilder.show();

    }

    private void proccessTroidArray() {
        // Recounts every pattern kind for both players from scratch, then scores only this
        // device's player and sends that score. The four trid shapes share one count.
        p1cross = 0;
        p2cross = 0;
        p1box = 0;
        p2box = 0;
        p1trid = 0;
        p2trid = 0;
        p1square = 0;
        p2square = 0;
        // Each Troid counts once per pattern, not once per cell.
        for (int s = 0; s < p1Troids.size(); s++) {
            Troid t = p1Troids.get(s);
            if (t.getMyTroidName().equals("boxtrid")) {
                p1box++;
            }
            if (t.getMyTroidName().equals("crosstrid")) {
                p1cross++;
            }
            if (t.getMyTroidName().equals("squareid")) {
                p1square++;
            }
            if ((t.getMyTroidName().equals("sidetridright")) || t.getMyTroidName().equals("sidetridleft") || t.getMyTroidName().equals("uptrid") || (t.getMyTroidName().equals("bottomtrid"))) {
                p1trid++;
            }

        }


        for (int s = 0; s < p2Troids.size(); s++) {
            Troid t = p2Troids.get(s);
            if (t.getMyTroidName().equals("boxtrid")) {
                p2box++;
            }
            if (t.getMyTroidName().equals("crosstrid")) {
                p2cross++;
            }
            if (t.getMyTroidName().equals("squareid")) {
                p2square++;
            }
            if ((t.getMyTroidName().equals("sidetridright")) || t.getMyTroidName().equals("sidetridleft") || t.getMyTroidName().equals("uptrid") || (t.getMyTroidName().equals("bottomtrid"))) {
                p2trid++;
            }
        }
        if (myIsHost.equals(FLAG_HOST)) {
            long x = user.getXpMulti();
            // Each box is worth 7000, each cross 5000, each square 1000 and each trid 2000, all
            // raised by xpMulti percent. With x = 10, one box and two squares give 7000 × 1.1 + 2
            // × 1000 × 1.1 = 7700 + 2200 = 9900. The double sum is cast down to int.
            p1Score = (int) ((p1box * (7000 + (7000 * (x * 0.01)))) + (p1cross * (5000 + (5000 * (x * 0.01)))) + (p1square * (1000 + (1000 * (x * 0.01)))) + (p1trid * (2000 + (2000 * (x * 0.01)))));

            // Sent to the joiner as "query DEST Joining FINALSCORE n", which splits into five
            // tokens.
            sendMessage(FLAG_QUERY + " DEST " + FLAG_JOIN + " FINALSCORE " + p1Score);
        }
        if (myIsHost.equals(FLAG_JOIN)) {
            long x = user.getXpMulti();
            // The joiner uses the same formula with player 2's counts.
            p2Score = (int) ((p2box * (7000 + (7000 * (x * 0.01)))) + (p2cross * (5000 + (5000 * (x * 0.01)))) + (p2square * (1000 + (1000 * (x * 0.01)))) + (p2trid * (2000 + (2000 * (x * 0.01)))));

            sendMessage(FLAG_QUERY + " DEST " + FLAG_HOST + " FINALSCORE " + p2Score);
        }
        // Shows a provisional result at once; the opponent's FINALSCORE message calls pollFinish
        // again.
        pollFinish();

    }

    /**
     * Local player profile, loaded in onCreate and read by nearly every handler.
     */
    User user;

    /**
     * Files a claimed cell into one of player 2's band lists by rule frequency, then runs the
     * shape checks on that band only. Level 0 uses bands 25 wide (4 lists), level 1 uses 20 (5
     * lists), level 2 uses 17 (6 lists) and level 3 uses 15 (7 lists). The first band includes its
     * upper edge and later bands exclude theirs; at level 1, frequency 45 goes to L3P2 because 40
     * ≤ 45 < 60. At any other level no list is filled.
     */
    private void addToJoinList(SmartButton sb, Rule r) {

        if (user.getMyDifficultylvl() == 0) {
            if (r.getMyFreq() <= 25) {
                L1P2.add(sb);
                checkForTroids(L1P2);
                squareChecker(L1P2);

            }
            if (r.getMyFreq() > 25 && r.getMyFreq() < 50) {
                L2P2.add(sb);
                checkForTroids(L2P2);
                squareChecker(L2P2);

            }
            if (r.getMyFreq() >= 50 && r.getMyFreq() < 75) {
                L3P2.add(sb);
                checkForTroids(L3P2);
                squareChecker(L3P2);

            }
            if (r.getMyFreq() >= 75) {
                L4P2.add(sb);
                checkForTroids(L4P2);

                squareChecker(L4P2);

            }
        }
        if (user.getMyDifficultylvl() == 1) {
            if (r.getMyFreq() <= 20) {
                L1P2.add(sb);
                checkForTroids(L1P2);
                squareChecker(L1P2);

            }

            if (r.getMyFreq() > 20 && r.getMyFreq() < 40) {
                L2P2.add(sb);
                checkForTroids(L2P2);
                squareChecker(L2P2);

            }
            if (r.getMyFreq() >= 40 && r.getMyFreq() < 60) {
                L3P2.add(sb);
                checkForTroids(L3P2);
                squareChecker(L3P2);

            }
            if (r.getMyFreq() >= 60 && r.getMyFreq() < 80) {
                L4P2.add(sb);
                checkForTroids(L4P2);
                squareChecker(L4P2);

            }
            if (r.getMyFreq() >= 80) {
                L5P2.add(sb);
                checkForTroids(L5P2);
                squareChecker(L5P2);

            }

        }
        if (user.getMyDifficultylvl() == 2) {
            if (r.getMyFreq() <= 17) {
                L1P2.add(sb);
                checkForTroids(L1P2);
                squareChecker(L1P2);

            }

            if (r.getMyFreq() > 17 && r.getMyFreq() < 34) {
                L2P2.add(sb);
                checkForTroids(L2P2);
                squareChecker(L2P2);
            }
            if (r.getMyFreq() >= 34 && r.getMyFreq() < 51) {
                L3P2.add(sb);
                checkForTroids(L3P2);
                squareChecker(L3P2);
            }
            if (r.getMyFreq() >= 51 && r.getMyFreq() < 68) {
                L4P2.add(sb);
                checkForTroids(L4P2);
                squareChecker(L4P2);
            }
            if (r.getMyFreq() >= 68 && r.getMyFreq() < 85) {
                L5P2.add(sb);
                checkForTroids(L5P2);
                squareChecker(L5P2);
            }
            if (r.getMyFreq() >= 85) {
                L6P2.add(sb);
                checkForTroids(L6P2);
                squareChecker(L6P2);

            }

        }
        if (user.getMyDifficultylvl() == 3) {
            if (r.getMyFreq() <= 15) {
                L1P2.add(sb);
                checkForTroids(L1P2);
                squareChecker(L1P2);

            }
            if (r.getMyFreq() > 15 && r.getMyFreq() < 30) {
                L2P2.add(sb);
                checkForTroids(L2P2);
                squareChecker(L2P2);
            }
            if (r.getMyFreq() >= 30 && r.getMyFreq() < 45) {
                L3P2.add(sb);
                checkForTroids(L3P2);
                squareChecker(L3P2);
            }
            if (r.getMyFreq() >= 45 && r.getMyFreq() < 60) {
                L4P2.add(sb);
                checkForTroids(L4P2);
                squareChecker(L4P2);


            }
            if (r.getMyFreq() >= 60 && r.getMyFreq() < 75) {
                L5P2.add(sb);
                checkForTroids(L5P2);
                squareChecker(L5P2);

            }
            if (r.getMyFreq() >= 75 && r.getMyFreq() < 90) {
                L6P2.add(sb);
                checkForTroids(L6P2);
                squareChecker(L6P2);
            }
            if (r.getMyFreq() >= 90) {
                L7P2.add(sb);
                checkForTroids(L7P2);
                squareChecker(L7P2);

            }

        }
    }

    /**
     * Uses the same banding as addToJoinList, but into player 1's lists. Only the host calls it.
     */
    private void addToHostList(SmartButton sb, Rule r) {

        if (user.getMyDifficultylvl() == 0) {
            if (r.getMyFreq() <= 25) {
                L1P1.add(sb);
                checkForTroids(L1P1);
                squareChecker(L1P1);
            }
            if (r.getMyFreq() > 25 && r.getMyFreq() < 50) {
                L2P1.add(sb);
                checkForTroids(L2P1);
                squareChecker(L2P1);
            }
            if (r.getMyFreq() >= 50 && r.getMyFreq() < 75) {
                L3P1.add(sb);
                checkForTroids(L3P1);
                squareChecker(L3P1);
            }
            if (r.getMyFreq() >= 75) {
                L4P1.add(sb);
                checkForTroids(L4P1);
                squareChecker(L4P1);

            }
        }

        if (user.getMyDifficultylvl() == 1) {
            if (r.getMyFreq() <= 20) {
                L1P1.add(sb);
                checkForTroids(L1P1);
                squareChecker(L1P1);

            }

            if (r.getMyFreq() > 20 && r.getMyFreq() < 40) {
                L2P1.add(sb);
                checkForTroids(L2P1);
                squareChecker(L2P1);

            }
            if (r.getMyFreq() >= 40 && r.getMyFreq() < 60) {
                L3P1.add(sb);
                checkForTroids(L3P1);
                squareChecker(L3P1);

            }
            if (r.getMyFreq() >= 60 && r.getMyFreq() < 80) {
                L4P1.add(sb);
                checkForTroids(L4P1);
                squareChecker(L4P1);
            }
            if (r.getMyFreq() >= 80) {
                L5P1.add(sb);
                checkForTroids(L5P1);
                squareChecker(L5P1);

            }

        }
        if (user.getMyDifficultylvl() == 2) {
            if (r.getMyFreq() <= 17) {
                L1P1.add(sb);
                checkForTroids(L1P1);
                squareChecker(L1P1);
            }

            if (r.getMyFreq() > 17 && r.getMyFreq() < 34) {
                L2P1.add(sb);
                checkForTroids(L2P1);
                squareChecker(L2P1);


            }
            if (r.getMyFreq() >= 34 && r.getMyFreq() < 51) {
                L3P1.add(sb);
                checkForTroids(L3P1);
                squareChecker(L3P1);

            }
            if (r.getMyFreq() >= 51 && r.getMyFreq() < 68) {
                L4P1.add(sb);
                checkForTroids(L4P1);
                squareChecker(L4P1);

            }
            if (r.getMyFreq() >= 68 && r.getMyFreq() < 85) {
                L5P1.add(sb);
                checkForTroids(L5P1);
                squareChecker(L5P1);
            }
            if (r.getMyFreq() >= 85) {
                L6P1.add(sb);
                checkForTroids(L6P1);
                squareChecker(L6P1);

            }

        }
        if (user.getMyDifficultylvl() == 3) {
            if (r.getMyFreq() <= 15) {
                L1P1.add(sb);
                checkForTroids(L1P1);
                squareChecker(L1P1);

            }
            if (r.getMyFreq() > 15 && r.getMyFreq() < 30) {
                L2P1.add(sb);
                checkForTroids(L2P1);
                squareChecker(L2P1);

            }
            if (r.getMyFreq() >= 30 && r.getMyFreq() < 45) {
                L3P1.add(sb);
                checkForTroids(L3P1);
                squareChecker(L3P1);

            }
            if (r.getMyFreq() >= 45 && r.getMyFreq() < 60) {
                L4P1.add(sb);
                checkForTroids(L4P1);
                squareChecker(L4P1);
            }
            if (r.getMyFreq() >= 60 &&  r.getMyFreq() < 75) {
                L5P1.add(sb);
                checkForTroids(L5P1);
                squareChecker(L5P1);

            }
            if (r.getMyFreq() >= 75 && r.getMyFreq() < 90) {
                L6P1.add(sb);
                checkForTroids(L6P1);
                squareChecker(L6P1);
            }
            if (r.getMyFreq() >= 90) {
                L7P1.add(sb);
                checkForTroids(L7P1);
                squareChecker(L7P1);

            }
        }
    }

    /**
     * Picks the pressed look by frequency through a cascade of ifs: each later threshold that is
     * met overrides the earlier ones, so the last one met wins. At level 0, frequency 60 first
     * sets green (above 25), then orange (50 or more); purple would need 75.
     */
    private void setPressedBC(Button b, Rule r) {

        if (user.getMyDifficultylvl() == 0){
            if (r.getMyFreq() <= 25) {
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_blue);
                b.setTextColor(Color.parseColor("#79DEDE"));
            }
            if (r.getMyFreq() > 25) {
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_green);
                b.setTextColor(Color.parseColor("#9BF284"));
            }
            if (r.getMyFreq() >= 50) {
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_orange);
                b.setTextColor(Color.parseColor("#FF7400"));
            }
            if (r.getMyFreq() >= 75) {
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_purple);
                b.setTextColor(Color.parseColor("#AF85E4"));
            }
        }
        if(user.getMyDifficultylvl() == 1){
            if (r.getMyFreq() <= 20) {
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_blue);
                b.setTextColor(Color.parseColor("#79DEDE"));
            }
            if (r.getMyFreq() > 20) {
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_green);
                b.setTextColor(Color.parseColor("#9BF284"));
            }
            if (r.getMyFreq() >= 40) {
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_orange);
                b.setTextColor(Color.parseColor("#FF7400"));
            }

            if (r.getMyFreq() >= 60) {
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_purple);
                b.setTextColor(Color.parseColor("#AF85E4"));
            }

            if (r.getMyFreq() >= 80) {
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_red);
                b.setTextColor(Color.parseColor("#CF2B11"));
            }
        }
        // Levels 2 and 3 are handled in a switch; any other level leaves the button unchanged.
        switch (user.getMyDifficultylvl()) {
            case 2:
                if (r.getMyFreq() <= 17) {
                    b.setBackgroundResource(R.drawable.button_shadowed_inverted_blue);
                    b.setTextColor(Color.parseColor("#79DEDE"));
                }
                if (r.getMyFreq() > 17) {
                    b.setBackgroundResource(R.drawable.button_shadowed_inverted_green);
                    b.setTextColor(Color.parseColor("#9BF284"));
                }
                if (r.getMyFreq() >= 34) {
                    b.setBackgroundResource(R.drawable.button_shadowed_inverted_orange);
                    b.setTextColor(Color.parseColor("#FF7400"));
                }

                if (r.getMyFreq() >= 51) {
                    b.setBackgroundResource(R.drawable.button_shadowed_inverted_purple);
                    b.setTextColor(Color.parseColor("#AF85E4"));
                }

                if (r.getMyFreq() >= 68) {
                    b.setBackgroundResource(R.drawable.button_shadowed_inverted_red);
                    b.setTextColor(Color.parseColor("#CF2B11"));
                }
                if (r.getMyFreq() >= 85) {
                    b.setBackgroundResource(R.drawable.button_shadowed_inverted_yellow);
                    b.setTextColor(Color.parseColor("#C1CD11"));
                }
                break;
            case 3:
                if (r.getMyFreq() <= 15) {
                    b.setBackgroundResource(R.drawable.button_shadowed_inverted_blue);
                    b.setTextColor(Color.parseColor("#79DEDE"));
                }
                if (r.getMyFreq() > 15) {
                    b.setBackgroundResource(R.drawable.button_shadowed_inverted_green);
                    b.setTextColor(Color.parseColor("#9BF284"));
                }
                if (r.getMyFreq() >= 30) {
                    b.setBackgroundResource(R.drawable.button_shadowed_inverted_orange);
                    b.setTextColor(Color.parseColor("#FF7400"));
                }

                if (r.getMyFreq() >= 45) {
                    b.setBackgroundResource(R.drawable.button_shadowed_inverted_purple);
                    b.setTextColor(Color.parseColor("#AF85E4"));
                }

                if (r.getMyFreq() >= 60) {
                    b.setBackgroundResource(R.drawable.button_shadowed_inverted_red);
                    b.setTextColor(Color.parseColor("#CF2B11"));
                }
                if (r.getMyFreq() >= 75) {
                    b.setBackgroundResource(R.drawable.button_shadowed_inverted_yellow);
                    b.setTextColor(Color.parseColor("#C1CD11"));
                }
                if (r.getMyFreq() >= 90) {
                    b.setBackgroundResource(R.drawable.button_shadowed_inverted_pink);
                    b.setTextColor(Color.parseColor("#FC8996"));
                }
                break;
        }
    }

    /**
     * Gives the claimed look: a filled background, a 10-pixel height and black text, chosen by the
     * same thresholds and override order as setButtonColor.
     */
    private void setFilledBC(Button b, Rule r) {
        if (user.getMyDifficultylvl() == 0) {
            if (r.getMyFreq() <= 25) {
                b.setBackgroundResource(R.drawable.bbuttonbluefilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
            }
            if (r.getMyFreq() > 25) {
                b.setBackgroundResource(R.drawable.bbuttongreenfilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
            }
            if (r.getMyFreq() >= 50) {
                b.setBackgroundResource(R.drawable.bbuttonorangefilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
            }
            if (r.getMyFreq() >= 75) {
                b.setBackgroundResource(R.drawable.bbuttonpurpfilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
            }
        }
        if(user.getMyDifficultylvl() == 1) {
            if (r.getMyFreq() <= 20) {
                b.setBackgroundResource(R.drawable.bbuttonbluefilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
            }

            if (r.getMyFreq() > 20) {
                b.setBackgroundResource(R.drawable.bbuttongreenfilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
            }

            if (r.getMyFreq() >= 40) {
                b.setBackgroundResource(R.drawable.bbuttonorangefilled);
                b.setTextColor(Color.parseColor("#000000"));
                b.setHeight(10);
            }

            if (r.getMyFreq() >= 60) {
                b.setBackgroundResource(R.drawable.bbuttonpurpfilled);
                b.setTextColor(Color.parseColor("#000000"));
            }

            if (r.getMyFreq() >= 80) {
                b.setMaxHeight(10);
                b.setBackgroundResource(R.drawable.bbuttonredfilled);
                b.setTextColor(Color.parseColor("#000000"));
            }
        }
        switch (user.getMyDifficultylvl()) {
            case 2:
                if (r.getMyFreq() <= 17) {
                    b.setBackgroundResource(R.drawable.bbuttonbluefilled);
                    b.setHeight(10);
                    b.setTextColor(Color.parseColor("#000000"));
                }
                if (r.getMyFreq() > 17) {
                    b.setBackgroundResource(R.drawable.bbuttongreenfilled);
                    b.setHeight(10);
                    b.setTextColor(Color.parseColor("#000000"));
                }
                if (r.getMyFreq() >= 34) {
                    b.setBackgroundResource(R.drawable.bbuttonorangefilled);
                    b.setHeight(10);
                    b.setTextColor(Color.parseColor("#000000"));
                }

                if (r.getMyFreq() >= 51) {
                    b.setBackgroundResource(R.drawable.bbuttonpurpfilled);
                    b.setHeight(10);
                    b.setTextColor(Color.parseColor("#000000"));
                }

                if (r.getMyFreq() >= 68) {
                    b.setBackgroundResource(R.drawable.bbuttonredfilled);
                    b.setHeight(10);
                    b.setTextColor(Color.parseColor("#000000"));
                }
                if (r.getMyFreq() >= 85) {
                    b.setBackgroundResource(R.drawable.bbuttonyellfilled);
                    b.setHeight(10);
                    b.setTextColor(Color.parseColor("#000000"));
                }
                break;
            case 3:
                if (r.getMyFreq() <= 15) {
                    b.setBackgroundResource(R.drawable.bbuttonbluefilled);
                    b.setHeight(10);
                    b.setTextColor(Color.parseColor("#000000"));
                }
                if (r.getMyFreq() > 15) {
                    b.setBackgroundResource(R.drawable.bbuttongreenfilled);
                    b.setHeight(10);

                    b.setTextColor(Color.parseColor("#000000"));
                }
                if (r.getMyFreq() >= 30) {
                    b.setBackgroundResource(R.drawable.bbuttonorangefilled);
                    b.setHeight(10);
                    b.setTextColor(Color.parseColor("#000000"));
                }

                if (r.getMyFreq() >= 45) {
                    b.setBackgroundResource(R.drawable.bbuttonpurpfilled);
                    b.setHeight(10);
                    b.setTextColor(Color.parseColor("#000000"));
                }

                if (r.getMyFreq() >= 60) {
                    b.setBackgroundResource(R.drawable.bbuttonredfilled);
                    b.setHeight(10);
                    b.setTextColor(Color.parseColor("#000000"));
                }
                if (r.getMyFreq() >= 75) {
                    b.setBackgroundResource(R.drawable.bbuttonyellfilled);
                    b.setHeight(10);
                    b.setTextColor(Color.parseColor("#000000"));
                }
                if (r.getMyFreq() >= 90) {
                    b.setBackgroundResource(R.drawable.bbuttonpinkfilled);
                    b.setHeight(10);
                    b.setTextColor(Color.parseColor("#000000"));
                }
                break;
        }
    }

    /**
     * Gives the normal look by frequency band, with the same cascade as setPressedBC. The band
     * edges are the same as the list bands in addToHostList, so a cell's colour tells which band a
     * claim on it joins.
     */
    private void setButtonColor(Button b, Rule r) {

        if (user.getMyDifficultylvl() == 0) {
            if (r.getMyFreq() <= 25) {
                b.setBackgroundResource(R.drawable.button_shadowed_blue);
                b.setTextColor(Color.parseColor("#79DEDE"));
            }
            if (r.getMyFreq() > 25) {
                b.setBackgroundResource(R.drawable.button_shadowed_green);
                b.setTextColor(Color.parseColor("#9BF284"));
            }
            if (r.getMyFreq() >= 50) {
                b.setBackgroundResource(R.drawable.d1button_shadowed_orange);
                b.setTextColor(Color.parseColor("#FF7400"));
            }
            if (r.getMyFreq() >= 75) {
                b.setBackgroundResource(R.drawable.button_shadowed_purple);
                b.setTextColor(Color.parseColor("#AF85E4"));
            }

        }
        if(user.getMyDifficultylvl() == 1){
            if (r.getMyFreq() <= 20) {
                b.setBackgroundResource(R.drawable.button_shadowed_blue);
                b.setTextColor(Color.parseColor("#79DEDE"));
            }
            if (r.getMyFreq() > 20) {
                b.setBackgroundResource(R.drawable.button_shadowed_green);
                b.setTextColor(Color.parseColor("#9BF284"));
            }
            if (r.getMyFreq() >= 40) {
                b.setBackgroundResource(R.drawable.d1button_shadowed_orange);
                b.setTextColor(Color.parseColor("#FF7400"));
            }
            if (r.getMyFreq() >= 60) {
                b.setBackgroundResource(R.drawable.button_shadowed_purple);
                b.setTextColor(Color.parseColor("#AF85E4"));
            }

            if (r.getMyFreq() >= 80) {
                b.setBackgroundResource(R.drawable.d2button_shadowed_red);
                b.setTextColor(Color.parseColor("#CF2B11"));
            }
        }
        switch (user.getMyDifficultylvl()) {
            case 2:
                if (r.getMyFreq() <= 17) {
                    b.setBackgroundResource(R.drawable.button_shadowed_blue);
                    b.setTextColor(Color.parseColor("#79DEDE"));
                }
                if (r.getMyFreq() > 17) {
                    b.setBackgroundResource(R.drawable.button_shadowed_green);
                    b.setTextColor(Color.parseColor("#9BF284"));
                }
                if (r.getMyFreq() >= 34) {
                    b.setBackgroundResource(R.drawable.d1button_shadowed_orange);
                    b.setTextColor(Color.parseColor("#FF7400"));
                }
                if (r.getMyFreq() >= 51) {
                    b.setBackgroundResource(R.drawable.button_shadowed_purple);
                    b.setTextColor(Color.parseColor("#AF85E4"));
                }

                if (r.getMyFreq() >= 68) {
                    b.setBackgroundResource(R.drawable.d2button_shadowed_red);
                    b.setTextColor(Color.parseColor("#CF2B11"));
                }
                if (r.getMyFreq() >= 85) {
                    b.setBackgroundResource(R.drawable.d3button_shadowed_yellow);
                    b.setTextColor(Color.parseColor("#C1CD11"));
                }
                break;
            case 3:
                if (r.getMyFreq() <= 15) {
                    b.setBackgroundResource(R.drawable.button_shadowed_blue);
                    b.setTextColor(Color.parseColor("#79DEDE"));
                }
                if (r.getMyFreq() > 15) {
                    b.setBackgroundResource(R.drawable.button_shadowed_green);
                    b.setTextColor(Color.parseColor("#9BF284"));
                }
                if (r.getMyFreq() >= 30) {
                    b.setBackgroundResource(R.drawable.d1button_shadowed_orange);
                    b.setTextColor(Color.parseColor("#FF7400"));
                }
                if (r.getMyFreq() >= 45) {
                    b.setBackgroundResource(R.drawable.button_shadowed_purple);
                    b.setTextColor(Color.parseColor("#AF85E4"));
                }

                if (r.getMyFreq() >= 60) {
                    b.setBackgroundResource(R.drawable.d2button_shadowed_red);
                    b.setTextColor(Color.parseColor("#CF2B11"));
                }
                if (r.getMyFreq() >= 75) {
                    b.setBackgroundResource(R.drawable.d3button_shadowed_yellow);
                    b.setTextColor(Color.parseColor("#C1CD11"));
                }
                if (r.getMyFreq() >= 90) {
                    b.setBackgroundResource(R.drawable.button_shadowed_pink);
                    b.setTextColor(Color.parseColor("#FC8996"));
                }
                break;
        }
        // This check comes last so it overrides any band colour: a disabled, meaning claimed, cell
        // always gets the black look here.
        if (!b.isEnabled()) {
            b.setBackgroundResource(R.drawable.button_shadowed_black);
            b.setTextColor(Color.parseColor("#FF900B"));
        }
    }

    /**
     * Runs for 5 s after contextTimer, ticking every 84 ms. Each tick adds one point to this
     * player's count and shows a random number with as many digits as the count, which makes a
     * rolling display.
     */
    class PointTimer extends CountDownTimer {
        Random r = new Random();

        public PointTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // When the five seconds run out, the host stops the looping sound and the animation is
            // hidden. The cell is still claimed only when the finger lifts.
            if (myIsHost.equals(FLAG_HOST)) {
                if (!user.isSoundOff()) {
                    tick.stop();

                }
                p1TextView.setText(user.getMyName() + ": " + String.valueOf(selectedIndex));
            }
            if (myIsHost.equals(FLAG_JOIN)) {
                p2TextView.setText(user.getMyName() + ": " + String.valueOf(selectedIndex));
            }
            // Both roles hide the animation at this point.
            drinkView.setVisibility(View.INVISIBLE);
            anim.stop();

        }

        @Override
        public void onTick(long arg0) {
            // Marks the current hold as long enough for the release to claim the cell.
            actionUp = true;

            if (myIsHost.equals(FLAG_HOST)) {
                maxPoints = getMaxInt(p1cp);
                minPoints = getMinInt(maxPoints);
                // If p1cp is 12, max is 99 and min is 10, so the value shown is between 10 and 99.
                // For counts of 0 to 9, the value is between 0 and 9.
                int randNum = r.nextInt((maxPoints - minPoints) + 1) + minPoints;
                // The count is raised after its digit range is taken, so the range follows the
                // value before this tick.
                p1cp = p1cp + 1;
                p1TextView.setText(user.getMyName() + ": " + String.valueOf(randNum));

            }
            if (myIsHost.equals(FLAG_JOIN)) {
                maxPoints = getMaxInt(p2cp);
                minPoints = getMinInt(maxPoints);
                int randNum = r.nextInt((maxPoints - minPoints) + 1) + minPoints;
                p2cp = p2cp + 1;
                p2TextView.setText(user.getMyName() + ": " + String.valueOf(randNum));

            }


        }
    }


    /**
     * One-shot 3 s delay started when the link connects. Only onFinish acts, by calling
     * waitEnable.
     */
    class LoadTimer extends CountDownTimer {
        public LoadTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            waitEnable();
        }

        @Override
        public void onTick(long arg0) {
        }
    }

    /**
     * The 1 s a cell must be held before points start. onFinish starts the looping sound,
     * PointTimer and the animation. Releasing earlier cancels this timer in the touch listener, so
     * nothing is scored.
     */
    class ContextTimer extends CountDownTimer {
        Random r = new Random();


        public ContextTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            if (!user.isSoundOff()) {
                tick.stop();
                // A new player is created because a stopped MediaPlayer must be prepared again
                // before it can start.
                tick = MediaPlayer.create(getActivity(), R.raw.downthehatch);
                tick.setLooping(true);
                tick.start();
            }
            pointTimer.start();
            drinkView.setVisibility(View.VISIBLE);
            anim.start();


        }

        @Override
        public void onTick(long arg0) {


        }
    }

    /**
     * Hold-to-claim handler shared by every cell. ACTION_DOWN starts the timers and shows the
     * rule's detail. ACTION_UP either just restores the cell or claims it, depending on whether
     * PointTimer has ticked. Returning true on the down event keeps later events of the same
     * gesture coming to this listener.
     */
    View.OnTouchListener bingotoucher = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!user.isSoundOff()) {
                    // The player is stopped and recreated for the same reason as in ContextTimer.
                    click.stop();
                    click = MediaPlayer.create(getActivity(), R.raw.click);
                    click.start();

                }
                if (myIsHost.equals(FLAG_HOST)) {
                    pressPoints = p1cp;
                } else {
                    // pressPoints records this player's tick count at the start of the hold.
                    pressPoints = p2cp;
                }
                Button b = (Button) v;
                String s = b.getText().toString();

                // A label that matches no stored rule, such as the null! placeholder, shows a
                // fallback text instead of a detail.
                if (RuleDB.getRuleByName(s) != null) {
                    Rule r = RuleDB.getRuleByName(s);
                    setPressedBC(b, r);
                    selectedIndex = tagRing.indexOf(v.getId());
                    mSelTextView.setText(r.getMyDetail());

                } else {
                    mSelTextView.setText("No Details Entered Here, Sorry! THe Lazy Brown Dog Jumps Over the Smelly Fox");
                }

                maxPoints = getMaxInt(currentPoints);
                minPoints = getMinInt(maxPoints);
                // contextTimer starts the hold. If the finger lifts within its 1 s, ACTION_UP
                // cancels it and nothing is claimed.
                contextTimer.start();
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {

                Button b = (Button) v;

                // The rule is read from the label now, before randomButtons relabels any cells,
                // and the same rule is reused for every step below.
                Rule r = RuleDB.getRuleByName(b.getText().toString());
                // Restores the normal look first. For a release before PointTimer has ticked, this
                // is all that changes.
                setButtonColor(b, r);


                if (b != null && (pressPoints != p1cp || pressPoints != p2cp)) {
                    // actionUp is true only if PointTimer has ticked since the last claim, which
                    // means the cell was held past contextTimer's 1 s.
                    if (actionUp) {
                        actionUp = false;
                        setPressedBC(b, r);

                        // The order of these steps matters. The rule leaves the deal pool and the
                        // cell is disabled before randomButtons runs, so this cell keeps its label
                        // while the other enabled cells get new rules.
                        gameArrayList.remove(r);
                        b.setEnabled(false);
                        usedButtonIndexes.add(cloneList.indexOf(b));
                        int index = cloneList.indexOf(b);
                        // The cloneList index is both the cell's grid position for the shape
                        // checks and the LOC sent to the opponent.
                        SmartButton sb = new SmartButton(b, index);
                        // Host claims go to player 1's band lists and joiner claims to player 2's;
                        // each add runs the shape checks for that band.
                        if (myIsHost.equals(FLAG_HOST)) {
                            addToHostList(sb, r);
                        } else {
                            addToJoinList(sb, r);
                        }
                        Log.d("BingoChecker", "Ping Here");
                        // Relabelling the remaining cells after each claim means a rule can appear
                        // at a different spot each time.
                        randomButtons();
                        setTheButtons();
                        // colornum is zero here, so the COL sent is 0 and the receiver keeps the
                        // filled colour chosen by setFilledBC.
                        colornum = 0;
                        setFilledBC(b, r);
                        if (myIsHost.equals(FLAG_HOST)) {
                            b.setText("P1");

                            // In domin mode the label shows the number of claimed cells; otherwise
                            // it shows the tick count p1cp, which is also sent as the points
                            // token.
                            if (myGameMode.equals("domin")) {
                                p1TextView.setText(user.getMyName() + ": " + String.valueOf(p1boxnum));
                                pressPoints = p1cp;
                                // Sent as "gupdate DEST Joining LOC i COL 0 POINTS p"; parseUpDate
                                // reads these tokens by position.
                                sendMessage(FLAG_UPDATE + " DEST " + FLAG_JOIN + " " + "LOC " + String.valueOf(index) + " COL " + String.valueOf(colornum) + " POINTS " + String.valueOf((p1cp)));


                                // p1boxnum counts claims, and in domin mode the label is shown
                                // again after the increment.
                                p1boxnum = p1boxnum + 1;
                                p1TextView.setText(user.getMyName() + ": " + String.valueOf(p1boxnum));

                            } else {
                                pressPoints = p1cp;
                                sendMessage(FLAG_UPDATE + " DEST " + FLAG_JOIN + " " + "LOC " + String.valueOf(index) + " COL " + String.valueOf(colornum) + " POINTS " + String.valueOf((p1cp)));

                                p1boxnum = p1boxnum + 1;
                                p1TextView.setText(user.getMyName() + ": " + String.valueOf(p1cp));
                            }


                        } else {
                            // The joiner tags its claim P2 and sends DEST Hosting. The word before
                            // the points here is Points, which parseUpDate does not check.
                            b.setText("P2");
                            if (myGameMode.equals("domin")) {
                                p2TextView.setText(user.getMyName() + ": " + String.valueOf(p2boxnum));
                                p2boxnum = p2boxnum + 1;
                                pressPoints = p2cp;
                                sendMessage(FLAG_UPDATE + " DEST " + FLAG_HOST + " " + "LOC " + String.valueOf(index) + " COL " + String.valueOf(colornum) + " Points " + String.valueOf((p2cp)));
                                p2TextView.setText(user.getMyName() + ": " + String.valueOf(p2boxnum));


                            } else {
                                p2boxnum = p2boxnum + 1;
                                pressPoints = p2cp;
                                sendMessage(FLAG_UPDATE + " DEST " + FLAG_HOST + " " + "LOC " + String.valueOf(index) + " COL " + String.valueOf(colornum) + " Points " + String.valueOf((p2cp)));
                                p2TextView.setText(user.getMyName() + ": " + String.valueOf(p2cp));


                            }

                        }
                    }
                }
                // Every release, whether or not it claims, stops the animation, both timers and
                // the looping sound.
                drinkView.setVisibility(View.INVISIBLE);
                anim.stop();
                contextTimer.cancel();
                pointTimer.cancel();
                if (!user.isSoundOff()) {
                    tick.stop();
                }

                // When the last enabled cell is claimed, this device scores itself and sends
                // FINALSCORE without waiting for an ENDGAME vote.
                if (checkForGameEnd()) {
                    proccessTroidArray();
                }
                return true;

            }
            // Other touch events, such as move or cancel, are not consumed.
            return false;
        }


    };

    /**
     * Returns the smallest number with the same digit count as maxPoints, which getMaxInt gives as
     * all nines: 99 gives 10, and 9999 gives 1000. For 9 or less it returns 0, so the random range
     * then starts at 0.
     */
    private int getMinInt(int maxPoints) {

        if (maxPoints > 9) {
            if (maxPoints <= 99) {
                return 10;
            } else if (maxPoints <= 999) {
                return 100;
            } else if (maxPoints <= 9999) {
                return 1000;
            } else if (maxPoints <= 99999) {
                return 10000;
            } else if (maxPoints <= 999999) {
                return 100000;
            } else if (maxPoints <= 9999999) {
                return 1000000;
            } else if (maxPoints <= 99999999) {
                return 10000000;
            } else if (maxPoints <= 999999999) {
                return 100000000;
            } else if (maxPoints <= 999999999) {
                return 1000000000;
            }

        }
        return 0;
    }

    /**
     * Rounds a tick count up to the all-nines value of its digit count: 0 to 9 gives 9, 42 gives
     * 99, and 1234 gives 9999. Counts from 100000000 to 999999999 fall through to 999999999. Above
     * that the result is 0, and since getMinInt(0) is also 0, the random range is then just 0.
     */
    private int getMaxInt(long mCurrentPoints) {
        if (mCurrentPoints <= 9) {
            return 9;
        } else if (mCurrentPoints <= 99) {
            return 99;
        } else if (mCurrentPoints <= 999) {
            return 999;
        } else if (mCurrentPoints <= 9999) {
            return 9999;
        } else if (mCurrentPoints <= 99999) {
            return 99999;
        } else if (mCurrentPoints <= 999999) {
            return 999999;
        } else if (mCurrentPoints <= 9999999) {
            return 9999999;
        } else if (mCurrentPoints <= 99999999) {
            return 99999999;
        } else if (mCurrentPoints > 999999999) {
            return 0;
        }

        return 999999999;
    }

    /**
     * Looks for a ring of eight claimed cells around a centre, that is, a 3×3 block without its
     * middle, among the cells of one band. An offset of +1 is the next cell and +4 the cell one
     * row below in a four-wide board. Start cells 0, 1, 4 and 5 keep the block on the board; start
     * 0 needs 0, 1, 2, 4, 6, 8, 9 and 10.
     */
    private void boxTridCheck(ArrayList<SmartButton> aSMB) {
        ArrayList<Integer> intList = new ArrayList<Integer>();

        ArrayList<Integer> testTroid = new ArrayList<Integer>();
        ArrayList<SmartButton> troidList = new ArrayList<>();


        for (int i = 0; i < aSMB.size(); i++) {
            intList.add(aSMB.get(i).getMyPointer());
        }

        int x1;
        int x2;
        int x3;
        int y1;
        int y2;
        int z1;
        int z2;
        int z3;

        int y;
        int h;

        // z runs over all 16 positions, but only the listed start cells are tested.
        for (int z = 0; z <= 15; z++) {
            x1 = z;
            x2 = x1 + 1;
            x3 = x2 + 1;
            y1 = x1 + 4;
            y2 = x3 + 4;
            z1 = y1 + 4;
            z2 = z1 + 1;
            z3 = z2 + 1;


            if (x1 == 0 || x1 == 1 || x1 == 4 || x1 == 5) {
                testTroid.add(x1);
                testTroid.add(x2);
                testTroid.add(x3);
                testTroid.add(y1);
                testTroid.add(y2);
                testTroid.add(z1);
                testTroid.add(z2);
                testTroid.add(z3);


                // containsAll compares the Integer values with equals, so cells match by position
                // number.
                if (intList.containsAll(testTroid)) {
                    for (y = 0; y < testTroid.size(); y++) {
                        for (h = 0; h < aSMB.size(); h++) {
                            // The Integer from testTroid is unboxed and compared with the int
                            // pointer, so this compares values.
                            if (testTroid.get(y) == aSMB.get(h).getMyPointer()) {
                                troidList.add(aSMB.get(h));
                            }
                        }
                    }
                    if (troidList.size() > 0) {
                        // The found cells become a box Troid for this device's player and are
                        // relabelled 1000. purgeLists then removes cells already in patterns from
                        // the player's band lists.
                        Troid t = new Troid(troidList, "boxtrid");
                        if (myIsHost.equals(FLAG_HOST)) {
                            p1Troids.add(t);
                        } else {
                            p2Troids.add(t);
                        }
                        for (int a = 0; a < troidList.size(); a++) {
                            SmartButton b = troidList.get(a);
                            b.getmyButton().setText("1000");
                        }
                        // testTroid is cleared here, as in the no-match branch, so the next start
                        // position is tested on its own.
                        testTroid.clear();
                        purgeLists();

                    }
                } else {
                    testTroid.clear();
                }

            }

        }
    }

    /**
     * Looks for a plus shape: a centre cell with the cells to its left, right, above and below.
     * Only centres 5, 6, 9 and 10 have all four neighbours; centre 5 needs 5, 4, 6, 1 and 9. A
     * found cross is tagged 1000 and scored as a cross.
     */
    private void crossTridCheck(ArrayList<SmartButton> aSMB) {
        ArrayList<Integer> intList = new ArrayList<Integer>();

        ArrayList<Integer> testTroid = new ArrayList<Integer>();
        ArrayList<SmartButton> troidList = new ArrayList<>();

        for (int i = 0; i < aSMB.size(); i++) {
            intList.add(aSMB.get(i).getMyPointer());
        }

        int x1;
        int x2;
        int x3;
        int y1;
        int z1;

        int y;
        int h;

        for (int z = 0; z <= 15; z++) {
            x1 = z;
            x2 = x1 - 1;
            x3 = x1 + 1;
            y1 = x1 - 4;
            z1 = x1 + 4;

            if (x1 == 5 || x1 == 6 || x1 == 9 || x1 == 10 ) {
                testTroid.add(x1);
                testTroid.add(x2);
                testTroid.add(x3);
                testTroid.add(y1);
                testTroid.add(z1);

                if (intList.containsAll(testTroid)) {
                    for (y = 0; y < testTroid.size(); y++) {
                        for (h = 0; h < aSMB.size(); h++) {
                            if (testTroid.get(y) == aSMB.get(h).getMyPointer()) {
                                troidList.add(aSMB.get(h));
                            }
                        }
                    }
                    if (troidList.size() > 0) {
                        Troid t = new Troid(troidList, "crosstrid");
                        if (myIsHost.equals(FLAG_HOST)) {
                            p1Troids.add(t);
                        } else {
                            p2Troids.add(t);
                        }
                        for (int a = 0; a < troidList.size(); a++) {
                            SmartButton b = troidList.get(a);
                            b.getmyButton().setText("1000");
                        }
                        testTroid.clear();
                        purgeLists();

                    }
                } else {
                    testTroid.clear();
                }
            }

        }
    }

    /**
     * Looks for a T of four cells: one cell plus the three cells in the row below, centred under
     * it. Start 1 needs 1, 4, 5 and 6. A match is tagged 500 and counted among the trids.
     */
    private void upTridCheck(ArrayList<SmartButton> aSMB) {
        ArrayList<Integer> intList = new ArrayList<Integer>();

        ArrayList<Integer> testTroid = new ArrayList<Integer>();
        ArrayList<SmartButton> troidList = new ArrayList<>();

        for (int i = 0; i < aSMB.size(); i++) {
            intList.add(aSMB.get(i).getMyPointer());
        }

        int x1;
        int y1;
        int y2;
        int y3;

        int y;
        int h;

        for (int z = 0; z <= 15; z++) {
            x1 = z;
            y2 = x1 + 4;
            y1 = y2 - 1;
            y3 = y2 + 1;

            if (x1 == 1 || x1 == 2 || x1 == 5 || x1 == 6 || x1 == 9 || x1 == 10) {
                testTroid.add(x1);
                testTroid.add(y3);
                testTroid.add(y1);
                testTroid.add(y2);

                if (intList.containsAll(testTroid)) {
                    for (y = 0; y < testTroid.size(); y++) {
                        for (h = 0; h < aSMB.size(); h++) {
                            if (testTroid.get(y) == aSMB.get(h).getMyPointer()) {
                                troidList.add(aSMB.get(h));
                            }
                        }
                    }
                    if (troidList.size() > 0) {
                        Troid t = new Troid(troidList, "uptrid");
                        if (myIsHost.equals(FLAG_HOST)) {
                            p1Troids.add(t);
                        } else {
                            p2Troids.add(t);
                        }
                        for (int a = 0; a < troidList.size(); a++) {
                            SmartButton b = troidList.get(a);
                            b.getmyButton().setText("500");
                        }
                        testTroid.clear();
                        purgeLists();

                    }
                } else {
                    testTroid.clear();
                }

            }

        }
    }

    /**
     * Mirror image of upTridCheck: one cell plus the three cells in the row above. Start 5 needs
     * 5, 0, 1 and 2. A match is tagged 500 and counted among the trids.
     */
    private void downTridCheck(ArrayList<SmartButton> aSMB) {
        ArrayList<Integer> intList = new ArrayList<Integer>();

        ArrayList<Integer> testTroid = new ArrayList<Integer>();
        ArrayList<SmartButton> troidList = new ArrayList<>();

        for (int i = 0; i < aSMB.size(); i++) {
            intList.add(aSMB.get(i).getMyPointer());
        }

        int x1;
        int y1;
        int y2;
        int y3;

        int y;
        int h;

        for (int z = 0; z <= 15; z++) {
            x1 = z;
            y2 = x1 - 4;
            y1 = y2 - 1;
            y3 = y2 + 1;

            if (x1 == 5 || x1 == 6 || x1 == 9 || x1 == 10  || x1 == 14 || x1 == 13) {
                testTroid.add(x1);
                testTroid.add(y3);
                testTroid.add(y1);
                testTroid.add(y2);

                if (intList.containsAll(testTroid)) {
                    for (y = 0; y < testTroid.size(); y++) {
                        for (h = 0; h < aSMB.size(); h++) {
                            if (testTroid.get(y) == aSMB.get(h).getMyPointer()) {
                                troidList.add(aSMB.get(h));
                            }
                        }
                    }
                    if (troidList.size() > 0) {
                        Troid t = new Troid(troidList, "bottomtrid");
                        if (myIsHost.equals(FLAG_HOST)) {
                            p1Troids.add(t);
                        } else {
                            p2Troids.add(t);
                        }
                        for (int a = 0; a < troidList.size(); a++) {
                            SmartButton b = troidList.get(a);
                            b.getmyButton().setText("500");
                        }
                        testTroid.clear();
                        purgeLists();

                    }
                } else {
                    testTroid.clear();
                }

            }

        }
    }

    /**
     * Looks for three cells in a column plus the middle cell's right neighbour: start 0 needs 0,
     * 4, 8 and 5. A match is tagged 500 and counted among the trids.
     */
    private void sideTridRightCheck(ArrayList<SmartButton> aSMB) {
        ArrayList<Integer> intList = new ArrayList<Integer>();

        ArrayList<Integer> testTroid = new ArrayList<Integer>();
        ArrayList<SmartButton> troidList = new ArrayList<>();

        for (int i = 0; i < aSMB.size(); i++) {
            intList.add(aSMB.get(i).getMyPointer());
        }

        int x1;
        int y1;
        int y2;
        int z1;

        int y;
        int h;

        for (int z = 0; z <= 15; z++) {
            x1 = z;
            y1 = x1 + 4;
            y2 = y1 + 1;
            z1 = y1 + 4;

            if ((x1 >= 0 && x1 <= 2) || (x1 >= 4 && x1 <= 6) ) {
                testTroid.add(x1);
                testTroid.add(z1);
                testTroid.add(y1);
                testTroid.add(y2);

                if (intList.containsAll(testTroid)) {

                    for (y = 0; y < testTroid.size(); y++) {
                        for (h = 0; h < aSMB.size(); h++) {
                            if (testTroid.get(y) == aSMB.get(h).getMyPointer()) {
                                troidList.add(aSMB.get(h));
                            }
                        }
                    }
                    if (troidList.size() > 0) {
                        Troid t = new Troid(troidList, "sidetridright");
                        if (myIsHost.equals(FLAG_HOST)) {
                            p1Troids.add(t);
                        } else {
                            p2Troids.add(t);
                        }
                        for (int a = 0; a < troidList.size(); a++) {
                            SmartButton b = troidList.get(a);
                            b.getmyButton().setText("500");
                        }
                        testTroid.clear();
                        purgeLists();

                    }
                } else {
                    testTroid.clear();
                }
            }

        }
    }

    /**
     * Looks for three cells in a column plus the middle cell's left neighbour: start 1 needs 1, 5,
     * 9 and 4. Start cells run from 1 to 7, and a match is tagged 500.
     */
    private void sideTridLeftCheck(ArrayList<SmartButton> aSMB) {
        ArrayList<Integer> intList = new ArrayList<Integer>();

        ArrayList<Integer> testTroid = new ArrayList<Integer>();
        ArrayList<SmartButton> troidList = new ArrayList<>();

        for (int i = 0; i < aSMB.size(); i++) {
            intList.add(aSMB.get(i).getMyPointer());
        }

        int x1;
        int y1;
        int y2;
        int z1;

        int y;
        int h;

        for (int z = 0; z <= 15; z++) {
            x1 = z;
            y1 = x1 + 4;
            y2 = y1 - 1;
            z1 = y1 + 4;


            if ((x1 >= 1 && x1 <= 3) || (x1 >= 4 && x1 <= 7) ) {
                testTroid.add(x1);
                testTroid.add(z1);
                testTroid.add(y1);
                testTroid.add(y2);

                if (intList.containsAll(testTroid)) {

                    for (y = 0; y < testTroid.size(); y++) {
                        for (h = 0; h < aSMB.size(); h++) {
                            if (testTroid.get(y) == aSMB.get(h).getMyPointer()) {
                                troidList.add(aSMB.get(h));
                            }
                        }
                    }
                    if (troidList.size() > 0) {
                        Troid t = new Troid(troidList, "sidetridleft");
                        if (myIsHost.equals(FLAG_HOST)) {
                            p1Troids.add(t);
                        } else {
                            p2Troids.add(t);
                        }
                        for (int a = 0; a < troidList.size(); a++) {
                            SmartButton b = troidList.get(a);
                            b.getmyButton().setText("500");
                        }
                        testTroid.clear();
                        purgeLists();

                    }
                } else {
                    testTroid.clear();
                }
            }

        }
    }

    /**
     * Looks for any 2×2 block: start s needs s, s+1, s+4 and s+5, with starts 0 to 2, 4 to 6 and 8
     * to 10. Start 5 needs 5, 6, 9 and 10. A match is tagged 250 and scored as a square.
     */
    private void squareChecker(ArrayList<SmartButton> aSMB) {
        ArrayList<Integer> intList = new ArrayList<Integer>();

        ArrayList<Integer> testTroid = new ArrayList<Integer>();
        ArrayList<SmartButton> troidList = new ArrayList<>();

        for (int i = 0; i < aSMB.size(); i++) {
            intList.add(aSMB.get(i).getMyPointer());
        }

        int x1;
        int x2;
        int y1;
        int y2;


        int y;
        int h;

        for (int z = 0; z <= 15; z++) {
            x1 = z;
            x2 = x1 + 1;
            y1 = x1 + 4;
            y2 = x2 + 4;

            if ( (x1 >= 0 && x1 <= 2) || (x1 >= 4 && x1 <= 6)||(x1 >=8 && x1 <=10)) {
                testTroid.add(x1);
                testTroid.add(x2);
                testTroid.add(y1);
                testTroid.add(y2);

                if (intList.containsAll(testTroid)) {

                    for (y = 0; y < testTroid.size(); y++) {
                        for (h = 0; h < aSMB.size(); h++) {
                            if (testTroid.get(y) == aSMB.get(h).getMyPointer()) {
                                troidList.add(aSMB.get(h));
                            }
                        }
                    }
                    if (troidList.size() > 0) {
                        Troid t = new Troid(troidList, "squareid");
                        if (myIsHost.equals(FLAG_HOST)) {
                            p1Troids.add(t);
                        } else {
                            p2Troids.add(t);
                        }
                        for (int a = 0; a < troidList.size(); a++) {
                            SmartButton b = troidList.get(a);
                            b.getmyButton().setText("250");
                        }
                        testTroid.clear();
                        purgeLists();

                    }
                } else {
                    testTroid.clear();
                }
            }

        }
    }

    /**
     * Gathers all fourteen band lists, player 1's first (indexes 0 to 6) and then player 2's (7 to
     * 13). A cell whose pointer belongs to one of this device's player's patterns is removed from
     * that player's lists, so it can't seed another pattern.
     */
    private void purgeLists() {
        ArrayList<ArrayList<SmartButton>> alsmb = new ArrayList<ArrayList<SmartButton>>();
        alsmb.add(L1P1);
        alsmb.add(L2P1);
        alsmb.add(L3P1);
        alsmb.add(L4P1);
        alsmb.add(L5P1);
        alsmb.add(L6P1);
        alsmb.add(L7P1);

        alsmb.add(L1P2);
        alsmb.add(L2P2);
        alsmb.add(L3P2);
        alsmb.add(L4P2);
        alsmb.add(L5P2);
        alsmb.add(L6P2);
        alsmb.add(L7P2);

        for (int x = 0; x < alsmb.size(); x++) {
            ArrayList<SmartButton> f = alsmb.get(x);
            if (myIsHost.equals(FLAG_HOST)) {
                // On the host, x <= 6 selects player 1's lists. Lists holding a single cell are
                // left as they are.
                if (f.size() > 1 && x <= 6) {
                    for (int a = 0; a < p1Troids.size(); a++) {
                        Troid aTroid = p1Troids.get(a);
                        ArrayList<SmartButton> bSMB = aTroid.getmyButtons();
                        for (int b = 0; b < bSMB.size(); b++) {
                            for (int c = 0; c < f.size(); c++) {
                                // Pointers are compared, so cells match by board position rather
                                // than by object.
                                if (f.get(c).getMyPointer() == bSMB.get(b).getMyPointer()) {
                                    f.remove(c);
                                }
                            }
                        }
                    }
                }
            } else {
                // On the joiner, x > 6 selects player 2's lists.
                if (f.size() > 1 && x > 6) {
                    for (int a = 0; a < p2Troids.size(); a++) {
                        Troid aTroid = p2Troids.get(a);
                        ArrayList<SmartButton> bSMB = aTroid.getmyButtons();
                        for (int b = 0; b < bSMB.size(); b++) {
                            for (int c = 0; c < f.size(); c++) {
                                if (f.get(c).getMyPointer() == bSMB.get(b).getMyPointer()) {
                                    f.remove(c);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs every shape check on one band list, largest shapes first. Each match purges the band
     * lists before the later checks run, so cells already used by a pattern are taken out of the
     * lists those checks read.
     */
    private void checkForTroids(ArrayList<SmartButton> inal) {

        boxTridCheck(inal);
        crossTridCheck(inal);
        sideTridLeftCheck(inal);
        sideTridRightCheck(inal);
        upTridCheck(inal);
        downTridCheck(inal);
        squareChecker(inal);
    }

    /**
     * Pairs a board cell with its cloneList index, the grid position the shape checks and
     * purgeLists compare.
     */
    class SmartButton {
        Button myButton;
        int myPointer;

        public SmartButton(Button b, int pointer) {
            myButton = b;
            myPointer = pointer;
        }


        public Button getmyButton() {
            return myButton;
        }


        public int getMyPointer() {
            return myPointer;
        }
    }


    /**
     * One found pattern: its cells and a kind name that proccessTroidArray matches by exact
     * string.
     */
    class Troid {
        ArrayList<SmartButton> myButton;
        String myName;

        public Troid(ArrayList<SmartButton> b, String muhname) {
            myButton = b;
            myName = muhname;
        }


        public ArrayList<SmartButton> getmyButtons() {
            return myButton;
        }

        public String getMyTroidName() {
            return myName;
        }
    }

    public void randomButtons() {
        // Reshuffles the remaining rules and relabels the enabled cells in board order, one rule
        // each. Claimed cells are skipped and keep their tag. If there are more enabled cells than
        // rules, the extra ones read null.
        Collections.shuffle(gameArrayList);
        ArrayList<Rule> gArr = new ArrayList<Rule>();

        int num = 0;
        // myButtons is walked in board order, and num advances only on enabled cells.
        for (Button b : myButtons) {
            if (b.isEnabled()) {
                if (num < gameArrayList.size()) {

                    b.setText(gameArrayList.get(num).getMyTitle());

                    if (b.getText().toString().length() >= 20) {
                        b.setTextSize(14);
                    } else if (b.getText().toString().length() <= 10) {
                        b.setTextSize(22);

                    } else {
                        b.setTextSize(18);
                    }
                    num = num + 1;
                } else {
                    b.setText("null");
                    num = num + 1;
                }
            }
        }
    }

    private void setTheButtons() {
        // Colours each enabled cell by the rule its label names. It tries the static RuleDB lookup
        // first, then a trimmed title match over gameArrayList, where the last match wins. A cell
        // whose label matches nothing keeps its current look.
        for (Button b : cloneList) {
            if (b.isEnabled()) {

                String s = b.getText().toString();
                Rule r = RuleDB.getRuleByName(s);
                if (r == null) {
                    for (int i = 0; i < gameArrayList.size(); i++) {
                        if (gameArrayList.get(i).getMyTitle().trim().equals(s.trim())) {
                            r = gameArrayList.get(i);
                        }
                    }
                }
                if (r != null) {
                    setButtonColor(b, r);
                }
            }
        }

    }

    /**
     * Downloads the rules for gameTitle and deals them onto the joiner's board. getAGTitle starts
     * it only after a title is known, since doInBackground reads the title's ID.
     */
    class fetchOnlineList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is created and shown on the main thread before the background
            // work starts.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Fetching Titles, Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            // Posts the title's ID as rule_refid. This runs off the main thread, so nothing here
            // touches the UI.
            List<NameValuePair>  params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("rule_refid", gameTitle.getMyID().toString()));

            JSONObject json = jParser.makeHttpRequest(URL_GET_RULELIST, "POST", params);
            try {
                // Checks for success message.
                success = json.getInt(TAG_SUCCESS);
                // Only a success value of 1 is parsed. Each product row becomes a Rule added to
                // ruleArray.
                if (success == 1) {
                    JSONArray orderslist = new JSONArray();
                    orderslist = (json.getJSONArray("products"));

                    android.util.Log.d("jsonmessage", "Json array length: " + String.valueOf(orderslist.length()));
                    for (int i = 0; i < orderslist.length(); i++) {
                        JSONObject c = orderslist.getJSONObject(i);
                        //parses json data and assigns values to new object
                        String id = c.getString(TAG_UID);
                        String name = c.getString(TAG_NAME);
                        String detail = c.getString(TAG_DETAIL);
                        String refid = c.getString(TAG_REFID);
                        String ruser = c.getString(TAG_RUSER);
                        String medtype = c.getString(TAG_RMEDTYPE);
                        String freq = c.getString(TAG_FREQUENCY);
                        String off = c.getString("rules_official");

                        Rule r = new Rule(refid);

                        r.setMyID(UUID.fromString(id));
                        r.setMyTitle(name);
                        r.setMyRefId(refid);
                        r.setMyDetail(detail);
                        r.setMyUser(ruser);
                        // The media type, frequency and official flag arrive as strings and are
                        // parsed to integers. The frequency drives each cell's colour and its
                        // claim band.
                        r.setMyMedType(Integer.valueOf(medtype));
                        r.setMyFreq(Integer.valueOf(freq));
                        r.setIsOfficial(Integer.valueOf(off));
                        ruleArray.add(r);
                    }
                }
            } catch (JSONException e) {
                // On a JSON error, the rules parsed so far stay in ruleArray, and onPostExecute
                // still deals them unless success is 86.
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            // Only a success value of 86 shows the connection error. Any other value deals whatever
            // is in ruleArray, so if nothing was parsed every cell ends up "null!".
            if (success == 86) {
                showConnectionError();
            } else {
                // Rules are stored locally only when none exist yet for this game ID, so a
                // repeated download doesn't add duplicates.
                if(RuleDB.get(getActivity()).getRuleList(UUID.fromString(myGameId)).size() == 0){
                    for (int x = 0; x < ruleArray.size(); x++) {
                        RuleDB.get(getActivity()).addRule(ruleArray.get(x));

                    }
                }
                RuleDB.get(getActivity()).saveList();
                // The board uses the downloaded list directly, even when rules for this game were
                // already stored.
                gameArrayList = ruleArray;
                Collections.shuffle(gameArrayList);
                TableLayout tableLayout = (TableLayout) rootView.findViewById(R.id.fragment_remote_control_tableLayout);
                int num = 0;


                // Same dealing loop as onViewCreated. It adds each cell to myButtons and cloneList
                // in board order, which fixes the LOC indexes used by later gupdate messages.
                for (int i = 0; i < tableLayout.getChildCount()-2; i++) {


                    TableRow row = (TableRow) tableLayout.getChildAt(i);
                    for (int j = 0; j < row.getChildCount(); j++) {


                        Button button = (Button) row.getChildAt(j);
                        if (num > gameArrayList.size() -1) {
                            button.setText("null!");
                        } else {
                            button.setText(gameArrayList.get(num).getMyTitle());
                        }

                        if (button.getText().toString().length() >= 20) {
                            button.setTextSize(14);
                        } else if (button.getText().toString().length() <= 10) {
                            button.setTextSize(22);
                        } else {
                            button.setTextSize(18);
                        }
                        button.setBackgroundResource(R.drawable.button_shadowed_black);
                        myButtons.add(button);
                        cloneList.add(button);
                        num = num + 1;
                    }
                }
            }
        }
    }
    /**
     * Builds the dialog shown when the link drops. Results opens the results screen with this
     * player's pattern counts and tick total; Main Menu returns to the top menu. The counts are
     * those from the last proccessTroidArray run, or zero if it never ran.
     */
    private void setDiscDiag() {
        pv4 = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_simple, null);
        TextView tv1 = (TextView) pv4.findViewById(R.id.alert_dialog_simple_tv1);
        tv1.setText("Other Player Has Disconnected.");

        disconnectDialogBuilder = new AlertDialog.Builder(getActivity());
        disconnectDialogBuilder.setView(pv4);
        disconnectDialogBuilder.setCancelable(false)
                .setPositiveButton("Results",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The host sends player 1's counts and p1cp, and the joiner sends
                                // player 2's counts and p2cp.
                                if(myIsHost.equals(FLAG_HOST)) {
                                    Intent a = new Intent(getActivity(), GameResultsListActivity.class);
                                    a.putExtra("crossid", p1cross);
                                    a.putExtra("boxid", p1box);
                                    a.putExtra("Squarid", p1square);
                                    a.putExtra("trid", p1trid);


                                    a.putExtra("username", user.getMyName());
                                    String s = String.valueOf(p1cp);
                                    a.putExtra("WINCON", winCon);
                                    // The long tick count is turned into an Integer extra by way
                                    // of its string form.
                                    a.putExtra("tscore", Integer.valueOf(s));

                                    startActivity(a);
                                    getActivity().finish();
                                }   else{
                                    Intent a = new Intent(getActivity(), GameResultsListActivity.class);
                                    a.putExtra("crossid", p2cross);
                                    a.putExtra("boxid", p2box);
                                    a.putExtra("Squarid", p2square);
                                    a.putExtra("trid", p2trid);


                                    a.putExtra("username", user.getMyName());
                                    String s = String.valueOf(p2cp);
                                    a.putExtra("WINCON", winCon);
                                    a.putExtra("tscore", Integer.valueOf(s));

                                    startActivity(a);
                                    getActivity().finish();
                                }
                            }
                        })
                .setNegativeButton("Main Menu", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent a = new Intent(getActivity(), TopMenuActivity.class);
                        a.putExtra(TAG_USER, user.getMyName());
                        getActivity().finish();
                        startActivity(a);
                    }
                });

    }
    /**
     * Builds the dialog that answers an ENDGAME request. OK scores this device first, which sends
     * FINALSCORE, and then confirms, which makes the requester score itself; Cancel sends
     * DECLINED. The name shown is p1Name on the host and p2Name on the joiner, or NULL if unset.
     */
    private void setEndDiag() {
        if (myIsHost.equals("Hosting")) {
            queryPlayer = p1Name;
        } else {
            queryPlayer = p2Name;
        }
        if(queryPlayer == null){
            queryPlayer = "NULL";
        }
        promptView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_simple, null);
        TextView tv1 = (TextView) promptView.findViewById(R.id.alert_dialog_simple_tv1);
        tv1.setText(queryPlayer + " Would Like To Call This Game. Is This Ok?");

        endGameDialogBuilder = new AlertDialog.Builder(getActivity());
        endGameDialogBuilder.setView(promptView);
        endGameDialogBuilder.setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                proccessTroidArray();
                                sendMessage(FLAG_QUERY + " ENDGAMERESPONSE  CONFIRMED ");
                            }
                        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog closes before the DECLINED reply is sent.
                        dialog.cancel();
                        sendMessage(FLAG_QUERY + " ENDGAMERESPONSE  DECLINED ");

                    }
                });
    }
    /**
     * Builds three dialogs: a network-error dialog that showConnectionError reuses, a result
     * dialog, and the game-over dialog that pollFinish shows. The game-over text reads winCon,
     * which pollFinish sets in the classic and domin modes. OK on that dialog opens the results
     * screen with this player's counts.
     */
    private void setAlertDialog(){
        LayoutInflater c = LayoutInflater.from(getActivity());
        promptView3 = c.inflate(R.layout.alert_dialog_simple, null);
        TextView tva = (TextView) promptView3.findViewById(R.id.alert_dialog_simple_tv1);
        tva.setText("It Appears your Device is Having trouble connecting to the network. \n Please Press Continue to log Into Offline Mode ");
        tva.setTypeface(typeface);


        errorDialogBuilder = new AlertDialog.Builder(getActivity());

        errorDialogBuilder.setView(promptView3);
        View va= c.inflate(R.layout.alert_title_layout, null);
        TextView tvb = (TextView) va.findViewById(R.id.alert_title_tv1);
        tvb.setText("Error Connecting");
        tvb.setTypeface(typeface);
        errorDialogBuilder.setCustomTitle(va);
        errorDialogBuilder.setTitle("Connection Error");
        errorDialogBuilder.setCancelable(false)
                .setPositiveButton("Continue",

                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {


                                // Continue only starts the login screen; this activity is not
                                // finished.
                                Intent a = new Intent(getActivity(), LoginScreenActivity.class);

                            startActivity(a);
                            }
                        });
        LayoutInflater l = LayoutInflater.from(getActivity());
        pv2 = l.inflate(R.layout.alert_dialog_simple, null);
        TextView view1 = (TextView) pv2.findViewById(R.id.alert_dialog_simple_tv1);



        pv3 = l.inflate(R.layout.alert_dialog_simple, null);
        TextView tv3 = (TextView) pv3.findViewById(R.id.alert_dialog_simple_tv1);
        // winCon decides the text, and any value other than WIN reads as a loss.
        if(winCon.equals("WIN")){
            tv3.setText("You Win!  Press Ok to Continue.");
        }
        else{
            tv3.setText("You Lose. Press Ok to Continue.");
        }
        resultDialogBuilder = new AlertDialog.Builder(getActivity());

        // The result dialog uses pv2, whose text view keeps its inflated text; only the game-over
        // dialog shows win or lose.
        resultDialogBuilder.setView(pv2);
        resultDialogBuilder.setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        gameOverDialogBuilder = new AlertDialog.Builder(getActivity());
        gameOverDialogBuilder.setView(pv3);
        gameOverDialogBuilder.setTitle("Game Over");
        gameOverDialogBuilder.setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The host sends player 1's pattern counts and p1cp, and the
                                // joiner sends player 2's counts and p2cp.
                                if(myIsHost.equals(FLAG_HOST)) {
                                    Intent a = new Intent(getActivity(), GameResultsListActivity.class);
                                    a.putExtra("crossid", p1cross);
                                    a.putExtra("boxid", p1box);
                                    a.putExtra("Squarid", p1square);
                                    a.putExtra("trid", p1trid);


                                    a.putExtra("username", user.getMyName());
                                    String s = String.valueOf(p1cp);
                                    a.putExtra("WINCON", winCon);
                                    a.putExtra("tscore", Integer.valueOf(s));

                                    startActivity(a);
                                    getActivity().finish();
                                }   else{
                                    Intent a = new Intent(getActivity(), GameResultsListActivity.class);
                                    a.putExtra("crossid", p2cross);
                                    a.putExtra("boxid", p2box);
                                    a.putExtra("Squarid", p2square);
                                    a.putExtra("trid", p2trid);


                                    a.putExtra("username", user.getMyName());
                                    String s = String.valueOf(p2cp);
                                    a.putExtra("WINCON", winCon);
                                    a.putExtra("tscore", Integer.valueOf(s));

                                    startActivity(a);
                                    getActivity().finish();
                                }

                            }
                        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

    }
    /**
     * Reuses the error dialog if setAlertDialog has already built one; otherwise it builds a plain
     * dialog with the same text. Continue opens the login screen.
     */
    private void showConnectionError() {
        if (errorDialogBuilder == null) {
            errorDialogBuilder = new AlertDialog.Builder(getActivity());
            errorDialogBuilder.setTitle("Connection Error");
            errorDialogBuilder.setMessage("It Appears your Device is Having trouble connecting to the network. \n Please Press Continue to log Into Offline Mode ");
            errorDialogBuilder.setCancelable(false)
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent(getActivity(), LoginScreenActivity.class));
                        }
                    });
        }
        errorDialogBuilder.show();
    }
    /**
     * First of two chained downloads, run on the joiner when the game's data isn't stored locally.
     * It fetches the game title, stores it if new, then starts fetchOnlineList.
     */
    class getAGTitle extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shares pDialog with fetchOnlineList. This task dismisses it before starting the next
            // task, which creates its own.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Fetching Game Information, Please Wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Fetches the game title for the current game id from the server.
         */
        @Override
        protected String doInBackground(String... args) {


            // Building Parameters

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Posts the game ID as gtitle_id; the reply's products array holds the title row.
            params.add(new BasicNameValuePair("gtitle_id", myGameId));
            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(url_user_getagtitle, "POST", params);
            // A null or nearly empty reply counts as a connection error. gameTitle then stays
            // null, and onPostExecute shows the error dialog.
            if(json == null || json.toString().length() < 3){
                connecterror = true;
            }
            else {

                try {
                    // Checking for SUCCESS TAG
                    success = json.getInt(TAG_SUCCESS);

                    // Only a success value of 1 is parsed, and only the first product row is used.
                    if (success == 1) {
                        JSONArray orderslist = new JSONArray();
                        orderslist = (json.getJSONArray("products"));
                        if (orderslist.length() >= 1 && orderslist != null) {
                            if (orderslist.length() >= 1) {
                                android.util.Log.d("namefinder", "Ing Two");
                                JSONObject c = orderslist.getJSONObject(0);

                                gameTitle = new GTitle();
                                // Storing each json item in variable
                                String id = c.getString(TAG_GTITLEUID);
                                String name = c.getString(TAG_GTITLENAME);
                                // This local name hides the user field inside this block; it holds
                                // the reply's username value, which setMyUser stores.
                                String user = c.getString(TAG_USER);
                                String ruleno = c.getString(TAG_RULENO);
                                String medtype = c.getString(TAG_MEDTYPE);
                                String official = c.getString("isofficial");

                                gameTitle.setMyID(UUID.fromString(id));
                                gameTitle.setMyTitle(name);
                                gameTitle.setMyUser(user);
                                gameTitle.setMyRuleNo(Integer.valueOf(ruleno));
                                gameTitle.setMyMedType(Integer.valueOf(medtype));
                                gameTitle.setIsOfficial(Integer.valueOf(official));
                                Log.d("ThuleChecker", gameTitle.getMyTitle());


                            }

                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         */
        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            // A null gameTitle covers every case where no title was parsed, including JSON errors
            // and replies with no rows.
            if (success == 86 || gameTitle == null) {
                showConnectionError();
            } else {
                // The title is stored locally only when its ID is not already known.
                if(GTitleDB.get(getActivity()).getTitleById(gameTitle.getMyID()) == null){
                    GTitleDB.get(getActivity());
                    GTitleDB.addGTitle(gameTitle);
                    GTitleDB.get(getActivity()).saveList();}
                // fetchOnlineList is started only here, after gameTitle has been checked as
                // non-null, so its request always has a title ID to post.
                new fetchOnlineList().execute();


            }

        }


    }

}
