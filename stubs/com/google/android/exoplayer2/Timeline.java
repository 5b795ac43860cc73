// Stand-in for the ExoPlayer 2.5 API (not served): listener argument type.
package com.google.android.exoplayer2;

public class Timeline {
}
