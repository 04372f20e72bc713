package app.equalizer.ui;

/**
 * Callbacks for a register write (address and value), or a confirmed channel link.
 */
public interface DelayChangeListenerV2 {
    void onDelayChanged(int register, int value);

    void onLinkConfirmed();
}
