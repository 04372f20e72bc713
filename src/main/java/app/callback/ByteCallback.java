/*
 * Callback contract that hands a block of bytes to onData.
 */
package app.callback;

public interface ByteCallback {
    void onData(byte[] data);
}
