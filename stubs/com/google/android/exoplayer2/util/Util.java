// Stand-in for the ExoPlayer 2.5 API (not served).
package com.google.android.exoplayer2.util;

import android.content.Context;

public final class Util {
    /**
     * Returns the name alone, unlike ExoPlayer, which appends app, Android and library versions.
     */
    public static String getUserAgent(Context context, String applicationName) {
        return applicationName;
    }
}
