/*
 * Smooths RSSI readings by keeping the last five as milliwatts in a ring buffer and returning
 * their mean converted back to dBm.
 */
package com.vellatra.recosdk;

final public class RssiSmoother {
    protected static final int FILTER_WINDOW_SIZE = 5;
    private double[] rssiWindow;
    private int nextIndex;

    protected RssiSmoother(){
        rssiWindow = new double[FILTER_WINDOW_SIZE];
        this.reset();
    }

    private void reset() {
        for (int i = 0; i < RssiSmoother.FILTER_WINDOW_SIZE; i++) {
            this.rssiWindow[i] = 0.0D;
        }
        this.nextIndex = 0;
    }

    /**
     * Stores the sample at nextIndex, wraps the index back to 0 at 5, and averages only non-zero
     * slots, so before five samples the mean covers only the samples seen. Example: -60 and -70
     * dBm give (1.0E-6 + 1.0E-7) / 2 = 5.5E-7 mW, which converts back to -63 dBm, not -65.
     */
    protected final int addSample(int rssi) {
        this.rssiWindow[this.nextIndex] = BeaconParser.dbmToMilliwatt(rssi);
        int nextIndex = this.nextIndex + 1;
        this.nextIndex = nextIndex;
        if (nextIndex >= RssiSmoother.FILTER_WINDOW_SIZE) this.nextIndex = nextIndex % RssiSmoother.FILTER_WINDOW_SIZE;
        double sum = 0.0;
        int count = 0;
        for (int i = 0; i < RssiSmoother.FILTER_WINDOW_SIZE; i++) {
            if (this.rssiWindow[i] != 0.0) {
                sum += this.rssiWindow[i];
                count++;
            }
        }
        return BeaconParser.milliwattToDbm(sum / (double) count);
    }
}
