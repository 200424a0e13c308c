/*
 * Shows an overlay tour that steps through short texts while a spotlight view moves to matching
 * points on the screen. onCreate chooses the theme, the tab being toured and two index-aligned
 * arrays, one of text resource ids and one of TextViews, sized for tablet or phone. The Next and
 * Prev buttons move currentPage within its range, animate the spotlight to that page and call
 * updateTourPage to fade the texts. Finishing on the last page or pressing Skip clears
 * CollectionState.active, records an analytics event and closes with a fade.
 * Tab_Overview.tourStarted is set when the tour opens, and TabCoverage.tourFinished is set when a
 * coverage tour is completed.
 */
package com.veltalix.raltatia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.CollectionState;
import com.veltalix.raltatia.ui.views.CustTourView;
import com.veltalix.raltatia.util.AnalyticsTracker;
import com.veltalix.raltatia.util.ThemeSettings;
import com.veltalix.raltatia.viewcontrollers.TabCoverage;
import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

public class TourActivity extends AppCompatActivity {

    public enum TourTab {
        DASHBOARD,
        COVERAGE
    }

    private Button nextButton;
    private Button prevButton;
    private CustTourView spotlightView;
    /**
     * onCreate replaces this default with 7 on tablets or 3 on phones, matching the arrays it
     * picks.
     */
    private int tourPageCount = 4;
    /**
     * Index into both tourTextIds and tourTextViews; the button handlers keep it between 0 and
     * tourPageCount - 1.
     */
    private int currentPage = 0;
    private TextView[] tourTextViews;
    private int[] tourTextIds;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private TourTab tourTab = null;

    private TextView compassText;
    private TextView dataText;
    private TextView voiceText;
    private TextView speedText;
    private TextView coverageText;
    private TextView spinnerText;
    private TextView networkRankText;

    private int greyColor;
    private int darkerGreyColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the views inflated from the
        // layout.
        setTheme(ThemeSettings.isDayTheme() ? R.style.TourTheme : R.style.TourThemeNight);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tour);

        prevButton = (Button) findViewById(R.id.prev);
        nextButton = (Button) findViewById(R.id.next);
        spotlightView = (CustTourView) findViewById(R.id.spotlight);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // When extras exist, the tab comes from the serializable "tourTab" extra; with no
            // extras the dashboard tour is used.
            tourTab = (TourTab) intent.getExtras().getSerializable("tourTab");
        } else {
            tourTab = TourTab.DASHBOARD;
        }

        // The spotlight points are set for the tab before updateTourPage shows the first page.
        spotlightView.setUpPoints(tourTab);

        TextView networkName = (TextView) findViewById(R.id.belowcenter);
        TextView belowCenterText = (TextView) findViewById(R.id.abovecenter);
        TextView furtherBelowText = (TextView) findViewById(R.id.furtherBelowCenter);

        TextView topText = (TextView) findViewById(R.id.belowtop);

        // The tablet-only text views are looked up only when the layout is not the phone layout.
        if (!MainActivity.isPhoneLayout) {
            speedText = (TextView) findViewById(R.id.speed_tablet);
            coverageText = (TextView) findViewById(R.id.coverage_tablet);
            spinnerText = (TextView) findViewById(R.id.spinner_tablet);
            networkRankText = (TextView) findViewById(R.id.network_rank_tablet);

            dataText = (TextView) findViewById(R.id.data_tablet);
            voiceText = (TextView) findViewById(R.id.voice_tablet);
            compassText = (TextView) findViewById(R.id.compass_tablet);
        }

        greyColor = ContextCompat.getColor(this, R.color.osm_grey);
        darkerGreyColor = ContextCompat.getColor(this, R.color.osm_darkergrey);

        if (!MainActivity.isPhoneLayout) {
            // On tablets a single seven-page tour covers both tabs: three dashboard texts, one
            // speed text, then three coverage texts, each shown in the view at the same index.
            tourTextIds = new int[]{R.string.tourDash1, R.string.tourDash2, R.string.tourDash3, R.string.tourSpeed1, R.string.tourCoverage1, R.string.tourCoverage2, R.string.tourCoverage3};
            tourTextViews = new TextView[]{compassText, dataText, voiceText, speedText, coverageText, spinnerText, networkRankText};
            tourPageCount = 7;
        } else if (tourTab == TourTab.DASHBOARD) {
            tourTextIds = new int[]{R.string.tourDash1, R.string.tourDash2, R.string.tourDash3};
            // This array has four views for three pages, so index 3 is never filled with text and
            // is only faded out if it is visible; belowCenterText is reused at index 1.
            tourTextViews = new TextView[]{topText, belowCenterText, networkName, belowCenterText};
            tourPageCount = 3;
        } else if (tourTab == TourTab.COVERAGE) {
            tourTextIds = new int[]{R.string.tourCoverage1, R.string.tourCoverage2, R.string.tourCoverage3};
            tourTextViews = new TextView[]{furtherBelowText, belowCenterText, networkName};
            tourPageCount = 3;
        }

        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.mainfadeout);
        Tab_Overview.tourStarted = true;
        updateTourPage();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // On the last page, Next ends the tour and logs "viewed" with the final index as
                // the value, for example 2 on a phone or 6 on a tablet.
                if (currentPage == tourPageCount - 1) {
                    if (tourTab == TourTab.COVERAGE) {
                        TabCoverage.tourFinished = true;
                    }
                    CollectionState.active = false;
                    finish();
                    overridePendingTransition(0, android.R.anim.fade_out);

                    AnalyticsTracker analyticsTracker = AnalyticsTracker.instance;
                    AnalyticsTracker.trackEvent("activity.tour." + tourTab, "viewed", "count", currentPage);
                }
                // After the tour ends the handler still runs, but the index is not advanced past
                // the last page, so updateTourPage stays within the arrays.
                if (currentPage < tourPageCount - 1) {
                    spotlightView.animateTo(++currentPage);
                } else {
                    spotlightView.animateTo(currentPage);
                }
                updateTourPage();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Prev does nothing to the index on the first page; the spotlight is re-animated
                // to page 0.
                if (currentPage > 0) {
                    spotlightView.animateTo(--currentPage);
                } else {
                    spotlightView.animateTo(currentPage);
                }
                updateTourPage();
            }
        });

        Button skipButton = (Button) findViewById(R.id.skip_tour);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                AnalyticsTracker analyticsTracker = AnalyticsTracker.instance;
                // The label includes the page number, so skipping on page 1 logs "count1" with
                // value 1.
                AnalyticsTracker.trackEvent("activity.tour." + tourTab, "skipped", "count" + currentPage, currentPage);

                CollectionState.active = false;
                finish();
                overridePendingTransition(0, android.R.anim.fade_out);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause, including the one caused by finish(), also clears CollectionState.active.
        CollectionState.active = false;
    }

    private void updateTourPage() {
        // Every visible text is faded out first; a view reused by the current page is then faded
        // back in with its new text.
        for (TextView tourTextView : tourTextViews) {
            if (tourTextView.getVisibility() == View.VISIBLE) {
                tourTextView.setVisibility(View.INVISIBLE);
                tourTextView.startAnimation(fadeOutAnimation);
            }
        }
        tourTextViews[currentPage].setText(tourTextIds[currentPage]);
        tourTextViews[currentPage].setVisibility(View.VISIBLE);
        tourTextViews[currentPage].startAnimation(fadeInAnimation);
        // The Next label becomes the positive-button text on the last page, taken from
        // MainActivity.context rather than this activity.
        nextButton.setText(MainActivity.context.getString(currentPage == tourPageCount - 1 ? R.string.positive_button : R.string.next));

        // Only the text colour marks the first page; Prev stays clickable there.
        if (currentPage == 0) {
            prevButton.setTextColor(greyColor);
        } else {
            prevButton.setTextColor(darkerGreyColor);
        }
    }
}
