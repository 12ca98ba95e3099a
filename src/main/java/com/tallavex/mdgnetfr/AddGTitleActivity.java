/*
 * Opens the add-title screen by giving SingleFragmentActivity a new AddGTitleFragment to host.
 */
package com.tallavex.mdgnetfr;

import android.support.v4.app.Fragment;

public class AddGTitleActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new AddGTitleFragment();
    }
}
