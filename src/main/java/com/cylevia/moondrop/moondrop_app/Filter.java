/*
 * Mutable holder for one filter's frequency, Q, gain and integer type, with a getter and setter
 * per field. No validation is done, so any double or int is stored as given.
 */
package com.cylevia.moondrop.moondrop_app;

public class Filter {
    private double freq;
    private double q;
    private double gain;
    private int type;

    public double getFreq() {
        return freq;
    }

    public double getGain() {
        return gain;
    }

    public double getQ() {
        return q;
    }

    public int getType() {
        return type;
    }

    public void setFreq(double freq) {
        this.freq = freq;
    }

    public void setGain(double gain) {
        this.gain = gain;
    }

    public void setQ(double q) {
        this.q = q;
    }

    public void setType(int type) {
        this.type = type;
    }
}
