package app.equalizer.ui;

public interface PanelListener
{
    /**
     * Receives a plain tap, or a selection given by two ints.
     */
    void onTap();
    
    void onSelect(int i, int j);
}
