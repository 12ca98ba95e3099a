/*
 * Drives the top menu, its feedback dialog, the settings screen and the high-score list end to end
 * against the test server, checking both what the screens show and what reaches the server. Each
 * test seeds a user through serverUser, whose returned row is the live server row: edits to it
 * before a screen opens change what the app receives, and reads after an action show what the app
 * sent. Tests follow the screens in order, and next() picks up the activity that a click started.
 * Cached data in UserDB.smUser and ScoreDB.smScored is cleared where a test must prove the values
 * were stored.
 */
package com.tallavex.mdgnetfr;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;

import org.junit.Test;

import java.util.Date;
import java.util.Map;

public class TopMenuTest extends AppTestBase {

    /**
     * Every settings test enters through the top menu, because the settings screen is only reached
     * from its settings button.
     */
    private UserSettingsActivity settings(String name) {
        TopMenuActivity top = topMenu(name);
        click(top, R.id.layout_topmenu_settingsbtn);
        return next(top, UserSettingsActivity.class);
    }

    @Test
    public void topMenuSyncsProfileAndRedeemsApprovalReward() {
        // Usertype 2, 45 coins and 600 XP are set before the menu loads, so the screen shows the
        // coins and offers the approval reward.
        Map<String, String> row = serverUser("ann", "secret1");
        row.put("users_usertype", "2");
        row.put("users_coins", "45");
        row.put("users_currentxp", "600");
        TopMenuActivity top = topMenu("ann");
        assertEquals("ann", text(top, R.id.layout_topmenu_sntv));
        assertEquals("Credits: 45", text(top, R.id.layout_topmenu_conttv));
        // Pressing the 500 XP offer adds it to the 600 already held, which gives 1100, and moves
        // usertype from 2 to 1.
        assertEquals("Redeem 500 XP", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1100", row.get("users_currentxp"));
        assertEquals("1", row.get("users_usertype"));
        // Redeeming starts the top menu again, so the button text is read from the next activity
        // rather than from top.
        assertEquals("Level Up", text(next(top, TopMenuActivity.class), R.id.layout_topmenu_settingsbtn));
    }

    @Test
    public void feedbackReachesTheServerAndEmptyTextIsRefused() {
        serverUser("ann", "secret1");
        TopMenuActivity top = topMenu("ann");
        click(top, R.id.layout_topmenu_feedback);
        // Sending with the text left empty gives only a toast; nothing is added to
        // server.feedback.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please FIll all Fields", toast());
        assertTrue(server.feedback.isEmpty());

        click(top, R.id.layout_topmenu_feedback);
        AlertDialog d = dialog();
        ((Spinner) d.findViewById(R.id.alert_dialog_feedbackspinner)).setSelection(2);
        // The selection is settled before the text is set and sent, so the dialog sends spinner
        // position 2.
        settle();
        ((EditText) d.findViewById(R.id.alert_dialog_et2)).setText("Great game");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, server.feedback.size());
        Map<String, String> f = server.feedback.get(0);
        // Position 2 is sent as type Comment, the body joins the user name and the text, and the
        // email comes from ann's account.
        assertEquals("Comment", f.get("feedbacktype"));
        assertEquals("NAME: ann FEEDBACK: Great game", f.get("feedinfo"));
        assertEquals("ann@example.org", f.get("email"));
        // Sending the feedback ends by opening the top menu again.
        next(top, TopMenuActivity.class);
    }

    @Test
    public void settingsKeepSoundAndDifficultyAndLevelUpReachesServer() {
        Map<String, String> row = serverUser("ann", "secret1");
        // At 1200 XP the level-up button is offered; at 700 it is not (see the next test).
        row.put("users_currentxp", "1200");
        row.put("users_maxdifficulty", "2");
        UserSettingsActivity s = settings("ann");
        ((CheckBox) s.findViewById(R.id.settings_soundcb)).setChecked(true);
        ((Spinner) s.findViewById(R.id.settings_diffspinner)).setSelection(2);
        settle();
        click(s, R.id.settings_lvlbtn);
        assertEquals(View.VISIBLE, s.findViewById(R.id.settings_imageButton1).getVisibility());
        click(s, R.id.settings_imageButton3);
        assertEquals("Save", text(s, R.id.settings_btnback));
        assertEquals(View.INVISIBLE, s.findViewById(R.id.settings_imageButton1).getVisibility());
        click(s, R.id.settings_btnback);

        // Saving after the level-up sets level 2 with a 2000 XP cap, resets XP from 1200 to 0 and
        // raises the maximum difficulty from 2 to 3. The chosen difficulty, spinner index 2, is
        // sent as is.
        assertEquals("2", row.get("users_userlvl"));
        assertEquals("2000", row.get("users_maxxp"));
        assertEquals("0", row.get("users_currentxp"));
        assertEquals("3", row.get("users_maxdifficulty"));
        assertEquals("2", row.get("users_mydifficulty"));
        next(s, TopMenuActivity.class);
        // With the cached user cleared, the checks below read the saved user rather than the
        // object the screen changed; the ticked sound box is stored as sound off.
        UserDB.smUser = null;
        User u = UserDB.get(ctx).getThisUser("ann");
        assertTrue(u.isSoundOff());
        assertEquals(2, u.getMyDifficultylvl());
    }

    @Test
    public void noLevelUpBelowMaxXpAndLeavingKeepsTheXp() {
        serverUser("ann", "secret1").put("users_currentxp", "700");
        UserSettingsActivity s = settings("ann");
        // At 700 XP neither the level-up button nor the image button shows, and leaving without a
        // level-up sends the XP back unchanged.
        assertEquals(View.INVISIBLE, s.findViewById(R.id.settings_lvlbtn).getVisibility());
        assertEquals(View.INVISIBLE, s.findViewById(R.id.settings_imageButton1).getVisibility());
        click(s, R.id.settings_btnback);
        assertEquals("700", server.userByName("ann").get("users_currentxp"));
        next(s, TopMenuActivity.class);
    }

    @Test
    public void highScoresListTheDeviceScoresBestFirst() {
        serverUser("ann", "secret1");
        for (int p : new int[] {300, 900, 600}) {
            Score sc = new Score();
            sc.setMyUser("ann");
            sc.setMyScore(p);
            sc.setMyDate(new Date());
            ScoreDB.get(ctx).addScore(sc);
        }
        ScoreDB.get(ctx).saveList();
        // Clearing the cached score list after saveList makes the screen load the scores from
        // storage.
        ScoreDB.smScored = null;
        UserSettingsActivity s = settings("ann");
        click(s, R.id.settings_hsbutton);
        HighScoreActivity h = next(s, HighScoreActivity.class);
        ListAdapter a = ((HighScoreFragment) h.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer)).getListAdapter();
        // There are four rows: a heading, then the three scores. Rows 1 to 3 must read 1200 -
        // 300*i, i.e. 900, 600, 300, best first, though the scores were added as 300, 900, 600.
        assertEquals(4, a.getCount());
        assertEquals("ann High Scores ", text(a.getView(0, null, null), R.id.results_listview_tv1));
        for (int i = 1; i < 4; i++) {
            assertEquals(String.valueOf(1200 - 300 * i), text(a.getView(i, null, null), R.id.results_listitem_tv2));
        }
        click(h, R.id.fragcontainer_button);
        // Leaving the list opens a top menu that still carries username ann.
        assertEquals("ann", next(h, TopMenuActivity.class).username);
    }
}
