/*
 * Callback that receives the integer value whenever the knob is turned.
 */
package app.equalizer.ui;

public interface KnobValueListener {

    void onValueChanged(int value);
}
