package com.veltalix.raltatia.library;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * MapTest's tile overlay: the coverage heat-map tile of each x, y and zoom as the tile server
 * draws it, read whole with MapTest.readStream. No tile when the server can't give one.
 */
final class MapCallback implements TileProvider {

    @Override
    public Tile getTile(int x, int y, int zoom) {
        String url = Main.tileImageUrl + "?client=android&zoom=" + zoom + "&x=" + x + "&y=" + y;
        try {
            Response response = AnalyticsTracker.getHttpClient()
                    .newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful())
                    return null;
                InputStream in = response.body().byteStream();
                return new Tile(256, 256, MapTest.readStream(in));
            } finally {
                response.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
