/*
 * Runs one round of a bingo-style board. onCreate loads the player, the chosen game's rules and
 * the player's rule preferences, then filters and shuffles the rules, and onCreateView writes one
 * rule title onto each Button of a grid layout chosen by boardSize. Holding a button starts
 * ContextTimer, whose finish starts PointTimer, which raises currentPoints on each tick while a
 * looping sound and an animation play; releasing stops both timers. A release that saw at least
 * one tick scores that button: it leaves myButtons, its rule leaves gameArrayList, and it is filed
 * into a frequency band, which is then scanned for fixed shapes of grid positions. Each completed
 * shape becomes a Troid worth bonus points, and the home arrow sends currentPoints and the shape
 * counts to GameResultsListActivity.
 */
package com.tallavex.mdgfinal;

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

public class MainBoardFragment extends Fragment{

    /**
     * Frame animation shown in drinkView while PointTimer runs; ContextTimer.onFinish starts it,
     * and a release or PointTimer.onFinish stops it.
     */
    AnimationDrawable anim;
    /**
     * One-second hold delay. bingoToucher starts it on ACTION_DOWN and cancels it on ACTION_UP, so
     * a release within that second never starts PointTimer and scores nothing.
     */
    ContextTimer ct;
    ImageView  drinkView;
    /**
     * Players for the shape sound, the tap sound and the looping hold sound. Before a replay, each
     * is stopped and replaced by a fresh MediaPlayer.create rather than restarted in place.
     */
    MediaPlayer troiding, click, tick;
    /**
     * Static so that the static pressedBack can play it without a fragment instance; it is created
     * in onCreate, so pressedBack depends on onCreate having run first.
     */
    static MediaPlayer bClick;
    /**
     * mSelTextView shows the detail text of the rule being pressed; mWorkingTextView shows the
     * running points line.
     */
    private TextView mSelTextView, mWorkingTextView;
    /**
     * Buttons still in play. A scored button is removed from this list, so randomButtons and
     * setTheButtons only relabel and recolor the unplayed ones.
     */
    ArrayList<Button> myButtons;
    /**
     * Grid positions (indexes into cloneList) of scored buttons, in the order they were scored.
     */
    ArrayList<Integer>pressedIndexes= new ArrayList<>();
    /**
     * Every SmartButton made on a scored release, whichever frequency band it went into.
     */
    ArrayList<SmartButton> myPressedList= new ArrayList<>();
    /**
     * Scored buttons grouped by rule frequency. addToList picks the band from the player's
     * difficulty, so level 0 uses bands 1 to 4 and level 3 uses all seven. Shape checks run on one
     * band at a time, so a shape counts only when all its cells fall in the same band.
     */
    ArrayList<SmartButton> frequencyBand1 = new ArrayList<>();
    ArrayList<SmartButton> frequencyBand2 = new ArrayList<>();
    ArrayList<SmartButton> frequencyBand3 = new ArrayList<>();
    ArrayList<SmartButton> frequencyBand4 = new ArrayList<>();
    ArrayList<SmartButton> frequencyBand5 = new ArrayList<>();
    ArrayList<SmartButton> frequencyBand6 = new ArrayList<>();
    ArrayList<SmartButton> frequencyBand7 = new ArrayList<>();
    /**
     * Points earned by holding. Only PointTimer.onTick raises it, by one per tick. Shape bonuses
     * are not added into it; proccessTroidPoints computes them whenever the total is shown.
     */
    private long currentPoints=0;
    /**
     * Copied from the user in onCreate and read only by pressedBack; the other sound checks call
     * currentUser.isSoundOff() directly.
     */
    private static boolean soundOff;
    /**
     * maxPoints and minPoints bound the digit range of currentPoints; see getMaxInt and getMinInt.
     */
    int maxPoints=0;
    int minPoints=0;
    /**
     * Rules not yet played. After onCreate filters and shuffles it, its order decides which title
     * goes on which button, and a scored rule is removed on release.
     */
    ArrayList<Rule> gameArrayList;
    ArrayList<Integer> tagRing=new ArrayList<>();
    /**
     * Completed shapes in the order they were found. proccessTroidArray and proccessTroidPoints
     * rebuild the counts and the bonus from this list on every call, and purgeLists reads it to
     * strip used cells from the bands.
     */
    ArrayList<Troid> playerTroids = new ArrayList<>();
    /**
     * Every button in layout order. It never shrinks, so a button's index here is its fixed grid
     * position, the pointer that the shape checks compare.
     */
    ArrayList<Button> cloneList;
    int i, initheight = 0;
    static final String KEY_BOARDSIZE="boardsize";
    static final String KEY_GAMEID="gameid";
    private static final String TAG = "deboog";
    /**
     * Shape counts by kind. proccessTroidArray and proccessTroidPoints recompute them from
     * playerTroids, and onOptionsItemSelected sends them as extras.
     */
    private    int crossnum, boxnum, pcross, pbox, tridnum, squarenum;
     /**
      * Snapshot of currentPoints taken on ACTION_DOWN. ACTION_UP compares against it to learn
      * whether PointTimer ticked during the hold.
      */
     static long pointsAtPress=0;
    UUID gameID;
    /**
     * Points counter that ContextTimer.onFinish starts and a release cancels.
     */
    PointTimer pt;
    GTitle gameTitle;
    User currentUser;
    /**
     * Selects the layout in onCreateView and the grid stride that every shape check uses: 0 uses a
     * stride of 2, 1 a stride of 3 and 2 a stride of 4.
     */
    private
    int boardSize=0;
    /**
     * The player's rule preferences for this game; onCreate drops any rule whose id matches one of
     * them from gameArrayList.
     */
    ArrayList<RulePref> rpList;


    /**
     * Must run before onCreateView, because it fills gameArrayList and currentUser, which the
     * button setup reads. The launching intent must carry username, boardsize and gameid;
     * boardsize is unboxed to int, so a missing one throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String s = (String)getActivity().getIntent().getSerializableExtra("username");
        currentUser= UserDB.get(getActivity()).getThisUser(s);
        soundOff= currentUser.isSoundOff();
        boardSize= (Integer)getActivity().getIntent().getSerializableExtra("boardsize");
        // 5000 ms of 84 ms ticks, so a full hold adds on the order of 59 points before PointTimer
        // finishes by itself.
        pt=new PointTimer(5000, 84);
        // 1000 ms before points start; its 100 ms tick does nothing.
        ct=new ContextTimer(1000, 100);
        gameID=(UUID)getActivity().getIntent().getSerializableExtra("gameid");
        gameTitle=GTitleDB.get(getActivity()).getTitleById(gameID);
        gameArrayList = RuleDB.get(getActivity()).getRuleList(gameID);
        Log.d("DEBUGRULE", String.valueOf(gameArrayList.size()));
        rpList =new ArrayList<>();
        // Preferences are looked up by user name and by the game title's id as a string; the
        // result replaces the empty list made just above.
        rpList=RulePrefDB.get(getActivity()).getPrefList(currentUser.getMyName(), gameTitle.getMyID().toString());




        // Each completion listener resets and releases its finished player and puts a newly
        // created one in the field, so the next start call finds a player that has not been
        // released.
        troiding= MediaPlayer.create(getActivity(), R.raw.troiding);
        troiding.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                troiding.reset();
                troiding.release();
                troiding=MediaPlayer.create(getActivity(), R.raw.click);
            }
        });
        // Tap sound, also restarted from a fresh instance on every press and on the home arrow.
        click=MediaPlayer.create(getActivity(), R.raw.click);
        click.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                click.reset();
                click.release();
                click=MediaPlayer.create(getActivity(), R.raw.click);
            }
        });
        // bClick is static, so this listener replaces the shared instance.
        bClick=MediaPlayer.create(getActivity(), R.raw.backlclick);
        bClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                bClick.reset();
                bClick.release();
                // getActivity returns null once the fragment is detached, so recreation is skipped
                // in that state.
                if(getActivity()!=null){bClick=MediaPlayer.create(getActivity(), R.raw.backlclick);}

            }
        });
        // Hold sound; ContextTimer.onFinish replaces it with a looping instance each time a hold
        // reaches one second.
        tick=MediaPlayer.create(getActivity(),R.raw.downthehatch);
        tick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                tick.reset();
                tick.release();
                tick=MediaPlayer.create(getActivity(), R.raw.downthehatch);
            }
        });

        // With preferences, drop each rule whose id matches a preference, and also each rule whose
        // isOfficial is below 3 and whose author is not the current user. Both tests run for each
        // preference, so a rule survives only if it matches no preference and passes the author
        // test.
        if(rpList.size()>0){
            for(int i=0;i<rpList.size();i++){
                for(int g=0;g<gameArrayList.size();g++){
                    String a=rpList.get(i).getMyRuleID();
                    String b=gameArrayList.get(g).getMyID().toString();
                    if(a.equals(b)){
                        gameArrayList.remove(g);
                        // Stepping g back makes the loop revisit this index, which now holds the
                        // rule that followed the removed one.
                        g--;
                    }else {
                        a=gameArrayList.get(g).getMyUser();
                        b=currentUser.getMyName();
                        Rule r=gameArrayList.get(g);
                        if(r.getIsOfficial()<3 && !a.equals(b)){
                            gameArrayList.remove(r);
                            g--;
                        }
                    }
                }
            }

        }else {
            // Without preferences, only the author test applies. The inner loop removes without
            // stepping back, so the rule right after a removed one is skipped on that pass; the
            // while repeats passes until checkList finds no such rule left. Example: two adjacent
            // foreign rules with isOfficial below 3 take two passes.
            while(!checkList(gameArrayList)){
                for(int g=0;g<gameArrayList.size();g++){

                    String a=gameArrayList.get(g).getMyUser();
                    String b=currentUser.getMyName();
                    Rule r=gameArrayList.get(g);
                    if(r.getIsOfficial()<3 && !a.equals(b)){
                        gameArrayList.remove(r);
                    }
                }
            }

        }

        myButtons=new ArrayList<>();
        cloneList=new ArrayList<>();
        // Shuffling here makes the rule-to-button assignment in onCreateView random for each game.
        Collections.shuffle(gameArrayList);
        getActivity().setTitle("Click To Finish");
    }

    /**
     * True when no rule in r has isOfficial below 3 while being authored by someone other than the
     * current user; an empty list gives true.
     */
    public boolean checkList(ArrayList<Rule> r){
        boolean b=true;
        for(int h=0;h<r.size();h++){
            if(r.get(h).getIsOfficial()<3 && !r.get(h).getMyUser().equals(currentUser.getMyName())){
                b=false;
            }
        }
        return b;
    }
    /**
     * Inflates the layout for boardSize 0, 1 or 2, then walks its TableLayout rows, giving each
     * Button one rule title and the shared touch listener. Each button goes into both myButtons
     * and cloneList, and setTheButtons then colors them by rule frequency.
     */
    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=null;
        Typeface f=Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
        // boardSize 0 gets the two-row layout, 1 the default layout and 2 the four-row layout; any
        // other value leaves v null.
        if(boardSize==0){ v= inflater.inflate(R.layout.activity_main_board_fragment_two_row, container, false);}
        if(boardSize==1){v= inflater.inflate(R.layout.activity_main_board_fragment, container, false);}
        if(boardSize==2){v= inflater.inflate(R.layout.activity_main_board_fragment_four_row, container, false);}



        // Enables the options menu so that the home arrow reaches onOptionsItemSelected, which
        // ends the game.
        setHasOptionsMenu(true);
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        // The image's drawable must be an AnimationDrawable for this cast; the view stays hidden
        // until ContextTimer.onFinish.
        drinkView=(ImageView) v.findViewById(R.id.gb_drinkiv);
        anim =(AnimationDrawable)drinkView.getDrawable();
        drinkView.setVisibility(View.INVISIBLE);

        mSelTextView=(TextView)v.findViewById(R.id.fragment_remote_control_selectedTextView);
        mSelTextView.setTypeface(f);
        mWorkingTextView=(TextView)v.findViewById(R.id.fragment_remote_control_workingTextView);
        mWorkingTextView.setTypeface(f);

        // The three boardSize blocks differ only in statement order. Each treats only the table
        // children before the last two as TableRows, and every child of those rows as a Button.
        if(boardSize==0){
            TableLayout tableLayout =(TableLayout)v.findViewById(R.id.fragment_remote_control_tableLayout);
            // NUM counts buttons across rows, so the nth button gets the nth shuffled rule and
            // also has n as its cloneList index.
            int NUM=0;
            for(int i=0; i<tableLayout.getChildCount()-2; i++) {
                TableRow row = (TableRow)tableLayout.getChildAt(i);
                for(int j=0; j<row.getChildCount(); j++) {
                    Button button = (Button)row.getChildAt(j);
                    int width = button.getHeight();
                    button.setMaxHeight(width);
                    button.setTypeface(f);
                    // When there are more buttons than rules, the surplus buttons show the literal
                    // text "null!".
                    if(NUM>gameArrayList.size()-1){
                        button.setText("null!");
                    }else {button.setText(gameArrayList.get(NUM).getMyTitle().trim());}
                    // Every button, "null!" ones included, shares bingoToucher, which identifies
                    // the pressed rule only by the button's text.
                    button.setOnTouchListener(bingoToucher);
                    myButtons.add(button);
                    // Added in the same order as myButtons, so the two lists match at this point;
                    // only myButtons shrinks later.
                    cloneList.add(button);
                    NUM++;
                }
            }
        }
        // Same setup for the boardSize 2 layout.
        if(boardSize==2){
            TableLayout tableLayout =(TableLayout)v.findViewById(R.id.fragment_remote_control_tableLayout);
            int NUM=0;
            for(int i=0; i<tableLayout.getChildCount()-2; i++) {
                TableRow row = (TableRow)tableLayout.getChildAt(i);
                for(int j=0; j<row.getChildCount(); j++) {
                    Button button = (Button)row.getChildAt(j);
                    button.setTypeface(f);
                    int width = button.getHeight();
                    button.setMaxHeight(width);
                    if(NUM>gameArrayList.size()-1){
                        button.setText("null!");
                    }else {button.setText(gameArrayList.get(NUM).getMyTitle().trim());}
                    myButtons.add(button);
                    cloneList.add(button);
                    button.setOnTouchListener(bingoToucher);
                    NUM++;
                }
            }
        }
        // Same setup for the boardSize 1 layout.
        if(boardSize==1){
            TableLayout tableLayout =(TableLayout)v.findViewById(R.id.fragment_remote_control_tableLayout);
            int NUM=0;
            for(int i=0; i<tableLayout.getChildCount()-2; i++) {
                TableRow row = (TableRow)tableLayout.getChildAt(i);
                for(int j=0; j<row.getChildCount(); j++) {
                    Button button = (Button)row.getChildAt(j);
                    button.setTypeface(f);
                    int width = button.getHeight();
                    button.setMaxHeight(width);
                    if(NUM>gameArrayList.size()-1){
                        button.setText("null!");
                    }else {button.setText(gameArrayList.get(NUM).getMyTitle().trim());}
                    myButtons.add(button);
                    cloneList.add(button);
                    button.setOnTouchListener(bingoToucher);
                    NUM++;
                }
            }

        }
        // Colors every button by its rule's frequency; this needs gameArrayList and the titles set
        // above.
        setTheButtons();

        return v;

    }

    /**
     * Static hook that plays the back-click sound unless the loaded user turned sound off. It
     * depends on onCreate having set bClick and soundOff.
     */
    public static void pressedBack(){
        if(!soundOff){ bClick.start();}
    }

    /**
     * Handles only the home arrow: it tallies the shapes, plays the tap sound and starts
     * GameResultsListActivity with the score, returning true. Any other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=true;
        if(item.getItemId()==android.R.id.home){
            Intent e=new Intent(getActivity(),GameResultsListActivity.class );
            // Must run before the extras are filled, because it sets crossnum, boxnum, squarenum
            // and tridnum from playerTroids.
            proccessTroidArray();

            //enter tap sound
            if(!currentUser.isSoundOff()){
                // The old click player is stopped and replaced by a new one, so the tap sound
                // plays from its beginning.
                click.stop();
                click=MediaPlayer.create(getActivity(), R.raw.click);
                click.start();}
            // The game title's id goes under RPNUM, alongside the four shape counts and the user
            // name.
            e.putExtra("RPNUM", gameTitle.getMyID().toString());
            e.putExtra("crossid", crossnum);
            e.putExtra("boxid", boxnum);
            e.putExtra("Squarid", squarenum);
            e.putExtra("trid", tridnum);
            e.putExtra("username", currentUser.getMyName());
            // The score sent is currentPoints alone, without the shape bonus. It passes through
            // its decimal text to Integer.valueOf, which throws NumberFormatException if the value
            // exceeds the int range.
            e.putExtra("tscore", Integer.valueOf(String.valueOf(currentPoints)));
            startActivity(e);
        }
        else
        {result= super.onOptionsItemSelected(item);}
        return result;
    }

    /**
     * Drives play for each board button. ACTION_DOWN shows the rule's detail and starts the
     * one-second ContextTimer. ACTION_UP stops the timers and the animation and, if points rose
     * during the hold, scores the button. Any other action, such as a move, returns false.
     */
    View.OnTouchListener bingoToucher=new View.OnTouchListener(){
        @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean success=true;
                    // The tap player is released and recreated on each press, so a quick second
                    // press plays the sound again from the start.
                    if(event.getAction()==MotionEvent.ACTION_DOWN){
                        //play sound
                        if(!currentUser.isSoundOff()){
                            click.stop();
                            click.release();
                            click=MediaPlayer.create(getActivity(), R.raw.click);
                            click.start();}
                        // Static snapshot that ACTION_UP uses to see whether PointTimer ticked
                        // during this hold.
                        pointsAtPress=currentPoints;
                        Button buttonV =(Button)v;
                        String s=buttonV.getText().toString();
                        Rule r;
                        // The rule is found by the button's exact text through RuleDB's static
                        // lookup. A button whose text finds no rule gets only the fallback detail
                        // text and no pressed coloring.
                        if (RuleDB.getRuleByName(s)!=null)
                        {r=RuleDB.getRuleByName(s);
                            setPressedBC(buttonV, r);
                            i = tagRing.indexOf(v.getId());
                            mSelTextView.setText(r.getMyDetail());
                        } else{mSelTextView.setText("No Details Entered Here, Sorry! THe Lazy Brown Dog Jumps Over the Smelly Fox");}

                            // Recomputed from currentPoints for its current digit range; example:
                            // 42 points give 99 and 10.
                            maxPoints=getMaxInt(currentPoints);
                            minPoints=getMinInt(maxPoints);
                        // Points start only when this one-second timer finishes, so a quick tap
                        // reaches ACTION_UP with the timer cancelled and nothing scored.
                        ct.start();

                        }
                    else if (event.getAction()==MotionEvent.ACTION_UP){
                        // The button's idle color is restored first; setButtonColor falls back to
                        // a title search in gameArrayList when the lookup gives null.
                        Button buttonV =(Button)v;
                        Rule r=RuleDB.getRuleByName(buttonV.getText().toString());
                        setButtonColor(buttonV, r);
                       // currentPoints differs from the press-time snapshot only if PointTimer
                       // ticked, which requires the hold to outlast ContextTimer. Only then is the
                       // button scored.
                       if(pointsAtPress!=currentPoints) {
                           if (buttonV != null) {
                               // Takes the released button out of myButtons if any remaining
                               // button shows this rule's title, so later relabelling skips it.
                               for (int j=0; j<myButtons.size(); j++){
                                   if((myButtons.get(j).getText().toString().trim()).equals(r.getMyTitle().trim())){
                                       myButtons.remove(buttonV);
                                   }
                               }
                               setPressedBC(buttonV, r);
                               // The rule leaves the pool before randomButtons reshuffles, so its
                               // title cannot reappear on another button.
                               gameArrayList.remove(r);
                               // Once disabled, the button no longer gets touch events, and
                               // setButtonColor would paint it black.
                               buttonV.setEnabled(false);
                               pressedIndexes.add(cloneList.indexOf(buttonV));
                               int i = cloneList.indexOf(buttonV);
                               // The cloneList index is the button's grid position, which the
                               // shape checks compare against their patterns.
                               SmartButton sb = new SmartButton(buttonV, i);
                               // Files the button into a frequency band and runs the shape checks
                               // on that band, which may add Troids and relabel cells with bonus
                               // values.
                               addToList(sb , r);
                               myPressedList.add(sb);
                               // The remaining rules are reshuffled onto the remaining buttons and
                               // then recolored; the scored button is no longer in myButtons, so
                               // neither call touches it.
                               randomButtons();
                               setTheButtons();
                               // The scored button gets its filled look last, after setPressedBC
                               // above, so the filled drawable is what stays.
                               setFilledBC(buttonV, r);

                           } } drinkView.setVisibility(View.INVISIBLE);
                                  // These cleanup steps run on every ACTION_UP, scored or not,
                                  // stopping the animation and both timers.
                                  anim.stop();
                                  ct.cancel();
                            pt.cancel();
                            if(!currentUser.isSoundOff()){
                                tick.stop();
                            }
                                // The points line shown after a release adds the shape bonus from
                                // proccessTroidPoints to currentPoints, unlike the scrambled
                                // values that PointTimer shows while ticking.
                                mWorkingTextView.setText("Points \n" + String.valueOf(currentPoints + proccessTroidPoints()) + "\n" + gameTitle.getMyTitle() + " Drinking Game");

                    }else{success=false;}
                    // Returning true for down and up consumes those events.
                    return success;
                }

            };

    /**
     * Shuffles the unplayed rules and writes them in order onto myButtons; buttons beyond the rule
     * count show "null".
     */
    public void randomButtons(){

        Collections.shuffle(gameArrayList);
        ArrayList<String>cloneList=new ArrayList<>();

        int num=0;
        for(Button b:myButtons){
            if(num<gameArrayList.size()){
                b.setText(gameArrayList.get(num).getMyTitle());
                // Text size follows title length: 20 or more characters give 14, 10 or fewer give
                // 22, and anything else gives 18. Example: a 15-character title gets 18.
                if(b.getText().toString().length()>=20){b.setTextSize(14);}
                else if (b.getText().toString().length()<=10){b.setTextSize(22);}
                else{b.setTextSize(18);}
                num++;
            }
            else{b.setText("null"); num++;}}}

    /**
     * Recolors each remaining button from the rule named by its text. The database lookup comes
     * first, then a scan of gameArrayList that compares trimmed titles, where the last match wins.
     */
    private void setTheButtons(){
        Rule r = null;
        for (Button inalize:myButtons)
        {String s= inalize.getText().toString();
            r=RuleDB.get(getActivity()).getRuleByName(s);
            if (r==null){
                for(int i = 0; i< gameArrayList.size(); i++){
                if(gameArrayList.get(i).getMyTitle().trim().equals(s.trim())){
                    r=gameArrayList.get(i);
                    Log.d("DEBUGRULE", s);
                }
            }}
            setButtonColor(inalize, r); };
    }

    /**
     * Chooses a band from the rule's frequency using cut points that depend on difficulty level,
     * adds the button to it, and runs checkForTroids and then squareChecker on that band. Example:
     * at level 2, frequency 40 passes the 34-to-50 test and lands in band 3. A level other than 0
     * to 3 files the button nowhere.
     */
    private void addToList(SmartButton sb, Rule r){
        // Level 0 cuts at 25, 50 and 75. Exactly 25 goes to band 1 and exactly 50 to band 3,
        // because only the first band's upper bound is inclusive.
        if (currentUser.getMyDifficultylvl()==0){
            if(r.getMyFreq()<=25){frequencyBand1.add(sb); checkForTroids(frequencyBand1); squareChecker(frequencyBand1);}
            if(r.getMyFreq()>25 && r.getMyFreq()<50){ frequencyBand2.add(sb);
                checkForTroids(frequencyBand2);
                squareChecker(frequencyBand2);}
            if(r.getMyFreq()>=50 && r.getMyFreq()<75){frequencyBand3.add(sb);
                checkForTroids(frequencyBand3);
                squareChecker(frequencyBand3);}
            if(r.getMyFreq()>=75){frequencyBand4.add(sb);
                checkForTroids(frequencyBand4);
                squareChecker(frequencyBand4);}} else
        if (currentUser.getMyDifficultylvl()==1){
            // Level 1 uses five bands of width 20: 20 falls in band 1, 40 in band 3 and 80 in band
            // 5.
            if(r.getMyFreq()<=20){frequencyBand1.add(sb);
                checkForTroids(frequencyBand1);
                squareChecker(frequencyBand1);}
            if(r.getMyFreq()>20 && r.getMyFreq()<40){frequencyBand2.add(sb);
                checkForTroids(frequencyBand2);
                squareChecker(frequencyBand2);}
            if(r.getMyFreq()>=40 && r.getMyFreq()<60){frequencyBand3.add(sb);
                checkForTroids(frequencyBand3);
                squareChecker(frequencyBand3);}
            if(r.getMyFreq()>=60 && r.getMyFreq()<80){frequencyBand4.add(sb);
                checkForTroids(frequencyBand4);
                squareChecker(frequencyBand4);}
            if(r.getMyFreq()>=80){frequencyBand5.add(sb);
                checkForTroids(frequencyBand5);
                squareChecker(frequencyBand5);}}else
            if (currentUser.getMyDifficultylvl()==2){
                // Level 2 uses six bands of width 17: 17 falls in band 1, 34 in band 3 and 85 in
                // band 6.
                if(r.getMyFreq()<=17){frequencyBand1.add(sb);
                    checkForTroids(frequencyBand1);
                    squareChecker(frequencyBand1);}
                if(r.getMyFreq()>17 && r.getMyFreq()<34){frequencyBand2.add(sb);
                    checkForTroids(frequencyBand2);
                    squareChecker(frequencyBand2);}
                if(r.getMyFreq()>=34 && r.getMyFreq()<51){frequencyBand3.add(sb);
                    checkForTroids(frequencyBand3);
                    squareChecker(frequencyBand3);}
                if(r.getMyFreq()>=51 && r.getMyFreq()<68){frequencyBand4.add(sb);
                    checkForTroids(frequencyBand4);
                    squareChecker(frequencyBand4);}
                if(r.getMyFreq()>=68 && r.getMyFreq()<85){frequencyBand5.add(sb);
                    checkForTroids(frequencyBand5);
                    squareChecker(frequencyBand5);}
                if(r.getMyFreq()>=85){frequencyBand6.add(sb);
                    checkForTroids(frequencyBand6);
                    squareChecker(frequencyBand6);}}else
                if (currentUser.getMyDifficultylvl()==3){
                    // Level 3 uses seven bands of width 15: 15 falls in band 1, 30 in band 3 and
                    // 90 in band 7.
                    if(r.getMyFreq()<=15){frequencyBand1.add(sb);
                        checkForTroids(frequencyBand1);
                        squareChecker(frequencyBand1);}
                    if(r.getMyFreq()>15 && r.getMyFreq()<30){frequencyBand2.add(sb);
                        checkForTroids(frequencyBand2);
                        squareChecker(frequencyBand2);}
                    if(r.getMyFreq()>=30 && r.getMyFreq()<45){frequencyBand3.add(sb);
                        checkForTroids(frequencyBand3);
                        squareChecker(frequencyBand3);}
                    if(r.getMyFreq()>=45 && r.getMyFreq()<60){frequencyBand4.add(sb);
                        checkForTroids(frequencyBand4);
                        squareChecker(frequencyBand4);}
                    if(r.getMyFreq()>=60 && r.getMyFreq()<75){frequencyBand5.add(sb);
                        checkForTroids(frequencyBand5);
                        squareChecker(frequencyBand5);}
                    if(r.getMyFreq()>=75 && r.getMyFreq()<90){frequencyBand6.add(sb);
                        checkForTroids(frequencyBand6);
                        squareChecker(frequencyBand6);}
                    if(r.getMyFreq()>=90){frequencyBand7.add(sb);
                        checkForTroids(frequencyBand7);
                        squareChecker(frequencyBand7);}}
    }

    /**
     * Paints the held look. The if tests are not exclusive, so each threshold that is met
     * overwrites the previous color and the highest one met decides. Example at level 1 with
     * frequency 65: green at >20, then orange at >=40, then purple at >=60 wins. The thresholds
     * match addToList's bands, so each color marks a band.
     */
    private void setPressedBC(Button b, Rule r){
        if (currentUser.getMyDifficultylvl()==0){
            if(r.getMyFreq()<=25){ b.setBackgroundResource(R.drawable.button_shadowed_inverted_blue);
                b.setTextColor(Color.parseColor("#79DEDE"));}
            if(r.getMyFreq()>25){ b.setBackgroundResource(R.drawable.button_shadowed_inverted_green);
                b.setTextColor(Color.parseColor("#9BF284"));}
            if(r.getMyFreq()>=50){ b.setBackgroundResource(R.drawable.button_shadowed_inverted_orange);
                b.setTextColor(Color.parseColor("#FF7400"));}
            if(r.getMyFreq()>=75){ b.setBackgroundResource(R.drawable.button_shadowed_inverted_purple);
                b.setTextColor(Color.parseColor("#AF85E4"));}} else
        if (currentUser.getMyDifficultylvl()==1){
            if(r.getMyFreq()<=20){ b.setBackgroundResource(R.drawable.button_shadowed_inverted_blue);
                b.setTextColor(Color.parseColor("#79DEDE"));}
            if(r.getMyFreq()>20){ b.setBackgroundResource(R.drawable.button_shadowed_inverted_green);
                b.setTextColor(Color.parseColor("#9BF284"));}
            if(r.getMyFreq()>=40){ b.setBackgroundResource(R.drawable.button_shadowed_inverted_orange);
                b.setTextColor(Color.parseColor("#FF7400"));}
            if(r.getMyFreq()>=60){ b.setBackgroundResource(R.drawable.button_shadowed_inverted_purple);
                b.setTextColor(Color.parseColor("#AF85E4"));}
            if(r.getMyFreq()>=80){ b.setBackgroundResource(R.drawable.button_shadowed_inverted_red);
                b.setTextColor(Color.parseColor("#CF2B11"));}}else
            if (currentUser.getMyDifficultylvl()==2){
                if(r.getMyFreq()<=17){ b.setBackgroundResource(R.drawable.button_shadowed_inverted_blue);
                    b.setTextColor(Color.parseColor("#79DEDE"));}
                if(r.getMyFreq()>17){ b.setBackgroundResource(R.drawable.button_shadowed_inverted_green);
                    b.setTextColor(Color.parseColor("#9BF284"));}
                if(r.getMyFreq()>=34){ b.setBackgroundResource(R.drawable.button_shadowed_inverted_orange);
                    b.setTextColor(Color.parseColor("#FF7400"));}
                if(r.getMyFreq()>=51){ b.setBackgroundResource(R.drawable.button_shadowed_inverted_purple);
                    b.setTextColor(Color.parseColor("#AF85E4"));}
                if(r.getMyFreq()>=68){ b.setBackgroundResource(R.drawable.button_shadowed_inverted_red);
                    b.setTextColor(Color.parseColor("#CF2B11"));}
                if(r.getMyFreq()>=85){ b.setBackgroundResource(R.drawable.button_shadowed_inverted_yellow);
                    b.setTextColor(Color.parseColor("#C1CD11"));}}else
                if (currentUser.getMyDifficultylvl()==3){
                    if(r.getMyFreq()<=15){ b.setBackgroundResource(R.drawable.button_shadowed_inverted_blue);
                        b.setTextColor(Color.parseColor("#79DEDE"));}
                    if(r.getMyFreq()>15){ b.setBackgroundResource(R.drawable.button_shadowed_inverted_green);
                        b.setTextColor(Color.parseColor("#9BF284"));}
                    if(r.getMyFreq()>=30){ b.setBackgroundResource(R.drawable.button_shadowed_inverted_orange);
                        b.setTextColor(Color.parseColor("#FF7400"));}
                    if(r.getMyFreq()>=45){ b.setBackgroundResource(R.drawable.button_shadowed_inverted_purple);
                        b.setTextColor(Color.parseColor("#AF85E4"));}
                    if(r.getMyFreq()>=60){ b.setBackgroundResource(R.drawable.button_shadowed_inverted_red);
                        b.setTextColor(Color.parseColor("#CF2B11"));}
                    if(r.getMyFreq()>=75){ b.setBackgroundResource(R.drawable.button_shadowed_inverted_yellow);
                        b.setTextColor(Color.parseColor("#C1CD11"));}
                    if(r.getMyFreq()>=90){ b.setBackgroundResource(R.drawable.button_shadowed_inverted_pink);
                        b.setTextColor(Color.parseColor("#FC8996"));}}


    }
    /**
     * Uses the same cascading thresholds as setPressedBC, but with filled drawables and black
     * text, for a button that has been scored; most branches also set the height to 10.
     */
    private void setFilledBC(Button b, Rule r){
        if (currentUser.getMyDifficultylvl()==0){
            if(r.getMyFreq()<=25){ b.setBackgroundResource(R.drawable.bbuttonbluefilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));}
            if(r.getMyFreq()>25){ b.setBackgroundResource(R.drawable.bbuttongreenfilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));}
            if(r.getMyFreq()>=50){ b.setBackgroundResource(R.drawable.bbuttonorangefilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));}
            if(r.getMyFreq()>=75){ b.setBackgroundResource(R.drawable.bbuttonpurpfilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));}}else
        if (currentUser.getMyDifficultylvl()==1){
            if(r.getMyFreq()<=20){ b.setBackgroundResource(R.drawable.bbuttonbluefilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));}
            if(r.getMyFreq()>20){ b.setBackgroundResource(R.drawable.bbuttongreenfilled);
                b.setHeight(10);
                b.setTextColor(Color.parseColor("#000000"));}
            if(r.getMyFreq()>=40){ b.setBackgroundResource(R.drawable.bbuttonorangefilled);
                b.setTextColor(Color.parseColor("#000000"));
                b.setHeight(10);}
            if(r.getMyFreq()>=60){ b.setBackgroundResource(R.drawable.bbuttonpurpfilled);
                b.setTextColor(Color.parseColor("#000000"));}
            if(r.getMyFreq()>=80){ b.setMaxHeight(10);
                b.setBackgroundResource(R.drawable.bbuttonredfilled);
                b.setTextColor(Color.parseColor("#000000"));}}else
            if (currentUser.getMyDifficultylvl()==2){
                if(r.getMyFreq()<=17){ b.setBackgroundResource(R.drawable.bbuttonbluefilled);
                    b.setHeight(10);
                    b.setTextColor(Color.parseColor("#000000"));}
                if(r.getMyFreq()>17){ b.setBackgroundResource(R.drawable.bbuttongreenfilled);
                    b.setHeight(10);
                    b.setTextColor(Color.parseColor("#000000"));}
                if(r.getMyFreq()>=34){ b.setBackgroundResource(R.drawable.bbuttonorangefilled);
                    b.setHeight(10);
                    b.setTextColor(Color.parseColor("#000000"));}
                if(r.getMyFreq()>=51){ b.setBackgroundResource(R.drawable.bbuttonpurpfilled);
                    b.setHeight(10);
                    b.setTextColor(Color.parseColor("#000000"));}
                if(r.getMyFreq()>=68){ b.setBackgroundResource(R.drawable.bbuttonredfilled);
                    b.setHeight(10);
                    b.setTextColor(Color.parseColor("#000000"));}
                if(r.getMyFreq()>=85){ b.setBackgroundResource(R.drawable.bbuttonyellfilled);
                    b.setHeight(10);
                    b.setTextColor(Color.parseColor("#000000"));}}else
                if (currentUser.getMyDifficultylvl()==3){
                    if(r.getMyFreq()<=15){ b.setBackgroundResource(R.drawable.bbuttonbluefilled);
                        b.setHeight(10);
                        b.setTextColor(Color.parseColor("#000000"));}
                    if(r.getMyFreq()>15){ b.setBackgroundResource(R.drawable.bbuttongreenfilled);
                        b.setHeight(10);
                        b.setTextColor(Color.parseColor("#000000"));}
                    if(r.getMyFreq()>=30){ b.setBackgroundResource(R.drawable.bbuttonorangefilled);
                        b.setHeight(10);
                        b.setTextColor(Color.parseColor("#000000"));}
                    if(r.getMyFreq()>=45){ b.setBackgroundResource(R.drawable.bbuttonpurpfilled);
                        b.setHeight(10);
                        b.setTextColor(Color.parseColor("#000000"));}
                    if(r.getMyFreq()>=60){ b.setBackgroundResource(R.drawable.bbuttonredfilled);
                        b.setHeight(10);
                        b.setTextColor(Color.parseColor("#000000"));}
                    if(r.getMyFreq()>=75){ b.setBackgroundResource(R.drawable.bbuttonyellfilled);
                        b.setHeight(10);
                        b.setTextColor(Color.parseColor("#000000"));}
                    if(r.getMyFreq()>=90){ b.setBackgroundResource(R.drawable.bbuttonpinkfilled);
                        b.setHeight(10);
                        b.setTextColor(Color.parseColor("#000000"));}}


    }

    /**
     * Gives a button its idle look from its rule's frequency, using the same cascading thresholds
     * as setPressedBC. A null rule is looked up by trimmed title in gameArrayList, the last match
     * winning.
     */
    private void setButtonColor(Button b, Rule r){//frequency numbers you muppet.
        if(r==null){
            Log.d("DEBUGRULER", "Ping Here "+b.getText().toString());
            String s = b.getText().toString().trim();
            for(int i=0;i<gameArrayList.size();i++){
                if(gameArrayList.get(i).getMyTitle().trim().equals(s)){
                    r=gameArrayList.get(i);
                }
            }

        }
        // Without a rule there is no frequency to pick a color from, so the button keeps its
        // current look.
        if(r==null){return;}



        // Cascading ifs: the last threshold met sets the final drawable and text color.
        if (currentUser.getMyDifficultylvl()==0){
            if(r.getMyFreq()<=25){ b.setBackgroundResource(R.drawable.button_shadowed_blue);
                b.setTextColor(Color.parseColor("#79DEDE"));}
            if(r.getMyFreq()>25){ b.setBackgroundResource(R.drawable.button_shadowed_green);
                b.setTextColor(Color.parseColor("#9BF284"));}
            if(r.getMyFreq()>=50){ b.setBackgroundResource(R.drawable.d1button_shadowed_orange);
                b.setTextColor(Color.parseColor("#FF7400"));}
            if(r.getMyFreq()>=75){ b.setBackgroundResource(R.drawable.button_shadowed_purple);
                b.setTextColor(Color.parseColor("#AF85E4"));}} else
        if (currentUser.getMyDifficultylvl()==1){
            if(r.getMyFreq()<=20){ b.setBackgroundResource(R.drawable.button_shadowed_blue);
                b.setTextColor(Color.parseColor("#79DEDE"));}
            if(r.getMyFreq()>20){ b.setBackgroundResource(R.drawable.button_shadowed_green);
                b.setTextColor(Color.parseColor("#9BF284"));}
            if(r.getMyFreq()>=40){ b.setBackgroundResource(R.drawable.d1button_shadowed_orange);
                b.setTextColor(Color.parseColor("#FF7400"));}
            if(r.getMyFreq()>=60){ b.setBackgroundResource(R.drawable.button_shadowed_purple);
                b.setTextColor(Color.parseColor("#AF85E4"));}
            if(r.getMyFreq()>=80){ b.setBackgroundResource(R.drawable.d2button_shadowed_red);
                b.setTextColor(Color.parseColor("#CF2B11"));}}else
            if (currentUser.getMyDifficultylvl()==2){
                if(r.getMyFreq()<=17){ b.setBackgroundResource(R.drawable.button_shadowed_blue);
                    b.setTextColor(Color.parseColor("#79DEDE"));}
                if(r.getMyFreq()>17){ b.setBackgroundResource(R.drawable.button_shadowed_green);
                    b.setTextColor(Color.parseColor("#9BF284"));}
                if(r.getMyFreq()>=34){ b.setBackgroundResource(R.drawable.d1button_shadowed_orange);
                    b.setTextColor(Color.parseColor("#FF7400"));}
                if(r.getMyFreq()>=51){ b.setBackgroundResource(R.drawable.button_shadowed_purple);
                    b.setTextColor(Color.parseColor("#AF85E4"));}
                if(r.getMyFreq()>=68){ b.setBackgroundResource(R.drawable.d2button_shadowed_red);
                    b.setTextColor(Color.parseColor("#CF2B11"));}
                if(r.getMyFreq()>=85){ b.setBackgroundResource(R.drawable.d3button_shadowed_yellow);
                    b.setTextColor(Color.parseColor("#C1CD11"));}}else
                if (currentUser.getMyDifficultylvl()==3){
                    if(r.getMyFreq()<=15){ b.setBackgroundResource(R.drawable.button_shadowed_blue);
                        b.setTextColor(Color.parseColor("#79DEDE"));}
                    if(r.getMyFreq()>15){ b.setBackgroundResource(R.drawable.button_shadowed_green);
                        b.setTextColor(Color.parseColor("#9BF284"));}
                    if(r.getMyFreq()>=30){ b.setBackgroundResource(R.drawable.d1button_shadowed_orange);
                        b.setTextColor(Color.parseColor("#FF7400"));}
                    if(r.getMyFreq()>=45){ b.setBackgroundResource(R.drawable.button_shadowed_purple);
                        b.setTextColor(Color.parseColor("#AF85E4"));}
                    if(r.getMyFreq()>=60){ b.setBackgroundResource(R.drawable.d2button_shadowed_red);
                        b.setTextColor(Color.parseColor("#CF2B11"));}
                    if(r.getMyFreq()>=75){ b.setBackgroundResource(R.drawable.d3button_shadowed_yellow);
                        b.setTextColor(Color.parseColor("#C1CD11"));}
                    if(r.getMyFreq()>=90){ b.setBackgroundResource(R.drawable.button_shadowed_pink);
                        b.setTextColor(Color.parseColor("#FC8996"));}}

        // A disabled button gets the black look whatever its frequency; this runs after the band
        // color, so it overrides it.
        if (!b.isEnabled()){
            b.setBackgroundResource(R.drawable.button_shadowed_black);
            b.setTextColor(Color.parseColor("#FF900B"));
        }

    }

    /**
     * Recounts shapes by name from playerTroids into the counter fields, starting from zero so
     * that repeated calls do not accumulate. The four trid names all count toward tridnum.
     */
    private void proccessTroidArray(){

        crossnum=0;
        boxnum=0;
        pcross=0;
        pbox=0;
        tridnum=0;
        squarenum=0;

       for(int s=0;s<playerTroids.size();s++){
           Troid t=playerTroids.get(s);


         // Names are compared exactly, so they must match the strings that the shape checks pass
         // when they create each Troid.
         if(t.getMyTroidName().equals("boxtrid")) {boxnum++;}
         if(t.getMyTroidName().equals("crosstrid")){crossnum++;}
         if(t.getMyTroidName().equals("squareid")){ squarenum=squarenum+1;}
         if(t.getMyTroidName().equals("sidetridright")||t.getMyTroidName().equals("sidetridleft")||t.getMyTroidName().equals("uptrid")||t.getMyTroidName().equals("bottomtrid")){tridnum++;}

       }
    }

    /**
     * Recomputes the counters as proccessTroidArray does and returns the total bonus: 8000 per
     * box, 5000 per cross, 2000 for any of the four trids and 1000 per square. Example: one box
     * and two squares give 8000 + 2000 = 10000; an empty playerTroids gives 0.
     */
    private long proccessTroidPoints(){

        long workingNum= 0;
        crossnum=0;
        boxnum=0;
        pcross=0;
        pbox=0;
        tridnum=0;
        squarenum=0;

        for(int s=0;s<playerTroids.size();s++){
            Troid t=playerTroids.get(s);


            // Each name match both raises its counter and adds its bonus; a Troid whose name
            // matches none of these adds nothing.
            if(t.getMyTroidName().equals("boxtrid")) {boxnum++; workingNum=workingNum+ 8000;}
            if(t.getMyTroidName().equals("crosstrid")){crossnum++; workingNum=workingNum+5000;}
            if(t.getMyTroidName().equals("squareid")){ workingNum=workingNum+1000; squarenum++;}
            if(t.getMyTroidName().equals("sidetridright")||t.getMyTroidName().equals("sidetridleft")||t.getMyTroidName().equals("uptrid")||t.getMyTroidName().equals("bottomtrid")){workingNum=workingNum+2000; tridnum++;}

        }

        return workingNum;
    }


    /**
     * Looks for the ring of eight cells around a 3 by 3 block, centre left out, among the grid
     * positions in one band. A match becomes a "boxtrid" Troid, its cells are relabelled "1000",
     * the shape sound plays and the bands are purged. Board 0 has no box check.
     */
    private void boxTridCheck(ArrayList<SmartButton> aSMB){
        ArrayList<Integer> intList=new ArrayList<>();
        ArrayList<Integer> testTroid=new ArrayList<>();
        ArrayList<SmartButton> troidList=new ArrayList<>();
        // Each check loops z over every position, but only the listed anchors build a pattern;
        // every other z does nothing.
        if(boardSize==1){
            for(int i=0; i<aSMB.size();i++) {
                intList.add(aSMB.get(i).getMyPointer());
            }
            for( int z=0; z<=11;z++){

                // With stride 3, the top row is x1..x1+2, the middle row is x1+3 and x1+5, and the
                // bottom row is x1+6..x1+8. Example: x1=0 gives 0,1,2,3,5,6,7,8.
                int x1=z,
                        x2=x1+1,
                        x3=x2+1,
                        y1=x1+3,
                        y2=x3+3,
                        z1=y1+3,
                        z2=z1+1,
                        z3=z2+1;

                // Anchors 0 and 3 are the top-left corners where the whole ring fits; anchor 3
                // gives 3,4,5,6,8,9,10,11.
                if(x1==0 || x1==3){
                    testTroid.add(x1);
                    testTroid.add(x2);
                    testTroid.add(x3);
                    testTroid.add(y1);
                    testTroid.add(y2);
                    testTroid.add(z1);
                    testTroid.add(z2);
                    testTroid.add(z3);
                    // containsAll compares Integer values, so every pattern position must be a
                    // pointer in this band; extra pointers in the band do not matter.
                    if(intList.containsAll(testTroid)){
                        // Collects the band's SmartButtons at the pattern positions. The ==
                        // compares an Integer with an int, so it unboxes and compares values.
                        for(int y=0; y<testTroid.size();y++){
                            for(int h=0; h<aSMB.size();h++){
                                if(testTroid.get(y)==aSMB.get(h).getMyPointer()) {
                                    troidList.add(aSMB.get(h)); }}
                        }
                        // The Troid keeps this list object itself as its cells.
                        if(troidList.size()>0){Troid t =new Troid(troidList, "boxtrid");
                            playerTroids.add(t);
                            for(int a=0;a<troidList.size();a++) {
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setTextSize(14);
                                b.getmyButton().setText("1000");
                            }
                            if(!currentUser.isSoundOff()){
                                troiding.stop();
                                troiding=MediaPlayer.create(getActivity(),R.raw.troiding);
                                troiding.start();}
                            testTroid.clear();
                            if(!currentUser.isSoundOff()){
                                troiding.stop();
                                troiding=MediaPlayer.create(getActivity(),R.raw.troiding);
                                troiding.start();}
                            // purgeLists removes the matched cells from bands holding more than
                            // one entry, so the later checks in checkForTroids see the band
                            // without them.
                            purgeLists();}} else{testTroid.clear();}}}}

        if(boardSize==2){
            for(int i=0; i<aSMB.size();i++){
                intList.add(aSMB.get(i).getMyPointer());}
            for( int z=0; z<=15;z++){

                // Stride 4 version. Example: x1=0 gives 0,1,2,4,6,8,9,10, the ring around position
                // 5.
                int x1=z,
                        x2=x1+1,
                        x3=x2+1,
                        y1=x1+4,
                        y2=x3+4,
                        z1=y1+4,
                        z2=z1+1,
                        z3=z2+1;

                // Anchors 0, 1, 4 and 5 are the four top-left corners of a 3 by 3 block in a
                // stride-4 grid.
                if(x1==0 || x1==1 || x1==4 || x1==5){
                    testTroid.add(x1);
                    testTroid.add(x2);
                    testTroid.add(x3);
                    testTroid.add(y1);
                    testTroid.add(y2);
                    testTroid.add(z1);
                    testTroid.add(z2);
                    testTroid.add(z3);
                    if(intList.containsAll(testTroid)){
                        for(int y=0; y<testTroid.size();y++){
                            for(int h=0; h<aSMB.size();h++){
                                if(testTroid.get(y)==aSMB.get(h).getMyPointer()) {
                                    troidList.add(aSMB.get(h)); }}}
                        if(troidList.size()>0){Troid t =new Troid(troidList, "boxtrid");
                            playerTroids.add(t);
                            for(int a=0;a<troidList.size();a++) {
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setTextSize(14);
                                b.getmyButton().setText("1000");}
                            testTroid.clear();
                            if(!currentUser.isSoundOff()){
                                troiding.stop();
                                troiding=MediaPlayer.create(getActivity(),R.raw.troiding);
                                troiding.start();}
                            purgeLists();}} else{testTroid.clear();}}}}
    }

    /**
     * Looks for a plus shape: a centre, its left and right neighbours, and the cells one stride
     * above and below it. A match becomes a "crosstrid" Troid labelled "1000". Board 0 has no
     * cross check.
     */
    private void crossTridCheck(ArrayList<SmartButton> aSMB){
        ArrayList<Integer> intList=new ArrayList<>();
        ArrayList<Integer> testTroid=new ArrayList<>();
        ArrayList<SmartButton> troidList=new ArrayList<>();
        if(boardSize==1){
            for(int i=0; i<aSMB.size();i++) {
                intList.add(aSMB.get(i).getMyPointer());}
            for( int z=0; z<=11;z++){

                // Stride 3. Example: centre 4 gives 4,3,5,1,7.
                int x1=z,
                        x2=x1-1,
                        x3=x1+1,
                        y1=x1-3,
                        z1=x1+3;

                // Centres 4 and 7 are the middle-column cells that have a row above and a row
                // below.
                if(x1==4 || x1==7){
                    testTroid.add(x1);
                    testTroid.add(x2);
                    testTroid.add(x3);
                    testTroid.add(y1);
                    testTroid.add(z1);
                    if(intList.containsAll(testTroid)){
                        for(int y=0; y<testTroid.size();y++){
                            for(int h=0; h<aSMB.size();h++){
                                if(testTroid.get(y)==aSMB.get(h).getMyPointer()) {
                                    troidList.add(aSMB.get(h));}}
                        }
                        if(troidList.size()>0){
                            Troid t =new Troid(troidList, "crosstrid");
                            playerTroids.add(t);
                            for(int a=0;a<troidList.size();a++) {
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setTextSize(14);
                                b.getmyButton().setText("1000");}
                            testTroid.clear();
                            if(!currentUser.isSoundOff()){
                                troiding.stop();
                                troiding=MediaPlayer.create(getActivity(),R.raw.troiding);
                                troiding.start();}
                            purgeLists();}} else{testTroid.clear();}}}}

        if(boardSize==2){
            for(int i=0; i<aSMB.size();i++){
                intList.add(aSMB.get(i).getMyPointer());}
            for( int z=0; z<=15;z++){

                // Stride 4. Example: centre 5 gives 5,4,6,1,9.
                int x1=z,
                        x2=x1-1,
                        x3=x1+1,
                        y1=x1-4,
                        z1=x1+4;

                // Centres 5, 6, 9 and 10 are the inner cells, each with a full neighbour on every
                // side.
                if(x1==5 || x1==6 || x1==9 || x1==10){
                    testTroid.add(x1);
                    testTroid.add(x2);
                    testTroid.add(x3);
                    testTroid.add(y1);
                    testTroid.add(z1);
                    if(intList.containsAll(testTroid)){
                        for(int y=0; y<testTroid.size();y++){
                            for(int h=0; h<aSMB.size();h++){
                                if(testTroid.get(y)==aSMB.get(h).getMyPointer()) {
                                    troidList.add(aSMB.get(h));}}}
                        if(troidList.size()>0){Troid t =new Troid(troidList, "crosstrid");
                            playerTroids.add(t);
                            for(int a=0;a<troidList.size();a++) {
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setText("1000");
                                b.getmyButton().setTextSize(14);}
                            testTroid.clear();
                            if(!currentUser.isSoundOff()){
                                troiding.stop();
                                troiding=MediaPlayer.create(getActivity(),R.raw.troiding);
                                troiding.start();}
                            purgeLists();}} else{testTroid.clear();}}}}
    }

    /**
     * Looks for one cell together with the three cells of the row below it, centred under it. A
     * match becomes an "uptrid" Troid labelled "500".
     */
    private void upTridCheck(ArrayList<SmartButton> aSMB){
        ArrayList<Integer> intList=new ArrayList<>();
        ArrayList<Integer> testTroid=new ArrayList<>();
        ArrayList<SmartButton> troidList=new ArrayList<>();

        if(boardSize==1){
            for(int i=0; i<aSMB.size();i++) {
                intList.add(aSMB.get(i).getMyPointer());}
            for( int z=0; z<=11;z++){

                // y2 is straight below x1, and y1 and y3 are its left and right neighbours.
                // Example: x1=4 at stride 3 gives 4,6,7,8.
                int x1=z,
                        y2=x1+3,
                        y1=y2-1,
                        y3=y2+1;

                if(x1==10 || x1==4 || x1==7){
                    testTroid.add(x1);
                    testTroid.add(y3);
                    testTroid.add(y1);
                    testTroid.add(y2);
                    if(intList.containsAll(testTroid)){
                        for(int y=0; y<testTroid.size();y++){
                            for(int h=0; h<aSMB.size();h++){
                                if(testTroid.get(y)==aSMB.get(h).getMyPointer()) {
                                    troidList.add(aSMB.get(h));}}}
                        if(troidList.size()>0){Troid t =new Troid(troidList, "uptrid");
                            playerTroids.add(t);
                            for(int a=0;a<troidList.size();a++) {
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setTextSize(14);
                                b.getmyButton().setText("500");}
                            testTroid.clear();
                            if(!currentUser.isSoundOff()){
                                troiding.stop();
                                troiding=MediaPlayer.create(getActivity(),R.raw.troiding);
                                troiding.start();}
                            purgeLists();}} else{testTroid.clear();}}}}

        if(boardSize==2){
            for(int i=0; i<aSMB.size();i++){
                intList.add(aSMB.get(i).getMyPointer());}
            for( int z=0; z<=15;z++){

                // Stride 4. Example: x1=1 gives 1,4,5,6.
                int x1=z,
                        y2=x1+4,
                        y1=y2-1,
                        y3=y2+1;

                if(x1==1 || x1==2 || x1==5 || x1==6 || x1==9 || x1==10){
                    testTroid.add(x1);
                    testTroid.add(y3);
                    testTroid.add(y1);
                    testTroid.add(y2);
                    if(intList.containsAll(testTroid)){
                        for(int y=0; y<testTroid.size();y++){
                            for(int h=0; h<aSMB.size();h++){
                                if(testTroid.get(y)==aSMB.get(h).getMyPointer()) {
                                    troidList.add(aSMB.get(h));}}}
                        if(troidList.size()>0){Troid t =new Troid(troidList, "uptrid");
                            playerTroids.add(t);
                            for(int a=0;a<troidList.size();a++) {
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setTextSize(14);
                                b.getmyButton().setText("500");}
                            testTroid.clear();
                            if(!currentUser.isSoundOff()){
                                troiding.stop();
                                troiding=MediaPlayer.create(getActivity(),R.raw.troiding);
                                troiding.start();}
                            purgeLists();}} else{testTroid.clear();}}}}
    }

    /**
     * Mirror of upTridCheck: one cell together with the three cells of the row above it, centred
     * over it, stored as "bottomtrid" and labelled "500".
     */
    private void downTridCheck(ArrayList<SmartButton> aSMB){
        ArrayList<Integer> intList=new ArrayList<>();
        ArrayList<Integer> testTroid=new ArrayList<>();
        ArrayList<SmartButton> troidList=new ArrayList<>();
        if(boardSize==1){
            for(int i=0; i<aSMB.size();i++) {
                intList.add(aSMB.get(i).getMyPointer());}
            for( int z=0; z<=11;z++){

                // y2 is straight above x1. Example at stride 3: x1=4 gives 4,0,1,2, and x1=10
                // gives 10,6,7,8.
                int x1=z,
                        y2=x1-3,
                        y1=y2-1,
                        y3=y2+1;

                if(x1==10 || x1==4 || x1==7){
                    testTroid.add(x1);
                    testTroid.add(y3);
                    testTroid.add(y1);
                    testTroid.add(y2);
                    if(intList.containsAll(testTroid)){
                        for(int y=0; y<testTroid.size();y++){
                            for(int h=0; h<aSMB.size();h++){
                                if(testTroid.get(y)==aSMB.get(h).getMyPointer()) {
                                    troidList.add(aSMB.get(h));}}}
                        if(troidList.size()>0){Troid t =new Troid(troidList, "bottomtrid");
                            playerTroids.add(t);
                            for(int a=0;a<troidList.size();a++) {
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setTextSize(14);
                                b.getmyButton().setText("500");}
                            testTroid.clear();
                            if(!currentUser.isSoundOff()){
                                troiding.stop();
                                troiding=MediaPlayer.create(getActivity(),R.raw.troiding);
                                troiding.start();}
                            purgeLists();}}else{testTroid.clear();}}}}
        if(boardSize==2){
            for(int i=0; i<aSMB.size();i++){
                intList.add(aSMB.get(i).getMyPointer());}
            for( int z=0; z<=15;z++){

                // Stride 4. Example: x1=5 gives 5,0,1,2.
                int x1=z,
                        y2=x1-4,
                        y1=y2-1,
                        y3=y2+1;

                if(x1==5 || x1==6 || x1==9 || x1==10 || x1==14 || x1==13){
                    testTroid.add(x1);
                    testTroid.add(y3);
                    testTroid.add(y1);
                    testTroid.add(y2);
                    if(intList.containsAll(testTroid)){
                        for(int y=0; y<testTroid.size();y++){
                            for(int h=0; h<aSMB.size();h++){
                                if(testTroid.get(y)==aSMB.get(h).getMyPointer()) {
                                    troidList.add(aSMB.get(h));}}}
                        if(troidList.size()>0){Troid t =new Troid(troidList, "bottomtrid");
                            playerTroids.add(t);
                            for(int a=0;a<troidList.size();a++) {
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setTextSize(14);
                                b.getmyButton().setText("500");}
                            testTroid.clear();
                            if(!currentUser.isSoundOff()){
                                troiding.stop();
                                troiding=MediaPlayer.create(getActivity(),R.raw.troiding);
                                troiding.start();}
                            purgeLists();}} else{testTroid.clear();}}}}
    }

    /**
     * Looks for a vertical run of three cells plus a fourth to the right of the middle one, stored
     * as "sidetridright" and labelled "500". In the boardSize 0 part, matched buttons are also
     * removed from the band list as they are collected.
     */
    private void sideTridRightCheck(ArrayList<SmartButton> aSMB){
        ArrayList<Integer> intList=new ArrayList<>();
        ArrayList<Integer> testTroid=new ArrayList<>();
        ArrayList<SmartButton> troidList=new ArrayList<>();
        if(boardSize==0){
            for(int i=0; i<aSMB.size();i++) {
                intList.add(aSMB.get(i).getMyPointer());}
            for( int z=0; z<=5;z++){

                // Stride 2. x1=0 gives 0 and 4 as the column ends, 2 as the middle and 3 to its
                // right.
                int x1=z,
                        y1=x1+2,
                        y2=y1+1,
                        z1=y1+2;

                if(x1==0 ){
                    testTroid.add(x1);
                    testTroid.add(z1);
                    testTroid.add(y1);
                    testTroid.add(y2);
                    if(intList.containsAll(testTroid)){
                        for(int y=0; y<testTroid.size();y++){
                            for(int h=0; h<aSMB.size();h++){
                                if(testTroid.get(y)==aSMB.get(h).getMyPointer()) {
                                    troidList.add(aSMB.get(h));
                                    aSMB.remove(h);}}
                        }
                        if(troidList.size()>0){Troid t =new Troid(troidList, "sidetridright");
                            playerTroids.add(t);
                            for(int a=0;a<troidList.size();a++) {
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setTextSize(14);
                                b.getmyButton().setText("500");}
                            testTroid.clear();
                            if(!currentUser.isSoundOff()){
                                troiding.stop();
                                troiding=MediaPlayer.create(getActivity(),R.raw.troiding);
                                troiding.start();}
                            purgeLists();}} else{testTroid.clear();}}}}

        if(boardSize==1){
            for(int i=0; i<aSMB.size();i++) {
                intList.add(aSMB.get(i).getMyPointer());}
            for( int z=0; z<=11;z++){

                // Stride 3. Example: x1=0 gives 0,6,3,4.
                int x1=z,
                        y1=x1+3,
                        y2=y1+1,
                        z1=y1+3;

                // Anchors 0, 1, 3 and 4 keep the right-hand cell in the same row as the middle
                // cell and leave two rows below.
                if(x1==0 || x1==1 || x1==4 || x1==3){
                    testTroid.add(x1);
                    testTroid.add(z1);
                    testTroid.add(y1);
                    testTroid.add(y2);
                    if(intList.containsAll(testTroid)){
                        for(int y=0; y<testTroid.size();y++){
                            for(int h=0; h<aSMB.size();h++){
                                if(testTroid.get(y)==aSMB.get(h).getMyPointer()) {
                                    troidList.add(aSMB.get(h));}}}
                        if(troidList.size()>0){
                            Troid t =new Troid(troidList, "sidetridright");
                            playerTroids.add(t);
                            for(int a=0;a<troidList.size();a++) {
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setTextSize(14);
                                b.getmyButton().setText("500");}
                            testTroid.clear();
                            if(!currentUser.isSoundOff()){
                                troiding.stop();
                                troiding=MediaPlayer.create(getActivity(),R.raw.troiding);
                                troiding.start();}
                            purgeLists();}} else{testTroid.clear();}}}}

        if(boardSize==2){
            for(int i=0; i<aSMB.size();i++){
                intList.add(aSMB.get(i).getMyPointer());}
            for( int z=0; z<=15;z++){

                // Stride 4. Example: x1=0 gives 0,8,4,5.
                int x1=z,
                        y1=x1+4,
                        y2=y1+1,
                        z1=y1+4;

                // Anchors 0 to 2 and 4 to 6 keep the middle cell off the right edge and leave room
                // for two rows below.
                if((x1>=0 && x1<=2) || (x1>=4 && x1 <=6 )){
                    testTroid.add(x1);
                    testTroid.add(z1);
                    testTroid.add(y1);
                    testTroid.add(y2);
                    if(intList.containsAll(testTroid)){
                        for(int y=0; y<testTroid.size();y++){
                            for(int h=0; h<aSMB.size();h++){
                                if(testTroid.get(y)==aSMB.get(h).getMyPointer()) {
                                    troidList.add(aSMB.get(h));}}}
                        if(troidList.size()>0){
                            Troid t =new Troid(troidList, "sidetridright");
                            playerTroids.add(t);
                            for(int a=0;a<troidList.size();a++) {
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setText("500");
                                b.getmyButton().setTextSize(14);}
                            testTroid.clear();
                            if(!currentUser.isSoundOff()){
                                troiding.stop();
                                troiding=MediaPlayer.create(getActivity(),R.raw.troiding);
                                troiding.start();}
                            purgeLists();}} else{testTroid.clear();}}}}
    }

    /**
     * Same as sideTridRightCheck, but with the fourth cell to the left of the middle, stored as
     * "sidetridleft" and labelled "500". Again, only the boardSize 0 part removes matched buttons
     * from the band as it goes.
     */
    private void sideTridLeftCheck(ArrayList<SmartButton> aSMB){
        ArrayList<Integer> intList=new ArrayList<>();
        ArrayList<Integer> testTroid=new ArrayList<>();
        ArrayList<SmartButton> troidList=new ArrayList<>();
        if(boardSize==0){
            for(int i=0; i<aSMB.size();i++) {
                intList.add(aSMB.get(i).getMyPointer());}
            for( int z=0; z<=5;z++){

                // Stride 2. x1=1 gives 1 and 5 as the column ends, 3 as the middle and 2 to its
                // left.
                int x1=z,
                        y1=x1+2,
                        y2=y1-1,
                        z1=y1+2;

                if(x1==1 ){
                    testTroid.add(x1);
                    testTroid.add(z1);
                    testTroid.add(y1);
                    testTroid.add(y2);
                    if(intList.containsAll(testTroid)){
                        for(int y=0; y<testTroid.size();y++){
                            for(int h=0; h<aSMB.size();h++){
                                if(testTroid.get(y)==aSMB.get(h).getMyPointer()) {
                                    troidList.add(aSMB.get(h));
                                    aSMB.remove(h);}}
                        }
                        if(troidList.size()>0){Troid t =new Troid(troidList, "sidetridleft");
                            playerTroids.add(t);
                            for(int a=0;a<troidList.size();a++) {
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setText("500");
                                b.getmyButton().setTextSize(14);}
                            testTroid.clear();
                            if(!currentUser.isSoundOff()){
                                troiding.stop();
                                troiding=MediaPlayer.create(getActivity(),R.raw.troiding);
                                troiding.start();}
                            purgeLists();}} else{testTroid.clear();}}}}

        if(boardSize==1){
            for(int i=0; i<aSMB.size();i++) {
                intList.add(aSMB.get(i).getMyPointer());}
            for( int z=0; z<=11;z++){

                // Stride 3. Example: x1=1 gives 1,7,4,3.
                int x1=z,
                        y1=x1+3,
                        y2=y1-1,
                        z1=y1+3;

                if(x1==1 || x1==2 || x1==4 || x1==5){
                    testTroid.add(x1);
                    testTroid.add(z1);
                    testTroid.add(y1);
                    testTroid.add(y2);
                    if(intList.containsAll(testTroid)){
                        for(int y=0; y<testTroid.size();y++){
                            for(int h=0; h<aSMB.size();h++){
                                if(testTroid.get(y)==aSMB.get(h).getMyPointer()) {
                                    troidList.add(aSMB.get(h));}}}
                        if(troidList.size()>0){
                            Troid t =new Troid(troidList, "sidetridleft");
                            playerTroids.add(t);
                            for(int a=0;a<troidList.size();a++) {
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setText("500");
                                b.getmyButton().setTextSize(14);}
                            testTroid.clear();
                            if(!currentUser.isSoundOff()){
                                troiding.stop();
                                troiding=MediaPlayer.create(getActivity(),R.raw.troiding);
                                troiding.start();}
                            purgeLists();}} else{testTroid.clear();}}}}

        if(boardSize==2){
            for(int i=0; i<aSMB.size();i++){
                intList.add(aSMB.get(i).getMyPointer());}
            for( int z=0; z<=15;z++){

                // Stride 4. Example: x1=1 gives 1,9,5,4.
                int x1=z,
                        y1=x1+4,
                        y2=y1-1,
                        z1=y1+4;

                if((x1>=1 && x1<=3) || (x1 >=4 && x1<=7)){
                    testTroid.add(x1);
                    testTroid.add(z1);
                    testTroid.add(y1);
                    testTroid.add(y2);
                    if(intList.containsAll(testTroid)){
                        for(int y=0; y<testTroid.size();y++){
                            for(int h=0; h<aSMB.size();h++){
                                if(testTroid.get(y)==aSMB.get(h).getMyPointer()) {
                                    troidList.add(aSMB.get(h));}}}
                        if(troidList.size()>0){
                            Troid t =new Troid(troidList, "sidetridleft");
                            playerTroids.add(t);
                            for(int a=0;a<troidList.size();a++) {
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setText("500");
                                b.getmyButton().setTextSize(14);}
                            testTroid.clear();
                            if(!currentUser.isSoundOff()){
                                troiding.stop();
                                troiding=MediaPlayer.create(getActivity(),R.raw.troiding);
                                troiding.start();}
                            purgeLists();}} else{testTroid.clear();}}}}
    }

    /**
     * Looks for each 2 by 2 block among the band's positions, stored as "squareid" and labelled
     * "250"; the boardSize 0 part also removes matched buttons from the band as it collects them.
     */
    private void squareChecker(ArrayList<SmartButton> aSMB){
        ArrayList<Integer> intList=new ArrayList<>();
        ArrayList<Integer> testTroid=new ArrayList<>();
        ArrayList<SmartButton> troidList=new ArrayList<>();
        if(boardSize==0){
            for(int i=0; i<aSMB.size();i++) {
                intList.add(aSMB.get(i).getMyPointer());}
            for( int z=0; z<=5;z++){

                // x1 and x2 sit side by side, and y1 and y2 are the cells one stride below.
                // Example: x1=0 at stride 2 gives 0,1,2,3.
                int x1=z,
                        x2=x1+1,
                        y1=x1+2,
                        y2=x2+2;

                // Anchors 0 and 2 are the left-column cells that have a row below; x1=2 gives
                // 2,3,4,5.
                if(x1==0 || x1==2){
                    testTroid.add(x1);
                    testTroid.add(x2);
                    testTroid.add(y1);
                    testTroid.add(y2);
                    if(intList.containsAll(testTroid)){
                        for(int y=0; y<testTroid.size();y++){
                            for(int h=0; h<aSMB.size();h++){
                                if(testTroid.get(y)==aSMB.get(h).getMyPointer()) {
                                    troidList.add(aSMB.get(h));
                                    aSMB.remove(h);}}
                        }
                        if(troidList.size()>0){Troid t =new Troid(troidList, "squareid");
                            playerTroids.add(t);
                            for(int a=0;a<troidList.size();a++) {
                                SmartButton b = troidList.get(a);
                                b.getmyButton().setText("250");
                                b.getmyButton().setTextSize(14);}
                            testTroid.clear();
                            if(!currentUser.isSoundOff()){
                                troiding.stop();
                                troiding=MediaPlayer.create(getActivity(),R.raw.troiding);
                                troiding.start();}
                            purgeLists();}} else{testTroid.clear();}}}}

    if(boardSize==1){
        for(int i=0; i<aSMB.size();i++) {
            intList.add(aSMB.get(i).getMyPointer());}
        for( int z=0; z<=11;z++){

            // Stride 3. Example: x1=4 gives 4,5,7,8.
            int x1=z,
                    x2=x1+1,
                    y1=x1+3,
                    y2=x2+3;

            // These anchors are the first two columns of the first three rows, so each block stays
            // within one pair of rows.
            if(x1==0 || x1==1 || x1==3 || x1==4 || x1==6 || x1==7){
                testTroid.add(x1);
                testTroid.add(x2);
                testTroid.add(y1);
                testTroid.add(y2);
                if(intList.containsAll(testTroid)){
                    for(int y=0; y<testTroid.size();y++){
                        for(int h=0; h<aSMB.size();h++){
                            if(testTroid.get(y)==aSMB.get(h).getMyPointer()) {
                                troidList.add(aSMB.get(h));}}}
                    if(troidList.size()>0){Troid t =new Troid(troidList, "squareid");
                        playerTroids.add(t);
                        for(int a=0;a<troidList.size();a++) {
                            SmartButton b = troidList.get(a);
                            b.getmyButton().setText("250");
                            b.getmyButton().setTextSize(14);}
                        testTroid.clear();
                        if(!currentUser.isSoundOff()){
                            troiding.stop();
                            troiding=MediaPlayer.create(getActivity(),R.raw.troiding);
                            troiding.start();}
                        purgeLists();}} else{testTroid.clear();}}}}

        if(boardSize==2){
            for(int i=0; i<aSMB.size();i++){
                intList.add(aSMB.get(i).getMyPointer());}
            for( int z=0; z<=15;z++){

                // Stride 4. Example: x1=5 gives 5,6,9,10.
                int x1=z,
                        x2=x1+1,
                        y1=x1+4,
                        y2=x2+4;

                // Anchors 0 to 2, 4 to 6 and 8 to 10 are all nine top-left corners of a 2 by 2
                // block.
                if((x1>=0 && x1<=2) || (x1 >=4 && x1<=6) || (x1>=8 && x1<=10)){
                    testTroid.add(x1);
                    testTroid.add(x2);
                    testTroid.add(y1);
                    testTroid.add(y2);
                    if(intList.containsAll(testTroid)){
                        for(int y=0; y<testTroid.size();y++){
                            for(int h=0; h<aSMB.size();h++){
                                if(testTroid.get(y)==aSMB.get(h).getMyPointer()) {
                                    troidList.add(aSMB.get(h));}}}
                        if(troidList.size()>0){Troid t =new Troid(troidList, "squareid");
                            playerTroids.add(t);
                            for(int a=0;a<troidList.size();a++) {
                                SmartButton b = troidList.get(a);
                                Log.d("Barker", "Ping here"+b.getmyButton().getText().toString());
                                b.getmyButton().setText("250");
                                b.getmyButton().setTextSize(14);}
                            testTroid.clear();
                            if(!currentUser.isSoundOff()){
                                troiding.stop();
                                troiding=MediaPlayer.create(getActivity(),R.raw.troiding);
                                troiding.start();}
                            purgeLists();}} else{testTroid.clear();}}}}
    }



    /**
     * A completed shape: the SmartButtons that formed it, plus the name that proccessTroidArray
     * and proccessTroidPoints match to count and score it.
     */
    class Troid{
        ArrayList<SmartButton> myButton;
        String myName;
        public Troid(ArrayList<SmartButton > b, String muhname){
            myButton=b;
            myName=muhname;}

        /**
         * Returns the stored list itself, which purgeLists walks.
         */
        public ArrayList<SmartButton> getmyButtons(){return myButton;}

        public String getMyTroidName(){
            return myName;
        }

    }

    /**
     * For each band holding more than one entry, removes every entry whose pointer belongs to any
     * completed Troid, so a cell already used in a shape is not offered to the next checks. A band
     * with one entry is left as it is.
     */
    private void purgeLists(){
        // The same block repeats for each of the seven bands, differing only in which band list it
        // touches.
        if(frequencyBand1.size()>1){
           for(int a=0;a<playerTroids.size();a++){
               Troid aTroid=playerTroids.get(a);
               ArrayList<SmartButton> bSMB=aTroid.getmyButtons();
               for(int b=0; b<bSMB.size();b++){
                   for(int c=0; c<frequencyBand1.size(); c++){
                       if(frequencyBand1.get(c).getMyPointer()==bSMB.get(b).getMyPointer()){
                           frequencyBand1.remove(c);
                       }
                   }
               }
           }
        }

        if(frequencyBand2.size()>1){
           for(int a=0;a<playerTroids.size();a++){

               Troid aTroid=playerTroids.get(a);
               ArrayList<SmartButton> bSMB=aTroid.getmyButtons();
               for(int b=0; b<bSMB.size();b++){
                   for(int c=0; c<frequencyBand2.size(); c++){
                       if(frequencyBand2.get(c).getMyPointer()==bSMB.get(b).getMyPointer()){
                           frequencyBand2.remove(c);
                       }
                   }
               }
           }
        }

        if(frequencyBand3.size()>1){
           for(int a=0;a<playerTroids.size();a++){

               Troid aTroid=playerTroids.get(a);
               ArrayList<SmartButton> bSMB=aTroid.getmyButtons();
               for(int b=0; b<bSMB.size();b++){
                   for(int c=0; c<frequencyBand3.size(); c++){
                       if(frequencyBand3.get(c).getMyPointer()==bSMB.get(b).getMyPointer()){
                           frequencyBand3.remove(c);
                       }
                   }
               }
           }
        }

        if(frequencyBand4.size()>1){
           for(int a=0;a<playerTroids.size();a++){

               Troid aTroid=playerTroids.get(a);
               ArrayList<SmartButton> bSMB=aTroid.getmyButtons();
               for(int b=0; b<bSMB.size();b++){
                   for(int c=0; c<frequencyBand4.size(); c++){
                       if(frequencyBand4.get(c).getMyPointer()==bSMB.get(b).getMyPointer()){
                           frequencyBand4.remove(c);
                       }
                   }
               }
           }
        }


        if(frequencyBand5.size()>1){
           for(int a=0;a<playerTroids.size();a++){

               Troid aTroid=playerTroids.get(a);
               ArrayList<SmartButton> bSMB=aTroid.getmyButtons();
               for(int b=0; b<bSMB.size();b++){
                   for(int c=0; c<frequencyBand5.size(); c++){
                       if(frequencyBand5.get(c).getMyPointer()==bSMB.get(b).getMyPointer()){
                           frequencyBand5.remove(c);
                       }
                   }
               }
           }
        }


        if(frequencyBand6.size()>1){
           for(int a=0;a<playerTroids.size();a++){

               Troid aTroid=playerTroids.get(a);
               ArrayList<SmartButton> bSMB=aTroid.getmyButtons();
               for(int b=0; b<bSMB.size();b++){
                   for(int c=0; c<frequencyBand6.size(); c++){
                       if(frequencyBand6.get(c).getMyPointer()==bSMB.get(b).getMyPointer()){
                           frequencyBand6.remove(c);
                       }
                   }
               }
           }
        }


        if(frequencyBand7.size()>1){
           for(int a=0;a<playerTroids.size();a++){

               Troid aTroid=playerTroids.get(a);
               ArrayList<SmartButton> bSMB=aTroid.getmyButtons();
               for(int b=0; b<bSMB.size();b++){
                   for(int c=0; c<frequencyBand7.size(); c++){
                       if(frequencyBand7.get(c).getMyPointer()==bSMB.get(b).getMyPointer()){
                           frequencyBand7.remove(c);
                       }
                   }
               }
           }
        }






    }


    /**
     * Pairs a board button with its grid position, the cloneList index taken when the button was
     * scored.
     */
    class SmartButton{
        Button myButton;
        /**
         * Grid position that all shape checks and purgeLists compare by value.
         */
        int myPointer;

        public SmartButton(Button b, int pointer){
            myButton=b;
            myPointer=pointer;
        }
        public Button getmyButton(){return myButton;}

        public int getMyPointer(){return myPointer;}
    }


    /**
     * Runs every shape check on one band in a fixed order, box first and square last. Each match
     * purges its cells from the bands, so shapes found earlier take cells away from the later
     * checks on the same band.
     */
    private void checkForTroids(ArrayList<SmartButton> inal){
        boxTridCheck(inal);
        crossTridCheck(inal);
        sideTridLeftCheck(inal);
        sideTridRightCheck(inal);
        upTridCheck(inal);
        downTridCheck(inal);
        // squareChecker also runs from addToList right after this call, so each band is checked
        // for squares twice per scored button.
        squareChecker(inal);


    }

    /**
     * Delay before scoring starts; only onFinish does anything.
     */
    class ContextTimer extends CountDownTimer{
        Random r=new Random();
        public ContextTimer(long startTime, long interval){
            super(startTime, interval);

        }

        /**
         * Runs when a hold reaches one second: it starts PointTimer, starts the hold sound looping
         * from a new player and shows the animation. ACTION_UP later cancels both timers and stops
         * the sound and the animation.
         */
        @Override
        public void onFinish(){
            pt.start();
            //start the drinking sound
            if(!currentUser.isSoundOff()){
                tick.stop();
                tick.release();
                tick=MediaPlayer.create(getActivity(), R.raw.downthehatch);
                // Looping keeps the sound going until PointTimer.onFinish or a release stops it.
                tick.setLooping(true);
                tick.start();
            }
            drinkView.setVisibility(View.VISIBLE);
            anim.start();
        }
        @Override
        public void onTick(long arg0){

        }

    }

    /**
     * Counts points while the button is held. Each tick adds one to currentPoints and shows a
     * random number below it; when the timer finishes, the true total with the shape bonus is
     * shown.
     */
    class PointTimer extends CountDownTimer{
        Random r=new Random();
        public PointTimer(long startTime, long interval){
            super(startTime, interval);

        }

        @Override
        public void onFinish(){
            // Shows currentPoints plus the shape bonus and stops the animation and sound. The
            // button may still be held, and scoring waits for ACTION_UP.
            mWorkingTextView.setText("Points \n" + String.valueOf(currentPoints+ proccessTroidPoints()) + "\n" + gameTitle.getMyTitle() + "Drinking Game");
            drinkView.setVisibility(View.INVISIBLE);
            anim.stop();
            if(!currentUser.isSoundOff()){
                tick.stop();

            }

        }
        /**
         * Example tick: currentPoints 41 becomes 42, and the display shows r.nextInt(42), a value
         * from 0 to 41. Because the increment comes first, currentPoints is at least 1, so nextInt
         * always gets a positive bound.
         */
        @Override
        public void onTick(long arg0){
                maxPoints=getMaxInt(currentPoints);
                minPoints=getMinInt(maxPoints);
                int d=r.nextInt(maxPoints-minPoints+1)+minPoints;
            currentPoints++;
                mWorkingTextView.setText("Points \n" + String.valueOf(r.nextInt(Integer.valueOf(String.valueOf(currentPoints)))) + "\n" + gameTitle.getMyTitle() + " Drinking Game");

        }

    }

    /**
     * Disables every button still in play, which also makes setButtonColor paint them black.
     */
    private void disableButtons(){
        for(Button button:myButtons){
            button.setEnabled(false);
        }
    }

    /**
     * Lower bound for maxPoints's digit count: 0 for one digit, otherwise 1 followed by zeros.
     * Example: 999 gives 100, 99 gives 10 and 9 gives 0. Values above 999999999 give 0.
     */
    private int getMinInt(int maxPoints) {
        int r;

        if(maxPoints <= 9){
            r=0;
        }else if (maxPoints <= 99){
            r=10;
        }else if (maxPoints <= 999){
            r=100;
        }else if(maxPoints <= 9999){
            r=1000;
        }else if (maxPoints <= 99999){
            r=10000;
        }else if (maxPoints <= 999999){
            r=100000;
        }else if (maxPoints <= 9999999){
            r=1000000;
        }else if (maxPoints <= 99999999){
            r=10000000;
        }else if (maxPoints <= 999999999){
            r=100000000;
        }else if(maxPoints <= 999999999){
            r=1000000000;}else{r=0;}
        return r;
    }

    /**
     * Smallest all-nines number not below currentPoints: 0 to 9 give 9, 10 to 99 give 99, and 150
     * gives 999. From 100000000 to 999999999 the result is 999999999; above that it is 0, and a
     * negative value gives 9.
     */
    private int getMaxInt(long currentPoints) {
        int r;
        if(currentPoints <= 9){
            r=9;}

        else if (currentPoints <= 99){
            r=99;
        }else if (currentPoints <= 999){
            r=999;
        }else if(currentPoints <= 9999){
            r=9999;
        }else if (currentPoints <= 99999){
            r=99999;
        }else if (currentPoints <= 999999){
            r=999999;
        }else if (currentPoints <= 9999999){
            r=9999999;
        }else if (currentPoints <= 99999999){
            r=99999999;
        }else if (currentPoints > 999999999){
            if(currentPoints > 999999999){
                r=0;
            }else {r=999999999;}



        }else if(currentPoints <= 999999999){
            r=999999999;}else{r=0;}
        return r;


    }

}
