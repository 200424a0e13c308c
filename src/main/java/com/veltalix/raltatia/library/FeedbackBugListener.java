package com.veltalix.raltatia.library;

import android.content.Context;
import android.view.View;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.customwidgets.AlertPopup;

/** "I've found a bug": closes the feedback dialog and starts an e-mail reporting it. */
final class FeedbackBugListener implements View.OnClickListener {

    private final Context context;
    private final AlertPopup popup;

    FeedbackBugListener(Main.FeedbackHolder holder, Context context, AlertPopup popup) {
        this.context = context;
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        popup.dismiss();
        AppState.sendFeedback(context, R.string.ive_found_a_bug);
    }
}
