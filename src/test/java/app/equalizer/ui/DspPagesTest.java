/*
 * Each test starts the app connected to a fresh HeadUnit and opens a page by its tab. It works the
 * page's controls with clicks, synthetic touches and list dialogs, then waits until the unit holds
 * the expected register value or has received the expected frame. Tests of the general page first
 * have the unit announce variant 1 or 2, which decides which of two page layouts opens. The
 * helpers at the end build the touches, pick dialog rows and wait for page changes.
 */
package app.equalizer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.config.LookupTables;
import app.eq.state.MessageBuilder;
import app.eq.state.SystemPara;
import app.util.AudioMath;

import com.bravevel.nakamichi_application_nq.R;
import com.bravevel.nakamichi_application_nq.activity.MainActivity;
import com.bravevel.nakamichi_application_nq.device.HeadUnit;
import com.bravevel.nakamichi_application_nq.device.Phone;
import com.bravevel.nakamichi_application_nq.service.BtCommands;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * The volume, general, setting and mixer pages, each opened by its tab on the main page of the app
 * connected to the head-unit stand-in, and worked as a user does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HeadUnit.Radio.class, HeadUnit.Air.class})
public class DspPagesTest {

    // The address setUp creates each HeadUnit with.
    private static final String ADDRESS = "00:1A:7D:DA:71:13";

    private HeadUnit unit;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        unit = new HeadUnit(ADDRESS);
        activity = Phone.start();
        Phone.connect(activity);
    }

    @After
    public void tearDown() {
        unit.close();
        // The device variant, delay unit, network and link mode are process-wide: leave the
        // defaults for the next test.
        SystemPara.getInstance().setVolumeLevel(1);
        SystemPara.getInstance().gainLevel = 0;
        SystemPara.getInstance().errorCode = 0;
        BtCommands.setLinkMode(0);
    }

    @Test
    public void volumeKnobsReachTheUnit() {
        open(R.id.layout_page_volume, R.id.layout_vol);
        View volume = activity.findViewById(R.id.layout_vol);
        turn(volume.findViewById(R.id.knob));
        // The knob's value label, read after the turn, is the level the unit must receive.
        int shown = Integer.parseInt(text(volume, R.id.tv_knob_value));
        assertTrue(shown > 0);
        // the value reads on the knob's dark body
        assertEquals(activity.getColor(R.color.color_text), ((TextView) volume.findViewById(R.id.tv_knob_value)).getCurrentTextColor());
        // the knob's level goes to all eight volume registers, offset by 40
        Phone.waitFor(() -> AudioMath.decodeLevel(unit.getParam(LookupTables.rangeStart13[7])) == shown + 40);
        // After the wait on the last register, every one of the eight must hold the same level: a
        // shown 20 decodes to 60 in each.
        for (int reg : LookupTables.rangeStart13) {
            assertEquals(shown + 40, AudioMath.decodeLevel(unit.getParam(reg)));
        }

        View treble = activity.findViewById(R.id.layout_vol_eq_1);
        turn(treble.findViewById(R.id.knob));
        // The treble knob sends a frame rather than setting a register; the expected frame is
        // built from the value shown.
        byte[] frame = MessageBuilder.buildFrame100(Integer.parseInt(text(treble, R.id.tv_knob_value)));
        Phone.waitFor(() -> unit.received(frame));
    }

    @Test
    public void generalPhaseDelayAndRouteReachTheUnit() {
        announce(1);
        open(R.id.layout_page_general, R.id.layout_general);
        // The front left channel of the first variant's layout.
        View channel = activity.findViewById(R.id.layout_general).findViewById(R.id.layout_track_fl);

        ToggleButton phase = (ToggleButton) channel.findViewById(R.id.btn_phase);
        phase.performClick();
        assertTrue(phase.isChecked());
        // rangeStart27 holds one register per channel, index 0 for front left, and the phase sets
        // its on flag.
        Phone.waitFor(() -> AudioMath.isOn(unit.getParam(LookupTables.rangeStart27[0])));

        channel.findViewById(R.id.tv_delay_ms).performClick();
        Phone.waitFor(() -> dialogView() != null);
        // The delay expected after one step up is the slider position plus 1, read before the tap.
        int delay = ((SeekBar) dialogView().findViewById(R.id.seekbar_dialog_value)).getProgress() + 1;
        dialogView().findViewById(R.id.btn_dialog_up).performClick();
        Phone.waitFor(() -> unit.getParam(LookupTables.rangeStart74[0]) == delay);
        // A delay change both sets the channel's register and sends a frame built for channel 0
        // with the new delay.
        Phone.waitFor(() -> unit.received(MessageBuilder.buildFrame236(0, delay)));
        dialogView().findViewById(R.id.btn_dialog_ok).performClick();
        Phone.waitFor(() -> dialogView() == null);
        // the reused dialog opens at the next channel's own delay
        activity.findViewById(R.id.layout_general).findViewById(R.id.layout_track_fr).findViewById(R.id.tv_delay_ms).performClick();
        Phone.waitFor(() -> dialogView() != null && dialogView().findViewById(R.id.seekbar_dialog_value) != null);
        // Slider 0 and "0.0MS" are the second channel's own delay, not the value the first channel
        // left in the same dialog.
        assertEquals(0, ((SeekBar) dialogView().findViewById(R.id.seekbar_dialog_value)).getProgress());
        assertEquals("0.0MS", text(dialogView(), R.id.tv_dialog_value));
        dialogView().findViewById(R.id.btn_dialog_ok).performClick();
        Phone.waitFor(() -> dialogView() == null);

        pickRoute(channel, "FL Full");
        // The row "FL Full" stores 6 in the channel's route register.
        Phone.waitFor(() -> unit.getParam(LookupTables.rangeStart51[0]) == 6);
    }

    @Test
    public void generalOfTheSecondVariantPhaseAndRouteReachTheUnit() {
        announce(2);
        open(R.id.layout_page_general, R.id.layout_general_1);
        // The second variant's layout and its front right channel, so index 1 in the register
        // tables.
        View channel = activity.findViewById(R.id.layout_general_1).findViewById(R.id.layout_track_fr);

        ToggleButton phase = (ToggleButton) channel.findViewById(R.id.btn_phase);
        phase.performClick();
        Phone.waitFor(() -> AudioMath.isOn(unit.getParam(LookupTables.rangeStart27[1])));

        pickRoute(channel, "FR Low");
        Phone.waitFor(() -> unit.getParam(LookupTables.rangeStart51[1]) == 9);

        // a unit label names the unit and shows every channel's delay in it
        View page = activity.findViewById(R.id.layout_general_1);
        page.findViewById(R.id.tv_delay_unit_inch).performClick();
        assertEquals("INCH", text(page, R.id.tv_unit));
        // The unit choice changes both the page's unit caption and each channel's delay text; back
        // right still has delay 0.
        assertEquals("0INCH", text(page.findViewById(R.id.layout_track_br), R.id.tv_delay_ms));

        page.findViewById(R.id.tv_network).performClick();
        pick("2-Way");
        // Picking "2-Way" sends a crossover frame and sets errorCode to 1, which tearDown resets.
        Phone.waitFor(() -> unit.received(MessageBuilder.buildCrossoverFrame(0, 1)));
        assertEquals(1, SystemPara.getInstance().errorCode);
    }

    @Test
    public void aFrontSyncFromTheSettingPageMirrorsAGainOnTheSecondVariant() {
        announce(2);
        syncFront();
        open(R.id.layout_page_general, R.id.layout_general_1);
        activity.findViewById(R.id.layout_general_1).findViewById(R.id.layout_track_fr).findViewById(R.id.tv_gain).performClick();
        Phone.waitFor(() -> dialogView() != null);
        dialogView().findViewById(R.id.btn_dialog_up).performClick();
        // The first wait is for any non-zero gain on front right, which is then read back.
        Phone.waitFor(() -> AudioMath.decodeLevel(unit.getParam(LookupTables.rangeStart27[1])) != 0);
        int gain = AudioMath.decodeLevel(unit.getParam(LookupTables.rangeStart27[1]));
        // The front sync copies that gain into front left, register index 0.
        Phone.waitFor(() -> AudioMath.decodeLevel(unit.getParam(LookupTables.rangeStart27[0])) == gain);
    }

    @Test
    public void aSyncedAndLinkedFrontPairMirrorsThePhaseOnBothVariants() {
        announce(1);
        syncFront();
        open(R.id.layout_page_general, R.id.layout_general);
        View page = activity.findViewById(R.id.layout_general);
        // The L-to-R row of the link dialog makes the front left phase switch front right as well.
        page.findViewById(R.id.btn_link).performClick();
        pick(activity.getString(R.string.link_l_to_r));
        page.findViewById(R.id.layout_track_fl).findViewById(R.id.btn_phase).performClick();
        Phone.waitFor(() -> AudioMath.isOn(unit.getParam(LookupTables.rangeStart27[1])));
        back();

        announce(2);
        open(R.id.layout_page_general, R.id.layout_general_1);
        // this page's toggle starts off, whatever the unit holds: on, then off, then on
        View phase = activity.findViewById(R.id.layout_general_1).findViewById(R.id.layout_track_fl).findViewById(R.id.btn_phase);
        phase.performClick();
        phase.performClick();
        // The waits show that front right follows the front left toggle on this variant too.
        Phone.waitFor(() -> !AudioMath.isOn(unit.getParam(LookupTables.rangeStart27[1])));
        phase.performClick();
        Phone.waitFor(() -> AudioMath.isOn(unit.getParam(LookupTables.rangeStart27[1])));
    }

    @Test
    public void presetSwitchAndSaveReachTheUnitAndShowOnTheMainPage() throws Exception {
        open(R.id.layout_page_setting, R.id.layout_setting);
        TextView mode3 = (TextView) activity.findViewById(R.id.tv_setting_mode_3);
        mode3.performClick();
        // The selection shows at once, before the unit replies.
        assertTrue(mode3.isSelected());
        // the unit recalls preset 2 (0-based)
        Phone.waitFor(() -> unit.received(HeadUnit.frame(4, 3, 2)) && Phone.dialog(activity, "dialog_style") == null);

        ((EditText) activity.findViewById(R.id.et_preset_name)).setText("Road");
        activity.findViewById(R.id.btn_preset_save).performClick();
        // Saving sends preset index 2 again with the name's characters after it, and the page
        // label then shows the name.
        Phone.waitFor(() -> unit.received(HeadUnit.frame(4, 4, 2, 'R', 'o', 'a', 'd')));
        Phone.waitFor(() -> "Road".equals(mode3.getText().toString()));

        back();
        View mainMode3 = activity.findViewById(R.id.layout_dsp_mode_3);
        assertTrue(mainMode3.isShown());
        assertTrue(mainMode3.isSelected());
        // The main page's third mode tile is shown, selected and renamed, so the setting page's
        // choice carries back.
        assertEquals("Road", text(mainMode3, R.id.tv_dsp_mode));
    }

    @Test
    public void mixerMatrixReachesTheUnit() {
        open(R.id.layout_page_mixer, R.id.layout_mixer);
        // Output 2 is chosen before input 1 is opened, so the cell set is output 2, input 1.
        activity.findViewById(R.id.rd_mixer_out2).performClick();
        View input = activity.findViewById(R.id.layout_mixer_in1);
        input.findViewById(R.id.tv_mixer_in_label).performClick();
        SeekBar level = (SeekBar) input.findViewById(R.id.seekbar_mixer);
        drag(level, 0.1f, 0.6f);
        int shown = Integer.parseInt(text(input, R.id.tv_mixer_in_value));
        assertTrue(shown > 0);
        // output 2, input 1: the level in steps of 256, bit 0 the enable flag
        int reg = LookupTables.mappedCodes[8];
        // For example, a shown 12 means 12 * 256 + 1 = 3073.
        Phone.waitFor(() -> unit.getParam(reg) == shown * 256 + 1);

        back();
        // Back leaves the mixer, so the main grid shows and the slider no longer does.
        assertTrue(activity.findViewById(R.id.layout_main_grid).isShown());
        assertFalse(level.isShown());
    }

    /**
     * Taps a tab of the main page and waits until its page shows.
     */
    private void open(int tab, int page) {
        activity.findViewById(tab).performClick();
        View pageView = activity.findViewById(page);
        // A first child wider than 0 means the page is laid out, so turn and drag, which scale
        // their points by view size, don't put every point at 0.
        Phone.waitFor(() -> !activity.findViewById(R.id.layout_main_grid).isShown() && pageView.isShown()
                && ((ViewGroup) pageView).getChildAt(0).getWidth() > 0);
    }

    /**
     * Sets the front sync on the setting page to its step-up, CH1 to CH2.
     */
    private void syncFront() {
        open(R.id.layout_page_setting, R.id.layout_setting);
        ((ViewGroup) activity.findViewById(R.id.sbll_sync_front)).getChildAt(3).performClick();
        back();
    }

    private void back() {
        // Sends the back key straight to the activity, then waits until the main grid returns.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Phone.waitFor(() -> activity.findViewById(R.id.layout_main_grid).isShown());
    }

    /**
     * The unit reports its variant (MSG_APP_VER), as it does after a connect.
     */
    private void announce(int level) {
        // The same layout as frame(0, 0x64, 9) in DataDecoderTest, with the last byte 0xF1 plus
        // the level: 0xF3 for level 2.
        unit.send(new byte[]{(byte) 0xFF, (byte) 0xFE, 0, 2, (byte) 0xF1, (byte) level, 0, (byte) (0xF1 + level)});
        Phone.waitFor(() -> SystemPara.getInstance().getVolumeLevel() == level);
    }

    /**
     * Taps the channel's route and picks the row with that text in the list its page fills.
     */
    private void pickRoute(View channel, String route) {
        channel.findViewById(R.id.tv_router).performClick();
        pick(route);
        // Returns once the channel's route label shows the picked text.
        Phone.waitFor(() -> route.equals(text(channel, R.id.tv_router)));
    }

    /**
     * Picks the row with that text in the list dialog that opens, and waits until it closes.
     */
    private void pick(String item) {
        Phone.waitFor(() -> dialogView() != null);
        ViewGroup rows = (ViewGroup) dialogView().findViewById(R.id.layout_dialog_items);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (item.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                // A matching row must be enabled; every row with the text is clicked, since the
                // loop goes on after a match.
                assertTrue(rows.getChildAt(i).isEnabled());
                rows.getChildAt(i).performClick();
            }
        }
        Phone.waitFor(() -> dialogView() == null);
    }

    private View dialogView() {
        // The page's dialogs are found by this tag; a closed or never-opened dialog gives null.
        DialogFragment dialog = Phone.dialog(activity, "dialog_style");
        return dialog == null ? null : dialog.getView();
    }

    /**
     * A finger turns the knob a quarter turn clockwise, from its left to its top.
     */
    private void turn(View knob) {
        float x = knob.getWidth() / 2f;
        // For a 200-pixel knob the points are (0, 100), (60, 20) and (100, 0), all in the upper
        // left quarter.
        float y = knob.getHeight() / 2f;
        touch(knob, MotionEvent.ACTION_DOWN, 0, y);
        touch(knob, MotionEvent.ACTION_MOVE, x * 0.6f, y * 0.2f);
        touch(knob, MotionEvent.ACTION_MOVE, x, 0);
        touch(knob, MotionEvent.ACTION_UP, x, 0);
    }

    /**
     * A finger drags along the bar from one fraction of its width to another.
     */
    private void drag(View bar, float from, float to) {
        float y = bar.getHeight() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * from, y);
        // Adds a move at the midpoint between the ends: for a 300-pixel bar from 0.1 to 0.6 the
        // points are 30, 105 and 180.
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * (from + to) / 2, y);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * to, y);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * to, y);
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the event is recycled once dispatched, since
        // obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
