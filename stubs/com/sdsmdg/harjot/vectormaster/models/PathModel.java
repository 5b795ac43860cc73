// Stand-in for com.sdsmdg.harjot:vectormaster (not served): keeps the colours set on a path.
package com.sdsmdg.harjot.vectormaster.models;

public class PathModel {
    private int fillColor;
    private float fillAlpha = 1f;
    private int strokeColor;

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setFillAlpha(float fillAlpha) {
        this.fillAlpha = fillAlpha;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }
}
