/*
 * Callback contract with one method, onTimeout, taking no arguments.
 */
package app.callback;

public interface TimeoutCallback {
    void onTimeout();
}
