package com.veltalix.raltatia.library;

import android.view.View;

/** The tablet's go_to_stats button: swaps the right pane between Speed and Stats. */
final class StatsToggleListener implements View.OnClickListener {

    StatsToggleListener(Main main) {
    }

    @Override
    public void onClick(View view) {
        Main.toggleStatsFragment();
    }
}
