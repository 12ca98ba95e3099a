/*
 * Robolectric tests of the JSON-backed stores. Each test saves through a store, sets that store's
 * static cache to null so the next get(c) reads the file again, and compares what comes back. One
 * test checks that an unreadable user or title file is copied to a ".bak" file with its bytes
 * kept, instead of being overwritten.
 */
package com.tallavex.mdgnetfr;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

/** Each store that the jobs use: save, drop the singleton, load again. */
@RunWith(RobolectricTestRunner.class)
public class StoreRoundTripTest {
    private Context c;

    @Before
    public void setUp() {
        c = RuntimeEnvironment.getApplication();
        // Static caches outlive a test, so they are cleared before each one; otherwise get(c)
        // could return objects left by an earlier test.
        UserDB.smUser = null; RuleDB.smRules = null; RulePrefDB.smRulePrefs = null;
        SSDB.smSaveState = null; ScoreDB.smScored = null; DrinksDB.smDrinks = null;
    }

    @Test
    public void usersRoundTrip() {
        User u = new User();
        u.setMyName("ann"); u.setMyPassword("secret1"); u.setMyHint("pet"); u.setMyCoins(42); u.setCurrentXP(77);
        // addUser is static, so the instance is created first.
        UserDB.get(c);
        UserDB.addUser(u);
        assertTrue(UserDB.get(c).saveList());
        UserDB.smUser = null;
        // With the cache cleared, ann is read back from the saved file, and her id, password,
        // coins and XP must match.
        User back = UserDB.get(c).getThisUser("ann");
        assertEquals(u.getMyid(), back.getMyid());
        assertEquals("secret1", back.getMyPassword());
        assertEquals(42, back.getMyCoins());
        assertEquals(77, back.getCurrentXP());
    }

    @Test
    public void anUnreadableUserOrTitleFileIsKeptAsideNotOverwritten() throws Exception {
        for (String name : new String[] {"userdeebee.json", "gtitles.json"}) {
            try (FileOutputStream out = c.openFileOutput(name, Context.MODE_PRIVATE)) {
                // Truncated JSON that cannot be parsed.
                out.write("[{\"half".getBytes());
            }
        }
        UserDB.get(c).saveList();
        // The title cache is cleared so that get(c) reads the bad title file.
        GTitleDB.smGTitles = null;
        GTitleDB.get(c).saveList();
        for (String name : new String[] {"userdeebee.json", "gtitles.json"}) {
            // Each .bak file must hold exactly the bytes written above.
            assertEquals("[{\"half", new String(Files.readAllBytes(c.getFileStreamPath(name + ".bak").toPath())));
        }
    }

    @Test
    public void titlesRoundTrip() throws Exception {
        GTitle t = new GTitle();
        t.setMyTitle("Party"); t.setMyUser("ann"); t.setMyMedType(97); t.setMyRuleNo(3);
        // The serializer is used directly, without GTitleDB.
        GTitleJSONSerializer s = new GTitleJSONSerializer(c, "gtitles.json");
        s.saveItems(new ArrayList<>(Arrays.asList(t)));
        GTitle back = s.loadList().get(0);
        assertEquals(t.getMyID(), back.getMyID());
        assertEquals("Party", back.getMyTitle());
        assertEquals(97, back.getMyMedType());
    }

    @Test
    public void rulesAndPrefsRoundTrip() {
        UUID title = UUID.randomUUID();
        Rule r = new Rule(title.toString());
        r.setMyRefId(title.toString()); r.setMyTitle("Sip"); r.setMyDetail("take a sip"); r.setMyFreq(40);
        RuleDB.get(c);
        RuleDB.addRule(r);
        assertTrue(RuleDB.get(c).saveList());
        RulePref p = new RulePref();
        p.setMyUser("ann"); p.setMyTitleID(title.toString()); p.setMyRuleID(r.getMyID().toString());
        RulePrefDB.get(c).addRulePref(p);
        assertTrue(RulePrefDB.get(c).saveList());

        RuleDB.smRules = null; RulePrefDB.smRulePrefs = null;
        // getRuleList takes the title UUID and finds the rule through its ref id.
        Rule back = RuleDB.get(c).getRuleList(title).get(0);
        assertEquals("Sip", back.getMyTitle());
        assertEquals(40, back.getMyFreq());
        // Preferences are looked up by user name and rule id.
        assertNotNull(RulePrefDB.get(c).getRulePref("ann", r.getMyID().toString()));
    }

    @Test
    public void saveStateRoundTrip() {
        SaveState st = new SaveState();
        st.setsBoardSize(1); st.setsPoints(1234); st.setsSName("ann"); st.setsTitleName(UUID.randomUUID().toString());
        st.setsRuleIDs(new ArrayList<>(Arrays.asList("a", "b")));
        st.setsStateList(new ArrayList<>(Arrays.asList("11", "21")));
        SSDB.get(c).updateSS(st);
        SSDB.smSaveState = null;
        SaveState back = SSDB.get(c).getSaveState();
        assertEquals(1234, back.getsPoints());
        assertEquals(Arrays.asList("a", "b"), back.getsRuleIDs());
        assertEquals(Arrays.asList("11", "21"), back.getsStateList());
        SSDB.get(c).clearSaveState(c);
        SSDB.smSaveState = null;
        // After the save state is cleared and the cache reloaded, checkSaveState finds none.
        assertFalse(SSDB.get(c).checkSaveState());
    }

    @Test
    public void scoresRoundTripBestFirst() {
        // Scores are added out of order: 5, 90, 30.
        for (int v : new int[]{5, 90, 30}) {
            Score s = new Score();
            s.setMyScore(v); s.setMyUser("ann"); s.setMyDate(new Date());
            ScoreDB.get(c).addScore(s);
        }
        assertTrue(ScoreDB.get(c).saveList());
        ScoreDB.smScored = null;
        ArrayList<Score> back = ScoreDB.get(c).getUserScores("ann");
        assertEquals(3, back.size());
        // After the reload the list comes back best first: 90, 30, 5.
        assertEquals(90, back.get(0).getMyScore());
        assertEquals(5, back.get(2).getMyScore());
    }

    @Test
    public void drinksRoundTrip() {
        Drink d = new Drink();
        d.setdName("Mule"); d.setdDetail("ginger"); d.setMedtype(7); d.setMyUser("ann"); d.setMyDate(99);
        DrinksDB.get(c).addDrink(d);
        assertTrue(DrinksDB.get(c).saveList());
        DrinksDB.smDrinks = null;
        // The drink is found by its id after the reload.
        Drink back = DrinksDB.get(c).getDrink(d.getMyID());
        assertNotNull(back);
        assertEquals(7, back.getMedtype());
        assertEquals("Mule", back.getdName());
    }
}
