/*
 * Callbacks a channel row reports, each carrying the tapped channel's index.
 */
package app.equalizer.ui;

public interface ChannelEventListenerV2 {
    void onDelayClick(int index);

    void onGainClick(int index);

    void onPhaseChanged(int index, boolean enabled);

    void onRouterClick(int index);
}
