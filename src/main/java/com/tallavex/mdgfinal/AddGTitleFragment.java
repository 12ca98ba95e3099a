/*
 * Builds the screen for creating a new GTitle. onCreate loads the current user named by the
 * "username" intent extra, reads their sound setting and prepares three MediaPlayers that replace
 * themselves after each playback. onCreateView connects a title field with a live 60-character
 * counter, a mix checkbox and a seven-entry type spinner, and each of these writes into the shared
 * newTitle. The commit button checks the title, stores it through GTitleDB, saves the list and
 * opens AddRuleActivity. onCreate must run before onCreateView, because newTitle, currentUser and
 * titleFont are first set there.
 */
package com.tallavex.mdgfinal;

import android.app.ProgressDialog;
import android.content.Context;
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

public class AddGTitleFragment extends Fragment{

    MediaPlayer click;
    MediaPlayer backClick;

    Spinner medSpinner;
    private EditText titleEntry;
    private Button commitButton;
    private Button dbAddButton;
    private CheckBox mixBox;
    private GTitle newTitle;
    private String myTitle;

    Typeface titleFont;
    /**
     * Static, so every instance shares it. isSoundOffHere reads it, and each onCreate overwrites
     * it with the latest user's setting.
     */
    public static boolean soundOff;
    private Context context;

    User currentUser;

    //Progress Dialog

    private ProgressDialog pDialog;

    //create JSON Parser object
    JSONParser jsonParser = new JSONParser(getActivity());
    //php addGTitle url
    private static String url_add_gtitle = "http://203.0.113.1/mdg_add_gtitle.php";

    //Success Tag
    private static final String TAG_SUCCESS = "success";

    /**
     * Static so the static isSoundOffHere can reach it. The completion listener swaps it for a new
     * player after each playback.
     */
    private static MediaPlayer backer;

    private TextView countText;

    boolean medSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        newTitle = new GTitle();
        // myTitle stays null until the text watcher fires, so committing with an untouched field
        // shows "Title Null".
        myTitle = null;
        context = getActivity();

        titleFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
        String username = (String) getActivity().getIntent().getSerializableExtra("username");
        currentUser = UserDB.get(getActivity()).getThisUser(username);

        soundOff = currentUser.isSoundOff();

        backer = MediaPlayer.create(getActivity(),R.raw.backlclick);

        // Once playback ends, the finished player is released and a new one is built from the
        // saved context, but only while the fragment is attached. This lets the same field be
        // played again next time.
        backer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mediaPlayer){
                backer.reset();
                backer.release();
                if(getActivity() != null){
                    backer = MediaPlayer.create(context,R.raw.backlclick);
                }
            }

        });

        backClick = MediaPlayer.create(getActivity(),R.raw.backlclick);

        backClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mediaPlayer){
                backClick.reset();
                backClick.release();
                if(getActivity() != null){
                    backClick = MediaPlayer.create(context,R.raw.backlclick);
                }
            }

        });

        click = MediaPlayer.create(getActivity(),R.raw.click);

        click.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mediaPlayer){
                click.reset();
                click.release();
                if(getActivity() != null){
                    click = MediaPlayer.create(context,R.raw.click);
                }
            }

        });



    }

    /**
     * Plays backer only when the user's setting says sound is on. At least one onCreate must have
     * run first, or backer is still null.
     */
    public static void isSoundOffHere(){
        if(soundOff == false){
            backer.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.add_title_menu, container, false);

        titleEntry = (EditText) v.findViewById(R.id.addtitle_et1);
        titleEntry.setOnLongClickListener(null);

        medSpinner = (Spinner) v.findViewById(R.id.add_gtitle_medspinner);
        mixBox = (CheckBox) v.findViewById(R.id.addgtitle_mixlistcheckb);

        countText = (TextView) v.findViewById(R.id.add_gtitle_textcount);

        TextView nullText = (TextView) v.findViewById(R.id.adgtitle_nulltv1);
        nullText.setTypeface(titleFont);

        // The default of 1 matches the unchecked box. The listener below switches between 1
        // (unchecked) and 2 (checked).
        newTitle.setIsMixable(1);

        mixBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    newTitle.setIsMixable(2);
                }else{
                    newTitle.setIsMixable(1);
                }
            }
        });

        titleEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // The counter turns white up to 40 characters, yellow from 41 to 60 and red
                    // above 60. For example, 45 characters show "45/60" in yellow and 61 show red.
                    myTitle = charSequence.toString();
                    countText.setText(String.valueOf(myTitle.length()) + "/60");
                    if (myTitle.length() > 60) {
                        countText.setTextColor(Color.RED);
                    } else if (myTitle.length() <= 60 && myTitle.length() > 40) {
                        countText.setTextColor(Color.YELLOW);
                    } else {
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
                //makes entered text title
                if(myTitle == null){
                    Toast.makeText(getActivity(), "Title Null", Toast.LENGTH_SHORT).show();
                }else if(myTitle.length() > 60){
                    Toast.makeText(getActivity(), "Title Is Too Long", Toast.LENGTH_SHORT).show();
                }else {
                    medSelected = false;
                    Intent intent = new Intent(getActivity(), AddRuleActivity.class);
                    // The id comes from the GTitle object made in onCreate, so the rule screen
                    // gets the same id that is stored just below.
                    intent.putExtra(AddRuleFragment.KEY_THISID, newTitle.getMyID());
                    intent.putExtra("username", currentUser.getMyName());
                    //sets title, owner and official flag
                    newTitle.setMyTitle(myTitle);
                    newTitle.setMyUser(currentUser.getMyName());
                    // Every title created here is flagged official with the value 1, whatever the
                    // user.
                    newTitle.setIsOfficial(1);
                    // The returned instance is not used. The call comes before the static
                    // addGTitle, which appends newTitle; saveList then writes the list to file.
                    GTitleDB.get(getActivity());
                    GTitleDB.addGTitle(newTitle);//adds title to the list
                    GTitleDB.get(getActivity()).saveList();//saves list to file
                    // The fragment's single newTitle object is stored on each commit. A second
                    // commit from this screen adds the same object again, with its mix and type
                    // fields as the widgets last left them.
                    startActivity(intent);//moves to addRule menu
                }
            }
        });


        //Spinner Section

        ArrayList<String> medList = new ArrayList<>();
        medList.add("TYPE ONE");
        medList.add("TYPE TWO");
        medList.add("TYPE THREE");
        medList.add("TYPE FOUR");
        medList.add("TYPE FIVE");
        medList.add("TYPE SIX");
        medList.add("TYPE SEVEN");

        ArrayAdapter<String> diffAdapt = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, medList);
        diffAdapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        medSpinner.setAdapter(diffAdapt);

        // The user's difficulty level serves as a zero-based index into the seven entries, so only
        // values 0 to 6 select an entry.
        medSpinner.setSelection(currentUser.getMyDifficultylvl());

        //ListItem Spinner

        medSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                medSelected = true;
                // Position 0 ("TYPE ONE") becomes medType 0 and is stored as 1, so stored types
                // run from 1 to 7.
                int medType = numTranslator(position);
                newTitle.setMyMedType(medType + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                //do nothing
            }
        });

        //End Spinner Section

        //Typeface Section

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bombard.ttf");
        TextView tv1 = (TextView) v.findViewById(R.id.additem_nulltv);
        tv1.setTypeface(font);
        mixBox.setTypeface(font);
        commitButton.setTypeface(font);

        return v;
    }

    /**
     * Returns the position unchanged. The spinner index and the type number therefore differ only
     * by the +1 added in the caller.
     */
    private int numTranslator(int position){
        return position;
    }
}
