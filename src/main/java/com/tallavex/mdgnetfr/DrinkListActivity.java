/*
 * Shows DrinkListFragment, setting the "Drink List" title and a transparent icon inside
 * createFragment. On back, it lets the fragment react, then reopens TopMenuActivity with the
 * fragment's static username.
 */
package com.tallavex.mdgnetfr;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;

public class DrinkListActivity extends SingleFragmentActivity {
    /**
     * Holds the activity itself for building the Intent in onBackPressed.
     */
    Context context = this;
    @Override
    protected Fragment createFragment() {
        setTitle("Drink List");
        getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        return new DrinkListFragment();
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        DrinkListFragment.backPressed();
        Intent i = new Intent(context, TopMenuActivity.class);
        i.putExtra("username", DrinkListFragment.userName);
        startActivity(i);
    }

}
