/*
 * Plays the two-phone game under Robolectric, with the test acting as the other phone. It writes
 * newline-ended protocol messages into a shadow socket's input feeder and reads the app's replies
 * from its output sink. Each test logs in, walks the Play and Multi Player dialogs, and then
 * either hosts or joins. When hosting, the app opens a server socket that the test connects to.
 * When joining, the test picks a bonded device and the app connects out. The chat service runs off
 * the main thread, so `until` repeatedly settles and re-checks a condition. The `link` field
 * carries the hosting socket from `host` into the play tests.
 */
package com.tallavex.mdgnetfr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

/** The two-phone game; the other phone is this test, speaking the game's protocol over the shadow sockets. */
public class BluetoothGameTest extends AppTestBase {
    /**
     * The default adapter, switched on before every test so the app finds Bluetooth enabled.
     */
    private BluetoothAdapter adapter;
    /**
     * The other phone's end of the hosting connection; it is set only by host(), so tests that use
     * it must call host() first.
     */
    private BluetoothSocket link;

    @Before
    public void bluetoothOn() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Runs before each test because the app's Bluetooth screens are reached in every test.
        shadowOf(adapter).setEnabled(true);
    }

    /** Logs in online, then Play, Multi Player and Start Game (btn1) or Join Game (btn2). */
    private TopMenuActivity multi(String name, int startOrJoin) {
        // The account must exist on the test server with a password so the online login in topMenu
        // succeeds.
        serverUser(name, "secret1");
        TopMenuActivity top = topMenu(name);
        click(top, R.id.topmenu_playbutton);
        // In the play dialog, btn2 is Multi Player, as the cancel test below also relies on.
        pick(R.id.alertdialog3btn_btn2);
        pick(startOrJoin);
        return top;
    }

    @Test
    public void cancelledMultiPlayerAndGameModeDialogsOpenAgain() {
        serverUser("ann", "secret1");
        TopMenuActivity top = topMenu("ann");
        click(top, R.id.topmenu_playbutton);
        AlertDialog play = dialog();
        // Choosing Multi Player and then cancelling the next dialog must bring the play dialog
        // back, so the same dialog object is clicked again each round.
        for (int k = 0; k < 2; k++) {
            play.findViewById(R.id.alertdialog3btn_btn2).performClick();
            press(AlertDialog.BUTTON_NEGATIVE);
        }
        play.findViewById(R.id.alertdialog3btn_btn2).performClick();
        AlertDialog join = dialog();
        // The same check one level down: Start Game, then cancelling the mode dialog, must reopen
        // the start/join dialog.
        for (int k = 0; k < 2; k++) {
            join.findViewById(R.id.alertdialog3btn_btn1).performClick();
            press(AlertDialog.BUTTON_NEGATIVE);
        }
        join.findViewById(R.id.alertdialog3btn_btn1).performClick();
        // Btn1 of the mode dialog is classic, and the positive button confirms it.
        pick(R.id.alertdialog3btn_btn1);
        press(AlertDialog.BUTTON_POSITIVE);
        // The chosen mode reaches the title list as an intent extra under the key spelled exactly
        // as shown.
        assertEquals("classic", next(top, GTitleListActivity.class).getIntent().getStringExtra("gamemeode"));
    }

    /** Clicks a view of the latest dialog. */
    private void pick(int id) {
        dialog().findViewById(id).performClick();
        // Settling lets a dialog opened by the click be shown before the next dialog() call looks
        // for it.
        settle();
    }

    /** An official title with 20 official rules on the server; also stored locally when local. */
    private UUID title(boolean local) {
        // A fresh id keeps each test's title apart in the test server's data.
        UUID id = UUID.randomUUID();
        post("mdg_add_gtitle.php", "gtitle_uidname", id.toString(), "gtitle_name", "Pub", "gtitle_username", "zed",
                "gtitle_ruleno", "20", "gtitle_medtype", "96", "gtitle_isofficial", "3", "gtitle_mixable", "1");
        GTitle t = new GTitle();
        t.setMyID(id); t.setMyTitle("Pub"); t.setMyUser("zed"); t.setMyRuleNo(20); t.setMyMedType(96); t.setIsOfficial(3);
        // Twenty rules are more than the 16 cells the multiplayer board uses here, so every cell
        // can get a rule.
        for (int k = 0; k < 20; k++) {
            Rule r = new Rule(id.toString());
            r.setMyTitle("rule" + k); r.setMyDetail("drink " + k); r.setMyRefId(id.toString());
            r.setMyUser("zed"); r.setMyMedType(96); r.setMyFreq(10); r.setIsOfficial(3);
            post("mdg_rules_addrule.php", "rule_uidname", r.getMyID().toString(), "rule_name", r.getMyTitle(),
                    "rule_detail", r.getMyDetail(), "rule_refid", id.toString(), "rule_user", "zed",
                    "rule_medtype", "96", "rule_frequency", "10", "rule_isofficial", "3");
            // The joiner test passes false, so the app has to fetch the title and its rules from
            // the server itself.
            if (local) RuleDB.get(ctx).addRule(r);
        }
        // Both lists are saved so the stored title and rules are on disk, not only in the
        // in-memory lists.
        if (local) { GTitleDB.get(ctx).addGTitle(t); GTitleDB.get(ctx).saveList(); RuleDB.get(ctx).saveList(); }
        return id;
    }

    /**
     * Polls every 20 ms for up to 10 s of wall time, settling each round. It returns the first
     * value that is neither null nor Boolean.FALSE, so a supplier may return either an object to
     * wait for or a boolean condition. On timeout it throws an AssertionError.
     */
    private <T> T until(Supplier<T> s) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            settle();
            T v = s.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
        }
        throw new AssertionError("timed out");
    }

    private Object service(MainActivity main) {
        // Reads the mChatService field of the fragment in fragmentContainer by reflection; the
        // tests take the server and client sockets from that object.
        return ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer), "mChatService");
    }

    /** The next whole message the app wrote to the other phone. */
    private String read(BluetoothSocket s) throws Exception {
        InputStream sink = shadowOf(s).getOutputStreamSink();
        // The buffer lives outside the lambda, so bytes read in earlier polls are kept and a
        // message split across polls is still joined.
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        return until(() -> {
            try {
                // Only bytes that available() reports are read, so a poll never blocks waiting for
                // the app.
                while (sink.available() > 0) {
                    int c = sink.read();
                    // A message ends at the newline, which is dropped from the result; returning
                    // null otherwise makes until() keep polling.
                    if (c == '\n') return line.toString();
                    line.write(c);
                }
            } catch (Exception e) { throw new RuntimeException(e); }
            return null;
        });
    }

    private void send(BluetoothSocket s, String message) throws Exception {
        // The trailing newline is what marks one message for the app, mirroring how read() splits
        // the app's output.
        shadowOf(s).getInputStreamFeeder().write((message + "\n").getBytes());
        // Flushing makes the bytes visible to the app's reading thread straight away.
        shadowOf(s).getInputStreamFeeder().flush();
    }

    private BluetoothDevice device(String name, String address) {
        // A shadow remote device carrying the display name that the device list and the connection
        // messages show.
        BluetoothDevice d = adapter.getRemoteDevice(address);
        shadowOf(d).setName(name);
        return d;
    }

    /** Hosts a game of a local title in the mode (btn1 classic, btn2 domination) and links the other phone. */
    private MainActivity host(int mode, String modeName) throws Exception {
        // The title is stored locally because the host picks it from its own title list.
        UUID id = title(true);
        TopMenuActivity top = multi("ann", R.id.alertdialog3btn_btn1);
        pick(mode);
        press(AlertDialog.BUTTON_POSITIVE);
        GTitleListActivity list = next(top, GTitleListActivity.class);
        ListView lv = (ListView) list.findViewById(android.R.id.list);
        // Only the title created above is expected in the list.
        assertEquals(1, lv.getCount());
        shadowOf(lv).performItemClick(0);
        settle();
        MainActivity main = next(list, MainActivity.class);
        // Every cell holds one of the title's rules, whose names all start with "rule".
        for (Button b : cells(main)) assertTrue(b.getText().toString().startsWith("rule"));
        // Hosting first asks the system to make the device discoverable.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(main).getNextStartedActivity().getAction());

        // The server socket field stays null until the service starts listening, so this waits for
        // it.
        BluetoothServerSocket server = until(() -> (BluetoothServerSocket) ReflectionHelpers.getField(service(main), "mServerSocket"));
        // Connecting the shadow device hands back the socket the test then speaks through as the
        // other phone.
        link = shadowOf(server).deviceConnected(device("bobphone", "00:11:22:33:44:55"));
        // The host speaks first with its user name, the title id, DEST Joining and the mode name.
        assertEquals("Connection  Name ann GAMEID " + id + " DEST Joining MODE " + modeName, read(link));
        // The reply names the other player and uses DEST Hosting, the direction for messages aimed
        // at the host.
        send(link, "Connection  Name bob DEST Hosting");
        // The second player's label shows that player's name with a score of 0 once the handshake
        // is done.
        until(() -> text(main, R.id.fragment_remote_control_workingTextViewp2).equals("bob : 0"));
        // Three seconds pass before play starts; callers then expect every cell to be enabled.
        wait(3000);
        return main;
    }

    @Test
    public void hostListensAcceptsSendsGameAndDealsBoard() throws Exception {
        MainActivity main = host(R.id.alertdialog3btn_btn1, "classic");
        for (Button b : cells(main)) assertTrue(b.isEnabled());
    }

    /** Holds a cell for the time given (past the first point tick) and lets go; returns the own label before release. */
    private String claim(MainActivity main, Button b, int hold) {
        // A down event starts a claim; the cell must stay held for the given time to count.
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        wait(hold);
        // Both player labels are read while the finger is still down and are joined with no
        // separator.
        String label = text(main, R.id.fragment_remote_control_workingTextViewp1) + text(main, R.id.fragment_remote_control_workingTextViewp2);
        // Releasing ends the claim; settling runs the resulting UI and socket updates.
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        settle();
        return label;
    }

    private String dialogText() {
        View tv = dialog().findViewById(R.id.alert_dialog_simple_tv1);
        // An empty string when the latest dialog has no such text view, so until() keeps polling
        // instead of failing.
        return tv == null ? "" : ((TextView) tv).getText().toString();
    }

    /** The host claims cells 0, 1, 4 and 5, a square (all rules share one band); returns its hold count. */
    private String square(MainActivity main) throws Exception {
        List<Button> cells = cells(main);
        String points = null;
        // On the 16-cell board, cells 0, 1, 4 and 5 are the ones this test treats as a square.
        for (int c : new int[] {0, 1, 4, 5}) {
            // Cell 0 is held 6100 ms and its label before release is checked; the other cells get
            // 1100 ms, enough to be claimed.
            String label = claim(main, cells.get(c), c == 0 ? 6100 : 1100);
            assertEquals("P1", cells.get(c).getText().toString());
            assertFalse(cells.get(c).isEnabled());
            // Each claim sends one gupdate whose first eight words are fixed, followed by the
            // points, which come ninth.
            String[] m = read(link).split(" ");
            assertEquals("gupdate DEST Joining LOC " + c + " COL 0 POINTS", String.join(" ", Arrays.copyOf(m, 8)));
            points = m[8];
            // The host's label shows its points directly before the other player's label, and the
            // two use different spacing around the colon.
            if (c == 0) assertEquals("ann: " + points + "bob : 0", label);
        }
        return points;
    }

    @Test
    public void playDominationClaimsBothWaysEndRequestDeclinedThenConfirmedScoresAndResults() throws Exception {
        MainActivity main = host(R.id.alertdialog3btn_btn2, "domin");
        String points = square(main);
        Button last = cells(main).get(15);
        // The other phone claims cell 15; the incoming message spells the key Points, while the
        // app's own gupdate uses POINTS.
        send(link, "gupdate DEST Hosting LOC 15 COL 0 Points 40");
        until(() -> last.getText().toString().equals("P2"));
        assertFalse(last.isEnabled());
        // In domination the other player's label shows 1 after that player's single claim, even
        // though 40 points were sent.
        assertEquals("bob: 1", text(main, R.id.fragment_remote_control_workingTextViewp2));

        // This menu item asks the other phone to end the game.
        shadowOf(main).clickMenuItem(R.id.secure_connect_scan);
        assertEquals("query ENDGAME ", read(link));
        // A decline is reported only by a toast; the game goes on.
        send(link, "query ENDGAMERESPONSE  DECLINED ");
        until(() -> "Player Has Declined To End Game".equals(toast()));

        // Now the other phone asks, and the host must confirm in a dialog.
        send(link, "query ENDGAME ");
        until(() -> dialogText().equals("bob Would Like To Call This Game. Is This Ok?"));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting sends the host's final score first and then the confirmation.
        assertEquals("query DEST Joining FINALSCORE 1000", read(link));
        assertEquals("query ENDGAMERESPONSE  CONFIRMED ", read(link));
        // The dialog showing only the host's own score is kept, so the wait below can detect the
        // result dialog that replaces it.
        AlertDialog ownScoreOnly = dialog();
        send(link, "query DEST Hosting FINALSCORE 2000");
        until(() -> dialog() != ownScoreOnly);
        // Although the other phone reports the higher final score, the host is told it won and the
        // other player's label says LOSER.
        assertEquals("You Win!  Press Ok to Continue.bob: LOSER", dialogText() + text(main, R.id.fragment_remote_control_workingTextViewp2));
        press(AlertDialog.BUTTON_POSITIVE);
        Bundle x = next(main, GameResultsListActivity.class).getIntent().getExtras();
        // The results screen gets one square, no other shapes, the WIN condition and the points
        // from the last claim.
        assertEquals("1 0 0 0 WIN " + points, x.get("Squarid") + " " + x.get("boxid") + " " + x.get("crossid") + " "
                + x.get("trid") + " " + x.get("WINCON") + " " + x.get("tscore"));
    }

    @Test
    public void playClassicEndsWhenTheOtherPhoneClaimsTheLastCell() throws Exception {
        MainActivity main = host(R.id.alertdialog3btn_btn1, "classic");
        square(main);
        // The other phone claims the 12 remaining cells, which fills the board and ends a classic
        // game without any end request.
        for (int c : new int[] {2, 3, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}) send(link, "gupdate DEST Hosting LOC " + c + " COL 0 Points 40");
        assertEquals("query DEST Joining FINALSCORE 1000", read(link));
        // Here 1500 beats the host's 1000, so the host loses and the other label reads WINNER.
        send(link, "query DEST Hosting FINALSCORE 1500");
        until(() -> "bob: WINNER".equals(text(main, R.id.fragment_remote_control_workingTextViewp2)));
        assertEquals("You Lose. Press Ok to Continue.", dialogText());
    }

    @Test
    public void lostConnectionOffersMainMenu() throws Exception {
        MainActivity main = host(R.id.alertdialog3btn_btn1, "classic");
        // Closing the feeder ends the app's input stream, which the app reports as a lost
        // connection.
        shadowOf(link).getInputStreamFeeder().close();
        until(() -> dialogText().equals("Other Player Has Disconnected."));
        assertEquals("Device connection was lost", toast());
        // The negative button returns to the top menu for the same user and finishes the game
        // screen.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("ann", next(main, TopMenuActivity.class).getIntent().getStringExtra("username"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void joinerPicksHostTakesGameFetchesTitleAndRulesAndDeals() throws Exception {
        // The title exists only on the server, so joining must fetch the title and its rules.
        UUID id = title(false);
        // The bonded set is what the device list offers to pick from.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device("annphone", "00:11:22:33:44:55")));
        TopMenuActivity top = multi("bob", R.id.alertdialog3btn_btn2);
        MainActivity main = next(top, MainActivity.class);
        // Joining starts the device picker for a result; the test runs that picker itself.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        DeviceListActivity devices = open(DeviceListActivity.class, pick.intent);
        // Each row shows the device name and address on two lines.
        assertEquals("annphone\n00:11:22:33:44:55", devices.getListAdapter().getItem(0));
        shadowOf(devices.getListView()).performItemClick(0);
        // The picker's result is delivered back to the game screen as the system would deliver it.
        shadowOf(main).receiveResult(pick.intent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        // The client socket field stays null until the app has connected.
        BluetoothSocket s = until(() -> (BluetoothSocket) ReflectionHelpers.getField(service(main), "mSocket"));
        // The joiner speaks first and addresses the host.
        assertEquals("Connection  Name bob DEST Hosting", read(s));
        // The test, playing host, names the title to play by its id.
        send(s, "Connection  Name ann GAMEID " + id + " DEST Joining MODE classic");
        List<Button> cells = cells(main);
        // The last cell gets a rule only after the title and rules have arrived, so this also
        // waits for the fetch.
        until(() -> cells.get(15).getText().toString().startsWith("rule"));
        assertEquals("Pub", GTitleDB.get(ctx).getTitleById(id).getMyTitle());
        assertEquals(20, RuleDB.get(ctx).getRuleList(id).size());
        wait(3000);
        // Three seconds pass first, as for the host, before the joiner claims a cell.
        claim(main, cells.get(0), 1100);
        // The joiner's claims are marked P2, and the update goes to the host with DEST Hosting.
        assertEquals("P2", cells.get(0).getText().toString());
        assertTrue(read(s).startsWith("gupdate DEST Hosting LOC 0 COL 0 Points "));
    }
}
