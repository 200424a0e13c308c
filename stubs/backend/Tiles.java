/*
 * Part of the stand-in server (see BackendServer): the coverage heat-map tiles and the static map
 * images, drawn (Web Mercator) from the uploaded measurements.
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class Tiles {
    /** Side of one heat cell in pixels: each shows the mean signal of the samples inside it. */
    private static final int CELL = 8;

    private Tiles() {
    }

    static void register(BackendServer s) {
        s.route("tiles-prod.coverage.example/app/getimage.php", Tiles::tile);
        s.route("maps.google.com/maps/api/staticmap", Tiles::staticMap);
    }

    /** A 256x256 tile (zoom, x, y), transparent where there is no data, for netwkID and netwkType[]. */
    static BackendServer.Response tile(BackendServer.Request r, Store store) throws IOException {
        int zoom = (int) Measurements.param(r, "zoom");
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        paint(g, Measurements.signal(store, r.all("netwkType[]"), r.params.get("netwkID")), 256, 256,
                Measurements.param(r, "x") * 256, Measurements.param(r, "y") * 256, zoom);
        g.dispose();
        return png(img);
    }

    /** A plain map of size WxH (times scale) around center=lat,lng at zoom, with the signal drawn on it. */
    static BackendServer.Response staticMap(BackendServer.Request r, Store store) throws IOException {
        String[] center = r.params.get("center").split(",");
        String[] size = r.params.get("size").split("x");
        int scale = r.params.containsKey("scale") ? Integer.parseInt(r.params.get("scale")) : 1;
        int w = Integer.parseInt(size[0]) * scale, h = Integer.parseInt(size[1]) * scale;
        double zoom = Measurements.param(r, "zoom") + Math.log(scale) / Math.log(2);
        double cx = worldX(Double.parseDouble(center[1]), zoom), cy = worldY(Double.parseDouble(center[0]), zoom);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xE8E4DC));
        g.fillRect(0, 0, w, h);
        paint(g, Measurements.signal(store, List.of(), null), w, h, cx - w / 2.0, cy - h / 2.0, zoom);
        g.setColor(new Color(0x2060D0));
        g.fillOval(w / 2 - 6 * scale, h / 2 - 6 * scale, 12 * scale, 12 * scale);
        g.dispose();
        return png(img);
    }

    static double worldX(double lng, double zoom) {
        return (lng + 180) / 360 * 256 * Math.pow(2, zoom);
    }

    static double worldY(double lat, double zoom) {
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
    }

    /** Fills each heat cell of a w x h image whose corner is world pixel (x0, y0) with its mean signal's colour. */
    private static void paint(Graphics2D g, List<Map<String, String>> rows, int w, int h, double x0, double y0, double zoom) {
        int cols = (w + CELL - 1) / CELL, lines = (h + CELL - 1) / CELL;
        double[] sum = new double[cols * lines];
        int[] count = new int[cols * lines];
        for (Map<String, String> row : rows) {
            double x = worldX(Measurements.num(row, "LONGITUDE"), zoom) - x0;
            double y = worldY(Measurements.num(row, "LATITUDE"), zoom) - y0;
            if (x < 0 || y < 0 || x >= w || y >= h) continue;
            int i = (int) y / CELL * cols + (int) x / CELL;
            sum[i] += Measurements.num(row, "DBM");
            count[i]++;
        }
        for (int i = 0; i < sum.length; i++) {
            if (count[i] == 0) continue;
            g.setColor(colour(sum[i] / count[i]));
            g.fillRect(i % cols * CELL, i / cols * CELL, CELL, CELL);
        }
    }

    /** Red at -115 dBm and below, through yellow, to green at -65 dBm and above. */
    static Color colour(double dbm) {
        float f = (float) Math.max(0, Math.min(1, (dbm + 115) / 50));
        return Color.getHSBColor(f / 3, 1f, 0.9f);
    }

    private static BackendServer.Response png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new BackendServer.Response(200, "image/png", out.toByteArray());
    }
}
