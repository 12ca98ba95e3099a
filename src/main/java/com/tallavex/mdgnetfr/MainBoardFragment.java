/*
 * Runs one game board: rule titles are dealt onto a grid of buttons, and holding a button for more
 * than a second starts a point counter and marks that rule used when the finger lifts. On creation
 * the fragment either starts a new game from the launching intent or rebuilds the board, points
 * and found shapes from the stored SaveState, then filters and shuffles the rule pool before
 * onCreateView deals or restores the buttons. Each used button goes into a frequency bucket, and
 * the shape checks look for box, cross, square and T patterns of grid indexes inside that bucket,
 * each found shape adding fixed bonus points to the display. After every counted press the unused
 * buttons are re-dealt and recoloured and the whole board is written back through updateSS. The
 * home action sends the score and shape counts to the results screen and clears the save.
 */
package com.tallavex.mdgnetfr;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.UUID;

/**
 * Several fields are static, namely mySaveState, soundOff, pointsAtPress and bClick, so one value
 * is shared by every instance of the fragment, and the static pressedBack works only through
 * these. Everything else lives per instance and is filled in onCreate and then onCreateView, in
 * that order, before any touch can arrive.
 */
public class MainBoardFragment extends Fragment{


    /**
     * Holds the animation that plays while points are counting; ContextTimer.onFinish shows and
     * starts it, and both PointTimer.onFinish and a button release hide and stop it.
     */
    ImageView drinkView;
    AnimationDrawable anim;
    private static final String TAG = "deboog";
    /**
     * Selects the layout in onCreateView and the grid arithmetic of every shape check: from the
     * row offsets those checks add, 0 is read as two buttons per row, 1 as three and 2 as four. It
     * comes from the intent on a new game and from the save on a restore.
     */
    private int boardSize;
    /**
     * Static copy of the user's sound setting, taken in onCreate, so the static pressedBack can
     * test it without a user object; the other methods read user.isSoundOff() directly.
     */
    private static boolean soundOff;
    GTitle gameTitle;
    User user;
    /**
     * Pool of rules that can still be dealt: loaded in onCreate, stripped of preferenced-out and
     * foreign unofficial rules, shuffled, and shrunk by one rule on each counted press. Title
     * lookups on touch search only this list.
     */
    ArrayList<Rule> gameArrayList;
    /**
     * Buttons still in play. A counted press removes its button here, so randomButtons and
     * setTheButtons only ever rewrite and recolour unused buttons.
     */
    ArrayList<Button> myButtons;
    /**
     * Rules used in this session, added in the same step that takes them out of the pool.
     */
    ArrayList<Rule> removeList;
    /**
     * Per-button lists kept for the save: boardList holds a rule ID or a literal label for each
     * button and stateList its tag value, both in cloneList order, while troidList holds shape
     * names.
     */
    ArrayList<String> stateList;
    ArrayList<String> boardList;
    ArrayList<String> troidList;
    /**
     * Static so pressedBack can drop it without an instance. It is reassigned from SSDB in
     * onCreate and onCreateView whenever a stored state exists, and updateSS writes it back after
     * each counted press.
     */
    static SaveState mySaveState;


    /**
     * Shows the points, the running counter during a hold, and the game title.
     */
    private TextView mWorkingTextView;
    /**
     * Shows the detail text of the rule under the finger, or a fallback text when no pool rule
     * matches the button.
     */
    private TextView mSelTextView;
    static final String KEY_BOARDSIZE = "boardsize";
    static final String KEY_GAMEID = "gameid";


    UUID gameID;


    /**
     * Counts points during a hold: five seconds of ticks every 84 ms, each adding one point, so a
     * hold that runs the timer out adds roughly 60 points. Only ContextTimer.onFinish starts it,
     * and every release cancels it.
     */
    PointTimer pointTimer;
    /**
     * Value of currentPoints when the finger went down. Release compares against it: if no
     * PointTimer tick happened in between, the two are equal and the press is not counted as a
     * use.
     */
    static long pointsAtPress = 0;
    /**
     * Button click sound. Each touch stops, releases and recreates it before starting, so a new
     * press plays the sound from the beginning.
     */
    MediaPlayer click;
    /**
     * Static so the static pressedBack can play it; its completion listener recreates it so it can
     * be played again.
     */
    static MediaPlayer bClick;
    /**
     * Sound for a found shape. Every shape check stops, releases and recreates it from
     * R.raw.troiding right before starting it, so whatever player its completion listener leaves
     * behind is replaced first.
     */
    MediaPlayer troiding;

    /**
     * Looping sound during a hold. Its completion listener releases it without making a new one,
     * so ContextTimer.onFinish creates a fresh player before every start.
     */
    MediaPlayer tick;

    int i;

    /**
     * One-second delay between touch-down and the start of counting; its ticks do nothing and only
     * its finish matters.
     */
    ContextTimer contextTimer;

    /**
     * Every board button in layout order, never shrunk. A button's index here is its grid
     * position, which SmartButton stores and the shape checks do their arithmetic on, and the save
     * lists are built in this same order.
     */
    ArrayList<Button> cloneList;

    /**
     * cloneList indexes of the buttons pressed in this session, in press order.
     */
    ArrayList<Integer> pressedIndexes = new ArrayList<>();
    /**
     * SmartButton for each counted press in this session.
     */
    ArrayList<SmartButton> myPressedList = new ArrayList<SmartButton>();

    // Pressed buttons grouped by the frequency band of their rule
    ArrayList<SmartButton> frequencyBucket1 = new ArrayList<SmartButton>();
    ArrayList<SmartButton> frequencyBucket2 = new ArrayList<SmartButton>();
    ArrayList<SmartButton> frequencyBucket3 = new ArrayList<SmartButton>();
    ArrayList<SmartButton> frequencyBucket4 = new ArrayList<SmartButton>();
    ArrayList<SmartButton> frequencyBucket5 = new ArrayList<SmartButton>();
    ArrayList<SmartButton> frequencyBucket6 = new ArrayList<SmartButton>();
    ArrayList<SmartButton> frequencyBucket7 = new ArrayList<SmartButton>();

    /**
     * Points earned by holding, without shape points. Shape points are added on top only for
     * display, through proccessTroidPoints, and never stored in this field.
     */
    private long currentPoints = 0;
    /**
     * Digit-width bounds refreshed from currentPoints through getMaxInt and getMinInt on each
     * press and each tick.
     */
    int maxPoints = 0, minPoints = 0;

    ArrayList<Integer> tagRing = new ArrayList<Integer>();

    /**
     * String form of the rule IDs used so far. It is loaded from the save on restore, grows on
     * each counted press, and updateSS stores a copy of it as the used rules.
     */
    ArrayList<String> delList = new ArrayList<>();

    /**
     * The user's rule preferences for this game; any pool rule whose ID matches one is dropped in
     * onCreate.
     */
    ArrayList<RulePref> rpList;
    /**
     * Shape tallies, reset and recounted from playerTroids by proccessTroidArray and
     * proccessTroidPoints; the home action sends boxnum, crossnum, squarenum and tridnum to the
     * results screen.
     */
    private int boxnum, crossnum, squarenum, tridnum, pbox, pcross;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no stored save state a new game is set up from the launching intent; otherwise the
        // board is restored and the intent extras are not read. onCreateView asks SSDB again for
        // the same decision, so both methods take the same branch as long as the stored state does
        // not change in between.
        if(SSDB.get(getActivity()).getSaveState() == null){
            gameID = (UUID) getActivity().getIntent().getSerializableExtra("gameid");
            gameTitle = GTitleDB.get(getActivity()).getTitleById(gameID);

            // The intent has to carry gameid, username and boardsize; boardsize is cast to Integer
            // and unboxed, so a missing value throws.
            String s = (String) getActivity().getIntent().getSerializableExtra("username");
            user = UserDB.get(getActivity()).getThisUser(s);
            boardSize = (Integer) getActivity().getIntent().getSerializableExtra("boardsize");

            // Must run after gameTitle and user are set above, since it copies the user's name and
            // the title ID into the new state.
            initNewSaveState();
        } else {
            mySaveState = SSDB.get(getActivity()).getSaveState();
            // Sets boardSize, currentPoints, gameID and user from the save and rebuilds
            // playerTroids from the saved shape names.
            initSaveState();
        }


        // Runs on both paths; on a restore this is where gameTitle is first looked up, from the
        // gameID that initSaveState read back.
        gameTitle = GTitleDB.get(getActivity()).getTitleById(gameID);

        // user must be non-null here, whether it was looked up from the intent's name or from the
        // save.
        soundOff = user.isSoundOff();

        // Both timers are made once here and reused for every press; each release cancels them.
        pointTimer = new PointTimer(5000, 84);
        contextTimer = new ContextTimer(1000, 100);

        removeList = new ArrayList<>();

        // Full rule list for the game, filtered and shuffled below before anything is dealt.
        gameArrayList = RuleDB.get(getActivity()).getRuleList(gameID);

        rpList = new ArrayList<>();
        // The list created on the line above is replaced at once by the stored preferences for
        // this user and game.
        rpList = RulePrefDB.get(getActivity()).getPrefList(user.getMyName(), gameTitle.getMyID().toString());


        troiding = MediaPlayer.create(getActivity(), R.raw.troiding);
        troiding.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // When the shape sound ends it is reset and released, and the field gets a player
                // built from R.raw.click; every shape check replaces that player before starting
                // it again.
                troiding.reset();
                troiding.release();
                troiding = MediaPlayer.create(getActivity(), R.raw.click);
            }
        });

        click = MediaPlayer.create(getActivity(), R.raw.click);
        click.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Rebuilds the click player after it finishes, so the field holds a usable player
                // between touches.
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
                // getActivity() returns null once the fragment is detached, which can happen
                // before the back sound ends; then no new player is made.
                if (getActivity() != null)
                    bClick = MediaPlayer.create(getActivity(), R.raw.backlclick);
            }
        });
        tick = MediaPlayer.create(getActivity(), R.raw.downthehatch);
        tick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Released without a replacement; ContextTimer.onFinish builds a new tick player
                // before each start, and while that player loops this listener does not run.
                tick.reset();
                tick.release();

            }
        });

        // Drop rules the user has preferenced out, and non-official rules made by other users
        if(rpList.size() > 0){
            // With preferences present, each pass also removes unofficial rules by other users, so
            // that filter runs inside the preference loop.
            for(int i = 0; i < rpList.size(); i++){
                for(int g = 0; g < gameArrayList.size(); g++){
                    String a = rpList.get(i).getMyRuleID();
                    String b = gameArrayList.get(g).getMyID().toString();
                    if(a.equals(b)){
                        // Stepping g back keeps the rule that has shifted into slot g from being
                        // skipped.
                        gameArrayList.remove(g);
                        g--;
                    } else {
                        String a1 = gameArrayList.get(g).getMyUser();
                        String b1 = user.getMyName();
                        Rule r = gameArrayList.get(g);
                        // isOfficial below 3 counts as unofficial; such a rule survives only when
                        // its creator name equals the current user's name.
                        if(r.getIsOfficial() < 3){
                            if(!a1.equals(b1)){
                                gameArrayList.remove(r);
                                g--;
                            }
                        }
                    }
                }
            }
        } else {
            // Without preferences the removal loop does not step back after a removal, so it can
            // pass over the rule that slides into the freed slot; the surrounding while repeats
            // full passes until checkList finds no unofficial rule by another user.
            while(!checkList(gameArrayList)){
                for(int g = 0; g < gameArrayList.size(); g++){
                    String a1 = gameArrayList.get(g).getMyUser();
                    String b1 = user.getMyName();
                    Rule r = gameArrayList.get(g);
                    if(r.getIsOfficial() < 3){
                        if(!a1.equals(b1)){
                            gameArrayList.remove(r);
                        }
                    }
                }
            }
        }

        myButtons = new ArrayList<>();
        cloneList = new ArrayList<>();
        // Shuffled so a new board deals titles in random order; randomButtons reshuffles again
        // after every use.
        Collections.shuffle(gameArrayList);

        // The action-bar title tells the player that the home action ends the game.
        getActivity().setTitle("Click To Finish");

    }


    /**
     * True when no rule in r is both unofficial (isOfficial below 3) and made by someone other
     * than the current user; an empty list gives true. It reads the user field, so user must be
     * set before it is called.
     */
    public boolean checkList(ArrayList<Rule> r){
        boolean b = true;
        for(int h = 0; h < r.size(); h++){
            Rule a = r.get(h);
            if((a.getIsOfficial() < 3) && (!a.getMyUser().equals(user.getMyName()))){
                b = false;
            }
        }
        return b;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = null;
        // The same typeface is applied to both text views and to every board button.
        Typeface f = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");

        // boardSize 0, 1 and 2 pick the two-row, standard and four-row layouts; no other value
        // inflates a view.
        if (boardSize == 0){
            v = inflater.inflate(R.layout.activity_main_board_fragment_two_row, container, false);
        }
        if (boardSize == 1){
            v = inflater.inflate(R.layout.activity_main_board_fragment, container, false);
        }
        if(boardSize == 2) {
            v = inflater.inflate(R.layout.activity_main_board_fragment_four_row, container, false);
        }

        // The action bar's up arrow is the home item that onOptionsItemSelected treats as
        // finishing the game.
        setHasOptionsMenu(true);
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        drinkView = (ImageView) v.findViewById(R.id.gb_drinkiv);
        // The image's drawable must be an AnimationDrawable, or this cast throws.
        anim = (AnimationDrawable) drinkView.getDrawable();
        drinkView.setVisibility(View.INVISIBLE);

        mSelTextView = (TextView) v.findViewById(R.id.fragment_remote_control_selectedTextView);
        mSelTextView.setTypeface(f);
        mWorkingTextView = (TextView) v.findViewById(R.id.fragment_remote_control_workingTextView);
        mWorkingTextView.setTypeface(f);


        // mySaveState is static and pressedBack can null it, so it is read from SSDB again here
        // whenever a stored state exists.
        if(SSDB.get(getActivity()).getSaveState() != null){
            mySaveState = SSDB.get(getActivity()).getSaveState();
        }
        // New board: each button takes the next pool title in order, and the lists built from the
        // buttons are then saved through initNewBoard.
        if(SSDB.get(getActivity()).getSaveState() == null){
            if(boardSize == 0){
                TableLayout tableLayout = (TableLayout) v.findViewById(R.id.fragment_remote_control_tableLayout);
                int num = 0;
                // The table's last two children are skipped; only the children before them are
                // read as rows, and each child of those rows is cast to Button.
                for (int i = 0; i < tableLayout.getChildCount() -2; i++) {
                    TableRow row = (TableRow) tableLayout.getChildAt(i);
                    for(int j = 0; j < row.getChildCount(); j++){
                        Button tmp = (Button) row.getChildAt(j);
                        tmp.setMaxHeight(tmp.getHeight());
                        tmp.setTypeface(f);
                        // When the pool has fewer rules than the board has buttons, the surplus
                        // buttons show "null!". Example: with 10 rules on a 12-button board, the
                        // buttons at index 10 and 11 get that text.
                        if(num > gameArrayList.size() -1){
                            tmp.setText("null!");
                        } else {
                            tmp.setText(gameArrayList.get(num).getMyTitle().trim());
                        }
                        tmp.setOnTouchListener(bingoToucher);
                        // Every button goes into both lists; cloneList keeps it for good as its
                        // grid position, myButtons only until it is used.
                        myButtons.add(tmp);
                        cloneList.add(tmp);
                        num++;
                    }
                }
            }
            if(boardSize == 2){
                TableLayout tableLayout = (TableLayout) v.findViewById(R.id.fragment_remote_control_tableLayout);
                int num = 0;
                for (int i = 0; i < tableLayout.getChildCount() -2; i++) {
                    TableRow row = (TableRow) tableLayout.getChildAt(i);
                    for(int j = 0; j < row.getChildCount(); j++){
                        Button tmp = (Button) row.getChildAt(j);
                        tmp.setTypeface(f);
                        tmp.setMaxHeight(tmp.getHeight());
                        if(num > gameArrayList.size() -1){
                            tmp.setText("null!");
                        } else {
                            tmp.setText(gameArrayList.get(num).getMyTitle().trim());
                        }
                        myButtons.add(tmp);
                        cloneList.add(tmp);
                        tmp.setOnTouchListener(bingoToucher);
                        num++;
                    }
                }
            }
            if(boardSize == 1){
                TableLayout tableLayout = (TableLayout) v.findViewById(R.id.fragment_remote_control_tableLayout);
                int num = 0;
                for (int i = 0; i < tableLayout.getChildCount() -2; i++) {
                    TableRow row = (TableRow) tableLayout.getChildAt(i);
                    for (int j = 0; j < row.getChildCount(); j++) {
                        Button tmp = (Button) row.getChildAt(j);
                        tmp.setTypeface(f);
                        tmp.setMaxHeight(tmp.getHeight());
                        if(num > gameArrayList.size()-1){
                            tmp.setText("null!");
                        } else {
                            tmp.setText(gameArrayList.get(num).getMyTitle().trim());
                        }
                        myButtons.add(tmp);
                        cloneList.add(tmp);
                        tmp.setOnTouchListener(bingoToucher);
                        num++;
                    }
                }
            }
            // setTheButtons colours and tags every button first, because initNewBoard then saves
            // each button's tag as its state.
            setTheButtons();
            initNewBoard();
        }else {
            // Restore: the saved lists are read by button position, so they must hold one entry
            // for every button in the layout, in the same order cloneList is filled.
            mySaveState = SSDB.get(getActivity()).getSaveState();
            boardList = mySaveState.getsRuleIDs();
            stateList = mySaveState.getsStateList();

            delList = mySaveState.getsUsedRules();

            // Only the stored hold points are shown at first; shape points join the display on the
            // next release.
            mWorkingTextView.setText("Points \n" + String.valueOf(mySaveState.getsPoints()) + "\n" + gameTitle.getMyTitle() + " Drinking Game");

            for (int d =0; d < boardList.size();d++){
            }

            if(boardSize == 0){
                TableLayout tableLayout = (TableLayout) v.findViewById(R.id.fragment_remote_control_tableLayout);
                int num = 0;
                for (int i = 0; i < tableLayout.getChildCount() -2; i++) {
                    TableRow row = (TableRow) tableLayout.getChildAt(i);
                    for(int j = 0; j < row.getChildCount(); j++){
                        Button tmp = (Button) row.getChildAt(j);
                        tmp.setMaxHeight(tmp.getHeight());
                        tmp.setTypeface(f);


                        String s = boardList.get(num);
                        try{
                            // A saved entry that parses as a UUID is a rule ID; anything else,
                            // such as a shape's point label like "500" or the "null!" filler,
                            // throws and goes to the catch block.
                            UUID u = UUID.fromString(s);
                            int x = Integer.valueOf(stateList.get(num));
                            // The title shown is the rule's current title from RuleDB, not a saved
                            // copy.
                            Rule r = RuleDB.getRule(u);
                            String n = r.getMyTitle();
                            tmp.setText(n);
                            // States above 20 are the filled tags 21 to 27 that setFilledBC gives
                            // a used button; such a button is shown filled, disabled and put back
                            // into its frequency bucket.
                            if(x > 20){
                                setColorState(tmp, Integer.valueOf(stateList.get(num)));
                                cloneList.add(tmp);
                                tmp.setText(n);
                                tmp.setEnabled(false);
                                // cloneList.add has already run, so processPressedTroid finds the
                                // button's index; called before it, indexOf would give -1.
                                processPressedTroid(tmp, r);
                            } else {
                                tmp.setText(n);
                                setColorState(tmp, Integer.valueOf(stateList.get(num)));
                                cloneList.add(tmp);
                                // Only buttons whose state is 20 or less go back into myButtons
                                // and stay playable.
                                myButtons.add(tmp);
                            }
                        } catch (Exception e){
                            // Buttons whose saved entry is not a rule ID keep that text and stay
                            // disabled; a button relabelled by a shape lands here, so it is not
                            // put back into any bucket.
                            tmp.setText(s);
                            setColorState(tmp, Integer.valueOf(stateList.get(num)));
                            tmp.setEnabled(false);
                            cloneList.add(tmp);
                        }
                        // Every button gets the listener, but Android passes touch events to an
                        // OnTouchListener only while the view is enabled, so the disabled ones
                        // never reach it.
                        tmp.setOnTouchListener(bingoToucher);
                        num++;
                    }
                }
            }

            // Same restore steps as above, for the four-row layout.
            if(boardSize == 2){
                TableLayout tableLayout = (TableLayout) v.findViewById(R.id.fragment_remote_control_tableLayout);
                int num = 0;
                for (int i = 0; i < tableLayout.getChildCount() -2; i++) {
                    TableRow row = (TableRow) tableLayout.getChildAt(i);
                    for(int j = 0; j < row.getChildCount(); j++){
                        Button tmp = (Button) row.getChildAt(j);
                        tmp.setMaxHeight(tmp.getHeight());
                        tmp.setTypeface(f);

                        String s = boardList.get(num);
                        try{
                            UUID u = UUID.fromString(s);
                            int x = Integer.valueOf(stateList.get(num));
                            Rule r = RuleDB.getRule(u);
                            String n = r.getMyTitle();
                            tmp.setText(n);
                            if(x > 20){
                                setColorState(tmp, Integer.valueOf(stateList.get(num)));
                                cloneList.add(tmp);
                                tmp.setText(n);
                                tmp.setEnabled(false);
                                processPressedTroid(tmp, r);

                            } else {
                                tmp.setText(n);
                                setColorState(tmp, Integer.valueOf(stateList.get(num)));
                                cloneList.add(tmp);
                                myButtons.add(tmp);
                            }
                        } catch (Exception e){
                            tmp.setText(s);
                            setColorState(tmp, Integer.valueOf(stateList.get(num)));
                            tmp.setEnabled(false);
                            cloneList.add(tmp);

                        }
                        tmp.setOnTouchListener(bingoToucher);
                        num++;
                    }
                }

            }
            // Same restore steps again, for the standard layout.
            if(boardSize == 1){
                TableLayout tableLayout = (TableLayout) v.findViewById(R.id.fragment_remote_control_tableLayout);
                int num = 0;
                for (int i = 0; i < tableLayout.getChildCount() -2; i++) {
                    TableRow row = (TableRow) tableLayout.getChildAt(i);
                    for (int j = 0; j < row.getChildCount(); j++) {
                        Button tmp = (Button) row.getChildAt(j);
                        tmp.setMaxHeight(tmp.getHeight());
                        tmp.setTypeface(f);
                        String s = boardList.get(num);
                        try{
                            UUID u = UUID.fromString(s);
                            int x = Integer.valueOf(stateList.get(num));
                            Rule r = RuleDB.getRule(u);
                            String n = r.getMyTitle();
                            tmp.setText(n);
                            if(x > 20){
                                setColorState(tmp, Integer.valueOf(stateList.get(num)));
                                cloneList.add(tmp);
                                tmp.setText(n);
                                tmp.setEnabled(false);
                                processPressedTroid(tmp, r);
                            } else {
                                tmp.setText(n);
                                setColorState(tmp, Integer.valueOf(stateList.get(num)));
                                cloneList.add(tmp);
                                myButtons.add(tmp);

                            }
                        } catch (Exception e){
                            tmp.setText(s);
                            setColorState(tmp, Integer.valueOf(stateList.get(num)));
                            tmp.setEnabled(false);
                            cloneList.add(tmp);

                        }
                        tmp.setOnTouchListener(bingoToucher);
                        num++;
                    }
                }
            }
            // Remove already used rules from the pool
            for(int i = 0; i < delList.size(); i++){
                for(int g = 0; g < gameArrayList.size(); g++){
                    try{
                        // Entries that are not valid UUIDs throw in fromString and are passed over
                        // by the empty catch.
                        if(gameArrayList.get(g).getMyID().equals(UUID.fromString(delList.get(i)))){
                            if(delList.size() > 0){
                                gameArrayList.remove(g);
                            }
                        }
                    }catch(Exception e){

                    }
                }
            }
        }
        // The inflated layout is returned with every button labelled, coloured and wired to
        // bingoToucher.
        return v;
    }


    /**
     * Shapes found so far. On a restore it starts with the saved names, and each shape check that
     * finds a match appends to it.
     */
    ArrayList<Troid> playerTroids = new ArrayList<>();
    /**
     * Drops the static save state and plays the back sound unless sound is off. It touches only
     * static fields, so it can run without a fragment instance.
     */
    public static void pressedBack(){
        mySaveState = null;
        if(!soundOff){
            bClick.start();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Home ends the game: shape counts are refreshed, the score and counts go to the results
        // screen, and the stored save is cleared so the next start is a new game.
        if (item.getItemId() == android.R.id.home) {
            Intent e = new Intent(getActivity(), GameResultsListActivity.class);

            // Must run before the extras are filled, since it recounts crossnum, boxnum, squarenum
            // and tridnum from playerTroids.
            proccessTroidArray();

            if (!user.isSoundOff()){
                click.stop();
                click.release();
                click = MediaPlayer.create(getActivity(), R.raw.click);
                click.start();
            }

            // The results screen gets the game ID, each shape count, the user's name, and tscore.
            e.putExtra("RPNUM", gameTitle.getMyID().toString());
            e.putExtra("crossid", crossnum);
            e.putExtra("boxid", boxnum);
            e.putExtra("Squarid", squarenum);
            e.putExtra("trid", tridnum);
            e.putExtra("username", user.getMyName());
            // tscore is currentPoints alone, without shape points; the long is turned into an int
            // through its string form, so the score must fit in an int.
            e.putExtra("tscore", Integer.valueOf(String.valueOf(currentPoints)));
            mySaveState = null;
            // The static field is given a fresh empty SaveState, and SSDB's stored state is
            // cleared and saved, before the results screen starts.
            mySaveState = new SaveState();
            SSDB.get(getActivity()).clearSaveState(getActivity());
            SSDB.get(getActivity()).saveList();
            startActivity(e);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Reshuffles the pool and writes its titles, in the new order, onto the unused buttons, so
     * every counted press also moves the remaining titles around. Buttons beyond the pool's size
     * get "null".
     */
    public void randomButtons(){
        Collections.shuffle(gameArrayList);

        int num = 0;
        for (Button b : myButtons){
            if(num < gameArrayList.size()){
                b.setText(gameArrayList.get(num).getMyTitle());
                // Text size follows title length: 20 or more characters gives 14, 10 or fewer
                // gives 22, anything between gives 18. Example: a 14-character title gets size 18.
                if(b.getText().toString().length() >= 20){
                    b.setTextSize(14);
                } else if(b.getText().toString().length() <= 10){
                    b.setTextSize(22);
                } else {
                    b.setTextSize(18);
                }
            } else {
                b.setText("null");
            }
            num++;
        }
    }

    /**
     * Recolours each unused button from the rule behind its current text. RuleDB.getRuleByName is
     * tried first and the pool's titles after that; when both fail, setButtonColor searches the
     * pool once more and otherwise paints the button black.
     */
    private void setTheButtons(){
        for (Button b : myButtons){
            String s = b.getText().toString();
            RuleDB.get(getActivity());
            Rule myRule = RuleDB.getRuleByName(s);
            if (myRule == null){
                for(int i = 0; i < gameArrayList.size(); i++){
                    if(gameArrayList.get(i).getMyTitle().trim().equals(s.trim())){
                        myRule = gameArrayList.get(i);
                    }
                }
            }
            setButtonColor(b, myRule);
        }
    }

    /**
     * Puts a used button into the bucket for its rule's frequency band and runs the shape checks
     * on that bucket. Band edges depend on difficulty: 0 splits at 25, 50 and 75 into four
     * buckets, 1 at 20, 40, 60 and 80 into five, 2 at 17, 34, 51, 68 and 85 into six, and 3 at 15,
     * 30, 45, 60, 75 and 90 into seven. Example: difficulty 2 with frequency 40 gives 34 ≤ 40 <
     * 51, so bucket 3.
     */
    private void addToList(SmartButton sb, Rule r) {
        if (user.getMyDifficultylvl() == 0){
            // A frequency exactly on the first edge, here 25, goes to bucket 1, while each later
            // edge, 50 and 75, belongs to the band above it.
            if (r.getMyFreq() <= 25){
                frequencyBucket1.add(sb);
                checkForTroids(frequencyBucket1);
                squareChecker(frequencyBucket1);


            }
            if (r.getMyFreq() > 25 && r.getMyFreq() < 50){
                frequencyBucket2.add(sb);
                checkForTroids(frequencyBucket2);
                squareChecker(frequencyBucket2);

            }
            if (r.getMyFreq() >= 50 && r.getMyFreq() < 75){
                frequencyBucket3.add(sb);
                checkForTroids(frequencyBucket3);
                squareChecker(frequencyBucket3);
            }
            if (r.getMyFreq() >= 75){
                frequencyBucket4.add(sb);
                checkForTroids(frequencyBucket4);
                squareChecker(frequencyBucket4);
            }
        }
        // Difficulty 1: five disjoint bands, so a button joins exactly one bucket.
        if (user.getMyDifficultylvl() == 1){
            if (r.getMyFreq() <= 20){
                frequencyBucket1.add(sb);
                checkForTroids(frequencyBucket1);
                squareChecker(frequencyBucket1);

            }
            if (r.getMyFreq() > 20 && r.getMyFreq() < 40){
                frequencyBucket2.add(sb);
                checkForTroids(frequencyBucket2);

                squareChecker(frequencyBucket2);
            }
            if (r.getMyFreq() >= 40 && r.getMyFreq() < 60){
                frequencyBucket3.add(sb);
                checkForTroids(frequencyBucket3);
                squareChecker(frequencyBucket3);
            }
            if (r.getMyFreq() >= 60 && r.getMyFreq() < 80){
                frequencyBucket4.add(sb);
                checkForTroids(frequencyBucket4);
                squareChecker(frequencyBucket4);
            }
            if (r.getMyFreq() >= 80){
                frequencyBucket5.add(sb);
                checkForTroids(frequencyBucket5);
                squareChecker(frequencyBucket5);
            }
        }
        // Difficulty 2: edges 17, 34, 51, 68 and 85, six buckets.
        if (user.getMyDifficultylvl() == 2){
            if (r.getMyFreq() <= 17){
                frequencyBucket1.add(sb);
                checkForTroids(frequencyBucket1);
                squareChecker(frequencyBucket1);

            }
            if (r.getMyFreq() > 17 && r.getMyFreq() < 34){
                frequencyBucket2.add(sb);
                checkForTroids(frequencyBucket2);

                squareChecker(frequencyBucket2);
            }
            if (r.getMyFreq() >= 34 && r.getMyFreq() < 51){
                frequencyBucket3.add(sb);
                checkForTroids(frequencyBucket3);
                squareChecker(frequencyBucket3);
            }
            if (r.getMyFreq() >= 51 && r.getMyFreq() < 68){
                frequencyBucket4.add(sb);
                checkForTroids(frequencyBucket4);
                squareChecker(frequencyBucket4);
            }
            if (r.getMyFreq() >= 68 && r.getMyFreq() < 85){
                frequencyBucket5.add(sb);
                checkForTroids(frequencyBucket5);
                squareChecker(frequencyBucket5);
            }
            if (r.getMyFreq() >= 85){
                frequencyBucket6.add(sb);
                checkForTroids(frequencyBucket6);
                squareChecker(frequencyBucket6);
            }
        }
        // Difficulty 3 uses all seven buckets. A difficulty outside 0 to 3 matches none of the
        // four blocks, so the button joins no bucket and no shape is checked.
        if (user.getMyDifficultylvl() == 3){
            if (r.getMyFreq() <= 15){
                frequencyBucket1.add(sb);
                checkForTroids(frequencyBucket1);
                squareChecker(frequencyBucket1);

            }
            if (r.getMyFreq() > 15 && r.getMyFreq() < 30){
                frequencyBucket2.add(sb);
                checkForTroids(frequencyBucket2);

                squareChecker(frequencyBucket2);
            }
            if (r.getMyFreq() >= 30 && r.getMyFreq() < 45){
                frequencyBucket3.add(sb);
                checkForTroids(frequencyBucket3);
                squareChecker(frequencyBucket3);
            }
            if (r.getMyFreq() >= 45 && r.getMyFreq() < 60){
                frequencyBucket4.add(sb);
                checkForTroids(frequencyBucket4);
                squareChecker(frequencyBucket4);
            }
            if (r.getMyFreq() >= 60 && r.getMyFreq() < 75){
                frequencyBucket5.add(sb);
                checkForTroids(frequencyBucket5);
                squareChecker(frequencyBucket5);
            }
            if (r.getMyFreq() >= 75 && r.getMyFreq() < 90){
                frequencyBucket6.add(sb);
                checkForTroids(frequencyBucket6);
                squareChecker(frequencyBucket6);
            }
            if (r.getMyFreq() >= 90){
                frequencyBucket7.add(sb);
                checkForTroids(frequencyBucket7);
                squareChecker(frequencyBucket7);
            }
        }
    }

    /**
     * Paints a button in its band's inverted style while it is held. The ifs are not exclusive:
     * each later one overrides the earlier, so the last threshold reached wins. Example at
     * difficulty 1 with frequency 65: green at above 20, orange at 40, purple at 60, and 80 is not
     * reached, so it ends purple, the same band addToList gives.
     */
    private void setPressedBC(Button b, Rule r) {

        if (user.getMyDifficultylvl() == 0){
            if (r.getMyFreq() <= 25){
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_blue);
                b.setTextColor(Color.parseColor("#79DEDE"));
            }
            if (r.getMyFreq() > 25){
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_green);
                b.setTextColor(Color.parseColor("#9BF284"));
            }
            if (r.getMyFreq() >= 50){
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_orange);
                b.setTextColor(Color.parseColor("#FF7400"));
            }
            if (r.getMyFreq() >= 75){
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_purple);
                b.setTextColor(Color.parseColor("#AF85E4"));
            }
        }
        if (user.getMyDifficultylvl() == 1){
            if (r.getMyFreq() <= 20){
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_blue);
                b.setTextColor(Color.parseColor("#79DEDE"));
            }
            if (r.getMyFreq() > 20){
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_green);
                b.setTextColor(Color.parseColor("#9BF284"));
            }
            if (r.getMyFreq() >= 40){
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_orange);
                b.setTextColor(Color.parseColor("#FF7400"));
            }
            if (r.getMyFreq() >= 60){
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_purple);
                b.setTextColor(Color.parseColor("#AF85E4"));
            }
            if (r.getMyFreq() >= 80){
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_red);
                b.setTextColor(Color.parseColor("#CF2B11"));
            }
        }
        if (user.getMyDifficultylvl() == 2){
            if (r.getMyFreq() <= 17){
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_blue);
                b.setTextColor(Color.parseColor("#79DEDE"));
            }
            if (r.getMyFreq() > 17){
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_green);
                b.setTextColor(Color.parseColor("#9BF284"));
            }
            if (r.getMyFreq() >= 34){
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_orange);
                b.setTextColor(Color.parseColor("#FF7400"));
            }
            if (r.getMyFreq() >= 51){
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_purple);
                b.setTextColor(Color.parseColor("#AF85E4"));
            }
            if (r.getMyFreq() >= 68){
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_red);
                b.setTextColor(Color.parseColor("#CF2B11"));
            }
            if (r.getMyFreq() >= 85){
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_yellow);
                b.setTextColor(Color.parseColor("#C1CD11"));
            }
        }
        if (user.getMyDifficultylvl() == 3){
            if (r.getMyFreq() <= 15){
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_blue);
                b.setTextColor(Color.parseColor("#79DEDE"));
            }
            if (r.getMyFreq() > 15){
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_green);
                b.setTextColor(Color.parseColor("#9BF284"));
            }
            if (r.getMyFreq() >= 30){
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_orange);
                b.setTextColor(Color.parseColor("#FF7400"));
            }
            if (r.getMyFreq() >= 45){
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_purple);
                b.setTextColor(Color.parseColor("#AF85E4"));
            }
            if (r.getMyFreq() >= 60){
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_red);
                b.setTextColor(Color.parseColor("#CF2B11"));
            }
            if (r.getMyFreq() >= 75){
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_yellow);
                b.setTextColor(Color.parseColor("#C1CD11"));
            }
            if (r.getMyFreq() >= 90){
                b.setBackgroundResource(R.drawable.button_shadowed_inverted_pink);
                b.setTextColor(Color.parseColor("#FC8996"));
            }
        }
    }

    /**
     * Marks a used button with its band's filled style and a tag from 21 to 27, the band number
     * plus 20. As in setPressedBC the last threshold reached wins. These tags are what
     * onCreateView reads back as a state above 20 to restore a used button.
     */
    private void setFilledBC(Button b, Rule r) {
        if (user.getMyDifficultylvl() == 0){
            if (r.getMyFreq() <= 25){
                b.setBackgroundResource(R.drawable.bbuttonbluefilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
                b.setTag("21");
            }
            if (r.getMyFreq() > 25){
                b.setBackgroundResource(R.drawable.bbuttongreenfilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
                b.setTag("22");
            }
            if (r.getMyFreq() >= 50){
                b.setBackgroundResource(R.drawable.bbuttonorangefilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
                b.setTag("23");
            }
            if (r.getMyFreq() >= 75){
                b.setBackgroundResource(R.drawable.bbuttonpurpfilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
                b.setTag("24");
            }
        }
        if (user.getMyDifficultylvl() == 1){
            if (r.getMyFreq() <= 20){
                b.setBackgroundResource(R.drawable.bbuttonbluefilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
                b.setTag("21");
            }
            if (r.getMyFreq() > 20){
                b.setBackgroundResource(R.drawable.bbuttongreenfilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
                b.setTag("22");
            }
            if (r.getMyFreq() >= 40){
                b.setBackgroundResource(R.drawable.bbuttonorangefilled);
                b.setTextColor(Color.parseColor("#000000"));
                b.setHeight(10);
                b.setTag("23");
            }
            if (r.getMyFreq() >= 60){
                b.setBackgroundResource(R.drawable.bbuttonpurpfilled);
                b.setTextColor(Color.parseColor("#000000"));
                b.setTag("24");
            }
            if (r.getMyFreq() >= 80){
                b.setMaxHeight(10);
                b.setBackgroundResource(R.drawable.bbuttonredfilled);
                b.setTextColor(Color.parseColor("#000000"));
                b.setTag("25");
            }
        }
        if (user.getMyDifficultylvl() == 2){
            if (r.getMyFreq() <= 17){
                b.setBackgroundResource(R.drawable.bbuttonbluefilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
                b.setTag("21");
            }
            if (r.getMyFreq() > 17){
                b.setBackgroundResource(R.drawable.bbuttongreenfilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
                b.setTag("22");
            }
            if (r.getMyFreq() >= 34){
                b.setBackgroundResource(R.drawable.bbuttonorangefilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
                b.setTag("23");
            }
            if (r.getMyFreq() >= 51){
                b.setBackgroundResource(R.drawable.bbuttonpurpfilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
                b.setTag("24");
            }
            if (r.getMyFreq() >= 68){
                b.setBackgroundResource(R.drawable.bbuttonredfilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
                b.setTag("25");
            }
            if (r.getMyFreq() >= 85){
                b.setBackgroundResource(R.drawable.bbuttonyellfilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
                b.setTag("26");
            }
        }
        if (user.getMyDifficultylvl() == 3){
            if (r.getMyFreq() <= 15){
                b.setBackgroundResource(R.drawable.bbuttonbluefilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
                b.setTag("21");
            }
            if (r.getMyFreq() > 15){
                b.setBackgroundResource(R.drawable.bbuttongreenfilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
                b.setTag("22");

            }
            if (r.getMyFreq() >= 30){
                b.setBackgroundResource(R.drawable.bbuttonorangefilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
                b.setTag("23");

            }
            if (r.getMyFreq() >= 45){
                b.setBackgroundResource(R.drawable.bbuttonpurpfilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
                b.setTag("24");

            }
            if (r.getMyFreq() >= 60){
                b.setBackgroundResource(R.drawable.bbuttonredfilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
                b.setTag("25");

            }
            if (r.getMyFreq() >= 75){
                b.setBackgroundResource(R.drawable.bbuttonyellfilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
                b.setTag("26");

            }
            if (r.getMyFreq() >= 90){
                b.setBackgroundResource(R.drawable.bbuttonpinkfilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));
                b.setTag("27");

            }
        }
    }

    /**
     * The colour bands use the same thresholds as addToList, so a button's colour shows which
     * bucket it will join when used. Tags 11 to 17 are the band number plus 10, and setColorState
     * reads them back from a save. When r is null and no rule in gameArrayList matches the button
     * text, the button is shown black with tag "10", a band that setColorState leaves as it is.
     */
    private void setButtonColor(Button b, Rule r) {
        if (r == null) {
            String tmpTitle = b.getText().toString().trim();
            // Without a rule, the pool is searched by trimmed title; when titles repeat, the last
            // match is kept.
            for(int i = 0; i < gameArrayList.size(); i++){
                if(gameArrayList.get(i).getMyTitle().trim().equals(tmpTitle)){
                    r = gameArrayList.get(i);
                }
            }
        }

        if (r == null) {
            b.setBackgroundResource(R.drawable.button_shadowed_black);
            b.setTextColor(Color.parseColor("#FF900B"));
            b.setTag("10");
            return;
        }

        // Same cascade as setPressedBC: each later threshold overrides the colour and tag set
        // before it. Example at difficulty 0 with frequency 60: green and tag 12, then orange and
        // tag 13, and 75 is not reached, so the tag stays 13.
        if (user.getMyDifficultylvl() == 0){
            if (r.getMyFreq() <= 25){
                b.setBackgroundResource(R.drawable.button_shadowed_blue);
                b.setTextColor(Color.parseColor("#79DEDE"));
                b.setTag("11");
            }
            if (r.getMyFreq() > 25){
                b.setBackgroundResource(R.drawable.button_shadowed_green);
                b.setTextColor(Color.parseColor("#9BF284"));
                b.setTag("12");
            }
            if (r.getMyFreq() >= 50){
                b.setBackgroundResource(R.drawable.d1button_shadowed_orange);
                b.setTextColor(Color.parseColor("#FF7400"));
                b.setTag("13");
            }
            if (r.getMyFreq() >= 75){
                b.setBackgroundResource(R.drawable.button_shadowed_purple);
                b.setTextColor(Color.parseColor("#AF85E4"));
                b.setTag("14");
            }

        }
        if (user.getMyDifficultylvl() == 1){
            if (r.getMyFreq() <= 20){
                b.setBackgroundResource(R.drawable.button_shadowed_blue);
                b.setTextColor(Color.parseColor("#79DEDE"));
                b.setTag("11");
            }
            if (r.getMyFreq() > 20){
                b.setBackgroundResource(R.drawable.button_shadowed_green);
                b.setTextColor(Color.parseColor("#9BF284"));
                b.setTag("12");
            }
            if (r.getMyFreq() >= 40){
                b.setBackgroundResource(R.drawable.d1button_shadowed_orange);
                b.setTextColor(Color.parseColor("#FF7400"));
                b.setTag("13");
            }
            if (r.getMyFreq() >= 60){
                b.setBackgroundResource(R.drawable.button_shadowed_purple);
                b.setTextColor(Color.parseColor("#AF85E4"));
                b.setTag("14");
            }
            if (r.getMyFreq() >= 80){
                b.setBackgroundResource(R.drawable.d2button_shadowed_red);
                b.setTextColor(Color.parseColor("#CF2B11"));
                b.setTag("15");
            }
        }
        if (user.getMyDifficultylvl() == 2){
            if (r.getMyFreq() <= 17){
                b.setBackgroundResource(R.drawable.button_shadowed_blue);
                b.setTextColor(Color.parseColor("#79DEDE"));
                b.setTag("11");
            }
            if (r.getMyFreq() > 17){
                b.setBackgroundResource(R.drawable.button_shadowed_green);
                b.setTextColor(Color.parseColor("#9BF284"));
                b.setTag("12");
            }
            if (r.getMyFreq() >= 34){
                b.setBackgroundResource(R.drawable.d1button_shadowed_orange);
                b.setTextColor(Color.parseColor("#FF7400"));
                b.setTag("13");
            }
            if (r.getMyFreq() >= 51){
                b.setBackgroundResource(R.drawable.button_shadowed_purple);
                b.setTextColor(Color.parseColor("#AF85E4"));
                b.setTag("14");
            }
            if (r.getMyFreq() >= 68){
                b.setBackgroundResource(R.drawable.d2button_shadowed_red);
                b.setTextColor(Color.parseColor("#CF2B11"));
                b.setTag("15");
            }
            if (r.getMyFreq() >= 85){
                b.setBackgroundResource(R.drawable.d3button_shadowed_yellow);
                b.setTextColor(Color.parseColor("#C1CD11"));
                b.setTag("16");
            }
        }
        if (user.getMyDifficultylvl() == 3){
            if (r.getMyFreq() <= 15){
                b.setBackgroundResource(R.drawable.button_shadowed_blue);
                b.setTextColor(Color.parseColor("#79DEDE"));
                b.setTag("11");
            }
            if (r.getMyFreq() > 15){
                b.setBackgroundResource(R.drawable.button_shadowed_green);
                b.setTextColor(Color.parseColor("#9BF284"));
                b.setTag("12");
            }
            if (r.getMyFreq() >= 30){
                b.setBackgroundResource(R.drawable.d1button_shadowed_orange);
                b.setTextColor(Color.parseColor("#FF7400"));
                b.setTag("13");
            }
            if (r.getMyFreq() >= 45){
                b.setBackgroundResource(R.drawable.button_shadowed_purple);
                b.setTextColor(Color.parseColor("#AF85E4"));
                b.setTag("14");
            }
            if (r.getMyFreq() >= 60){
                b.setBackgroundResource(R.drawable.d2button_shadowed_red);
                b.setTextColor(Color.parseColor("#CF2B11"));
                b.setTag("15");
            }
            if (r.getMyFreq() >= 75){
                b.setBackgroundResource(R.drawable.d3button_shadowed_yellow);
                b.setTextColor(Color.parseColor("#C1CD11"));
                b.setTag("16");
            }
            if (r.getMyFreq() >= 90){
                b.setBackgroundResource(R.drawable.button_shadowed_pink);
                b.setTextColor(Color.parseColor("#FC8996"));
                b.setTag("17");
            }
        }
        // A disabled button loses its band colour and is painted black with tag "null", whatever
        // its rule.
        if(!b.isEnabled()){
            b.setBackgroundResource(R.drawable.button_shadowed_black);
            b.setTextColor(Color.parseColor("#FF900B"));
            b.setTag("null");
        }
    }

    /**
     * Recounts the shape tallies from playerTroids without scoring them; the four T-shaped names
     * all count toward tridnum.
     */
    private void proccessTroidArray(){
           crossnum = 0;
           boxnum = 0;
           pcross = 0;
           pbox = 0;
           tridnum = 0;
           squarenum = 0;

            for(int s = 0; s < playerTroids.size(); s++){
                Troid t = playerTroids.get(s);

                if(t.getMyTroidName().equals("boxtrid")){
                    boxnum++;
                }
                if(t.getMyTroidName().equals("crosstrid")){
                    crossnum++;
                }
                if (t.getMyTroidName().equals("squareid")){
                    squarenum++;
                }
                if (t.getMyTroidName().equals("sidetridright") || t.getMyTroidName().equals("sidetridleft") || t.getMyTroidName().equals("uptrid") || t.getMyTroidName().equals("bottomtrid")){
                    tridnum++;
                }

            }
    }

    /**
     * Returns the bonus points for all found shapes: 8000 per box, 5000 per cross, 1000 per square
     * and 2000 per T shape, recounting the tallies on the way. Example: one box and two squares
     * give 8000 + 1000 + 1000 = 10000. The figures written on shape buttons (1000, 500, 250) are
     * labels; the display adds these values instead.
     */
    private long proccessTroidPoints(){
        long workingNum = 0;
        crossnum = 0;
        boxnum = 0;
        pcross = 0;
        pbox = 0;
        tridnum = 0;
        squarenum = 0;
        for(int s = 0; s < playerTroids.size(); s++){
            Troid t = playerTroids.get(s);

            if(t.getMyTroidName().equals("boxtrid")){
                boxnum++;
                workingNum += 8000;
            }
            if(t.getMyTroidName().equals("crosstrid")){
                crossnum++;
                workingNum += 5000;
            }
            if (t.getMyTroidName().equals("squareid")){
                workingNum += 1000;

                squarenum++;
            }
            if (t.getMyTroidName().equals("sidetridright") || t.getMyTroidName().equals("sidetridleft") || t.getMyTroidName().equals("uptrid") || t.getMyTroidName().equals("bottomtrid")){
                workingNum += 2000;

                tridnum++;
            }

        }

        return workingNum;
    }

    /**
     * Looks for a box in one bucket: the eight cells around a 3 by 3 block, its centre left out.
     * It does nothing when boardSize is 0. The bucket's indexes are copied into intList first;
     * each allowed top-left corner builds its eight indexes and, when all are present, the
     * matching buttons form a Troid named boxtrid.
     */
    private void boxTridCheck(ArrayList<SmartButton> aSMB) {
        ArrayList<Integer> intList = new ArrayList<>();
        ArrayList<Integer> testTroid = new ArrayList<>();
        ArrayList<SmartButton> troidList = new ArrayList<>();

        if(boardSize == 1){
            for(int i = 0; i < aSMB.size(); i++){
                intList.add(aSMB.get(i).getMyPointer());
            }
            // On the three-wide board the corner can be 0 or 3. Example with corner 0: top row 0,
            // 1, 2, sides 3 and 5, bottom row 6, 7, 8, with centre 4 not needed.
            for(int z = 0; z <= 11; z++){
                int x1 = z;
                int x2 = x1+1;
                int x3 = x2+1;
                int y1 = x1+3;
                int y2 = x3 + 3;
                int z1 = y1 + 3;
                int z2 = z1 + 1;
                int z3 = z2 + 1;
                if((x1 == 0) || (x1 == 3)){
                    testTroid.add(x1);
                    testTroid.add(x2);
                    testTroid.add(x3);
                    testTroid.add(y1);
                    testTroid.add(y2);
                    testTroid.add(z1);
                    testTroid.add(z2);
                    testTroid.add(z3);

                    // containsAll needs all eight indexes among the used buttons of this same
                    // bucket, so a shape only forms from buttons of one frequency band.
                    if(intList.containsAll(testTroid)){
                        for(int y = 0; y < testTroid.size(); y++) {
                            for(int h = 0; h < aSMB.size(); h++){
                                // An Integer is compared with an int here, so the value is unboxed
                                // and compared by number.
                                if(testTroid.get(y) == aSMB.get(h).getMyPointer()){
                                    troidList.add(aSMB.get(h));
                                }
                            }
                        }

                        if (troidList.size() > 0){
                            Troid t = new Troid(troidList, "boxtrid");
                            playerTroids.add(t);
                            for (int a = 0; a < troidList.size(); a++){
                                SmartButton b = troidList.get(a);
                                // Each button in the shape is relabelled "1000" at size 14; the
                                // save stores this number in place of a rule ID, which is how a
                                // restore tells these buttons apart.
                                b.getmyButton().setTextSize(14);
                                b.getmyButton().setText("1000");
                            }

                            if(!user.isSoundOff()){
                                troiding.stop();
                                troiding.release();
                                troiding = MediaPlayer.create(getActivity(), R.raw.troiding);
                                troiding.start();
                            }

                            testTroid.clear();
                            if(!user.isSoundOff()){
                                troiding.stop();
                                troiding.release();
                                troiding = MediaPlayer.create(getActivity(), R.raw.troiding);
                                troiding.start();
                            }

                            // aSMB is itself one of the buckets, so purgeLists can shrink the list
                            // this method is reading; intList was filled on entry, so later
                            // corners still test the indexes present then.
                            purgeLists();

                        }
                    } else {
                        // testTroid is cleared on both outcomes so the next corner starts from an
                        // empty set.
                        testTroid.clear();
                    }
                }
            }
        }

        if(boardSize == 2) {
            for (int i = 0; i < aSMB.size(); i++) {
                intList.add(aSMB.get(i).getMyPointer());
            }
            // On the four-wide board the corner can be 0, 1, 4 or 5, the places a 3 by 3 block
            // fits. Example with corner 5: 5, 6, 7, 9, 11, 13, 14, 15, with centre 10 left out.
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

                    if(intList.containsAll(testTroid)){

                        for(int y = 0; y < testTroid.size(); y++) {
                            for(int h = 0; h < aSMB.size(); h++){
                                if(testTroid.get(y) == aSMB.get(h).getMyPointer()){
                                    troidList.add(aSMB.get(h));
                                }
                            }
                        }

                        if (troidList.size() > 0){
                            Troid t = new Troid(troidList, "boxtrid");
                            playerTroids.add(t);

                            for (int a = 0; a < troidList.size(); a++){
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setTextSize(14);
                                b.getmyButton().setText("1000");
                            }
                            testTroid.clear();

                            if(!user.isSoundOff()){
                                troiding.stop();
                                troiding.release();
                                troiding = MediaPlayer.create(getActivity(), R.raw.troiding);
                                troiding.start();
                            }
                            purgeLists();
                        }
                    } else {
                        testTroid.clear();
                    }
                }
            }
        }
    }

    /**
     * Looks for a plus shape: a centre and its four neighbours left, right, above and below, named
     * crosstrid. The centre must be an inner cell so all offsets stay on the grid; it does nothing
     * when boardSize is 0.
     */
    private void crossTridCheck(ArrayList<SmartButton> aSMB) {
        ArrayList<Integer> intList = new ArrayList<>();
        ArrayList<Integer> testTroid = new ArrayList<>();
        ArrayList<SmartButton> troidList = new ArrayList<>();

        if(boardSize == 1) {
            for (int i = 0; i < aSMB.size(); i++) {
                intList.add(aSMB.get(i).getMyPointer());
            }

            for (int z = 0; z <= 11; z++) {
                int x1 = z;
                int x2 = x1 - 1;
                int x3 = x1 + 1;
                int y1 = x1 - 3;
                int z1 = x1 + 3;

            // Three-wide board, centre 4 or 7. Example with centre 4: 3 and 5 beside it, 1 above,
            // 7 below.
            if ((x1 == 4) || (x1 == 7)) {
                testTroid.add(x1);
                testTroid.add(x2);
                testTroid.add(x3);
                testTroid.add(y1);
                testTroid.add(z1);

                if (intList.containsAll(testTroid)) {
                    for(int y = 0; y < testTroid.size(); y++) {
                        for(int h = 0; h < aSMB.size(); h++){
                            if(testTroid.get(y) == aSMB.get(h).getMyPointer()){
                                troidList.add(aSMB.get(h));
                            }
                        }
                    }

                    if (troidList.size() > 0){
                        Troid t = new Troid(troidList, "crosstrid");
                        playerTroids.add(t);

                        for (int a = 0; a < troidList.size(); a++){
                            SmartButton b = troidList.get(a);
                            b.getmyButton().setTextSize(14);
                            b.getmyButton().setText("1000");
                        }
                        testTroid.clear();
                        if(!user.isSoundOff()){
                            troiding.stop();
                            troiding.release();
                            troiding = MediaPlayer.create(getActivity(), R.raw.troiding);
                            troiding.start();
                        }
                        purgeLists();
                    }
                } else {
                    testTroid.clear();
                }
                }
            }
        }

        if(boardSize == 2) {
            for (int i = 0; i < aSMB.size(); i++) {
                intList.add(aSMB.get(i).getMyPointer());
            }

            for (int z = 0; z <= 15; z++) {
                int x1 = z;
                int x2 = x1 - 1;
                int x3 = x1 + 1;
                int y1 = x1 - 4;
                int z1 = x1 + 4;

                // Four-wide board, centre 5, 6, 9 or 10. Example with centre 6: 5 and 7 beside it,
                // 2 above, 10 below.
                if ((x1 == 5) || (x1 == 6) || (x1 == 9) || (x1 == 10)) {
                    testTroid.add(x1);
                    testTroid.add(x2);
                    testTroid.add(x3);
                    testTroid.add(y1);
                    testTroid.add(z1);

                    if (intList.containsAll(testTroid)) {

                        for(int y = 0; y < testTroid.size(); y++) {
                            for(int h = 0; h < aSMB.size(); h++){
                                if(testTroid.get(y) == aSMB.get(h).getMyPointer()){
                                    troidList.add(aSMB.get(h));
                                }
                            }
                        }
                        if (troidList.size() > 0) {
                            Troid t = new Troid(troidList, "crosstrid");
                            playerTroids.add(t);

                            for (int a = 0; a < troidList.size(); a++) {
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setText("1000");
                                b.getmyButton().setTextSize(14);
                            }
                            testTroid.clear();
                            if(!user.isSoundOff()){
                                troiding.stop();
                                troiding.release();
                                troiding = MediaPlayer.create(getActivity(), R.raw.troiding);
                                troiding.start();
                            }
                            purgeLists();
                        }
                    } else {
                        testTroid.clear();
                    }
                }
            }
        }
    }

    /**
     * Looks for a T whose single cell x1 sits above a row of three centred beneath it, named
     * uptrid; it does nothing when boardSize is 0.
     */
    private void upTridCheck(ArrayList<SmartButton> aSMB) {
        ArrayList<Integer> intList = new ArrayList<>();
        ArrayList<Integer> testTroid = new ArrayList<>();
        ArrayList<SmartButton> troidList = new ArrayList<>();

        if(boardSize == 1) {
            for (int i = 0; i < aSMB.size(); i++) {
                intList.add(aSMB.get(i).getMyPointer());
            }
            for (int z = 0; z <= 11; z++) {

                int x1 = z;
                int y2 = x1+3;
                int y1 = y2-1;
                int y3 = y2 + 1;

                // Three-wide board, x1 of 4, 7 or 10. Example with x1 = 4: the row 6, 7, 8 below
                // it, centred on 7.
                if ((x1 == 10) || (x1 == 4) || (x1 == 7)) {

                    testTroid.add(x1);
                    testTroid.add(y3);
                    testTroid.add(y1);
                    testTroid.add(y2);

                    if (intList.containsAll(testTroid)) {

                        for(int y = 0; y < testTroid.size(); y++) {
                            for(int h = 0; h < aSMB.size(); h++){
                                if(testTroid.get(y) == aSMB.get(h).getMyPointer()){
                                    troidList.add(aSMB.get(h));
                                }
                            }
                        }
                        if (troidList.size() > 0){
                            Troid t = new Troid(troidList, "uptrid");
                            playerTroids.add(t);

                            for (int a = 0; a < troidList.size(); a++){
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setTextSize(14);
                                b.getmyButton().setText("500");
                            }
                            testTroid.clear();
                            if(!user.isSoundOff()){
                                troiding.stop();
                                troiding.release();
                                troiding = MediaPlayer.create(getActivity(), R.raw.troiding);
                                troiding.start();
                            }
                            purgeLists();
                        }
                    } else {
                        testTroid.clear();
                    }
                }
            }
        }
        if(boardSize == 2) {
            for (int i = 0; i < aSMB.size(); i++) {
                intList.add(aSMB.get(i).getMyPointer());
            }
            for (int z = 0; z <= 15; z++) {

                int x1 = z;
                int y2 = x1+4;
                int y1 = y2-1;
                int y3 = y2 + 1;

                // Four-wide board, x1 of 1, 2, 5, 6, 9 or 10. Example with x1 = 2: the row 5, 6, 7
                // below it, centred on 6.
                if ((x1 == 1) || (x1 == 2) || (x1 == 5) || (x1 == 6) || (x1 == 9) || (x1 == 10)) {

                    testTroid.add(x1);
                    testTroid.add(y3);
                    testTroid.add(y1);
                    testTroid.add(y2);


                    if (intList.containsAll(testTroid)){

                        for(int y = 0; y < testTroid.size(); y++) {
                            for(int h = 0; h < aSMB.size(); h++){
                                if(testTroid.get(y) == aSMB.get(h).getMyPointer()){
                                    troidList.add(aSMB.get(h));
                                }
                            }
                        }
                        if (troidList.size() > 0){
                            Troid t = new Troid(troidList, "uptrid");
                            playerTroids.add(t);
                            for (int a = 0; a < troidList.size(); a++){
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setTextSize(14);
                                b.getmyButton().setText("500");
                            }
                            testTroid.clear();
                            if(!user.isSoundOff()){
                                troiding.stop();
                                troiding.release();
                                troiding = MediaPlayer.create(getActivity(), R.raw.troiding);
                                troiding.start();
                            }
                            purgeLists();
                        }
                    } else {
                        testTroid.clear();
                    }
                }
            }
        }

    }

    /**
     * Mirror of upTridCheck: x1 sits below a row of three centred above it, giving a shape named
     * bottomtrid; it does nothing when boardSize is 0.
     */
    private void downTridCheck(ArrayList<SmartButton> aSMB){
        ArrayList<Integer> intList = new ArrayList<>();
        ArrayList<Integer> testTroid = new ArrayList<>();
        ArrayList<SmartButton> troidList = new ArrayList<>();

        if(boardSize == 1) {
            for (int i = 0; i < aSMB.size(); i++) {
                intList.add(aSMB.get(i).getMyPointer());
            }
            for (int z = 0; z <= 11; z++) {
                int x1 = z;
                int y2 = x1 - 3;
                int y1 = y2 - 1;
                int y3 = y2 + 1;

            // Three-wide board, x1 of 4, 7 or 10. Example with x1 = 7: the row 3, 4, 5 above it.
            if ((x1 == 10) || (x1 == 4) || (x1 == 7)) {
                testTroid.add(x1);
                testTroid.add(y3);
                testTroid.add(y1);
                testTroid.add(y2);

                if (intList.containsAll(testTroid)) {

                        for(int y = 0; y < testTroid.size(); y++) {
                            for(int h = 0; h < aSMB.size(); h++){
                                if(testTroid.get(y) == aSMB.get(h).getMyPointer()){
                                    troidList.add(aSMB.get(h));
                                }
                            }
                        }
                    if (troidList.size() > 0) {
                        Troid t = new Troid(troidList, "bottomtrid");
                        playerTroids.add(t);

                        for (int a = 0; a < troidList.size(); a++) {
                            SmartButton b = troidList.get(a);
                            b.getmyButton().setTextSize(14);
                            b.getmyButton().setText("500");
                        }
                        testTroid.clear();
                        if(!user.isSoundOff()){
                            troiding.stop();
                            troiding.release();
                            troiding = MediaPlayer.create(getActivity(), R.raw.troiding);
                            troiding.start();
                        }
                        purgeLists();
                    }
                } else {
                    testTroid.clear();
                }
            }
        }
    }

        if(boardSize == 2) {
            for (int i = 0; i < aSMB.size(); i++) {
                intList.add(aSMB.get(i).getMyPointer());
            }
            for (int z = 0; z <= 15; z++) {
                int x1 = z;
                int y2 = x1 - 4;
                int y1 = y2 - 1;
                int y3 = y2 + 1;

                // Four-wide board, x1 of 5, 6, 9, 10, 13 or 14. Example with x1 = 13: the row 8,
                // 9, 10 above it.
                if ((x1 == 5) || (x1 == 6) || (x1 == 9) || (x1 == 10) || (x1 == 14) || (x1 == 13)) {
                    testTroid.add(x1);
                    testTroid.add(y3);
                    testTroid.add(y1);
                    testTroid.add(y2);

                    if (intList.containsAll(testTroid)) {
                        for(int y = 0; y < testTroid.size(); y++) {
                            for(int h = 0; h < aSMB.size(); h++){
                                if(testTroid.get(y) == aSMB.get(h).getMyPointer()){
                                    troidList.add(aSMB.get(h));
                                }
                            }
                        }

                        if (troidList.size() > 0) {
                            Troid t = new Troid(troidList, "bottomtrid");
                            playerTroids.add(t);

                            for (int a = 0; a < troidList.size(); a++) {
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setTextSize(14);
                                b.getmyButton().setText("500");
                            }
                            testTroid.clear();
                            if(!user.isSoundOff()){
                                troiding.stop();
                                troiding.release();
                                troiding = MediaPlayer.create(getActivity(), R.raw.troiding);
                                troiding.start();
                            }
                            purgeLists();
                        }
                    } else {
                        testTroid.clear();
                    }
                }
            }
        }
    }

    /**
     * Looks for a T lying on its side: a column of three cells, x1 and the two below it, plus the
     * cell right of the middle one, named sidetridright. Unlike the box, cross, up and down
     * checks, it also covers boardSize 0.
     */
    private void sideTridRightCheck(ArrayList<SmartButton> aSMB){
        ArrayList<Integer> intList = new ArrayList<>();
        ArrayList<Integer> testTroid = new ArrayList<>();
        ArrayList<SmartButton> troidList = new ArrayList<>();

        if(boardSize == 0) {
            for (int i = 0; i < aSMB.size(); i++) {
                intList.add(aSMB.get(i).getMyPointer());
            }
            for (int z = 0; z <= 5; z++) {
                int x1 = z;
                int y1 = x1 + 2;
                int y2 = y1 + 1;
                int z1 = y1 + 2;

                // Two-wide board: only x1 = 0 is tried, giving column 0, 2, 4 and cell 3 beside 2.
                if (x1 == 0) {
                    testTroid.add(x1);
                    testTroid.add(z1);
                    testTroid.add(y1);
                    testTroid.add(y2);


                    if (intList.containsAll(testTroid)) {
                                for(int y = 0; y < testTroid.size(); y++) {
                                    for(int h = 0; h < aSMB.size(); h++){
                                        if(testTroid.get(y) == aSMB.get(h).getMyPointer()){
                                            troidList.add(aSMB.get(h));
                                            // On this board each matched button is also removed
                                            // from the bucket as it is collected.
                                            aSMB.remove(h);
                                        }
                                    }
                                }
                        if (troidList.size() > 0) {
                            Troid t = new Troid(troidList, "sidetridright");
                            playerTroids.add(t);

                            for (int a = 0; a < troidList.size(); a++) {
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setTextSize(14);
                                b.getmyButton().setText("500");
                            }

                            testTroid.clear();
                            if(!user.isSoundOff()){
                                troiding.stop();
                                troiding.release();
                                troiding = MediaPlayer.create(getActivity(), R.raw.troiding);
                                troiding.start();
                            }
                            purgeLists();
                        }
                    } else {
                        testTroid.clear();
                    }
                }

            }
        }

        if(boardSize == 1) {
            for (int i = 0; i < aSMB.size(); i++) {
                intList.add(aSMB.get(i).getMyPointer());
            }
            for (int z = 0; z <= 11; z++) {
                int x1 = z;
                int y1 = x1 + 3;
                int y2 = y1 + 1;
                int z1 = y1 + 3;


            // Three-wide board, x1 of 0, 1, 3 or 4. Example with x1 = 1: column 1, 4, 7 and cell 5
            // right of 4.
            if ((x1 == 0) || (x1 == 1) || (x1 == 4) || (x1 == 3)) {
                    testTroid.add(x1);
                    testTroid.add(z1);
                    testTroid.add(y1);
                    testTroid.add(y2);


                if (intList.containsAll(testTroid)) {
                        for(int y = 0; y < testTroid.size(); y++) {
                            for(int h = 0; h < aSMB.size(); h++){
                                if(testTroid.get(y) == aSMB.get(h).getMyPointer()){
                                    troidList.add(aSMB.get(h));
                                }
                            }
                        }
                    if (troidList.size() > 0) {
                        Troid t = new Troid(troidList, "sidetridright");
                        playerTroids.add(t);

                        for (int a = 0; a < troidList.size(); a++) {
                            SmartButton b = troidList.get(a);
                            b.getmyButton().setTextSize(14);
                            b.getmyButton().setText("500");
                        }

                        testTroid.clear();
                        if(!user.isSoundOff()){
                            troiding.stop();
                            troiding.release();
                            troiding = MediaPlayer.create(getActivity(), R.raw.troiding);
                            troiding.start();
                        }
                        purgeLists();
                    }
                } else {
                    testTroid.clear();
                }
            }
        }
    }
        if(boardSize == 2) {
            for (int i = 0; i < aSMB.size(); i++) {
                intList.add(aSMB.get(i).getMyPointer());
            }
            for (int z = 0; z <= 15; z++) {
                int x1 = z;
                int y1 = x1 + 4;
                int y2 = y1 + 1;
                int z1 = y1 + 4;

                // Four-wide board, x1 from 0 to 2 or 4 to 6, so the column fits in three rows and
                // the side cell stays in its row. Example with x1 = 2: column 2, 6, 10 and cell 7.
                if ((x1 >= 0 && x1 <= 2) || (x1 >= 4 && x1 <= 6)) {
                    testTroid.add(x1);
                    testTroid.add(z1);
                    testTroid.add(y1);
                    testTroid.add(y2);

                    if (intList.containsAll(testTroid)){
                        for(int y = 0; y < testTroid.size(); y++) {
                            for(int h = 0; h < aSMB.size(); h++){
                                if(testTroid.get(y) == aSMB.get(h).getMyPointer()){
                                    troidList.add(aSMB.get(h));
                                }
                            }
                        }

                        if (troidList.size() > 0) {
                            Troid t = new Troid(troidList, "sidetridright");
                            playerTroids.add(t);

                            for (int a = 0; a < troidList.size(); a++) {
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setText("500");
                                b.getmyButton().setTextSize(14);
                            }
                            testTroid.clear();
                            if(!user.isSoundOff()){
                                troiding.stop();
                                troiding.release();
                                troiding = MediaPlayer.create(getActivity(), R.raw.troiding);
                                troiding.start();
                            }
                            purgeLists();
                        }
                    } else {
                        testTroid.clear();
                    }
                }

            }
    }
    }

    /**
     * Mirror of sideTridRightCheck: the column x1, one row down and two rows down, with the cell
     * left of the middle one, named sidetridleft.
     */
    private void sideTridLeftCheck(ArrayList<SmartButton> aSMB){
        ArrayList<Integer> intList = new ArrayList<>();
        ArrayList<Integer> testTroid = new ArrayList<>();
        ArrayList<SmartButton> troidList = new ArrayList<>();

        if(boardSize == 0) {
            for (int i = 0; i < aSMB.size(); i++) {
                intList.add(aSMB.get(i).getMyPointer());
            }
            for (int z = 0; z <= 5; z++) {
                int x1 = z;
                int y1 = x1 + 2;
                int y2 = y1 - 1;
                int z1 = y1 + 2;

                // Two-wide board: only x1 = 1, giving column 1, 3, 5 and cell 2 beside 3.
                if (x1 == 1) {

                    testTroid.add(x1);
                    testTroid.add(z1);
                    testTroid.add(y1);
                    testTroid.add(y2);


                    if (intList.containsAll(testTroid)) {
                        for(int y = 0; y < testTroid.size(); y++) {
                            for(int h = 0; h < aSMB.size(); h++){
                                if(testTroid.get(y) == aSMB.get(h).getMyPointer()){
                                    troidList.add(aSMB.get(h));
                                    // Matched buttons leave the bucket here as well, as in the
                                    // two-wide branch of sideTridRightCheck.
                                    aSMB.remove(h);
                                }
                            }
                        }
                        if (troidList.size() > 0) {
                            Troid t = new Troid(troidList, "sidetridleft");
                            playerTroids.add(t);

                            for (int a = 0; a < troidList.size(); a++) {
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setText("500");
                                b.getmyButton().setTextSize(14);
                            }

                            testTroid.clear();
                            if(!user.isSoundOff()){
                                troiding.stop();
                                troiding.release();
                                troiding = MediaPlayer.create(getActivity(), R.raw.troiding);
                                troiding.start();
                            }
                            purgeLists();
                        }
                    } else {
                        testTroid.clear();
                    }

                }
            }
        }

        if(boardSize == 1) {
            for (int i = 0; i < aSMB.size(); i++) {
                intList.add(aSMB.get(i).getMyPointer());
            }
            for (int z = 0; z <= 11; z++) {
                int x1 = z;
                int y1 = x1 + 3;
                int y2 = y1 - 1;
                int z1 = y1 + 3;

            // Three-wide board, x1 of 1, 2, 4 or 5. Example with x1 = 2: column 2, 5, 8 and cell 4
            // left of 5.
            if ((x1 == 1) || (x1 == 2) || (x1 == 4) || (x1 == 5)) {
                    testTroid.add(x1);
                    testTroid.add(z1);
                    testTroid.add(y1);
                    testTroid.add(y2);

                if (intList.containsAll(testTroid)) {
                    for(int y = 0; y < testTroid.size(); y++) {
                        for(int h = 0; h < aSMB.size(); h++){
                            if(testTroid.get(y) == aSMB.get(h).getMyPointer()){
                                troidList.add(aSMB.get(h));
                            }
                        }
                    }
                    if (troidList.size() > 0) {
                        Troid t = new Troid(troidList, "sidetridleft");
                        playerTroids.add(t);

                        for (int a = 0; a < troidList.size(); a++) {
                            SmartButton b = troidList.get(a);
                            b.getmyButton().setText("500");
                            b.getmyButton().setTextSize(14);
                        }

                        testTroid.clear();
                        if(!user.isSoundOff()){
                            troiding.stop();
                            troiding.release();
                            troiding = MediaPlayer.create(getActivity(), R.raw.troiding);
                            troiding.start();
                        }
                        purgeLists();
                    }
                } else {
                    testTroid.clear();
                }
            }
        }
    }
        if(boardSize == 2) {

            for (int i = 0; i < aSMB.size(); i++) {
                intList.add(aSMB.get(i).getMyPointer());
            }
            for (int z = 0; z <= 15; z++) {
                int x1 = z;
                int y1 = x1 + 4;
                int y2 = y1 - 1;
                int z1 = y1 + 4;

                // Four-wide board. Example with x1 = 1: column 1, 5, 9 and cell 4 left of 5.
                if ((x1 >= 1 && x1 <= 3) || (x1 >= 4 && x1 <= 7)) {
                    testTroid.add(x1);
                    testTroid.add(z1);
                    testTroid.add(y1);
                    testTroid.add(y2);

                    if (intList.containsAll(testTroid)) {
                        for(int y = 0; y < testTroid.size(); y++) {
                            for(int h = 0; h < aSMB.size(); h++){
                                if(testTroid.get(y) == aSMB.get(h).getMyPointer()){
                                    troidList.add(aSMB.get(h));
                                }
                            }
                        }

                        if (troidList.size() > 0) {
                            Troid t = new Troid(troidList, "sidetridleft");
                            playerTroids.add(t);

                            for (int a = 0; a < troidList.size(); a++) {
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setText("500");
                                b.getmyButton().setTextSize(14);
                            }
                            testTroid.clear();
                            if(!user.isSoundOff()){
                                troiding.stop();
                                troiding.release();
                                troiding = MediaPlayer.create(getActivity(), R.raw.troiding);
                                troiding.start();
                            }
                            purgeLists();
                        }
                    } else {
                        testTroid.clear();
                    }
                }

            }
        }
    }

    /**
     * Looks for a 2 by 2 square named squareid; every allowed top-left corner is tried, on all
     * three board sizes.
     */
    private void squareChecker(ArrayList<SmartButton> aSMB) {
        ArrayList<Integer> intList = new ArrayList<>();
        ArrayList<Integer> testTroid = new ArrayList<>();
        ArrayList<SmartButton> troidList = new ArrayList<>();

        if(boardSize == 0) {
            for (int i = 0; i < aSMB.size(); i++) {
                intList.add(aSMB.get(i).getMyPointer());
            }
            for (int z = 0; z <= 5; z++) {
                int x1 = z;
                int x2 = x1 + 1;
                int y1 = x1 + 2;
                int y2 = x2 + 2;

                // Two-wide board, corner 0 or 2. Example with corner 2: cells 2, 3, 4, 5. Matched
                // buttons are removed from the bucket as they are collected.
                if((x1 == 0) || (x1 == 2)){
                    testTroid.add(x1);
                    testTroid.add(x2);
                    testTroid.add(y1);
                    testTroid.add(y2);

                    if(intList.containsAll(testTroid)) {
                        for(int y = 0; y < testTroid.size(); y++) {
                            for(int h = 0; h < aSMB.size(); h++){
                                if(testTroid.get(y) == aSMB.get(h).getMyPointer()){
                                    troidList.add(aSMB.get(h));
                                    aSMB.remove(h);
                                }
                            }
                        }

                        if (troidList.size() > 0){
                            Troid t = new Troid(troidList, "squareid");
                            playerTroids.add(t);

                            for (int a = 0; a < troidList.size(); a++){
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setText("250");
                                b.getmyButton().setTextSize(14);
                            }
                            testTroid.clear();
                            if(!user.isSoundOff()){
                                troiding.stop();
                                troiding.release();
                                troiding = MediaPlayer.create(getActivity(), R.raw.troiding);
                                troiding.start();
                            }
                            purgeLists();
                        }
                    } else {
                        testTroid.clear();
                    }
                }
            }
        }
        if(boardSize == 1) {
            for (int i = 0; i < aSMB.size(); i++) {
                intList.add(aSMB.get(i).getMyPointer());
            }
            for (int z = 0; z <= 11; z++) {
                int x1 = z;
                int x2 = x1 + 1;
                int y1 = x1 + 3;
                int y2 = x2 + 3;


            // Three-wide board, six corners (0, 1, 3, 4, 6, 7), leaving out the right column and
            // the bottom row so every cell of the square stays on the grid. Example with corner 4:
            // 4, 5, 7, 8.
            if ((x1 == 0) || (x1 == 1) || (x1 == 3) || (x1 == 4) || (x1 == 6) || (x1 == 7)) {
                    testTroid.add(x1);
                    testTroid.add(x2);
                    testTroid.add(y1);
                    testTroid.add(y2);

                    if (intList.containsAll(testTroid)){
                        for(int y = 0; y < testTroid.size(); y++) {
                            for(int h = 0; h < aSMB.size(); h++){
                                if(testTroid.get(y) == aSMB.get(h).getMyPointer()){
                                    troidList.add(aSMB.get(h));
                                }
                            }
                        }

                        if (troidList.size() > 0) {
                            Troid t = new Troid(troidList, "squareid");
                            playerTroids.add(t);

                            for (int a = 0; a < troidList.size(); a++) {
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setText("250");
                                b.getmyButton().setTextSize(14);
                            }
                            testTroid.clear();
                            if(!user.isSoundOff()){
                                troiding.stop();
                                troiding.release();
                                troiding = MediaPlayer.create(getActivity(), R.raw.troiding);
                                troiding.start();
                            }
                            purgeLists();
                        }
                    } else {
                        testTroid.clear();
                    }
                }

            }
        }

        if(boardSize == 2) {
            for (int i = 0; i < aSMB.size(); i++) {
                intList.add(aSMB.get(i).getMyPointer());
            }
            for (int z = 0; z <= 15; z++) {
                int x1 = z;
                int x2 = x1 + 1;
                int y1 = x1 + 4;
                int y2 = x2 + 4;

                // Four-wide board, nine corners: 0 to 2, 4 to 6 and 8 to 10. Example with corner
                // 9: 9, 10, 13, 14.
                if ((x1 >= 0 && x1 <= 2) || (x1 >= 4 && x1 <= 6) || x1 >= 8 && x1 <= 10) {
                    testTroid.add(x1);
                    testTroid.add(x2);
                    testTroid.add(y1);
                    testTroid.add(y2);

                    if (intList.containsAll(testTroid)) {
                        for(int y = 0; y < testTroid.size(); y++) {
                            for(int h = 0; h < aSMB.size(); h++){
                                if(testTroid.get(y) == aSMB.get(h).getMyPointer()){
                                    troidList.add(aSMB.get(h));
                                }
                            }
                        }
                        if (troidList.size() > 0) {
                            Troid t = new Troid(troidList, "squareid");
                            playerTroids.add(t);

                            for (int a = 0; a < troidList.size(); a++) {
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setText("250");
                                b.getmyButton().setTextSize(14);
                            }
                            testTroid.clear();
                            if(!user.isSoundOff()){
                                troiding.stop();
                                troiding.release();
                                troiding = MediaPlayer.create(getActivity(), R.raw.troiding);
                                troiding.start();
                            }
                            purgeLists();
                        }
                    } else {
                        testTroid.clear();
                    }
                }

            }
        }
    }

    /**
     * From every bucket holding more than one button, removes each button whose grid index appears
     * in any found shape; a bucket with a single button is left as it is. Shapes restored from a
     * save carry no buttons, so they remove nothing.
     */
    private void purgeLists() {

        if (frequencyBucket1.size() > 1){
            for(int a = 0; a < playerTroids.size(); a++){
                Troid aTroid = playerTroids.get(a);
                ArrayList<SmartButton> bSMB = aTroid.getmyButtons();
                for(int b = 0; b < bSMB.size(); b++){
                    for(int c = 0; c < frequencyBucket1.size(); c++){
                        if(frequencyBucket1.get(c).getMyPointer() == bSMB.get(b).getMyPointer()){
                            frequencyBucket1.remove(c);
                        }
                    }
                }
            }
        }
        if (frequencyBucket2.size() > 1){
            for(int a = 0; a < playerTroids.size(); a++){
                Troid aTroid = playerTroids.get(a);
                ArrayList<SmartButton> bSMB = aTroid.getmyButtons();
                for(int b = 0; b < bSMB.size(); b++){
                    for(int c = 0; c < frequencyBucket2.size(); c++){
                        if(frequencyBucket2.get(c).getMyPointer() == bSMB.get(b).getMyPointer()){
                            frequencyBucket2.remove(c);
                        }
                    }
                }
            }
        }
        if (frequencyBucket3.size() > 1){
            for(int a = 0; a < playerTroids.size(); a++){
                Troid aTroid = playerTroids.get(a);
                ArrayList<SmartButton> bSMB = aTroid.getmyButtons();
                for(int b = 0; b < bSMB.size(); b++){
                    for(int c = 0; c < frequencyBucket3.size(); c++){
                        if(frequencyBucket3.get(c).getMyPointer() == bSMB.get(b).getMyPointer()){
                            frequencyBucket3.remove(c);
                        }
                    }
                }
            }
        }
        if (frequencyBucket4.size() > 1){
            for(int a = 0; a < playerTroids.size(); a++){
                Troid aTroid = playerTroids.get(a);
                ArrayList<SmartButton> bSMB = aTroid.getmyButtons();
                for(int b = 0; b < bSMB.size(); b++){
                    for(int c = 0; c < frequencyBucket4.size(); c++){
                        if(frequencyBucket4.get(c).getMyPointer() == bSMB.get(b).getMyPointer()){
                            frequencyBucket4.remove(c);
                        }
                    }
                }
            }
        }
        if (frequencyBucket5.size() > 1){
            for(int a = 0; a < playerTroids.size(); a++){
                Troid aTroid = playerTroids.get(a);
                ArrayList<SmartButton> bSMB = aTroid.getmyButtons();
                for(int b = 0; b < bSMB.size(); b++){
                    for(int c = 0; c < frequencyBucket5.size(); c++){
                        if(frequencyBucket5.get(c).getMyPointer() == bSMB.get(b).getMyPointer()){
                            frequencyBucket5.remove(c);
                        }
                    }
                }
            }
        }
        if (frequencyBucket6.size() > 1){
            for(int a = 0; a < playerTroids.size(); a++){
                Troid aTroid = playerTroids.get(a);
                ArrayList<SmartButton> bSMB = aTroid.getmyButtons();
                for(int b = 0; b < bSMB.size(); b++){
                    for(int c = 0; c < frequencyBucket6.size(); c++){
                        if(frequencyBucket6.get(c).getMyPointer() == bSMB.get(b).getMyPointer()){
                            frequencyBucket6.remove(c);
                        }
                    }
                }
            }
        }
        if (frequencyBucket7.size() > 1){
            for(int a = 0; a < playerTroids.size(); a++){
                Troid aTroid = playerTroids.get(a);
                ArrayList<SmartButton> bSMB = aTroid.getmyButtons();
                for(int b = 0; b < bSMB.size(); b++){
                    for(int c = 0; c < frequencyBucket7.size(); c++){
                        if(frequencyBucket7.get(c).getMyPointer() == bSMB.get(b).getMyPointer()){
                            frequencyBucket7.remove(c);
                        }
                    }
                }
            }
        }

    }

    /**
     * Runs every shape check on one bucket in a fixed order: box, cross, left T, right T, up T,
     * down T, then square. A check that finds a shape calls purgeLists, so later checks can see a
     * bucket it has already thinned.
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
     * Turns off every button still in play.
     */
    private void disableButtons() {
        for (Button button : myButtons) {
            button.setEnabled(false);
        }
    }

    /**
     * Returns the power of ten with as many digits as maxPoints, or 0 when maxPoints is 9 or less.
     * Example: 999 gives 100, and 1000 gives 1000.
     */
    private int getMinInt(int maxPoints) {
        int i = 0;
        if (maxPoints > 9){
            if (maxPoints <= 99){
                i = 10;
            } else if (maxPoints <= 999){
                i = 100;
            } else if (maxPoints <= 9999){
                i = 1000;
            } else if (maxPoints <= 99999){
                i = 10000;
            } else if (maxPoints <= 999999){
                i = 100000;
            } else if (maxPoints <= 9999999) {
                i = 1000000;
            } else if (maxPoints <= 99999999){
                i = 10000000;
            } else if (maxPoints <= 999999999){
                i = 100000000;
            } else if (maxPoints <= 999999999){
                i = 1000000000;
            }
        }

        return i;
    }

    /**
     * Returns the smallest run of nines not below currentPoints, from 9 up to 99,999,999. From
     * 100,000,000 to 999,999,999 it keeps the starting 999,999,999, and above that it returns 0.
     * Example: 57 gives 99, and getMinInt(99) then gives 10.
     */
    private int getMaxInt(long currentPoints) {
        int i = 999999999;
        if (currentPoints <= 9){
            i = 9;
        }
        else if (currentPoints <= 99){
            i = 99;
        } else if (currentPoints <= 999){
            i = 999;
        } else if (currentPoints <= 9999){
            i = 9999;
        } else if (currentPoints <= 99999){
            i = 99999;
        } else if (currentPoints <= 999999){
            i = 999999;
        } else if (currentPoints <= 9999999) {
            i = 9999999;
        } else if (currentPoints <= 99999999) {
            i = 99999999;
        } else if (currentPoints > 999999999 && currentPoints > 999999999){
            i = 0;

        }
        return i;
    }

    /**
     * Counts points while a button is held; onCreate builds it with 5000 ms and 84 ms steps.
     */
    class PointTimer extends CountDownTimer {

        Random r = new Random();

        public PointTimer(long StartTime, long Interval) {
            super(StartTime, Interval);
        }

        @Override
        public void onTick(long l) {
            // The bounds are refreshed on each tick from the points so far.
            maxPoints = getMaxInt(currentPoints);
            minPoints = getMinInt(maxPoints);
            int myRandomNumber = (int) r.nextInt(maxPoints- minPoints +1) + minPoints;


            // The point is added before the display is built, so the bound given to nextInt is at
            // least 1, and nextInt throws on a bound of 0. While counting, the display shows a
            // random number from 0 to currentPoints minus 1 rather than the count itself.
            currentPoints = currentPoints+1;
            mWorkingTextView.setText("Points \n" + String.valueOf(r.nextInt(Integer.valueOf(String.valueOf(currentPoints)))) + "\n" + gameTitle.getMyTitle() +" Drinking Game");
        }

        /**
         * Reached only when a hold outlasts the five seconds: the real total with shape points
         * replaces the random figure and the animation and sound stop, while the press itself is
         * still settled on release.
         */
        @Override
        public void onFinish() {
            mWorkingTextView.setText("Points \n" + String.valueOf(currentPoints+proccessTroidPoints()) + "\n" + gameTitle.getMyTitle() + " Drinking Game");
            drinkView.setVisibility(View.INVISIBLE);
            anim.stop();
            if (!user.isSoundOff()){
                tick.stop();
            }

        }
    }

    /**
     * Delays the start of counting by one second after touch-down; cancelling it on an early
     * release means no points and no use.
     */
    class ContextTimer extends CountDownTimer {
        Random r = new Random();
        public ContextTimer(long StartTime, long Interval) {
            super(StartTime, Interval);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            // Points start only now, so a release within the first second leaves currentPoints
            // equal to pointsAtPress.
            pointTimer.start();
            if(!user.isSoundOff()){
                tick.stop();
                tick.release();
                // A new looping player is built each time, since the previous one may have been
                // released by its completion listener or stopped by an earlier release.
                tick = MediaPlayer.create(getActivity(), R.raw.downthehatch);
                tick.setLooping(true);
                tick.start();
            }

            drinkView.setVisibility(View.VISIBLE);
            anim.start();

        }
    }

    /**
     * Drives a press. ACTION_DOWN shows the rule's detail and pressed colour and starts
     * ContextTimer; ACTION_UP restores the colour and, if points were earned in between, uses the
     * rule: the button is disabled, bucketed and checked for shapes, the others are re-dealt, and
     * the board is saved. Other actions, such as moves, return false.
     */
    View.OnTouchListener bingoToucher = new View.OnTouchListener()  {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean result = false;
            // Returning true on ACTION_DOWN keeps the rest of this gesture, including ACTION_UP,
            // coming to this listener.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!user.isSoundOff()){
                    click.stop();
                    click.release();
                    click = MediaPlayer.create(getActivity(), R.raw.click);
                    click.start();
                }

                // Snapshot compared on release to tell a counted hold from a tap.
                pointsAtPress = currentPoints;

                Button buttonV = (Button) v;

                String s = buttonV.getText().toString().trim();
                Rule r = null;
                // The rule is found by matching the button's trimmed text against pool titles;
                // when titles repeat, the last match wins, and text found in no pool title leads
                // to the fallback detail.
                for(int i = 0; i < gameArrayList.size(); i++){
                    Rule test = gameArrayList.get(i);
                    String s1 = test.getMyTitle().trim();
                    if(s1.equals(s)){
                        r = test;
                    }
                }
                if (r != null){
                    setPressedBC(buttonV, r);
                    i = tagRing.indexOf(v.getId());
                    mSelTextView.setText(r.getMyDetail());
                } else {
                    mSelTextView.setText("No Details Entered Here, Sorry! The Lazy Brown Dog Jumps Over the Smelly Fox");
                }

                maxPoints = getMaxInt(currentPoints);
                minPoints = getMinInt(maxPoints);
                // The timer runs even when no rule was found; such a press still earns points, but
                // release only uses a button that has a rule.
                contextTimer.start();

                result = true;

            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                // The rule is looked up again from the button's text for this event.
                Button buttonV = (Button) v;

                String z = buttonV.getText().toString().trim();
                Rule r = null;
                for(int i = 0; i < gameArrayList.size(); i++){
                    Rule test = gameArrayList.get(i);
                    String s1 = test.getMyTitle().trim();
                    if(s1.equals(z)){
                        r = test;
                    }
                }

                if (r == null){
                    Log.d("BUGGERTESTER", "NULL PING " + z);
                }
                // The pressed style gives way to the band colour again; with no rule the button
                // turns black with tag 10.
                setButtonColor(buttonV, r);


                // The press counts only if PointTimer ticked at least once, which needs the button
                // held past the one-second delay. Example: a release after 0.6 s cancels
                // ContextTimer, currentPoints is unchanged and the rule stays in play.
                if(pointsAtPress != currentPoints){
                    if(buttonV != null && r != null){
                        for (int j = 0; j < myButtons.size(); j++){
                            String s = myButtons.get(j).getText().toString().trim();
                            String s1 = r.getMyTitle().trim();
                            if(s1.equals(s)){
                                delList.add(r.getMyID().toString());
                                myButtons.remove(buttonV);
                            }
                        }
                        setPressedBC(buttonV, r);
                        // Taken out of the pool before randomButtons so the used rule is not dealt
                        // again. delList, filled above, keeps it for the save.
                        gameArrayList.remove(r);

                        removeList.add(r);

                        // Disabled, the button no longer gets touch events, so it cannot be used a
                        // second time.
                        buttonV.setEnabled(false);
                        // The button's cloneList index is its grid position, the number the shape
                        // checks work on.
                        pressedIndexes.add(cloneList.indexOf(buttonV));
                        int i = cloneList.indexOf(buttonV);
                        SmartButton sb = new SmartButton(buttonV, i);
                        // Bucketing runs before the re-deal, so the shape checks see this button
                        // while its text is still the rule title; a shape found here relabels it
                        // with a point figure.
                        addToList(sb, r);

                        myPressedList.add(sb);
                        // The pressed button was taken out of myButtons above, so re-dealing and
                        // recolouring leave it alone.
                        randomButtons();
                        setTheButtons();
                        // Runs after setTheButtons, so the filled style and its tag above 20 are
                        // what updateSS saves for this button.
                        setFilledBC(buttonV, r);
                        // Saves the whole board after every counted press.
                        updateSS();
                    }
                }
                drinkView.setVisibility(View.INVISIBLE);
                anim.stop();
                // Both timers are cancelled on every release, counted or not, so the next press
                // starts from a fresh delay.
                contextTimer.cancel();
                pointTimer.cancel();
                if(!user.isSoundOff()){
                    tick.stop();
                }

                // The display now shows hold points plus shape bonus points.
                mWorkingTextView.setText("Points \n" + String.valueOf(currentPoints+proccessTroidPoints()) + "\n" + gameTitle.getMyTitle() + " Drinking Game");


                result = true;

            }


            return result;
        }
    };

    /**
     * A scored shape. Its name is what the point and count tallies and the saved troid list use.
     * The names "boxtrid", "crosstrid", "squareid", "uptrid", "bottomtrid", "sidetridleft" and
     * "sidetridright" have to stay as they are. Troids rebuilt from a save keep only the name, and
     * their button list is empty.
     */
    class Troid {
        /**
         * The buttons that formed the shape, and the shape's name.
         */
        ArrayList<SmartButton> myButton;
        String myName;


        public Troid(ArrayList<SmartButton> b, String muhname){
            myButton = b;
            myName = muhname;
        }

        public ArrayList<SmartButton> getmyButtons(){
            return myButton;
        }

        public String getMyTroidName(){
            return myName;

        }
    }

    /**
     * Pairs a board button with its index in cloneList; buckets, shape checks and purgeLists
     * identify buttons by this index, not by object.
     */
    class SmartButton {
        Button myButton;
        int myPointer;

        public SmartButton(Button b, int pointer){
            myButton = b;
            myPointer = pointer;
        }

        public Button getmyButton(){
            return myButton;
        }

        public int getMyPointer(){
            return myPointer;

        }
    }

    /**
     * Starts a SaveState for a new game; the board lists are filled in later by initNewBoard once
     * the buttons exist.
     */
    private void initNewSaveState(){
        mySaveState = new SaveState();
        mySaveState.setsBoardSize(boardSize);
        mySaveState.setsPoints(currentPoints);
        mySaveState.setsSName(user.getMyName());
        mySaveState.setsTitleName(gameTitle.getMyID().toString());
    }

    /**
     * Builds the first save lists for a new board in cloneList order, then saves through updateSS,
     * which rebuilds the same lists and adds the used rules.
     */
    private void initNewBoard() {
        boardList = new ArrayList<>();
        stateList = new ArrayList<>();
        troidList = new ArrayList<>();

        ArrayList<String> a = new ArrayList<>();
        for (int v = 0; v < cloneList.size(); v++){
            Button b = cloneList.get(v);
            cloneList.get(v).getText().toString();

            try{
                // A button whose text is a number, such as a shape's point label, is saved as that
                // number.
                int x = Integer.valueOf(cloneList.get(v).getText().toString());
                a.add(String.valueOf(x));
            } catch (Exception e){
                // Other text is matched against the game's full rule list, not the filtered pool,
                // and saved as that rule's ID.
                ArrayList<Rule> ruleList = RuleDB.get(getActivity()).getRuleList(gameTitle.getMyID());
                for(int g = 0; g < ruleList.size(); g++){
                    if(b.getText().toString().trim().equals(ruleList.get(g).getMyTitle().trim())){
                        a.add(String.valueOf(ruleList.get(g).getMyID()));
                    }
                }
                // When no rule matched, a still holds v entries, so the raw text is saved instead;
                // this keeps entry v lined up with button v. Example: a button showing "null!"
                // with no rule of that title is saved as "null!".
                if (a.size() == v) a.add(b.getText().toString());
            }
        }
        mySaveState.setsRuleIDs(a);
        ArrayList<String> c = new ArrayList<>();
        for (int i = 0; i < cloneList.size(); i ++){
            // Each button's tag, set by setButtonColor, setFilledBC or setColorState, is saved as
            // its state; a button without a tag would throw here.
            String x = cloneList.get(i).getTag().toString();
            c.add(x);
        }
        mySaveState.setsStateList(c);

        for(int i = 0; i < playerTroids.size(); i++){
            troidList.add(playerTroids.get(i).getMyTroidName());
        }
        mySaveState.setsTroidList(troidList);
        // A new board starts the saved points at 0.
        mySaveState.setsPoints(0);
        updateSS();
    }

    /**
     * Turns a saved state number back into a style and re-sets the same tag, so the next save
     * writes the same value. 11 to 17 are the plain band styles and 21 to 27 the filled ones; any
     * other number changes nothing.
     */
    private void setColorState(Button b, int i){
        String s = String.valueOf(i);
        if (s.equals("11")){
            b.setBackgroundResource(R.drawable.button_shadowed_blue);
            b.setTextColor(Color.parseColor("#79DEDE"));
            b.setTag("11");
        }
        if (s.equals("12")){
            b.setBackgroundResource(R.drawable.button_shadowed_green);
            b.setTextColor(Color.parseColor("#9BF284"));
            b.setTag("12");
        }
        if (s.equals("13")){
            b.setBackgroundResource(R.drawable.d1button_shadowed_orange);
            b.setTextColor(Color.parseColor("#FF7400"));
            b.setTag("13");
        }
        if (s.equals("14")){
            b.setBackgroundResource(R.drawable.button_shadowed_purple);
            b.setTextColor(Color.parseColor("#AF85E4"));
            b.setTag("14");
        }
        if (s.equals("15")){
            b.setBackgroundResource(R.drawable.d2button_shadowed_red);
            b.setTextColor(Color.parseColor("#CF2B11"));
            b.setTag("15");
        }
        if (s.equals("16")){
            b.setBackgroundResource(R.drawable.d3button_shadowed_yellow);
            b.setTextColor(Color.parseColor("#C1CD11"));
            b.setTag("16");
        }
        if (s.equals("17")){
            b.setBackgroundResource(R.drawable.button_shadowed_pink);
            b.setTextColor(Color.parseColor("#FC8996"));
            b.setTag("17");
        }
        if (s.equals("21")){
            b.setBackgroundResource(R.drawable.bbuttonbluefilled);
            b.setHeight(10);
            b.setTextColor(Color.parseColor("#000000"));
            b.setTag("21");
        }
        if (s.equals("22")){
            b.setBackgroundResource(R.drawable.bbuttongreenfilled);
            b.setHeight(10);
            b.setTextColor(Color.parseColor("#000000"));
            b.setTag("22");
        }
        if (s.equals("23")){
            b.setBackgroundResource(R.drawable.bbuttonorangefilled);
            b.setHeight(10);
            b.setTextColor(Color.parseColor("#000000"));
            b.setTag("23");
        }
        if (s.equals("24")){
            b.setBackgroundResource(R.drawable.bbuttonpurpfilled);
            b.setHeight(10);
            b.setTextColor(Color.parseColor("#000000"));
            b.setTag("24");
        }
        if (s.equals("25")){
            b.setBackgroundResource(R.drawable.bbuttonredfilled);
            b.setHeight(10);
            b.setTextColor(Color.parseColor("#000000"));
            b.setTag("25");
        }
        if (s.equals("26")){
            b.setBackgroundResource(R.drawable.button_filled_yellow);
            b.setHeight(10);
            b.setTextColor(Color.parseColor("#000000"));
            b.setTag("26");
        }
        if (s.equals("27")){
            b.setBackgroundResource(R.drawable.bbuttonpinkfilled);
            b.setHeight(10);
            b.setTextColor(Color.parseColor("#000000"));
            b.setTag("27");
        }
    }

    /**
     * Rebuilds a used button's SmartButton from its cloneList index and buckets it, which also
     * reruns the shape checks; the button must already be in cloneList.
     */
    private void processPressedTroid(Button b, Rule r){
        int i = cloneList.indexOf(b);
        SmartButton sb = new SmartButton(b, i);
        addToList(sb, r);
    }

    /**
     * Restores from the static mySaveState the fields onCreate needs; gameTitle is not set here
     * and is looked up afterwards from gameID.
     */
    private void initSaveState(){
        boardSize = mySaveState.getsBoardSize();
        currentPoints = mySaveState.getsPoints();
        gameID = UUID.fromString(mySaveState.getsTitleName());
        user = UserDB.get(getActivity()).getThisUser(mySaveState.getsSName());

        ArrayList<String> stl = mySaveState.getsTroidList();
        for(int i = 0; i < stl.size(); i++){
            Troid t = new Troid(new ArrayList<SmartButton>(), stl.get(i));
            playerTroids.add(t);
        }
    }
    /**
     * Copies the current board, points, used rules, tags and shape names into mySaveState and
     * hands it to SSDB; the rule-ID entries are built the same way as in initNewBoard.
     */
    private void updateSS() {
        mySaveState.setsPoints(currentPoints);
        mySaveState.setsBoardSize(boardSize);
        mySaveState.setsSName(user.getMyName());
        mySaveState.setsTitleName(gameTitle.getMyID().toString());

        ArrayList<String> a = new ArrayList<>();
        for (int v = 0; v < cloneList.size(); v++){
            Button b = cloneList.get(v);
            cloneList.get(v).getText().toString();

            try{
                int x = Integer.valueOf(cloneList.get(v).getText().toString());
                a.add(String.valueOf(x));
            } catch (Exception e){
                ArrayList<Rule> ruleList = RuleDB.get(getActivity()).getRuleList(gameTitle.getMyID());
                for(int g = 0; g < ruleList.size(); g++){
                    if(b.getText().toString().trim().equals(ruleList.get(g).getMyTitle().trim())){
                        a.add(String.valueOf(ruleList.get(g).getMyID()));
                    }
                }
                // Same alignment rule as in initNewBoard: the raw text fills slot v when no rule
                // ID was added for it.
                if (a.size() == v) a.add(b.getText().toString());
            }
        }
        mySaveState.setsRuleIDs(a);
        ArrayList<String> b = new ArrayList<>();
        // A new list is built from delList, so later additions to delList do not reach the list
        // handed to the save until the next call.
        for (int i = 0; i < delList.size(); i ++){
            String s = delList.get(i);
            b.add(s);
        }
        mySaveState.setsUsedRules(b);


        ArrayList<String> c = new ArrayList<>();
        for (int i = 0; i < cloneList.size(); i ++){
            String x = cloneList.get(i).getTag().toString();
            c.add(x);
        }
        mySaveState.setsStateList(c);

        ArrayList<String> d = new ArrayList<>();
        for(int i = 0; i < playerTroids.size(); i ++){
            String s = playerTroids.get(i).getMyTroidName();
            d.add(s);
        }
        mySaveState.setsTroidList(d);

        // Runs from initNewBoard and after every counted press.
        SSDB.get(getActivity()).updateSS(mySaveState);
    }
}
