/*
 * Stores the chosen spinner position as the shared static period index of Tab_Stats_alpha and
 * refreshes the stats so they reflect it.
 */
package com.veltalix.raltatia.viewcontrollers;

import android.view.View;
import android.widget.AdapterView;

class PeriodSelectedListener implements AdapterView.OnItemSelectedListener {
    final Tab_Stats_alpha owner;

    PeriodSelectedListener(Tab_Stats_alpha tab_Stats_alpha) {
        this.owner = tab_Stats_alpha;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // Unlike the offset listener, the position is kept zero-based.
        Tab_Stats_alpha.periodIndex = i;
        Tab_Stats_alpha.refreshStats(this.owner);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
