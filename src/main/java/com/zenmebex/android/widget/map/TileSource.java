/*
 * Online source of 256-pixel PNG tiles whose URL comes from a caller-given format with {{ zoom }},
 * {{ x }} and {{ y }} placeholders.
 */
package com.zenmebex.android.widget.map;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

public class TileSource extends OnlineTileSourceBase {
    private String urlFormat;

    public TileSource(String name, int minZoom, int maxZoom, String urlFormat) {
        super(name, minZoom, maxZoom, 256, ".png", null);
        this.urlFormat = urlFormat;
    }

    @Override public String getTileURLString(MapTile tile) {
        // Zoom in the URL is two below the tile's, e.g. format "{{ zoom }}/{{ x }}/{{ y }}" with
        // zoom 5, x 3, y 7 gives "3/3/7".
        return this.urlFormat
            .replace("{{ zoom }}", String.valueOf(tile.getZoomLevel() - 2))
            .replace("{{ x }}", String.valueOf(tile.getX()))
            .replace("{{ y }}", String.valueOf(tile.getY()));
    }
}
