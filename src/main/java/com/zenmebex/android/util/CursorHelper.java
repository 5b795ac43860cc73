/*
 * Reads columns of the cursor's current row by name instead of index. The caller positions and
 * closes the cursor, and every getter looks the index up again on each call.
 */
package com.zenmebex.android.util;

import android.database.Cursor;

import org.osmdroid.util.GeoPoint;

public class CursorHelper {
    private final Cursor cursor;

    public CursorHelper(Cursor cursor) {
        this.cursor = cursor;
    }

    public String getString(String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    public long getLong(String column) {
        return cursor.getLong(cursor.getColumnIndex(column));
    }

    public int getInt(String column) {
        return cursor.getInt(cursor.getColumnIndex(column));
    }

    public double getDouble(String column) {
        return cursor.getDouble(cursor.getColumnIndex(column));
    }

    public boolean getBoolean(String column) {
        // Booleans are stored as integers, and any non-zero value counts as true.
        return getInt(column) != 0;
    }

    public GeoPoint getGeoPoint(String column) {
        // Expects the column as comma-separated coordinates, such as "52.1,4.3", which osmdroid's
        // GeoPoint parses.
        return GeoPoint.fromDoubleString(getString(column), ',');
    }
}
