// Stand-in for the ExoPlayer 2.5 API (not served).
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory implements ExtractorsFactory {
}
