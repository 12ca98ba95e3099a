/*
 * Runs a two-player grid game over Bluetooth. The host supplies its stored rules; the joiner picks
 * a device, then learns the game id, mode and host name from a Connection message and loads rules
 * locally or over HTTP. Both sides deal shuffled rule titles onto table cells and enable them
 * three seconds after connecting, if the peer's name has arrived. Holding a cell runs
 * ContextTimer, then PointTimer; a release after that claims the cell, files it by frequency band,
 * detects shapes and sends its index. Once no cell is enabled, each side scores its shapes, swaps
 * FINALSCORE queries and shows the result.
 */
package com.tallavex.mdgnetfr;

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
import android.util.Log;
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
 * This fragment controls Bluetooth to communicate with other devices.
 */
public class BluetoothChatFragment extends Fragment {

	
	/**
	 * Flag strings form the wire protocol: mHandler dispatches each incoming message on its first
	 * token only, so FLAG_QUERY, FLAG_CONNECTION and FLAG_UPDATE must be spelled the same on both
	 * devices.
	 */
	private static final String FLAG_QUERY = "query";
	/**
	 * FLAG_JOIN and FLAG_HOST are also the role strings passed in the "NULL" argument. They are
	 * the DEST token in every message, which the receiver checks to learn whose move or score
	 * arrived.
	 */
	private static final String FLAG_JOIN = "Joining";
	private static final String FLAG_HOST = "Hosting";
	private static final String TAG = "BluetoothChatFragment";
	private static final String FLAG_CONNECTION = "Connection";
	/**
	 * First token of a move message, which carries the claimed cell index, a colour code and the
	 * sender's points in fixed token positions.
	 */
	private static final String FLAG_UPDATE = "gupdate";
	/**
	 * JSON keys read from each rule object returned by the rule-list request in fetchOnlineList.
	 */
	private static final String TAG_DETAIL = "rules_detail";
	private static final String TAG_MEDTYPE = "medtype";
	private static final String TAG_FREQUENCY = "rules_frequency";
	private static final String TAG_RUSER = "rules_user";
	private static final String TAG_UID = "rules_uid";
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_RMEDTYPE = "rules_medtype";
	private static final String TAG_REFID = "rules_refid";
	/**
	 * Static so that the static backPressed can play it; its completion listener swaps in a fresh
	 * player each time.
	 */
	private static MediaPlayer bClick;
	private static final String TAG_NAME = "rules_name";
	
	/**
	 * JSON keys read from the first game-title object returned in getAGTitle.
	 */
	private static final String TAG_GTITLEUID = "gtitle_uid";
	private static final String TAG_GTITLENAME = "gtitle_name";
	private static final String TAG_USER = "username";
	private static final String TAG_RULENO = "ruleno";
	
	private static String url_user_getagtitle = "http://203.0.113.10/mdg_gtitle_getagtitle.php";
	/**
	 * Static copy of the user's sound setting, taken in onCreate and read by backPressed; the
	 * instance methods ask u.isSoundOff() directly instead.
	 */
	public static boolean soundOff;
	private static String URL_GET_RULELIST = "http://203.0.113.10/mdg_rules_getrules.php";

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
	/**
	 * onCreate launches only the insecure request code, for a joining player; onActivityResult
	 * still handles both connect codes.
	 */
	private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
	private static final int REQUEST_ENABLE_BT = 3;
	/**
	 * Static count of Connection introductions received by the host; onCreate resets it because a
	 * static value carries over from any earlier fragment.
	 */
	private static int numPlayers = 0;
	View v;
	private Typeface f;

	// Layout Views
	TextView mSelTextView;
	private ListView mConversationView;
	private EditText mOutEditText;
	private Button mSendButton;
	TextView p1TextView;
	TextView p2TextView;
	ProgressDialog pDialog;
	private MediaPlayer click;
	
	// Name of the connected device
	private String mConnectedDeviceName = null;
	// Array adapter for the conversation thread
	private ArrayAdapter<String> mConversationArrayAdapter;
	// String buffer for outgoing messages
	private StringBuffer mOutStringBuffer;
	// Local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the chat services
	private BluetoothChatService mChatService = null;
	/**
	 * Game title filled by getAGTitle; it stays null when the request yields nothing, which
	 * onPostExecute treats as a connection error.
	 */
	GTitle t;
	/**
	 * Set to WIN or LOSE by pollFinish from this device's point of view and passed to the results
	 * screen.
	 */
	String winCon;
	
	ArrayList<Integer> tagRing = new ArrayList<Integer>();
	int i;
	/**
	 * Opponent's name shown in the end-game dialogs, set by setEndDiag.
	 */
	String queryPlayer;
	ImageView drinkView;
	/**
	 * Cell indexes claimed on this device, one appended per claim.
	 */
	ArrayList<Integer> il = new ArrayList<Integer>();
	AnimationDrawable anim;
	/**
	 * The game id, user, role and mode come from the fragment arguments; a joining player
	 * overwrites myGameId and myGameMode with the values the host sends in parseConnection.
	 */
	private String myGameId;
	private String myUser;
	private String myIsHost;
	private String myGameMode;

	User u;
	/**
	 * Shapes found on this device; only the list for this device's role is filled, and
	 * proccessTroidArray counts them by name when the game ends.
	 */
	ArrayList<Troid> p1Troids = new ArrayList<Troid>();
	ArrayList<Troid> p2Troids = new ArrayList<Troid>();
	private MediaPlayer tick;
	
	JSONParser jsonParser = new JSONParser(getActivity());
	JSONParser jParser = new JSONParser(getActivity());
	private long currentPoints = 0;

	AlertDialog.Builder adb;
	AlertDialog.Builder adb2;
	AlertDialog.Builder adb3;
	AlertDialog.Builder adb4;
	private AlertDialog.Builder adb5;
	/**
	 * myButtons and cloneList receive the same buttons in the same order. A button's index in
	 * cloneList is the cell number used in move messages and by the shape checks.
	 */
	ArrayList<Button> myButtons;
	ArrayList<Button> cloneList;
	/**
	 * Rules downloaded by fetchOnlineList. That method later makes it gameArrayList itself, so
	 * removing a claimed rule from one also removes it from the other.
	 */
	ArrayList<Rule> ruleArray;
	/**
	 * Rules still in play; a claimed rule is removed so randomButtons never deals it onto a cell
	 * again.
	 */
	ArrayList<Rule> gameArrayList;
	int colornum;
	String p1Name;
	String p2Name;
	/**
	 * Final scores: this device's score from proccessTroidArray and the opponent's from a received
	 * FINALSCORE message.
	 */
	int p1Score;
	int p2Score;
	/**
	 * p1box, p1cross, p1square and p1trid are shape counts set in proccessTroidArray. p1boxnum
	 * counts cells claimed by P1 and serves as the score in domin mode; the p2 fields mirror them.
	 */
	int p1box;
	int p1boxnum;
	int p1cross;
	int p1square;
	int p1trid;
	int p2box;
	int p2boxnum;
	int p2cross;
	int p2square;
	int p2trid;
	private MediaPlayer ithasbegun;
	private MediaPlayer troiding;

	/**
	 * Points that rise by one on each PointTimer tick while this device's player holds a cell; the
	 * host advances p1cp, the joiner p2cp. In classic mode they are the label value sent with each
	 * move.
	 */
	private long p1cp = 0;
	private long p2cp = 0;

	/**
	 * Digit range PointTimer uses to show a random number with as many digits as the current
	 * points.
	 */
	int maxPoints = 0;
	int minPoints = 0;

	/**
	 * Set by every PointTimer tick and cleared by a claim, so a release claims a cell only if the
	 * points counter ran during that hold.
	 */
	private boolean actionUp = false;

	/**
	 * Band lists of claimed cells: LnP1 for the host, LnP2 for the joiner. Difficulty levels 0 to
	 * 3 use the first 4, 5, 6 or 7 bands, and shapes are searched within one band at a time.
	 */
	ArrayList<SmartButton> L1P1 = new ArrayList<SmartButton>();
	ArrayList<SmartButton> L2P1 = new ArrayList<SmartButton>();
	ArrayList<SmartButton> L3P1 = new ArrayList<SmartButton>();
	ArrayList<SmartButton> L4P1 = new ArrayList<SmartButton>();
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
	 * Set when the title request returns no usable reply.
	 */
	boolean connecterror = false ;
	/**
	 * True once enableButtons has run, so a board that fetchOnlineList fills later is enabled
	 * straight away.
	 */
	boolean boardEnabled = false;
	
	int success;
	/**
	 * Points value captured at ACTION_DOWN so ACTION_UP can compare it; being static, it is shared
	 * by all instances.
	 */
	static long numt = 0;

	/**
	 * Reads the arguments, loads the user and sounds, builds the timers, then starts discovery or
	 * the device picker by role. onStart and onActivityResult finish the Bluetooth setup.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The options menu supplies the items that send the end-game query.
		setHasOptionsMenu(true);

		f = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/bombard.ttf");

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		
		
		// The role is read from the argument key "NULL" and the mode from "gamemeode", the same
		// keys newInstance writes.
		myGameId = (String) getArguments().getSerializable("gameid");
		myUser = (String) getArguments().getSerializable("username");
		myIsHost = (String) getArguments().getSerializable("NULL");
		myGameMode = (String) getArguments().getSerializable("gamemeode");
		// The user record supplies the name, sound setting, difficulty level and XP multiplier
		// used throughout the game.
		u = UserDB.get(getActivity()).getThisUser(myUser);

		myButtons = new ArrayList<Button>();
		cloneList = new ArrayList<Button>();
		ruleArray = new ArrayList<Rule>();
		p1boxnum = 0;
		p2boxnum = 0;
		p1Score = 0;
		p2Score = 0;
		soundOff = u.isSoundOff();
		
		
		
		// Each sound releases and recreates itself when it completes, so its field always holds a
		// player ready for the next start. Once troiding completes, its field holds the click
		// sound instead.
		troiding = MediaPlayer.create(getActivity(), R.raw.troiding);
		troiding
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						troiding.reset();
						troiding.release();
						troiding = MediaPlayer.create(getActivity(),
								R.raw.click);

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
		bClick
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						bClick.reset();
						bClick.release();
						// getActivity returns null once the fragment has detached, and completion
						// can fire after that, so the recreate is skipped then.
						if (getActivity() != null) {
							bClick = MediaPlayer.create(getActivity(),
									R.raw.backlclick);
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

		ithasbegun = MediaPlayer.create(getActivity(), R.raw.lvlding);
		ithasbegun
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						ithasbegun.reset();
						ithasbegun.release();
						ithasbegun = MediaPlayer.create(getActivity(),
								R.raw.lvlding);

					}
				});

		
		// The counter must start at zero so the first joiner's introduction counts as one and is
		// not turned away.
		if (numPlayers > 0) {
			numPlayers = 0;
		}


		// Built once and reused. LoadTimer waits 3 s after the connection, ContextTimer needs a 1
		// s hold, then PointTimer runs 5 s with a tick about every 84 ms, roughly 59 ticks.
		lt = new LoadTimer(3000, 1000);
		pt = new PointTimer(5000, 84);
		ct = new ContextTimer(1000, 100);
		// If we're hosting the game, enable adaptor to discover

		if (myIsHost.equals(FLAG_HOST)) {
			ensureDiscoverable();
		} else {
			Intent serverIntent = new Intent(getActivity(),
					DeviceListActivity.class);
			startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_INSECURE);
		}
		// Parse rule list recovered from previous activity if we are hosting
		if (myIsHost.equals(FLAG_HOST)) {

			// Only the host has its rule list at this point; the joiner gets its rules after the
			// host's Connection message names the game.
			gameArrayList = RuleDB.get(getActivity()).getRuleList(
					UUID.fromString(myGameId));
		}
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			FragmentActivity activity = getActivity();
			Toast.makeText(activity, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();
			activity.finish();
		}

	}

	/**
	 * Plays the back-click sound unless sound is off; it is static so it can be called without an
	 * instance, and it relies on bClick having been created by onCreate.
	 */
	public static void backPressed() {
		if (!soundOff) {
			bClick.start();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// If BT is not on, request that it be enabled.
		// setup() will then be called during onActivityResult
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			// Otherwise, setup the chat session
		} else {
			// setupChat runs at most once here; onActivityResult calls it instead when Bluetooth
			// had to be enabled first.
			if (mChatService == null)
				setupChat();
		}
	}

	/**
	 * Stops the chat service, cancels the three timers so none fires into a destroyed view, and
	 * releases four of the sound players.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stop the Bluetooth chat services
		if (mChatService != null)
			mChatService.stop();
		lt.cancel();
		ct.cancel();
		pt.cancel();
		click.release();
		tick.release();
		troiding.release();
		ithasbegun.release();
	}

	/**
	 * Restarts the chat service only when it reports STATE_NONE; a service in any other state is
	 * left as is.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (mChatService != null) {
			if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
				mChatService.start();
			}
		}
	}

	/**
	 * One detected shape: the claimed cells that form it and its shape name, which
	 * proccessTroidArray matches to choose the score weight.
	 */
	class Troid {
		ArrayList<SmartButton> myButton;
		String myName;

		public Troid(ArrayList<SmartButton> b, String muhname) {
			this.myButton = b;
			this.myName = muhname;
		}

		public ArrayList<SmartButton> getmyButtons() {
			return this.myButton;
		}

		public String getMyTroidName() {
			return this.myName;
		}
	}

	/**
	 * Pairs a claimed button with its index in cloneList, the number the shape checks compare
	 * against grid positions.
	 */
	class SmartButton {
		Button myButton;
		int myPointer;

		public SmartButton(Button b, int pointer) {
			this.myButton = b;
			this.myPointer = pointer;
		}

		public Button getmyButton() {
			return this.myButton;
		}

		public int getMyPointer() {
			return this.myPointer;
		}
	}

	/**
	 * Inflates the board and sets the score labels to zero. The image in drinkView must be an
	 * AnimationDrawable, because it is cast directly and started and stopped during a hold.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflate the layout containing textviews and table
		v = inflater.inflate(R.layout.activity_main_board_fragment_multi,
				container, false);
		p1TextView = (TextView) v
				.findViewById(R.id.fragment_remote_control_workingTextViewp1);
		p2TextView = (TextView) v
				.findViewById(R.id.fragment_remote_control_workingTextViewp2);
		mSelTextView = (TextView) v
				.findViewById(R.id.fragment_remote_control_selectedTextView);
		drinkView = (ImageView) v.findViewById(R.id.gb_drinkiv);

		p1TextView.setText("P1: \n 0");
		p2TextView.setText("P2: \n 0");
		p1TextView.setTypeface(f);
		p2TextView.setTypeface(f);
		mSelTextView.setTypeface(f);

		p1TextView.setTextSize(15);
		p2TextView.setTextSize(15);
		mSelTextView.setTextSize(16);

		anim = (AnimationDrawable) drinkView.getDrawable();
		drinkView.setVisibility(View.INVISIBLE);

		return v;
	}

	/**
	 * The host fills its cells here from its shuffled rules; the joiner only keeps the view,
	 * because its rules arrive later.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// For the hosting player, fill table with buttons and randomize them
		if (myIsHost.equals(FLAG_HOST)) {
			int num = 0;
			TableLayout tableLayout = (TableLayout) view
					.findViewById(R.id.fragment_remote_control_tableLayout);
			// Shuffle the rule list
			Collections.shuffle(gameArrayList);
			//
			// Fill Table
			for (int i = 0; i < tableLayout.getChildCount() - 2; i++) {
				TableRow row = (TableRow) tableLayout.getChildAt(i);
				//
				for (int j = 0; j < row.getChildCount(); j++) {
					Button button = (Button) row.getChildAt(j);
					button.setMaxHeight(button.getHeight());
					button.setTypeface(f);
					if (num > gameArrayList.size() - 1) {
						button.setText("null!");
					} else {
						button.setText(gameArrayList.get(num).getMyTitle());
					}
					// BUTTON TEXT HANDLING
					if (button.getText().toString().length() >= 20) {
						button.setTextSize(14);
					} else if (button.getText().toString().length() <= 10) {
						button.setTextSize(22);

					} else {
						button.setTextSize(18);
					}
					//
					myButtons.add(button);
					cloneList.add(button);
					// Cells start black; setTheButtons gives them their band colours when
					// enableButtons runs.
					button.setBackgroundResource(R.drawable.button_shadowed_black);
					num++;
				}
			}
		} else {
			// The joiner's table is filled later, by parseConnection or fetchOnlineList, through
			// this stored view.
			v = view;
			
		}
	}

	/**
	 * Set up the log for the chat session
	 */
	private void setupChat() {
		// Initialize the BluetoothChatService to perform bluetooth connections
		mChatService = new BluetoothChatService(getActivity(), mHandler);
		// Initialize the buffer for outgoing messages
		mOutStringBuffer = new StringBuffer("");
	}

	/**
	 * Requests a 300-second discoverable window. Between them, the two checks send the request in
	 * both scan-mode states, so an already discoverable host renews its window.
	 */
	private void ensureDiscoverable() {
		if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(
					BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivity(discoverableIntent);
		}
		if (mBluetoothAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(
					BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivity(discoverableIntent);
		}
	}

	// Sends a message.

	private void sendMessage(String message) {
		// Check that we're actually connected before trying anything
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			// Nothing is sent unless the service reports STATE_CONNECTED; the user only sees a
			// toast and the message is dropped.
			Toast.makeText(getActivity(), R.string.not_connected,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Check that there's actually something to send
		if (message.length() > 0) {
			// Get the message bytes and tell the BluetoothChatService to write
			byte[] send = message.getBytes();
			// Messages go out as one space-separated string in the platform default charset. The
			// receiver splits on runs of spaces, so no field, user name or id may contain a space.
			// An empty message sends nothing.
			mChatService.write(send);

			// Reset out string buffer to zero and clear the edit text field
			mOutStringBuffer.setLength(0);
		}
	}

	/**
	 * Both overloads skip silently when the fragment is detached or the activity has no action
	 * bar.
	 */
	private void setStatus(int resId) {
		FragmentActivity activity = getActivity();
		if (null != activity) {
			ActionBar actionBar = activity.getActionBar();
			if (null != actionBar) {
				actionBar.setSubtitle(resId);
			}
		}
	}

	private void setStatus(CharSequence subTitle) {
		FragmentActivity activity = getActivity();
		if (null != activity) {
			ActionBar actionBar = activity.getActionBar();
			if (null != actionBar) {
				actionBar.setSubtitle(subTitle);
			}
		}
	}

	// The action listener for the EditText widget, to listen for the return
	// key
	private TextView.OnEditorActionListener mWriteListener = new TextView.OnEditorActionListener() {
		// Sends the field's text on a return-key release and returns true, so every editor action
		// is consumed, including those that send nothing.
		@Override
		public boolean onEditorAction(TextView view, int actionId,
				KeyEvent event) {
			// If the action is a key-up event on the return key, send the
			// message
			if (actionId == EditorInfo.IME_NULL
					&& event.getAction() == KeyEvent.ACTION_UP) {
				String message = view.getText().toString();
				sendMessage(message);
			}
			return true;
		}
	};

	// The Handler that gets information back from the BluetoothChatService
	private final Handler mHandler = new Handler() {
		// Dispatches service events: state changes update the subtitle, reads go to the parsers,
		// and the device name triggers this side's Connection message.
		@Override
		public void handleMessage(Message msg) {
			// activity is null once the fragment has detached, so the branches that need a context
			// check it first.
			FragmentActivity activity = getActivity();
			switch (msg.what) {
			case Constants.MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				case BluetoothChatService.STATE_CONNECTED:
					// start the countdown before enabling the board
					setStatus(getString(R.string.title_connected_to,
							mConnectedDeviceName) + ". Click to Finish");
					// Three seconds give the Connection messages, sent when the device name
					// arrives, time to set the peer's name before waitEnable checks it.
					lt.start();
					break;
				case BluetoothChatService.STATE_CONNECTING:
					setStatus(R.string.title_connecting);
					break;
				case BluetoothChatService.STATE_LISTEN:
				case BluetoothChatService.STATE_NONE:
					setStatus(R.string.title_not_connected);
					break;
				}
				break;
			case Constants.MESSAGE_WRITE:

				byte[] writeBuf = (byte[]) msg.obj;

				String writeMessage = new String(writeBuf);

				break;
			case Constants.MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;

				// arg1 is the number of bytes read, so only that part of the buffer is decoded.
				// Splitting on runs of spaces also absorbs the doubled spaces in the Connection
				// and ENDGAMERESPONSE texts. A first token matching no flag is ignored.
				String readMessage = new String(readBuf, 0, msg.arg1);
				String delims = "[ ]+";
				String[] tokens = readMessage.split(delims);
				if (tokens[0].equals(FLAG_CONNECTION)) {
					parseConnection(tokens);
				}
				if (tokens[0].equals(FLAG_UPDATE)) {
					parseUpDate(tokens);
				}
				if (tokens[0].equals(FLAG_QUERY)) {
					parseQuery(tokens);
				}

				break;
			case Constants.MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(
						Constants.DEVICE_NAME);
				if (null != activity) {
					Toast.makeText(
							activity,
							"Connected to " + mConnectedDeviceName,
							Toast.LENGTH_SHORT).show();
					if (myIsHost.equals(FLAG_HOST)) {
						sendStats(FLAG_CONNECTION + " " + " Name " + myUser + " " + "GAMEID" + " "
								+ myGameId + " " + "DEST" + " " + FLAG_JOIN
								+ " MODE "+ myGameMode);
					} else {
						sendStats(FLAG_CONNECTION + " " + " Name " + myUser + " " + "DEST" + " " + FLAG_HOST);
					}
				}
				break;
			case Constants.MESSAGE_TOAST:
				if (null != activity) {
					Toast.makeText(activity,msg.getData().getString(Constants.TOAST),Toast.LENGTH_SHORT).show();
					// The toast texts are compared exactly, so they must match what the service
					// posts. A failed connection returns to the top menu; a lost one offers the
					// results screen or the menu.
					if (msg.getData().getString(Constants.TOAST).equals("Unable to connect device")) {
						Intent intent =new Intent(getActivity(), TopMenuActivity.class);
						intent.putExtra("username", u.getMyName());
						getActivity().finish();
						startActivity(intent);
					}
					if (msg.getData().getString(Constants.TOAST).equals("Device connection was lost")) {
						setDiscDiag();
						adb4.show();
					}
				}
				
				break;
			}
		}
	};

	LoadTimer lt;
	PointTimer pt;
	ContextTimer ct;

	

	/**
	 * Touch handler attached to every cell by enableButtons. A press shows the rule and starts the
	 * hold timers; a release restores the colour and decides whether the cell is claimed.
	 */
	View.OnTouchListener bingotoucher = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A new click player per press lets the sound restart on rapid presses.
				if (!u.isSoundOff()) {
					click.stop();
					click.release();
					click = MediaPlayer.create(getActivity(), R.raw.click);
					click.start();
				}
				// Captures this player's points at the press so the release can see whether they
				// moved.
				if (myIsHost.equals(FLAG_HOST)) {
					numt = p1cp;
				} else {
					numt = p2cp;
				}

				Button buttonV = ((Button) v);
				String s = buttonV.getText().toString().trim();
				Rule r = null;
				// Titles are compared after trimming; when two rules share a title, the last one
				// in the list wins.
				for (int i = 0; i < gameArrayList.size(); i++) {
					Rule test = gameArrayList.get(i);
					String s1 = test.getMyTitle().trim();
					if (s1.equals(s)) {
						r = test;
					}
				}
				// A cell whose title matches no rule, such as a "null!" filler, gets a fallback
				// detail text and keeps its colour.
				if (r != null) {
					setPressedBC(buttonV, r);
					i = tagRing.indexOf(v.getId());
					mSelTextView.setText(r.getMyDetail());
				} else {
					mSelTextView
							.setText("No Details Entered Here, Sorry! THe Lazy Brown Dog Jumps Over the Smelly Fox");
				}

				// ContextTimer must run a full second before PointTimer starts the points; a
				// release cancels it first.
				maxPoints = getMaxInt(currentPoints);
				minPoints = getMinInt(maxPoints);
				ct.start();

				// Consuming the down event makes the view deliver the matching ACTION_UP to this
				// listener.
				return true;
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {

				Button buttonV = ((Button) v);
				Rule r = null;
				String z = buttonV.getText().toString().trim();
				int i = 0;
				while (i < gameArrayList.size()) {
					Rule test = gameArrayList.get(i);
					String s1 = test.getMyTitle().trim();
					if (s1.equals(z)) {
						r = test;
					}
					i++;
				}

				// The normal band colour replaces the pressed one on every release, claimed or
				// not.
				if (r != null) {
					setButtonColor(buttonV, r);
				}
				// A claim needs a matching rule and actionUp, which only PointTimer ticks set. The
				// numt test is false only when numt equals both p1cp and p2cp.
				if (buttonV != null && r != null
						&& (numt != p1cp || numt != p2cp)
						&& actionUp) {
					actionUp = false;

					setPressedBC((Button) v, r);

					// Removing the rule and disabling the button before randomButtons keeps this
					// cell and its title out of the reshuffle that follows.
					gameArrayList.remove(r);
					buttonV.setEnabled(false);
					il.add(cloneList.indexOf(buttonV));

					// t is the cell's index in cloneList. Both devices fill the table in the same
					// row order, so t names the same position on the peer's board even though the
					// titles there differ.
					int t = cloneList.indexOf(buttonV);
					SmartButton sb = new SmartButton((Button) v,
							t);

					if (myIsHost.equals(FLAG_HOST)) {

						addToHostList(sb, r);
					} else {
						addToJoinList(sb, r);
					}

					// The remaining enabled cells get new shuffled titles, and their colours are
					// recomputed for those titles.
					randomButtons();
					setTheButtons();

					// colornum is reset to 0, so the move message carries colour code 0.
					colornum = 0;

					setFilledBC(buttonV, r);

					// The host labels the cell P1 and reports to the joiner. The message splits
					// into nine tokens, for example gupdate DEST Joining LOC 5 COL 0 POINTS 42,
					// with the cell at token 4 and the points at token 8. In domin mode the label
					// counts claimed cells; otherwise it shows p1cp.
					if (myIsHost.equals(FLAG_HOST)) {
						buttonV.setText("P1");
						if (myGameMode.equals("domin")) {
							p1TextView.setText(u.getMyName() + ": "
									+ String.valueOf(p1boxnum));
							numt = p1cp;
							sendMessage(FLAG_UPDATE + " " + "DEST" + " "
									+ FLAG_JOIN + " " + "LOC" + " "
									+ String.valueOf(t) + " " + "COL" + " "
									+ String.valueOf(colornum) + " " + "POINTS"
									+ " " + String.valueOf(p1cp));
							p1boxnum++;
							// The label is set again after the increment so that it shows the new
							// cell count.
							p1TextView.setText(u.getMyName() + ": "
									+ String.valueOf(p1boxnum));
						} else {
							numt = p1cp;
							sendMessage(FLAG_UPDATE + " " + "DEST" + " "
									+ FLAG_JOIN + " " + "LOC" + " "
									+ String.valueOf(t) + " " + "COL" + " "
									+ String.valueOf(colornum) + " " + "POINTS"
									+ " " + String.valueOf(p1cp));
							p1boxnum++;
							p1TextView.setText(u.getMyName() + ": " + String.valueOf(p1cp));
						}
					} else {
						
						// The joiner mirrors the host with P2, p2boxnum and DEST Hosting. The
						// receiver reads tokens by position, so the different spelling "Points"
						// makes no difference.
						buttonV.setText("P2");
						if (myGameMode.equals("domin")) {
							p2TextView.setText(u.getMyName() + ": "
									+ String.valueOf(p2boxnum));
							p2boxnum++;
							numt = p2cp;
							sendMessage(FLAG_UPDATE + " " + "DEST" + " "
									+ FLAG_HOST + " " + "LOC" + " "
									+ String.valueOf(t) + " " + "COL" + " "
									+ String.valueOf(colornum) + " " + "Points"
									+ " " + String.valueOf(p2cp));
							p2TextView.setText(u.getMyName() + ": "
									+ String.valueOf(p2boxnum));
						} else {
							p2boxnum++;
							numt = p2cp;
							sendMessage(FLAG_UPDATE + " " + "DEST" + " "
									+ FLAG_HOST + " " + "LOC" + " "
									+ String.valueOf(t) + " " + "COL" + " "
									+ String.valueOf(colornum) + " " + "Points"
									+ " " + String.valueOf(p2cp));
							p2TextView.setText(u.getMyName() + ": "
									+ String.valueOf(p2cp));
						}
					}
				}

				// Every release hides the animation and stops both timers and the looping sound,
				// so a press shorter than one second never starts PointTimer.
				drinkView.setVisibility(View.INVISIBLE);
				anim.stop();

				ct.cancel();
				
				if (tick != null) {
					tick.stop();
				}
				pt.cancel();

				// When no cell is left enabled, this device scores its shapes and sends its final
				// score.
				if (checkForGameEnd() == true) {
					proccessTroidArray();
				}

				return true;
			}

			return false;
		}
	};

	
	/**
	 * The device address comes from DeviceListActivity's result extras; secure picks the
	 * connection mode passed to the service.
	 */
	private void connectDevice(Intent data, boolean secure) {

		String address = data.getExtras().getString(
				DeviceListActivity.EXTRA_DEVICE_ADDRESS);
		// Get the BluetoothDevice object
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// Attempt to connect to the device
		mChatService.connect(device, secure);
	}
	
	

	/**
	 * A joiner who backs out of the device list goes back to the top menu, and refusing to enable
	 * Bluetooth closes the activity. Once Bluetooth is on, setupChat creates the service.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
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
			}else {
				Intent intent =new Intent(getActivity(), TopMenuActivity.class);
				intent.putExtra("username", u.getMyName());
				getActivity().finish();
				startActivity(intent);
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up a chat session
				setupChat();
			} else {
				// User did not enable Bluetooth or an error occurred
				Toast.makeText(getActivity(), R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.bluetooth_chat, menu);
	}

	/**
	 * The home arrow and both scan items all ask the peer to end the game, and the peer replies
	 * with an ENDGAMERESPONSE query. The discoverable item renews the host's discoverable window.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case android.R.id.home:
			Toast.makeText(getActivity(), "Asking To End With Other Player", Toast.LENGTH_SHORT).show();
			sendMessage("query ENDGAME ");
			return true;
		case R.id.secure_connect_scan:
			Toast.makeText(getActivity(), "Asking To End With Other Player", Toast.LENGTH_SHORT).show();
			sendMessage("query ENDGAME ");
			return true;
		case R.id.insecure_connect_scan:
			Toast.makeText(getActivity(), "Asking To End With Other Player", Toast.LENGTH_SHORT).show();
			sendMessage("query ENDGAME ");
			return true;
		case R.id.discoverable:
			ensureDiscoverable();
			return true;
		}
		return false;
	}

	

	

	/**
	 * Files the joiner's claimed cell into a band by rule frequency. Band width depends on
	 * difficulty: 25 at level 0 (4 bands), 20 at 1 (5), 17 at 2 (6) and 15 at 3 (7). At level 2 a
	 * frequency of 60 lies in 51 to 67 and goes to L4P2. The shape checks then run on that band
	 * alone; a level outside 0 to 3 files nothing.
	 */
	private void addToJoinList(SmartButton sb, Rule r) {

		// ADDS NEW BUTTON TO APPROPRIATE LIST

		if (u.getMyDifficultylvl() == 0) {

			if (r.getMyFreq() <= 25) {
				L1P2.add(sb);
				// checkForTroids already runs squareChecker, so each claim runs the square check
				// on the band twice.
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

		if (u.getMyDifficultylvl() == 1) {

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

		if (u.getMyDifficultylvl() == 2) {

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

		if (u.getMyDifficultylvl() == 3) {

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
	 * Host version of addToJoinList, with the same bands and checks, filling the LnP1 lists.
	 */
	private void addToHostList(SmartButton sb, Rule r) {
		if (u.getMyDifficultylvl() == 0) {

			// ADDS NEW BUTTON TO APPROPRIATE LIST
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

		if (u.getMyDifficultylvl() == 1) {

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

		if (u.getMyDifficultylvl() == 2) {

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

		if (u.getMyDifficultylvl() == 3) {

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
			if (r.getMyFreq() >= 60 && r.getMyFreq() < 75) {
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
	 * Picks the inverted band colour shown while a cell is held. The ifs are not exclusive: each
	 * later threshold overwrites the earlier one, so the highest threshold reached wins. At level
	 * 0, a frequency of 80 passes green, orange and purple and ends purple.
	 */
	private void setPressedBC(Button buttonV, Rule r) {

		if (u.getMyDifficultylvl() == 0) {

			if (r.getMyFreq() <= 25) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_inverted_blue);
				buttonV.setTextColor(Color.parseColor("#79DEDE"));
			}
			if (r.getMyFreq() > 25) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_inverted_green);
				buttonV.setTextColor(Color.parseColor("#9BF284"));
			}
			if (r.getMyFreq() >= 50) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_inverted_orange);
				buttonV.setTextColor(Color.parseColor("#FF7400"));
			}
			if (r.getMyFreq() >= 75) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_inverted_purple);
				buttonV.setTextColor(Color.parseColor("#AF85E4"));
			}
		}

		if (u.getMyDifficultylvl() == 1) {

			if (r.getMyFreq() <= 20) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_inverted_blue);
				buttonV.setTextColor(Color.parseColor("#79DEDE"));
			}
			if (r.getMyFreq() > 20) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_inverted_green);
				buttonV.setTextColor(Color.parseColor("#9BF284"));
			}
			if (r.getMyFreq() >= 40) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_inverted_orange);
				buttonV.setTextColor(Color.parseColor("#FF7400"));
			}
			if (r.getMyFreq() >= 60) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_inverted_purple);
				buttonV.setTextColor(Color.parseColor("#AF85E4"));
			}
			if (r.getMyFreq() >= 80) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_inverted_red);
				buttonV.setTextColor(Color.parseColor("#CF2B11"));
			}
		}
		if (u.getMyDifficultylvl() == 2) {

			if (r.getMyFreq() <= 17) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_inverted_blue);
				buttonV.setTextColor(Color.parseColor("#79DEDE"));
			}
			if (r.getMyFreq() > 17) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_inverted_green);
				buttonV.setTextColor(Color.parseColor("#9BF284"));
			}
			if (r.getMyFreq() >= 34) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_inverted_orange);
				buttonV.setTextColor(Color.parseColor("#FF7400"));
			}
			if (r.getMyFreq() >= 51) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_inverted_purple);
				buttonV.setTextColor(Color.parseColor("#AF85E4"));
			}
			if (r.getMyFreq() >= 68) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_inverted_red);
				buttonV.setTextColor(Color.parseColor("#CF2B11"));
			}
			if (r.getMyFreq() >= 85) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_inverted_yellow);
				buttonV.setTextColor(Color.parseColor("#C1CD11"));
			}
		}
		if (u.getMyDifficultylvl() == 3) {

			if (r.getMyFreq() <= 15) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_inverted_blue);
				buttonV.setTextColor(Color.parseColor("#79DEDE"));
			}
			if (r.getMyFreq() > 15) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_inverted_green);
				buttonV.setTextColor(Color.parseColor("#9BF284"));
			}
			if (r.getMyFreq() >= 30) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_inverted_orange);
				buttonV.setTextColor(Color.parseColor("#FF7400"));
			}
			if (r.getMyFreq() >= 45) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_inverted_purple);
				buttonV.setTextColor(Color.parseColor("#AF85E4"));
			}
			if (r.getMyFreq() >= 60) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_inverted_red);
				buttonV.setTextColor(Color.parseColor("#CF2B11"));
			}
			if (r.getMyFreq() >= 75) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_inverted_yellow);
				buttonV.setTextColor(Color.parseColor("#C1CD11"));
			}
			if (r.getMyFreq() >= 90) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_inverted_pink);
				buttonV.setTextColor(Color.parseColor("#FC8996"));
			}
		}
	}

	/**
	 * Same threshold cascade as setPressedBC, but with filled backgrounds and black text. It marks
	 * claimed cells, both this player's and those reported by the peer.
	 */
	private void setFilledBC(Button buttonV, Rule r) {

		if (u.getMyDifficultylvl() == 0) {

			if (r.getMyFreq() <= 25) {
				buttonV.setBackgroundResource(R.drawable.bbuttonbluefilled);
				buttonV.setHeight(10);
				buttonV.setTextColor(Color.parseColor("#000000"));
			}
			if (r.getMyFreq() > 25) {
				buttonV.setBackgroundResource(R.drawable.bbuttongreenfilled);
				buttonV.setHeight(10);
				buttonV.setTextColor(Color.parseColor("#000000"));
			}
			if (r.getMyFreq() >= 50) {
				buttonV.setBackgroundResource(R.drawable.bbuttonorangefilled);
				buttonV.setHeight(10);
				buttonV.setTextColor(Color.parseColor("#000000"));
			}
			if (r.getMyFreq() >= 75) {
				buttonV.setBackgroundResource(R.drawable.bbuttonpurpfilled);
				buttonV.setHeight(10);
				buttonV.setTextColor(Color.parseColor("#000000"));
			}
		}

		if (u.getMyDifficultylvl() == 1) {

			if (r.getMyFreq() <= 20) {
				buttonV.setBackgroundResource(R.drawable.bbuttonbluefilled);
				buttonV.setHeight(10);
				buttonV.setTextColor(Color.parseColor("#000000"));
			}
			if (r.getMyFreq() > 20) {
				buttonV.setBackgroundResource(R.drawable.bbuttongreenfilled);
				buttonV.setHeight(10);
				buttonV.setTextColor(Color.parseColor("#000000"));
			}
			if (r.getMyFreq() >= 40) {
				buttonV.setBackgroundResource(R.drawable.bbuttonorangefilled);
				buttonV.setTextColor(Color.parseColor("#000000"));
				buttonV.setHeight(10);
			}
			if (r.getMyFreq() >= 60) {
				buttonV.setBackgroundResource(R.drawable.bbuttonpurpfilled);
				buttonV.setTextColor(Color.parseColor("#000000"));
			}
			if (r.getMyFreq() >= 80) {
				buttonV.setMaxHeight(10);
				buttonV.setBackgroundResource(R.drawable.bbuttonredfilled);
				buttonV.setTextColor(Color.parseColor("#000000"));
			}
		}
		if (u.getMyDifficultylvl() == 2) {

			if (r.getMyFreq() <= 17) {
				buttonV.setBackgroundResource(R.drawable.bbuttonbluefilled);
				buttonV.setHeight(10);
				buttonV.setTextColor(Color.parseColor("#000000"));
			}
			if (r.getMyFreq() > 17) {
				buttonV.setBackgroundResource(R.drawable.bbuttongreenfilled);
				buttonV.setHeight(10);
				buttonV.setTextColor(Color.parseColor("#000000"));
			}
			if (r.getMyFreq() >= 34) {
				buttonV.setBackgroundResource(R.drawable.bbuttonorangefilled);
				buttonV.setHeight(10);
				buttonV.setTextColor(Color.parseColor("#000000"));
			}
			if (r.getMyFreq() >= 51) {
				buttonV.setBackgroundResource(R.drawable.bbuttonpurpfilled);
				buttonV.setHeight(10);
				buttonV.setTextColor(Color.parseColor("#000000"));
			}
			if (r.getMyFreq() >= 68) {
				buttonV.setBackgroundResource(R.drawable.bbuttonredfilled);
				buttonV.setHeight(10);
				buttonV.setTextColor(Color.parseColor("#000000"));
			}
			if (r.getMyFreq() >= 85) {
				buttonV.setBackgroundResource(R.drawable.bbuttonyellfilled);
				buttonV.setHeight(10);
				buttonV.setTextColor(Color.parseColor("#000000"));
			}
		}
		if (u.getMyDifficultylvl() == 3) {

			if (r.getMyFreq() <= 15) {
				buttonV.setBackgroundResource(R.drawable.bbuttonbluefilled);
				buttonV.setHeight(10);
				buttonV.setTextColor(Color.parseColor("#000000"));
			}
			if (r.getMyFreq() > 15) {
				buttonV.setBackgroundResource(R.drawable.bbuttongreenfilled);
				buttonV.setHeight(10);
				buttonV.setTextColor(Color.parseColor("#000000"));
			}
			if (r.getMyFreq() >= 30) {
				buttonV.setBackgroundResource(R.drawable.bbuttonorangefilled);
				buttonV.setHeight(10);
				buttonV.setTextColor(Color.parseColor("#000000"));
			}
			if (r.getMyFreq() >= 45) {
				buttonV.setBackgroundResource(R.drawable.bbuttonpurpfilled);
				buttonV.setHeight(10);
				buttonV.setTextColor(Color.parseColor("#000000"));
			}
			if (r.getMyFreq() >= 60) {
				buttonV.setBackgroundResource(R.drawable.bbuttonredfilled);
				buttonV.setHeight(10);
				buttonV.setTextColor(Color.parseColor("#000000"));
			}
			if (r.getMyFreq() >= 75) {
				buttonV.setBackgroundResource(R.drawable.bbuttonyellfilled);
				buttonV.setHeight(10);
				buttonV.setTextColor(Color.parseColor("#000000"));
			}
			if (r.getMyFreq() >= 90) {
				buttonV.setBackgroundResource(R.drawable.bbuttonpinkfilled);
				buttonV.setHeight(10);
				buttonV.setTextColor(Color.parseColor("#000000"));
			}
		}

	}

	/**
	 * Normal band colour for a cell, using the same cascade; a disabled cell is overridden to
	 * black at the end.
	 */
	private void setButtonColor(Button buttonV, Rule r) {

		if (u.getMyDifficultylvl() == 0) {

			if (r.getMyFreq() <= 25) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_blue);
				buttonV.setTextColor(Color.parseColor("#79DEDE"));
			}
			if (r.getMyFreq() > 25) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_green);
				buttonV.setTextColor(Color.parseColor("#9BF284"));
			}
			if (r.getMyFreq() >= 50) {
				buttonV.setBackgroundResource(R.drawable.d1button_shadowed_orange);
				buttonV.setTextColor(Color.parseColor("#FF7400"));
			}
			if (r.getMyFreq() >= 75) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_purple);
				buttonV.setTextColor(Color.parseColor("#AF85E4"));
			}
		}

		if (u.getMyDifficultylvl() == 1) {

			if (r.getMyFreq() <= 20) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_blue);
				buttonV.setTextColor(Color.parseColor("#79DEDE"));
			}
			if (r.getMyFreq() > 20) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_green);
				buttonV.setTextColor(Color.parseColor("#9BF284"));
			}
			if (r.getMyFreq() >= 40) {
				buttonV.setBackgroundResource(R.drawable.d1button_shadowed_orange);
				buttonV.setTextColor(Color.parseColor("#FF7400"));
			}
			if (r.getMyFreq() >= 60) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_purple);
				buttonV.setTextColor(Color.parseColor("#AF85E4"));
			}
			if (r.getMyFreq() >= 80) {
				buttonV.setBackgroundResource(R.drawable.d2button_shadowed_red);
				buttonV.setTextColor(Color.parseColor("#CF2B11"));
			}
		}
		if (u.getMyDifficultylvl() == 2) {

			if (r.getMyFreq() <= 17) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_blue);
				buttonV.setTextColor(Color.parseColor("#79DEDE"));
			}
			if (r.getMyFreq() > 17) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_green);
				buttonV.setTextColor(Color.parseColor("#9BF284"));
			}
			if (r.getMyFreq() >= 34) {
				buttonV.setBackgroundResource(R.drawable.d1button_shadowed_orange);
				buttonV.setTextColor(Color.parseColor("#FF7400"));
			}
			if (r.getMyFreq() >= 51) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_purple);
				buttonV.setTextColor(Color.parseColor("#AF85E4"));
			}
			if (r.getMyFreq() >= 68) {
				buttonV.setBackgroundResource(R.drawable.d2button_shadowed_red);
				buttonV.setTextColor(Color.parseColor("#CF2B11"));
			}
			if (r.getMyFreq() >= 85) {
				buttonV.setBackgroundResource(R.drawable.d3button_shadowed_yellow);
				buttonV.setTextColor(Color.parseColor("#C1CD11"));
			}
		}
		if (u.getMyDifficultylvl() == 3) {

			if (r.getMyFreq() <= 15) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_blue);
				buttonV.setTextColor(Color.parseColor("#79DEDE"));
			}
			if (r.getMyFreq() > 15) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_green);
				buttonV.setTextColor(Color.parseColor("#9BF284"));
			}
			if (r.getMyFreq() >= 30) {
				buttonV.setBackgroundResource(R.drawable.d1button_shadowed_orange);
				buttonV.setTextColor(Color.parseColor("#FF7400"));
			}
			if (r.getMyFreq() >= 45) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_purple);
				buttonV.setTextColor(Color.parseColor("#AF85E4"));
			}
			if (r.getMyFreq() >= 60) {
				buttonV.setBackgroundResource(R.drawable.d2button_shadowed_red);
				buttonV.setTextColor(Color.parseColor("#CF2B11"));
			}
			if (r.getMyFreq() >= 75) {
				buttonV.setBackgroundResource(R.drawable.d3button_shadowed_yellow);
				buttonV.setTextColor(Color.parseColor("#C1CD11"));
			}
			if (r.getMyFreq() >= 90) {
				buttonV.setBackgroundResource(R.drawable.button_shadowed_pink);
				buttonV.setTextColor(Color.parseColor("#FC8996"));
			}
		}

		// A disabled cell ends black with orange text, whatever its band.
		if (buttonV.isEnabled() == false) {
			buttonV.setBackgroundResource(R.drawable.button_shadowed_black);
			buttonV.setTextColor(Color.parseColor("#FF900B"));
		}

	}

	/**
	 * Returns the smallest number with the same digit count as maxPoints: 999 gives 100, 99 gives
	 * 10, and 9 or less gives 0, so the one-digit range starts at 0.
	 */
	private int getMinInt(int maxPoints) {
		int minPoints = 0;
		if (maxPoints > 9) {
			if (maxPoints <= 99) {
				minPoints = 10;
			} else if (maxPoints <= 999) {
				minPoints = 100;
			} else if (maxPoints <= 9999) {
				minPoints = 1000;
			} else if (maxPoints <= 99999) {
				minPoints = 10000;
			} else if (maxPoints <= 999999) {
				minPoints = 100000;
			} else if (maxPoints <= 9999999) {
				minPoints = 1000000;
			} else if (maxPoints <= 99999999) {
				minPoints = 10000000;
			} else if (maxPoints <= 999999999) {
				minPoints = 100000000;
			} else if (maxPoints <= 999999999) {
				minPoints = 1000000000;
			}
		}
		return minPoints;

	}

	/**
	 * Returns the largest number with the same digit count as currentPoints: 0 to 9 gives 9 and
	 * 345 gives 999. Values above 999999999 match no branch and return 0.
	 */
	private int getMaxInt(long currentPoints) {
		int maxPoints = 0;
		if (currentPoints <= 9) {
			maxPoints = 9;
		} else if (currentPoints <= 99) {
			maxPoints = 99;
		} else if (currentPoints <= 999) {
			maxPoints = 999;
		} else if (currentPoints <= 9999) {
			maxPoints = 9999;
		} else if (currentPoints <= 99999) {
			maxPoints = 99999;
		} else if (currentPoints <= 999999) {
			maxPoints = 999999;
		} else if (currentPoints <= 9999999) {
			maxPoints = 9999999;
		} else if (currentPoints <= 99999999) {
			maxPoints = 99999999;
		} else if (currentPoints <= 999999999) {
			if (currentPoints <= 999999999) {
				maxPoints = 999999999;
			} else {
				maxPoints = 0;
			}
		}
		return maxPoints;
	}

	/**
	 * Stores the four values under the keys onCreate reads. Role checks compare thisHost with
	 * "Hosting" and "Joining", so any other value matches neither role, and methods such as
	 * waitEnable take no branch.
	 */
	public static BluetoothChatFragment newInstance(String thisUser,
			String thisGameId, String thisHost, String thisGameMode) {
		Bundle args = new Bundle();
		args.putSerializable("username", thisUser);
		args.putSerializable("gameid", thisGameId);
		args.putSerializable("NULL", thisHost);
		args.putSerializable("gamemeode", thisGameMode);
		BluetoothChatFragment fragment = new BluetoothChatFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * True when no cell in cloneList is enabled; an empty list also returns true.
	 */
	private boolean checkForGameEnd() {
		int check = 0;
		for (int i = 0; i < cloneList.size(); i++) {
			if (cloneList.get(i).isEnabled() == true) {
				check++;
			}
		}
		if (check == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Disables every cell that is still enabled and paints it black.
	 */
	private void invalidateButtons() {
		for (int i = 0; i < cloneList.size(); i++) {
			if (cloneList.get(i).isEnabled() == true) {
				Button b = cloneList.get(i);
				b.setEnabled(false);
				b.setBackgroundResource(R.drawable.button_shadowed_black);
			}
		}
	}

	/**
	 * Only onFinish acts: three seconds after the connected state, it calls waitEnable.
	 */
	class LoadTimer extends CountDownTimer {

		public LoadTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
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
	 * The peer's name is known only after its Connection message, and without it the game is
	 * abandoned with a toast. With it the home arrow appears, which sends the end-game query, and
	 * the cells are enabled.
	 */
	private void waitEnable() {
		if (myIsHost.equals(FLAG_HOST)) {
			if (p2Name != null && !p2Name.equals("NULL")) {
				getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
				enableButtons();
			} else {
				Intent intent =new Intent(getActivity(), TopMenuActivity.class);
				intent.putExtra("username", u.getMyName());
				Toast.makeText(getActivity(), "Invalid Connection", Toast.LENGTH_SHORT).show();
				getActivity().finish();
				startActivity(intent);
			}
		}
		if (myIsHost.equals(FLAG_JOIN)) {
			if (p1Name != null && !p1Name.equals("NULL")) {
				getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
				enableButtons();
			} else {
				Intent intent =new Intent(getActivity(), TopMenuActivity.class);
				intent.putExtra("username", u.getMyName());
				Toast.makeText(getActivity(), "Invalid Connection", Toast.LENGTH_SHORT).show();
				getActivity().finish();
				startActivity(intent);
			}
		}

	}

	/**
	 * Fires after a one-second hold: starts the looping drink sound, PointTimer and the animation.
	 */
	class ContextTimer extends CountDownTimer {
		Random random = new Random();

		public ContextTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long arg0) {

		}

		@Override
		public void onFinish() {
			if (!u.isSoundOff()) {
				tick.stop();
				tick.release();
				// tick is recreated because it was stopped and released; looping keeps it playing
				// until the release stops it.
				tick = MediaPlayer.create(getActivity(), R.raw.downthehatch);
				tick.setLooping(true);
				tick.start();
			}
			pt.start();
			drinkView.setVisibility(View.VISIBLE);
			anim.start();
		}
	}

	/**
	 * Each tick sets actionUp, raises this player's points by one and shows a random number of the
	 * same magnitude. onFinish shows the true count.
	 */
	class PointTimer extends CountDownTimer {
		Random random = new Random();

		public PointTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long arg0) {

			actionUp = true;
			if (myIsHost.equals(FLAG_HOST)) {
				maxPoints = getMaxInt(p1cp);
				minPoints = getMinInt(maxPoints);
				// p1cp 42 gives max 99 and min 10, so nextInt(90) + 10 shows a value from 10 to 99
				// while the real counter rises by one per tick.
				int i = random.nextInt(maxPoints - minPoints + 1) + minPoints;
				p1cp++;
				p1TextView.setText(u.getMyName() + ": "
						+ String.valueOf(i));

			}
			if (myIsHost.equals(FLAG_JOIN)) {
				maxPoints = getMaxInt(p2cp);
				minPoints = getMinInt(maxPoints);
				int i = random.nextInt(maxPoints - minPoints + 1) + minPoints;
				p2cp++;
				p2TextView.setText(u.getMyName() + ": "
						+ String.valueOf(i));
			}
		}

		/**
		 * Runs only after the full five seconds; a release before then cancels the timer and skips
		 * it.
		 */
		@Override
		public void onFinish() {
			if (!u.isSoundOff()) {
				tick.stop();
			}
			if (myIsHost.equals(FLAG_HOST)) {
				p1TextView.setText(u.getMyName() + ": "
						+ String.valueOf(p1cp));
			}
			if (myIsHost.equals(FLAG_JOIN)) {
				p2TextView.setText(u.getMyName() + ": "
						+ String.valueOf(p2cp));
			}
			drinkView.setVisibility(View.INVISIBLE);
			anim.stop();
		}
	}

	/**
	 * Enables every cell and attaches the touch handler. boardEnabled lets a board that
	 * fetchOnlineList fills later be enabled at once. setTheButtons then gives each cell its band
	 * colour.
	 */
	private void enableButtons() {
		for (int i = 0; i < cloneList.size(); i++) {
			Button v = cloneList.get(i);
			if (v.isEnabled() != true) {
				v.setEnabled(true);
			}
			v.setOnTouchListener(bingotoucher);
		}
		boardEnabled = true;
		setTheButtons();
	}

	/**
	 * Handles the Connection forms by token count. Two tokens with DISCONNECT mean the host
	 * already has a player. Five or fewer is a joiner introducing itself to the host. More than
	 * eight is the host's greeting, with its name at token 2, the game id at 4 and the mode at 8.
	 * Lengths six to eight only refresh the labels.
	 */
	private void parseConnection(String[] incConnection) {
		
		for (int i = 0; i < incConnection.length; i++) {
		}
		if (incConnection.length < 2) {
			return;
		}
		// The game is full: the top menu opens and this activity closes.
		if (incConnection[1].equals("DISCONNECT")) {
			Toast.makeText(getActivity(), "This Game Is Full", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(getActivity(), TopMenuActivity.class);
			intent.putExtra("username", u.getMyName());
			startActivity(intent);
			getActivity().finish();
			return;
		}		
		if (incConnection.length < 3) {
			return;
		}
		
		// Host side: the host is P1 and the joiner's name is token 2. A second introduction raises
		// numPlayers past one, and a two-token DISCONNECT message is sent back.
		if (incConnection.length <= 5) {
			p1Name = u.getMyName();
			p2Name = incConnection[2];
			numPlayers++;
			if (numPlayers > 1) {
				sendStats(FLAG_CONNECTION + " " + "DISCONNECT" + " ");
			}
		} else if (incConnection.length > 8) {
			for (int g = 0; g < incConnection.length; g++) {

				Log.d("multiparse", incConnection[g]);
			}

			// An id that is not a UUID stops handling before any name, id or mode changes.
			try {
				UUID.fromString(incConnection[4]);
			} catch (IllegalArgumentException e) {
				return;
			}

			p1Name = incConnection[2];
			p2Name = u.getMyName();

			myGameId = incConnection[4];
			myGameMode = incConnection[8];
			// The board comes from local storage only when both the rules and the title for the id
			// are stored. Otherwise getAGTitle fetches the title, then fetchOnlineList fetches the
			// rules and fills the table.
			if (RuleDB.get(getActivity()).getRuleList(
					UUID.fromString(myGameId)).size() > 0
					&& GTitleDB.get(getActivity()).getTitleById(
							UUID.fromString(myGameId)) != null) {
				gameArrayList = RuleDB.get(getActivity()).getRuleList(
						UUID.fromString(myGameId));
				Collections.shuffle(gameArrayList);

				TableLayout tableLayout = (TableLayout) v
						.findViewById(R.id.fragment_remote_control_tableLayout);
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

						num++;
					}

				}

			} else {
				new getAGTitle().execute();
			}
		}

		// Runs for every accepted form, so both labels show the names with the current scores.
		p1TextView.setText(p1Name + " : " + p1Score);
		p2TextView.setText(p2Name + " : " + p2Score);

	}

	
	/**
	 * ENDGAME opens the confirm dialog. For ENDGAMERESPONSE, DECLINED shows a toast and any other
	 * third token scores this side. Other queries of at least five tokens are read as FINALSCORE:
	 * query DEST Joining FINALSCORE 12100 reaches the joiner, so 12100 becomes p1Score.
	 */
	private void parseQuery(String[] inQuery) {
		if (inQuery.length < 2) {
			return;
		}
		if (inQuery[1].equals("ENDGAME")) {
			
			setEndDiag();
			adb.show();
			
		}
		if (inQuery[1].equals("ENDGAMERESPONSE")) {
			if (inQuery.length < 3) {
				return;
			}
			if (inQuery[2].equals("DECLINED")) {
				Toast.makeText(getActivity(), "Player Has Declined To End Game", Toast.LENGTH_SHORT).show();
			} else {
				// calculate the final score from the collected troids
				proccessTroidArray();
			}
		
		} else if (inQuery.length > 4) {
			if (inQuery[3].equals("FINALSCORE")) {
				// A score token that is not a number drops the message.
				Integer score = parseIntOrNull(inQuery[4]);
				if (score == null) {
					return;
				}
				// DEST Hosting means the joiner sent it, so the value is the P2 score.
				if (inQuery[2].equals(FLAG_HOST)) {
					for (int i = 0; i < inQuery.length; i++) {

					}
					int i = score;
					p2Score = i;
					// pollFinish runs for every score received and also from proccessTroidArray,
					// so the result is decided again once the peer's score arrives.
					pollFinish();
					
				} else {
					p1Score = score;
					pollFinish();
				}
			}
		}
	}

	// Applies the other player's move to the board
	private void parseUpDate(String[] inQuery) {
		// Needs nine tokens: cell index at 4, colour code at 6, points at 8. A non-number, or an
		// index outside cloneList, drops the message. The index names a board position, not a
		// rule, because each device deals its own shuffled titles.
		if (inQuery.length < 9) {
			return;
		}
		Integer index = parseIntOrNull(inQuery[4]);
		Integer color = parseIntOrNull(inQuery[6]);
		if (index == null || color == null || index < 0 || index >= cloneList.size()) {
			return;
		}
		// DEST Hosting arrives at the host, so the cell goes to P2 and is disabled, which keeps it
		// out of later reshuffles.
		if (inQuery[2].equals(FLAG_HOST)) {
			int i = index;
			int colorNum = color;
			Button b = cloneList.get(i);
			Rule r = RuleDB.getRuleByName(b.getText().toString());
			if (r != null) {
				setFilledBC(b, r);
			}
			b.setText("P2");
			b.setEnabled(false);
			// Codes 1 to 4 replace the filled background with a plain coloured one; any other code
			// keeps the filled one.
			if (colorNum == 1) {
				b.setBackgroundResource(R.drawable.button_shape_reg_purp);
			}
			if (colorNum == 2) {
				b.setBackgroundResource(R.drawable.button_shape_reg_pink);
			}
			if (colorNum == 3) {
				b.setBackgroundResource(R.drawable.button_shape_reg_blue);
			}
			if (colorNum == 4) {
				b.setBackgroundResource(R.drawable.button_shape_reg_green);
			}
			p2boxnum++;
			// The label first shows the peer's points from token 8; in domin mode it is replaced
			// with the peer's claimed-cell count.
			p2TextView.setText(p2Name + ": " + inQuery[8]);
			if (myGameMode.equals("domin")) {
				p2TextView.setText(p2Name + ": " + String.valueOf(p2boxnum));
			}
		}
		if (inQuery[2].equals(FLAG_JOIN)) {
			int i = index;
			int colorNum = color;
			Button b = cloneList.get(i);
			Rule r = RuleDB.getRuleByName(b.getText().toString());
			if (r != null) {
				setFilledBC(b, r);
			}
			b.setText("P1");
			b.setEnabled(false);
			if (colorNum == 1) {
				b.setBackgroundResource(R.drawable.button_shape_reg_purp);
			}
			if (colorNum == 2) {
				b.setBackgroundResource(R.drawable.button_shape_reg_pink);
			}
			if (colorNum == 3) {
				b.setBackgroundResource(R.drawable.button_shape_reg_blue);
			}
			if (colorNum == 4) {
				b.setBackgroundResource(R.drawable.button_shape_reg_green);
			}
			p1boxnum++;
			// The joiner mirrors the host's steps, giving the cell to P1.
			p1TextView.setText(p1Name + ": " + inQuery[8]);
			if (myGameMode.equals("domin")) {
				p1TextView.setText(p1Name + ": " + String.valueOf(p1boxnum));
			}
		}
		// The other player's claim may fill the board; this side then scores and sends too.
		if (checkForGameEnd()) {
			proccessTroidArray();
		}
	}

	/**
	 * Trims first, so " 7 " parses as 7; other non-numeric text gives null instead of an
	 * exception.
	 */
	private static Integer parseIntOrNull(String s) {
		try {
			return Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * In classic mode the higher score wins and a tie goes to P2; in domin mode claimed-cell
	 * counts decide the same way. setAlertDialog reads winCon, so one of the two mode branches
	 * must set it before the dialog is built.
	 */
	private void pollFinish() {
		if (myGameMode.equals("classic")) {
			if (p1Score > p2Score) {
				p1TextView.setText(p1Name + ": WINNER");
				p2TextView.setText(p2Name + ": LOSER");
				if (myIsHost.equals(FLAG_HOST)) {
					winCon ="WIN";
				} else {
					winCon ="LOSE";
				}
			} else {
				p2TextView.setText(p2Name + ": WINNER");
				p1TextView.setText(p1Name + ": LOSER");
				if (myIsHost.equals(FLAG_HOST)) {
					winCon ="LOSE";
				} else {
					winCon ="WIN";
				}
			}
		}
		if (myGameMode.equals("domin")) {
			if (p1boxnum  > p2boxnum) {
				p1TextView.setText(p1Name + ": WINNER");
				p2TextView.setText(p2Name + ": LOSER");
				if (myIsHost.equals(FLAG_HOST)) {
					winCon ="WIN";
				} else {
					winCon ="LOSE";
				}
			} else {
				p2TextView.setText(p2Name + ": WINNER");
				p1TextView.setText(p1Name + ": LOSER");
				if (myIsHost.equals(FLAG_HOST)) {
					winCon ="LOSE";
				} else {
					winCon ="WIN";
				}
			}
		}
		
		setAlertDialog();
		adb3.show();
	}

	/**
	 * Counts shapes by name in both lists. Squares are named squareid, and the four T-shaped names
	 * count together as trids. Only this device's score is then computed and sent.
	 */
	private void proccessTroidArray() {
		p1cross = 0;
		p2cross = 0;
		p1box = 0;
		p2box = 0;
		p1trid = 0;
		p2trid = 0;
		p1square = 0;
		p2square = 0;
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
			if (t.getMyTroidName().equals("sidetridright")
					|| t.getMyTroidName().equals("sidetridleft")
					|| t.getMyTroidName().equals("uptrid")
					|| t.getMyTroidName().equals("bottomtrid")) {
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
			if (t.getMyTroidName().equals("sidetridright")
					|| t.getMyTroidName().equals("sidetridleft")
					|| t.getMyTroidName().equals("uptrid")
					|| t.getMyTroidName().equals("bottomtrid")) {
				p2trid++;
			}

		}
		// score each troid type, scaled by the user's XP multiplier

		if (myIsHost.equals(FLAG_HOST)) {
			// Each weight grows by x percent. With x = 10, one box and two trids give 7700 + 2 ×
			// 2200 = 12100; the double is truncated to int and sent to the peer.
			long x = u.getXpMulti();
			p1Score = (int) ((p1box * (7000 + (7000 * (x * .01))))
					+ (p1cross * (5000 + (5000 * (x * .01))))
					+ (p1square * (1000 + (1000 * (x * .01))))
					+ (p1trid * (2000 + (2000 * (x * .01)))));
			sendMessage(FLAG_QUERY + " " + "DEST" + " " + FLAG_JOIN + " "
					+ "FINALSCORE" + " " + p1Score);
		}
		if (myIsHost.equals(FLAG_JOIN)) {
			long x = u.getXpMulti();
			p2Score = (int) ((p2box * (7000 + (7000 * (x * .01))))
					+ (p2cross * (5000 + (5000 * (x * .01))))
					+ (p2square * (1000 + (1000 * (x * .01))))
					+ (p2trid * (2000 + (2000 * (x * .01)))));
			sendMessage(FLAG_QUERY + " " + "DEST" + " " + FLAG_HOST + " "
					+ "FINALSCORE" + " " + p2Score);
		}

		pollFinish();

	}

	/**
	 * Cells are numbered row by row on a grid four wide, so +1 is the next column and +4 the next
	 * row. Anchors 0, 1, 4 and 5 test the eight border cells of a 3 by 3 block; anchor 0 needs 0,
	 * 1, 2, 4, 6, 8, 9 and 10.
	 */
	private void boxTridCheck(ArrayList<SmartButton> aSMB) {
		ArrayList<Integer> intList = new ArrayList<Integer>();
		ArrayList<Integer> testTroid = new ArrayList<Integer>();
		ArrayList<SmartButton> troidList = new ArrayList<SmartButton>();

		// intList is a snapshot of the band's pointers, taken before any purge in this call, so
		// later anchors test against it.
		for (int i = 0; i < aSMB.size(); i++) {
			intList.add(aSMB.get(i).getMyPointer());
		}
		for (int z = 0; z <= 15; z++) {
			int x1 = z;
			int x2 = x1 + 1;
			int x3 = x2 + 1;

			int y1 = x1 + 4;
			int y2 = x3 + 4;

			int z1 = y1 + 4;
			int z2 = z1 + 1;
			int z3 = z2 + 1;

			if (x1 == 0 || x1 == 1 || x1 == 4 || x1 == 5) {
				testTroid.add(x1);
				testTroid.add(x2);
				testTroid.add(x3);
				testTroid.add(y1);
				testTroid.add(y2);
				testTroid.add(z1);
				testTroid.add(z2);
				testTroid.add(z3);
				// On a match, the buttons are gathered by pointer and recorded as a shape for this
				// device's player. purgeLists then strips shape cells from that player's band
				// lists.
				if (intList.containsAll(testTroid)) {
					for (int y = 0; y < testTroid.size(); y++) {
						for (int h = 0; h < aSMB.size(); h++) {
							if (testTroid.get(y) == aSMB.get(h).getMyPointer()) {
								troidList.add(aSMB.get(h));
							}
						}// end button loop
					}// end pointer loop
					if (troidList.size() > 0) {
						Troid t = new Troid(troidList, "boxtrid");
						if (myIsHost.equals(FLAG_HOST)) {
							p1Troids.add(t);
						} else {
							p2Troids.add(t);
						}
						for (int a = 0; a < troidList.size(); a++) {
							SmartButton button = troidList.get(a);		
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
	 * Plus shape around centres 5, 6, 9 and 10; centre 5 needs 5, 4, 6, 1 and 9.
	 */
	private void crossTridCheck(ArrayList<SmartButton> aSMB) {
		ArrayList<Integer> intList = new ArrayList<Integer>();
		ArrayList<Integer> testTroid = new ArrayList<Integer>();
		ArrayList<SmartButton> troidList = new ArrayList<SmartButton>();

		for (int i = 0; i < aSMB.size(); i++) {
			intList.add(aSMB.get(i).getMyPointer());
		}
		for (int z = 0; z <= 15; z++) {
			int x1 = z;
			int x2 = x1 - 1;
			int x3 = x1 + 1;

			int y1 = x1 - 4;
			int z1 = x1 + 4;

			if (x1 == 5 || x1 == 6 || x1 == 9 || x1 == 10) {
				testTroid.add(x1);
				testTroid.add(x2);
				testTroid.add(x3);
				testTroid.add(y1);
				testTroid.add(z1);
				if (intList.containsAll(testTroid)) {
					for (int y = 0; y < testTroid.size(); y++) {
						for (int h = 0; h < aSMB.size(); h++) {
							if (testTroid.get(y) == aSMB.get(h).getMyPointer()) {
								troidList.add(aSMB.get(h));
							}
						}// end button loop
					}// end pointer loop
					if (troidList.size() > 0) {
						Troid t = new Troid(troidList, "crosstrid");
						if (myIsHost.equals(FLAG_HOST)) {
							p1Troids.add(t);
						} else {
							p2Troids.add(t);
						}
						for (int a = 0; a < troidList.size(); a++) {
							SmartButton button = troidList.get(a);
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
	 * Anchors 1, 2, 5, 6, 9 and 10 test a cell together with the three cells below-left, below and
	 * below-right; anchor 1 needs 1, 4, 5 and 6.
	 */
	private void upTridCheck(ArrayList<SmartButton> aSMB) {
		ArrayList<Integer> intList = new ArrayList<Integer>();
		ArrayList<Integer> testTroid = new ArrayList<Integer>();
		ArrayList<SmartButton> troidList = new ArrayList<SmartButton>();

		for (int i = 0; i < aSMB.size(); i++) {

			intList.add(aSMB.get(i).getMyPointer());
		}
		for (int z = 0; z <= 15; z++) {
			int x1 = z;

			int y2 = x1 + 4;
			int y1 = y2 - 1;
			int y3 = y2 + 1;

			if (x1 == 1 || x1 == 2 || x1 == 5 || x1 == 6 || x1 == 9 || x1 == 10) {
				testTroid.add(x1);
				testTroid.add(y3);
				testTroid.add(y1);
				testTroid.add(y2);
				if (intList.containsAll(testTroid)) {
					for (int y = 0; y < testTroid.size(); y++) {
						for (int h = 0; h < aSMB.size(); h++) {
							if (testTroid.get(y) == aSMB.get(h).getMyPointer()) {
								troidList.add(aSMB.get(h));
							}
						}// end button loop
					}// end pointer loop
					if (troidList.size() > 0) {
						Troid t = new Troid(troidList, "uptrid");
						if (myIsHost.equals(FLAG_HOST)) {
							p1Troids.add(t);
						} else {
							p2Troids.add(t);
						}
						for (int a = 0; a < troidList.size(); a++) {
							SmartButton button = troidList.get(a);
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
	 * Mirror of upTridCheck using the row above, with anchors 5, 6, 9, 10, 13 and 14; anchor 5
	 * needs 5, 0, 1 and 2.
	 */
	private void downTridCheck(ArrayList<SmartButton> aSMB) {
		ArrayList<Integer> intList = new ArrayList<Integer>();
		ArrayList<Integer> testTroid = new ArrayList<Integer>();
		ArrayList<SmartButton> troidList = new ArrayList<SmartButton>();
		for (int i = 0; i < aSMB.size(); i++) {
			intList.add(aSMB.get(i).getMyPointer());
		}
		for (int z = 0; z <= 15; z++) {
			int x1 = z;

			int y2 = x1 - 4;
			int y1 = y2 - 1;
			int y3 = y2 + 1;

			if (x1 == 5 || x1 == 6 || x1 == 9 || x1 == 10 || x1 == 14
					|| x1 == 13) {
				testTroid.add(x1);
				testTroid.add(y3);
				testTroid.add(y1);
				testTroid.add(y2);
				if (intList.containsAll(testTroid)) {
					for (int y = 0; y < testTroid.size(); y++) {
						for (int h = 0; h < aSMB.size(); h++) {
							if (testTroid.get(y) == aSMB.get(h).getMyPointer()) {
								troidList.add(aSMB.get(h));
							}
						}// end button loop
					}// end pointer loop
					if (troidList.size() > 0) {
						Troid t = new Troid(troidList, "bottomtrid");
						if (myIsHost.equals(FLAG_HOST)) {
							p1Troids.add(t);
						} else {
							p2Troids.add(t);
						}
						for (int a = 0; a < troidList.size(); a++) {
							SmartButton button = troidList.get(a);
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
	 * Anchors 0 to 2 and 4 to 6 test a vertical run of three plus the cell to the right of its
	 * middle; anchor 0 needs 0, 4, 8 and 5.
	 */
	private void sideTridRightCheck(ArrayList<SmartButton> aSMB) {
		ArrayList<Integer> intList = new ArrayList<Integer>();
		ArrayList<Integer> testTroid = new ArrayList<Integer>();
		ArrayList<SmartButton> troidList = new ArrayList<SmartButton>();
		for (int i = 0; i < aSMB.size(); i++) {
			intList.add(aSMB.get(i).getMyPointer());
		}
		for (int z = 0; z <= 15; z++) {
			int x1 = z;
			int y1 = x1 + 4;
			int y2 = y1 + 1;
			int z1 = y1 + 4;

			if (((x1 >= 0 && x1 <= 2) || (x1 >= 4 && x1 <= 6))) {
				testTroid.add(x1);
				testTroid.add(z1);
				testTroid.add(y1);
				testTroid.add(y2);
				if (intList.containsAll(testTroid)) {
					for (int y = 0; y < testTroid.size(); y++) {
						for (int h = 0; h < aSMB.size(); h++) {
							if (testTroid.get(y) == aSMB.get(h).getMyPointer()) {
								troidList.add(aSMB.get(h));
							}
						}// end button loop
					}// end pointer loop
					if (troidList.size() > 0) {
						Troid t = new Troid(troidList, "sidetridright");
						if (myIsHost.equals(FLAG_HOST)) {
							p1Troids.add(t);
						} else {
							p2Troids.add(t);
						}
						for (int a = 0; a < troidList.size(); a++) {
							SmartButton button = troidList.get(a);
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
	 * Mirror of sideTridRightCheck using the cell to the left of the middle, with anchors 1 to 7;
	 * anchor 1 needs 1, 5, 9 and 4.
	 */
	private void sideTridLeftCheck(ArrayList<SmartButton> aSMB) {
		ArrayList<Integer> intList = new ArrayList<Integer>();
		ArrayList<Integer> testTroid = new ArrayList<Integer>();
		ArrayList<SmartButton> troidList = new ArrayList<SmartButton>();
		for (int i = 0; i < aSMB.size(); i++) {
			intList.add(aSMB.get(i).getMyPointer());
		}
		for (int z = 0; z <= 15; z++) {
			int x1 = z;
			int y1 = x1 + 4;
			int y2 = y1 - 1;
			int z1 = y1 + 4;

			if (((x1 >= 1 && x1 <= 3) || (x1 >= 4 && x1 <= 7))) {
				testTroid.add(x1);
				testTroid.add(z1);
				testTroid.add(y1);
				testTroid.add(y2);
				if (intList.containsAll(testTroid)) {
					for (int y = 0; y < testTroid.size(); y++) {
						for (int h = 0; h < aSMB.size(); h++) {
							if (testTroid.get(y) == aSMB.get(h).getMyPointer()) {
								troidList.add(aSMB.get(h));
							}
						}// end button loop
					}// end pointer loop
					if (troidList.size() > 0) {
						Troid t = new Troid(troidList, "sidetridleft");
						if (myIsHost.equals(FLAG_HOST)) {
							p1Troids.add(t);
						} else {
							p2Troids.add(t);
						}
						for (int a = 0; a < troidList.size(); a++) {
							SmartButton button = troidList.get(a);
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
	 * 2 by 2 blocks whose top-left corners are 0 to 2, 4 to 6 and 8 to 10; anchor 5 needs 5, 6, 9
	 * and 10.
	 */
	private void squareChecker(ArrayList<SmartButton> aSMB) {
		ArrayList<Integer> intList = new ArrayList<Integer>();
		ArrayList<Integer> testTroid = new ArrayList<Integer>();
		ArrayList<SmartButton> troidList = new ArrayList<SmartButton>();
		for (int i = 0; i < aSMB.size(); i++) {
			intList.add(aSMB.get(i).getMyPointer());
		}
		for (int z = 0; z <= 15; z++) {
			int x1 = z;
			int x2 = x1 + 1;
	
			int y1 = x1 + 4;
			int y2 = x2 + 4;

			if (((x1 >= 0 && x1 <= 2) || (x1 >= 4 && x1 <= 6) || (x1 >= 8 && x1 <= 10))) {
				testTroid.add(x1);
				testTroid.add(x2);
				testTroid.add(y1);
				testTroid.add(y2);
				if (intList.containsAll(testTroid)) {
					for (int y = 0; y < testTroid.size(); y++) {
						for (int h = 0; h < aSMB.size(); h++) {
							if (testTroid.get(y) == aSMB.get(h).getMyPointer()) {
								troidList.add(aSMB.get(h));
							}
						}// end button loop
					}// end pointer loop
					if (troidList.size() > 0) {
						Troid t = new Troid(troidList, "squareid");

						if (myIsHost.equals(FLAG_HOST)) {
							p1Troids.add(t);
						} else {
							p2Troids.add(t);
						}

						for (int a = 0; a < troidList.size(); a++) {
							SmartButton button = troidList.get(a);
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
	 * Positions 0 to 6 of alsmb are the host's bands and 7 to 13 the joiner's. Each device cleans
	 * only its own, and only lists with more than one entry. A cell whose pointer appears in one
	 * of its shapes is removed. The local f here is the band list and hides the typeface field.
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
				if (f.size() > 1 && x <= 6) {
					for (int a = 0; a < p1Troids.size(); a++) {
						Troid aTroid = p1Troids.get(a);
						ArrayList<SmartButton> bSMB = aTroid.getmyButtons();
						for (int b = 0; b < bSMB.size(); b++) {
							for (int c = 0; c < f.size(); c++) {
								if (f.get(c).getMyPointer() == bSMB.get(b)
										.getMyPointer()) {
									f.remove(c);
								}

							}
						}
					}
				}
			} else {
				if (f.size() > 1 && x > 6) {

					for (int a = 0; a < p2Troids.size(); a++) {
						Troid aTroid = p2Troids.get(a);
						ArrayList<SmartButton> bSMB = aTroid.getmyButtons();
						for (int b = 0; b < bSMB.size(); b++) {
							for (int c = 0; c < f.size(); c++) {
								if (f.get(c).getMyPointer() == bSMB.get(b)
										.getMyPointer()) {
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
	 * Runs every shape check on one band list in a fixed order; purges between checks can take
	 * cells away from the checks that follow.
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
	 * Deals the remaining rules, newly shuffled, onto enabled cells in myButtons order, sizing
	 * text by length as in the first fill. Spare cells read "null", and disabled cells keep their
	 * P1 or P2 label.
	 */
	public void randomButtons() {
		Collections.shuffle(gameArrayList);
		ArrayList <String> newTitles= new ArrayList<String>();
		int num = 0;
		for (Button b : myButtons) {
			if (b.isEnabled() == true) {
				if (num <gameArrayList.size()) {
				b.setText(gameArrayList.get(num).getMyTitle());
				if (b.getText().toString().length() >= 20) {
					b.setTextSize(14);
				} else if (b.getText().toString().length() <= 10) {
					b.setTextSize(22);
				} else {
					b.setTextSize(18);
				}
				num++;
				} else {
					b.setText("null");
					num++;
				}
			}
		}
	}

	/**
	 * Builds the lost-connection dialog. Results opens the results screen with this device's shape
	 * counts, points and winCon, which is null if no result has been computed; Main Menu returns
	 * to the top menu.
	 */
	private void setDiscDiag() {
		LayoutInflater l5 = LayoutInflater.from(getActivity());
		pv4 = l5.inflate(R.layout.alert_dialog_simple, null);
		TextView tv5 = (TextView) pv4.findViewById(R.id.alert_dialog_simple_tv1);
		tv5.setText("Other Player Has Disconnected.");
		adb4 = new AlertDialog.Builder(getActivity());
		adb4.setView(pv4);
		adb4.setCancelable(false)
				.setPositiveButton("Results", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								
								if (myIsHost.equals(FLAG_HOST)) {
									Intent intent = new Intent(getActivity(),GameResultsListActivity.class);
									intent.putExtra("crossid", p1cross);
									intent.putExtra("boxid", p1box);
									intent.putExtra("Squarid", p1square);
									intent.putExtra("trid", p1trid);
									intent.putExtra("username",u.getMyName());
									String s = String.valueOf(p1cp);
									intent.putExtra("WINCON", winCon );
									// The points become an Integer extra by way of their decimal
									// text.
									intent.putExtra("tscore",Integer.valueOf(s));
									startActivity(intent);
									getActivity().finish();
								} else {
									Intent intent = new Intent(getActivity(),GameResultsListActivity.class);
									intent.putExtra("crossid", p2cross);
									intent.putExtra("boxid", p2box);
									intent.putExtra("Squarid", p2square);
									intent.putExtra("trid", p2trid);
									intent.putExtra("username",u.getMyName());
									String s = String.valueOf(p2cp);
									intent.putExtra("WINCON",winCon);
									intent.putExtra("tscore",Integer.valueOf(s));
									startActivity(intent);
									getActivity().finish();
								}
							}
						})
				.setNegativeButton("Main Menu", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								Intent intent =new Intent(getActivity(), TopMenuActivity.class);
								intent.putExtra("username", u.getMyName());
								getActivity().finish();
								
								startActivity(intent);
							
							}
						});

	}

	/**
	 * OK scores this side first and then confirms, so its FINALSCORE message goes out before the
	 * CONFIRMED response that makes the requester score. Cancel sends DECLINED.
	 */
	private void setEndDiag() {
		if (myIsHost.equals(FLAG_HOST)) {
			queryPlayer = p2Name;
		} else {
			queryPlayer = p1Name;
		}
		// Falls back to the text NULL when the peer's name never arrived.
		if (queryPlayer == null) {
			queryPlayer = "NULL";
		}
		LayoutInflater l6 = LayoutInflater.from(getActivity());
		promptView = l6.inflate(R.layout.alert_dialog_simple, null);
		TextView tv1 =  (TextView ) promptView.findViewById(R.id.alert_dialog_simple_tv1);
		tv1.setText(queryPlayer
				+ " Would Like To Call This Game. Is This Ok?");
		adb = new AlertDialog.Builder(getActivity());
		adb.setView(promptView);
		adb.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								proccessTroidArray();
								sendMessage(FLAG_QUERY + " " + "ENDGAMERESPONSE"
										+ " " + " " + "CONFIRMED" + " ");
							}
						})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								sendMessage(FLAG_QUERY + " " + "ENDGAMERESPONSE"
										+ " " + " " + "DECLINED" + " ");
							}
						});

	}

	
	/**
	 * Builds the network-error dialog, whose Continue button opens the login screen.
	 */
	private void setErrorConnect() {
		LayoutInflater c = LayoutInflater.from(getActivity());
		promptView3 = c.inflate(R.layout.alert_dialog_simple, null);
		TextView tva = (TextView) promptView3.findViewById(R.id.alert_dialog_simple_tv1);

		tva.setText("It Appears your Device is Having trouble connecting to the network. \n Please Press Continue to log Into Offline Mode ");
		tva.setTypeface(f);
		adb5 = new AlertDialog.Builder(getActivity());
		adb5.setView(promptView3);
		View va = c.inflate(R.layout.alert_title_layout, null);
		TextView tvb = (TextView) va.findViewById(R.id.alert_title_tv1);
		tvb.setText("Error Connecting");
		tvb.setTypeface(f);
		adb5.setCustomTitle(va);
		adb5.setTitle("Connection Error");
		adb5.setCancelable(false).setPositiveButton("Continue", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int id) {
								Intent intent = new Intent(getActivity(),LoginScreenActivity.class);
								startActivity(intent);
							}
						});
	}
	
	/**
	 * Builds two dialogs: adb2 carries the declined text naming queryPlayer, and adb3 is the
	 * game-over dialog that pollFinish shows. adb3's OK opens the results screen with the same
	 * extras as setDiscDiag.
	 */
	private void setAlertDialog() {
		LayoutInflater l2 = LayoutInflater.from(getActivity());
		pv2 = l2.inflate(R.layout.alert_dialog_simple, null);
		TextView tv2 = (TextView) pv2.findViewById(R.id.alert_dialog_simple_tv1);
		tv2.setText("Player " + queryPlayer + " Has Declined Your Request To Finish This Game");
		adb2 = new AlertDialog.Builder(getActivity());
		adb2.setView(pv2);
		
		
		adb2.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int id) {
							}
						})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
								
							}
						});

		LayoutInflater l3 = LayoutInflater.from(getActivity());
		pv3 = l3.inflate(R.layout.alert_dialog_simple, null);
		TextView tv3 = (TextView) pv3.findViewById(R.id.alert_dialog_simple_tv1);
		if (winCon.equals("WIN")) {
			tv3.setText("You Win!  Press Ok to Continue.");
		} else 
		{
			tv3.setText("You Lose. Press Ok to Continue.");
		}		
		adb3 = new AlertDialog.Builder(getActivity());
		adb3.setView(pv3);
		adb3.setTitle("Game Over");
		adb3.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int id) {
								if (myIsHost.equals(FLAG_HOST)) {
									Intent intent = new Intent(getActivity(),GameResultsListActivity.class);
									intent.putExtra("crossid", p1cross);
									intent.putExtra("boxid", p1box);
									intent.putExtra("Squarid", p1square);
									intent.putExtra("trid", p1trid);
									intent.putExtra("username",u.getMyName());
									String s = String.valueOf(p1cp);
									intent.putExtra("WINCON", winCon );
									intent.putExtra("tscore",Integer.valueOf(s));
									startActivity(intent);
									getActivity().finish();
								} else {
									Intent intent = new Intent(getActivity(),GameResultsListActivity.class);
									intent.putExtra("crossid", p2cross);
									intent.putExtra("boxid", p2box);
									intent.putExtra("Squarid", p2square);
									intent.putExtra("trid", p2trid);
									intent.putExtra("username",u.getMyName());
									String s = String.valueOf(p2cp);
									intent.putExtra("WINCON",winCon);
									intent.putExtra("tscore",Integer.valueOf(s));
									startActivity(intent);
									getActivity().finish();
								}
							}
						})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();

							}
						});
	}

	/**
	 * Recolours every enabled cell whose current title names a rule. If RuleDB has no
	 * rule by that name, it falls back to a trimmed title match in gameArrayList.
	 */
	private void setTheButtons() {

		// Only enabled cells are recoloured; claimed cells keep the filled look from setFilledBC.
		for (Button b : cloneList) {
			if (b.isEnabled() == true) {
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
	static View pv4;

	
	static View pv2;
	static View pv3;
	
	
	
	static View promptView;

	private View promptView3;

	
	/**
	 * Passes the message straight to sendMessage, so it is dropped with a toast when not
	 * connected.
	 */
	public void sendStats(String message) {
		sendMessage(message);
	}
	

	
	/**
	 * Fetches the game title for myGameId when the joiner lacks it locally, stores it, then chains
	 * fetchOnlineList.
	 */
	class getAGTitle extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A non-cancellable progress dialog covers the board until onPostExecute dismisses it.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Fetching Game Information, Please Wait..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting Products JSON
		 * */
		@Override
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The title is looked up by the game id the host sent in its Connection message.
			params.add(new BasicNameValuePair("gtitle_id", myGameId));
			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(url_user_getagtitle,
					"POST", params);
			// A missing reply or one shorter than three characters counts as a connection error; t
			// then stays null and onPostExecute takes its error branch.
			if (json == null || json.toString().length() < 3) {
			 connecterror = true;
			} else {
		
			try {
				// Checking for SUCCESS TAG
			
				success = json.getInt(TAG_SUCCESS);

				// Only the first product is read; its numeric fields arrive as strings and are
				// converted with Integer.valueOf.
				if (success == 1) {
					// products found
					// Getting Array of Products
					JSONArray rarray = new JSONArray();
					rarray = json.getJSONArray("products");
					if (rarray.length() >=1 && rarray != null && rarray.length() >=1 ) {
					JSONObject c = rarray.getJSONObject(0);
						t = new GTitle();
						// Storing each json item in variable
						String gtitleid = c.getString(TAG_GTITLEUID);
						String gtitlename = c.getString(TAG_GTITLENAME);
						String gtitleusername = c.getString(TAG_USER);
						String gtitleruleno = c.getString(TAG_RULENO);
						String gtitlemedtype = c.getString(TAG_MEDTYPE);
						String gtitleofficial = c.getString("isofficial");
						t.setMyID(UUID.fromString(gtitleid));
						t.setMyTitle(gtitlename);
						t.setMyUser(gtitleusername);
						t.setMyRuleNo(Integer.valueOf(gtitleruleno));
						t.setMyMedType(Integer.valueOf(gtitlemedtype));
						t.setIsOfficial(Integer.valueOf(gtitleofficial));
					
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
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all products
			pDialog.dismiss();

			// A success code of 86, or a reply without a title, shows the offline-mode dialog. Any
			// other value goes on to store the title and fetch the rules.
			if (success == 86 || t == null) {
				setErrorConnect();
				adb5.show();
			} else {
				// The title is stored only when storage has none with this id, and the list is
				// saved.
				if (GTitleDB.get(getActivity()).getTitleById(t.getMyID()) == null) {
					// game title not in database, add it!
					GTitleDB.get(getActivity());
					GTitleDB.addGTitle(t);
					GTitleDB.get(getActivity()).saveList();
				}
				new fetchOnlineList().execute();
			}
		}

	}

	/**
	 * Downloads the rules that reference the fetched title's id, stores them if the game has none
	 * yet, and builds the joiner's board from them.
	 */
	class fetchOnlineList extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			// This dialog replaces the reference in pDialog, and this task's onPostExecute
			// dismisses it.
			super.onPreExecute();
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Fetching Titles, Please Wait..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting Products JSON
		 * */
		@Override
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Depends on getAGTitle having set t, which is why this task starts only from its
			// success branch.
			params.add(new BasicNameValuePair("rule_refid", t.getMyID().toString()));
			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(URL_GET_RULELIST, "POST",
					params);
			try {
				// Checking for SUCCESS TAG
				success = json.getInt(TAG_SUCCESS);

				// Each product becomes a Rule appended to ruleArray; numeric fields are converted
				// with Integer.valueOf.
				if (success == 1) {
					// products found
					// Getting Array of Products
					JSONArray rarray = new JSONArray();
					rarray = json.getJSONArray("products");

					// looping through All Products
					for (int i = 0; i < rarray.length(); i++) {
						JSONObject c = rarray.getJSONObject(i);

						// Storing each json item in variable
						String ruid = c.getString(TAG_UID);
						String rname = c.getString(TAG_NAME);
						String rdetail = c.getString(TAG_DETAIL);
						String rrefid = c.getString(TAG_REFID);
						String ruser = c.getString(TAG_RUSER);
						String rmedtype = c.getString(TAG_RMEDTYPE);
						String rfrequency = c.getString(TAG_FREQUENCY);
						String rofficial = c.getString("rules_official");
						Rule r = new Rule(rrefid);

						r.setMyID(UUID.fromString(ruid));
						r.setMyTitle(rname);
						r.setMyRefId(rrefid);
						r.setMyDetail(rdetail);
						r.setMyUser(ruser);
						r.setMyMedType(Integer.valueOf(rmedtype));
						r.setMyFreq(Integer.valueOf(rfrequency));
						r.setIsOfficial(Integer.valueOf(rofficial));
						ruleArray.add(r);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all products
			pDialog.dismiss();

			if (success == 86) {
				setErrorConnect();
				adb5.show();
			} else {
				// Rules are stored only when none exist for this game, so a repeat download adds
				// no duplicates; the list is saved either way.
				if (RuleDB.get(getActivity()).getRuleList(
						UUID.fromString(myGameId)).size() == 0) {
					for (int x = 0; x < ruleArray.size(); x++) {
						Rule r = ruleArray.get(x);
						RuleDB.get(getActivity());
						RuleDB.addRule(r);
					}
				}
				RuleDB.get(getActivity()).saveList();
				// gameArrayList is now ruleArray itself, shuffled, and claims remove from both.
				gameArrayList = ruleArray;
				Collections.shuffle(gameArrayList);
				int num = 0;
				TableLayout tableLayout = (TableLayout) v
						.findViewById(R.id.fragment_remote_control_tableLayout);
				//
				// Fill Table
				for (int i = 0; i < tableLayout.getChildCount() - 2; i++) {
					TableRow row = (TableRow) tableLayout.getChildAt(i);
					//
					for (int j = 0; j < row.getChildCount(); j++) {
						Button button = (Button) row.getChildAt(j);

						if (num > gameArrayList.size() - 1) {
							button.setText("null!");
						} else {
							button.setText(gameArrayList.get(num).getMyTitle());
						}
						// BUTTON TEXT HANDLING
						if (button.getText().toString().length() >= 20) {
							button.setTextSize(14);
						} else if (button.getText().toString().length() <= 10) {
							button.setTextSize(22);
						} else {
							button.setTextSize(18);
						}
						//
						button.setBackgroundResource(R.drawable.button_shadowed_black);
						myButtons.add(button);
						cloneList.add(button);
						num++;
					}
				}
				// If waitEnable already ran enableButtons while the board was still empty, the new
				// cells are enabled and coloured now.
				if (boardEnabled) {
					enableButtons();
				}
			}
		}
	}

}
