package sdk.core.collection.tasks.config;

import android.content.Context;

import com.raltatia.datacollection.AppGlobals;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's configuration as last downloaded (ConfigUpdater), kept in the file default_config.json:
 * {"content": {"config": {"speedtest": {"test_config": {KIND_servers: [{"endpoint": ...}]}},
 * "background": {...}}}}.
 */
public final class ConfigManager {
    static final String FILE = "default_config.json";
    private static final ConfigManager INSTANCE = new ConfigManager();

    private String config;
    private Context loadedFor;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /** Reads the kept file again; nothing is kept before the first download. */
    public synchronized void load() {
        loadedFor = AppGlobals.appContext;
        config = null;
        try (InputStream in = loadedFor.openFileInput(FILE)) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (FileNotFoundException e) {
            // None kept yet.
        } catch (IOException e) {
            // Unreadable: as if none were kept.
        }
    }

    /** Keeps a new configuration (ConfigParser checked it). */
    public synchronized void update(Context context, String json) throws IOException {
        try (OutputStream out = context.openFileOutput(FILE, Context.MODE_PRIVATE)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        loadedFor = context.getApplicationContext();
        config = json;
    }

    /** The kept configuration as downloaded, or null. */
    public synchronized String getConfigString() {
        if (loadedFor != AppGlobals.appContext) {
            load();
        }
        return config;
    }

    /** The delay (s) of an export asked for without one: background.export_delay, else 0. */
    public int getExportDelay() {
        return section("background").optInt("export_delay", 0);
    }

    /** The first server of a kind ("download", "upload", "latency") the speed test uses, or null. */
    public String getServer(String kind) {
        JSONObject test = section("speedtest").optJSONObject("test_config");
        JSONArray servers = test == null ? null : test.optJSONArray(kind + "_servers");
        JSONObject server = servers == null ? null : servers.optJSONObject(0);
        return server == null ? null : server.optString("endpoint", null);
    }

    private JSONObject section(String name) {
        String json = getConfigString();
        try {
            JSONObject section = json == null ? null : new JSONObject(json).getJSONObject("content").getJSONObject("config").optJSONObject(name);
            return section == null ? new JSONObject() : section;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
