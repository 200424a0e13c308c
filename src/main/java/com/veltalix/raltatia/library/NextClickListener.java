package com.veltalix.raltatia.library;

import android.view.View;

/**
 * Tour's Next button: moves the spotlight to the next page; on the last page it ends the tour.
 */
class NextClickListener implements View.OnClickListener {
    private final Tour tour;

    NextClickListener(Tour tour) {
        this.tour = tour;
    }

    @Override
    public void onClick(View v) {
        if (tour.currentPage == tour.pageCount - 1) {
            Tour.finishTour(tour);
            return;
        }
        tour.spotlight.moveToPoint(++tour.currentPage);
        tour.showPage();
    }
}
