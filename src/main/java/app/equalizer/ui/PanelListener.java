package app.equalizer.ui;

public interface PanelListener
{
    /**
     * Receives a plain tap, or a register and its new value.
     */
    void onTap();
    
    void onSelect(int register, int value);
}
