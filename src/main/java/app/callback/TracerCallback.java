/*
 * Callback contract that passes a MessageKind and an int array to onResult.
 */
package app.callback;

import app.eq.state.MessageKind;

public interface TracerCallback {
    void onResult(MessageKind messageKind, int[] result);
}
