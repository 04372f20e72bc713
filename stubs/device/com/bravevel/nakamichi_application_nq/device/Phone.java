/*
 * Stand-in for the part of the phone's system that Robolectric leaves to its host: Android creates
 * BTService when MainActivity binds it, while Robolectric connects a bind only to a binder the host
 * has registered; and the phone's Bluetooth is on, while Robolectric starts with it off. It also lets the host wait, as a user does, while the app's main thread and its
 * Bluetooth threads work.
 */
package com.bravevel.nakamichi_application_nq.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.bravevel.nakamichi_application_nq.R;
import com.bravevel.nakamichi_application_nq.activity.MainActivity;
import com.bravevel.nakamichi_application_nq.service.BTService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public class Phone {

    /**
     * Starts the app as the launcher does, with Bluetooth on and BTService ready to be bound.
     */
    public static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BTService service = Robolectric.buildService(BTService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BTService.class),
                service.onBind(new Intent(app, BTService.class)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Taps the title bar's connect button, picks the first device the bind dialog lists and waits
     * until the app is connected and has loaded the device's data.
     */
    public static void connect(Activity activity) {
        ToggleButton connectButton = (ToggleButton) activity.findViewById(R.id.btn_dev_connect);
        connectButton.performClick();
        waitFor(() -> bindItems(activity) != null && bindItems(activity).getChildCount() > 0);
        bindItems(activity).getChildAt(0).performClick();
        waitFor(() -> connectButton.isChecked() && dialog(activity, "dialog_style") == null);
    }

    /**
     * The dialog shown under tag, or null.
     */
    public static DialogFragment dialog(Activity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return dialog != null && dialog.isAdded() ? dialog : null;
    }

    private static ViewGroup bindItems(Activity activity) {
        DialogFragment dialog = dialog(activity, "dialog_style");
        return dialog == null || dialog.getView() == null ? null : (ViewGroup) dialog.getView().findViewById(R.id.layout_dialog_items);
    }

    /**
     * Lets the main thread run, and time pass on it, until done holds; fails after 10 s.
     */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
