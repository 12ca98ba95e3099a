/*
 * Robolectric tests of online titles and rules. Titles and rules are seeded by posting to the
 * server's PHP endpoints and then editing its maps to set the official flag, after which ann logs
 * in and opens the online title list. The tests filter that list by category, by her own titles
 * and by search, and they open a title with two taps, which also stores it and its listed rules on
 * the device. They then check who may add, edit or delete rules or delete the title, and what each
 * change leaves on the server. Lists are read row by row through the ListFragment in
 * fragmentContainer.
 */
package com.tallavex.mdgnetfr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** Online titles and rules, from the login, against the server replacement. */
public class OnlineTitlesTest extends AppTestBase {

    /** A title published by owner and set to official by the admin. */
    private String title(String name, String owner, String medtype, String mix, String official) {
        // The title is posted with gtitle_isofficial "2" and gtitle_ruleno "2", and then the
        // server map's isofficial is overwritten with the wanted value. Rows show ruleno in
        // brackets, as in "Zombie Flicks (2)".
        String id = UUID.randomUUID().toString();
        post("mdg_add_gtitle.php", "gtitle_uidname", id, "gtitle_name", name, "gtitle_username", owner,
                "gtitle_ruleno", "2", "gtitle_medtype", medtype, "gtitle_isofficial", "2", "gtitle_mixable", mix);
        server.gtitles.get(id).put("isofficial", official);
        return id;
    }

    private String rule(String titleId, String name, String user, String official) {
        // Rules follow the same pattern: each is posted with medtype 97, frequency 50 and official
        // "2", and then rules_official is set directly. "Secret", which is left at "2", is not
        // downloaded.
        String id = UUID.randomUUID().toString();
        post("mdg_rules_addrule.php", "rule_uidname", id, "rule_name", name, "rule_detail", "Drink at " + name,
                "rule_refid", titleId, "rule_user", user, "rule_medtype", "97", "rule_frequency", "50",
                "rule_isofficial", "2");
        server.rules.get(id).put("rules_official", official);
        return id;
    }

    /** Logs in online and opens the online title list from the top menu. */
    private GTitleOnlineListActivity onlineList(String name) {
        // The user is seeded with secret1 so that topMenu can log in online.
        serverUser(name, "secret1");
        TopMenuActivity top = topMenu(name);
        click(top, R.id.topmenu_button_onlinelist);
        return next(top, GTitleOnlineListActivity.class);
    }

    private ListFragment list(Activity a) {
        // Both list activities host their list in a support ListFragment under fragmentContainer.
        return (ListFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** The texts of one view of every row the list shows. */
    private List<String> rows(Activity a, int tv) {
        ListAdapter ad = list(a).getListAdapter();
        List<String> out = new ArrayList<>();
        // getView is passed no recycled view, so each row is built from scratch.
        for (int i = 0; i < ad.getCount(); i++) out.add(text(ad.getView(i, null, list(a).getListView()), tv));
        return out;
    }

    private void tap(Activity a, int position) {
        // No row view is passed, the position also serves as the id, and settle runs the work that
        // the click starts.
        list(a).getListView().performItemClick(null, position, position);
        settle();
    }

    /** Opens the title at row 0 of the online list as a user does: two taps. */
    private OnlineRuleListActivity download(GTitleOnlineListActivity titles) {
        // The first tap only asks for confirmation with a toast; the second tap opens the title.
        tap(titles, 0);
        assertEquals("Click Again To Add", toast());
        tap(titles, 0);
        return next(titles, OnlineRuleListActivity.class);
    }

    @Test
    public void browseFilterSearchAndDownloadATitleWithItsRules() {
        String zom = title("Zombie Flicks", "bob", "97", "1", "3");
        title("Space Operas", "bob", "98", "1", "3");
        title("Pending Flicks", "bob", "97", "1", "2");
        title("Old Sitcoms", "bob", "50", "1", "3");
        rule(zom, "Headshot", "bob", "3");
        rule(zom, "Bite", "bob", "3");
        rule(zom, "Secret", "bob", "2");
        GTitleOnlineListActivity titles = onlineList("ann");

        ((Spinner) dialog().findViewById(R.id.alert_dialog_medspinner)).setSelection(97 - 96);
        settle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Zombie Flicks (2)"), rows(titles, R.id.titlelistview_txtv1_));
        menu(titles, R.id.action_categories);
        press(DialogInterface.BUTTON_NEGATIVE);
        // Negative on the category dialog shows every category, yet "Pending Flicks" (official
        // "2") and "Old Sitcoms" (medtype "50") are still absent.
        assertEquals(Arrays.asList("Zombie Flicks (2)", "Space Operas (2)"), rows(titles, R.id.titlelistview_txtv1_));
        menu(titles, R.id.action_search);
        // The lower-case "zom" matches "Zombie Flicks".
        type(titles, R.id.etSearch, "zom");
        assertEquals(Arrays.asList("Zombie Flicks (2)"), rows(titles, R.id.titlelistview_txtv1_));
        // Choosing search a second time clears the filter.
        menu(titles, R.id.action_search);
        assertEquals(Arrays.asList("Zombie Flicks (2)", "Space Operas (2)"), rows(titles, R.id.titlelistview_txtv1_));

        OnlineRuleListActivity rules = download(titles);
        // Only the two rules set to official "3" are listed, as Bite then Headshot, although they
        // were posted the other way round.
        assertEquals(Arrays.asList("Bite", "Headshot"), rows(rules, R.id.singleitem_rule_tv1));
        // Clearing the caches shows that the title and both rules were written to device storage.
        GTitleDB.smGTitles = null;
        RuleDB.smRules = null;
        assertEquals("Zombie Flicks", GTitleDB.get(ctx).getTitleById(UUID.fromString(zom)).getMyTitle());
        assertEquals(2, RuleDB.get(ctx).getRuleList(UUID.fromString(zom)).size());

        // not the owner, not a mix list: no adding, no deleting
        menu(rules, R.id.online_rule_list_addrule);
        // bob's title was posted with mixable "1".
        assertTrue(toast().startsWith("Sorry, This is not a Mix List Title"));
        menu(rules, R.id.online_rule_list_delete_title);
        assertEquals("Only The List Creator Can Delete an Online List", toast());
        // Neither refusal leaves the screen.
        assertNull(shadowOf(rules).getNextStartedActivity());

        rules.onBackPressed();
        next(rules, GTitleOnlineListActivity.class);
    }

    @Test
    public void afterMyTitlesACancelledCategoryListOpensTheTappedTitle() {
        title("Party Night", "ann", "96", "1", "3");
        String zom = title("Zombie Flicks", "bob", "97", "1", "3");
        GTitleOnlineListActivity titles = onlineList("ann");
        press(DialogInterface.BUTTON_NEGATIVE);
        menu(titles, R.id.action_mytitles);
        assertEquals(Arrays.asList("Party Night (2)"), rows(titles, R.id.titlelistview_txtv1_));
        menu(titles, R.id.action_categories);
        press(DialogInterface.BUTTON_NEGATIVE);
        // The row index is looked up again in the widened list, so the taps land on Zombie Flicks
        // rather than on the earlier filtered row.
        int row = rows(titles, R.id.titlelistview_txtv1_).indexOf("Zombie Flicks (2)");
        tap(titles, row);
        tap(titles, row);
        // The "keytitle" extra holds Zombie Flicks' id.
        assertEquals(zom, next(titles, OnlineRuleListActivity.class).getIntent().getStringExtra("keytitle"));
    }

    @Test
    public void ownerAddsARuleOnlineForCreditsThenDeletesTheTitle() {
        String party = title("Party Night", "ann", "96", "1", "3");
        rule(party, "Cheers", "ann", "3");
        GTitleOnlineListActivity titles = onlineList("ann");
        // Negative dismisses the category dialog that the list opens with, and all categories are
        // shown.
        press(DialogInterface.BUTTON_NEGATIVE);
        OnlineRuleListActivity rules = download(titles);

        // As the owner, ann can add a rule even though mixable is "1".
        menu(rules, R.id.online_rule_list_addrule);
        AddRuleActivity add = next(rules, AddRuleActivity.class);
        type(add, R.id.addrule_et1, "Toast");
        type(add, R.id.addrule_et2, "Raise a glass");
        ((SeekBar) add.findViewById(R.id.addrule_seekbar)).setProgress(40);
        click(add, R.id.addrule_commitbutton);
        // The positive button confirms the add before the screen returns to the rule list.
        press(DialogInterface.BUTTON_POSITIVE);
        rules = next(add, OnlineRuleListActivity.class);
        assertEquals(Arrays.asList("Cheers", "Toast"), rows(rules, R.id.singleitem_rule_tv1));
        // ann ends with 25 of the 30 credits that the account tests show for a seeded user, so the
        // online add cost 5.
        assertEquals("25", server.userByName("ann").get("users_coins"));
        // The new rule is posted against this title with rules_official "2".
        assertTrue(server.rules.values().stream().anyMatch(r -> r.get("rules_name").equals("Toast")
                && r.get("rules_refid").equals(party) && r.get("rules_official").equals("2")));

        menu(rules, R.id.online_rule_list_delete_title);
        // Negative on the delete confirmation keeps the title.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, server.gtitles.size());
        menu(rules, R.id.online_rule_list_delete_title);
        press(DialogInterface.BUTTON_POSITIVE);
        // Positive removes the title and its rules from the server, and the app goes back to the
        // top menu.
        assertTrue(server.gtitles.isEmpty() && server.rules.isEmpty());
        assertEquals("ann", text(next(rules, TopMenuActivity.class), R.id.layout_topmenu_sntv));
    }

    @Test
    public void ownerDeletesATitleThatHasNoRules() {
        title("Party Night", "ann", "96", "1", "3");
        GTitleOnlineListActivity titles = onlineList("ann");
        press(DialogInterface.BUTTON_NEGATIVE);
        OnlineRuleListActivity rules = download(titles);
        menu(rules, R.id.online_rule_list_delete_title);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(server.gtitles.isEmpty());
        next(rules, TopMenuActivity.class);
        // Deleting a title without rules also leads only to the top menu.
        assertNull(shadowOf(rules).getNextStartedActivity());
    }

    @Test
    public void creatorEditsAndDeletesHerRulesOnAMixList() {
        // mixable "2" makes this a mix list, where ann can work on her own rules in bob's title.
        // ruleno is raised to 3 to match the three rules posted.
        String zom = title("Zombie Flicks", "bob", "97", "2", "3");
        rule(zom, "Bite", "bob", "3");
        String brains = rule(zom, "Brains", "ann", "3");
        String saw = rule(zom, "Chainsaw", "ann", "3");
        server.gtitles.get(zom).put("ruleno", "3");
        GTitleOnlineListActivity titles = onlineList("ann");
        press(DialogInterface.BUTTON_NEGATIVE);
        OnlineRuleListActivity rules = download(titles);

        // Row 1 is Brains, since the rows are sorted by name: Bite, Brains, Chainsaw.
        tap(rules, 1);
        OnlineEditRuleActivity edit = next(rules, OnlineEditRuleActivity.class);
        type(edit, R.id.editrule_et1, "Brains brains brains brains brains");
        click(edit, R.id.editrule_commitbutton);
        // A title this long is refused, and the server keeps "Brains".
        assertEquals("Rule Title Too Long", toast());
        assertEquals("Brains", server.rules.get(brains).get("rules_name"));
        type(edit, R.id.editrule_et1, "Big Brains");
        click(edit, R.id.editrule_commitbutton);
        assertEquals("Big Brains", server.rules.get(brains).get("rules_name"));
        // After a save the list opens again, sorted, with "Big Brains" first.
        rules = next(edit, OnlineRuleListActivity.class);
        assertEquals(Arrays.asList("Big Brains", "Bite", "Chainsaw"), rows(rules, R.id.singleitem_rule_tv1));

        tap(rules, 2);
        edit = next(rules, OnlineEditRuleActivity.class);
        click(edit, R.id.editrule_deletebutton);
        assertFalse(server.rules.containsKey(saw));
        // Deleting Chainsaw lowers ruleno from 3 to 2.
        assertEquals("2", server.gtitles.get(zom).get("ruleno"));
        rules = next(edit, OnlineRuleListActivity.class);
        assertEquals(Arrays.asList("Big Brains", "Bite"), rows(rules, R.id.singleitem_rule_tv1));

        tap(rules, 0);
        edit = next(rules, OnlineEditRuleActivity.class);
        // The rule is removed from the server behind the app's back. The delete then fails, and
        // the local rule, the count and the screen all stay as they were.
        server.rules.remove(brains);
        click(edit, R.id.editrule_deletebutton);
        assertNotNull(RuleDB.getRuleByName("Big Brains"));
        assertEquals("2", server.gtitles.get(zom).get("ruleno"));
        assertNull(shadowOf(edit).getNextStartedActivity());
        // Nothing listens on port 1, so the save fails with an "It Appears..." dialog and the
        // screen does not change.
        System.setProperty("mdg.server", "http://127.0.0.1:1");
        click(edit, R.id.editrule_commitbutton);
        assertTrue(text(dialog().getWindow().getDecorView(), R.id.alert_dialog_simple_tv1).startsWith("It Appears"));
        assertNull(shadowOf(edit).getNextStartedActivity());
    }
}
