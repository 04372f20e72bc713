/*
 * Checks MainActivity's start page, its title-bar connection toggle, reconnection after a lost
 * link, the end of its timer thread when the app closes, and the exit question on Back. Each test
 * creates a HeadUnit at ADDRESS before starting the activity. Tests that need a link call
 * Phone.connect, and the dropped-link test closes the unit and makes a new one at the same address
 * before tapping the toggle again.
 */
package com.bravevel.nakamichi_application_nq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.audio.dsp.dialog.BindDialog;
import app.eq.state.MessageBuilder;
import app.eq.state.MsgCode;

import com.bravevel.nakamichi_application_nq.R;
import com.bravevel.nakamichi_application_nq.device.HeadUnit;
import com.bravevel.nakamichi_application_nq.device.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HeadUnit.Radio.class, HeadUnit.Air.class})
public class MainActivityTest {

    // Shared by setUp and the dropped-link test, so the recreated unit has the address the app
    // connected to.
    private static final String ADDRESS = "00:1A:7D:DA:71:13";

    private HeadUnit unit;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        unit = new HeadUnit(ADDRESS);
        activity = Phone.start();
    }

    @After
    public void tearDown() {
        unit.close();
    }

    private DialogFragment dialog(String tag) {
        return Phone.dialog(activity, tag);
    }

    @Test
    public void startsOnTheMainPageWithTheTitleBar() {
        assertTrue(activity.findViewById(R.id.layout_self).isShown());
        assertTrue(activity.findViewById(R.id.layout_main_grid).isShown());
        assertFalse(activity.findViewById(R.id.tv_radio_freq).isShown());
    }

    @Test
    public void connectsThroughTheTitleBarThenFindsTheSavedUnitByScanning() {
        Phone.connect(activity);
        ToggleButton connect = (ToggleButton) activity.findViewById(R.id.btn_dev_connect);
        byte[] init = MessageBuilder.buildValueFrame(MsgCode.MSG_SYS_INIT, null);
        // Connecting sends MSG_SYS_INIT with no value.
        assertTrue(unit.received(init));

        // A tap on the checked toggle disconnects and unchecks it at once.
        connect.performClick();
        assertFalse(connect.isChecked());
        // Frames are counted before the reconnect, so the last assert sees only what the reconnect
        // sent.
        int sent = unit.getFrames().size();
        connect.performClick();
        // Checked right after the tap: reconnecting to the saved unit opens no bind dialog.
        assertFalse(dialog("dialog_style") instanceof BindDialog);
        Phone.waitFor(() -> connect.isChecked() && dialog("dialog_style") == null);
        assertTrue(unit.getFrames().size() > sent);
    }

    @Test
    public void aDroppedLinkShowsTheUnitNotConnectedAndTheNextTapConnectsAgain() throws Exception {
        Phone.connect(activity);
        ToggleButton connect = (ToggleButton) activity.findViewById(R.id.btn_dev_connect);
        // the unit goes out of range, then comes back
        unit.close();
        // After the unit closes, the toggle unchecks by itself and no dialog is left open.
        Phone.waitFor(() -> !connect.isChecked() && dialog("dialog_style") == null);
        unit = new HeadUnit(ADDRESS);
        connect.performClick();
        Phone.waitFor(() -> connect.isChecked() && dialog("dialog_style") == null);
    }

    @Test
    public void aClosedAppStopsItsTimer() throws Exception {
        // Threads alive before the connect, so that only threads the connect starts are counted
        // below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Phone.connect(activity);
        List<Thread> timers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Timer threads are matched by simple class name.
            if (!before.contains(thread) && thread.getClass().getSimpleName().equals("TimerReadThread")) {
                timers.add(thread);
            }
        }
        assertFalse(timers.isEmpty());
        Phone.close();
        for (Thread timer : timers) {
            // Waits up to a second for each timer thread to end.
            timer.join(1000);
            assertFalse(timer.isAlive());
        }
    }

    @Test
    public void backOnTheMainPageAsksToExitAndYesFinishes() {
        // Back goes straight to onKeyDown while the main page is shown.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Phone.waitFor(() -> dialog("message_dialog") != null && dialog("message_dialog").getView() != null);
        View message = dialog("message_dialog").getView();
        assertEquals(activity.getString(R.string.exit_warn), ((TextView) message.findViewById(R.id.tv_dialog_message)).getText().toString());
        // OK in the exit dialog finishes the activity.
        message.findViewById(R.id.btn_dialog_ok).performClick();
        assertTrue(activity.isFinishing());
    }
}
