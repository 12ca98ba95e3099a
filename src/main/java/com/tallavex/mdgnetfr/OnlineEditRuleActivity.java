/*
 * Opens the rule editor by giving SingleFragmentActivity a new OnlineEditRuleFragment to host.
 */
package com.tallavex.mdgnetfr;

import android.support.v4.app.Fragment;

public class OnlineEditRuleActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new OnlineEditRuleFragment();
    }
}
