package app.equalizer.ui;

/**
 * Receives the EQ setup panel's taps and edits: band, filter and limiter selections and values,
 * the filter dialogs' openers, the EQ mode, bypass and reset.
 */
public interface EqControlListener {
	void onReleaseTimeClick();

	void onFilterRateClick(int side);

	void onFilterFreqClick(int side);

	void onFilterTypeClick(int side);

	void onLimiterSelected();

	void onBandGainChanged(int gain);

	void onEqModeChanged(int mode);

	void onBandSelected(int band);

	void onLimiterAttackChanged(int attack);

	void onFilterSelected(int side);

	void onResetClick();

	void onBandFreqChanged(int raw);

	void onHighFilterFreqChanged(int raw);

	void onLowFilterFreqChanged(int raw);

	void onLimiterGainChanged(int gain);

	void onBandQChanged(int qIndex);

	void onBypassChanged(boolean bypass);
}
