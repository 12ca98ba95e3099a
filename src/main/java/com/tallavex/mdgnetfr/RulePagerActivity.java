/*
 * Shows one swipeable page per rule of a game, each page a RulePagerFragment, opening at the rule
 * whose id came in the intent. onCreate reads the game id, rule id and user name extras, takes the
 * game's rules from RuleDB, drops some by status and owner in parseList and sorts the rest by
 * title. The adapter and the page listener both index into that same filtered list, and selecting
 * a page sets the window title to that rule's title. Back press plays the back-click sound unless
 * the user has sound off.
 */
package com.tallavex.mdgnetfr;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

public class RulePagerActivity extends FragmentActivity{
    private ViewPager mViewPager;
    private ArrayList<Rule> myRules;
    GTitle thisTitle;
    Context context;
    MediaPlayer bClick;
    UUID gid;
    UUID rid;
    User u;


    /**
     * Intent extra keys; KEY_RID carries the id of the rule to show first.
     */
    static String KEY_RULE="KeyRule";
    static String KEY_RID="RULEID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setIcon(
                new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        setTitle("Edit a Rule");
        context=this;

        // A ViewPager made in code needs an id so FragmentStatePagerAdapter can save and restore
        // its page fragments.
        mViewPager=new ViewPager(this);
        mViewPager.setId(R.id.viewPager);
        setContentView(mViewPager);

        gid=(UUID)getIntent().getSerializableExtra(RulePagerFragment.KEY_GID);
        rid=(UUID)getIntent().getSerializableExtra(KEY_RID);
        String s = (String) getIntent().getSerializableExtra("username");
        // u must be set before parseList, which compares rule owners with this user's name.
        u=UserDB.get(this).getThisUser(s);



        myRules=RuleDB.get(this).getRuleList(gid);
        myRules=parseList(myRules);

        bClick = MediaPlayer.create(context, R.raw.backlclick);
        bClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                bClick.reset();
                bClick.release();
                if (context != null)
                    bClick = MediaPlayer.create(context, R.raw.backlclick);
            }
        });


        FragmentManager fm=getSupportFragmentManager();
        // The adapter builds page fragments on demand and may destroy off-screen ones, keeping
        // only their saved state; each page gets the game id and the rule id.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(fm){
            @Override
            public Fragment getItem(int i) {
                Rule r=myRules.get(i);
                return RulePagerFragment.newInstance(gid,r.getMyID());

            }

            @Override
            public int getCount() {
                return myRules.size();
            }
        });
        // Finds the starting page by rule id; with no match the pager stays on the first page.
        // Example: a rid equal to the third sorted rule opens at index 2.
        for(int i=0;i<myRules.size();i++){
            if(myRules.get(i).getMyID().equals(rid)){
                mViewPager.setCurrentItem(i);
                break;
            }
        }
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // The title changes only when a page is selected, so the first page shown keeps
                // "Edit a Rule".
                Rule thisRule=myRules.get(i);
                if(thisRule.getMyTitle()!=null)
                    setTitle(thisRule.getMyTitle());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * Status 1 rules are dropped unless their user equals the current user's name, a null user
     * included; status 2 rules are dropped when the user differs; other statuses are kept whatever
     * their user. Example: a status 0 rule by another user stays, a status 1 rule by another user
     * goes. Changes, sorts and returns the list passed in.
     */
    private ArrayList<Rule> parseList(ArrayList<Rule> in){
        ArrayList<Rule> deleteList=new ArrayList<>();
        for(int i=0;i<in.size();i++){
            if(in.get(i).getIsOfficial()==1){
                if(in.get(i).getMyUser()==null || !in.get(i).getMyUser().equals(u.getMyName())){
                    deleteList.add(in.get(i));
                }
            }
            if(in.get(i).getIsOfficial()==2){
                if(!in.get(i).getMyUser().equals(u.getMyName())){
                    deleteList.add(in.get(i));
                }
            }
        }
        // Deletions are collected first and applied afterwards by matching ids, so the indices of
        // the first loop stay valid while it runs.
        for(int f=0;f<deleteList.size();f++){
            UUID u=deleteList.get(f).getMyID();
            for(int g=0;g<in.size();g++){
                if(in.get(g).getMyID().equals(u))
                    in.remove(g);
            }
        }
        Collections.sort(in, new SortBasedOnName());
        return in;
    }


    /**
     * Raw Comparator on rule titles ignoring case, so "beer" sorts before "Shot".
     */
    public class SortBasedOnName implements Comparator{

        @Override
        public int compare(Object o1, Object o2) {
            Rule r1=(Rule)o1;
            Rule r2=(Rule)o2;

            return r1.getMyTitle().compareToIgnoreCase(r2.getMyTitle());
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first; the sound still plays after that.
        super.onBackPressed();
        if (!u.isSoundOff()) {
            bClick.start();
        }
    }
}
