package com.bravevel.nakamichi_application_nq.chart;

/**
 * Plot coordinates of the EQ chart: x from the plot's left edge, log frequency from 20 Hz to 20 kHz;
 * y as height above the plot's bottom, -18..+18 dB. Curves are computed from plain biquad
 * magnitudes at 48 kHz, one sample per pixel column.
 */
public class ChartConfig {

    private static final float MIN_FREQUENCY = 20.0f;
    private static final float MAX_FREQUENCY = 20000.0f;
    private static final float MIN_GAIN = -18.0f;
    private static final float MAX_GAIN = 18.0f;
    static final double SAMPLE_RATE = 48000.0;

    private static int xTotalLength;
    private static int yTotalLength;

    public static void setXTotalLength(int length) {
        xTotalLength = length;
    }

    public static void setYTotalLength(int length) {
        yTotalLength = length;
    }

    public static float valueToX(float hz) {
        return (float) (Math.log(hz / MIN_FREQUENCY) / Math.log(MAX_FREQUENCY / MIN_FREQUENCY) * xTotalLength);
    }

    static float xToValue(float x) {
        return (float) (MIN_FREQUENCY * Math.pow(MAX_FREQUENCY / MIN_FREQUENCY, x / xTotalLength));
    }

    public static float valueToY(float dB) {
        return (dB - MIN_GAIN) / (MAX_GAIN - MIN_GAIN) * yTotalLength;
    }

    static float yToValue(float y) {
        return y / yTotalLength * (MAX_GAIN - MIN_GAIN) + MIN_GAIN;
    }

    /**
     * A curve buffer: one sample per pixel column from 0 to the plot width.
     */
    static float[] newCurve(int plotWidth) {
        return new float[Math.max(plotWidth, 0) + 1];
    }

    public static void updateBandCurve(BandCurve band) {
        band.update();
    }

    public static void updateFilterCurve(FilterCurve filter) {
        filter.update();
    }

    /**
     * Fills the curve with the heights of the biquad's gain, in dB times scale, at each column's
     * frequency.
     */
    static void fillCurve(float[] curve, double[] coefficients, double scale) {
        for (int i = 0; i < curve.length; i++) {
            curve[i] = valueToY((float) (magnitudeDb(coefficients, xToValue(i)) * scale));
        }
    }

    /**
     * Gain in dB of the biquad {b0, b1, b2, a0, a1, a2} at a frequency.
     */
    static float magnitudeDb(double[] c, double frequency) {
        double w = 2 * Math.PI * frequency / SAMPLE_RATE;
        double cos1 = Math.cos(w);
        double cos2 = Math.cos(2 * w);
        double numerator = c[0] * c[0] + c[1] * c[1] + c[2] * c[2] + 2 * (c[0] * c[1] + c[1] * c[2]) * cos1 + 2 * c[0] * c[2] * cos2;
        double denominator = c[3] * c[3] + c[4] * c[4] + c[5] * c[5] + 2 * (c[3] * c[4] + c[4] * c[5]) * cos1 + 2 * c[3] * c[5] * cos2;
        return (float) (10 * Math.log10(numerator / denominator));
    }
}
