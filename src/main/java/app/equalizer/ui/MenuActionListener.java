package app.equalizer.ui;

/**
 * Receives preset, source and input choices from a menu, each by index.
 */
public interface MenuActionListener {

	void onPresetSelected(int presetIndex);

	void onSourceSelected(int sourceIndex);

	void onInputSelected(int inputIndex);
}
