/*
 * Shows one stored tower-history record. Under a lock on Main.dataStore it opens the database and
 * queries the row chosen by TowerHistoryDetail.rowId. If a row exists, it fills a name label, an
 * HTML detail text and a map with a tower marker at the cell's position. The database is closed
 * while the lock is still held; then the map is centred on the user's recorded position and a user
 * marker is added. Coordinates are stored as text and scaled to integer microdegrees for MapPoint.
 */
package com.veltalix.raltatia.library;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.raltatia.datacollection.utils.NetworkTypeUtils;
import com.veltalix.raltatia.R;
import com.veltalix.raltatia.library.cell.CellUtils;

/**
 * Detail view for the tower history row chosen by TowerHistoryDetail.rowId, which must be set
 * before construction.
 */
public class TowerHistoryDetailLayout extends LinearLayout {

    /**
     * Static, so it refers to the map of the most recently built detail panel.
     */
    private static MapView mapView;
    private Context context;
    private Mapview_Google towerMapProvider;

    public TowerHistoryDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        this.context = context;
        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.tower_history_detail, this, true);
        mapView = (MapView) findViewById(R.id.map_two);
        mapView.setBuiltInZoomControls(true);
        MapPoint point = null;
        // Opening, querying, reading the cursor and closing all happen inside this lock, so code
        // that synchronizes on the same object cannot interleave with them.
        synchronized (Main.dataStore) {
            Main.dataStore.openDatabase();
            Cursor cursor = Main.dataStore.queryTowerHistory(TowerHistoryDetail.rowId);

            towerMapProvider = new Mapview_Google();
            // moveToFirst is false for an empty result; point then stays null and the text and
            // cell marker are never set.
            if (cursor.moveToFirst()) {

                // user location at the time of the record
                double latitude = Double.parseDouble(cursor.getString(cursor
                        .getColumnIndex("my_lat")));

                double longitude = Double.parseDouble(cursor.getString(cursor
                        .getColumnIndex("my_lon")));

                // Degrees become integer microdegrees; for example, 51.5 becomes 51500000, and the
                // cast truncates toward zero.
                int lati = (int) (latitude * 1E6);
                int longi = (int) (longitude * 1E6);

                MapPoint userLoc = new MapPoint(lati, longi);
                point = userLoc;

                TextView tv = (TextView) findViewById(R.id.w_or_cell_name);

                // Collects HTML for the details text: each field is a bold label, then the value,
                // then a <br/> separator.
                StringBuffer nText = new StringBuffer();
                nText.append(boldLabel("Time"));
                nText.append(TimeFormat.format(Long.parseLong(cursor
                        .getString(cursor
                                .getColumnIndex("timestamp")))));
                nText.append("<br/>");

                tv.setText(cursor.getString(cursor
                        .getColumnIndex("network_name")));

                Drawable tower = Main.getAppResources(context)
                        .getDrawable(R.drawable.tower_mauve);

                // Zoom is fixed at 15 here; the centre is set only after the database work.
                mapView.getController().setZoom(15);
                // Parsed as float rather than double, so the cell position keeps fewer significant
                // digits than the user's before the same 1E6 scaling.
                float lat2 = Float.parseFloat(cursor.getString(cursor
                        .getColumnIndex("cell_lat")));
                float lng = Float.parseFloat(cursor.getString(cursor
                        .getColumnIndex("cell_lon")));

                MapPoint cellLoc = new MapPoint((int) (lat2 * 1E6),
                        (int) (lng * 1E6));

                // The map marks the cell with the tower_active_4 drawable, while the header icon
                // uses tower_mauve.
                TowerOverlay towerOverlay = new TowerOverlay(towerMapProvider, cellLoc,
                        Main.getAppResources(context)
                                .getDrawable(R.drawable.tower_active_4),
                        this.context);

                mapView.getOverlays().add(towerOverlay);

                mapView.invalidate();

                nText.append(boldLabel(Main.getAppResources(context)
                        .getString(R.string.type)));
                nText.append(cursor.getString(cursor
                        .getColumnIndex("network_type")));
                nText.append(" - "
                        + NetworkTypeUtils.nameOf(Integer
                        .parseInt(cursor
                                .getString(cursor
                                        .getColumnIndex("network_type_int")))));
                nText.append("<br/>");
                nText.append(boldLabel("Active at time"));

                nText.append(cursor.getString(cursor
                        .getColumnIndex("current_cell")));
                nText.append("<br/>");
                nText.append(boldLabel("Net ID sim"));
                nText.append(cursor.getString(cursor
                        .getColumnIndex("network_id_sim")));
                nText.append("<br/>");
                nText.append(boldLabel("Net ID"));
                nText.append(cursor.getString(cursor
                        .getColumnIndex("network_id")));
                nText.append("<br/>");

                nText.append(boldLabel(Main.getAppResources(context)
                        .getString(R.string.strength)));
                // The stored rssi is in ASU and must parse as an integer.
                int strn = Integer.parseInt(cursor.getString(cursor.getColumnIndex("rssi")));

                nText.append(strn);
                nText.append(Main.getAppResources(context).getString(R.string.asu)+", ");
                // convert ASU to dBm
                nText.append((2 * strn) - 113);
                nText.append(Main.getAppResources(context).getString(R.string.dbm));
                nText.append("<br/>");
                // The labels depend on the current device flag AndroidVersion.isCdma, not on the
                // record; in the CDMA branch the CID and LAC columns are shown under CDMA labels
                // and the psc column is added.
                if (!AndroidVersion.isCdma) {
                    nText.append(boldLabel("CID"));
                    nText.append(CellUtils.formatCellId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("CID")))));
                    nText.append("<br/>");
                    nText.append(boldLabel("LAC"));
                    nText.append(cursor.getString(cursor.getColumnIndex("LAC")));
                } else {
                    nText.append(boldLabel("CDMA SSID"));
                    nText.append(CellUtils.formatCellId(Integer.parseInt(cursor
                            .getString(cursor
                                    .getColumnIndex("CID")))));
                    nText.append("<br/>");
                    nText.append(boldLabel("CDMA NID"));
                    nText.append(cursor
                            .getString(cursor.getColumnIndex("LAC")));
                    nText.append("<br/>");
                    nText.append(boldLabel("CDMA SID"));
                    nText.append(cursor
                            .getString(cursor.getColumnIndex("psc")));
                }
                ImageView iv = (ImageView) findViewById(R.id.w_or_cell_icon);
                iv.setImageDrawable(tower);
                String temp = "";
                for (int i = 1; i < cursor.getColumnCount(); i++) {
                    temp = temp + "  " + cursor.getString(i);
                }

                tv = (TextView) findViewById(R.id.testertext);
                // Html.fromHtml turns the <b> and <br/> tags into styled text.
                tv.setText(Html.fromHtml(nText.toString()));

            }

            // Closed whether or not a row was found.
            cursor.close();

            Main.dataStore.closeDatabase();
        }

        // Any exception while centring is printed, and the constructor still goes on to the marker
        // step.
        try {
            mapView.getController().setCenter(
                    Mapview_Google.toGeoPoint(point));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The user marker is added only when a record supplied a position, and after the cell
        // marker.
        if (point != null) {
            TowerOverlay towerOverlay = new TowerOverlay(towerMapProvider,
                    point, Main.getAppResources(context).getDrawable(R.drawable.user), context);
            mapView.getOverlays().add(towerOverlay);
        }
    }

    /**
     * Makes a bold label with exactly one trailing colon: "Type:" and "Type" both give
     * "<b>Type</b>: ". The label must be non-empty after trimming, since the check reads the
     * character at length - 1.
     */
    private static String boldLabel(String text) {
        text = text.trim();
        if (text.substring(text.length() - 1).equals(":"))
            text = text.substring(0, text.length() - 1);
        return attb(text) + ": ";
    }

    /**
     * Wraps the name in <b> tags for Html.fromHtml.
     */
    private static String attb(final String name) {
        String a = "<b>" + name + "</b>";
        return a;
    }
}
