/*
 * Part of the stand-in server (see BackendServer): the endpoints the app calls, by host and path.
 */
package backend;

final class Endpoints {
    private Endpoints() {
    }

    static void register(BackendServer s) {
        s.route("upload.example/upload", UploadEndpoint::handle);
    }
}
