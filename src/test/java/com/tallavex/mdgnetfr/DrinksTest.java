/*
 * Exercises the drink list screen against the test server. Drinks are posted straight to the
 * server, then the list is opened from the top menu and checked for which drinks show, what a new
 * drink sends and what it costs in credits. addDrink only opens and fills the add dialog and
 * presses its first positive button. Each test makes the second, confirming press itself, so the
 * server setting can be changed in between.
 */
package com.tallavex.mdgnetfr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DrinksTest extends AppTestBase {

    private void drink(String name, String detail, String user, String official) {
        // Posts a drink row straight to the test server, bypassing the app; the official flag is
        // sent as a string.
        post("mdg_drinks_adddrink.php", "drink_uid", UUID.randomUUID().toString(), "drink_name", name,
                "drink_detail", detail, "drink_medtype", "7", "drink_official", official, "drink_user", user,
                "drink_date", "1700000000000");
    }

    /** Logs ann in and opens the drink menu from the top menu. */
    private DrinkListActivity drinkMenu() {
        TopMenuActivity top = topMenu("ann");
        // The button with this id opens the drink list.
        click(top, R.id.topemnu_multibtn);
        return next(top, DrinkListActivity.class);
    }

    private ListView rows(DrinkListActivity a) {
        // The list is the DrinkListFragment placed in fragmentContainer.
        return ((DrinkListFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).getListView();
    }

    private List<String> names(DrinkListActivity a) {
        List<String> n = new ArrayList<String>();
        // Names are read from the adapter in list order.
        for (int i = 0; i < rows(a).getCount(); i++) n.add(((Drink) rows(a).getItemAtPosition(i)).getdName());
        return n;
    }

    /** Opens the add dialog from the menu and types the fields given (null leaves one untouched). */
    private void addDrink(DrinkListActivity a, String name, String detail) {
        shadowOf(a).clickMenuItem(R.id.menu_add_drink);
        settle();
        AlertDialog d = dialog();
        // Leaving a field null keeps it empty, which is how the refusal test sends no detail.
        if (name != null) ((TextView) d.findViewById(R.id.alert_dialog_et1)).setText(name);
        if (detail != null) ((TextView) d.findViewById(R.id.alert_dialog_et2)).setText(detail);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void browseViewAddAndRefreshDrinks() throws Exception {
        serverUser("ann", "secret1");
        serverUser("bob", "secret2");
        drink("Mojito", "Rum, mint, lime", "bob", "3");
        drink("Swamp", "Do not ask", "bob", "1");
        drink("Annade", "Lemon and soda", "ann", "1");
        DrinkListActivity list = drinkMenu();
        // Another user's drink with official flag 1 is not shown, while the official drink and the
        // user's own drink are.
        assertEquals(List.of("Mojito", "Annade"), names(list));
        // All three drinks are still saved locally, so the filtering happens only when the list is
        // shown.
        assertEquals(3, new DrinkJSONSerializer(ctx, DrinksDB.filename).loadList().size());

        // Tapping a row opens a dialog with the drink's detail.
        rows(list).performItemClick(null, 0, 0);
        settle();
        assertEquals("Rum, mint, lime", text(dialog().getWindow().getDecorView(), R.id.alert_dialog_2tv_tv2));
        press(DialogInterface.BUTTON_NEGATIVE);

        addDrink(list, "Cuba Libre", "Rum and cola");
        // The confirmation shows the credits left after paying: 25 from the starting 30, so adding
        // a drink costs 5.
        assertTrue(text(dialog().getWindow().getDecorView(), R.id.alert_dialog_simple_tv1).startsWith("You Will Have 25 credits after."));
        // This second positive press is what sends the drink.
        press(DialogInterface.BUTTON_POSITIVE);
        Map<String, String> added = server.drinks.values().stream()
                .filter(d -> d.get("drinks_name").equals("Cuba Libre")).findFirst().get();
        assertEquals(List.of("Rum and cola", "7", "1", "ann"),
                List.of(added.get("drinks_detail"), added.get("drinks_medtype"), added.get("drinks_official"), added.get("drinks_user")));
        // The server's credit count drops by the same 5.
        assertEquals("25", server.userByName("ann").get("users_coins"));

        // After adding, the app returns to the top menu, so the list is reopened from there.
        TopMenuActivity top = next(list, TopMenuActivity.class);
        click(top, R.id.topemnu_multibtn);
        list = next(top, DrinkListActivity.class);
        assertEquals(List.of("Mojito", "Annade", "Cuba Libre"), names(list));

        drink("Negroni", "Gin, vermouth, Campari", "bob", "3");
        // Refresh reloads from the server and picks up the drink posted after the list was opened.
        shadowOf(list).clickMenuItem(R.id.menu_refresh_drinks);
        settle();
        assertEquals(List.of("Mojito", "Annade", "Cuba Libre", "Negroni"), names(list));
    }

    @Test
    public void anEmptyDetailIsRefused() {
        serverUser("ann", "secret1");
        DrinkListActivity list = drinkMenu();
        addDrink(list, "Cuba Libre", null);
        // An empty detail is refused with a toast, nothing reaches the server and no credits are
        // taken.
        assertEquals("Drink Parameters Do Not Match", toast());
        assertTrue(server.drinks.isEmpty());
        assertEquals("30", server.userByName("ann").get("users_coins"));
    }

    @Test
    public void aDrinkSentWithoutConnectionCostsNothing() {
        serverUser("ann", "secret1");
        DrinkListActivity list = drinkMenu();
        addDrink(list, "Cuba Libre", "Rum and cola");
        // Pointing the server setting at a port with nothing listening, between the two presses,
        // makes the send fail.
        System.setProperty("mdg.server", "http://127.0.0.1:1");
        press(DialogInterface.BUTTON_POSITIVE);
        // A failed send leaves the local credits at 30 and shows an error dialog instead.
        assertEquals(30, UserDB.get(ctx).getThisUser("ann").getMyCoins());
        assertTrue(text(dialog().getWindow().getDecorView(), R.id.alert_dialog_simple_tv1).startsWith("It Appears"));
    }
}
