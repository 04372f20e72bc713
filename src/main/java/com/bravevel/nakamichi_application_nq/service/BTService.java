package com.bravevel.nakamichi_application_nq.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import app.callback.ByteCallback;
import app.config.ParameterTables;
import app.eq.state.DataDecoder;
import app.eq.state.MessageKind;
import app.util.DebugLog;
import app.util.SharedPrefs;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * The link to the head unit: classic Bluetooth (RFCOMM, serial-port profile) and the parameter
 * cache the pages read. Frames are FF FE group len payload sumHi sumLo; group 4 (DSP_DATA) carries
 * the parameter traffic and stays here, every other frame goes to DataDecoder. Group 4 payloads,
 * op byte first: 01 aH aL n reads n registers (reply 01 aH aL n, then n values, high byte first);
 * 02 aH aL n values writes them (ack 02 aH aL n); 03 m recalls preset m (ack 03 m); 04 m name saves
 * the registers as preset m (ack 04 m); 05 m reads the name of preset m (reply 05 m len name).
 */
public class BTService extends Service {

    private static final String TAG = "BTService";
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int OP_READ = 1;
    private static final int OP_WRITE = 2;
    private static final int OP_RECALL = 3;
    private static final int OP_SAVE = 4;
    private static final int OP_NAME = 5;
    private static final int MAX_VALUES = 61;
    private static final int PRESET_COUNT = 6;
    private static final long REPLY_TIMEOUT = 3000;

    private static final int MSG_CONNECTING = 0;
    private static final int MSG_CONNECT_SUCCESS = 1;
    private static final int MSG_CONNECT_FAIL = 2;
    private static final int MSG_READ_STOP = 3;
    private static final int MSG_RELOADING = 4;
    private static final int MSG_PROGRESS = 5;
    private static final int MSG_RELOAD_SUCCESS = 6;
    private static final int MSG_DATA_LOADED = 7;
    private static final int MSG_DOWNLOADING = 8;
    private static final int MSG_DOWNLOAD_SUCCESS = 9;
    private static final int MSG_CALLING_MODE = 10;
    private static final int MSG_CALL_MODE_OK = 11;
    private static final int MSG_MODE_SAVED = 12;
    private static final int MSG_SETTING_SAVED = 13;
    private static final int MSG_SCAN_UPDATE = 14;
    private static final int MSG_SCAN_OVER = 15;

    private final LocalBinder binder = new LocalBinder();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile BtListener listener;

    private final Object cacheLock = new Object();
    private int[] params = new int[ParameterTables.maxCount];
    private int addressEnd = ParameterTables.maxCount;
    private int statusAddress;
    private final Set<Integer> reloadAddresses = new TreeSet<>();
    private final Set<Integer> suspendedChannels = new HashSet<>();
    private final Set<Integer> deferredWrites = new LinkedHashSet<>();

    private final BtCommands[] commands = {
            new BtCommands(0, 1, true), new BtCommands(2, 3, true),
            new BtCommands(4, 5, true), new BtCommands(6, 7, true),
            new BtCommands(0, 0, false), new BtCommands(0, 0, false),
            new BtCommands(0, 0, false), new BtCommands(0, 0, false),
            new BtCommands(0, 0, false), new BtCommands(0, 0, false)};
    private final DspPreset[] presets = new DspPreset[PRESET_COUNT];
    private volatile boolean presetNamesLoaded;

    private volatile Link link;
    private volatile boolean connected;
    private final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
    private final Object ackLock = new Object();
    private int pendingAcks;
    private volatile boolean scanning;

    public class LocalBinder extends Binder {
        public BTService getService() {
            return BTService.this;
        }
    }

    /**
     * A preset slot of the head unit; the name is GBK bytes, empty until the device sends it.
     */
    public static class DspPreset {
        private byte[] name = new byte[0];

        public synchronized int getNameLength() {
            return name.length;
        }

        public synchronized byte[] getNameBytes() {
            return name;
        }

        synchronized void setNameBytes(byte[] bytes) {
            name = bytes;
        }
    }

    /**
     * Listener calls are posted here so that they always run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BtListener l = listener;
            if (l == null) {
                return;
            }
            switch (msg.what) {
                case MSG_CONNECTING:
                    l.onConnecting();
                    break;
                case MSG_CONNECT_SUCCESS:
                    l.onConnectSuccess();
                    break;
                case MSG_CONNECT_FAIL:
                    l.onConnectFail();
                    break;
                case MSG_READ_STOP:
                    l.onReadStop();
                    break;
                case MSG_RELOADING:
                    l.onReloading();
                    break;
                case MSG_PROGRESS:
                    l.onProgress(msg.arg1);
                    break;
                case MSG_RELOAD_SUCCESS:
                    l.onReloadSuccess();
                    break;
                case MSG_DATA_LOADED:
                    l.onDataLoaded((byte[]) msg.obj);
                    break;
                case MSG_DOWNLOADING:
                    l.onDownloading();
                    break;
                case MSG_DOWNLOAD_SUCCESS:
                    l.onDspDownloadSuccess(msg.arg1 != 0);
                    break;
                case MSG_CALLING_MODE:
                    l.onCallingMode();
                    break;
                case MSG_CALL_MODE_OK:
                    l.onCallModeOk();
                    break;
                case MSG_MODE_SAVED:
                    l.onModeSaved(msg.arg1);
                    break;
                case MSG_SETTING_SAVED:
                    l.onSettingSaved();
                    break;
                case MSG_SCAN_UPDATE:
                    l.onBtScanUpdate((String) msg.obj);
                    break;
                case MSG_SCAN_OVER:
                    l.onBtScanOver();
                    break;
            }
        }
    };

    private void report(int what, int arg, Object obj) {
        mainHandler.obtainMessage(what, arg, 0, obj).sendToTarget();
    }

    private void report(int what) {
        report(what, 0, null);
    }

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!scanning) {
                return;
            }
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                report(MSG_SCAN_UPDATE, 0, device.getAddress());
            } else {
                // Discovery ended on its own, without stopScan.
                scanning = false;
                report(MSG_SCAN_OVER);
            }
        }
    };

    /**
     * Sends the app's frames to the device while connected; DataDecoder calls it on the UI thread.
     */
    private final ByteCallback packetSender = new ByteCallback() {
        public void onData(byte[] data) {
            Link l = link;
            if (connected && l != null) {
                l.send(data);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        for (int i = 0; i < PRESET_COUNT; i++) {
            presets[i] = new DspPreset();
        }
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(scanReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(scanReceiver);
        disconnect();
        worker.shutdownNow();
        DataDecoder.getInstance().setPacketSendListener(null);
        super.onDestroy();
    }

    public void setListener(BtListener listener) {
        this.listener = listener;
    }

    //***********************************************Parameter_Cache**************************************************

    public int readParam(int addr) {
        synchronized (cacheLock) {
            return params[addr];
        }
    }

    /**
     * The cache takes the value at once; the device gets it only while connected, so nothing
     * written before a connection is sent later. Inside a setSuspended bracket the send waits for
     * the bracket to close.
     */
    public void writeParam(int addr, int val) {
        synchronized (cacheLock) {
            params[addr] = val & 0xFFFF;
            if (!connected) {
                return;
            }
            if (!suspendedChannels.isEmpty()) {
                deferredWrites.add(addr);
                return;
            }
        }
        sendWrite(addr, val & 0xFFFF);
    }

    /**
     * Sets a value in the cache only; it never goes to the device.
     */
    public void initParam(int addr, int val) {
        synchronized (cacheLock) {
            params[addr] = val & 0xFFFF;
        }
    }

    /**
     * While any channel is suspended, writes are held back; when the last bracket closes they go
     * out together, each with its latest value.
     */
    public void setSuspended(int channel, boolean suspended) {
        synchronized (cacheLock) {
            if (suspended) {
                suspendedChannels.add(channel);
                return;
            }
            suspendedChannels.remove(channel);
            if (!suspendedChannels.isEmpty()) {
                return;
            }
            for (int addr : deferredWrites) {
                if (connected) {
                    sendWrite(addr, params[addr]);
                }
            }
            deferredWrites.clear();
        }
    }

    /**
     * The partner of the channel in an active link slot, or -1.
     */
    public int getLinkedChannel(int channel) {
        for (BtCommands cmd : commands) {
            if (cmd.isActive() && cmd.getSource() == channel) {
                return cmd.getTarget();
            }
            if (cmd.isActive() && cmd.getTarget() == channel) {
                return cmd.getSource();
            }
        }
        return -1;
    }

    public BtCommands getCommand(int i) {
        return commands[i];
    }

    public DspPreset getDspPreset(int i) {
        return presets[i];
    }

    public boolean hasPresetNames() {
        return presetNamesLoaded;
    }

    /**
     * end is where a full reload stops. globalStart (the first register of the device's global
     * region) changes nothing here: the full reload reads it along with the rest.
     */
    public void setAddressRange(int end, int globalStart) {
        synchronized (cacheLock) {
            addressEnd = end;
        }
    }

    /**
     * Resizes the cache and keeps the values already set.
     */
    public void setParamCount(int count) {
        synchronized (cacheLock) {
            params = Arrays.copyOf(params, count);
        }
    }

    /**
     * The register read first on every connect; a device that does not answer it is no head unit.
     */
    public void setStatusAddress(int addr) {
        statusAddress = addr;
    }

    public void addReloadAddress(int addr) {
        synchronized (cacheLock) {
            reloadAddresses.add(addr);
        }
    }

    /**
     * Reads the queued addresses, or every register when none are queued, then the preset names.
     * The flag changes nothing here.
     */
    public void reloadParams(boolean sync) {
        final List<int[]> blocks = new ArrayList<>();
        synchronized (cacheLock) {
            if (reloadAddresses.isEmpty()) {
                blocks.addAll(allBlocks());
            }
            for (int addr : reloadAddresses) {
                int[] last = blocks.isEmpty() ? null : blocks.get(blocks.size() - 1);
                if (last != null && last[0] + last[1] == addr && last[1] < MAX_VALUES) {
                    last[1]++;
                } else {
                    blocks.add(new int[]{addr, 1});
                }
            }
            reloadAddresses.clear();
        }
        worker.execute(new Runnable() {
            public void run() {
                Link l = link;
                try {
                    if (l != null) {
                        reload(blocks);
                        readPresetNames();
                    }
                } catch (IOException e) {
                    dropLink(l);
                }
            }
        });
    }

    /**
     * Waits until the device has acknowledged every write sent so far, then reports the flag back,
     * false once the link has dropped; a sync (true) ends, as a reload does, with the preset names.
     */
    public void downloadParams(final boolean sync) {
        worker.execute(new Runnable() {
            public void run() {
                Link l = link;
                report(MSG_DOWNLOADING);
                try {
                    waitForAcks();
                    report(MSG_DOWNLOAD_SUCCESS, sync && connected ? 1 : 0, null);
                    if (sync && l != null) {
                        readPresetNames();
                    }
                } catch (IOException e) {
                    dropLink(l);
                }
            }
        });
    }

    /**
     * Recalls preset mode (0-based) on the device.
     */
    public void switchCallingMode(final int mode) {
        report(MSG_CALLING_MODE);
        worker.execute(new Runnable() {
            public void run() {
                Link l = link;
                try {
                    if (l != null) {
                        request(new byte[]{OP_RECALL, (byte) mode});
                        report(MSG_CALL_MODE_OK);
                    }
                } catch (IOException e) {
                    dropLink(l);
                }
            }
        });
    }

    /**
     * Saves the device's registers as preset slot (0-based) under the name in data (GBK bytes).
     */
    public void savePreset(final int slot, final byte[] data) {
        worker.execute(new Runnable() {
            public void run() {
                Link l = link;
                try {
                    if (l != null) {
                        byte[] payload = new byte[data.length + 2];
                        payload[0] = OP_SAVE;
                        payload[1] = (byte) slot;
                        System.arraycopy(data, 0, payload, 2, data.length);
                        request(payload);
                        presets[slot].setNameBytes(data.clone());
                        report(MSG_DATA_LOADED, 0, data);
                        report(MSG_MODE_SAVED, slot, null);
                        report(MSG_SETTING_SAVED);
                    }
                } catch (IOException e) {
                    dropLink(l);
                }
            }
        });
    }

    //***********************************************Link**************************************************

    private BluetoothAdapter getAdapter() {
        return ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public void startScan() {
        scanning = true;
        getAdapter().startDiscovery();
    }

    public void stopScan() {
        scanning = false;
        getAdapter().cancelDiscovery();
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect(final String address) {
        disconnect();
        report(MSG_CONNECTING);
        worker.execute(new Runnable() {
            public void run() {
                open(address);
            }
        });
    }

    public void disconnect() {
        dropLink(link);
    }

    /**
     * Opens the socket and asks for the status register. Only a device that answers counts as
     * connected; then the registers and the preset names are read.
     */
    private void open(String address) {
        Link l = null;
        try {
            BluetoothAdapter adapter = getAdapter();
            adapter.cancelDiscovery();
            BluetoothSocket socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
            l = new Link(socket);
            link = l;
            l.start();
            readBlock(statusAddress, 1);
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            DebugLog.log(TAG, "connect failed: " + e);
            if (l != null) {
                dropLink(l);
            }
            report(MSG_CONNECT_FAIL);
            return;
        }
        DataDecoder.getInstance().setPacketSendListener(packetSender);
        connected = true;
        SharedPrefs.put(this, "app_data", "bt_address", address);
        report(MSG_CONNECT_SUCCESS);
        try {
            List<int[]> blocks;
            synchronized (cacheLock) {
                blocks = allBlocks();
            }
            reload(blocks);
            readPresetNames();
        } catch (IOException e) {
            dropLink(l);
        }
    }

    private void readPresetNames() throws IOException {
        for (int i = 0; i < PRESET_COUNT; i++) {
            byte[] reply = request(new byte[]{OP_NAME, (byte) i});
            byte[] name = Arrays.copyOfRange(reply, 3, 3 + (reply[2] & 0xFF));
            presets[i].setNameBytes(name);
            presetNamesLoaded |= i == PRESET_COUNT - 1;
            report(MSG_DATA_LOADED, 0, name);
        }
    }

    /**
     * Closes the link if it is still the current one; a link that was connected reports onReadStop.
     */
    private void dropLink(Link l) {
        boolean wasConnected;
        synchronized (this) {
            if (l == null || link != l) {
                return;
            }
            link = null;
            wasConnected = connected;
            connected = false;
        }
        l.close();
        synchronized (ackLock) {
            pendingAcks = 0;
            ackLock.notifyAll();
        }
        synchronized (cacheLock) {
            deferredWrites.clear();
        }
        if (wasConnected) {
            report(MSG_READ_STOP);
        }
    }

    private List<int[]> allBlocks() {
        List<int[]> blocks = new ArrayList<>();
        int end = Math.min(addressEnd, params.length);
        for (int addr = 0; addr < end; addr += MAX_VALUES) {
            blocks.add(new int[]{addr, Math.min(MAX_VALUES, end - addr)});
        }
        return blocks;
    }

    private void reload(List<int[]> blocks) throws IOException {
        report(MSG_RELOADING);
        report(MSG_PROGRESS, 0, null);
        for (int i = 0; i < blocks.size(); i++) {
            readBlock(blocks.get(i)[0], blocks.get(i)[1]);
            report(MSG_PROGRESS, (i + 1) * 100 / blocks.size(), null);
        }
        report(MSG_RELOAD_SUCCESS);
    }

    private void readBlock(int addr, int count) throws IOException {
        byte[] reply = request(new byte[]{OP_READ, (byte) (addr >> 8), (byte) addr, (byte) count});
        if (reply.length < 4 + 2 * count) {
            throw new IOException("short read reply");
        }
        synchronized (cacheLock) {
            for (int i = 0; i < count; i++) {
                params[addr + i] = ((reply[4 + 2 * i] & 0xFF) << 8) | (reply[5 + 2 * i] & 0xFF);
            }
        }
    }

    private void sendWrite(int addr, int val) {
        Link l = link;
        if (l == null) {
            return;
        }
        synchronized (ackLock) {
            pendingAcks++;
        }
        l.send(frame(new byte[]{OP_WRITE, (byte) (addr >> 8), (byte) addr, 1, (byte) (val >> 8), (byte) val}));
    }

    private void waitForAcks() throws IOException {
        synchronized (ackLock) {
            while (pendingAcks > 0) {
                int before = pendingAcks;
                try {
                    ackLock.wait(REPLY_TIMEOUT);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                if (pendingAcks == before) {
                    throw new IOException("writes not acknowledged");
                }
            }
        }
    }

    /**
     * Sends a group-4 payload and waits for the reply that starts like it: op, address and count
     * for a read, op and preset for the others.
     */
    private byte[] request(byte[] payload) throws IOException {
        Link l = link;
        if (l == null) {
            throw new IOException("not connected");
        }
        replies.clear();
        l.send(frame(payload));
        int head = payload[0] == OP_READ ? 4 : 2;
        try {
            byte[] reply;
            while ((reply = replies.poll(REPLY_TIMEOUT, TimeUnit.MILLISECONDS)) != null) {
                if (reply.length >= head && Arrays.equals(Arrays.copyOf(reply, head), Arrays.copyOf(payload, head))) {
                    return reply;
                }
            }
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
        throw new IOException("no reply");
    }

    private static byte[] frame(byte[] payload) {
        byte[] frame = new byte[payload.length + 6];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFE;
        frame[2] = (byte) MessageKind.DSP_DATA.getCode();
        frame[3] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        int sum = checksum(frame);
        frame[frame.length - 2] = (byte) (sum >> 8);
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    /**
     * DataDecoder's rule: the unsigned payload bytes summed, low 16 bits.
     */
    private static int checksum(byte[] frame) {
        int sum = 0;
        for (int i = 4; i < frame.length - 2; i++) {
            sum += frame[i] & 0xFF;
        }
        return sum & 0xFFFF;
    }

    /**
     * Group-4 frames are answers to this service: write acks are counted, the rest wait for
     * request. Every other frame goes to DataDecoder, one whole frame per call, on the main thread:
     * DataDecoder hands MainActivity its one packet buffer, which MainActivity reads on the main
     * thread, so the next frame must not be decoded before.
     */
    private void onFrame(final byte[] frame) {
        if ((frame[2] & 0xFF) != MessageKind.DSP_DATA.getCode()) {
            mainHandler.post(new Runnable() {
                public void run() {
                    DataDecoder.getInstance().receiveData(frame, frame.length);
                }
            });
            return;
        }
        int sum = ((frame[frame.length - 2] & 0xFF) << 8) | (frame[frame.length - 1] & 0xFF);
        if (sum != checksum(frame)) {
            return;
        }
        byte[] payload = Arrays.copyOfRange(frame, 4, frame.length - 2);
        if (payload.length > 0 && payload[0] == OP_WRITE) {
            synchronized (ackLock) {
                if (pendingAcks > 0) {
                    pendingAcks--;
                }
                ackLock.notifyAll();
            }
        } else {
            replies.offer(payload);
        }
    }

    /**
     * One open socket: its own thread reads it and cuts the stream into frames; writes go through a
     * single writer thread, never the caller's.
     */
    private class Link extends Thread {
        private final BluetoothSocket socket;
        private final InputStream input;
        private final OutputStream output;
        private final ExecutorService writer = Executors.newSingleThreadExecutor();

        Link(BluetoothSocket socket) throws IOException {
            this.socket = socket;
            input = socket.getInputStream();
            output = socket.getOutputStream();
        }

        void send(final byte[] frame) {
            try {
                writer.execute(new Runnable() {
                    public void run() {
                        try {
                            output.write(frame);
                            output.flush();
                        } catch (IOException e) {
                            dropLink(Link.this);
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                DebugLog.log(TAG, "link closed, frame dropped");
            }
        }

        @Override
        public void run() {
            byte[] buf = new byte[1024];
            byte[] chunk = new byte[256];
            int size = 0;
            try {
                int n;
                while ((n = input.read(chunk)) > 0) {
                    System.arraycopy(chunk, 0, buf, size, n);
                    size += n;
                    int start = 0;
                    while (true) {
                        while (start + 1 < size && !(buf[start] == (byte) 0xFF && buf[start + 1] == (byte) 0xFE)) {
                            start++;
                        }
                        if (size - start < 4 || size - start < (buf[start + 3] & 0xFF) + 6) {
                            break;
                        }
                        int end = start + (buf[start + 3] & 0xFF) + 6;
                        onFrame(Arrays.copyOfRange(buf, start, end));
                        start = end;
                    }
                    size -= start;
                    System.arraycopy(buf, start, buf, 0, size);
                }
            } catch (IOException e) {
                DebugLog.log(TAG, "link read ended: " + e);
            }
            dropLink(this);
        }

        void close() {
            writer.shutdownNow();
            interrupt();
            try {
                input.close();
                output.close();
                socket.close();
            } catch (IOException e) {
                DebugLog.log(TAG, "close: " + e);
            }
        }
    }
}
