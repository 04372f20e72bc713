/*
 * Callback contract with one method, onComplete, taking no arguments.
 */
package app.callback;

public interface CompleteCallback {
    void onComplete();
}
