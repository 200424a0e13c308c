/*
 * Part of the stand-in server (see BackendServer): what the app has sent, kept in memory by kind
 * ("measurements", "reports", ...), one row of named values each.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    private final Map<String, List<Map<String, String>>> rows = new HashMap<>();

    public synchronized void add(String kind, Map<String, String> row) {
        rows.computeIfAbsent(kind, k -> new ArrayList<>()).add(row);
    }

    public synchronized List<Map<String, String>> rows(String kind) {
        return Collections.unmodifiableList(new ArrayList<>(rows.getOrDefault(kind, Collections.emptyList())));
    }
}
