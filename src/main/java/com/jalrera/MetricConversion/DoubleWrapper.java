/*
 * Mutable holder for one double, starting at 0.0, whose field n callers change in place.
 */
package com.jalrera.MetricConversion;

class DoubleWrapper {
    double n = 0.0;

    public DoubleWrapper() { }
}
