/*
 * Fills a statistics-and-tips screen in one pass of onCreate. After ButterKnife binds the toolbar,
 * the main header and the two alternative layouts, the code shows one layout and hides the other,
 * then looks up the stats and tip widgets inside the visible one. It counts stored tests through
 * the DAO and distinct coordinate cells through a raw Room query. Each count is graded into a
 * PerformanceLevel that drives a Circle (animated value and color) and a CircularTextView (text
 * and tint). Finally it shows a tip whose stored index advances at most once a day.
 */
package com.veltalix.raltatia.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.arch.persistence.room.RoomSQLiteQuery;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;

import com.veltalix.raltatia.R;
import com.veltalix.raltatia.customwidgets.Circle;
import com.veltalix.raltatia.customwidgets.CircularTextView;
import com.veltalix.raltatia.goldstar.persistence.RaltatiaDatabase;
import com.veltalix.raltatia.utils.ContextUtils;

import shared.app.main.data.dao.SpeedTestDao;
import shared.app.main.model.PerformanceLevel;
import shared.app.main.text.ResultStrings;
import shared.app.main.util.ColorPalette;
import shared.tools.common.ui.display.DisplayUtils;

/**
 * Fields are public so EducationActivity_ViewBinding can assign mToolbar, tvMainHeader,
 * layoutNormal and layoutCompetition directly; the rest are found in onCreate.
 */
public class EducationActivity extends AppCompatActivity {
   public Toolbar mToolbar;
   public LinearLayout layoutCompetition;
   public LinearLayout layoutNormal;
   public TextView statsTitle, tipTitle, tipContent, tvMainHeader, aboutTitle, aboutContent;
   public TextView competitionHeader, competitionContent;
   public Circle testsCircle, locationsCircle;
   public CircularTextView testsLabel, locationsLabel;

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      setContentView(R.layout.activity_education);
      // Must run before any bound field is touched, because mToolbar and both layouts are
      // dereferenced right after this call.
      ButterKnife.bind(this);
      mToolbar.setTitle(ResultStrings.getInstance(this).toolbarTitle);
      setSupportActionBar(mToolbar);
      ActionBar ab = getSupportActionBar();
      if (ab != null) {
         ab.setDisplayHomeAsUpEnabled(true);
      }

      // layout type 13 shows the competition layout
      boolean isCompetition = DisplayUtils.getLayoutType(this) == 13;
      // Points at the stats container of whichever layout is visible, so the shared widget lookups
      // below are written once for both modes.
      View mStatsLayout;
      if (isCompetition) {
         layoutCompetition.setVisibility(View.VISIBLE);
         layoutNormal.setVisibility(View.GONE);

         // display text strings for competition
         competitionHeader = (TextView) findViewById(R.id.tvCompetitionHeader);
         competitionContent = (TextView) findViewById(R.id.tvCompetitionContent);
         competitionHeader.setText(ResultStrings.getInstance(this).competitionHeader);
         competitionContent.setText(ResultStrings.getInstance(this).competitionContent);

         mStatsLayout = findViewById(R.id.layoutStatsCompetition);
         // Both layouts hold views with the same tip ids, so lookups are scoped to the visible
         // layout; an activity-wide findViewById would return the first match in the hierarchy.
         tipTitle = (TextView) layoutCompetition.findViewById(R.id.tvTipTitle);
         tipContent = (TextView) layoutCompetition.findViewById(R.id.tvTipContent);
      } else {
         layoutNormal.setVisibility(View.VISIBLE);
         layoutCompetition.setVisibility(View.GONE);

         mStatsLayout = findViewById(R.id.layoutStatsNormal);
         tipTitle = (TextView) layoutNormal.findViewById(R.id.tvTipTitle);
         tipContent = (TextView) layoutNormal.findViewById(R.id.tvTipContent);

         // The about texts are set only in this branch; in competition mode aboutTitle and
         // aboutContent stay unassigned.
         aboutTitle = (TextView) findViewById(R.id.tvAboutTitle);
         aboutContent = (TextView) findViewById(R.id.tvAboutContent);
         aboutTitle.setText(ResultStrings.getInstance(this).aboutTitle);
         aboutContent.setText(ResultStrings.getInstance(this).aboutContent);
      }

      statsTitle = (TextView) mStatsLayout.findViewById(R.id.tvStatsTitle);
      testsCircle = (Circle) mStatsLayout.findViewById(R.id.circleTestsCount);
      locationsCircle = (Circle) mStatsLayout.findViewById(R.id.circleTestLocationsCount);
      testsLabel = (CircularTextView) mStatsLayout.findViewById(R.id.labelTests);
      locationsLabel = (CircularTextView) mStatsLayout.findViewById(R.id.labelLocations);

      String mainHeader;
      // Uses the same test as isCompetition, so the header matches the layout made visible above.
      if (DisplayUtils.getLayoutType(this) == 13) {
         mainHeader = ResultStrings.getInstance(this).competitionMainHeader;
      } else {
         mainHeader = ResultStrings.getInstance(this).mainHeader;
      }
      tvMainHeader.setText(mainHeader);

      // Statistics numbers
      SpeedTestDao speedTestDao = (SpeedTestDao) RaltatiaDatabase.Companion.getInstance(this).speedTestDao();
      int testCount = (int) speedTestDao.countTests();
      // count the distinct grid cells (1/50 of a degree) in which tests were run
      RoomSQLiteQuery locationsQuery = RoomSQLiteQuery.acquire(
          "SELECT count(*) FROM (select cast(latitude * 50 as integer), cast(longitude * 50 as integer) FROM speed_test GROUP BY 1,2)",
          0);
      // Runs directly on the DAO's database. The SQL cast truncates the scaled coordinates, so
      // latitude 48.213 becomes cell 2410 and 48.219 (2410.95) also becomes 2410; tests at those
      // two points count as one location.
      Cursor cursor = speedTestDao.database.query(locationsQuery);
      long locationsCount;
      try {
         locationsCount = cursor.moveToFirst() ? cursor.getLong(0) : 0L;
      } finally {
         // Runs even if reading fails: the cursor is closed and the acquired query is handed back
         // to Room's pool.
         cursor.close();
         locationsQuery.release();
      }
      int test_locations_count = (int) locationsCount;
      // With no tests a single fixed string is shown; otherwise two plural strings are joined by a
      // space, e.g. 5 tests in 2 locations select the plural forms for 5 and 2.
      statsTitle.setText(testCount > 0 ? (getResources().getQuantityString(R.plurals.youve_run_x_speedtests, testCount,
          testCount) + " " + getResources().getQuantityString(R.plurals.in_x_locations, test_locations_count,
          test_locations_count)) : getString(R.string.youve_run_no_tests));
      testsCircle.setUnit(getResources().getQuantityString(R.plurals.tests, testCount, testCount));
      locationsCircle
          .setUnit(getResources().getQuantityString(R.plurals.locations, test_locations_count, test_locations_count));
      // Statistics colors according to numbers
      final PerformanceLevel testsPerformanceLevel;
      // Bands for tests: 3 to 9 is OK and 10 to 19 is VERY_GOOD, so 12 tests give VERY_GOOD.
      if (testCount < 3) { // 0 - 2
         testsPerformanceLevel = PerformanceLevel.POOR;
      } else if (testCount >= 3 && testCount < 10) {
         testsPerformanceLevel = PerformanceLevel.OK;
      } else if (testCount >= 10 && testCount < 20) {
         testsPerformanceLevel = PerformanceLevel.VERY_GOOD;
      } else { // 20 or more tests all awesome
         testsPerformanceLevel = PerformanceLevel.AWESOME;
      }
      final PerformanceLevel locationsPerformanceLevel;
      // Bands for locations: 0 to 1 POOR, 2 to 4 OK, 5 to 9 VERY_GOOD, so 4 locations give OK.
      if (test_locations_count < 2) {
         locationsPerformanceLevel = PerformanceLevel.POOR;
      } else if (test_locations_count >= 2 && test_locations_count < 5) {
         locationsPerformanceLevel = PerformanceLevel.OK;
      } else if (test_locations_count >= 5 && test_locations_count < 10) {
         locationsPerformanceLevel = PerformanceLevel.VERY_GOOD;
      } else { // 10 or more locations all awesome
         locationsPerformanceLevel = PerformanceLevel.AWESOME;
      }
      // animate the circles
      testsCircle.animateValue(testCount);
      testsCircle.setColor(ColorPalette.INSTANCE.getColorForPerformance(testsPerformanceLevel));
      // Circle.animateValue returns early for 0 when inverted display is off, so a count of 0
      // leaves that arc at its start angle while its color is still set.
      locationsCircle.animateValue(test_locations_count);
      locationsCircle.setColor(ColorPalette.INSTANCE.getColorForPerformance(locationsPerformanceLevel));
      // setPerformance swaps each label's result text, text color and tinted background to match
      // the level.
      testsLabel.setPerformance(testsPerformanceLevel);
      locationsLabel.setPerformance(locationsPerformanceLevel);

      // Tips
      // Show the next tip, moving on at most once every 24 hours
      int tipsSize = ResultStrings.getInstance(this).getTips().size();
      // Two preferences keep the tip rotation across launches: the index last shown and when it
      // was last advanced, with -1 meaning never.
      int currentlyShownTipNumber =
          ContextUtils.getPreferences(this).getInt("prefs_currently_shown_tip_number", 0);
      final long prefsLastTipShowTime =
          ContextUtils.getPreferences(this).getLong("prefs_last_tip_show_time", -1L);
      boolean shouldRunnerTransit = prefsLastTipShowTime == -1L;
      // 1000 * 60 * 60 * 24 is 86,400,000 ms, well inside int range; a tip last advanced at time T
      // advances again once the clock passes T + 86,400,000.
      shouldRunnerTransit =
          shouldRunnerTransit || System.currentTimeMillis() > prefsLastTipShowTime + 1000 * 60 * 60
              * 24;
      if (shouldRunnerTransit) {
         currentlyShownTipNumber++;
         // Wraps the index, e.g. with 5 tips index 4 becomes 5 and then 0. Because the stored
         // default is 0, the very first visit shows index 1.
         currentlyShownTipNumber %= tipsSize;
         // Both values are written with commit, which saves synchronously before onCreate
         // continues.
         ContextUtils.getPreferences(this).edit().putInt("prefs_currently_shown_tip_number",
             currentlyShownTipNumber).commit();
         ContextUtils.getPreferences(this).edit().putLong("prefs_last_tip_show_time",
             System.currentTimeMillis()).commit();
      }
      // display the tip
      try {
         // A stored index at or past the current list size, possible when no advance ran this
         // visit, falls back to tip 0.
         final int fTipNumber = currentlyShownTipNumber >= tipsSize ? 0 : currentlyShownTipNumber;
         String tipHeader = ResultStrings.getInstance(this).tipTitle;
         String tipString = ResultStrings.getInstance(this).getTips().get(fTipNumber);
         tipTitle.setText(tipHeader);
         tipContent.setText(tipString);
      } catch (Exception e) {
         // Any failure while reading or showing the tip skips the remaining tip steps; nothing
         // else follows in onCreate.
         return;
      }

   }
}
