/*
 * Gives the straight-line distance between two points, so (0,0) to (3,4) is 5.
 */
package com.zenmebex.android.util;

import android.graphics.Point;

public class PointUtils {
    public static double distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}
