package app.equalizer.ui;

/**
 * Receives the main page's choices: a grid entry (from 0), a DSP mode (from 1) and a page number.
 */
public interface MainEntryListener {
    void onEntrySelected(int entry);

    void onDspModeSelected(int mode);
    void onPageSelected(int page);

}
