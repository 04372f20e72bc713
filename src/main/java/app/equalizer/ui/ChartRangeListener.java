package app.equalizer.ui;

public interface ChartRangeListener {

    /**
     * Reports a new value for the band at index selectBand.
     */
    public void onBandChanged(int selectBand, int value);
}
