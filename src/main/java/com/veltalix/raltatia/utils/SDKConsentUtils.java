/*
 * Builds the first-start consent dialog and tracks whether the user has decided.
 * showConsentDialogIfNeeded returns null once the decision flag in the raltatia_preferences file
 * is set; otherwise its message comes from getOnFirstStartDialogMessage, which parses HTML, routes
 * each link through goToUrl, and turns the settings clause into a link opening SettingsActivity
 * for a result. The positive button records the decision and runs the caller's Runnable; cancel
 * finishes the activity without recording it, so the dialog comes back on the next call.
 */
package com.veltalix.raltatia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.activities.SettingsActivity;

import app.core.main.analytics.Analytics;
import app.core.main.data.ConsentCallback;
import d.b.b.a.a_2;
import d.c.a.c.p0.e_2;

import g.b.k.g_2;

/**
 * SDK consent handling enum
 */
public enum SDKConsentUtils {

    INSTANCE;

    public static final String TAG = "RaltaTiaUtils";


    public static final String RALTATIA_SDK_PREFERENCES_FILENAME = "raltatia_preferences";
    /**
     * Key for the boolean that marks a consent decision as taken; reads default to false.
     */
    public static final String PREFERENCE_TAKEN_CONSENT_DECISION = "taken_consent_decision";

    public SpannableStringBuilder getOnFirstStartDialogMessage(final Activity context, boolean showConsent, int offset) {
        String message = context.getString(R.string.on_first_start_message);

        // Only when the in_english resource is true is the data-consumption clause appended.
        if (context.getResources().getBoolean(R.bool.in_english)) {
            message = a_2.a(context.getString(R.string.on_first_start_message)).append(getDataConsumptionMessage(context)).toString();
        }

        CharSequence messageHtml = Html.fromHtml(message);

        SpannableStringBuilder strBuilder = new SpannableStringBuilder(messageHtml);
        URLSpan[] parsedUrlSpans = strBuilder.getSpans(0, messageHtml.length(), URLSpan.class);

        // Each HTML link becomes a ClickableSpan so taps go through goToUrl instead of the default
        // URL handling.
        for (URLSpan span : parsedUrlSpans) {
            makeLinkClickable(strBuilder, span, context);
        }

        // The settings link is added after parsing, since it matches plain text rather than
        // markup.
        return linkifySettingsLink(context, strBuilder, showConsent, offset);
    }

    /**
     * Data consumption clause (on Android 6.0 and lower)
     */
    private String getDataConsumptionMessage(Context context) {
        // API 23 and below get the extra clause; newer versions get an empty string, leaving the
        // message unchanged.
        if (Build.VERSION.SDK_INT <= 23) {
            return context.getString(R.string.on_first_start_message_data);
        }
        return "";
    }

    private SpannableStringBuilder linkifySettingsLink(final Activity context, SpannableStringBuilder strBuilder, final boolean showConsent, final int offset) {
        final String settingsClause = context.getString(R.string.on_first_start_message_settings_span);

        // If the text lacks the settings clause, the message is returned without a settings link.
        if (!strBuilder.toString().contains(settingsClause)) {
            return strBuilder;
        }

        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                launchSettingsScreen(context, showConsent, offset);
            }
        };

        // Only the first occurrence of the clause is linked.
        int start = strBuilder.toString().indexOf(settingsClause);

        // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge does not extend
        // the link.
        strBuilder.setSpan(clickable, start, start + settingsClause.length(), 33);
        return strBuilder;
    }

    private void launchSettingsScreen(Activity context, boolean showConsent, int offset) {
        // The offset doubles as the request code, so the caller's onActivityResult can match it.
        context.startActivityForResult(SettingsActivity.createIntent(context, showConsent), offset);
    }

    private void makeLinkClickable(SpannableStringBuilder strBuilder, URLSpan span, Context context)
    {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        // Start, end and flags are copied so the replacement covers exactly the same text;
        // removing the URLSpan afterwards leaves only the new handler.
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = getClickableSpan(span, context);
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    private ClickableSpan getClickableSpan(final URLSpan span,  final Context context)
    {
        return new ClickableSpan() {
            public void onClick(View widget) {
                goToUrl(span, context);
            }
        };
    }

    private void goToUrl(URLSpan span, Context context) {
        String url = span.getURL();
        String internal = "internal:";
        // A URL such as internal:com.example.Foo becomes the class name com.example.Foo and that
        // activity is started directly; an unknown class is silently ignored.
        if (url.startsWith(internal)) {
            try {
                String packageURL = url.replace(internal,"");
                Intent intent = new Intent(context, Class.forName(packageURL));
                context.startActivity(intent);
            } catch (ClassNotFoundException e) {
                return;
            }
        } else {
            // Any other URL is opened with ACTION_VIEW by whatever app handles it.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL())));
        }
    }

    public static void setAppFirstUseTime(Context context) {
        e_2.c(context, false);
    }

    public boolean hasTakenConsentDecision(Context context) {
        return getSharedPreferences(context).getBoolean(PREFERENCE_TAKEN_CONSENT_DECISION, false);
    }

    public void setTakenConsentDecision(Context context, boolean hasSeenConsent) {
        getSharedPreferences(context).edit().putBoolean(PREFERENCE_TAKEN_CONSENT_DECISION, hasSeenConsent).apply();
    }

    private SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(RALTATIA_SDK_PREFERENCES_FILENAME, Context.MODE_PRIVATE);
    }

    private void setConsentDialogTitle(Activity context, g_2.a_2 builder, String origin, boolean showConsent, int offset) {
        builder.a.f = origin;
    }

    public g_2 showConsentDialogIfNeeded(final Activity context, final Runnable onConsentSelected, final ConsentCallback consent, final boolean showUserConsent, final int offset) {
        // Returns null once a decision is stored, so callers must handle a null dialog.
        if (hasTakenConsentDecision(context)) {
            return null;
        }

        consent.onDialogShown();

        g_2.a_2 builder = new g_2.a_2(context, R.style.CustomAlertDialogTheme);

        final String title = context.getString(R.string.on_first_start_title);
        setConsentDialogTitle(context, builder, title, showUserConsent, offset);

        builder.a.o = false;
        builder.a.h = getOnFirstStartDialogMessage(context, showUserConsent, offset);

        builder.b(R.string.positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                // only when no decision has been taken yet
                if (!hasTakenConsentDecision(context) && showUserConsent) {
                    consent.onConsentAccepted();
                    e_2.a(context, 2);
                }
                setAppFirstUseTime(context);
                // Written on every accept, so later calls to showConsentDialogIfNeeded return
                // null.
                setTakenConsentDecision(context, true);
                ((Analytics) null).tracker.sendEvent("action_first_start_dialog", "ok", title);

                onConsentSelected.run();
            }
        });

        builder.a(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Cancel stores no decision, so the dialog is offered again on the next call, and
                // the host activity is closed.
                e_2.a(context, 0);
                ((Analytics) null).tracker.sendEvent("action_first_start_dialog", "cancel", title);
                context.finish();
            }
        });

        g_2 dialog = builder.b();
        // Links in the message respond to taps only with LinkMovementMethod; a failure to find the
        // message view is swallowed and the dialog is still returned, unshown.
        try {
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception ignored) {  }

        return dialog;
    }
}
