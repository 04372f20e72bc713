/*
 * Stand-in for the part of the phone's system that Robolectric leaves to its host: Android creates
 * BTService when MainActivity binds it, and destroys it when that bind ends, while Robolectric
 * connects a bind only to a binder the host has registered; the phone's Bluetooth is on, while Robolectric starts with it off; the phone
 * turns when the app asks for another orientation; and Screen gives a SurfaceView the surface the
 * phone's display gives it (use it with @Config(shadows = Phone.Screen.class)). It also lets the
 * host wait, as a user does, while the app's main thread and its Bluetooth threads work, and
 * connect the app as a user does.
 */
package com.bravevel.nakamichi_application_nq.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.bravevel.nakamichi_application_nq.R;
import com.bravevel.nakamichi_application_nq.activity.MainActivity;
import com.bravevel.nakamichi_application_nq.service.BTService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

public class Phone {

    private static ActivityController<MainActivity> controller;
    private static ServiceController<BTService> service;

    /**
     * Starts the app as the launcher does, with Bluetooth on and BTService ready to be bound.
     */
    public static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = Robolectric.buildService(BTService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BTService.class),
                service.get().onBind(new Intent(app, BTService.class)));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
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
     * Closes the app as the phone's system does once the user has left it: the activity is
     * paused, stopped and destroyed, and BTService, bound by it alone, is destroyed after it.
     */
    public static void close() {
        controller.pause().stop().destroy();
        service.destroy();
    }

    /**
     * Turns the phone to the orientation the app has asked for, as the phone's system does, and
     * waits until the app has taken the new configuration.
     */
    public static void turn() {
        boolean landscape = controller.get().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
        controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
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

    /**
     * The last frame the app posted on the surface of a SurfaceView, or null.
     */
    public static Bitmap picture(View surfaceView) {
        return ((Screen) Shadow.extract(surfaceView)).picture;
    }

    /**
     * The phone's display for a SurfaceView: Robolectric gives one no surface, so its
     * SurfaceHolder.Callback never hears of one and nothing drawn on it is kept. Here the view gets
     * a surface while it is attached to the window; a canvas locked on it is the view's size, and
     * the frame posted is kept as a picture.
     */
    @Implements(SurfaceView.class)
    public static class Screen extends ShadowSurfaceView {
        @RealObject
        private SurfaceView view;
        private volatile Bitmap picture;
        private final Surface surface = new Surface();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return surface;
        }

        @Implementation
        @Override
        protected void onAttachedToWindow() {
            for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) {
                callback.surfaceCreated(surface);
            }
        }

        @Implementation
        protected void onDetachedFromWindow() {
            for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) {
                callback.surfaceDestroyed(surface);
            }
        }

        private class Surface extends FakeSurfaceHolder {
            private Bitmap locked;

            @Override
            public Canvas lockCanvas() {
                return lockCanvas(null);
            }

            @Override
            public synchronized Canvas lockCanvas(Rect dirty) {
                locked = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
                return new Canvas(locked);
            }

            @Override
            public synchronized void unlockCanvasAndPost(Canvas canvas) {
                picture = locked;
            }
        }
    }
}
