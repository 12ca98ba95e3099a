/*
 * Base for the app's screen tests. Each test gets a fresh server replacement, with the app's
 * requests redirected to it through mdg.server, and a clean set of static state. AsyncTasks queue
 * on a paused executor and run only in settle(), which alternates them with the main looper, so a
 * test steps through a screen's network work deterministically. The helpers open screens, follow
 * the intent a screen started, type into and click views, read dialogs and toasts, and seed
 * titles, rules and server users the way the app stores them.
 */
package com.tallavex.mdgnetfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Map;

import mdgserver.MdgServer;

/**
 * Runs the app's screens under Robolectric against the server replacement on 127.0.0.1.
 * Background tasks run when the test calls settle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MdgServer server;
    protected Context ctx;
    private PausedExecutorService executor;

    @Before
    public void startApp() throws Exception {
        // A new server starts for each test, so server rows never carry over, and the redirect
        // points at its base.
        server = MdgServer.start(0);
        System.setProperty("mdg.server", server.base());
        ctx = RuntimeEnvironment.getApplication();
        // Every media source reports a duration of 1000 ms with no preparation delay, so screens
        // that play sounds can prepare them under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        executor = new PausedExecutorService();
        // From here on, background tasks wait in executor until settle() runs them.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // The top menu's static flags and the cached DB instances are reset, so memory left by an
        // earlier test does not leak into this one.
        TopMenuActivity.setOnlineMode("true"); TopMenuActivity.setPlaying("false");
        TopMenuActivity.setStartNum(96); TopMenuActivity.setEndNum(100);
        UserDB.smUser = null; RuleDB.smRules = null; RulePrefDB.smRulePrefs = null; GTitleDB.smGTitles = null;
        SSDB.smSaveState = null; ScoreDB.smScored = null; DrinksDB.smDrinks = null;
    }

    @After
    public void stopServer() {
        // The redirect is cleared so no later code sends requests to the stopped server.
        System.clearProperty("mdg.server");
        server.stop();
    }

    /** Runs pending background tasks and the main looper until both are quiet. */
    protected void settle() {
        // Each round idles the looper and then runs every queued task. Tasks post results to the
        // looper, and those can start new tasks, so rounds repeat until one runs no task. The cap
        // of 50 rounds stops an endless task chain from hanging the test, and settle() then
        // returns without failing.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (executor.runAll() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    /** Lets the main looper's clock run on (timers, delayed posts), then settles. */
    protected void wait(int millis) {
        // idleFor advances the fake clock and runs whatever falls due within millis. For example,
        // wait(3000) fires a post delayed by 2 s but not one delayed by 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, and
        // settle() then lets its first tasks finish.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return a;
    }

    protected Intent intent(Class<?> cls, String... extras) {
        Intent i = new Intent(ctx, cls);
        // Extras come as key and value pairs, so intent(C, "a", "1", "b", "2") puts a=1 and b=2.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return i;
    }

    /** The screen that `from` started last, opened with its intent. */
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        // The next intent is taken off the shadow's queue, so two next() calls on the same screen
        // follow two successive starts.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", i);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return open(expected, i);
    }

    protected void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /** A title kept on the device, stored as the app stores it. */
    protected GTitle localTitle(String name, String user, int official, int medType) {
        GTitle t = new GTitle();
        t.setMyTitle(name); t.setMyUser(user); t.setIsOfficial(official); t.setMyMedType(medType);
        GTitleDB.get(ctx);
        GTitleDB.addGTitle(t);
        GTitleDB.get(ctx).saveList();
        return t;
    }

    /** A rule of the title kept on the device, stored as the app stores it. */
    protected Rule localRule(GTitle t, String name, String detail, String user, int freq) {
        // The rule is tied to the title through the title's id and takes the title's media type.
        Rule r = new Rule(t.getMyID().toString());
        r.setMyRefId(t.getMyID().toString()); r.setMyTitle(name); r.setMyDetail(detail);
        r.setMyUser(user); r.setMyFreq(freq); r.setMyMedType(t.getMyMedType());
        RuleDB.get(ctx);
        RuleDB.addRule(r);
        RuleDB.get(ctx).saveList();
        return r;
    }

    /** Types name and password on a new login screen and presses Log In. */
    protected LoginScreenActivity logIn(String name, String password, boolean remember) {
        LoginScreenActivity login = open(LoginScreenActivity.class, intent(LoginScreenActivity.class));
        type(login, R.id.layout_login_et1, name);
        type(login, R.id.layout_login_password, password);
        ((CheckBox) login.findViewById(R.id.layout_login_passcheck)).setChecked(remember);
        click(login, R.id.layout_login_btn1);
        return login;
    }

    /** Opens My Titles from the top menu. */
    protected GTitleListActivity titles(TopMenuActivity top) {
        click(top, R.id.topmenu_b1);
        return next(top, GTitleListActivity.class);
    }

    /** Taps the first title row and OKs the option (Edit/Submit/Delete button id). */
    protected void option(GTitleListActivity list, int button) {
        // Row 0 is always tapped, so the title to act on must be first in the list.
        shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(0);
        AlertDialog d = dialog();
        d.findViewById(button).performClick();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The cell buttons of a game board (one player or two), row by row. */
    protected List<Button> cells(Activity board) {
        TableLayout table = (TableLayout) board.findViewById(R.id.fragment_remote_control_tableLayout);
        List<Button> cells = new ArrayList<Button>();
        for (int i = 0; i < table.getChildCount(); i++) {
            // Children that are not TableRow are skipped. Every child of a row is cast to Button,
            // so rows must hold only buttons.
            if (!(table.getChildAt(i) instanceof TableRow)) continue;
            TableRow row = (TableRow) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) cells.add((Button) row.getChildAt(j));
        }
        return cells;
    }

    /** Logs a user with password secret1 in and returns the top menu that opens. */
    protected TopMenuActivity topMenu(String name) {
        return next(logIn(name, "secret1", false), TopMenuActivity.class);
    }

    /** Presses a button of the latest dialog. */
    protected void press(int which) {
        dialog().getButton(which).performClick();
        settle();
    }

    /** Picks an item of the screen's options menu in the action bar, as a user does. */
    protected void menu(Activity a, int id) {
        // The looper is idled first so the options menu is built before it is read. The assertion
        // makes a hidden or disabled item fail the test instead of being fired.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = shadowOf(a).getOptionsMenu().findItem(id);
        assertTrue(item.isVisible() && item.isEnabled());
        shadowOf(a).getOptionsMenu().performIdentifierAction(id, 0);
        settle();
    }

    protected AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Posts a form to the server replacement, as the app does. */
    protected JSONObject post(String path, String... params) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (int k = 0; k < params.length; k += 2) list.add(new BasicNameValuePair(params[k], params[k + 1]));
        // The request goes through the app's own JSONParser, so the server gets the same form
        // encoding the app sends. A failure comes back as the failure object rather than as an
        // exception.
        return new JSONParser(null).makeHttpRequest(server.base() + "/" + path, "POST", list);
    }

    /** A user signed up on the server (30 credits, level 1), as the server holds it. */
    protected Map<String, String> serverUser(String name, String password) {
        // Seeds a random uid with 30 coins and type 1, plus the same email and hint that the
        // sign-up helper uses, so tests can log in as this user or find it by name.
        post("mdg_user_adduser.php", "user_uidname", UUID.randomUUID().toString(), "user_name", name,
                "user_pass", password, "user_hint", "pet", "user_email", name + "@example.org", "user_coins", "30",
                "user_type", "1", "user_userlvl", "1", "user_maxxp", "1000", "user_currentxp", "1",
                "user_login", String.valueOf(System.currentTimeMillis()));
        return server.userByName(name);
    }
}
