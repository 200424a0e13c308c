package com.veltalix.raltatia.library;

import android.view.View;

/**
 * Tour's Prev button: moves the spotlight back one page; on the first page it does nothing.
 */
class PrevClickListener implements View.OnClickListener {
    private final Tour tour;

    PrevClickListener(Tour tour) {
        this.tour = tour;
    }

    @Override
    public void onClick(View v) {
        if (tour.currentPage > 0) {
            tour.spotlight.moveToPoint(--tour.currentPage);
            tour.showPage();
        }
    }
}
