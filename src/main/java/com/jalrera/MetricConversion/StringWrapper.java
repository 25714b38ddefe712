/*
 * Holds one mutable string, initially empty, for callers to set.
 */
package com.jalrera.MetricConversion;

class StringWrapper
{
    String s = "";

    public StringWrapper() { }
}
