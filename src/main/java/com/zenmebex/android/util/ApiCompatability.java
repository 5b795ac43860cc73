/*
 * Loads a drawable through the support ResourcesCompat helper, which picks the right framework
 * call for the running API level and applies the given theme.
 */
package com.zenmebex.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

public class ApiCompatability {
    public static Drawable getDrawable(Context context, int id, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(context.getResources(), id, theme);
    }
}
