package com.veltalix.raltatia.library;

import android.view.View;

import com.veltalix.raltatia.customwidgets.AlertPopup;

/** Closes the feedback dialog. */
final class FeedbackCloseListener implements View.OnClickListener {

    private final AlertPopup popup;

    FeedbackCloseListener(Main.FeedbackHolder holder, AlertPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        popup.dismiss();
    }
}
