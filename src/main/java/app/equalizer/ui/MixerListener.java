package app.equalizer.ui;

/**
 * Receives the chosen track index, output index and volume level.
 */
public interface MixerListener {
    void onTrackSelected(int track);

    void onOutputSelected(int output);
    void onVolumeChanged(int volume);

}
