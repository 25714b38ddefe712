// Stand-in for the ad service's SDK: a banner size in dp.
package com.google.android.gms.ads;

public class AdSize {
    private final int FWidth;
    private final int FHeight;

    public AdSize(int width, int height) {
        FWidth = width;
        FHeight = height;
    }

    public int getWidth() { return FWidth; }

    public int getHeight() { return FHeight; }
}
