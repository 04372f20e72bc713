/*
 * Callback contract with one method, onCancel, taking no arguments.
 */
package app.callback;

public interface CancelCallback {
    void onCancel();
}
