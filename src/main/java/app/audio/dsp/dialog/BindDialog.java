/*
 * Shows a pickable list of Bluetooth devices: onCreateView fills it with the bonded devices, then
 * onStart registers a receiver for discovery results and starts discovery, and onStop cancels
 * discovery and unregisters. Both sources feed addDevice, which keeps one row per address, so
 * itemLayout must exist before results arrive; the fragment lifecycle runs onCreateView before
 * onStart.
 */
package app.audio.dsp.dialog;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import android.app.DialogFragment;

import com.bravevel.nakamichi_application_nq.R;

/**
 * Lists the paired Bluetooth devices and, while the dialog is shown, the devices discovery finds.
 * A pick reports the device's address; the caller closes the dialog then. Cancel closes it.
 */
public class BindDialog extends DialogFragment {

    private final Context context;
    private BindDialogListener listener;
    private LinearLayout itemLayout;
    /**
     * Addresses already shown. It is cleared with each new view so the rows are rebuilt, and it
     * keeps a bonded device that discovery also finds from showing twice.
     */
    private final Set<String> addresses = new HashSet<>();

    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        }
    };

    public BindDialog(Context context) {
        this.context = context;
    }

    public void setListener(BindDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Each device is listed once, by name and address.
     */
    private void addDevice(BluetoothDevice device) {
        final String address = device.getAddress();
        // add returns false for an address already present, so a duplicate returns before any row
        // is inflated.
        if (!addresses.add(address)) {
            return;
        }
        String name = device.getName();
        TextView itemText = (TextView) LayoutInflater.from(context).inflate(R.layout.dialog_item, itemLayout, false);
        // A device with no name shows only its address; otherwise the name sits above the address
        // on a second line.
        itemText.setText(name == null ? address : name + "\n" + address);
        itemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is captured as final, so each row reports its own device.
                listener.onDeviceSelected(address);
            }
        });
        itemLayout.addView(itemText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_bind, container, false);
        itemLayout = (LinearLayout) view.findViewById(R.id.layout_dialog_items);
        addresses.clear();
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            addDevice(device);
        }
        view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering before startDiscovery means no found broadcast arrives unheard; onStop
        // unregisters through the same context object.
        context.registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
    }

    @Override
    public void onStop() {
        // Discovery is cancelled before the receiver goes, and each unregister pairs with the
        // single register made in the last onStart.
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        context.unregisterReceiver(foundReceiver);
        super.onStop();
    }
}
