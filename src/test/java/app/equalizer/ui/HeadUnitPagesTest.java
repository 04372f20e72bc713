/*
 * Opens head-unit pages from MainActivity's main grid and title bar (radio, light colour,
 * steering-wheel keys, settings, input, volume and map). It checks the frame each control sends
 * and how each page follows the frames the HeadUnit sends back. Every test starts from a fresh
 * HeadUnit and a started, connected activity, with Choreographer frames paused. The helpers wrap
 * the repeated steps: find a view, tap it, wait until it is shown or until the unit has received a
 * frame, and press the "+" child of a step control. Frames on both sides are built with
 * HeadUnit.frame, whose first argument is ORDER, DISPLAY or SWC.
 */
package app.equalizer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravevel.nakamichi_application_nq.R;
import com.bravevel.nakamichi_application_nq.activity.MainActivity;
import com.bravevel.nakamichi_application_nq.device.HeadUnit;
import com.bravevel.nakamichi_application_nq.device.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;


/**
 * The head-unit pages the main grid and the title bar open, run from MainActivity connected to the
 * head-unit stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HeadUnit.Radio.class, HeadUnit.Air.class})
public class HeadUnitPagesTest {

    // First arguments for HeadUnit.frame as the tests use them: ORDER frames carry source, colour,
    // dynamic and settings orders, DISPLAY frames the light state, and SWC frames the
    // steering-wheel key exchange.
    private static final int ORDER = 0;
    private static final int DISPLAY = 3;
    private static final int SWC = 5;

    private HeadUnit unit;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Frames come as time passes, as on a phone: by default Robolectric moves the clock on at
        // each frame request, so the main grid's endless shake (entries 0-4) would keep every wait
        // busy.
        ShadowChoreographer.setPaused(true);
        unit = new HeadUnit("00:1A:7D:DA:71:13");
        activity = Phone.start();
        Phone.connect(activity);
    }

    @After
    public void tearDown() {
        unit.close();
    }

    private void waitForSent(byte[] frame) {
        Phone.waitFor(() -> unit.received(frame));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void tap(int id) {
        view(id).performClick();
    }

    private void waitForShown(int id) {
        // The null check covers a page whose views are not in the layout yet, so the wait keeps
        // polling instead of throwing.
        Phone.waitFor(() -> view(id) != null && view(id).isShown());
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The step control's "+" button.
     */
    private void stepUp(int id) {
        ((ViewGroup) view(id)).getChildAt(3).performClick();
    }

    @Test
    public void mainGridEntrySendsItsSourceAndOpensItsPageAndFollowsTheDeviceState() {
        tap(R.id.tv_main_entry_radio);
        // The radio entry sends ORDER 0x02 and opens the radio page; Back then returns to the grid
        // for the light checks below.
        waitForSent(HeadUnit.frame(ORDER, 0x02));
        waitForShown(R.id.tv_radio_freq);
        tap(R.id.btn_back);
        waitForShown(R.id.layout_main_grid);

        // With DISPLAY 0x00 the light entry's icon is disabled, and the tap below must leave the
        // grid in place.
        unit.send(HeadUnit.frame(DISPLAY, 0x00));
        Phone.waitFor(() -> !view(R.id.iv_main_entry_light).isEnabled());
        tap(R.id.tv_main_entry_light);
        // Runs the tasks the tap posted, so any page change would already have happened before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view(R.id.layout_main_grid).isShown());
        assertFalse(view(R.id.btn_red).isShown());

        // With DISPLAY 0x40 the icon is enabled, and the same tap opens the colour page.
        unit.send(HeadUnit.frame(DISPLAY, 0x40));
        Phone.waitFor(() -> view(R.id.iv_main_entry_light).isEnabled());
        tap(R.id.tv_main_entry_light);
        waitForShown(R.id.btn_red);
    }

    @Test
    public void rgbPageSendsColourAndDynamicAndShowsTheDeviceColour() {
        unit.send(HeadUnit.frame(DISPLAY, 0x40, 0, 0, 0, 0x10));
        Phone.waitFor(() -> view(R.id.iv_main_entry_light).isEnabled());
        tap(R.id.tv_main_entry_light);
        waitForShown(R.id.btn_red);

        tap(R.id.btn_red);
        waitForSent(HeadUnit.frame(ORDER, 0x09, 1));
        // The unit reports colour 3 instead of the tapped 1, and the page selects layout_color_4,
        // so the selection follows the unit's report rather than the tap.
        unit.send(HeadUnit.frame(ORDER, 0x09, 3));
        Phone.waitFor(() -> view(R.id.layout_color_4).isSelected());
        assertFalse(view(R.id.layout_color_2).isSelected());
        assertTrue(view(R.id.layout_rgb_dynamic).isShown());

        stepUp(R.id.sbll_rgb_dynamic);
        waitForSent(HeadUnit.frame(ORDER, 0x72, 1));
        unit.send(HeadUnit.frame(ORDER, 0x72, 1));
        // Once the unit reports dynamic 1, the colour buttons stop taking clicks and no colour
        // stays selected.
        Phone.waitFor(() -> !view(R.id.btn_red).isClickable());
        assertFalse(view(R.id.layout_color_4).isSelected());
    }

    @Test
    public void remoteKeysStudyDownloadAndDeleteSendTheirFramesAndShowTheAnswers() {
        // The 0xF1 report with 8 is what brings the steering-wheel entry onto the grid.
        unit.send(HeadUnit.frame(ORDER, 0xF1, 8));
        waitForShown(R.id.tv_main_entry_swi);
        tap(R.id.tv_main_entry_swi);
        waitForShown(R.id.tv_swi_info);
        // SWC 4 with 1 enables the key icons and shows SWC as the mode.
        unit.send(HeadUnit.frame(SWC, 4, 1));
        Phone.waitFor(() -> view(R.id.iv_swi_power).isEnabled());
        assertEquals("SWC", text(R.id.tv_swi_swc));

        tap(R.id.iv_swi_power);
        waitForSent(HeadUnit.frame(SWC, 0, 11));
        // The study answer names key 11, the code the power tap sent; it selects layout_swc_3 and
        // shows the success text.
        unit.send(HeadUnit.frame(SWC, 3, 1, 11, 0));
        Phone.waitFor(() -> view(R.id.layout_swc_3).isSelected());
        assertEquals("Power is study OK", text(R.id.tv_swi_info));

        tap(R.id.iv_swi_confirm);
        waitForSent(HeadUnit.frame(SWC, 1));
        unit.send(HeadUnit.frame(SWC, 1));
        Phone.waitFor(() -> text(R.id.tv_swi_info).equals("Download all key OK!"));

        tap(R.id.iv_swi_del);
        waitForSent(HeadUnit.frame(SWC, 2));
        unit.send(HeadUnit.frame(SWC, 2));
        Phone.waitFor(() -> text(R.id.tv_swi_info).equals("Delete all key OK!"));
        // Deleting all keys also clears the learned key's selection.
        assertFalse(view(R.id.layout_swc_3).isSelected());
    }

    @Test
    public void settingsPageSendsAppSettingsAndShowsTheDevicesOnes() {
        tap(R.id.tv_main_entry_setting);
        waitForShown(R.id.sbll_settings_rds);

        stepUp(R.id.sbll_settings_rds);
        // The RDS step sends setting 1 with value 1; the unit's reply for setting 8 with value 1
        // then shows as 24H in the clock format control.
        waitForSent(HeadUnit.frame(ORDER, 0xE1, 1, 1));
        unit.send(HeadUnit.frame(ORDER, 0xE1, 8, 1));
        // Child 2 of a step control is its value label, and child 3, which stepUp taps, is its "+"
        // button.
        Phone.waitFor(() -> ((TextView) ((ViewGroup) view(R.id.sbll_settings_clock_format)).getChildAt(2)).getText().toString().equals("24H"));

        // PTY Jazz (24): a frame whose checksum carries into its high byte
        unit.send(HeadUnit.frame(ORDER, 0xE1, 6, 23));
        // The reported 23 reads as Leisure, and "+" then sends 24, one above what the unit
        // reported.
        Phone.waitFor(() -> ((TextView) ((ViewGroup) view(R.id.sbll_settings_pty)).getChildAt(2)).getText().toString().equals("Leisure"));
        stepUp(R.id.sbll_settings_pty);
        waitForSent(HeadUnit.frame(ORDER, 0xE1, 6, 24));
    }

    @Test
    public void titleBarInputListsTheInputsAndVolumeOpensTheVolumePage() {
        tap(R.id.btn_input);
        Phone.waitFor(() -> Phone.dialog(activity, "dialog_style") != null && Phone.dialog(activity, "dialog_style").getView() != null);
        View dialog = Phone.dialog(activity, "dialog_style").getView();
        assertEquals("Input Source", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        ViewGroup items = (ViewGroup) dialog.findViewById(R.id.layout_dialog_items);
        // Three inputs are listed, from Input 2 to Input 5; picking the middle one closes the
        // dialog.
        assertEquals(3, items.getChildCount());
        assertEquals("Input 2", ((TextView) items.getChildAt(0)).getText().toString());
        assertEquals("Input 5", ((TextView) items.getChildAt(2)).getText().toString());
        items.getChildAt(1).performClick();
        Phone.waitFor(() -> Phone.dialog(activity, "dialog_style") == null);

        tap(R.id.btn_page_vol);
        waitForShown(R.id.layout_vol_main);
        // The volume page hides its own title-bar button, and Back returns to the grid.
        assertFalse(view(R.id.btn_page_vol).isShown());
        tap(R.id.btn_back);
        waitForShown(R.id.layout_main_grid);
    }

    @Test
    public void mapEntryOpensTheLastKnownLocation() {
        // the user allows the location the app asked for at start, and the phone has a GPS fix
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1);
        fix.setLongitude(11.5);
        // The map entry must open this fix as a geo URI with latitude before longitude.
        shadowOf(locationManager).simulateLocation(fix);

        tap(R.id.tv_main_entry_nav);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:48.1,11.5", map.getDataString());
    }
}
