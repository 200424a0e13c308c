/*
 * Part of the stand-in server (see BackendServer): cell towers and Wi-Fi hotspots located from the
 * uploaded measurements (each one at the signal-weighted centre of the places it was heard),
 * looked up by area or id, and the cells database download (a SQLite file built from them).
 */
package backend;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Cells {
    /** Most hotspots one getWifiTopNetworks answer holds. */
    private static final int TOP_WIFIS = 100;

    private Cells() {
    }

    static void register(BackendServer s) {
        s.route("app.coverage.example/app/getTowersByGeo.php", (r, store) -> towers(r, store, true));
        s.route("app.coverage.example/app/getTowerByID.php", (r, store) -> towers(r, store, false));
        s.route("coverage.example/app/getWifiTopNetworks.php", (r, store) -> wifis(r, store, true));
        s.route("app.coverage.example/app/getWifiByID.php", (r, store) -> wifis(r, store, false));
        s.route("netprobe-data.example/data/cellsmap.sqlite", Cells::cellsDatabase);
    }

    /** A tower or hotspot: the samples that heard it, their signal-weighted centre and mean signal. */
    static final class Source {
        final Map<String, String> first;
        int samples;
        double weight, lat, lng, signal;

        Source(Map<String, String> first) {
            this.first = first;
        }

        void add(Map<String, String> row, double dbm) {
            // Stronger samples were nearer: they weigh by received power (mW).
            double w = Double.isNaN(dbm) ? 1e-12 : Math.pow(10, dbm / 10);
            samples++;
            weight += w;
            lat += w * Measurements.num(row, "LATITUDE");
            lng += w * Measurements.num(row, "LONGITUDE");
            signal += Double.isNaN(dbm) ? 0 : dbm;
        }

        double lat() {
            return lat / weight;
        }

        double lng() {
            return lng / weight;
        }
    }

    /** Towers by MCC_MNC/LAC/CID of the signal rows that carry a cell id. */
    static Map<String, Source> towers(Store store) {
        Map<String, Source> towers = new LinkedHashMap<>();
        for (Map<String, String> row : Measurements.located(store, true)) {
            if (row.get("CID") == null || row.get("LAC") == null) continue;
            towers.computeIfAbsent(row.get("MCC_MNC") + "/" + row.get("LAC") + "/" + row.get("CID"), k -> new Source(row))
                    .add(row, Measurements.num(row, "DBM"));
        }
        return towers;
    }

    /** Towers in the box n, e, s, w (byArea), or the one with lac, cid (and netid, when given). */
    static BackendServer.Response towers(BackendServer.Request r, Store store, boolean byArea) {
        StringBuilder xml = new StringBuilder("<towers>\n");
        String netId = r.params.get("netid");
        for (Source t : towers(store).values()) {
            Map<String, String> f = t.first;
            if (byArea ? !Measurements.inBox(t.lat(), t.lng(), r)
                    : Measurements.num(f, "LAC") != Measurements.param(r, "lac") || Measurements.num(f, "CID") != Measurements.param(r, "cid")
                    || netId != null && !netId.isEmpty() && !netId.equalsIgnoreCase(f.get("MCC_MNC"))) continue;
            xml.append("  <tower");
            Measurements.attr(xml, "netid", f.get("MCC_MNC"));
            Measurements.attr(xml, "netname", f.get("OPERATOR_NAME"));
            Measurements.attr(xml, "type", Measurements.generation((int) Measurements.num(f, "NETWORK_TYPE_INT")));
            Measurements.attr(xml, "lac", f.get("LAC"));
            Measurements.attr(xml, "cid", f.get("CID"));
            write(xml, t).append("/>\n");
        }
        return Measurements.xml(xml.append("</towers>\n"));
    }

    /** The most heard hotspots in the box n, e, s, w (byArea), or the one with bssid. */
    static BackendServer.Response wifis(BackendServer.Request r, Store store, boolean byArea) {
        Map<String, Source> wifis = new LinkedHashMap<>();
        for (Map<String, String> row : Measurements.located(store, false)) {
            String bssid = row.get("WF_BSSID");
            if (bssid == null || bssid.isEmpty()) continue;
            wifis.computeIfAbsent(bssid.toLowerCase(), k -> new Source(row)).add(row, Measurements.num(row, "WF_RSSI"));
        }
        List<Source> found = new ArrayList<>();
        for (Map.Entry<String, Source> e : wifis.entrySet()) {
            if (byArea ? Measurements.inBox(e.getValue().lat(), e.getValue().lng(), r) : e.getKey().equalsIgnoreCase(r.params.get("bssid")))
                found.add(e.getValue());
        }
        found.sort((a, b) -> b.samples - a.samples);
        StringBuilder xml = new StringBuilder("<wifis>\n");
        for (Source w : found.subList(0, Math.min(TOP_WIFIS, found.size()))) {
            xml.append("  <wifi");
            Measurements.attr(xml, "bssid", w.first.get("WF_BSSID"));
            Measurements.attr(xml, "ssid", w.first.get("WF_SSID"));
            write(xml, w).append("/>\n");
        }
        return Measurements.xml(xml.append("</wifis>\n"));
    }

    private static StringBuilder write(StringBuilder xml, Source s) {
        Measurements.attr(xml, "lat", s.lat());
        Measurements.attr(xml, "lng", s.lng());
        Measurements.attr(xml, "samples", s.samples);
        return Measurements.attr(xml, "dbm", Math.round(s.signal / s.samples));
    }

    /** The towers as a SQLite file: table cells (netid, netname, type, lac, cid, lat, lng, samples, dbm). */
    static BackendServer.Response cellsDatabase(BackendServer.Request r, Store store) throws IOException {
        File file = File.createTempFile("cellsmap", ".sqlite");
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + file)) {
            try (Statement st = db.createStatement()) {
                st.execute("create table cells (netid text, netname text, type text, lac integer, cid integer,"
                        + " lat real, lng real, samples integer, dbm integer)");
            }
            db.setAutoCommit(false);
            try (PreparedStatement insert = db.prepareStatement("insert into cells values (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
                for (Source t : towers(store).values()) {
                    Map<String, String> f = t.first;
                    insert.setString(1, f.get("MCC_MNC"));
                    insert.setString(2, f.get("OPERATOR_NAME"));
                    insert.setString(3, Measurements.generation((int) Measurements.num(f, "NETWORK_TYPE_INT")));
                    insert.setLong(4, (long) Measurements.num(f, "LAC"));
                    insert.setLong(5, (long) Measurements.num(f, "CID"));
                    insert.setDouble(6, t.lat());
                    insert.setDouble(7, t.lng());
                    insert.setInt(8, t.samples);
                    insert.setLong(9, Math.round(t.signal / t.samples));
                    insert.executeUpdate();
                }
            }
            db.commit();
        } catch (SQLException e) {
            throw new IOException(e);
        }
        try {
            return new BackendServer.Response(200, "application/x-sqlite3", Files.readAllBytes(file.toPath()));
        } finally {
            file.delete();
        }
    }
}
