package com.veltalix.raltatia.library;

import android.view.View;

/** The tablet's go_to_report button: swaps the left pane between Overview and Report. */
final class ReportToggleListener implements View.OnClickListener {

    ReportToggleListener(Main main) {
    }

    @Override
    public void onClick(View view) {
        Main.toggleReportFragment();
    }
}
