/*
 * Stand-in for Google Mobile Ads' ad size (the ad service is not rebuilt): a width and a height in dp,
 * where -1 is the full width.
 */
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Fixed at 50 dp high here; Mobile Ads sizes smart banners by screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
