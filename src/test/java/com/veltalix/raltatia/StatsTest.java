package com.veltalix.raltatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.veltalix.raltatia.library.BarRect;
import com.veltalix.raltatia.library.CustHourBarGraph;
import com.veltalix.raltatia.library.CustPieChartView;
import com.veltalix.raltatia.library.FormatUtil;
import com.veltalix.raltatia.library.Main;
import com.veltalix.raltatia.library.PieSlice;
import com.veltalix.raltatia.library.PlanSettings;
import com.veltalix.raltatia.library.PlanStats;
import com.veltalix.raltatia.library.Tab_Graph;
import com.veltalix.raltatia.library.UsageTracker;
import com.veltalix.raltatia.statsviews.FragmentTabsPagerPhonePlan;
import com.veltalix.raltatia.viewcontrollers.Tab_Overview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The Stats tab (Main's third tab) and the plan settings it leads to, on what the phone has stored. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    Context app;
    SharedPreferences prefs;
    long now = System.currentTimeMillis();

    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("default", Context.MODE_PRIVATE);
        MainSupport.resetStatics();
        PlanSettings.prefsChanged = false;
        Field tracker = UsageTracker.class.getDeclaredField("instance");
        tracker.setAccessible(true);
        tracker.set(null, null);
        prefs.edit().putBoolean("first_use", false).putBoolean("first_use1", false)
                .putBoolean("first_use_temp", false).putBoolean("rated", true)
                .putLong("first_use_time", now).commit();
        Robolectric.setupContentProvider(Store.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(Store.class, "sms");
    }

    @After
    public void closeStores() {
        for (SQLiteDatabase db : Store.opened) {
            db.close();
        }
        Store.opened.clear();
    }

    /** The phone's call log and message store: one table, queried as the providers are. */
    public static class Store extends ContentProvider {
        static final List<SQLiteDatabase> opened = new ArrayList<>();
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            opened.add(db);
            db.execSQL("create table t (date INTEGER, type INTEGER, duration INTEGER)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("t", projection, selection, args, null, null, order);
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            db.insert("t", null, values);
            return uri;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    void call(long date, int type, int seconds) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DURATION, seconds);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    void sms(long date, int type) {
        ContentValues v = new ContentValues();
        v.put(Telephony.Sms.DATE, date);
        v.put(Telephony.Sms.TYPE, type);
        app.getContentResolver().insert(Telephony.Sms.CONTENT_URI, v);
    }

    /** One of the SDK's periodic measurements: network type, service state and the mobile byte counter. */
    void measurement(long time, int networkType, int serviceState, long cellRxBytes) {
        ContentValues v = new ContentValues();
        v.put("TIME", time);
        v.put("NETWORK_TYPE_INT", networkType);
        v.put("SS_STATE", serviceState);
        v.put("CALL_STATE", 0);
        v.put("DT_TOT_RX_BYTES_CELL", cellRxBytes);
        MeasurementDatabase.getInstance().getDatabase().insert("composite_measurements", null, v);
    }

    /** One of the SDK's cell scans: a cell's signal in dBm in the column of its radio. */
    void cellScan(long time, String dbmColumn, int dbm, boolean registered) {
        ContentValues v = new ContentValues();
        v.put("TIME", time);
        v.put("CN_REGISTERED", registered);
        v.put(dbmColumn, dbm);
        MeasurementDatabase.getInstance().getDatabase().insert("cell_scan", null, v);
    }

    static int dayOfMonth(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static Object field(Object view, String name) {
        try {
            Field f = view.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Main with its Stats tab shown, once the tab has loaded its figures. */
    ActivityController<Main> statsTab() throws InterruptedException {
        ActivityController<Main> main = Robolectric.buildActivity(Main.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Main.tabHost.setCurrentTab(2);
        waitFor(() -> main.get().findViewById(R.id.base) != null && ((ViewGroup) main.get().findViewById(R.id.base)).getChildCount() == 4);
        return main;
    }

    static String text(ActivityController<Main> main, int id) {
        TextView v = main.get().findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    @Test
    public void statsTabShowsTheStoredNetworkSignalAndPlanFigures() throws Exception {
        prefs.edit().putInt("billing_date", dayOfMonth(now + DAY)).putInt("data_allowance", 10).commit();
        measurement(now - 10 * MINUTE, 13, 0, 1000000);
        measurement(now - 8 * MINUTE, 13, 0, 2000000);
        measurement(now - 6 * MINUTE, 13, 0, 2500000);
        measurement(now - 4 * MINUTE, 3, 0, 3000000);
        measurement(now - 2 * MINUTE, 0, 1, 3000000);
        cellScan(now - 30 * MINUTE, "CN_LTE_DBM", -85, true);
        cellScan(now - 5 * HOUR - 30 * MINUTE, "CN_GSM_DBM", -101, true);
        cellScan(now - 20 * MINUTE, "CN_LTE_DBM", -60, false);
        cellScan(now - 30 * HOUR, "CN_GSM_DBM", -70, true);

        ActivityController<Main> main = statsTab();
        // The first time, the tab explains itself.
        assertEquals(app.getString(R.string.sig_hist_tit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(prefs.getBoolean("first_use_tab_stats", true));

        // Network pies: 3 of 4 samples in service on 4G, 1 on 3G; 1 of 5 without service.
        assertTrue(text(main, R.id.percent_time_4G), text(main, R.id.percent_time_4G).matches("4G\\D*75%"));
        assertTrue(text(main, R.id.percent_time_3G).matches("3G\\D*25%"));
        assertTrue(text(main, R.id.percent_time_2G).matches("2G\\D*0%"));
        CustPieChartView off = main.get().findViewById(R.id.time_off_pie);
        assertEquals("Last day", field(off, "primaryText"));
        assertEquals("20%", field(off, "primaryValue"));

        // Signal: the registered cell's scans of the last day, -85 and -101 dBm.
        assertEquals("-93 dBm", text(main, R.id.rssi_avg));
        CustHourBarGraph hours = main.get().findViewById(R.id.hours);
        hours.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(180, View.MeasureSpec.EXACTLY));
        hours.layout(0, 0, 480, 180);
        hours.draw(new Canvas(Bitmap.createBitmap(480, 180, Bitmap.Config.ARGB_8888)));
        float margin = 25 * app.getResources().getDisplayMetrics().density;
        float chartWidth = 480 - 2 * margin, spacing = chartWidth / 25, bottom = 180 - 2 * margin - 1;
        BarRect[] bars = new BarRect[24];
        for (int h = 0; h < 24; h++) {
            // A tap at the foot of the hour's column finds its bar; an hour without scans has none.
            bars[h] = hours.findBarAt(chartWidth - (h + 1.5f) * spacing, bottom);
        }
        assertNotNull("hour 0 has a bar", bars[0]);
        assertNotNull("hour 5 has a bar", bars[5]);
        assertEquals(0, bars[0].hour);
        assertEquals(5, bars[5].hour);
        assertTrue("-85 dBm stands higher than -101 dBm", bars[0].top < bars[5].top);
        for (int h : new int[] {1, 2, 3, 4, 6, 23}) {
            assertNull("hour " + h, bars[h]);
        }

        // The plan: 2,000,000 bytes of the 10 MB allowance, one day left in the cycle.
        assertEquals(2000000L, PlanStats.dataUsed);
        CustPieChartView data = main.get().findViewById(R.id.data_use_pie);
        assertEquals(FormatUtil.formatData(2000000L), field(data, "primaryText"));
        assertEquals(2000000f / (10 * 1048576), (Float) field(data, "fraction"), 1e-4);
        assertTrue(text(main, R.id.cycle_progress_text).endsWith(" 1"));
        assertEquals(305, ((ProgressBar) main.get().findViewById(R.id.cycle_progress_bar)).getProgress());
        assertEquals("4", text(main, R.id.celldb));
        assertEquals("5", text(main, R.id.wifidb));
    }

    @Test
    public void planSavedInPlanSettingsIsTheOneStatsCounts() throws Exception {
        measurement(now - 10 * MINUTE, 13, 0, 1000000);
        measurement(now - 5 * MINUTE, 13, 0, 3000000);
        call(now - HOUR, CallLog.Calls.OUTGOING_TYPE, 150);
        ActivityController<Main> main = statsTab();

        main.get().findViewById(R.id.plan_settings).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<PlanSettings> plan = Robolectric.buildActivity(PlanSettings.class, next).setup();
        // Tomorrow is the billing day, the data allowance 4 MB and the minutes 20.
        ViewGroup calendar = plan.get().findViewById(R.id.cal);
        for (View day : allViews(calendar)) {
            if (day instanceof TextView && ((TextView) day).getText().toString().equals(String.valueOf(dayOfMonth(now + DAY)))) {
                day.performClick();
            }
        }
        enterAllowance(plan, R.id.data_ed, "4");
        enterAllowance(plan, R.id.minute_ed, "20");
        assertEquals("4", ((Button) plan.get().findViewById(R.id.data_ed)).getText().toString());
        plan.pause().stop().destroy();

        main.pause().resume();
        CustPieChartView data = main.get().findViewById(R.id.data_use_pie);
        CustPieChartView calls = main.get().findViewById(R.id.calls_use_pie);
        waitFor(() -> Math.abs((Float) field(data, "fraction") - 2000000f / (4 * 1048576)) < 1e-4);
        assertTrue(text(main, R.id.cycle_progress_text).endsWith(" 1"));
        assertEquals(3f / 20, (Float) field(calls, "fraction"), 1e-4);
        assertEquals("3", field(calls, "primaryText"));
    }

    @Test
    public void prepaidPlanShowsAndCountsThePricesItSaved() throws Exception {
        sms(now - 1000, Telephony.Sms.MESSAGE_TYPE_SENT);
        sms(now - 2000, Telephony.Sms.MESSAGE_TYPE_SENT);
        ActivityController<Main> main = statsTab();
        main.get().findViewById(R.id.plan_settings).performClick();
        ActivityController<PlanSettings> plan = Robolectric.buildActivity(PlanSettings.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        // The contract switch turned to prepaid, then the price of a message typed as 25 cents.
        View contract = plan.get().findViewById(R.id.contract_switch);
        contract.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(prefs.getBoolean("prepaid_not_contract", false));
        enterAllowance(plan, R.id.sms_ed, "25");
        String price = NumberFormat.getCurrencyInstance(PlanSettings.getCurrencyLocale(app)).format(0.25);
        assertEquals(price, ((Button) plan.get().findViewById(R.id.sms_ed)).getText().toString());
        plan.pause().stop().destroy();

        main.pause().resume();
        CustPieChartView smsPie = main.get().findViewById(R.id.sms_use_pie);
        String cost = NumberFormat.getCurrencyInstance(PlanSettings.getCurrencyLocale(app)).format(0.5);
        waitFor(() -> cost.equals(field(smsPie, "primaryText")));
        assertEquals("2", field(smsPie, "secondaryText"));
    }

    @Test
    public void graphTapOpensTheLiveGraphOfTheSignal() throws Exception {
        ActivityController<Main> main = statsTab();
        ((ViewGroup) main.get().findViewById(R.id.base)).getChildAt(2).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        Tab_Overview.signalData.setNetwork("Op", TelephonyManager.NETWORK_TYPE_LTE);
        Tab_Overview.signalData.update(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.<CellSignalStrength>singletonList(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build())).build());
        Tab_Graph graph = Robolectric.buildActivity(Tab_Graph.class, next).setup().get();
        try {
            waitFor(() -> Tab_Graph.valueList.size() >= 3);
            assertEquals(Arrays.asList("LTE"), Tab_Graph.hashList);
            assertEquals(-95f, (Float) Tab_Graph.valueList.get(2), 0);
            assertEquals("30 s", ((TextView) graph.findViewById(R.id.time_axis_end_label)).getText().toString());
        } finally {
            graph.stopWorker();
        }
    }

    @Test
    public void planPieTapShowsThatPartOfThePlanDayByDay() throws Exception {
        measurement(now - 2 * MINUTE, 13, 0, 1000000);
        measurement(now - MINUTE, 13, 0, 3000000);
        call(now - HOUR, CallLog.Calls.INCOMING_TYPE, 90);
        ActivityController<Main> main = statsTab();
        int[] pies = {R.id.data_use_pie, R.id.calls_use_pie};
        String[] titles = {"My plan › Data", "My plan › Minutes"};
        String[] series = {"firstValues", "secondValues"};
        int[] totals = {2000000, 90};
        for (int i = 0; i < pies.length; i++) {
            main.get().findViewById(pies[i]).performClick();
            FragmentTabsPagerPhonePlan history = Robolectric.buildActivity(FragmentTabsPagerPhonePlan.class,
                    shadowOf(main.get()).getNextStartedActivity()).setup().get();
            assertEquals(titles[i], history.getSupportActionBar().getTitle().toString());
            Object graph = ((ViewGroup) history.findViewById(R.id.root)).getChildAt(0);
            int total = 0;
            for (Integer day : (Integer[]) field(graph, series[i])) {
                total += day;
            }
            assertEquals("mobile bytes, then seconds of calls received", totals[i], total);
        }
    }

    void enterAllowance(ActivityController<PlanSettings> plan, int button, String value) {
        plan.get().findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText(value);
        dialog.findViewById(R.id.ok).performClick();
    }

    static ArrayList<View> allViews(View v) {
        ArrayList<View> all = new ArrayList<>(Arrays.asList(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all.addAll(allViews(((ViewGroup) v).getChildAt(i)));
            }
        }
        return all;
    }

    @Test
    public void networkPiesCountOnlyTheirTimeFrame() throws Exception {
        measurement(now - 2 * HOUR, 1, 0, 0);
        measurement(now - 3 * HOUR, 1, 0, 0);
        measurement(now - 10 * MINUTE, 13, 0, 0);
        measurement(now - 2 * DAY, 3, 0, 0);
        ActivityController<Main> main = statsTab();
        assertTrue(text(main, R.id.percent_time_2G).matches("2G\\D*67%"));

        CustPieChartView off = main.get().findViewById(R.id.time_off_pie);
        main.get().findViewById(R.id.pies).performClick();
        waitFor(() -> "All time".equals(field(off, "primaryText")));
        assertTrue(text(main, R.id.percent_time_3G).matches("3G\\D*25%"));
        main.get().findViewById(R.id.pies).performClick();
        waitFor(() -> "Last hour".equals(field(off, "primaryText")));
        assertTrue(text(main, R.id.percent_time_4G).matches("4G\\D*100%"));
        main.get().findViewById(R.id.pies).performClick();
        waitFor(() -> "Last day".equals(field(off, "primaryText")));
    }

    @Test
    public void pieSharesAreEachSlicesPartOfTheWhole() {
        CustPieChartView pie = new CustPieChartView(app);
        TextView two = new TextView(app), three = new TextView(app), four = new TextView(app);
        ArrayList<PieSlice> slices = new ArrayList<>(Arrays.asList(new PieSlice(1, "3G", ""), new PieSlice(3, "4G", "")));
        pie.setSlices(slices);
        pie.updateLabels(two, three, four);
        assertEquals(25f, slices.get(0).percent, 1e-4);
        assertEquals(25f, slices.get(1).offset, 1e-4);
        assertTrue(three.getText().toString().matches("3G\\D*25%"));
        assertTrue(four.getText().toString().matches("4G\\D*75%"));
        assertEquals("", two.getText().toString());
    }
}
