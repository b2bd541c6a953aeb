package com.alvator.glint.viewer;

/**
 * A viewer that can be zoomed.
 */
public interface Zoomable {
    void setZoomPercent(int zoom);

    int getZoomPercent();

    void setBitmapZoom(boolean b);

    boolean isBitmapZoom();
}
