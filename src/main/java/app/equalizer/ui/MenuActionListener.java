package app.equalizer.ui;

/**
 * Receives taps on a filter panel's slope, cutoff and type, each with the panel's side.
 */
public interface MenuActionListener {

	void onRateClick(int side);

	void onFreqClick(int side);

	void onTypeClick(int side);
}
