/*
 * Part of the stand-in server (see BackendServer): the data-collection SDK's upload endpoint,
 * upload.example/upload. It takes {"device_id": ..., "rows": [{"table": T, COLUMN: value, ...}]}
 * and keeps each row under kind T, with the device id beside its columns as DEVICE_ID.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

final class UploadEndpoint {
    private UploadEndpoint() {
    }

    static BackendServer.Response handle(BackendServer.Request request, Store store) {
        JsonObject body;
        try {
            body = JsonParser.parseString(request.text()).getAsJsonObject();
        } catch (RuntimeException e) {
            return new BackendServer.Response(400, "text/plain", "not a JSON object".getBytes());
        }
        if (!"POST".equals(request.method) || !body.has("rows")) {
            return new BackendServer.Response(400, "text/plain", "POST {device_id, rows} expected".getBytes());
        }
        String device = body.has("device_id") ? body.get("device_id").getAsString() : "";
        int stored = 0;
        for (JsonElement element : body.getAsJsonArray("rows")) {
            JsonObject row = element.getAsJsonObject();
            Map<String, String> values = new LinkedHashMap<>();
            values.put("DEVICE_ID", device);
            for (Map.Entry<String, JsonElement> column : row.entrySet()) {
                if (!column.getKey().equals("table")) {
                    values.put(column.getKey(), column.getValue().isJsonNull() ? null : column.getValue().getAsString());
                }
            }
            store.add(row.get("table").getAsString(), values);
            stored++;
        }
        return BackendServer.Response.json("{\"stored\": " + stored + "}");
    }
}
