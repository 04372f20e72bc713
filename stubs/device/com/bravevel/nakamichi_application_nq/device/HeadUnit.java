/*
 * Stand-in for the head unit: the car radio with a built-in DSP that the app reaches over classic
 * Bluetooth (RFCOMM, serial-port profile). It runs under Robolectric. Use it with
 * @Config(shadows = {HeadUnit.Radio.class, HeadUnit.Air.class}).
 *
 * It is paired and in range: it answers the app's discovery with ACTION_FOUND. It takes each
 * RFCOMM socket the app opens to it, one link after another. It keeps a register memory and six presets
 * (memory and name), answers the app's group-4 frames from them, keeps every frame the app sends
 * and sends any frame it is given. Radio makes an RFCOMM connect to any address that no HeadUnit
 * owns fail, as a connect to a device that is not there does. Air plays the phone's Bluetooth
 * stack: discovery reaches the units in range and ends after 12 s or on cancel.
 */
package com.bravevel.nakamichi_application_nq.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HeadUnit {

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int GROUP_DSP = 4;

    private final BluetoothDevice device;
    private final int[] memory = new int[0x10000];
    private final int[][] presetMemory = new int[6][0x10000];
    private final byte[][] presetNames = new byte[6][0];
    private final List<byte[]> frames = new ArrayList<>();
    private volatile OutputStream toApp;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private Thread reader;

    public HeadUnit(String address) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        Set<BluetoothDevice> bonded = new HashSet<>();
        if (adapter.getBondedDevices() != null) {
            bonded.addAll(adapter.getBondedDevices());
        }
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        ((Radio) Shadow.extract(device)).owner = this;
        ((Air) Shadow.extract(adapter)).inRange.add(this);
    }

    /**
     * Takes the socket of a new link: the unit now reads the app's frames from it and answers on
     * it.
     */
    private synchronized void attach(BluetoothSocket socket) {
        if (reader != null) {
            reader.interrupt();
        }
        final InputStream in = shadowOf(socket).getOutputStreamSink();
        toApp = shadowOf(socket).getInputStreamFeeder();
        reader = new Thread(new Runnable() {
            public void run() {
                listen(in);
            }
        });
        reader.start();
    }

    public synchronized int getParam(int addr) {
        return memory[addr];
    }

    public synchronized void setParam(int addr, int value) {
        memory[addr] = value & 0xFFFF;
    }

    /**
     * Stores the register memory and the name (GBK bytes) as preset m, as a save on the unit does.
     */
    public synchronized void savePreset(int m, byte[] name) {
        presetMemory[m] = memory.clone();
        presetNames[m] = name.clone();
    }

    /**
     * Every frame the app has sent so far, in order.
     */
    public synchronized List<byte[]> getFrames() {
        return new ArrayList<>(frames);
    }

    /**
     * Whether the app has sent this frame.
     */
    public synchronized boolean received(byte[] frame) {
        for (byte[] sent : frames) {
            if (Arrays.equals(frame, sent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A frame as the unit sends it: FF FE group len payload sumHi sumLo.
     */
    public static byte[] frame(int group, int... payload) {
        byte[] frame = new byte[payload.length + 6];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFE;
        frame[2] = (byte) group;
        frame[3] = (byte) payload.length;
        int sum = 0;
        for (int i = 0; i < payload.length; i++) {
            frame[4 + i] = (byte) payload[i];
            sum += payload[i] & 0xFF;
        }
        frame[frame.length - 2] = (byte) (sum >> 8);
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    /**
     * Sends a whole frame to the app, from the unit's own sender thread.
     */
    public void send(final byte[] frame) {
        sender.execute(new Runnable() {
            public void run() {
                try {
                    toApp.write(frame);
                    toApp.flush();
                } catch (IOException e) {
                    // the app has closed the link
                }
            }
        });
    }

    /**
     * Stops the unit and takes it out of range: its link ends and discovery no longer finds it.
     */
    public synchronized void close() {
        ((Air) Shadow.extract(BluetoothAdapter.getDefaultAdapter())).inRange.remove(this);
        sender.shutdownNow();
        if (reader != null) {
            reader.interrupt();
        }
    }

    private void listen(InputStream fromApp) {
        byte[] buf = new byte[1024];
        int size = 0;
        try {
            int n;
            while ((n = fromApp.read(buf, size, buf.length - size)) > 0) {
                size += n;
                int start = 0;
                while (size - start >= 4 && size - start >= (buf[start + 3] & 0xFF) + 6) {
                    if (buf[start] != (byte) 0xFF || buf[start + 1] != (byte) 0xFE) {
                        start++;
                        continue;
                    }
                    int end = start + (buf[start + 3] & 0xFF) + 6;
                    handle(Arrays.copyOfRange(buf, start, end));
                    start = end;
                }
                size -= start;
                System.arraycopy(buf, start, buf, 0, size);
            }
        } catch (IOException e) {
            // the app has closed the link, or close() stopped the unit
        }
    }

    private synchronized void handle(byte[] frame) {
        frames.add(frame);
        int len = frame.length - 6;
        int sum = 0;
        for (int i = 4; i < 4 + len; i++) {
            sum += frame[i] & 0xFF;
        }
        if (frame[2] != GROUP_DSP || len < 2 || (sum & 0xFFFF) != (((frame[4 + len] & 0xFF) << 8) | (frame[5 + len] & 0xFF))) {
            return;
        }
        byte[] p = Arrays.copyOfRange(frame, 4, 4 + len);
        int op = p[0];
        int m = p[1] & 0xFF;
        if (op == 1 || op == 2) {
            int addr = ((p[1] & 0xFF) << 8) | (p[2] & 0xFF);
            int count = p[3] & 0xFF;
            byte[] reply = Arrays.copyOf(p, op == 1 ? 4 + 2 * count : 4);
            for (int i = 0; i < count; i++) {
                int a = (addr + i) & 0xFFFF;
                if (op == 2) {
                    memory[a] = ((p[4 + 2 * i] & 0xFF) << 8) | (p[5 + 2 * i] & 0xFF);
                } else {
                    reply[4 + 2 * i] = (byte) (memory[a] >> 8);
                    reply[5 + 2 * i] = (byte) memory[a];
                }
            }
            answer(reply);
        } else if (op == 3) {
            System.arraycopy(presetMemory[m], 0, memory, 0, memory.length);
            answer(new byte[]{3, (byte) m});
        } else if (op == 4) {
            savePreset(m, Arrays.copyOfRange(p, 2, p.length));
            answer(new byte[]{4, (byte) m});
        } else if (op == 5) {
            byte[] reply = new byte[3 + presetNames[m].length];
            reply[0] = 5;
            reply[1] = (byte) m;
            reply[2] = (byte) presetNames[m].length;
            System.arraycopy(presetNames[m], 0, reply, 3, presetNames[m].length);
            answer(reply);
        }
    }

    private void answer(byte[] payload) {
        byte[] frame = new byte[payload.length + 6];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFE;
        frame[2] = GROUP_DSP;
        frame[3] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        int sum = 0;
        for (byte b : payload) {
            sum += b & 0xFF;
        }
        frame[frame.length - 2] = (byte) (sum >> 8);
        frame[frame.length - 1] = (byte) sum;
        send(frame);
    }

    private void answerDiscovery() {
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
        found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        RuntimeEnvironment.getApplication().sendBroadcast(found);
    }

    /**
     * A device that no HeadUnit owns is not there: its socket fails to connect. A unit's own
     * device gives a new socket for each link and hands it to the unit.
     */
    @Implements(BluetoothDevice.class)
    public static class Radio extends ShadowBluetoothDevice {
        private HeadUnit owner;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            if (owner != null) {
                owner.attach(socket);
                return socket;
            }
            shadowOf(socket).setConnectException(new IOException("page timeout"));
            socket.close();
            return socket;
        }
    }

    /**
     * The phone's Bluetooth stack: discovery finds the units in range and ends after 12 s, or at
     * once when cancelled, with ACTION_DISCOVERY_FINISHED.
     */
    @Implements(BluetoothAdapter.class)
    public static class Air extends ShadowBluetoothAdapter {
        private final List<HeadUnit> inRange = new ArrayList<>();

        @Implementation
        @Override
        protected boolean startDiscovery() {
            super.startDiscovery();
            for (HeadUnit unit : inRange) {
                unit.answerDiscovery();
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    cancelDiscovery();
                }
            }, 12000);
            return true;
        }

        @Implementation
        @Override
        protected boolean cancelDiscovery() {
            if (isDiscovering()) {
                super.cancelDiscovery();
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            }
            return true;
        }
    }
}
