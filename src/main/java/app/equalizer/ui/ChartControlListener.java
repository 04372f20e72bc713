/*
 * Declares the callbacks that report chart-driven frequency and gain edits.
 */
package app.equalizer.ui;

public interface ChartControlListener {

    public void onFrequencyChanged(int value);

    public void onGainChanged(int value);
}
