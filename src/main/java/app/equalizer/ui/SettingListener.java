package app.equalizer.ui;

/**
 * Receives the setting page's choices: DSP presets and their names, pair and all-channel sync,
 * resets, the local effect and plain parameter writes.
 */
public interface SettingListener {
	void onSettingControl(int addr, int val);

	void onPresetSave(int idx, byte[] data);

	void onSoundFrontChange(int mode);

	void onSoundRearChange(int mode);

	void onSoundSwChange(int mode);

	void onSoundBChange(int mode);

	void onSoundAllChange(int mode);

	void onCallingModeChange(int mode);

	void onResetPreset(int mode);

	void onResetFactory();

	void onLocalEfx(int mode);

	void onSoundAllSelected();
}
