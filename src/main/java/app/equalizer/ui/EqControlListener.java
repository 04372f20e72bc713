package app.equalizer.ui;

/**
 * Receives EQ and volume control changes. Most calls carry the new knob position and mute carries
 * its on/off state; reset, save and source select carry nothing.
 */
public interface EqControlListener {
	void onEqReset();

	void onLowChanged(int position);

	void onMidChanged(int position);

	void onHighChanged(int position);

	void onEqSave();

	void onVolumeChanged(int position);

	void onBalanceChanged(int position);

	void onFaderChanged(int position);

	void onSubChanged(int position);

	void onBassChanged(int position);

	void onSourceSelect();

	void onTrebleChanged(int position);

	void onLoudnessChanged(int position);

	void onSurroundChanged(int position);

	void onCenterChanged(int position);

	void onDelayChanged(int position);

	void onMuteChanged(boolean muted);
}
