package com.veltalix.raltatia.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.veltalix.raltatia.activities.SettingsActivityNew;

/** Closes the first-start message and opens the settings, where data sharing is chosen. */
final class FirstStartSharingListener implements View.OnClickListener {

    private final Activity activity;

    FirstStartSharingListener(Activity activity, Context context) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Main.firstStartDialog.dismiss();
        activity.startActivity(new Intent(activity, SettingsActivityNew.class));
    }
}
