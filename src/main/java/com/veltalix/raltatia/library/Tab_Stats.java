/*
 * Shows plan usage as three pies (SMS, calls, data), a billing-cycle progress bar, and signal and
 * data-collection views, and can share a snapshot of the screen. The views are built once, kept in
 * static fields and in rootView, and a later onCreateView reuses the same ScrollView. Both
 * onCreateView and onResume call updateCycleView, which does work only while
 * PlanSettings.prefsChanged is set: it redraws the cycle bar, loads PlanStats, clears the flag and
 * starts LoadStatsTask. The static helpers take the fragment as an argument and work on the shared
 * static views.
 */
package com.veltalix.raltatia.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.customwidgets.AlertPopup;
import com.veltalix.raltatia.statsviews.FragmentTabsPagerPhonePlan;
import com.veltalix.raltatia.ui.views.CustBarsView;
import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

import java.io.File;
import java.io.FileOutputStream;
import java.text.NumberFormat;

public class Tab_Stats extends BaseTabFragment {

	/**
	 * Kept across onCreateView calls on the same fragment instance, so the inflated layout and the
	 * static views that point into it are built only once.
	 */
	private ScrollView rootView;
	private static Activity activity;
	boolean planOn;
	Tab_Graph tabGraph;
	Context context;
	static CustBarsView barsView;
	static CustPieChartView timeOnPie, timeOffPie;
	static TextView rssiAvg, rssiAvgAltUnit, cellDb, wifiDb, cellStatus, wifiStatus, lastSent;
	static LineGraphView graphView;
	static LinearLayout baseLayout;
	private static LinearLayout graphViewLayout;
	static RelativeLayout signalStrengthLayout, smsMinutesLayout, dataCollectionLayout;
	static CustHourBarGraph hourBars;
	private static LinearLayout.LayoutParams graphViewParams, lineParams;
	static ProgressDialog progress;
	private static int barHeightDp = 120, lineWidthDp = 6;
	private static boolean resumed, showStats = true;
	private static int remainingDays = -1;
	private static SharedPreferences prefs;
	static View modalOverlay;
	/**
	 * Sample counters start at zero and are left for other code to use.
	 */
	int sampleCountA = 0, sampleCountB = 0, sampleCountC = 0, sampleCountD = 0;
	/**
	 * Static so that onResume can pass the resume back to the helper after the user returns from a
	 * share started in onOptionsItemSelected.
	 */
	private static ShareHelper sh;
	static boolean progressPending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without this call the framework never calls onCreateOptionsMenu or onOptionsItemSelected
		// for this fragment.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = container.getContext();
		// A new dialog replaces the static one on every onCreateView; openPhonePlan and
		// showFirstUseDialog show it and onPause dismisses it.
		progress = new ProgressDialog(context);
		progress.setIndeterminate(true);
		progress.setMessage(Main.appResources.getString(R.string.loading));
		prefs = context.getSharedPreferences("default",
				Context.MODE_PRIVATE);
		if (rootView != null) {
			// Detach the kept view from its old parent before reusing it
			View parent = (View) rootView.getParent();
			if (parent != null && parent != container)
				((ViewGroup) parent).removeView(rootView);
		} else {
			// Inflated with no parent because the fragment manager attaches the returned view
			// itself.
			rootView = (ScrollView) inflater.inflate(R.layout.stats, null, false);
			context = container.getContext();
			activity = getActivity();
			activity.getPreferences(Context.MODE_PRIVATE);
			baseLayout = (LinearLayout) rootView.findViewById(R.id.base);
			smsMinutesLayout = (RelativeLayout) inflater
					.inflate(R.layout.sms_minutes_stat_mod, null);
			signalStrengthLayout = (RelativeLayout) inflater
					.inflate(R.layout.signal_strength_stat_mod, null);
			dataCollectionLayout = (RelativeLayout) inflater
					.inflate(R.layout.data_collection_stats, null);

			cellDb = (TextView) dataCollectionLayout.findViewById(R.id.celldb);
			wifiDb = (TextView) dataCollectionLayout.findViewById(R.id.wifidb);
			cellStatus = (TextView) dataCollectionLayout
					.findViewById(R.id.cellst);
			wifiStatus = (TextView) dataCollectionLayout
					.findViewById(R.id.wifist);
			lastSent = (TextView) dataCollectionLayout
					.findViewById(R.id.last_sent);

			dataCollectionLayout.findViewById(R.id.settings)
					.setOnClickListener(new SettingsClickListener(this));

			hourBars = ((CustHourBarGraph) signalStrengthLayout
					.findViewById(R.id.hours));
			barsView = ((CustBarsView) signalStrengthLayout
					.findViewById(R.id.bars));

			timeOnPie = ((CustPieChartView) signalStrengthLayout
					.findViewById(R.id.time_on_pie));
			timeOffPie = ((CustPieChartView) signalStrengthLayout
					.findViewById(R.id.time_off_pie));
			showStats = Main.showStats;

			rssiAvg = (TextView) signalStrengthLayout
					.findViewById(R.id.rssi_avg);
			rssiAvgAltUnit = (TextView) signalStrengthLayout
					.findViewById(R.id.rssi_avg_alt_unit);
			graphViewLayout = (LinearLayout) inflater.inflate(
					R.layout.linegraph_stat_mod, null);

			Resources r = Main.appResources;
			// Converts the graph height from dp to pixels, e.g. 120 dp at density 2.0 gives 240
			// px.
			int barHeightK = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, barHeightDp, r
							.getDisplayMetrics());

			graphViewParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, barHeightK);

			// Reuses the variable for the line height, e.g. 6 dp at density 2.0 gives 12 px, with
			// a fixed width of 2 px.
			barHeightK = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, lineWidthDp, r
							.getDisplayMetrics());
			lineParams = new LinearLayout.LayoutParams(2, barHeightK);

			graphView = new LineGraphView(graphViewLayout.getContext(), 200,
					200, false, false, true);

			graphView.setLayoutParams(graphViewParams);
			// Forces the updateCycleView call below to build the cycle and pie views on first
			// creation.
			PlanSettings.prefsChanged = true;

		}
		updateCycleView();

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		setUserVisibleHint(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (context == null)
			context = Tab_Overview.getAppContext();
		if (sh != null)
			sh.onResume();
		updateCycleView();

	}

	private void updateCycleView() {
		// Uses day 15 when no billing date has been saved.
		int biDate = prefs.getInt("billing_date", 15);
		int today = BillingCycleUtil.daysRemaining(biDate);
		if (PlanSettings.prefsChanged) {

			remainingDays = today;
			ProgressBar progressBar = (ProgressBar) smsMinutesLayout
					.findViewById(R.id.cycle_progress_bar);
			TextView progressText = (TextView) smsMinutesLayout
					.findViewById(R.id.cycle_progress_text);
			// Prepaid plans have no billing cycle, so the bar and its text are hidden.
			if (!prefs.getBoolean("prepaid_not_contract", false)) {
				progressBar.setVisibility(View.VISIBLE);
				// Each remaining day takes 10 off 315, e.g. 10 days left gives 215 and 0 days
				// gives 315.
				progressBar.setProgress(315 - remainingDays * 10);
				progressText
						.setText(Main.appResources.getString(R.string.remaining) + " " + remainingDays);
				progressText.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.INVISIBLE);
				progressText.setVisibility(View.INVISIBLE);
			}
			PlanStats.load(context);
			// Clearing the flag here keeps later onResume calls from reloading until the plan
			// settings mark it again.
			PlanSettings.prefsChanged = false;
			new LoadStatsTask(this, context).start(new Void[0]);
		}

	}

	@Override
	public void onPause() {
		progress.dismiss();
		resumed = false;
		super.onPause();
	}

	/**
	 * The boolean parameter hides the static ProgressDialog field of the same name. When it is
	 * false all three pies are cleared. When it is true, contract plans show usage values with
	 * counts, and prepaid plans show cost shares with amounts in the plan currency.
	 */
	final void updatePieCharts(boolean progress) {

		CustPieChartView smsPie = (CustPieChartView) smsMinutesLayout
				.findViewById(R.id.sms_use_pie);
		CustPieChartView callsPie = (CustPieChartView) smsMinutesLayout
				.findViewById(R.id.calls_use_pie);
		CustPieChartView dataPie = (CustPieChartView) smsMinutesLayout
				.findViewById(R.id.data_use_pie);
		if (progress) {
			UsageTracker.setPreferences(prefs);
			UsageTracker ut = UsageTracker.getInstance(context);
			// Every tracker query below sits between its own open and close, so any query added
			// here needs the same pair.
			ut.close();
			if (!prefs.getBoolean("prepaid_not_contract", false)) {
				boolean unlimitedData = prefs.getBoolean("unltd_data", false);
				boolean unlimitedSMS = prefs.getBoolean("unltd_sms", false);
				boolean unlimitedMinutes = prefs.getBoolean("unltd_mins", false);
				float smsValue, callValue, dataValue;
				ut.open();
				// An unlimited SMS plan draws an empty pie, but the label still shows the real
				// message count.
				if (unlimitedSMS)
					smsValue = 0.0f;
				else
					smsValue = ut.smsUsage();
				ut.close();
				ut.open();
				int smsTemp = ut.smsCount();
				ut.close();
				String sms = String.valueOf(smsTemp);
				smsPie.update(smsValue, sms, Main.appResources.getString(R.string.sms));

				ut.open();
				int minutesTemp = ut.callMinutes();

				ut.close();
				ut.open();

				if (unlimitedMinutes)
					callValue = 0.0f;
				else
					callValue = ut.callUsage(prefs);

				String minutes = String.valueOf(minutesTemp);
				callsPie.update(callValue, minutes,
						Main.appResources.getString(R.string.minute_abbreviation));
				ut.close();

				// Data usage comes from PlanStats rather than the tracker, so no open and close is
				// needed, and the label still shows the amount used when data is unlimited.
				if (unlimitedData)
					dataValue = 0.0f;
				else
					dataValue = PlanStats.dataUsage(prefs);
				String data = FormatUtil.formatData(PlanStats.dataUsed);
				dataPie.update(dataValue, data, "");
			} else {

				// Costs are formatted in the currency of the locale chosen in the plan settings.
				NumberFormat format = NumberFormat
						.getCurrencyInstance(PlanSettings
								.getCurrencyLocale(context));

				ut.open();
				smsPie.update(PlanStats.smsShare, format
						.format(PlanStats.smsCost), "", Main.appResources
						.getString(R.string.sms), String.valueOf(ut.smsCount()), true);
				ut.close();
				ut.open();
				callsPie
						.update(
								PlanStats.callsShare,
								format.format(PlanStats.callsCost) + "",
								"",
								Main.appResources
										.getString(R.string.minute_abbreviation),
								String.valueOf(ut.callMinutes()),
								true);
				ut.close();
				ut.open();
				dataPie
						.update(
								PlanStats.dataShare,
								format.format(PlanStats.dataCost) + "",
								"",
								"",
								FormatUtil.formatData(PlanStats.dataUsed),
								true);
				ut.close();
			}
		} else {
			smsPie.update(0f, "", "");
			callsPie.update(0f, "", "");
			dataPie.update(0f, "", "");
		}

	}

	// Sets the click listeners of the pies, the hour bars and the line graph
	static void attachClickListeners(Tab_Stats stats) {
		signalStrengthLayout.findViewById(R.id.pies).setOnClickListener(
				new PiesClickListener(stats));
		hourBars.setOnClickListener(new HourBarsClickListener(stats));
		graphView.setOnClickListener(new GraphClickListener(stats));
	}

	/**
	 * The type extra tells the phone plan screen which view to open. The loading dialog is shown
	 * before the activity starts and is dismissed when this fragment's onPause runs.
	 */
	static void openPhonePlan(Tab_Stats stats, String type) {
		Intent intent = new Intent(stats.context,
				FragmentTabsPagerPhonePlan.class);
		intent.putExtra("type", type);
		progress.show();
		stats.context.startActivity(intent);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Reuses the overview tab's menu and removes its help entries, which do not apply here.
		inflater.inflate(R.menu.tab_overview_menu, menu);
		int[] items = { R.id.help, R.id.help_map, R.id.help_speed };
		for (int id : items)
			menu.removeItem(id);
		// On small screens the share entry is moved into the overflow menu.
		if (Main.appResources.getBoolean(R.bool.small_screen)) {
			int size = menu.size();
			for (int i = 0; i < size; i++) {
				MenuItem currItem = menu.getItem(i);
				if (currItem.getItemId() == R.id.share
						|| currItem.getItemId() == R.id.help)
					currItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.share) {
			// The view must already be laid out, because Bitmap.createBitmap rejects a zero width
			// or height.
			Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Fills the bitmap with a solid colour, then draws the view over a temporary
			// background. The background is reset to transparent afterwards so the live screen
			// does not change.
			canvas.drawColor(Color.rgb(0xc1, 0xd9, 0xe5));
			rootView.setBackgroundResource(R.drawable.bg_simple);
			rootView.draw(canvas);
			rootView.setBackgroundColor(Color.TRANSPARENT);
			File sdCard = new File(Environment.getExternalStorageDirectory()
					+ "/NetMeter");
			sdCard.mkdirs();
			// A fixed name, so each share overwrites the previous snapshot.
			File file = new File(sdCard, "NetMeter_stats.jpg");
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(file);

				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
				fOut.flush();
			} catch (Exception e) {
				e.printStackTrace();
				// If the image cannot be written, nothing is shared.
				return false;
			} finally {
				if (fOut != null) {
					try {
						fOut.close();
					} catch (Exception e) {
					}
				}
			}
			String twitterText = Main.appResources.getString(R.string.stats_share_twitter)
					+ Main.appResources.getString(R.string.app_URL);
			String fbText = Main.appResources.getString(R.string.stats_share_fb)
					+ Main.appResources.getString(R.string.app_URL);
			sh = new ShareHelper(twitterText, fbText, Main.appResources
					.getString(R.string.stats_share_img), Main.appResources
					.getString(R.string.stats_share_subject), context, file,
					"netmetertab2");
			sh.share();
		} else
			AppState.handleMenuAction(context, item.getItemId(), getActivity(), "stats");

		return false;
	}

	static void refreshPies(Tab_Stats stats, boolean showOverlay) {
		// Fills or clears the pies depending on the cached plan flag from readPlanOn.
		stats.updatePieCharts(stats.planOn);
		modalOverlay.setVisibility(showOverlay ? View.VISIBLE : View.INVISIBLE);
	}

	static boolean readPlanOn(Tab_Stats stats) {
		// Reads the preference file again on every call and caches the result; the plan counts as
		// on when no value is stored.
		stats.planOn = stats.context.getSharedPreferences("default",
				Context.MODE_PRIVATE).getBoolean("plan_on", true);
		return stats.planOn;
	}

	/**
	 * Depends on prefs and activity, which onCreateView sets. Any exception, including one thrown
	 * when they are still null, is swallowed so that nothing is shown.
	 */
	public static void showFirstUseDialog() {
		try {
			boolean firstUse = prefs.getBoolean("first_use_tab_stats", true);
			if (progressPending)
				progress.show();
			if (firstUse) {
				SharedPreferences.Editor e = prefs.edit();
				// The flag is saved before the popup is shown, so the help message appears only
				// once even if showing it fails.
				e.putBoolean("first_use_tab_stats", false);
				e.commit();
				new AlertPopup(activity).setupMessage(R.string.sig_hist_det, R.string.sig_hist_tit,
						true, R.string.close, null, 0, null, 0, null).show();

			}
		} catch (Exception e) {
		}
	}
}
