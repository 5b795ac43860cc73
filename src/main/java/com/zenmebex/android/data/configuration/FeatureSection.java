/*
 * Holds a labelled list of features, as a plain data holder.
 */
package com.zenmebex.android.data.configuration;

import java.util.List;

public class FeatureSection {
    String label;
    List<Feature> features;
}
