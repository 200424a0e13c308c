/*
 * Part of the stand-in server (see BackendServer): the contributors' scores, counted from the
 * uploaded measurements: how many cells and Wi-Fi hotspots each device (DEVICE_ID) has measured,
 * today and all time.
 */
package backend;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Scores {
    private Scores() {
    }

    static void register(BackendServer s) {
        s.route("scores.example/app/scores-for-app.php", Scores::scores);
    }

    /** Four rankings (cells/wifis, today/all), each with the asked name's rank and nr. */
    static BackendServer.Response scores(BackendServer.Request r, Store store) {
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        StringBuilder xml = Measurements.attr(new StringBuilder("<scores"), "name", r.params.get("name")).append(">\n");
        for (String what : new String[] {"cells", "wifis"}) {
            for (String period : new String[] {"today", "all"}) {
                Map<String, Set<String>> found = new HashMap<>();
                for (Map<String, String> row : store.rows(Measurements.KIND)) {
                    String key = what.equals("cells") ? (row.get("CID") == null ? null : row.get("MCC_MNC") + "/" + row.get("LAC") + "/" + row.get("CID"))
                            : row.get("WF_BSSID");
                    if (key == null || row.get("DEVICE_ID") == null || period.equals("today") && !(Measurements.num(row, "TIME") >= today)) continue;
                    found.computeIfAbsent(row.get("DEVICE_ID"), k -> new HashSet<>()).add(key.toLowerCase());
                }
                write(xml, what, period, found, r.params.get("name"));
            }
        }
        return Measurements.xml(xml.append("</scores>\n"));
    }

    /** Ranks by count; equal counts share a rank. A name that found nothing ranks after everyone. */
    private static void write(StringBuilder xml, String what, String period, Map<String, Set<String>> found, String name) {
        List<String> names = new ArrayList<>(found.keySet());
        names.sort((a, b) -> found.get(b).size() != found.get(a).size() ? found.get(b).size() - found.get(a).size() : a.compareTo(b));
        int nr = found.containsKey(name) ? found.get(name).size() : 0;
        xml.append("  <").append(what);
        Measurements.attr(xml, "period", period);
        Measurements.attr(xml, "rank", rank(found, nr, names.size()));
        Measurements.attr(xml, "nr", nr).append(">\n");
        for (String n : names) {
            xml.append("    <score");
            Measurements.attr(xml, "rank", rank(found, found.get(n).size(), names.size()));
            Measurements.attr(xml, "name", n);
            Measurements.attr(xml, "nr", found.get(n).size()).append("/>\n");
        }
        xml.append("  </").append(what).append(">\n");
    }

    private static int rank(Map<String, Set<String>> found, int nr, int everyone) {
        if (nr == 0) return everyone + 1;
        int above = 0;
        for (Set<String> s : found.values())
            if (s.size() > nr) above++;
        return above + 1;
    }
}
