/*
 * Mutable int holder, starting at zero, that callers can share and update.
 */
package com.jalrera.MetricConversion;

class IntWrapper {
    int n;
    public IntWrapper()
    {
        n = 0;
    }
}
