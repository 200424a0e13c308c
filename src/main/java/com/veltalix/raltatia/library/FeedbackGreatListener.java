package com.veltalix.raltatia.library;

import android.content.Context;
import android.view.View;

import com.veltalix.raltatia.customwidgets.AlertPopup;

/** "It's great": closes the feedback dialog and opens the app's store page to rate it. */
final class FeedbackGreatListener implements View.OnClickListener {

    private final Context context;
    private final AlertPopup popup;

    FeedbackGreatListener(Main.FeedbackHolder holder, Context context, AlertPopup popup) {
        this.context = context;
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        popup.dismiss();
        AppState.openStorePage(context);
    }
}
