/*
 * Lets the user create a new GTitle by typing a title, choosing a type from a spinner and ticking
 * a mix checkbox, then stores it and moves on to AddRuleActivity. onCreate must run before
 * onCreateView, because it sets newTitle, user, typeface and the sound players that the view code
 * and listeners use. Listeners write straight into newTitle as the user edits, and the commit
 * button checks the typed text before saving the title through GTitleDB and starting the next
 * screen with the title's ID and username. The static backer player and soundOff flag are shared
 * with the static isSoundOffHere.
 */
package com.tallavex.mdgnetfr;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class AddGTitleFragment extends Fragment {
    private static String url_add_gtitle = "http://203.0.113.10/mdg_add_gtitle.php";
    private static final String TAG_SUCCESS = "success";
    private ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser(getActivity());

    private GTitle newTitle;
    private Button commitButton;
    private Button dbAddButton;
    private EditText titleEntry;
    private CheckBox mixBox;
    private TextView countText;
    private String myTitle;
    User user;
    /**
     * Static and copied from the current user in each onCreate, so isSoundOffHere reads whichever
     * user's setting was loaded last.
     */
    public static boolean soundOff;
    /**
     * Static so isSoundOffHere can play it without an instance; its completion listener swaps in a
     * fresh player after each playback.
     */
    private static MediaPlayer backer;
    /**
     * Parallel to medList: spinner position i shows medList.get(i) and stands for the number
     * medNumberList.get(i).
     */
    ArrayList<Integer> medNumberList = new ArrayList<>();
    ArrayList<String> medList;
    Spinner medSpinner;
    boolean medSelected = false;
    MediaPlayer backClick;
    MediaPlayer click;
    Typeface typeface;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newTitle = new GTitle();
        myTitle = null;
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
        String username = (String) getActivity().getIntent().getSerializableExtra("username");
        user = UserDB.get(getActivity()).getThisUser(username);
        soundOff = user.isSoundOff();
        backer = MediaPlayer.create(getActivity(), R.raw.backlclick);
        // Each finished playback releases this player and builds a new one, so the next start()
        // has a usable player; when the fragment is detached, getActivity() is null and no new
        // player is made.
        backer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                backer.reset();
                backer.release();
                if (getActivity() != null){
                    backer= MediaPlayer.create(getActivity(), R.raw.backlclick);
                }
            }
        });
        backClick = MediaPlayer.create(getActivity(), R.raw.backlclick);
        backClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                backClick.reset();
                backClick.release();
            }
        });
        click= MediaPlayer.create(getActivity(), R.raw.click);
        click.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                click.reset();
                click.release();
            }
        });

    }
    /**
     * Needs onCreate to have run at least once, otherwise backer is still null.
     */
    public static void isSoundOffHere(){
        if (!soundOff){
            backer.start();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_title_menu, container, false);
        titleEntry = (EditText) v.findViewById(R.id.addtitle_et1);
        titleEntry.setOnLongClickListener(null);
        medSpinner = (Spinner) v.findViewById(R.id.add_gtitle_medspinner);
        mixBox = (CheckBox) v.findViewById(R.id.addgtitle_mixlistcheckb);
        countText = (TextView) v.findViewById(R.id.add_gtitle_textcount);
        TextView nullText = (TextView) v.findViewById(R.id.adgtitle_nulltv1);
        nullText.setTypeface(typeface);

        // Unticked means 1 and ticked means 2; this sets the unticked value before the listener
        // ever fires.
        newTitle.setIsMixable(1);
        mixBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    newTitle.setIsMixable(2);
                }else{
                    newTitle.setIsMixable(1);
                }
            }
        });

        titleEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // myTitle stays null until the user types.
                myTitle = charSequence.toString();
                countText.setText(String.valueOf(myTitle.length())+"/60");
                // Over 60 characters shows red, 41 to 60 yellow, and 40 or fewer white; for
                // example, 45 typed characters show "45/60" in yellow.
                if (myTitle.length() > 60){
                    countText.setTextColor(Color.RED);
                }else if (myTitle.length() <= 60 && myTitle.length() > 40){
                    countText.setTextColor(Color.YELLOW);
                }else{
                    countText.setTextColor(Color.WHITE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        commitButton = (Button) v.findViewById(R.id.additem_commitbutton);

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Over-length titles are refused first. A null or blank title means no name was
                // given.
                if (myTitle != null && myTitle.length() > 60){
                    Toast.makeText(getActivity(), "Title Is Too Long", Toast.LENGTH_SHORT).show();
                }else if (myTitle == null || myTitle.trim().isEmpty()){
                    Toast.makeText(getActivity(), "Title Null", Toast.LENGTH_SHORT).show();
                }else {
                    // Clears the spinner flag when a title is committed.
                    medSelected = false;
                    Intent i = new Intent(getActivity(), AddRuleActivity.class);
                    i.putExtra(AddRuleFragment.KEY_THISID, newTitle.getMyID());
                    i.putExtra("username", user.getMyName());
                    // Trimmed only when stored; the length check above used the untrimmed text, so
                    // 58 letters plus 3 trailing spaces (61) is refused.
                    newTitle.setMyTitle(myTitle.trim());
                    newTitle.setMyUser(user.getMyName());
                    newTitle.setIsOfficial(1);
                    GTitleDB.get(getActivity());
                    GTitleDB.addGTitle(newTitle);
                    // Writes the list at once, so the new title is persisted before the next
                    // activity starts.
                    GTitleDB.get(getActivity()).saveList();
                    startActivity(i);
                }
            }
        });
        // Must run before initMedList, which reads medNumberList to build the names in the same
        // order.
        medNumberList = getMedNumberList();
        medList = new ArrayList<>();
        medList = initMedList();
        ArrayAdapter<String> diffAdapt = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, medList);
        diffAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        medSpinner.setAdapter(diffAdapt);
        // The user's difficulty level is used as a spinner position, so it must be below
        // medList.size().
        medSpinner.setSelection(user.getMyDifficultylvl());
        medSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Android usually fires this for the initial setSelection too, so newTitle gets a
                // type even if the user never touches the spinner.
                medSelected = true;
                newTitle.setMyMedType(medNumberList.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // A local that hides the field and loads the same font again.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
        TextView tv1 = (TextView) v.findViewById(R.id.additem_nulltv);
        tv1.setTypeface(typeface);
        mixBox.setTypeface(typeface);
        commitButton.setTypeface(typeface);
        return v;
    }
    /**
     * Fills every number from KEY_STARTNUM to KEY_ENDNUM inclusive, then adds GTitleDB's append
     * list; for example, 1 to 3 plus [7] gives [1, 2, 3, 7].
     */
    private ArrayList<Integer> getMedNumberList(){
        ArrayList<Integer> numbers = new ArrayList<>();
        int startNum = TopMenuActivity.KEY_STARTNUM;
        int endNum = TopMenuActivity.KEY_ENDNUM;
        for (int i = startNum; i <= endNum; i++){
            numbers.add(i);
        }
        ArrayList<Integer> appendList = GTitleDB.get(getActivity()).getAppendList();
        for (int i = 0; i < appendList.size(); i++){
            numbers.add(appendList.get(i));
        }
        return numbers;
    }
    /**
     * Looks up one display name for each number, keeping the order so positions line up with
     * medNumberList.
     */
    private ArrayList<String> initMedList(){
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < medNumberList.size(); i++){
            names.add(GTitleDB.get(getActivity()).getMedString(medNumberList.get(i)));
        }
        return names;
    }
}
