/*
 * Shows one stored speed-test record: onCreate reads the row_id extra, queries that row from the
 * shared speed-test database and fills the speed and latency readouts, a summary line and an HTML
 * detail block that differs for Wi-Fi and cellular records. In advanced mode the measurements also
 * become three 0–5 star ratings. Stored coordinates that parse drive a static map loaded through
 * Picasso, and for cellular records a background CellLocationTask looks up the cell and may reload
 * the map after onCreate returns. Views and measured values sit in static fields shared by every
 * instance of this activity.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.veltalix.raltatia.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.veltalix.raltatia.devicemode.DeviceModeUtil;
import com.veltalix.raltatia.library.cell.CellUtils;

import java.io.File;
import java.io.FileOutputStream;

public class SpeedTestHistoryDetailLayout extends android.support.v7.app.AppCompatActivity {

    /**
     * Set to the activity in onCreate; being static, it refers to the most recently created
     * instance, which the up-button handler uses to start the map screen.
     */
    static Context context;
    static ShareHelper shareHelper;
    /**
     * Taken from the launching intent's row_id extra; if that lookup fails the field keeps
     * whatever an earlier instance stored, or null on first use.
     */
    static String rowId;
    /**
     * True when the record's network_connection_type column is the string "1"; it picks the Wi-Fi
     * or the cellular branch for the network name, icon and detail lines.
     */
    boolean isWifi;

    /**
     * Looked up in every onCreate; rows A, B and C show the three ratings computed in advanced
     * mode.
     */
    private static ImageView ratingStarA1, ratingStarA2, ratingStarA3, ratingStarB1, ratingStarB2, ratingStarB3,
            ratingStarC1, ratingStarC2, ratingStarC3;
    /**
     * Only looked up in advanced mode, which is also the only mode in which onCreate colours any
     * star.
     */
    private static ImageView ratingStarA4, ratingStarA5, ratingStarB4, ratingStarB5, ratingStarC4, ratingStarC5;

    /**
     * Values of the record shown last; a speed is set to 0 when its column is marked unavailable,
     * so it then fails every rating threshold.
     */
    private static long latencyMs = 0, downloadSpeed = 0, uploadSpeed = 0;
    /**
     * Parsed from the failure_ratio column; the rating tiers treat larger values as better,
     * requiring it to exceed each tier's limit.
     */
    private static float successRatio = 0;

    private static final String LOG_TAG = SpeedTestHistoryDetailLayout.class.getSimpleName();
    /**
     * Picasso singleton used by showStaticMap to load the map image.
     */
    private Picasso requestQueue;

    /**
     * Target of both static-map loads, the one from the stored coordinates and the one from the
     * background cell lookup.
     */
    static ImageView mapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestQueue = Picasso.get();

        // Window.setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.osm_blue_alpha));
            getSupportActionBar().setElevation(0.0F);
        }

        DeviceFlags.apply(this);
        setContentView(R.layout.speed_test_history_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.speed);

        // Must be set before the database lookup below, which receives this context.
        context = this;

        mapView = (ImageView) findViewById(R.id.map_two);

        // Any failure here (no extras, no row_id key) is swallowed, so the query below may run
        // with a stale or null id.
        try {
            rowId = getIntent().getExtras().get("row_id").toString();
        } catch (Exception e) {

        }

        ratingStarA1 = (ImageView) findViewById(R.id.r21);
        ratingStarA2 = (ImageView) findViewById(R.id.r22);
        ratingStarA3 = (ImageView) findViewById(R.id.r23);
        ratingStarB1 = (ImageView) findViewById(R.id.r31);
        ratingStarB2 = (ImageView) findViewById(R.id.r32);
        ratingStarB3 = (ImageView) findViewById(R.id.r33);
        ratingStarC1 = (ImageView) findViewById(R.id.r41);
        ratingStarC2 = (ImageView) findViewById(R.id.r42);
        ratingStarC3 = (ImageView) findViewById(R.id.r43);


        // The fourth and fifth star views of each row are looked up only in advanced mode; in
        // other modes those static fields keep their earlier values.
        if (DeviceModeUtil.isAdvancedMode()) {
            ratingStarA4 = (ImageView) findViewById(R.id.r24);
            ratingStarA5 = (ImageView) findViewById(R.id.r25);
            ratingStarB4 = (ImageView) findViewById(R.id.r34);
            ratingStarB5 = (ImageView) findViewById(R.id.r35);
            ratingStarC4 = (ImageView) findViewById(R.id.r44);
            ratingStarC5 = (ImageView) findViewById(R.id.r45);
        }

        // The instance is kept in Tab_SpeedTest's static field and is closed again after the
        // cursor, but only when the query returned a cursor.
        Tab_SpeedTest.speedTestDatabase = SpeedTestDatabase.getInstance(context);
        Tab_SpeedTest.speedTestDatabase.open();

        Cursor c = Tab_SpeedTest.speedTestDatabase.queryTest(rowId);
        String networkString = "";

        // A null cursor skips all filling and the map; an empty cursor skips filling but still
        // closes the cursor and database.
        if (c != null) {

            // Stays null unless the stored latitude and longitude parse, and a null value means no
            // map from stored coordinates.
            CellLocator.GeoPoint cellLoc = null;

            LatLng cellLatLng = null;

            if (c.moveToFirst()) {

                isWifi = (c.getString(c.getColumnIndex("network_connection_type"))).equals("1");

                // Called before any read of Main.appResources in this method.
                Main.getAppResources(context);

                successRatio = Float.parseFloat(c.getString(c.getColumnIndex("failure_ratio")));

                String dl = c.getString(c.getColumnIndex("dl_speed"));

                // Download is shown only when more than 30000 was transferred and the value isn't
                // the "-1" marker; e.g. file_size 25000 shows N/A and sets the speed to 0. A
                // stored "1234.7" is truncated to 1234 for both display and rating.
                if (c.getInt(c.getColumnIndex("file_size")) > 30000 && !dl.equals("-1")) {
                    String[] dlStr = FormatUtil.formatSpeed((int) Float.parseFloat(dl), true);
                    TextView t = (TextView) findViewById(R.id.download_circle_val);
                    t.setText(dlStr[0]);
                    TextView t2 = (TextView) findViewById(R.id.download_circle_unit);
                    t2.setText(dlStr[1]);

                    downloadSpeed = (int) Float.parseFloat(dl);
                }
                else {
                    TextView t = (TextView) findViewById(R.id.download_circle_val);
                    t.setText(Main.appResources.getString(R.string.n_a));
                    downloadSpeed = (int) 0;
                }

                String ul = c.getString(c.getColumnIndex("ul_speed"));

                // Same rule as the download, with a 20000 size threshold for the upload.
                if (c.getInt(c.getColumnIndex("upload_file_size")) > 20000 && !ul.equals("-1")) {
                    String[] ulStr = FormatUtil.formatSpeed((int) Float.parseFloat(ul), true);
                    TextView t = (TextView) findViewById(R.id.upload_circle_val);
                    t.setText(ulStr[0]);
                    TextView t2 = (TextView) findViewById(R.id.upload_circle_unit);
                    t2.setText(ulStr[1]);

                    uploadSpeed = (int) Float.parseFloat(ul);
                }
                else {
                    TextView t = (TextView) findViewById(R.id.upload_circle_val);
                    t.setText(Main.appResources.getString(R.string.n_a));
                    uploadSpeed = (int) 0;
                }

                // The ICMP ping time is preferred; a negative value falls back to the ping_time
                // column, e.g. ping_time_icmp "-1" and ping_time "85" give 85.
                latencyMs = Long.parseLong(c.getString(c.getColumnIndex("ping_time_icmp")));

                if (latencyMs < 0) {
                    latencyMs = Long.parseLong(c.getString(c.getColumnIndex("ping_time")));
                }

                TextView latenText = (TextView) findViewById(R.id.latency_circle_val);
                latenText.setText(latencyMs + "");

                // Wi-Fi records are named by SSID, cellular ones by the network_name column.
                networkString = isWifi ? c.getString(c.getColumnIndex("SSID")) : c
                        .getString(c.getColumnIndex("network_name"));

                // Fills the resource format string with the network name and the formatted
                // timestamp, then renders it as HTML.
                Spanned speedTestText = Html.fromHtml(String.format(
                        context.getResources().getString(R.string.speedtestdetail_result_string),
                        networkString,
                        TimeFormat.format(Long.parseLong(c.getString(c.getColumnIndex("timestamp"))))));

                TextView resultText = (TextView) findViewById(R.id.result_text);
                resultText.setText(speedTestText);


                new StringBuilder().append("success_ratio ").append(successRatio);
                new StringBuilder().append("ul ").append(uploadSpeed);
                new StringBuilder().append("dl ").append(downloadSpeed);
                new StringBuilder().append("la ").append(latencyMs);

                if (DeviceModeUtil.isAdvancedMode()) {
                    // Three star ratings, each from 0 to 5, with increasingly strict thresholds
                    int ratingA = 0;
                    int ratingB = 0;
                    int ratingC = 0;

                    // In each ladder the first matching tier wins. Worked example with ratio 0.7,
                    // latency 300, download 2000, upload 150: A fails its top tier on latency (300
                    // is not below 250) and meets the next, giving 4; B fails on ratio 0.8 and
                    // download 5000, then meets its third tier, giving 3; C fails every tier,
                    // since 0.7 is not above 0.7 and 300 is neither below 150 nor below 300,
                    // giving 0. The lowest tier of A and B accepts any latency of zero or more.
                    if (successRatio > 0.6 && latencyMs < 250 && downloadSpeed > 5000 && uploadSpeed > 500) ratingA = 5;
                    else if (successRatio > 0.6 && latencyMs < 500 && downloadSpeed > 1000 && uploadSpeed > 100) ratingA = 4;
                    else if (successRatio > 0.3 && latencyMs < 1000 && downloadSpeed > 500 && uploadSpeed > 50) ratingA = 3;
                    else if (successRatio > 0 && latencyMs < 1500 && downloadSpeed > 100 && uploadSpeed > 10) ratingA = 2;
                    else if (successRatio > 0 && latencyMs > -1 && downloadSpeed > 15 && uploadSpeed > 2) ratingA = 1;
                    else ratingA = 0;

                    if (successRatio > 0.8 && latencyMs < 250 && downloadSpeed > 10000 && uploadSpeed > 100) ratingB = 5;
                    else if (successRatio > 0.6 && latencyMs < 500 && downloadSpeed > 5000 && uploadSpeed > 100) ratingB = 4;
                    else if (successRatio > 0.3 && latencyMs < 1000 && downloadSpeed > 1000 && uploadSpeed > 100) ratingB = 3;
                    else if (successRatio > 0 && latencyMs < 1500 && downloadSpeed > 200 && uploadSpeed > 20) ratingB = 2;
                    else if (successRatio > 0 && latencyMs > -1 && downloadSpeed > 75 && uploadSpeed > 10) ratingB = 1;
                    else ratingB = 0;

                    if (successRatio > 0.9 && latencyMs < 20 && downloadSpeed > 10000 && uploadSpeed > 5000) ratingC = 5;
                    else if (successRatio > 0.8 && latencyMs < 40 && downloadSpeed > 5000 && uploadSpeed > 1000) ratingC = 4;
                    else if (successRatio > 0.7 && latencyMs < 80 && downloadSpeed > 1000 && uploadSpeed > 100) ratingC = 3;
                    else if (successRatio > 0.5 && latencyMs < 150 && downloadSpeed > 200 && uploadSpeed > 20) ratingC = 2;
                    else if (successRatio > 0 && latencyMs < 300 && downloadSpeed > 75 && uploadSpeed > 10) ratingC = 1;
                    else ratingC = 0;

                    // Star n of a row is filled when its rating is at least n; a rating of 3 fills
                    // stars one to three and leaves four and five empty.
                    setStarColour(ratingA > 0, ratingStarA1);
                    setStarColour(ratingA > 1, ratingStarA2);
                    setStarColour(ratingA > 2, ratingStarA3);
                    setStarColour(ratingA > 3, ratingStarA4);
                    setStarColour(ratingA > 4, ratingStarA5);

                    setStarColour(ratingB > 0, ratingStarB1);
                    setStarColour(ratingB > 1, ratingStarB2);
                    setStarColour(ratingB > 2, ratingStarB3);
                    setStarColour(ratingB > 3, ratingStarB4);
                    setStarColour(ratingB > 4, ratingStarB5);

                    setStarColour(ratingC > 0, ratingStarC1);
                    setStarColour(ratingC > 1, ratingStarC2);
                    setStarColour(ratingC > 2, ratingStarC3);
                    setStarColour(ratingC > 3, ratingStarC4);
                    setStarColour(ratingC > 4, ratingStarC5);
                }

                // Stored degrees are scaled to integer millionths, e.g. "52.5" becomes 52500000. A
                // null column makes Double.parseDouble throw NullPointerException, which leaves
                // cellLoc null and so suppresses the map.
                try {
                    cellLoc = new CellLocator.GeoPoint(
                            (int) (1e6 * Double.parseDouble(c.getString(c
                                    .getColumnIndex("my_lat")))),
                            (int) (1e6 * Double.parseDouble(c.getString(c
                                    .getColumnIndex("my_lon")))));

                } catch (NullPointerException e) {

                }

                // Collects an HTML fragment, with labels from boldLabel and lines separated by
                // <br/>, that Html.fromHtml turns into styled text at the end.
                StringBuffer moreInfoSB = new StringBuffer();

                moreInfoSB.append(boldLabel("Time"));
                moreInfoSB.append(
                        TimeFormat.format(Long.parseLong(c.getString(c.getColumnIndex("timestamp")))));

                moreInfoSB.append("<br/>");

                Drawable drawingIcon;

                // Wi-Fi details: BSSID, security capabilities (an empty value shows as "none"),
                // MAC address and the IP as formatted by WifiNetwork.formatIp.
                if (isWifi) {

                    drawingIcon = Main.appResources.getDrawable(R.drawable.wifi_active_4);

                    moreInfoSB.append(boldLabel("BSSID"));
                    moreInfoSB.append(c.getString(c.getColumnIndex("BSSID")));
                    moreInfoSB.append("<br/>");

                    moreInfoSB.append(boldLabel("Keys"));
                    moreInfoSB.append(c.getString(c.getColumnIndex("capabilities")).equals("") ? "none"
                            : c.getString(c.getColumnIndex("capabilities")));

                    moreInfoSB.append("<br/>");

                    moreInfoSB.append((boldLabel(Main.appResources.getString(R.string.mac_address))));
                    moreInfoSB.append(c.getString(c.getColumnIndex("mac_address")));
                    moreInfoSB.append("<br/>");

                    moreInfoSB.append(boldLabel(Main.appResources.getString(R.string.ip_address)));

                    moreInfoSB.append(WifiNetwork.formatIp(c.getString(c.getColumnIndex("ip_address"))));
                } else {
                    int cid, lac;
                    String networkId;
                    drawingIcon = Main.appResources.getDrawable(R.drawable.tower_mauve);

                    // If CID or LAC is null or not a valid integer, Integer.parseInt throws
                    // NumberFormatException and no cell lookup is started; the detail lines below
                    // are still added.
                    try {

                        cid = Integer.parseInt(c.getString(c.getColumnIndex("CID")));
                        lac = Integer.parseInt(c.getString(c.getColumnIndex("LAC")));
                        networkId = c.getString(c.getColumnIndex("network_id"));

                        CellLocationTask cellLocationTask;

                        // The task's onPostExecute runs on the main thread only after onCreate has
                        // returned, so any map it loads is requested after the one from the stored
                        // coordinates.
                        cellLocationTask = new CellLocationTask(cid, lac, networkId);

                        cellLocationTask.execute();
                    } catch (NumberFormatException e) {
                    }

                    moreInfoSB.append(boldLabel(Main.appResources.getString(R.string.type)));

                    moreInfoSB.append(c.getString(c.getColumnIndex("network_type")));

                    // An unparsable or missing type becomes 0, which is NETWORK_TYPE_UNKNOWN and
                    // therefore shows as "?".
                    int networkTypeInt = parseIntOrZero(c.getString(c.getColumnIndex("network_type_int")));
                    String prefix = " - ", genString = "?";

                    // Network generation for the stored TelephonyManager network type
                    switch (networkTypeInt) {
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            genString = "?";
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            genString = "2.5G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            genString = "2.75G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            genString = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            genString = "2.5G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            genString = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            genString = "3.75G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            genString = "2.5G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            genString = "3.5G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            genString = "3.5G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            genString = "3.5G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            genString = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            genString = "3.75G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            genString = "4G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            genString = "3.75G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            genString = "3.75G";
                            break;
                        // Codes not listed are shown as the raw number, e.g. 18 gives " - 18".
                        default:
                            genString = String.valueOf(networkTypeInt);
                            break;
                    }

                    moreInfoSB.append(prefix + genString);

                    moreInfoSB.append("<br/>");

                    moreInfoSB.append(boldLabel(Main.appResources.getString(R.string.strength)));

                    // The stored strength is treated as ASU and shown together with its dBm value
                    // from CellUtils.asuToDbm; unparsable input shows as 0 ASU.
                    int signalStrength = parseIntOrZero(c.getString(c.getColumnIndex("signal_strength")));

                    moreInfoSB.append(signalStrength);

                    moreInfoSB.append(Main.appResources.getString(R.string.asu) + ", ");
                    moreInfoSB.append(CellUtils.asuToDbm(signalStrength));
                    moreInfoSB.append(Main.appResources.getString(R.string.dbm));

                    moreInfoSB.append("<br/>");

                    // Stays "NONE" for unknown and unlisted types, which then take the non-GSM
                    // branch below.
                    String ntString = "NONE";

                    // Radio family (GSM or CDMA) for the stored network type
                    switch (networkTypeInt) {
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            ntString = "NONE";
                            break;
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            ntString = "CDMA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            ntString = "CDMA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            ntString = "GSM";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            ntString = "CDMA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            ntString = "CDMA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            ntString = "GSM";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            ntString = "GSM";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            ntString = "GSM";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            ntString = "GSM";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            ntString = "GSM";
                            break;
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            ntString = "GSM";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            ntString = "CDMA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            ntString = "CDMA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            ntString = "GSM";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            ntString = "GSM";
                            break;
                        default:
                            ntString = "NONE";
                            break;
                    }

                    // Only types mapped to GSM get CID and LAC labels; every other value,
                    // including NONE, labels the same CID and LAC columns as CDMA SSID and CDMA
                    // SID and adds the psc column as CDMA NID.
                    if (ntString.equalsIgnoreCase("GSM")) {
                        moreInfoSB.append(boldLabel("CID"));
                        // The CID goes through parseIntOrZero, so an unparsable value is formatted
                        // as 0, while the LAC is shown as stored text.
                        moreInfoSB.append(CellUtils.formatCellId(parseIntOrZero(c.getString(c.getColumnIndex("CID")))));
                        moreInfoSB.append("<br/>");
                        moreInfoSB.append(boldLabel("LAC"));
                        moreInfoSB.append(c.getString(c.getColumnIndex("LAC")));
                    } else {
                        moreInfoSB.append(boldLabel("CDMA SSID"));
                        moreInfoSB.append(CellUtils.formatCellId(parseIntOrZero(c.getString(c.getColumnIndex("CID")))));
                        moreInfoSB.append("<br/>");
                        moreInfoSB.append(boldLabel("CDMA SID"));
                        moreInfoSB.append(c.getString(c.getColumnIndex("LAC")));
                        moreInfoSB.append("<br/>");
                        moreInfoSB.append(boldLabel("CDMA NID"));
                        moreInfoSB.append(c.getString(c.getColumnIndex("psc")));
                    }
                }

                // The icon was chosen in the Wi-Fi or cellular branch above.
                ImageView cellIcon = (ImageView) findViewById(R.id.w_or_cell_icon);
                cellIcon.setImageDrawable(drawingIcon);

                // The single-argument Html.fromHtml is deprecated on newer APIs, hence the
                // suppression.
                @SuppressWarnings("deprecation")
                Spanned spanText = android.text.Html.fromHtml(moreInfoSB.toString());

                TextView testerText = (TextView) findViewById(R.id.testertext);
                testerText.setText(spanText);
            }

            // The map step below needs only cellLoc, so the cursor and database can be closed
            // first.
            c.close();
            Tab_SpeedTest.speedTestDatabase.close();

            if (cellLoc != null) {
                // A zero latitude is taken as no fix: the device's last known location is used,
                // else (0,0), which is still shown. Longitude isn't checked.
                if (cellLoc.latitudeE6 != 0) {
                    cellLatLng = new LatLng(cellLoc.getLatitude(), cellLoc.getLongitude());
                } else {
                    if (LocationHelper.lastLocation != null) {
                        cellLatLng = new LatLng(LocationHelper.lastLocation.getLatitude(),
                                LocationHelper.lastLocation.getLongitude());
                    } else {
                        cellLatLng = new LatLng(0, 0);
                    }
                }
            }

            if (cellLoc != null) {
                showStaticMap(cellLatLng);
            }
        }

        // The listener gets this activity and the button; the button is wired whether or not a
        // record was found.
        Button shareButton = (Button) findViewById(R.id.share_button);
        shareButton.setOnClickListener(new sharebutn(this, shareButton));

    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-range text, e.g. "abc" and "2147483648"
     * both give 0; every exception is caught.
     */
    private static int parseIntOrZero(String value) {
        int ret = 0;

        try {
            ret = Integer.parseInt(value);
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Builds a Google Static Maps URL centred on the point at zoom 16, as wide as the screen in
     * pixels and half the map dimension high, with scale=2 doubling the image's pixel density.
     * E.g. width 1080 and a 401.5px dimension: the cast gives 401, halved to 200, so
     * size=1080x200.
     */
    private void showStaticMap(LatLng locy) {

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int mapHeight = (int) getResources().getDimension(R.dimen.speedtestdetail_map_height) / 2;


        String imageUrl = "https://maps.google.com/maps/api/staticmap?center=" + locy.latitude + ","
                + locy.longitude + "&zoom=16&size=" +
                screenWidth + "x" + mapHeight + "&scale=2&sensor=true";

        RequestCreator imageRequest = requestQueue.load(imageUrl);
        // Skips Picasso's memory cache for both lookup and storage of this image.
        imageRequest.memoryPolicy(MemoryPolicy.NO_CACHE);
        imageRequest.into(mapView, new StaticMapCallback(this));
    }

    /**
     * Trims the label, drops one trailing colon, bolds it and adds ": ", e.g. "Strength:" becomes
     * "<b>Strength</b>: " and "a::" becomes "<b>a:</b>: ". The trimmed label must be non-empty,
     * otherwise substring throws.
     */
    private static String boldLabel(String s) {
        String trimmed = s.trim();
        String strippedString = trimmed.substring(trimmed.length() - 1).equals(":") ? trimmed
                .substring(0, trimmed.length() - 1) : trimmed;

        StringBuilder sb = new StringBuilder();

        sb.append("<b>").append(strippedString).append("</b>").append(": ");

        return sb.toString();

    }

    /**
     * Resolves a cell's location off the main thread and, on success, reloads the static map with
     * it; the result passes from doInBackground to onPostExecute through the cellLocation field
     * rather than the return value.
     */
    private final class CellLocationTask extends AsyncTask<Object, Object, Object> {
        CellLocator.GeoPoint cellLocation = null;
        boolean useCellId = false;
        int lac, cid;
        String networkId;
        WifiNetwork scanInfo;

        /**
         * The only constructor sets useCellId, so the lookup goes through CellLocator.locate with
         * LAC, CID and network id.
         */
        @Override
        protected final Object doInBackground(Object... params) {

            if (!useCellId)
                cellLocation = WifiLocator.locate(scanInfo);
            else
                cellLocation = CellLocator.locate(lac, cid, networkId);
            return null;
        }

        /**
         * A null result leaves the map as it is. A zero latitude falls back to the device's last
         * known location, and if there is none it returns without showing a map, unlike onCreate,
         * which shows (0,0).
         */
        @Override
        protected final void onPostExecute(Object o) {

            LatLng cellLatLng = null;

            if (cellLocation != null) {

                if (cellLocation.latitudeE6 != 0)
                    cellLatLng = new LatLng(
                            cellLocation.getLatitude(), cellLocation.getLongitude());
                else {

                    if (cellLocation.latitudeE6 == 0 && LocationHelper.lastLocation != null) {

                        cellLatLng = new LatLng(
                                LocationHelper.lastLocation.getLatitude(),
                                LocationHelper.lastLocation.getLongitude());
                    } else {

                        cellLatLng = new LatLng(
                                0,
                                0);
                        return;
                    }

                }

                showStaticMap(cellLatLng);
            }
        }

        /**
         * The argument named toponly is stored as the network id passed to CellLocator.locate.
         */
        CellLocationTask(int cid, int lac, String toponly) {
            this.lac = lac;
            this.cid = cid;
            useCellId = true;
            networkId = toponly;
        }

    }

    /**
     * Draws the content view onto a white-filled ARGB bitmap, so transparent areas come out white,
     * then saves it as JPEG at quality 70 in a NetProbe folder on external storage, overwriting
     * the same file each time. The view must be laid out, since a zero width or height makes
     * createBitmap throw. Write errors are swallowed and the File is returned anyway, so it may be
     * missing or incomplete.
     */
    final File captureScreenshot() {
        View screenView = getWindow().getDecorView().findViewById(android.R.id.content);


        Bitmap bmp = Bitmap.createBitmap(screenView.getWidth(), screenView.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        screenView.draw(canvas);

        File folder = new File(Environment.getExternalStorageDirectory() + "/NetProbe");
        folder.mkdirs();

        File imageFile = new File(folder, "NetProbe_SpeedTest.jpg");

        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(imageFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
            outStream.flush();

        } catch (Exception e) {
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {
                }
            }
        }

        return imageFile;

    }

    /**
     * Filled stars use star_alpha in advanced mode and star otherwise; empty stars use
     * ic_action_star in both modes.
     */
    private static void setStarColour(boolean fillStar, ImageView imageView) {
        int rating = fillStar ? R.drawable.star : R.drawable.ic_action_star;
        if (DeviceModeUtil.isAdvancedMode())
            imageView.setImageResource(fillStar ? R.drawable.star_alpha : R.drawable.ic_action_star);
        else imageView.setImageResource(rating);
    }

    /**
     * The home/up item starts Mapview_Google with the showing and mode extras instead of finishing
     * this activity; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent mapIntent = new Intent(context, Mapview_Google.class);
                mapIntent.putExtra("showing", "s");
                mapIntent.putExtra("mode", "l");
                context.startActivity(mapIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

}
