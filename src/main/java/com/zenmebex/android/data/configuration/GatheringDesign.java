/*
 * Wraps the design settings parsed for a gathering, which are its color map.
 */
package com.zenmebex.android.data.configuration;

public class GatheringDesign {
    ColorMap colors;

    public ColorMap getColors() {
        return colors;
    }
}
