/*
 * Callback contract with one method, onDismiss, taking no arguments.
 */
package app.callback;

public interface DismissCallback {
    void onDismiss();
}
