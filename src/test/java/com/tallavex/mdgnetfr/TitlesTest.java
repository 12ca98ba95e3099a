/*
 * Drives the local title and rule screens from the top menu with ann logged in. It covers browsing
 * by category, search and "my titles", adding a title and its rules, and refusing bad input. It
 * also covers editing, switching and deleting rules in the pager, and deleting a title with its
 * rules. Rows renders each adapter row and joins its name with the "Submitted By" line where the
 * row has one, so title and rule lists share one helper. Reload clears the title, rule and
 * preference singletons so later reads come from storage.
 */
package com.tallavex.mdgnetfr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Local titles and rules, from the top menu. */
public class TitlesTest extends AppTestBase {

    private TopMenuActivity top() {
        serverUser("ann", "secret1");
        return topMenu("ann");
    }

    private ListView list(FragmentActivity a) {
        return ((ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).getListView();
    }

    /** The rows as shown: first text view, plus the "Submitted By" line where there is one. */
    private List<String> rows(FragmentActivity a) {
        List<String> out = new ArrayList<String>();
        ListView lv = list(a);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            String by = row.findViewById(R.id.titlelistview_txtv2) == null ? "" : " " + text(row, R.id.titlelistview_txtv2);
            // Rule rows have no titlelistview_txtv1_, so the rule's own text view is read and the
            // "by" part stays empty.
            out.add(text(row, row.findViewById(R.id.titlelistview_txtv1_) == null ? R.id.singleitem_rule_tv1 : R.id.titlelistview_txtv1_) + by);
        }
        return out;
    }

    private void tap(FragmentActivity a, int pos) {
        ListView lv = list(a);
        // A real row view is built and passed in, with the position used as the id.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        settle();
    }

    private void reload() {
        GTitleDB.smGTitles = null; RuleDB.smRules = null; RulePrefDB.smRulePrefs = null;
    }

    @Test
    public void browseLocalTitlesByCategorySearchAndMyTitles() {
        TopMenuActivity top = top();
        // Delta and Gamma are both bob's medtype 96 titles and differ only in the third argument,
        // 1 against 3, yet only Gamma is listed below.
        localTitle("Alpha", "ann", 1, 96); localTitle("Beta", "ann", 1, 97); localTitle("Gamma", "bob", 3, 96);
        localTitle("Alpha", "bob", 3, 96); localTitle("Delta", "bob", 1, 96);
        GTitleListActivity list = titles(top);
        AlertDialog cat = dialog();
        assertTrue(cat.isShowing());
        ((Spinner) cat.findViewById(R.id.alert_dialog_medspinner)).setSelection(0);
        settle();
        cat.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(List.of("Alpha (0) Submitted By: ann", "Alpha (0) Submitted By: bob", "Gamma (0) Submitted By: bob"),
                rows(list));

        click(list, R.id.action_search);
        // "gAm" still finds Gamma, so the match ignores case; pressing search again restores the
        // category list.
        type(list, R.id.etSearch, "gAm");
        assertEquals(List.of("Gamma (0) Submitted By: bob"), rows(list));
        click(list, R.id.action_search);
        assertEquals(List.of("Alpha (0) Submitted By: ann", "Alpha (0) Submitted By: bob", "Gamma (0) Submitted By: bob"),
                rows(list));

        // "My titles" shows ann's titles of any medtype, Beta included, and none of bob's.
        menu(list, R.id.action_mytitles);
        assertEquals(List.of("Alpha (0) Submitted By: ann", "Beta (0) Submitted By: ann"), rows(list));
    }

    @Test
    public void addTitleThenRuleShowsInItsRuleList() {
        TopMenuActivity top = top();
        click(top, R.id.topmenu_b2);
        AddGTitleActivity add = next(top, AddGTitleActivity.class);
        type(add, R.id.addtitle_et1, "Party Night");
        ((Spinner) add.findViewById(R.id.add_gtitle_medspinner)).setSelection(2);
        ((CheckBox) add.findViewById(R.id.addgtitle_mixlistcheckb)).setChecked(true);
        settle();
        click(add, R.id.additem_commitbutton);
        AddRuleActivity addRule = next(add, AddRuleActivity.class);
        reload();
        GTitle t = GTitleDB.get(ctx).getList().get(0);
        // The new title is ann's, official 1, mixable 2 from the ticked box, and medtype 98 from
        // spinner position 2. It is the only title stored.
        assertEquals(List.of("Party Night", "ann", 1, 2, 98, 1),
                List.of(t.getMyTitle(), t.getMyUser(), t.getIsOfficial(), t.getIsMixable(), t.getMyMedType(),
                        GTitleDB.get(ctx).getList().size()));

        // The rule screen is headed by the title name, with "Drinking Game" on a second line.
        assertEquals("Party Night\n Drinking Game", text(addRule, R.id.addrule_titletv));
        type(addRule, R.id.addrule_et1, "Toast");
        type(addRule, R.id.addrule_et2, "Drink when someone toasts");
        ((SeekBar) addRule.findViewById(R.id.addrule_seekbar)).setProgress(40);
        click(addRule, R.id.addrule_commitbutton);
        RuleListActivity rules = next(addRule, RuleListActivity.class);
        assertEquals(List.of("Toast"), rows(rules));

        click(rules, R.id.rule_list_menuadd);
        addRule = next(rules, AddRuleActivity.class);
        type(addRule, R.id.addrule_et1, "Cheers");
        type(addRule, R.id.addrule_et2, "Everyone sips");
        ((SeekBar) addRule.findViewById(R.id.addrule_seekbar)).setProgress(5);
        click(addRule, R.id.addrule_commitbutton);
        // Cheers sorts before Toast although it was added second.
        assertEquals(List.of("Cheers", "Toast"), rows(next(addRule, RuleListActivity.class)));
        reload();
        assertEquals(2, RuleDB.get(ctx).getRuleList(t.getMyID()).size());
        Rule r = RuleDB.getRuleByName("Toast");
        // The rule keeps the seekbar's 40 as its frequency and carries medtype 98 like its title,
        // with official 1.
        assertEquals(List.of("Drink when someone toasts", 40, 98, 1, "ann"),
                List.of(r.getMyDetail(), r.getMyFreq(), r.getMyMedType(), r.getIsOfficial(), r.getMyUser()));
    }

    @Test
    public void emptyOrTooLongNamesAndZeroFrequencyAreRefused() {
        TopMenuActivity top = top();
        click(top, R.id.topmenu_b2);
        AddGTitleActivity add = next(top, AddGTitleActivity.class);
        // An empty name, a 61-character name and an emptied name are each refused, and no title is
        // stored.
        click(add, R.id.additem_commitbutton);
        assertEquals("Title Null", toast());
        type(add, R.id.addtitle_et1, "x".repeat(61));
        click(add, R.id.additem_commitbutton);
        assertEquals("Title Is Too Long", toast());
        type(add, R.id.addtitle_et1, "");
        click(add, R.id.additem_commitbutton);
        assertEquals("Title Null", toast());
        assertNull(shadowOf(add).getNextStartedActivity());
        assertEquals(0, GTitleDB.get(ctx).getList().size());

        type(add, R.id.addtitle_et1, "Quiz");
        click(add, R.id.additem_commitbutton);
        AddRuleActivity addRule = next(add, AddRuleActivity.class);
        type(addRule, R.id.addrule_et1, "Answer");
        type(addRule, R.id.addrule_et2, "Drink on a wrong answer");
        // Both fields are filled but the seekbar was never moved, so the zero frequency is what is
        // refused.
        click(addRule, R.id.addrule_commitbutton);
        assertEquals("Please Fill All Fields", toast());
        ((SeekBar) addRule.findViewById(R.id.addrule_seekbar)).setProgress(10);
        // With the frequency now 10, this 31-character name is refused on length alone.
        type(addRule, R.id.addrule_et1, "y".repeat(31));
        click(addRule, R.id.addrule_commitbutton);
        assertEquals("Rule Title Too Long", toast());
        assertNull(shadowOf(addRule).getNextStartedActivity());
        assertEquals(0, RuleDB.get(ctx).getRuleList(GTitleDB.get(ctx).getList().get(0).getMyID()).size());
    }

    private RulePagerFragment page(RulePagerActivity a) {
        ViewPager vp = (ViewPager) a.findViewById(R.id.viewPager);
        // InstantiateItem for the current position returns the fragment the pager already holds
        // there.
        return (RulePagerFragment) ((FragmentStatePagerAdapter) vp.getAdapter()).instantiateItem(vp, vp.getCurrentItem());
    }

    @Test
    public void ruleListAndPagerEditSwitchAndDeleteRules() {
        TopMenuActivity top = top();
        GTitle t = localTitle("Movie", "ann", 1, 96);
        Rule apple = localRule(t, "Apple", "Apple drinks", "ann", 50), bravo = localRule(t, "Bravo", "Bravo drinks", "ann", 50);
        GTitleListActivity list = titles(top);
        option(list, R.id.alertdialog3btn_btn1);
        RuleListActivity rules = next(list, RuleListActivity.class);
        assertEquals(List.of("Apple", "Bravo"), rows(rules));

        tap(rules, 1);
        RulePagerActivity pager = next(rules, RulePagerActivity.class);
        View p = page(pager).getView();
        assertEquals("Bravo", text(p, R.id.editrule_et1));
        Switch inGame = (Switch) p.findViewById(R.id.editrule_switch);
        // The switch starts on for a rule with no preference. Turning it off saves a preference
        // for ann with the title's id, and turning it on deletes it. Dropping the singleton before
        // each check shows the change was written to storage.
        assertTrue(inGame.isChecked());
        inGame.setChecked(false);
        RulePrefDB.smRulePrefs = null;
        assertEquals(t.getMyID().toString(), RulePrefDB.get(ctx).getRulePref("ann", bravo.getMyID().toString()).getMyTitleID());
        inGame.setChecked(true);
        RulePrefDB.smRulePrefs = null;
        assertNull(RulePrefDB.get(ctx).getRulePref("ann", bravo.getMyID().toString()));

        ((TextView) p.findViewById(R.id.editrule_et1)).setText("Bravo Two");
        p.findViewById(R.id.editrule_commitbutton).performClick();
        settle();
        rules = next(pager, RuleListActivity.class);
        assertEquals(List.of("Apple", "Bravo Two"), rows(rules));

        // Row 0 is Apple, the rule deleted here.
        tap(rules, 0);
        pager = next(rules, RulePagerActivity.class);
        page(pager).getView().findViewById(R.id.editrule_deletebutton).performClick();
        settle();
        rules = next(pager, RuleListActivity.class);
        assertEquals(List.of("Bravo Two"), rows(rules));
        reload();
        // Get(ctx) is called so the store is loaded again before the static getRule lookups.
        RuleDB.get(ctx);
        assertNull(RuleDB.getRule(apple.getMyID()));
        assertEquals("Bravo Two", RuleDB.getRule(bravo.getMyID()).getMyTitle());
    }

    @Test
    public void deleteLocalTitleWithItsRules() {
        TopMenuActivity top = top();
        GTitle keep = localTitle("Keep", "ann", 1, 96), gone = localTitle("Gone", "ann", 1, 96);
        localRule(keep, "Stay", "Stay drinks", "ann", 50); localRule(gone, "One", "One drinks", "ann", 50); localRule(gone, "Two", "Two drinks", "ann", 50);
        GTitleListActivity list = titles(top);
        // The third options button deletes. Afterwards Gone and both its rules are missing from
        // storage, Keep and its one rule remain, and the top menu opens.
        option(list, R.id.alertdialog3btn_btn3);
        next(list, TopMenuActivity.class);
        reload();
        assertNull(GTitleDB.get(ctx).getTitleById(gone.getMyID()));
        assertNotNull(GTitleDB.get(ctx).getTitleById(keep.getMyID()));
        assertEquals(0, RuleDB.get(ctx).getRuleList(gone.getMyID()).size());
        assertEquals(1, RuleDB.get(ctx).getRuleList(keep.getMyID()).size());
    }
}
