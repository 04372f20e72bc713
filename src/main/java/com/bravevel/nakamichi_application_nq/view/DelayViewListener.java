package com.bravevel.nakamichi_application_nq.view;

/**
 * Callbacks of DelayView: the view has its size, the listening position moved (as 0..1 rates of
 * the cabin, x from the left, y from the front), and the speakers' delays for that position.
 */
public interface DelayViewListener {
    void onDelayViewCreated();

    void onRateChanged(float rateX, float rateY);

    /**
     * Delays in samples at 48 kHz for the speakers front left, front right, rear left, rear
     * right.
     */
    void onSamplesChanged(int[] samples);
}
