package app.dialog;

/**
 * The cutoff in Hz entered in a CrossoverDialog.
 */
public interface CrossoverListener {
    void onValueSet(double hz);
}
