package app.equalizer.ui;

/**
 * Receives taps on an EQ band strip's frequency, gain and Q, each with the band's index.
 */
public interface BandListener {
	void onFreqSelected(int band);

	void onGainSelected(int band);

	void onQSelected(int band);
}
