/*
 * Holds a mutable width and height, both zero by default; set replaces both at once, and width()
 * and height() read them back.
 */
package com.jalrera.MetricConversion;

public class CellSize {
    private int FWidth;
    private int FHeight;

    public CellSize() {
        FWidth = 0;
        FHeight = 0;
    }

    public CellSize(int width, int height) {
        FWidth = width;
        FHeight = height;
    }

    public int width() {
        return FWidth;
    }

    public int height() {
        return FHeight;
    }

    public void set(int width, int height) {
        FWidth = width;
        FHeight = height;
    }

}
