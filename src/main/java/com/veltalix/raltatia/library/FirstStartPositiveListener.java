package com.veltalix.raltatia.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/** Accepts the first-start message and shows the tour of the main screen. */
final class FirstStartPositiveListener implements View.OnClickListener {

    private final Activity activity;

    FirstStartPositiveListener(Context context, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Main.firstStartDialog.dismiss();
        AppState.tourActive = true;
        activity.startActivity(new Intent(activity, Tour.class));
    }
}
