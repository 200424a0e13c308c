/*
 * Part of the stand-in server (see BackendServer): reads the measurement rows the SDK uploads
 * (kind "composite_measurements", keyed by the SDK's column names: CellMeasurement's, with the
 * serving cell's LAC and CID, and WifiMeasurement's WF_*) for the endpoints that answer from them,
 * and writes their XML answers.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Measurements {
    static final String KIND = "composite_measurements";

    private Measurements() {
    }

    /** The row's value as a number; NaN when it is missing or not a number. */
    static double num(Map<String, String> row, String key) {
        try {
            return Double.parseDouble(row.get(key).trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    static double param(BackendServer.Request r, String key) {
        return num(r.params, key);
    }

    /** The app's generation name (netwkType[] values 2G, 3G, 4G) of an Android TelephonyManager network type. */
    static String generation(int type) {
        switch (type) {
            case 1: case 2: case 4: case 7: case 11: case 16:
                return "2G";
            case 3: case 5: case 6: case 8: case 9: case 10: case 12: case 14: case 15: case 17:
                return "3G";
            case 13: case 19:
                return "4G";
            case 20:
                return "5G";
            default:
                return null;
        }
    }

    /** Rows with a position (and, when signal is set, a DBM reading). */
    static List<Map<String, String>> located(Store store, boolean signal) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : store.rows(KIND)) {
            if (!Double.isNaN(num(row, "LATITUDE")) && !Double.isNaN(num(row, "LONGITUDE"))
                    && (!signal || !Double.isNaN(num(row, "DBM")))) {
                out.add(row);
            }
        }
        return out;
    }

    /**
     * Signal rows of the given generations (all when none is given) on the given network
     * (MCC_MNC; null or "all" for every network).
     */
    static List<Map<String, String>> signal(Store store, List<String> generations, String netId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : located(store, true)) {
            double type = num(row, "NETWORK_TYPE_INT");
            if (!generations.isEmpty() && (Double.isNaN(type) || !generations.contains(generation((int) type)))) continue;
            if (netId != null && !netId.equalsIgnoreCase("all") && !netId.equalsIgnoreCase(row.get("MCC_MNC"))) continue;
            out.add(row);
        }
        return out;
    }

    /** Whether the row lies in the box the request names with n, e, s, w (degrees). */
    static boolean inBox(Map<String, String> row, BackendServer.Request r) {
        return inBox(num(row, "LATITUDE"), num(row, "LONGITUDE"), r);
    }

    static boolean inBox(double lat, double lng, BackendServer.Request r) {
        return lat <= param(r, "n") && lat >= param(r, "s") && lng <= param(r, "e") && lng >= param(r, "w");
    }

    /** Appends name="value" with the value escaped for XML. */
    static StringBuilder attr(StringBuilder xml, String name, Object value) {
        String v = String.valueOf(value == null ? "" : value).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
        return xml.append(' ').append(name).append("=\"").append(v).append('"');
    }

    static BackendServer.Response xml(StringBuilder xml) {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return new BackendServer.Response(200, "text/xml; charset=utf-8", body);
    }
}
