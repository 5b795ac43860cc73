/*
 * Tile source named "blank" with 256-pixel PNG tiles, covering only zoom 0.
 */
package com.zenmebex.android.widget.map;

import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

public class BlankTileSource extends BitmapTileSourceBase {
    public BlankTileSource() {
        super("blank", 0, 0, 256, ".png");
    }
}
