package com.bravevel.nakamichi_application_nq.chart;

/**
 * One EQ band on the chart: its response curve and the point at its frequency and gain. A drag
 * moves the point up and down, which changes the gain.
 */
public class BandCurve {

    private static final float RADIUS = 20;
    private static final float TOUCH_PADDING = 20;

    private int type;
    private float minFrequency;
    private float maxFrequency;
    private float frequency;
    private float gain;
    private float q;
    private boolean selected;
    private boolean touched;
    private final float[] curve;
    private float pointX;
    private float pointY;

    public BandCurve(int plotWidth) {
        curve = ChartConfig.newCurve(plotWidth);
    }

    /**
     * 5 high shelf, 6 low shelf, any other code a peaking band.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setMinFrequency(float minFrequency) {
        this.minFrequency = minFrequency;
    }

    public void setMaxFrequency(float maxFrequency) {
        this.maxFrequency = maxFrequency;
    }

    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    public void setGain(float gain) {
        this.gain = gain;
    }

    public void setQ(float q) {
        this.q = q;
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
     * A height above the plot's bottom; the gain follows it.
     */
    public void setPointY(float pointY) {
        this.pointY = pointY;
        gain = ChartConfig.yToValue(pointY);
    }

    public float getRadius() {
        return RADIUS;
    }

    public float getTouchPadding() {
        return TOUCH_PADDING;
    }

    /**
     * The gain in dB.
     */
    public float getValue() {
        return gain;
    }

    /**
     * Places the point at the frequency (held within the band's range) and the gain, and refills
     * the curve with the plain biquad response.
     */
    void update() {
        float f = Math.max(minFrequency, Math.min(maxFrequency, frequency));
        double a = Math.pow(10, gain / 40.0);
        double w0 = 2 * Math.PI * f / ChartConfig.SAMPLE_RATE;
        double cos = Math.cos(w0);
        double alpha = Math.sin(w0) / (2 * q);
        double shelf = 2 * Math.sqrt(a) * alpha;
        double[] coefficients;
        switch (type) {
            case 5:
                coefficients = new double[]{
                        a * ((a + 1) + (a - 1) * cos + shelf), -2 * a * ((a - 1) + (a + 1) * cos), a * ((a + 1) + (a - 1) * cos - shelf),
                        (a + 1) - (a - 1) * cos + shelf, 2 * ((a - 1) - (a + 1) * cos), (a + 1) - (a - 1) * cos - shelf};
                break;
            case 6:
                coefficients = new double[]{
                        a * ((a + 1) - (a - 1) * cos + shelf), 2 * a * ((a - 1) - (a + 1) * cos), a * ((a + 1) - (a - 1) * cos - shelf),
                        (a + 1) + (a - 1) * cos + shelf, -2 * ((a - 1) + (a + 1) * cos), (a + 1) + (a - 1) * cos - shelf};
                break;
            default:
                coefficients = new double[]{1 + alpha * a, -2 * cos, 1 - alpha * a, 1 + alpha / a, -2 * cos, 1 - alpha / a};
                break;
        }
        pointX = ChartConfig.valueToX(f);
        pointY = ChartConfig.valueToY(gain);
        ChartConfig.fillCurve(curve, coefficients, 1);
    }
}
