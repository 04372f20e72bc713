package app.dialog;

/**
 * The answer to a MessageDialog: its type and whether OK (true) or Cancel (false) was pressed.
 */
public interface MessageListener {
    void onResult(int type, boolean positive);
}
