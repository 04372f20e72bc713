/*
 * Receives a parameter id with its new value, as sent by the volume page's main knob.
 */
package app.equalizer.ui;

public interface ParamChangeListener {
	void onParamChanged(int paramId, int value);
}
