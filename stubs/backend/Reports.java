/*
 * Part of the stand-in server (see BackendServer): the old upload scripts (save*.php), each of
 * which stores the fields it is sent, as one row of the kind named after the script.
 */
package backend;

import java.util.LinkedHashMap;

final class Reports {
    private static final String[] SCRIPTS = {
            "save3", "save_stats", "save_report", "save_ip", "save_batt", "save_usage", "save_wifi3",
            "save_reflection", "save_speed", "save_drops"
    };

    private Reports() {
    }

    static void register(BackendServer s) {
        for (String script : SCRIPTS) {
            s.route("api.backend.example/sigmaps/" + script + ".php", (r, store) -> {
                store.add(script, new LinkedHashMap<>(r.params));
                return BackendServer.Response.text(String.valueOf(store.rows(script).size()));
            });
        }
    }
}
