/*
 * Callbacks for call mode, saving, reloading, connecting, downloading, data, progress and
 * Bluetooth scan events; some carry bytes, a progress value, a scanned address or a mode.
 */
package com.bravevel.nakamichi_application_nq.service;

/**
 * What BTService reports. Every call arrives on the main thread.
 */
public interface BtListener {

    void onCallingMode();

    void onCallModeOk();

    void onSettingSaved();

    void onReloadSuccess();

    void onReloading();

    void onConnecting();

    void onConnectSuccess();

    void onConnectFail();

    void onDownloading();

    /**
     * Implementers read the outcome from result rather than from the method name.
     */
    void onDspDownloadSuccess(boolean result);

    void onReadStop();

    void onDataLoaded(byte[] data);

    void onProgress(int progress);

    void onBtScanOver();

    void onBtScanUpdate(String address);

    void onModeSaved(int mode);
}
