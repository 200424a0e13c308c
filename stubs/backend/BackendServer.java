/*
 * Stand-in for the app's servers (data upload, reports, heat-map tiles, scores, downloads): one
 * small HTTP server on loopback that does the work of each endpoint the app calls. The app keeps
 * its fixed http:// and https:// addresses; the JVM's proxy settings (http(s).proxyHost/Port, set
 * by useAsProxy()) point them at this server's proxy port (Proxy), and the server answers by host
 * and path.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public final class BackendServer {

    /** One request: host, path, query and form parameters, and the raw body. */
    public static final class Request {
        public final String method, host, path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final byte[] body;
        private final Map<String, List<String>> all = new LinkedHashMap<>();

        Request(String method, String host, String path, String query, byte[] body, String contentType) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.body = body;
            parse(query);
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                k = URLDecoder.decode(k, StandardCharsets.UTF_8);
                v = URLDecoder.decode(v, StandardCharsets.UTF_8);
                params.put(k, v);
                all.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        /** Every value of a repeated parameter (netwkType[]=2G&netwkType[]=3G), in order. */
        public List<String> all(String key) {
            return all.getOrDefault(key, List.of());
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** An answer: status, content type and body. */
    public static final class Response {
        final int status;
        final String type;
        final byte[] body;

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Response text(String s) {
            return new Response(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(String s) {
            return new Response(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Handler {
        Response handle(Request request, Store store) throws IOException;
    }

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Store store = new Store();
    private final HttpServer http;
    private final Proxy proxy;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        Endpoints.register(this);
        try {
            proxy = new Proxy(routes.keySet().stream().map(r -> r.substring(0, r.indexOf('/'))).collect(Collectors.toSet()),
                    port, http.getAddress().getPort());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Starts the server on loopback; port 0 takes any free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.http.start();
        return s;
    }

    /** Routes "host/path" (host without port; path as the app writes it) to a handler. */
    public void route(String hostAndPath, Handler handler) {
        routes.put(hostAndPath, handler);
    }

    /** The proxy port, for http and https. */
    public int port() {
        return proxy.port();
    }

    public Store store() {
        return store;
    }

    /** Points this JVM's http and https traffic at the server, and makes it trust the server's certificate. */
    public BackendServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port()));
        try {
            proxy.trust();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public void stop() {
        http.stop(0);
        proxy.stop();
    }

    private void serve(HttpExchange ex) throws IOException {
        Response r;
        try (InputStream in = ex.getRequestBody()) {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            Request req = new Request(ex.getRequestMethod(), host, uri.getPath(), uri.getRawQuery(), readAll(in),
                    ex.getRequestHeaders().getFirst("Content-Type"));
            Handler h = routes.get(host + req.path);
            r = h == null ? new Response(404, "text/plain", ("no endpoint " + host + req.path).getBytes(StandardCharsets.UTF_8))
                    : h.handle(req, store);
        } catch (RuntimeException | IOException e) {
            r = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        in.transferTo(b);
        return b.toByteArray();
    }

    /** Runs the server alone: {@code java -cp target/classes backend.BackendServer [port]}. */
    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
        System.out.println("backend listening on 127.0.0.1:" + s.port() + " (http and https proxy)");
        Thread.currentThread().join();
    }
}
