/*
 * Stand-in for Google Play services' maps TileOverlay (play-services-maps): the map asks its
 * TileProvider for each tile it shows, on the map's loader thread, keeps the decoded images
 * (BitmapFactory) and is redrawn as they arrive. A tile the provider has no image for is not asked
 * for again until clearTileCache().
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public final class TileOverlay {

    private static final int CACHED_TILES = 128;

    private final List<TileOverlay> owner;
    private final View view;
    private final TileProvider provider;
    private final Map<String, Bitmap> tiles = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > CACHED_TILES;
        }
    };
    private final Set<String> loading = new HashSet<>();
    private int generation;

    /** Made by GoogleMap.addTileOverlay, which hands over its list of overlays and its view. */
    public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner, View view) {
        this.owner = owner;
        this.view = view;
        provider = options.tileProvider;
    }

    public void clearTileCache() {
        synchronized (this) {
            tiles.clear();
            loading.clear();
            generation++;
        }
        view.postInvalidate();
    }

    public void remove() {
        owner.remove(this);
        view.invalidate();
    }

    /**
     * Stand-in plumbing, not Play services API: the tile's image once loaded, else null; a tile not
     * asked for before is fetched on the loader.
     */
    public Bitmap getTileBitmap(final int x, final int y, final int zoom, Executor loader) {
        final String key = zoom + "/" + x + "/" + y;
        final int asked;
        synchronized (this) {
            if (tiles.containsKey(key)) {
                return tiles.get(key);
            }
            if (provider == null || !loading.add(key)) {
                return null;
            }
            asked = generation;
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    Tile tile = provider.getTile(x, y, zoom);
                    if (tile != null && tile.data != null) {
                        bitmap = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
                    }
                } catch (RuntimeException e) {
                    // A failing provider leaves the tile empty, as a tile without an image.
                }
                synchronized (TileOverlay.this) {
                    if (asked != generation) {
                        return;
                    }
                    loading.remove(key);
                    tiles.put(key, bitmap);
                }
                view.postInvalidate();
            }
        });
        return null;
    }
}
