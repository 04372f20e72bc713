package app.equalizer.ui;

/**
 * Callbacks for a new delay with its unit code, or a cleared delay.
 */
public interface DelayChangeListenerV2 {
    void onDelayChanged(int delayMs, int unit);

    void onDelayCleared();
}
