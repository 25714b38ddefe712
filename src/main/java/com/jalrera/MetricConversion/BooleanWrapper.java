package com.jalrera.MetricConversion;

// Class for storing/wrapping a primitive Boolean variable so it can be passed by reference to e.g. a method
class BooleanWrapper {
    /**
     * Defaults to true; callers pass it in so a method can set it as an output.
     */
    boolean n = true;

    public BooleanWrapper() {
    }
}
