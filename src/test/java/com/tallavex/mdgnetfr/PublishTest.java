/*
 * Covers publishing a local title and its rules to the fake server and keeping the two in step.
 * Seed builds a title of ann's with numbered rules through the app's own stores, and publish
 * submits it from the title's options dialog. RuleList and page open the rule list and the pager
 * page of one rule. Checks read the server's maps, the local stores and ann's credit balance on
 * the server.
 */
package com.tallavex.mdgnetfr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Map;
import java.util.UUID;

public class PublishTest extends AppTestBase {

    /** A local title of the user's with n local rules, through the app's stores. */
    private GTitle seed(int n) {
        GTitle t = localTitle("Quiz", "ann", 1, 96);
        // Rules are named Rule 1 to Rule n, the names that page and getRuleByName look them up by.
        for (int i = 1; i <= n; i++) rule(t, i);
        return t;
    }

    /** Adds the user's local rule "Rule i" to the title. */
    private Rule rule(GTitle t, int i) {
        return localRule(t, "Rule " + i, "Drink " + i, "ann", 0);
    }

    /** Logs in, submits a 6-rule title and confirms; returns the title list opened after it. */
    private GTitleListActivity publish() {
        GTitleListActivity list = titles(topMenu("ann"));
        // The second button of the title's options dialog submits; the first, used by ruleList,
        // opens its rules.
        option(list, R.id.alertdialog3btn_btn2);
        press(DialogInterface.BUTTON_POSITIVE);
        return next(list, GTitleListActivity.class);
    }

    private RuleListActivity ruleList(GTitleListActivity list) {
        option(list, R.id.alertdialog3btn_btn1);
        return next(list, RuleListActivity.class);
    }

    /** Taps the named rule in the list; returns its page in the pager. */
    private View page(RuleListActivity rl, String name) {
        ListView lv = (ListView) rl.findViewById(android.R.id.list);
        int i = 0;
        while (!((Rule) lv.getAdapter().getItem(i)).getMyTitle().equals(name)) i++;
        shadowOf(lv).performItemClick(i);
        UUID id = ((Rule) lv.getAdapter().getItem(i)).getMyID();
        RulePagerActivity p = next(rl, RulePagerActivity.class);
        for (Fragment f : p.getSupportFragmentManager().getFragments())
            if (id.equals(f.getArguments().getSerializable(RulePagerActivity.KEY_RID))) return f.getView();
        throw new AssertionError(name);
    }

    @Test
    public void publishTitlePostsTitleRulesAndCharges() {
        serverUser("ann", "secret1");
        GTitle t = seed(6);
        // The posted title and all six rules carry official 2 on the server, the local title and
        // rules are set to 2 as well, and ann's credits end at 20.
        publish();
        Map<String, String> st = server.gtitles.get(t.getMyID().toString());
        assertEquals("Quiz", st.get("gtitle_name"));
        assertEquals("2", st.get("isofficial"));
        assertEquals("ann", st.get("username"));
        assertEquals(6, server.rules.size());
        for (Map<String, String> r : server.rules.values()) assertEquals("2", r.get("rules_official"));
        for (Rule r : RuleDB.get(ctx).getRuleList(t.getMyID())) assertEquals(2, r.getIsOfficial());
        assertEquals("20", server.userByName("ann").get("users_coins"));
        assertEquals(2, GTitleDB.get(ctx).getTitleById(t.getMyID()).getIsOfficial());
    }

    @Test
    public void publishAndRefreshRefuseWhatTheCodeChecks() {
        // Only 9 credits, which is too few to submit once the sixth rule is added.
        serverUser("ann", "secret1").put("users_coins", "9");
        GTitle t = seed(5);
        GTitleListActivity list = titles(topMenu("ann"));
        option(list, R.id.alertdialog3btn_btn2);
        // Five rules are refused before credits are looked at; adding the sixth then gets the
        // submit as far as the credit check.
        assertEquals("You need at least six Rules to Submit a Title", toast());
        rule(t, 6);
        option(list, R.id.alertdialog3btn_btn2);
        assertEquals("You Do Not Have Enough Credits to Submit This Title", toast());
        // Refresh is refused because this title was never uploaded, and nothing at all reaches the
        // server.
        menu(ruleList(list), R.id.rule_list_menurefrsh);
        assertEquals("Only Uploaded Lists can Be Refreshed", toast());
        assertTrue(server.gtitles.isEmpty() && server.rules.isEmpty());
    }

    @Test
    public void refreshOfATitleGoneFromTheServerMakesItUnofficial() {
        serverUser("ann", "secret1");
        GTitle t = seed(6);
        RuleListActivity rl = ruleList(publish());
        // With the server emptied, the refresh finds no title, and the local title and every rule
        // drop back to official 1.
        server.gtitles.clear();
        server.rules.clear();
        menu(rl, R.id.rule_list_menurefrsh);
        next(rl, RuleListActivity.class);
        assertEquals(1, GTitleDB.get(ctx).getTitleById(t.getMyID()).getIsOfficial());
        for (Rule r : RuleDB.get(ctx).getRuleList(t.getMyID())) assertEquals(1, r.getIsOfficial());
    }

    @Test
    public void refreshTakesOfficialStateAndMixListIsPosted() {
        serverUser("ann", "secret1");
        GTitle t = seed(6);
        RuleListActivity rl = ruleList(publish());
        // The server moves the title and its rules to 3, and refresh copies that state into the
        // local stores.
        server.gtitles.get(t.getMyID().toString()).put("isofficial", "3");
        for (Map<String, String> r : server.rules.values()) r.put("rules_official", "3");
        menu(rl, R.id.rule_list_menurefrsh);
        rl = next(rl, RuleListActivity.class);
        assertEquals(3, GTitleDB.get(ctx).getTitleById(t.getMyID()).getIsOfficial());
        for (Rule r : RuleDB.get(ctx).getRuleList(t.getMyID())) assertEquals(3, r.getIsOfficial());

        menu(rl, R.id.rule_list_mixablecb);
        AlertDialog d = dialog();
        ((CheckBox) d.findViewById(R.id.alertdialog_checkbox1)).setChecked(true);
        // Ticking the mix box posts mixable 2 and leaves the official state at 3.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("2", server.gtitles.get(t.getMyID().toString()).get("mixable"));
        assertEquals("3", server.gtitles.get(t.getMyID().toString()).get("isofficial"));
    }

    @Test
    public void pagerUpdatesDeletesAndSubmitsRulesOnline() {
        serverUser("ann", "secret1");
        GTitle t = seed(6);
        GTitleListActivity list = publish();
        // Rule 1 and Rule 2 were published; Rule 7 and Rule 8 are added afterwards and so exist
        // only locally.
        Rule r1 = RuleDB.getRuleByName("Rule 1"), r2 = RuleDB.getRuleByName("Rule 2"), r7 = rule(t, 7), r8 = rule(t, 8);
        RuleListActivity rl = ruleList(list);
        View p = page(rl, "Rule 1");
        ((TextView) p.findViewById(R.id.editrule_et2)).setText("Sip twice");
        // For an already published rule, the online button updates the server copy's detail with
        // no confirm dialog and no charge.
        p.findViewById(R.id.button_onlinesub).performClick();
        settle();
        assertEquals("Sip twice", server.rules.get(r1.getMyID().toString()).get("rules_detail"));

        p = page(rl, "Rule 2");
        p.findViewById(R.id.editrule_deletebutton).performClick();
        settle();
        assertFalse(server.rules.containsKey(r2.getMyID().toString()));
        assertNull(RuleDB.getRule(r2.getMyID()));
        // Deleting from the page removes the rule on the server and locally. The rule list is then
        // started from the pager activity, which is the page view's context.
        rl = next((Activity) p.getContext(), RuleListActivity.class);

        page(rl, "Rule 7").findViewById(R.id.button_onlinesub).performClick();
        // A local-only rule is submitted after a confirm. It appears at official 2 and costs 5
        // credits, taking the balance from 20 to 15.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2", server.rules.get(r7.getMyID().toString()).get("rules_official"));
        assertEquals("15", server.userByName("ann").get("users_coins"));

        // Lowering the local user's credits to 4 is enough to refuse, though the server still
        // holds 15, so this check reads the local count.
        UserDB.get(ctx).getThisUser("ann").setMyCoins(4);
        page(rl, "Rule 8").findViewById(R.id.button_onlinesub).performClick();
        assertEquals("Not Enough Credits", toast());
        assertFalse(server.rules.containsKey(r8.getMyID().toString()));
    }
}
