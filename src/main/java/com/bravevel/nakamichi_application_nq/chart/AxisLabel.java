/*
 * Holds the text and numeric value of one axis label; ChartView turns the value into a position
 * through ChartConfig and draws the text there.
 */
package com.bravevel.nakamichi_application_nq.chart;

public class AxisLabel {

    /**
     * Static, so one density value is shared by every label.
     */
    private static float density;
    private String label = new String();
    private float value;

    public static float getDensity() {
        return density;
    }

    public static void clearDensity(float density) {
    }

    public static void setDensity(float d) {
        density = d;
    }

    public String getLabel() {
        return label;
    }

    public float getValue() {
        return value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
