package com.veltalix.raltatia.library;

import android.content.Context;
import android.view.View;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.customwidgets.AlertPopup;

/** "It's good, but...": closes the feedback dialog and starts an e-mail with suggestions. */
final class FeedbackGoodButListener implements View.OnClickListener {

    private final Context context;
    private final AlertPopup popup;

    FeedbackGoodButListener(Main.FeedbackHolder holder, Context context, AlertPopup popup) {
        this.context = context;
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        popup.dismiss();
        AppState.sendFeedback(context, R.string.its_good_but);
    }
}
