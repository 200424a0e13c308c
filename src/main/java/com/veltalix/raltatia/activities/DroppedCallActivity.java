/*
 * Shows a dropped-call explanation screen with the current time written into its message. Close
 * only finishes the activity. The never button also switches dropped-call reports off, both in
 * MainActivity's static flag and in the "default" preferences. When the screen opens, the
 * call-dropped share text is offered to SocialShareHelper.
 */
package com.veltalix.raltatia.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.SocialShareHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DroppedCallActivity extends Activity
{
    private Context activityContext;
    private Button twitterButton;
    private TextView neverReportButton;
    private TextView explanationText;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activityContext = this;
        // The layout is inflated with no parent and then set as the content view, so every
        // findViewById below searches this one tree.
        RelativeLayout buttonsLayout = (RelativeLayout) ((Activity) activityContext).getLayoutInflater().inflate(R.layout.share_layout_buttons, null);
        setContentView(buttonsLayout);
        twitterButton = (Button) buttonsLayout.findViewById(R.id.twitter_button);
        buttonsLayout.findViewById(R.id.fb_button);
        buttonsLayout.findViewById(R.id.other_button);
        explanationText = (TextView) buttonsLayout.findViewById(R.id.extra_text);
        neverReportButton = (TextView) buttonsLayout.findViewById(R.id.never_button);
        neverReportButton.setVisibility(View.VISIBLE);
        TextView closeButton = (TextView) buttonsLayout.findViewById(R.id.close_button);

        // The time is formatted from a fresh Calendar, which already holds the current moment. For
        // example, a drop seen at 14:05 gives "14:05".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Calendar calendar = Calendar.getInstance();
        String date = sdf.format(calendar.getTime());
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Replaces the "XXX" placeholder in the explanation string with the formatted time, so
        // "...at XXX" becomes "...at 14:05".
        explanationText.setText(this.getResources().getString(R.string.dropped_call_explan_new).replace("XXX",date));

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();

            }
        });
        neverReportButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The static flag changes the running app's state, and the preference write makes
                // the choice last across restarts; commit writes it synchronously before finish()
                // closes the screen.
                MainActivity.reportDroppedCalls = false;
                SharedPreferences.Editor win = activityContext.getSharedPreferences("default", 0).edit();
                win.putBoolean("report_dropped_calls", MainActivity.reportDroppedCalls);
                win.commit();
                finish();

            }
        });
        // Offer to share the dropped-call message on social media
        String share = getString(R.string.call_dropped_social_share);
        new SocialShareHelper();
        // Runs as the last step of onCreate, after both listeners are set.
        SocialShareHelper.offerShare(this, share, null);
    }
}
