/*
 * Receives the limiter panel's taps on its release-time button and on its reply-time and range
 * values.
 */
package app.equalizer.ui;

public interface LimiterListener {
	void onReleaseClick();

	void onReplyClick();

	void onRangeClick();
}
