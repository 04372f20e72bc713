/*
 * Drives BTService against a simulated head unit under Robolectric and checks what reaches the
 * listener, the service's register and preset reads, the unit's memory and stored preferences.
 * Each test binds the service directly through its LocalBinder, connects through the same settings
 * calls before connect, and then polls. Polling alternates idling the main looper with short real
 * sleeps, so that the unit's reader and sender threads and the service's own threads can progress.
 * A Recorder turns every callback into a string in calls, and the assertions compare those strings
 * by order or by membership.
 */
package com.bravevel.nakamichi_application_nq.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.config.ParameterTables;
import app.eq.state.DataDecoder;
import app.eq.state.MessageBuilder;
import app.eq.state.MsgCode;
import app.eq.state.SystemPara;
import app.util.SharedPrefs;

import com.bravevel.nakamichi_application_nq.device.HeadUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HeadUnit.Radio.class, HeadUnit.Air.class})
public class BTServiceTest {

    private static final String ADDRESS = "00:1A:7D:DA:71:13";

    // Synchronized because callbacks may arrive on threads other than the test thread while
    // waitFor reads the list.
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private HeadUnit unit;
    private ServiceController<BTService> controller;
    private BTService service;

    @Before
    public void setUp() throws Exception {
        // Built before the service so the device is already bonded and in range when the service
        // starts.
        unit = new HeadUnit(ADDRESS);
        controller = Robolectric.buildService(BTService.class).create();
        service = ((BTService.LocalBinder) controller.get().onBind(new Intent())).getService();
        service.setListener(new Recorder());
    }

    @After
    public void tearDown() {
        // The service is destroyed before the unit closes, so the unit's link ends only after the
        // service is gone.
        controller.destroy();
        unit.close();
    }

    @Test
    public void connectReadsRegistersAndPresetNames() throws Exception {
        // setParam keeps only 16 bits; 0x1234 fits unchanged, and the savePreset below copies it
        // into preset 2 together with the name.
        unit.setParam(1909, 0x1234);
        unit.savePreset(2, "Road".getBytes("GBK"));
        connect(ADDRESS);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return service.hasPresetNames();
            }
        });
        // Only the first four callbacks have a fixed order; the later ones are checked by
        // membership, because their interleaving with the reader threads can vary.
        assertEquals(Arrays.asList("onConnecting", "onConnectSuccess", "onReloading", "onProgress 0"), calls.subList(0, 4));
        assertTrue(calls.containsAll(Arrays.asList("onProgress 100", "onReloadSuccess", "onDataLoaded Road")));
        assertEquals(0x1234, service.readParam(1909));
        assertEquals("Road", new String(service.getDspPreset(2).getNameBytes(), "GBK"));
        assertEquals(ADDRESS, SharedPrefs.get(RuntimeEnvironment.getApplication(), "app_data", "bt_address", ""));
    }

    @Test
    public void writesReachTheDeviceOnlyWhileConnected() throws Exception {
        // Written before any link exists; the assertion after the connect shows this value never
        // reached the unit.
        service.writeParam(100, 7);
        connectAndLoad();
        assertEquals(0, unit.getParam(100));
        service.writeParam(100, 9);
        service.downloadParams(true);
        // Waiting for the callback is needed because the unit applies the write on its own reader
        // thread.
        waitForCall("onDspDownloadSuccess true");
        assertEquals(9, unit.getParam(100));
    }

    @Test
    public void savedPresetComesBackOnRecall() throws Exception {
        connectAndLoad();
        service.writeParam(200, 5);
        service.savePreset(1, "Mine".getBytes("GBK"));
        // Preset 1 now holds register 200 = 5; the write of 6 below changes only the live memory.
        waitForCall("onModeSaved 1");
        service.writeParam(200, 6);
        service.switchCallingMode(1);
        waitForCall("onCallModeOk");
        service.reloadParams(false);
        // Drops the onReloadSuccess left by connectAndLoad, so the wait below accepts only the
        // reload started here.
        calls.clear();
        waitForCall("onReloadSuccess");
        // 5 rather than 6 shows the recall restored preset 1's memory and the reload read it back.
        assertEquals(5, service.readParam(200));
        assertEquals("Mine", new String(service.getDspPreset(1).getNameBytes(), "GBK"));
    }

    @Test
    public void framesPassBothWaysThroughDataDecoder() throws Exception {
        connectAndLoad();
        // MainActivity's first frame after a connect
        final byte[] init = MessageBuilder.buildValueFrame(MsgCode.MSG_SYS_INIT, null);
        DataDecoder.getInstance().sendPacket(init);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<byte[]> frames = unit.getFrames();
                // Compares with the newest frame only, since the connect and load already left
                // earlier frames in the list.
                return Arrays.equals(init, frames.get(frames.size() - 1));
            }
        });
        // MSG_APP_VER carries the device variant
        unit.send(new byte[]{(byte) 0xFF, (byte) 0xFE, 0, 2, (byte) 0xF1, 14, 0x00, (byte) 0xFF});
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SystemPara.getInstance().getVolumeLevel() == 14;
            }
        });
    }

    @Test
    public void scanFindsTheUnitAndReportsItsEnd() throws Exception {
        service.startScan();
        waitForCall("onBtScanUpdate " + ADDRESS);
        // Advances the main looper's clock past the 12-second discovery timeout, so the delayed
        // cancel fires and the end of the scan is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(Arrays.asList("onBtScanUpdate " + ADDRESS, "onBtScanOver"), calls);
    }

    @Test
    public void connectToAnAbsentDeviceFails() throws Exception {
        // No HeadUnit owns this address, so its RFCOMM connect fails.
        connect("00:11:22:33:44:55");
        waitForCall("onConnectFail");
        assertFalse(service.isConnected());
        assertEquals(Arrays.asList("onConnecting", "onConnectFail"), calls);
    }

    /**
     * The calls MainActivity.connectDevice makes.
     */
    private void connect(String address) {
        service.setAddressRange(1933, 1572);
        service.setParamCount(ParameterTables.maxCount);
        service.setStatusAddress(1565);
        service.connect(address);
    }

    private void connectAndLoad() throws Exception {
        connect(ADDRESS);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return service.hasPresetNames();
            }
        });
    }

    // Matches a whole recorded string, so "onModeSaved 1" would not match a call for a different
    // mode.
    private void waitForCall(final String call) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return calls.contains(call);
            }
        });
    }

    // Up to 500 rounds of idle, check and 10 ms sleep, about 5 s of real time; the condition is
    // checked after each idle, so work posted to the main looper is seen at once.
    private void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // Includes the recorded calls, so a timeout shows how far the exchange got.
        throw new AssertionError("timed out; calls: " + calls);
    }

    private class Recorder implements BtListener {
        public void onCallingMode() {
            calls.add("onCallingMode");
        }

        public void onCallModeOk() {
            calls.add("onCallModeOk");
        }

        public void onSettingSaved() {
            calls.add("onSettingSaved");
        }

        public void onReloadSuccess() {
            calls.add("onReloadSuccess");
        }

        public void onReloading() {
            calls.add("onReloading");
        }

        public void onConnecting() {
            calls.add("onConnecting");
        }

        public void onConnectSuccess() {
            calls.add("onConnectSuccess");
        }

        public void onConnectFail() {
            calls.add("onConnectFail");
        }

        public void onDownloading() {
            calls.add("onDownloading");
        }

        public void onDspDownloadSuccess(boolean result) {
            calls.add("onDspDownloadSuccess " + result);
        }

        public void onReadStop() {
            calls.add("onReadStop");
        }

        public void onDataLoaded(byte[] data) {
            // Decodes with the default charset, while the test encodes with GBK; for ASCII text
            // such as "Road" both give the same string.
            calls.add("onDataLoaded " + new String(data));
        }

        public void onProgress(int progress) {
            calls.add("onProgress " + progress);
        }

        public void onBtScanOver() {
            calls.add("onBtScanOver");
        }

        public void onBtScanUpdate(String address) {
            calls.add("onBtScanUpdate " + address);
        }

        public void onModeSaved(int mode) {
            calls.add("onModeSaved " + mode);
        }
    }
}
