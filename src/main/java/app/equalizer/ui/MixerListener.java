package app.equalizer.ui;

public interface MixerListener {

    /**
     * Reports a new value for a mixer input's register.
     */
    public void onInputChanged(int register, int value);
}
