package com.bravevel.nakamichi_application_nq.chart;

import app.util.AudioMath;

/**
 * The low side's low-pass (index 0) or the high side's high-pass (index 1) on the chart: its
 * response curve and the point at its cutoff. A drag moves the point sideways, which changes the
 * cutoff.
 */
public class FilterCurve {

    private static final float RADIUS = 20;
    private static final float TOUCH_PADDING = 20;
    // The Q of a second-order Butterworth filter.
    private static final double Q = 0.7071;

    private final int index;
    // the filter's order: its slope in steps of 6 dB/oct
    private int order = 2;
    private float minFrequency;
    private float maxFrequency;
    private float frequency;
    private boolean selected;
    private boolean touched;
    private final float[] curve;
    private float pointX;
    private float pointY;

    /**
     * Until setFrequency the filter sits at its open end: the low-pass at 20 kHz, the high-pass at
     * 20 Hz.
     */
    public FilterCurve(int index, int plotWidth) {
        this.index = index;
        curve = ChartConfig.newCurve(plotWidth);
        frequency = index == 0 ? 20000 : 20;
    }

    public void setMinFrequency(float minFrequency) {
        this.minFrequency = minFrequency;
    }

    public void setMaxFrequency(float maxFrequency) {
        this.maxFrequency = maxFrequency;
    }

    /**
     * type is the filter register's code; its slope (filter_rate: 6, 12, 18, 24 dB/oct) sets the
     * steepness drawn. A code the side's table lacks keeps the last slope.
     */
    public void setType(int type) {
        int[] split = AudioMath.splitFilterCode(index == 0 ? AudioMath.lowFilterCodes : AudioMath.highFilterCodes, type);
        if (split != null) {
            order = split[1] + 1;
        }
    }

    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    public boolean isTouched() {
        return touched;
    }

    public float[] getCurve() {
        return curve;
    }

    public float getPointX() {
        return pointX;
    }

    public float getPointY() {
        return pointY;
    }

    /**
     * A distance from the plot's left edge; the cutoff follows it, in whole Hz as the frequency
     * table holds them, so a point set onto the other filter's point keeps that filter's cutoff.
     */
    public void setPointX(float pointX) {
        this.pointX = pointX;
        frequency = Math.round(ChartConfig.xToValue(pointX));
    }

    public float getRadius() {
        return RADIUS;
    }

    public float getTouchPadding() {
        return TOUCH_PADDING;
    }

    /**
     * The cutoff in Hz.
     */
    public float getValue() {
        return frequency;
    }

    /**
     * Places the point on the curve at the cutoff (held within the filter's range) and refills the
     * curve: a second-order Butterworth section, its dB scaled to the filter's order.
     */
    void update() {
        float f = Math.max(minFrequency, Math.min(maxFrequency, frequency));
        double w0 = 2 * Math.PI * f / ChartConfig.SAMPLE_RATE;
        double cos = Math.cos(w0);
        double alpha = Math.sin(w0) / (2 * Q);
        double[] coefficients;
        if (index == 0) {
            coefficients = new double[]{(1 - cos) / 2, 1 - cos, (1 - cos) / 2, 1 + alpha, -2 * cos, 1 - alpha};
        } else {
            coefficients = new double[]{(1 + cos) / 2, -(1 + cos), (1 + cos) / 2, 1 + alpha, -2 * cos, 1 - alpha};
        }
        pointX = ChartConfig.valueToX(f);
        pointY = ChartConfig.valueToY(ChartConfig.magnitudeDb(coefficients, f) * order / 2);
        ChartConfig.fillCurve(curve, coefficients, order / 2.0);
    }
}
