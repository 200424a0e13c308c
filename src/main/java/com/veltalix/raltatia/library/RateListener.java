package com.veltalix.raltatia.library;

import android.app.Activity;
import android.view.View;

/** Opens the app's store page to rate it. */
final class RateListener implements View.OnClickListener {

    private final Activity activity;

    RateListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AppState.openStorePage(activity);
    }
}
