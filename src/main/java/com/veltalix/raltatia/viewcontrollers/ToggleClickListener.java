/*
 * Flips the global on/off state in Main on each click and then refreshes the stats so they match
 * the new state.
 */
package com.veltalix.raltatia.viewcontrollers;

import android.view.View;

import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.stats.StatsRefresher;

class ToggleClickListener implements View.OnClickListener {
    final Tab_Stats_alpha owner;

    ToggleClickListener(Tab_Stats_alpha tab_Stats_alpha) {
        this.owner = tab_Stats_alpha;
    }

    @Override
    public void onClick(View view) {
        if (Main.isOn) {
            Main.switchOff();
        } else {
            Main.switchOn();
        }
        StatsRefresher.refresh();
    }
}
