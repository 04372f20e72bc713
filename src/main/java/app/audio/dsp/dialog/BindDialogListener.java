package app.audio.dsp.dialog;

/**
 * The Bluetooth address picked in a BindDialog.
 */
public interface BindDialogListener {
    void onDeviceSelected(String address);
}
