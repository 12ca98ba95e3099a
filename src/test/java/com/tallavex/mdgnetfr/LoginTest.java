/*
 * Drives the login screen under Robolectric against the fake server that AppTestBase provides. The
 * app must launch into LoginScreenActivity. A right name and password with the remember flag set
 * must open the top menu and refill a fresh login screen. A wrong password or an unknown name must
 * only toast and start nothing.
 */
package com.tallavex.mdgnetfr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {

    @Test
    public void appStartsOnTheLoginScreen() throws Exception {
        // The launch intent comes from the manifest's launcher entry, so this test fails if
        // another activity becomes the launcher.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Activity a = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(a instanceof LoginScreenActivity);
        assertTrue(a.findViewById(R.id.layout_login_et1) instanceof EditText);
        assertTrue(a.findViewById(R.id.layout_login_password) instanceof EditText);
        assertTrue(a.findViewById(R.id.layout_login_passcheck) instanceof CheckBox);
        assertTrue(a.findViewById(R.id.layout_login_btn1) instanceof Button);
        assertTrue(a.findViewById(R.id.layout_login_btn2) instanceof Button);
    }

    @Test
    public void logInOnlineReachesTopMenuAndIsRemembered() {
        serverUser("ann", "secret1");
        // Passes true as the third argument; this is the case whose name and password must
        // reappear on the fresh login screen below.
        LoginScreenActivity login = logIn("ann", "secret1", true);
        TopMenuActivity top = next(login, TopMenuActivity.class);
        assertEquals("ann", text(top, R.id.layout_topmenu_sntv));
        assertEquals("Credits: 30", text(top, R.id.layout_topmenu_conttv));

        LoginScreenActivity again = open(LoginScreenActivity.class, intent(LoginScreenActivity.class));
        assertEquals("ann", text(again, R.id.layout_login_et1));
        assertEquals("secret1", text(again, R.id.layout_login_password));
    }

    @Test
    public void wrongPasswordOrUnknownNameStaysOnLogin() {
        serverUser("ann", "secret1");
        LoginScreenActivity login = logIn("ann", "wrong99", false);
        assertEquals("Passwords Do Not Match", toast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // a second try on the same screen looks the new name up afresh
        type(login, R.id.layout_login_et1, "an");
        type(login, R.id.layout_login_password, "secret1");
        click(login, R.id.layout_login_btn1);
        assertEquals("Screen Name Not Found", toast());
        assertNull(shadowOf(login).getNextStartedActivity());

        login = logIn("bob", "secret1", false);
        assertEquals("Screen Name Not Found", toast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
