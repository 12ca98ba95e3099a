/*
 * Robolectric tests drive the login, sign-up and lost-password screens, and check that each
 * account ends up both in the test server's user rows and in the device store UserDB, with the
 * same id in both. The system property "mdg.server" sets where the app connects, so reachable
 * switches between the server and a closed port to force the offline paths. Shared helpers build
 * each flow: signUp and resetPassword fill in and submit a form, ok answers a dialog after
 * checking its title, and offlineTopMenu and onlineTopMenu check the top menu that a login
 * reaches.
 */
package com.tallavex.mdgnetfr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;

import java.util.Map;

public class AccountsTest extends AppTestBase {

    private NewUserActivity signUp(String name, String pw1, String pw2) {
        LoginScreenActivity login = open(LoginScreenActivity.class, intent(LoginScreenActivity.class));
        click(login, R.id.layout_login_btn2);
        NewUserActivity nu = next(login, NewUserActivity.class);
        type(nu, R.id.layout_creatacct_et1, name);
        type(nu, R.id.layout_createacct_et2, pw1);
        type(nu, R.id.layout_createacct_et3, pw2);
        type(nu, R.id.layout_createacct_et4, name + "@example.org");
        type(nu, R.id.layout_createacct_et5, "pet");
        click(nu, R.id.createacct_button1);
        return nu;
    }

    /** Points the app at its server, or at a closed port. */
    private void reachable(boolean up) {
        // Nothing listens on port 1 of the loopback address, so connections fail and the app takes
        // its offline branch. The property stays set until it is changed, so offline tests call
        // reachable(true) before they expect online results.
        System.setProperty("mdg.server", up ? server.base() : "http://127.0.0.1:1");
    }

    /** Presses OK on the latest dialog after checking its title. */
    private void ok(String title) {
        AlertDialog d = dialog();
        // The title is read from the dialog's decor view, so a dialog with a different title fails
        // here before OK is pressed.
        assertEquals(title, text(d.getWindow().getDecorView(), R.id.alert_title_tv1));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work started by OK finish before the caller's next check.
        settle();
    }

    private void offlineTopMenu(LoginScreenActivity login) {
        ok("Error Connecting");
        TopMenuActivity top = next(login, TopMenuActivity.class);
        assertEquals("ann (offline)", text(top, R.id.layout_topmenu_sntv));
        click(top, R.id.topemnu_multibtn);
        assertEquals("This Option Disabled in Offline Mode", toast());
        // An offline login leaves the local user type at 10, while onlineTopMenu expects 1 for the
        // same account.
        assertEquals(10, UserDB.get(ctx).getThisUser("ann").getUserType());
    }

    private void onlineTopMenu(LoginScreenActivity login) {
        TopMenuActivity top = next(login, TopMenuActivity.class);
        assertEquals("ann", text(top, R.id.layout_topmenu_sntv));
        // Thirty credits matches the users_coins value that a new account gets on the server, as
        // the sign-up test checks.
        assertEquals("Credits: 30", text(top, R.id.layout_topmenu_conttv));
        User u = UserDB.get(ctx).getThisUser("ann");
        assertEquals(1, u.getUserType());
        // Equal ids show that the device record and the server row are one account, not two
        // accounts that share a name.
        assertEquals(u.getMyid().toString(), server.userByName("ann").get("users_uid"));
    }

    @Test
    public void newAccountIsOnServerAndDeviceThenLoginOpens() {
        NewUserActivity nu = signUp("ann", "secret1", "secret1");
        next(nu, LoginScreenActivity.class);
        Map<String, String> row = server.userByName("ann");
        User u = UserDB.get(ctx).getThisUser("ann");
        assertEquals(u.getMyid().toString(), row.get("users_uid"));
        // Five server columns are joined with "|" so that one assertion checks the password,
        // email, hint, the 30 starting coins and user type 1 together.
        assertEquals("secret1|ann@example.org|pet|30|1", row.get("users_password") + "|" + row.get("users_email")
                + "|" + row.get("users_hint") + "|" + row.get("users_coins") + "|" + row.get("users_usertype"));
        assertEquals("secret1", u.getMyPassword());
    }

    @Test
    public void takenNameOrDifferingPasswordsMakeNoAccount() {
        serverUser("ann", "secret1");
        NewUserActivity nu = signUp("ann", "secret2", "secret2");
        // "ann" already exists on the server with another password, so the name check fails before
        // the passwords matter.
        assertEquals("Screen Name already Taken", text(nu, R.id.layout_creatacct_nulltv3));
        nu = signUp("bob", "secret1", "secret2");
        assertEquals("Passwords Do Not Match", text(nu, R.id.layout_creatacct_passmatchtv));
        // A mismatch gives both the label and the "Not All Fields Filled" toast.
        assertEquals("Not All Fields Filled", toast());
        // Swapping which field differs checks the comparison the other way round: now the
        // confirmation holds secret1 and the password holds secret9.
        type(nu, R.id.layout_createacct_et3, "secret1");
        type(nu, R.id.layout_createacct_et2, "secret9");
        click(nu, R.id.createacct_button1);
        assertEquals("Passwords Do Not Match", text(nu, R.id.layout_creatacct_passmatchtv));
        assertNull(shadowOf(nu).getNextStartedActivity());
        // The server still holds just the seeded ann, and no local bob was made.
        assertEquals(1, server.users.size());
        assertNull(UserDB.get(ctx).getThisUser("bob"));
    }

    @Test
    public void offlineProfileLogsInOfflineAndIsUploadedAtNextOnlineLogin() {
        reachable(false);
        NewUserActivity nu = signUp("ann", "secret1", "secret1");
        // With the server unreachable, a first dialog appears. Its negative button dismisses it,
        // and the form is sent again, which ends on the "Connection Error" dialog.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        click(nu, R.id.createacct_button1);
        ok("Connection Error");
        // Nothing reached the server, yet the profile exists on the device, as the offline login
        // below shows.
        assertTrue(server.users.isEmpty());
        next(nu, LoginScreenActivity.class);
        offlineTopMenu(logIn("ann", "secret1", true));

        reachable(true);
        LoginScreenActivity login = open(LoginScreenActivity.class, intent(LoginScreenActivity.class));
        // The reopened login screen already holds "ann" in its name field.
        assertEquals("ann", text(login, R.id.layout_login_et1));
        click(login, R.id.layout_login_btn1);
        // The online login uploads the offline profile, and onlineTopMenu checks that the server
        // row now carries the device's id.
        onlineTopMenu(login);
    }

    @Test
    public void offlineProfileUnderATakenNameIsUploadedUnderANewOne() {
        // ann is seeded with a different password, so the offline profile's name clashes when it
        // is uploaded.
        serverUser("ann", "other11");
        reachable(false);
        NewUserActivity nu = signUp("ann", "secret1", "secret1");
        ok("Connection Error");
        next(nu, LoginScreenActivity.class);
        reachable(true);
        LoginScreenActivity login = logIn("ann", "secret1", false);
        ((EditText) dialog().findViewById(R.id.alert_diag_changesnet1)).setText("ann2");
        ok("Error Creating New Profile");
        TopMenuActivity top = next(login, TopMenuActivity.class);
        assertEquals("ann2", text(top, R.id.layout_topmenu_sntv));
        // The profile is uploaded under ann2 and keeps its device id.
        assertEquals(UserDB.get(ctx).getThisUser("ann2").getMyid().toString(),
                server.userByName("ann2").get("users_uid"));
    }

    @Test
    public void accountHolderLogsInOfflineThenOnlineAgain() {
        // The first online login stores ann on the device (onlineTopMenu checks this), so the
        // offline login that follows has a local account to check.
        serverUser("ann", "secret1");
        onlineTopMenu(logIn("ann", "secret1", false));
        reachable(false);
        offlineTopMenu(logIn("ann", "secret1", false));
        reachable(true);
        onlineTopMenu(logIn("ann", "secret1", false));
    }

    /**
     * Fills in the reset form for ann with the given email, the hint "pet" and "newpass1" twice,
     * then submits. The screen is returned for callers to check.
     */
    private LostPassActivity resetPassword(String email) {
        LoginScreenActivity login = open(LoginScreenActivity.class, intent(LoginScreenActivity.class));
        click(login, R.id.layout_login_forgotpasswordtv);
        LostPassActivity lp = next(login, LostPassActivity.class);
        type(lp, R.id.layout_resetpw_et1, "ann");
        type(lp, R.id.layout_resetacct_et2, email);
        type(lp, R.id.layout_resetacct_et3, "pet");
        type(lp, R.id.layout_resetacct_et10, "newpass1");
        type(lp, R.id.layout_resetacct_et5, "newpass1");
        click(lp, R.id.layout_resetpw_btn1);
        return lp;
    }

    @Test
    public void lostPasswordIsResetOnServerAndDevice() {
        serverUser("ann", "secret1");
        // Logging in first puts ann on the device, so the reset can be checked both there and on
        // the server.
        onlineTopMenu(logIn("ann", "secret1", false));
        next(resetPassword("ann@example.org"), LoginScreenActivity.class);
        assertEquals("newpass1", server.userByName("ann").get("users_password"));
        assertEquals("newpass1", UserDB.get(ctx).getThisUser("ann").getMyPassword());
        onlineTopMenu(logIn("ann", "newpass1", false));
    }

    @Test
    public void wrongEmailKeepsThePassword() {
        serverUser("ann", "secret1");
        LostPassActivity lp = resetPassword("bob@example.org");
        // Only the email differs from ann's, and the reset is refused without a change of screen.
        assertEquals("Emails is Inocrrect", toast());
        assertNull(shadowOf(lp).getNextStartedActivity());

        // a second try with a name that has no account is refused too
        type(lp, R.id.layout_resetpw_et1, "bob");
        type(lp, R.id.layout_resetacct_et2, "ann@example.org");
        click(lp, R.id.layout_resetpw_btn1);
        assertNull(shadowOf(lp).getNextStartedActivity());
        // Neither attempt changed the server password.
        assertEquals("secret1", server.userByName("ann").get("users_password"));
    }
}
