/*
 * Hosts AddRuleFragment under the title "Add a Rule" with a transparent action-bar icon. On back,
 * it lets the fragment react through its static backPressed and then opens TopMenuActivity with
 * the fragment's stored username.
 */
package com.tallavex.mdgnetfr;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class AddRuleActivity extends SingleFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        setTitle("Add a Rule");
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        AddRuleFragment.backPressed();
        Intent i = new Intent(context, TopMenuActivity.class);
        i.putExtra("username", AddRuleFragment.userName);
        startActivity(i);
    }

    @Override
    protected Fragment createFragment() {
        return new AddRuleFragment();
    }
}
