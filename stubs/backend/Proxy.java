/*
 * Part of the stand-in server (see BackendServer): the proxy port the JVM's http and https proxy
 * settings point at. A plain request goes on to the HTTP server, one a connection (its line mended
 * where the URL has no path, as in http://www.google.com, which the HTTP server can't route). A
 * CONNECT (https) is answered and its tunnel speaks TLS with a certificate made at start for every
 * host the server routes; the requests inside it go on to the HTTP server.
 */
package backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

final class Proxy {
    private static final char[] PASSWORD = "backend".toCharArray();
    private final X509Certificate certificate;
    private final SSLContext context;
    private final ServerSocket socket;
    private final int plainPort;

    Proxy(Set<String> hosts, int port, int plainPort) throws Exception {
        this.plainPort = plainPort;
        // One key and certificate for every server of this JVM (kept in a file that a system
        // property names, as each Robolectric sandbox loads this class anew): an HTTP client whose
        // trust was loaded after an earlier server's start (as OkHttp's, built with the app) trusts
        // the later servers too.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        String saved = System.getProperty("backend.keystore");
        if (saved != null) {
            try (InputStream in = new FileInputStream(saved)) {
                ks.load(in, PASSWORD);
            }
        } else {
            KeyPair keys = KeyPairGenerator.getInstance("EC").generateKeyPair();
            X500Name name = new X500Name("CN=backend stand-in");
            Date from = new Date(System.currentTimeMillis() - 86_400_000L);
            GeneralName[] names = hosts.stream().map(h -> new GeneralName(GeneralName.dNSName, h)).toArray(GeneralName[]::new);
            Certificate made = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                    BigInteger.valueOf(from.getTime()), from, new Date(from.getTime() + 3650 * 86_400_000L), name, keys.getPublic())
                    .addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names))
                    .build(new JcaContentSignerBuilder("SHA256withECDSA").build(keys.getPrivate())));
            ks.load(null, null);
            ks.setKeyEntry("backend", keys.getPrivate(), PASSWORD, new Certificate[] {made});
            File file = File.createTempFile("backend-key", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                ks.store(out, PASSWORD);
            }
            System.setProperty("backend.keystore", file.getPath());
        }
        certificate = (X509Certificate) ks.getCertificate("backend");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        // The JDK's TLS sets up its named groups with its first engine or socket, which fails while
        // Robolectric has Conscrypt first among the providers (during each test, so for a server
        // started before it): the first engine is made here.
        context.createSSLEngine();
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    daemon(() -> tunnel(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** Makes this JVM's TLS (the default context, HttpsURLConnection, and trust stores made later) trust the certificate. */
    void trust() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setCertificateEntry("backend", certificate);
        File file = File.createTempFile("backend-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            ks.store(out, PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    /** Carries the request (or, after a CONNECT, the decrypted requests) to the HTTP server and its answers back. */
    private void tunnel(Socket client) {
        try (client; Socket plain = new Socket(InetAddress.getLoopbackAddress(), plainPort)) {
            InputStream in = client.getInputStream();
            String line = line(in);
            StringBuilder head = new StringBuilder(line.replaceFirst("^(\\S+ \\w+://[^/?\\s]+)([?\\s])", "$1/$2")).append("\r\n");
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                if (!h.regionMatches(true, 0, "Connection:", 0, 11) && !h.regionMatches(true, 0, "Proxy-Connection:", 0, 17))
                    head.append(h).append("\r\n");
            }
            if (line.startsWith("CONNECT ")) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(client, null, client.getPort(), true);
                tls.setUseClientMode(false);
                daemon(() -> copy(tls, plain));
                copy(plain, tls);
            } else {
                plain.getOutputStream().write(head.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
                daemon(() -> copy(client, plain));
                // The server closes after this answer, so the client is told to: else it keeps the
                // connection for its next request, which then fails once the close reaches it.
                String status = line(plain.getInputStream());
                client.getOutputStream().write((status + "\r\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
                copy(plain, client);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder s = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("closed");
            if (c != '\r') s.append((char) c);
        }
        return s.toString();
    }

    private static void copy(Socket from, Socket to) {
        try (from; to) {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; out.flush())
                out.write(buf, 0, n);
        } catch (IOException e) {
            // either side closed
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "backend-proxy");
        t.setDaemon(true);
        t.start();
    }
}
