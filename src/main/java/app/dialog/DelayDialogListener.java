package app.dialog;

/**
 * Changes made in a DelayDialog. The delay is reported on every change (onDelayValueChange) and
 * again when the change ends (onDelayChangeFinished); the gain on every change.
 */
public interface DelayDialogListener {
    void onDelayChangeFinished(int delay);

    void onGainChanged(int gain);

    void onDelayValueChange(int delay);
}
