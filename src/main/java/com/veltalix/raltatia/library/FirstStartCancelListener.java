package com.veltalix.raltatia.library;

import android.app.Activity;
import android.view.View;

/** Closes the first-start message. */
final class FirstStartCancelListener implements View.OnClickListener {

    FirstStartCancelListener(Activity activity) {
    }

    @Override
    public void onClick(View view) {
        Main.firstStartDialog.dismiss();
    }
}
