/*
 * Part of the stand-in server (see BackendServer): the network ranking of the coverage map, from
 * the uploaded measurements in the asked area and network generations.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Ranking {
    /** Signal at or above this counts as usable for reliability. */
    private static final double USABLE_DBM = -110;

    private Ranking() {
    }

    static void register(BackendServer s) {
        s.route("coverage.example/api/v1/stats_comparison/ios/", Ranking::rank);
    }

    /** One network's samples in the area. */
    private static final class Net {
        final String id;
        String name;
        int samples, usable;
        double sum;

        Net(String id, String name) {
            this.id = id;
            this.name = name;
        }

        void add(Map<String, String> row) {
            double dbm = Measurements.num(row, "DBM");
            samples++;
            sum += dbm;
            if (dbm >= USABLE_DBM) usable++;
        }
    }

    /** Networks in the box n, e, s, w with netwkType[] generations, strongest mean signal first, after an "all" entry. */
    static BackendServer.Response rank(BackendServer.Request r, Store store) {
        Net all = new Net("all", "All");
        Map<String, Net> nets = new LinkedHashMap<>();
        for (Map<String, String> row : Measurements.signal(store, r.all("netwkType[]"), null)) {
            if (!Measurements.inBox(row, r) || row.get("MCC_MNC") == null) continue;
            all.add(row);
            Net net = nets.computeIfAbsent(row.get("MCC_MNC"), id -> new Net(id, id));
            net.add(row);
            if (row.get("OPERATOR_NAME") != null && !row.get("OPERATOR_NAME").isEmpty()) net.name = row.get("OPERATOR_NAME");
        }
        List<Net> ranked = new ArrayList<>(nets.values());
        ranked.sort((a, b) -> Double.compare(b.sum / b.samples, a.sum / a.samples));
        StringBuilder xml = Measurements.attr(new StringBuilder("<ranking"), "count", all.samples).append(">\n");
        if (all.samples > 0) write(xml, all, false);
        for (Net n : ranked) write(xml, n, n == ranked.get(0));
        return Measurements.xml(xml.append("</ranking>\n"));
    }

    private static void write(StringBuilder xml, Net n, boolean best) {
        long dbm = Math.round(n.sum / n.samples);
        long progress = Math.max(0, Math.min(100, Math.round((dbm + 115) * 2.0)));
        xml.append("  <network");
        Measurements.attr(xml, "netid", n.id);
        Measurements.attr(xml, "netname", n.name);
        Measurements.attr(xml, "samples", n.samples);
        Measurements.attr(xml, "dbm", dbm);
        Measurements.attr(xml, "progress", progress);
        Measurements.attr(xml, "bars", Math.round(progress * 4 / 100.0));
        Measurements.attr(xml, "reliability", 100 * n.usable / n.samples);
        Measurements.attr(xml, "star", best ? 1 : 0);
        xml.append("/>\n");
    }
}
