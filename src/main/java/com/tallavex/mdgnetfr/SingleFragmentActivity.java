/*
 * Gives each subclass a screen that holds one fragment. The base sets the shared layout and calls
 * createFragment() only when the container is empty.
 */
package com.tallavex.mdgnetfr;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Hosts the one fragment that a subclass creates, in R.layout.activity_fragment.
 */
public abstract class SingleFragmentActivity extends FragmentActivity {
    /**
     * The activity keeps itself in a field for use as a Context.
     */
    Context context = this;

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
        // After a configuration change, the fragment manager restores the old fragment, so a new
        // one is made only on first creation and two fragments never stack in the container.
        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }
    }
}
