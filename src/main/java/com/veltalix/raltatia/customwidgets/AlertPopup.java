package com.veltalix.raltatia.customwidgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's dialog: a title, a message or a view of its own, and up to three buttons whose
 * listeners get the pressed button. A button with text 0 is left out, as is a title or message
 * with text 0.
 */
public class AlertPopup {

    private final Context context;
    private AlertDialog dialog;

    public AlertPopup(Context context) {
        this.context = context;
    }

    /** A message dialog; only a cancelable one closes on back or a touch outside. */
    public AlertPopup setupMessage(int messageId, int titleId, boolean cancelable,
            int positiveId, View.OnClickListener positive, int negativeId,
            View.OnClickListener negative, int neutralId, View.OnClickListener neutral) {
        return configure(cancelable, messageId, titleId, cancelable, null, null, positiveId,
                positive, negativeId, negative, neutralId, neutral);
    }

    /**
     * A dialog around the given view (or message). cancelable lets back close it, calling
     * cancelListener; closeOnTouchOutside lets a touch outside close a cancelable one too.
     */
    public AlertPopup configure(boolean cancelable, int messageId, int titleId,
            boolean closeOnTouchOutside, DialogInterface.OnCancelListener cancelListener,
            View content, int positiveId, View.OnClickListener positive, int negativeId,
            View.OnClickListener negative, int neutralId, View.OnClickListener neutral) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(cancelable)
                .setOnCancelListener(cancelListener);
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        if (messageId != 0) {
            builder.setMessage(messageId);
        }
        if (content != null) {
            builder.setView(content);
        }
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable && closeOnTouchOutside);
        addButton(DialogInterface.BUTTON_POSITIVE, positiveId, positive);
        addButton(DialogInterface.BUTTON_NEGATIVE, negativeId, negative);
        addButton(DialogInterface.BUTTON_NEUTRAL, neutralId, neutral);
        return this;
    }

    private void addButton(final int which, int textId, final View.OnClickListener listener) {
        if (textId == 0) {
            return;
        }
        dialog.setButton(which, context.getString(textId), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int w) {
                if (listener != null) {
                    listener.onClick(dialog.getButton(which));
                }
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
