/*
 * Displays one stored speed test. onCreate reads the row named by the "row_id" extra from the
 * speed-test database and fills the download, upload and latency readouts. It then computes three
 * 0–5 star ratings from failure ratio, ping and speeds, and builds an HTML detail block for either
 * a Wi-Fi or a cellular record. A static map image is requested from the stored coordinates, and
 * for cellular rows a CellLocationTask also looks up the cell position in the background and calls
 * showMap when done. The share button captures the content view to a JPEG and passes it to
 * ShareHelper, asking first for storage write permission where needed; onRequestPermissionsResult
 * resumes the pending share. Much of the state sits in static fields that onCreate assigns and
 * later callbacks read.
 */
package com.veltalix.raltatia.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.a.e;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.j;
import com.d.a.t;
import com.d.a.x;
import com.google.android.gms.maps.model.LatLng;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.util.SpeedFormatter;
import com.veltalix.raltatia.util.GpsFixStore;
import com.veltalix.raltatia.util.NumberParser;
import com.veltalix.raltatia.util.ThemeHelper;
import com.veltalix.raltatia.util.TimestampFormatter;
import com.veltalix.raltatia.util.StatusBarHelper;
import com.veltalix.raltatia.library.CellLocator;
import com.veltalix.raltatia.library.MarkerData;
import com.veltalix.raltatia.library.cells.Cell;
import com.veltalix.raltatia.library.SpeedTestDb;
import com.veltalix.raltatia.library.LocationStore;
import com.veltalix.raltatia.library.ShareHelper;
import com.veltalix.raltatia.viewcontrollers.Tab_SpeedTest;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Implements the permission-result callback so a share held back for the WRITE_EXTERNAL_STORAGE
 * request can continue once the user answers.
 */
public class SpeedTestHistoryDetailActivity extends e implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = SpeedTestHistoryDetailActivity.class.getSimpleName();

    /**
     * Rebuilt on every share click. It runs at once when permission is already held; otherwise it
     * waits here until onRequestPermissionsResult runs it or drops it, then clears it.
     */
    private Runnable shareRunnable;

    /**
     * Set to this activity in onCreate; the click handler, the share runnable and Up navigation
     * all use it to reach resources and start activities.
     */
    private static Context context;
    /**
     * Receives the static map image; it is made visible only from the load callback's a() body in
     * showMap.
     */
    private static ImageView mapView;

    /**
     * Obtained with t.a(this) in onCreate and used only by showMap to request the map URL.
     */
    private t picasso;
    /**
     * Key of the displayed row, taken from the "row_id" extra. If that lookup throws, the
     * exception is ignored and this static keeps its previous value (null on first use), in which
     * case sharing does nothing.
     */
    private static String rowId;
    /**
     * Values read from the row that drive the star ratings; both speeds are forced to 0 when the
     * test counts as not available.
     */
    private static long pingTime = 0, downloadSpeed = 0, uploadSpeed = 0;
    /**
     * Parsed from the failure_ratio column, with 1 passed as NumberParser.parseFloat's second
     * argument, and compared against each rung of the three rating ladders.
     */
    private static float failureRatio = (float)0.0;

    /**
     * True only when network_connection_type is exactly "1". It selects SSID versus network_name,
     * the header icon, and which detail block is built.
     */
    boolean isWifi;

    /**
     * Five star images per metric, filled in display order 1 to 5: d for the download rating, u
     * for upload and l for latency.
     */
    private static ImageView dStar1, dStar2, dStar3, uStar1, uStar2, uStar3, lStar1, lStar2, lStar3, dStar4, dStar5, uStar4, uStar5, lStar4, lStar5;
    /**
     * Built per share from the numeric row id and the screenshot file.
     */
    private static ShareHelper shareHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated layout uses the chosen theme.
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.speed_test_history_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.speed);
        a(toolbar);
        a().a().a(true);

        StatusBarHelper.setColor(this, R.color.os4_blue_main_tint);
        context = this;

        picasso = t.a(this);
        mapView = (ImageView) findViewById(R.id.map_two);
        try {
            // A missing extras bundle or missing "row_id" throws here. The catch swallows it, so
            // the query below runs with whatever rowId already holds.
            rowId = getIntent().getExtras().get("row_id").toString();
        } catch (Exception e) {}

        dStar1 = (ImageView) findViewById(R.id.r21);
        dStar2 = (ImageView) findViewById(R.id.r22);
        dStar3 = (ImageView) findViewById(R.id.r23);
        uStar1 = (ImageView) findViewById(R.id.r31);
        uStar2 = (ImageView) findViewById(R.id.r32);
        uStar3 = (ImageView) findViewById(R.id.r33);
        lStar1 = (ImageView) findViewById(R.id.r41);
        lStar2 = (ImageView) findViewById(R.id.r42);
        lStar3 = (ImageView) findViewById(R.id.r43);

        dStar4 = (ImageView) findViewById(R.id.r24);
        dStar5 = (ImageView) findViewById(R.id.r25);
        uStar4 = (ImageView) findViewById(R.id.r34);
        uStar5 = (ImageView) findViewById(R.id.r35);
        lStar4 = (ImageView) findViewById(R.id.r44);
        lStar5 = (ImageView) findViewById(R.id.r45);


        /******************** Tester **********************/

        Tab_SpeedTest.speedTestDb = SpeedTestDb.getInstance(context);
        // The shared handle stored on Tab_SpeedTest is reassigned and opened here. It is closed in
        // the finally block after reading, or in the else branch when the query returns no cursor.
        Tab_SpeedTest.speedTestDb.open();
        // Remains null unless both my_lat and my_lon parse; the map after the finally block is
        // requested only when it is set.
        GpsFixStore.GeoPoint loc = null;

        Cursor testerData = Tab_SpeedTest.speedTestDb.queryTest(rowId);

        if (testerData != null) {
            try {
            // Only the first row of the result is used; an empty cursor skips all display work but
            // still reaches the finally block.
            if(testerData.moveToFirst()){

                isWifi = testerData.getString(testerData.getColumnIndex(
                        "network_connection_type")).equals("1");

                // Runs before the first use of MainActivity.resources in this method, which
                // supplies the n/a text, drawables and label strings below.
                MainActivity.initResources();
                failureRatio = NumberParser.parseFloat(testerData.getString(
                        testerData.getColumnIndex("failure_ratio")), 1);

                // A download result is shown only when file_size exceeds 30000 and dl_speed is not
                // the "-1" sentinel. For example, file_size 50000 with dl_speed "8420.7" parses
                // and truncates to 8420, which is passed to SpeedFormatter.format and stored in
                // downloadSpeed.
                int fileSizeRX = testerData.getInt(testerData.getColumnIndex(
                        "file_size"));
                String downloadSpeedStr = testerData.getString(testerData.getColumnIndex(
                                "dl_speed"));

                if(fileSizeRX > 30000 && !downloadSpeedStr.equals("-1")){
                    SpeedFormatter.FormattedSpeed result = SpeedFormatter.format((int) NumberParser.parseFloat(downloadSpeedStr, 0));
                    ((TextView) findViewById(R.id.download_circle_val)).setText(result.value);
                    ((TextView) findViewById(R.id.download_circle_unit)).setText(result.unit.label);
                    downloadSpeed = (int) NumberParser.parseFloat(downloadSpeedStr, 0);
                } else {
                    ((TextView) findViewById(R.id.download_circle_val)).setText(MainActivity.resources.getString(R.string.n_a));
                    // A zero download fails the speed test of every rung in all three ladders,
                    // since the lowest rungs need more than 15 or 75. The test then shows no stars
                    // at all.
                    downloadSpeed = 0;
                }


                int fileSizeTX = testerData.getInt(testerData.getColumnIndex(
                        "upload_file_size"));
                String uploadSpeedStr = testerData.getString(testerData.getColumnIndex(
                        "ul_speed"));
                // Same rule as download, with a 20000 upload_file_size threshold. A zero upload
                // also fails every rung, because the lowest rungs need an upload above 2 or 10.
                if(fileSizeTX > 20000 && !uploadSpeedStr.equals("-1")){
                    SpeedFormatter.FormattedSpeed result = SpeedFormatter.format((int) NumberParser.parseFloat(uploadSpeedStr, 0));
                    ((TextView) findViewById(R.id.upload_circle_val)).setText(result.value);
                    ((TextView) findViewById(R.id.upload_circle_unit)).setText(result.unit.label);
                    uploadSpeed = (int) NumberParser.parseFloat(uploadSpeedStr, 0);
                } else {
                    ((TextView) findViewById(R.id.upload_circle_val)).setText(MainActivity.resources.getString(R.string.n_a));
                    // Zero here, like a zero download, guarantees all three ratings end at 0.
                    uploadSpeed = 0;
                }

                // ping_time_icmp is preferred, and a negative value falls back to the ping_time
                // column. Both are read with Long.parseLong, so a null or non-numeric value throws
                // out of onCreate after the finally block closes the cursor.
                pingTime = Long.parseLong(testerData.getString(
                        testerData.getColumnIndex("ping_time_icmp")));
                if (pingTime < 0)
                    pingTime = Long.parseLong(testerData.getString(testerData.getColumnIndex("ping_time")));

                ((TextView) findViewById(R.id.latency_circle_val)).setText(pingTime+"");

                // Wi-Fi rows show the SSID column and cellular rows show network_name, inserted
                // into the headline below.
                String networkName = (isWifi)
                        ? testerData.getString(
                        testerData.getColumnIndex("SSID"))
                        : testerData.getString(
                        testerData.getColumnIndex("network_name"));

                long timeStamp = Long.parseLong(testerData.getString(
                        testerData.getColumnIndex("timestamp")));

                // The speedtestdetail_result_string resource takes the network name first and the
                // formatted timestamp second. The filled string goes through Html.fromHtml, so any
                // markup in the resource is rendered.
                Spanned resultText = Html.fromHtml(String.format(context.getResources().getString(
                        R.string.speedtestdetail_result_string), networkName, TimestampFormatter.format(timeStamp)));
                ((TextView) findViewById(R.id.result_text)).setText(resultText);

                // Each rating starts at 0 and takes the first rung of its ladder whose four
                // conditions all hold, or stays 0. Example: failureRatio 0.7, ping 300, download
                // 2000, upload 150 gives dRating 4, because ping 300 fails the under-250 rung but
                // passes under 500.
                int dRating = 0;
                // With the same numbers, uRating is 3: the 5 rung needs a ratio over 0.8, the 4
                // rung needs a download over 5000, and the 3 rung (over 0.3, under 1000, over
                // 1000, over 100) passes.
                int uRating = 0;
                // With the same numbers, lRating is 0: 0.7 is not above 0.7 for rung 3, ping 300
                // is not under 150 for rung 2, and not under 300 for rung 1.
                int lRating = 0;

                //--01. Download star
                if(failureRatio > 0.60 && pingTime < 250 && downloadSpeed > 5000 && uploadSpeed > 500)
                    dRating = 5;
                else if(failureRatio > 0.60 && pingTime < 500 && downloadSpeed > 1000 && uploadSpeed > 100)
                    dRating = 4;
                else if(failureRatio > 0.30 && pingTime < 1000 && downloadSpeed > 500 && uploadSpeed > 50)
                    dRating = 3;
                else if(failureRatio > (float)0.00 && pingTime < 1500 && downloadSpeed > 100 && uploadSpeed > 10)
                    dRating = 2;
                else if(failureRatio > (float)0.00 && pingTime > -1 && downloadSpeed > 15 && uploadSpeed > 2)
                    dRating = 1;

                //--02. Upload star
                if(failureRatio > 0.80 && pingTime < 250 && downloadSpeed > 10000 && uploadSpeed > 100)
                    uRating = 5;
                else if(failureRatio > 0.60 && pingTime < 500 && downloadSpeed > 5000 && uploadSpeed > 100)
                    uRating = 4;
                else if(failureRatio > 0.30 && pingTime < 1000 && downloadSpeed > 1000 && uploadSpeed > 100)
                    uRating = 3;
                else if(failureRatio > (float)0.00 && pingTime < 1500 && downloadSpeed > 200 && uploadSpeed > 20)
                    uRating = 2;
                else if(failureRatio > (float)0.00 && pingTime > -1 && downloadSpeed > 75 && uploadSpeed > 10)
                    uRating = 1;

                //--03. Latency star
                if(failureRatio > 0.90 && pingTime < 20 && downloadSpeed > 10000 && uploadSpeed > 5000)
                    lRating = 5;
                else if(failureRatio > 0.80 && pingTime < 40 && downloadSpeed > 5000 && uploadSpeed > 1000)
                    lRating = 4;
                else if(failureRatio > 0.70 && pingTime < 80 && downloadSpeed > 1000 && uploadSpeed > 100)
                    lRating = 3;
                else if(failureRatio > (float)0.50 && pingTime < 150 && downloadSpeed > 200 && uploadSpeed > 20)
                    lRating = 2;
                else if(failureRatio > (float)0.00 && pingTime < 300 && downloadSpeed > 75 && uploadSpeed > 10)
                    lRating = 1;

                // Star n of a metric gets the on image when its rating is at least n, so a rating
                // of 3 sets stars 1–3 on and stars 4–5 off.
                setStar((dRating > 0), dStar1);
                setStar((dRating > 1), dStar2);
                setStar((dRating > 2), dStar3);
                setStar((dRating > 3), dStar4);
                setStar((dRating > 4), dStar5);

                setStar((uRating > 0), uStar1);
                setStar((uRating > 1), uStar2);
                setStar((uRating > 2), uStar3);
                setStar((uRating > 3), uStar4);
                setStar((uRating > 4), uStar5);

                setStar((lRating > 0), lStar1);
                setStar((lRating > 1), lStar2);
                setStar((lRating > 2), lStar3);
                setStar((lRating > 3), lStar4);
                setStar((lRating > 4), lStar5);


                /*------ ICON + TEXT ------*/
                try {
                    // Coordinates are stored as text and scaled to integer millionths of a degree;
                    // "12.5" becomes 12500000. Only NullPointerException is caught, which covers a
                    // null column because Double.parseDouble(null) throws it; a non-numeric string
                    // throws NumberFormatException instead.
                    loc = new GpsFixStore.GeoPoint(
                            (int) (1E6 * Double.parseDouble(testerData.getString(
                                    testerData.getColumnIndex("my_lat")))),
                            (int) (1E6 * Double.parseDouble(testerData.getString(
                                    testerData.getColumnIndex("my_lon"))))
                    );
                } catch (NullPointerException e) {}

                // Collects the detail text as HTML. Each entry is a boldLabel prefix, its value
                // and a "<br/>" separator, and the whole string is rendered with Html.fromHtml at
                // the end.
                StringBuffer sb = new StringBuffer();

                sb.append(boldLabel("Time"));
                sb.append(
                        TimestampFormatter.format(Long.parseLong(testerData.getString(testerData.getColumnIndex("timestamp")))));
                sb.append("<br/>");

                Drawable drawable;
                if (isWifi) {
                    drawable = MainActivity.resources.getDrawable(R.drawable.wifi_active_4);

                    sb.append(boldLabel("BSSID"));
                    sb.append(
                            testerData.getString(testerData.getColumnIndex("BSSID")));
                    sb.append("<br/>");

                    sb.append(boldLabel("Keys"));
                    // An empty capabilities string is shown as "none"; any other value is shown as
                    // stored.
                    sb.append(testerData.getString(testerData.getColumnIndex("capabilities")).equals("")
                            ? "none" : testerData.getString(testerData.getColumnIndex("capabilities")));
                    sb.append("<br/>");

                    sb.append(boldLabel(
                            MainActivity.resources.getString(R.string.mac_address)));
                    sb.append(
                            testerData.getString(testerData.getColumnIndex("mac_address")));
                    sb.append("<br/>");

                    sb.append(boldLabel(
                            MainActivity.resources.getString(R.string.ip_address)));
                    // The last Wi-Fi entry, so no "<br/>" follows it.
                    sb.append(MarkerData.formatIpAddress(
                            testerData.getString(testerData.getColumnIndex("ip_address"))));

                } else {
                    drawable = MainActivity.resources.getDrawable(R.drawable.tower_mauve);

                    // The background cell lookup needs both CID and LAC as ints. If either fails
                    // to parse, the lookup is skipped and the text block is still built from the
                    // same columns.
                    try {
                        int cid = Integer.parseInt(testerData.getString(testerData.getColumnIndex("CID")));
                        int lac = Integer.parseInt(testerData.getString(testerData.getColumnIndex("LAC")));
                        String networkId = testerData.getString(testerData.getColumnIndex("network_id"));
                        new CellLocationTask(cid, lac, networkId).execute();
                    } catch (NumberFormatException e) {
                        String message = "This is not an int";
                    }


                    // The stored network_type text is followed by " - " and a generation label for
                    // the numeric code. For example, code 2 yields "<type> - 2.75G", and a code
                    // with no case, such as 20, is appended as the number itself.
                    sb.append(boldLabel(MainActivity.resources.getString(R.string.type)));
                    sb.append(
                            testerData.getString(testerData.getColumnIndex("network_type")));
                    int networkTypeInt = NumberParser.parseInt(
                            testerData.getString(testerData.getColumnIndex("network_type_int")));

                    sb.append(" - ");
                    switch (networkTypeInt) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT://7
                            sb.append("2.5G");
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA://4
                            sb.append("2.5G");
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE://2
                            sb.append("2.75G");
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0://5
                            sb.append("3G");
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A://6
                            sb.append("3.75G");
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS://1
                            sb.append("2.5G");
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS://3
                            sb.append("3G");
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA://8
                            sb.append("3.5G");
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            sb.append("3.5G");
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA://9
                            sb.append("3.5G");
                            break;
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN://0
                            sb.append("?");
                            break;
                        case 11: // NETWORK_TYPE_IDEN
                            sb.append("2G");
                            break;
                        case 12:
                            sb.append("3.75G");
                            break;
                        case 13:
                            sb.append("4G");
                            break;
                        case 14:
                            sb.append("3.75G");
                            break;
                        case 15:
                            sb.append("3.75G");
                            break;
                        default:
                            sb.append(networkTypeInt);
                    }

                    sb.append("<br/>");
                    sb.append(boldLabel(MainActivity.resources.getString(R.string.strength)));
                    // Shown as the stored asu value and then as Cell.asuToDbm of it, with the unit
                    // strings from resources between them, e.g. "<n><asu>, <m><dbm>".
                    int signalStrength = NumberParser.parseInt(
                            testerData.getString(testerData.getColumnIndex("signal_strength")));

                    sb.append(signalStrength);
                    sb.append(MainActivity.resources.getString(R.string.asu) + ", ");
                    sb.append(Cell.asuToDbm(signalStrength));
                    sb.append(MainActivity.resources.getString(R.string.dbm));
                    sb.append("<br/>");

                    String networkTypeCdmaOrGsm;
                    // Classifies the same numeric code as GSM, CDMA or NONE. This only decides
                    // which labels the closing entries use.
                    switch (networkTypeInt) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT://7
                            networkTypeCdmaOrGsm = "CDMA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA://4
                            networkTypeCdmaOrGsm = "CDMA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE://2
                            networkTypeCdmaOrGsm = "GSM";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0://5
                            networkTypeCdmaOrGsm = "CDMA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A://6
                            networkTypeCdmaOrGsm = "CDMA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS://1
                            networkTypeCdmaOrGsm = "GSM";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS://3
                            networkTypeCdmaOrGsm = "GSM";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA://8
                            networkTypeCdmaOrGsm = "GSM";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA://10
                            networkTypeCdmaOrGsm = "GSM";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA://9
                            networkTypeCdmaOrGsm = "GSM";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN://0
                            networkTypeCdmaOrGsm = "NONE";
                            break;
                        case 11: // NETWORK_TYPE_IDEN
                            networkTypeCdmaOrGsm = "GSM";
                            break;
                        case 12:
                            networkTypeCdmaOrGsm = "CDMA";
                            break;
                        case 13:
                            networkTypeCdmaOrGsm = "GSM";
                            break;
                        case 14:
                            networkTypeCdmaOrGsm = "CDMA";
                            break;
                        case 15:
                            networkTypeCdmaOrGsm = "GSM";
                            break;
                        default:
                            networkTypeCdmaOrGsm = "NONE";
                    }

                    // GSM-family rows show CID (formatted by Cell.formatCid) and LAC. Every other
                    // row, including NONE, shows the CID, LAC and psc columns under the CDMA SSID,
                    // SID and NID labels.
                    if (networkTypeCdmaOrGsm.equalsIgnoreCase("GSM")) {
                        sb.append(boldLabel("CID"));
                        sb.append(Cell.formatCid(
                                NumberParser.parseInt(testerData.getString(testerData.getColumnIndex("CID")))));

                        sb.append("<br/>");

                        sb.append(boldLabel("LAC"));
                        sb.append(testerData.getString(testerData.getColumnIndex("LAC")));
                    } else {
                        sb.append(boldLabel("CDMA SSID"));
                        sb.append(Cell.formatCid(
                                NumberParser.parseInt(testerData.getString(testerData.getColumnIndex("CID")))));

                        sb.append("<br/>");

                        sb.append(boldLabel("CDMA SID"));
                        sb.append(testerData.getString(testerData.getColumnIndex("LAC")));

                        sb.append("<br/>");

                        sb.append(boldLabel("CDMA NID"));
                        sb.append(testerData.getString(testerData.getColumnIndex("psc")));
                    }
                }

                ((ImageView) findViewById(R.id.w_or_cell_icon)).setImageDrawable(drawable);
                ((TextView) findViewById(R.id.testertext)).setText(Html.fromHtml(sb.toString()));

            } } finally {
                // Runs whether the row was found, missing, or parsing threw, so the cursor and the
                // shared database are released on every path that got a cursor.
                testerData.close();
                Tab_SpeedTest.speedTestDb.close();
            }

            // A non-zero stored latitude is used directly. A zero latitude falls back to
            // LocationStore.lastLocation, then to 0,0. For cellular rows the CellLocationTask may
            // also call showMap, so the map can be requested twice.
            if (loc != null) {
                showMap((loc.latitudeE6 != 0)
                        ? new LatLng(loc.getLatitude(), loc.getLongitude())
                        : (LocationStore.lastLocation != null)
                        ? new LatLng(LocationStore.lastLocation.getLatitude(), LocationStore.lastLocation.getLongitude())
                        : new LatLng(0,0)
                );
            }
        } else {
            // A null cursor shows nothing from the row, but the database opened above is still
            // closed.
            Tab_SpeedTest.speedTestDb.close();
        }

        final Button shareButton = (Button) findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Built on each click so one code path serves both the immediate share and the
                // share deferred until permission is granted.
                shareRunnable = new Runnable() {
                    @Override
                    public void run() {
                        //-Temporary add the app icon and brand name
                        TextView poweredByText = (TextView) findViewById(R.id.powered_by);
                        TextView osNameText = (TextView) findViewById(R.id.os_name);

                        // The branding views are made visible only for the capture so they appear
                        // in the screenshot; they are hidden again after the share attempt,
                        // whether it succeeded or failed.
                        poweredByText.setVisibility(View.VISIBLE);
                        osNameText.setVisibility(View.VISIBLE);

                        Spanned osNameStyled = Html.fromHtml(String.format(
                                context.getResources().getString(R.string.os_name_styled)));

                        osNameText.setText(osNameStyled);

                        // The share button is hidden so it does not appear in the captured image,
                        // then shown again once the file is written.
                        shareButton.setVisibility(View.INVISIBLE);
                        File file = null;
                        try {
                            // Without a row id nothing is captured or shared, but the views below
                            // are still restored.
                            if (rowId != null) {
                                shareButton.setVisibility(View.INVISIBLE);
                                file = saveScreenshot();
                                shareButton.setVisibility(View.VISIBLE);
                                // Long.parseLong throws for a non-numeric rowId. That, or any
                                // failure from saveScreenshot or ShareHelper, lands in the catch
                                // and shows a toast.
                                shareHelper = new ShareHelper(Long.parseLong(rowId), file);
                                shareHelper.share(context, file, "speedtestdetail", "share_speedtestdetail");
                            }
                        } catch (Exception e) {
                            Toast.makeText(context, "Sorry, an error occurred.", Toast.LENGTH_LONG).show();
                        }

                        //-Restore the temporary add of app name and icon.
                        poweredByText.setVisibility(View.INVISIBLE);
                        osNameText.setVisibility(View.INVISIBLE);
                        shareButton.setVisibility(View.VISIBLE);
                    }
                };

                // Above SDK 22 the write permission is checked at runtime. If it is missing, the
                // request is made with code 5 and the share waits for onRequestPermissionsResult;
                // otherwise it runs at once on this thread.
                if (Build.VERSION.SDK_INT > 22 && context.checkSelfPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 5);
                } else {
                    shareRunnable.run();
                }
            }
        });
    }

    /**
     * Builds a static map URL centred on fix's two coordinate fields at zoom 16 with scale=2.
     * Width is the screen width in pixels and height is half the speedtestdetail_map_height
     * dimension, so a 1080 px screen and a 400 px dimension give size=1080x200.
     */
    private void showMap(LatLng fix) {
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int heightPixels = (int) getResources().getDimension(R.dimen.speedtestdetail_map_height) / 2;

        final String url = "http://maps.google.com/maps/api/staticmap?center=" + fix.b + "," + fix.c +
                "&zoom=16&size="+ widthPixels + "x" + heightPixels + "&scale=2&sensor=true";

        x request = picasso.a(url);
        request.b = true;
        // The map view and location icon stay hidden unless the callback's a() runs; b() leaves
        // them hidden.
        request.a(mapView, new com.d.a.e() {
            @Override
            public void b() {

            }

            @Override
            public void a() {
                mapView.setVisibility(View.VISIBLE);

                View locationIcon = findViewById(R.id.location_icon);
                locationIcon.setVisibility(View.VISIBLE);

                j animator = j.a(locationIcon, "alpha", 0f, .8f);
                animator.b(1000);
                animator.a();
            }
        });
    }


    /*------ HTML utilities for cell info ------*/

    private static String boldLabel(String label) {
        // Trims the label, removes one trailing colon, and returns it in bold followed by ": ".
        // Both "Type:" and "Type" give "<b>Type</b>: ". An empty or all-space label makes
        // substring(-1) throw StringIndexOutOfBoundsException.
        String labelTrimmed = label.trim();
        final String spliter = ": ";
        if (labelTrimmed.substring(labelTrimmed.length() - 1).equals(":")) {
            labelTrimmed = labelTrimmed.substring(0, labelTrimmed.length() - 1);
        } return "<b>" + labelTrimmed + "</b>" + spliter;
    }

    private static void setStar(boolean on, ImageView starView) {
        // star_alpha is used for the on state and ic_action_star for the off state.
        starView.setImageResource(on ? R.drawable.star_alpha : R.drawable.ic_action_star);
    }


    /**
     * Resolves a cell's position off the UI thread. doInBackground stores it in location, and
     * onPostExecute, on the UI thread, turns it into a LatLng for showMap. As an inner class it
     * reaches showMap and the views through the enclosing activity.
     */
    private final class CellLocationTask extends AsyncTask {
        int lac, cid;
        GpsFixStore.GeoPoint location = null;
        boolean hasCellIds = false;
        String networkId;
        MarkerData cellInfo;

        /**
         * Takes cid before lac, while GpsFixStore.lookupCell below receives lac before cid. Keep
         * that order in mind when changing either call.
         */
        CellLocationTask(int cid, int lac, String networkId) {
            this.lac = lac;
            this.cid = cid;
            hasCellIds = true;
            this.networkId = networkId;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            if (!hasCellIds) {
                location = CellLocator.locate(cellInfo);
            } else {
                location = GpsFixStore.lookupCell(lac, cid, networkId);
            }

            // The result is passed through the location field, not the return value, so
            // onPostExecute ignores its argument.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            LatLng fix = null;

            // A null location shows no map. A zero latitude falls back to
            // LocationStore.lastLocation; when that is null too, the method returns before
            // showMap, so no map is requested.
            if (location != null) {
                if (location.latitudeE6 != 0) {
                    fix = new LatLng(location.getLatitude(), location.getLongitude());
                } else if (location.latitudeE6 == 0 && LocationStore.lastLocation != null) {
                    fix = new LatLng(
                            LocationStore.lastLocation.getLatitude(), LocationStore.lastLocation.getLongitude());
                } else {
                    fix = new LatLng(0, 0);
                    return;
                } showMap(fix);
            }
        }
    }


    private File saveScreenshot() {
        // Captures the activity's content view, not the whole window, at its current laid-out
        // width and height.
        View content = getWindow().getDecorView().findViewById(android.R.id.content);
        Bitmap bitmap = Bitmap.createBitmap(
                content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // The white fill goes down before the view is drawn, so transparent areas come out white
        // in the JPEG.
        canvas.drawColor(Color.WHITE);
        content.draw(canvas);

        // Every share writes the same NetMeter/NetMeter_SpeedTest.jpg under external storage,
        // replacing the previous image. If the folder cannot be created, opening the stream fails
        // and is rethrown below.
        final String folderPath = Environment.getExternalStorageDirectory() + "/NetMeter";
        File directory = new File(folderPath);
        directory.mkdirs();
        File file = new File(folderPath, "NetMeter_SpeedTest.jpg");

        // Write errors are rethrown, so the File is returned only when the write succeeded.
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // JPEG quality on the 0–100 scale that Bitmap.compress takes.
            int quality = 70;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            if (outputStream != null) try { outputStream.close(); } catch (Exception ce) {}
            throw new RuntimeException(e);
        }

        return file;
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up starts MapviewGoogleActivity on the speed tab in list mode instead of
                // finishing this activity.
                Intent intent = new Intent(context, MapviewGoogleActivity.class);
                intent.putExtra("showing", MapviewGoogleActivity.ShowingTab.SPEED);
                intent.putExtra("mode", MapviewGoogleActivity.ViewMode.LIST);
                context.startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs the pending share once if granted and clears it, so a repeated callback does not share again.
        if (requestCode == 5) {
            if (shareRunnable != null) {
                // Only the first result is checked, which matches the single permission requested.
                // A denial drops the pending share without any message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    shareRunnable.run();
                shareRunnable = null;
            }
        }
    }
}
