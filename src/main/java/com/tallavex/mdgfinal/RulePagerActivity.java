/*
 * Shows the rules of one group as swipeable pages, opening on the rule whose id came in the
 * intent. onCreate reads the group id, rule id and user name from the intent and loads the user.
 * It then loads the group's rules and runs them through parseList, which drops rules that belong
 * to other users and sorts the rest by title. The resulting myRules list is shared by the pager
 * adapter, the search for the starting page and the page listener that sets the title. A click
 * sound is prepared up front and plays on back unless the user has sound off.
 */
package com.tallavex.mdgfinal;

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

public class RulePagerActivity extends FragmentActivity {

    private ViewPager mViewPager;
    UUID gid;
    static String KEY_RID = "RULEID";
    static String KEY_RULE = "KeyRule";
    UUID rid;
    private ArrayList<Rule> myRules;
    GTitle thisTitle;
    User u;
    MediaPlayer bClick;
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent drawable as the action bar icon leaves the icon slot blank.
        getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        this.setTitle("Edit a Rule");

        mViewPager = new ViewPager(this);
        // FragmentStatePagerAdapter attaches its fragments to the container by view id, so the
        // pager needs an id before the adapter is set.
        mViewPager.setId(R.id.viewPager);
        setContentView(mViewPager);

        gid = (UUID) getIntent().getSerializableExtra(RulePagerFragment.KEY_GID);
        rid = (UUID) getIntent().getSerializableExtra(KEY_RID);
        String userName = (String) getIntent().getSerializableExtra("username");

        // u must be loaded before parseList runs, because parseList compares each rule's owner
        // with u's name.
        u = UserDB.get(this).getThisUser(userName);

        myRules = RuleDB.get(this).getRuleList(gid);
        myRules = parseList(myRules);

        // get the button click media player
        bClick = MediaPlayer.create(context, R.raw .backlclick);
        // Each finished playback resets and releases the player, then creates a new one, so the
        // next back press has a fresh player to start.
        bClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener()        {
            public void onCompletion(MediaPlayer mp)
            {
                bClick.reset();
                bClick.release();
                if (context != null) {
                    bClick = MediaPlayer.create(context, R.raw .backlclick);
                }
            }
        });

        FragmentManager fm = getSupportFragmentManager();

        // Each page is built from the rule's position in the filtered and sorted myRules, so
        // positions match the order the user sees.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {

                Rule r = myRules.get(position);
                return RulePagerFragment.newInstance(gid, r.getMyID());
            }
            @Override
            public int getCount() {
                return myRules.size();
            }
        });

        // Opens on the page whose rule id equals rid; if no rule matches, the pager stays on page
        // 0. The listener is attached after this, so the first page keeps the title "Edit a Rule"
        // until the user swipes.
        for (int i = 0; i < myRules.size(); i++) {
            if (myRules.get(i).getMyID().equals(rid)) {
                mViewPager.setCurrentItem(i);
                break;
            }
        }

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int pos) {
                // The title changes only for rules that have a title; otherwise the previous title
                // stays.
                Rule thisRule = myRules.get(pos);
                if (thisRule.getMyTitle() != null) {
                    setTitle(thisRule.getMyTitle());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    // method to cut up list that can be seen in sorted order
    private ArrayList<Rule> parseList(ArrayList<Rule> in) {
        // Rules with getIsOfficial() 1 or 2 are kept only when their owner name equals u's name;
        // official 1 with a null owner is also dropped, and any other value is kept. Example:
        // rules A(1, owner "bo"), B(2, owner "al"), C(0), with the user "al", leave B and C before
        // sorting.
        ArrayList<Rule> deleteList = new ArrayList<Rule>();
        for (int i = 0; i < in.size(); i++) {
            if (in.get(i).getIsOfficial() == 1 && (in.get(i).getMyUser() == null || !in.get(i).getMyUser().equals(u.getMyName()))) {
                deleteList.add(in.get(i));
            }
            if (in.get(i).getIsOfficial() == 2 && !in.get(i).getMyUser().equals(u.getMyName())) {
                deleteList.add(in.get(i));
            }
        }
        for (int f = 0; f < deleteList.size(); f++) {
            // This local u holds a rule id and hides the user field inside this loop.
            UUID u = deleteList.get(f).getMyID();
            for (int g = 0; g < in.size(); g++) {
                if (in.get(g).getMyID().equals(u)) {
                    in.remove(g);
                }
            }
        }
        // Sorting happens after filtering, so the pages and their positions follow title order.
        Collections.sort(in, new SortBasedOnName());
        return in;
    }

    /**
     * Orders rules by title alphabetically, ignoring case, so "apple" sorts before "Banana".
     */
    public class SortBasedOnName implements Comparator {
        public int compare(Object o1, Object o2) {

            Rule r1 = (Rule) o1;
            Rule r2 = (Rule) o2;
            return r1.getMyTitle().compareToIgnoreCase(r2.getMyTitle());
        }
    }

    // plays the button click sound when going back
    public void onBackPressed() {
        super.onBackPressed();
        // The sound plays only when the user has not turned sound off.
        if (!u.isSoundOff()) {
            bClick.start();
        }
    }



}
