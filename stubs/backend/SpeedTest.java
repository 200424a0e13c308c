/*
 * Part of the stand-in server (see BackendServer): the speed test's download file (a generated
 * PNG), its upload sink at the same address, and the host the ping times.
 */
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Random;

import javax.imageio.ImageIO;

final class SpeedTest {
    /** Side of the download image; its random pixels don't compress, so the file is about 3 x 512 x 512 bytes. */
    private static final int SIDE = 512;
    private static byte[] file;

    private SpeedTest() {
    }

    /** The file is made at start, so that its first download doesn't wait for it. */
    static void register(BackendServer s) {
        try {
            file();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.route("d11qof99tjkti7.cloudfront.net/frog6.png", SpeedTest::testFile);
        s.route("www.google.com/", (r, store) -> new BackendServer.Response(200, "text/html", new byte[0]));
    }

    /** GET: the test file; POST: takes the uploaded bytes and answers their count. */
    static BackendServer.Response testFile(BackendServer.Request r, Store store) throws IOException {
        if (r.method.equals("POST")) return BackendServer.Response.text(String.valueOf(r.body.length));
        return new BackendServer.Response(200, "image/png", file());
    }

    private static synchronized byte[] file() throws IOException {
        if (file == null) {
            BufferedImage img = new BufferedImage(SIDE, SIDE, BufferedImage.TYPE_INT_RGB);
            Random random = new Random(6);
            for (int y = 0; y < SIDE; y++)
                for (int x = 0; x < SIDE; x++)
                    img.setRGB(x, y, random.nextInt(0x1000000));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            file = out.toByteArray();
        }
        return file;
    }
}
