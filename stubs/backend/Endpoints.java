/*
 * Part of the stand-in server (see BackendServer): the endpoints the app calls, by host and path.
 */
package backend;

final class Endpoints {
    private Endpoints() {
    }

    static void register(BackendServer s) {
        s.route("upload.example/upload", UploadEndpoint::handle);
        Tiles.register(s);
        Ranking.register(s);
        Cells.register(s);
        Scores.register(s);
        SpeedTest.register(s);
        Reports.register(s);
        SdkConfigEndpoint.register(s);
    }
}
