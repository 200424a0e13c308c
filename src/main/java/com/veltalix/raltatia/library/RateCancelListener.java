package com.veltalix.raltatia.library;

import android.view.View;

import com.veltalix.raltatia.customwidgets.AlertPopup;

/** Closes a dialog without doing anything else. */
final class RateCancelListener implements View.OnClickListener {

    private final AlertPopup popup;

    RateCancelListener(AlertPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        popup.dismiss();
    }
}
