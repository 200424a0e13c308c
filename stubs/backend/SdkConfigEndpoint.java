/*
 * Part of the stand-in server (see BackendServer): the data-collection SDK's configuration,
 * config-api.example/config/back/. It keeps each request's device details (kind "config_requests")
 * and answers the configuration it hands out: the speed test's download, upload and latency
 * servers (this server's test file and ping host) and the background settings.
 */
package backend;

import java.util.LinkedHashMap;

final class SdkConfigEndpoint {
    static final String CONFIG = "{\"content\": {\"metaId\": 1, \"config\": {"
            + "\"speedtest\": {\"test_config\": {"
            + "\"download_servers\": [{\"endpoint\": \"http://d11qof99tjkti7.cloudfront.net/frog6.png\", \"name\": \"cloudfront\"}],"
            + "\"upload_servers\": [{\"endpoint\": \"http://d11qof99tjkti7.cloudfront.net/frog6.png\", \"name\": \"cloudfront\"}],"
            + "\"latency_servers\": [{\"id\": 0, \"endpoint\": \"http://www.google.com/\", \"name\": \"google.com\"}]}},"
            + "\"background\": {\"export_delay\": 30}}}}";

    private SdkConfigEndpoint() {
    }

    static void register(BackendServer s) {
        s.route("config-api.example/config/back/", SdkConfigEndpoint::config);
    }

    static BackendServer.Response config(BackendServer.Request r, Store store) {
        store.add("config_requests", new LinkedHashMap<>(r.params));
        return BackendServer.Response.json(CONFIG);
    }
}
