/*
 * Runs a guided tour that steps through short texts, each shown in a text view placed around the
 * custom spotlight view. onCreate reads the tour name from the intent, with "dash" as the default,
 * and hands it to the spotlight. It then builds two parallel arrays: the string for each page and
 * the view that shows it, chosen by Main.portraitPhone and the tour name. showPage draws the page
 * at currentPage from those arrays and updates both buttons. Click listeners built with this
 * activity handle navigation, and finishTour closes the tour.
 */
package com.veltalix.raltatia.library;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.customwidgets.CustTourView;
import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

public class Tour extends AppCompatActivity {

    /**
     * Gets the tour name through setUpPoints before any page is shown.
     */
    CustTourView spotlight;

    /**
     * Index of the page on screen, starting at 0; showPage reads both page arrays at this index,
     * so it has to stay below their lengths.
     */
    int currentPage = 0;
    /**
     * Every branch in onCreate replaces this default: 8 when Main.portraitPhone is false, 4 for
     * the dash tour and 3 otherwise. showPage treats pageCount - 1 as the last page, so with 4
     * pages, page 3 shows positive_button instead of next.
     */
    int pageCount = 4;

    private Button prevButton;
    private Button nextButton;

    private TextView speedText;
    private TextView coverageText;
    private TextView spinnerText;

    private TextView networkRankText;
    private TextView dataText;
    private TextView wifiText;
    private TextView voiceText;

    private TextView compassText;
    /**
     * Parallel with pageViews: entry i is the string shown on page i.
     */
    private int[] pageTextIds;

    /**
     * Entry i is the view that holds page i's text. One view can serve several pages, such as
     * bottomTextView for dash pages 1 and 2, so it is filled again with new text.
     */
    private TextView[] pageViews;

    /**
     * Loaded once and shared by every view; showPage starts the fade-out on views it hides and the
     * fade-in on the one it shows.
     */
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    // colors
    private int greyColor;
    /**
     * Together with greyColor, the previous button's text colour: grey on page 0 and dark grey on
     * later pages.
     */
    private int darkGreyColor;

    /**
     * Tour name: "dash", "coverage" or any other value; on portrait phones each has its own texts.
     */
    String tourPage;
    private static String tourTag = "tour";

    // Closes the tour with a fade-out transition.
    static void finishTour(Tour tour) {
        // Cleared before finishing; onPause clears it as well.
        AppState.tourActive = false;
        tour.finish();
        // 0 gives no enter animation for the screen underneath, while the tour itself fades out.
        tour.overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tour);

        prevButton = (Button) findViewById(R.id.prev);
        nextButton = (Button) findViewById(R.id.next);
        final Button skipButton = (Button) findViewById(R.id.skip_tour);
        spotlight = (CustTourView) findViewById(R.id.spotlight);

        tourPage = "dash";
        // getExtras() returns null when the intent has no extras; the exception is swallowed and
        // "dash" stays.
        try {
            tourPage = getIntent().getExtras().getString("tour_page");
        } catch (Exception e) {
        }

        // A bundle without "tour_page" gives null, so the default is restored here.
        if (tourPage == null) {
            tourPage = "dash";
        }

        tourTag += "_" + tourPage;
        spotlight.setUpPoints(tourPage);

        findViewById(R.id.top);
        final TextView belowCenterTextView = (TextView) findViewById(R.id.belowcenter);
        final TextView aboveCenterTextView = (TextView) findViewById(R.id.abovecenter);

        // The tablet views are looked up only when Main.portraitPhone is false; on portrait phones
        // they stay null, and the arrays use the centre and bottom views instead.
        if (!Main.portraitPhone) {
            speedText = (TextView) findViewById(R.id.speed_tablet);
            coverageText = (TextView) findViewById(R.id.coverage_tablet);
            spinnerText = (TextView) findViewById(R.id.spinner_tablet);

            networkRankText = (TextView) findViewById(R.id.network_rank_tablet);
            dataText = (TextView) findViewById(R.id.data_tablet);
            wifiText = (TextView) findViewById(R.id.wifi_tablet);
            voiceText = (TextView) findViewById(R.id.voice_tablet);

            compassText = (TextView) findViewById(R.id.compass_tablet);
        }

        final TextView bottomTextView = (TextView) findViewById(R.id.bottom);

        // initialize colors
        greyColor = Main.appResources.getColor(R.color.osm_grey);
        darkGreyColor = Main.appResources.getColor(R.color.osm_darkergrey);

        // This layout runs all eight texts whatever tourPage is: the four dash texts, then the
        // speed and coverage texts.
        if (!Main.portraitPhone) {
            pageTextIds = new int[]{
                    R.string.tourDash1,
                    R.string.tourDash2,
                    R.string.tourDash3,
                    R.string.tourDash4,
                    R.string.tourSpeed1,
                    R.string.tourCoverage1,
                    R.string.tourCoverage2,
                    R.string.tourCoverage3};

            pageViews = new TextView[]{
                    compassText,
                    dataText,
                    voiceText,
                    wifiText,
                    speedText,
                    coverageText,
                    spinnerText,
                    networkRankText
            };
            pageCount = 8;
        } else {
            if (tourPage.equals("dash")) {
                pageTextIds = new int[]{
                        R.string.tourDash1,         //-> setText(below center)
                        R.string.tourDash2,
                        R.string.tourDash3,
                        R.string.tourDash4};

                pageViews = new TextView[]{
                        belowCenterTextView,
                        bottomTextView,
                        bottomTextView,
                        aboveCenterTextView};

                pageCount = 4;
            } else if (tourPage.equals("coverage")) {
                pageTextIds = new int[]{
                        R.string.tourCoverage1,     //-> setText(below center)
                        R.string.tourCoverage2,     //-> setText(above center)
                        R.string.tourCoverage3};    //-> setText(below center)

                pageViews = new TextView[]{
                        belowCenterTextView,
                        aboveCenterTextView,
                        belowCenterTextView
                };
                pageCount = 3;
            } else {
                // Any other tour name uses the first three dash texts: pages 0 and 1 below centre
                // and page 2 at the bottom.
                pageTextIds = new int[]{
                        R.string.tourDash1,         //-> setText(below center)
                        R.string.tourDash2,         //-> setText(below center)
                        R.string.tourDash3};

                pageViews = new TextView[]{
                        belowCenterTextView,
                        belowCenterTextView,
                        bottomTextView,
                        aboveCenterTextView};
                pageCount = 3;
            }
        }

        // initialize animations
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.mainfadeout);

        // Set before the first page is drawn.
        Tab_Overview.tourShown = true;
        // Draws page 0 before the listeners are attached, so the buttons already carry their
        // first-page label and colour.
        showPage();

        nextButton.setOnClickListener(new NextClickListener(this));
        prevButton.setOnClickListener(new PrevClickListener(this));
        skipButton.setOnClickListener(new SkipClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen by any route, not only through finishTour, clears the flag.
        AppState.tourActive = false;
    }

    final void showPage() {
        // Hides every visible page view first, so only the current page's view stays shown. A view
        // reused by the next page is hidden and then shown again with its new text.
        for (TextView view : pageViews) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.INVISIBLE);
                view.startAnimation(fadeOutAnimation);
            }
        }
        // update content
        pageViews[currentPage].setText(pageTextIds[currentPage]);
        pageViews[currentPage].setVisibility(View.VISIBLE);
        pageViews[currentPage].startAnimation(fadeInAnimation);

        // update next button
        nextButton.setText(Main.appResources.getString(currentPage == pageCount - 1 ? R.string.positive_button : R.string.next));
        // update prev button
        if (currentPage == 0) {
            // Only the colour changes on page 0; nothing here disables the button.
            prevButton.setTextColor(greyColor);
        } else {
            prevButton.setTextColor(darkGreyColor);
        }
    }
}
