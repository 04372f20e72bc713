/*
 * Callbacks a channel row fires, each with its channel index, when tapped.
 */
package app.equalizer.ui;

public interface ChannelEventListener {
    void onDelayClick(int index);

    void onGainClick(int index);

    void onPhaseChanged(int index, boolean enabled);

    void onRouterClick(int index);
}
