/*
 * Reacts to a spinner selection by storing a one-based offset in the shared static state of
 * Tab_Stats_alpha and then refreshing the stats from that state.
 */
package com.veltalix.raltatia.viewcontrollers;

import android.view.View;
import android.widget.AdapterView;

class OffsetSelectedListener implements AdapterView.OnItemSelectedListener {
    final Tab_Stats_alpha owner;

    OffsetSelectedListener(Tab_Stats_alpha tab_Stats_alpha) {
        this.owner = tab_Stats_alpha;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // Position 0 becomes offset 1.
        Tab_Stats_alpha.offset = i + 1;
        Tab_Stats_alpha.refreshStats(this.owner);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
