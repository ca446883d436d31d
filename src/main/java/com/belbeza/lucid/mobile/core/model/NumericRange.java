package com.belbeza.lucid.mobile.core.model;

/**
 * The span of values a numeric feature takes, -1 to -1 when there is none.
 */
public class NumericRange extends Model {

    private final double lower;
    private final double upper;

    public NumericRange(double lower, double upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public double getLower() {
        return lower;
    }

    public double getUpper() {
        return upper;
    }
}
