/*
 * Shares a snapshot of the stats view. On click it reveals two branding labels, captures the view,
 * builds a ShareHelper with per-network messages and the image, and starts the share. The helper
 * is kept in a static field of Tab_Stats_alpha.
 */
package com.veltalix.raltatia.viewcontrollers;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.AnalyticsTracker;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.ShareHelper;

class ShareClickListener implements View.OnClickListener {
    final Tab_Stats_alpha owner;
    final Button shareButton;

    ShareClickListener(Tab_Stats_alpha tab_Stats_alpha, Button shareButton) {
        this.owner = tab_Stats_alpha;
        this.shareButton = shareButton;
    }

    @Override
    public void onClick(View view) {
        TextView poweredBy = (TextView) Tab_Stats_alpha.statsView.findViewById(R.id.powered_by);
        TextView osName = (TextView) Tab_Stats_alpha.statsView.findViewById(R.id.os_name);
        // The labels are made visible before the capture so they appear in the shared image, and
        // are hidden again at the end.
        poweredBy.setVisibility(View.VISIBLE);
        osName.setVisibility(View.VISIBLE);
        osName.setText(Html.fromHtml(String.format(this.owner.context.getResources().getString(R.string.os_name_styled))));
        // The share button is hidden while the stats view is captured for sharing
        this.shareButton.setVisibility(View.INVISIBLE);
        // The Twitter and Facebook texts each get the app URL appended, and the capture happens
        // here, between hiding and restoring the button.
        Tab_Stats_alpha.shareHelper = new ShareHelper(new StringBuilder(String.valueOf(Main.appContext.getString(R.string.overview_share_twitter))).append(Main.appContext.getString(R.string.app_URL)).toString(), new StringBuilder(String.valueOf(Main.appContext.getString(R.string.overview_share_fb))).append(Main.appContext.getString(R.string.app_URL)).toString(), Main.appContext.getString(R.string.overview_share_img), Main.appContext.getString(R.string.overview_share_subject), this.owner.context, AnalyticsTracker.capture(Tab_Stats_alpha.statsView, "OS_stats"));
        this.shareButton.setVisibility(View.VISIBLE);
        // The event name carries the current factoid's class name, for example share_stats
        // followed by the nested DataContributedFactoid class name.
        Tab_Stats_alpha.shareHelper.share("tab_stats", "share_stats" + Tab_Stats_alpha.currentFactoid.getClass().getName());
        poweredBy.setVisibility(View.INVISIBLE);
        osName.setVisibility(View.INVISIBLE);
    }
}
