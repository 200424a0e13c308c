package com.veltalix.raltatia.library;

import android.view.View;

/**
 * Tour's Skip button: ends the tour.
 */
class SkipClickListener implements View.OnClickListener {
    private final Tour tour;

    SkipClickListener(Tour tour) {
        this.tour = tour;
    }

    @Override
    public void onClick(View v) {
        Tour.finishTour(tour);
    }
}
