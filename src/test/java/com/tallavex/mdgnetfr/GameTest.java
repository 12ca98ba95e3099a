/*
 * Robolectric tests play the single-player game. A seeded server user logs in, a local title with
 * generated rules is picked and a board size chosen, and cells are claimed by holding them. Up
 * then ends the game, and the results and high-score screens are read row by row. The tests check
 * points, shape bonuses, totals, the XP and credits posted to the server, and that results count
 * only once when their screen is rebuilt. Setting static caches such as UserDB.smUser and
 * SSDB.smSaveState to null makes the next get reload from storage, which the save-and-resume tests
 * use to imitate a restart.
 */
package com.tallavex.mdgnetfr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/** The single-player game on each board size, and saving and resuming it. */
public class GameTest extends AppTestBase {
    /**
     * Radio buttons by board-size index: 0, 1 and 2 give boards of 6, 12 and 16 cells.
     */
    private static final int[] RADIOS = {R.id.radiosel_radio0, R.id.radiosel_radio1, R.id.radiosel_radio2};

    /**
     * Enters the fixed credentials ann/secret1 on an opened login screen and expects the top menu.
     */
    private TopMenuActivity logIn(LoginScreenActivity login) {
        type(login, R.id.layout_login_et1, "ann");
        type(login, R.id.layout_login_password, "secret1");
        click(login, R.id.layout_login_btn1);
        return next(login, TopMenuActivity.class);
    }

    /** Logs ann in and stores a title of hers with n rules, all in one colour band. */
    private TopMenuActivity logInWithTitle(int n) {
        // ann is seeded on the server first so that the login goes online.
        serverUser("ann", "secret1");
        TopMenuActivity top = logIn(open(LoginScreenActivity.class, intent(LoginScreenActivity.class)));
        GTitle t = localTitle("Pub", "ann", 1, 96);
        // Rules are named Rule0, Rule1 and so on, with details "Drink 0", "Drink 1" and so on. The
        // board test depends on this to match a cell's name to its detail.
        for (int k = 0; k < n; k++) localRule(t, "Rule" + k, "Drink " + k, "ann", 10);
        return top;
    }

    /** Play → Single Player → the title's row → board size screen. */
    private RadioSelectActivity pickTitle(TopMenuActivity top) {
        click(top, R.id.topmenu_playbutton);
        // The first of the dialog's three buttons chooses single player.
        dialog().findViewById(R.id.alertdialog3btn_btn1).performClick();
        GTitleListActivity list = next(top, GTitleListActivity.class);
        ListView lv = (ListView) list.findViewById(android.R.id.list);
        // getView builds row 0 so that the click has a view to act on; this picks the first title
        // in the list.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        return next(list, RadioSelectActivity.class);
    }

    private MainBoardActivity startBoard(TopMenuActivity top, int size) {
        RadioSelectActivity radio = pickTitle(top);
        // With enough rules every size is enabled; the five-rule test expects all three to be
        // disabled.
        for (int id : RADIOS) assertTrue(radio.findViewById(id).isEnabled());
        radio.findViewById(RADIOS[size]).performClick();
        click(radio, R.id.radiosel_buttongo);
        return next(radio, MainBoardActivity.class);
    }

    private void touch(View v, int action) {
        // Down time, event time and coordinates are all zero; only the action changes between
        // calls.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Holds cells past the 1 s wait and 6 point ticks each. */
    private void hold(Activity board, int... cells) {
        for (int c : cells) {
            Button b = cells(board).get(c);
            touch(b, MotionEvent.ACTION_DOWN);
            // 1500 ms is past the 1 s hold wait.
            wait(1500);
            touch(b, MotionEvent.ACTION_UP);
            settle();
            // Each held cell must end up disabled. The spare-cell test holds its cell by hand
            // because it does not make this check.
            assertFalse(b.isEnabled());
        }
    }

    /** Up ends the game; returns the results screen and its rows as "label=score;". */
    private GameResultsListActivity finish(Activity board, StringBuilder rows) {
        // The Up menu item ends the game and opens the results screen.
        shadowOf(board).clickMenuItem(android.R.id.home);
        GameResultsListActivity res = next(board, GameResultsListActivity.class);
        rows.append(rows(res));
        return res;
    }

    private String rows(Activity a) {
        ListView lv = (ListView) a.findViewById(android.R.id.list);
        StringBuilder sb = new StringBuilder();
        // Each row is written as "label=score;", for example "TOTAL: =3524;", so callers can
        // search the text with indexOf.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            sb.append(text(row, R.id.results_listview_tv1)).append('=').append(text(row, R.id.results_listitem_tv2)).append(';');
        }
        return sb.toString();
    }

    private String ruleId(Activity board, int cell) {
        // A cell shows its rule's name, so the rule and its id string are found by that name.
        return RuleDB.getRuleByName(cells(board).get(cell).getText().toString()).getMyID().toString();
    }

    @Test
    public void singleGameOnEachBoardSizeScoresShapesToResultsAndHighScore() {
        TopMenuActivity top = logInWithTitle(20);
        // bob's score of 99999 is stored locally before any game, yet the high-score check below
        // expects it to be left out.
        Score bobs = new Score();
        bobs.setMyUser("bob"); bobs.setMyScore(99999); bobs.setMyDate(new Date());
        ScoreDB.get(ctx).addScore(bobs);
        // For each board size this gives the cells to hold, the expected shape row and the
        // expected total. Size 0 holds 4 cells for 4 × 6 = 24 points, and adding Squareoid's 1000
        // and 2500 more makes 3524. Sizes 1 and 2 give 30 + 5000 + 2500 = 7530 and 48 + 8000 +
        // 2500 = 10548.
        int[][] claims = {{0, 1, 2, 3}, {1, 3, 5, 7, 4}, {0, 1, 2, 4, 6, 8, 9, 10}};
        String[] shapes = {"Squareoid=1000;", "Crossoid=5000;", "Boxoid=8000;"};
        int[] totals = {3524, 7530, 10548};
        for (int size = 0; size < 3; size++) {
            MainBoardActivity board = startBoard(top, size);
            List<Button> cells = cells(board);
            assertEquals(new int[] {6, 12, 16}[size], cells.size());
            Button b = cells.get(0);
            touch(b, MotionEvent.ACTION_DOWN);
            // substring(4) removes "Rule" from the cell text, so a cell showing Rule7 must show
            // "Drink 7" while it is pressed.
            assertEquals("Drink " + b.getText().toString().substring(4),
                    text(board, R.id.fragment_remote_control_selectedTextView));
            touch(b, MotionEvent.ACTION_UP);
            // A short press only shows the detail; the cell stays enabled and unclaimed.
            assertTrue(b.isEnabled());
            hold(board, claims[size]);
            StringBuilder rows = new StringBuilder();
            GameResultsListActivity res = finish(board, rows);
            // The whole row text is the failure message, so a mismatch shows every row.
            assertTrue(rows.toString(), rows.indexOf(shapes[size]) > 0
                    && rows.indexOf("GAME SCORE: =" + 6 * claims[size].length + ";") > 0
                    && rows.indexOf("TOTAL: =" + totals[size] + ";") > 0);
            // The results button opens the high-score screen, and its button returns to the top
            // menu that the next round of the loop starts from.
            click(res, R.id.fragcontainer_button);
            HighScoreActivity hs = next(res, HighScoreActivity.class);
            assertTrue(rows(hs).contains("=" + totals[size] + ";") && !rows(hs).contains("bob"));
            click(hs, R.id.fragcontainer_button);
            top = next(hs, TopMenuActivity.class);
        }
        // XP 1 + 352 + 753 + 1054, credits 30 + 3 + 7 + 10, posted with updateuser
        assertEquals("2160", server.userByName("ann").get("users_currentxp"));
        assertEquals("50", server.userByName("ann").get("users_coins"));
        assertEquals("Credits: 50", text(top, R.id.layout_topmenu_conttv));
        // One score is stored for each game.
        assertEquals(3, ScoreDB.get(ctx).getUserScores("ann").size());
    }

    @Test
    public void resultsAndHighScoreCountOnceWhenTheirScreenIsRebuilt() {
        MainBoardActivity board = startBoard(logInWithTitle(20), 0);
        hold(board, 0);
        shadowOf(board).clickMenuItem(android.R.id.home);
        // The results screen is built from the intent that the board started, so the controller
        // can recreate it later.
        ActivityController<GameResultsListActivity> res =
                Robolectric.buildActivity(GameResultsListActivity.class, shadowOf(board).getNextStartedActivity()).setup();
        settle();
        User ann = UserDB.get(ctx).getThisUser("ann");
        // The XP and coins are taken after the results screen has run. recreate() rebuilds the
        // screen as a configuration change would, and it must not add them again.
        String earned = ann.getCurrentXP() + " " + ann.getMyCoins();
        res.recreate();
        settle();
        assertEquals(earned, ann.getCurrentXP() + " " + ann.getMyCoins());
        click(res.get(), R.id.fragcontainer_button);
        // The same holds for the high-score screen: rebuilding it must not store a second score.
        Robolectric.buildActivity(HighScoreActivity.class, shadowOf(res.get()).getNextStartedActivity()).setup().recreate();
        settle();
        assertEquals(1, ScoreDB.get(ctx).getUserScores("ann").size());
    }

    @Test
    public void savedBoardIsDroppedOrResumedToResults() {
        TopMenuActivity top = logInWithTitle(20);
        // Holding one cell leaves a saved board, and clearing SSDB's cache makes the next read
        // come from storage.
        hold(startBoard(top, 1), 0);
        SSDB.smSaveState = null;
        LoginScreenActivity login = open(LoginScreenActivity.class, intent(LoginScreenActivity.class));
        // The reopened login offers the saved board, and its negative button drops it; after
        // another reload no save state is left.
        press(DialogInterface.BUTTON_NEGATIVE);
        SSDB.smSaveState = null;
        assertNull(SSDB.get(ctx).getSaveState());

        MainBoardActivity board = startBoard(logIn(login), 1);
        List<String> used = new ArrayList<>();
        for (int c : new int[] {0, 1, 3}) {
            // Each cell's rule id is noted before the cell is held, so that the saved list of used
            // rules can be checked later.
            used.add(ruleId(board, c));
            hold(board, c);
        }
        List<String> texts = new ArrayList<>();
        // The cell text plus "+" for enabled or "-" for disabled records which cells were claimed.
        for (Button b : cells(board)) texts.add(b.getText() + (b.isEnabled() ? "+" : "-"));
        // Clearing all four caches makes the resume read the user, rules, titles and board from
        // storage alone.
        UserDB.smUser = null; RuleDB.smRules = null; GTitleDB.smGTitles = null; SSDB.smSaveState = null;
        login = open(LoginScreenActivity.class, intent(LoginScreenActivity.class));
        // The positive button resumes, and the board opens straight from the login screen.
        press(DialogInterface.BUTTON_POSITIVE);
        board = next(login, MainBoardActivity.class);
        List<String> resumed = new ArrayList<>();
        for (Button b : cells(board)) resumed.add(b.getText() + (b.isEnabled() ? "+" : "-"));
        assertEquals(texts, resumed);
        // The 18 points are the three held cells at 6 points each.
        assertEquals("Points \n18\nPub Drinking Game", text(board, R.id.fragment_remote_control_workingTextView));

        used.add(ruleId(board, 4));
        // A fourth cell brings the game to 24 points.
        hold(board, 4);
        SSDB.smSaveState = null;
        // After a reload, the saved used rules include all four ids, the three from before the
        // resume among them.
        assertTrue(SSDB.get(ctx).getSaveState().getsUsedRules().containsAll(used));
        StringBuilder rows = new StringBuilder();
        finish(board, rows);
        assertTrue(rows.toString(), rows.indexOf("Squareoid=1000;") > 0 && rows.indexOf("GAME SCORE: =24;") > 0);
        // Ending the game removes the save state.
        assertNull(SSDB.get(ctx).getSaveState());
    }

    @Test
    public void cellsLeftWithoutARuleAndATrimmedTitleSaveAndResume() {
        TopMenuActivity top = logInWithTitle(6);
        // The title is found through Rule0's ref id, so the extra rules join the title that
        // logInWithTitle stored.
        GTitle t = GTitleDB.get(ctx).getTitleById(UUID.fromString(RuleDB.getRuleByName("Rule0").getMyRefId()));
        // The name has a trailing space, and the board shows it as "Shots".
        localRule(t, "Shots ", "Two shots", "ann", 10);
        // bob's five rules stay off the board: six own rules plus Shots make seven, and twelve
        // cells minus seven leaves the five "null!" cells counted below.
        for (int k = 0; k < 5; k++) localRule(t, "Bob" + k, "Not yet approved", "bob", 10);
        RadioSelectActivity radio = pickTitle(top);
        radio.findViewById(RADIOS[1]).performClick();
        click(radio, R.id.radiosel_buttongo);
        MainBoardActivity board = next(radio, MainBoardActivity.class);
        List<Button> cells = cells(board);
        List<String> shown = new ArrayList<>();
        for (Button b : cells) shown.add(b.getText().toString());
        assertEquals(5, Collections.frequency(shown, "null!"));
        assertTrue(shown.contains("Shots"));
        // A spare cell is held by hand rather than with hold, because hold would also require it
        // to end up disabled.
        Button spare = cells.get(shown.indexOf("null!"));
        touch(spare, MotionEvent.ACTION_DOWN);
        wait(1500);
        touch(spare, MotionEvent.ACTION_UP);
        settle();
        // shown was built in cell order, so a name's index in it is that cell's index.
        int used = shown.indexOf("Rule0");
        hold(board, used);

        List<String> texts = new ArrayList<>();
        // Texts are trimmed before they are compared with the resumed board.
        for (Button b : cells(board)) texts.add(b.getText().toString().trim());
        UserDB.smUser = null; RuleDB.smRules = null; GTitleDB.smGTitles = null; SSDB.smSaveState = null;
        LoginScreenActivity login = open(LoginScreenActivity.class, intent(LoginScreenActivity.class));
        press(DialogInterface.BUTTON_POSITIVE);
        board = next(login, MainBoardActivity.class);
        List<String> resumed = new ArrayList<>();
        for (Button b : cells(board)) resumed.add(b.getText().toString().trim());
        assertEquals(texts, resumed);
        // The claimed Rule0 cell is still disabled after the resume.
        assertFalse(cells(board).get(used).isEnabled());
    }

    @Test
    public void titleWithTooFewRulesCannotBePlayed() {
        // Five rules are too few for any board size.
        RadioSelectActivity radio = pickTitle(logInWithTitle(5));
        for (int id : RADIOS) assertFalse(radio.findViewById(id).isEnabled());
        click(radio, R.id.radiosel_buttongo);
        assertEquals("Not Enough Rules To play a Game", toast());
        assertNull(shadowOf(radio).getNextStartedActivity());
    }
}
