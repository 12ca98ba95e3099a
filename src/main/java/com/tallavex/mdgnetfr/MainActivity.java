/*
 * Builds the game fragment from the launching intent's extras and forwards back presses to it.
 */
package com.tallavex.mdgnetfr;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Hosts the two-phone game. A host gets the title's game id and the mode in its extras; a joiner
 * gets neither and takes them from the host's handshake.
 */
public class MainActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        Intent i = getIntent();
        // The game id is read as any Serializable and passed on as its string form, so a missing
        // extra stays null.
        Object gameId = i.getSerializableExtra("gameid");
        return BluetoothChatFragment.newInstance(i.getStringExtra("username"),
                gameId == null ? null : gameId.toString(), i.getStringExtra("NULL"), i.getStringExtra("gamemeode"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fragment learns of the back press through a static call, made after the activity has
        // handled it.
        BluetoothChatFragment.backPressed();
    }
}
