/*
 * Drives the equalizer page on a 360x640 dp xhdpi screen through its band and filter controls, its
 * dialogs and its chart. It checks the parameters and frames the HeadUnit receives, and the labels
 * that follow the unit's own reports. setUp seeds the unit's filter parameters, starts and
 * connects MainActivity, feeds the reports that pick band 3, opens the EQ setup page and turns the
 * phone, so every test starts on the same page. Touches are aimed with x and y, which add the plot
 * margins to ChartConfig's value-to-pixel mapping. They are sent only after waitForChart has seen
 * a frame drawn at the chart's present size.
 */
package app.equalizer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.config.LookupTables;
import app.config.ParameterTables;
import app.util.AudioMath;

import com.bravevel.nakamichi_application_nq.R;
import com.bravevel.nakamichi_application_nq.activity.MainActivity;
import com.bravevel.nakamichi_application_nq.chart.ChartConfig;
import com.bravevel.nakamichi_application_nq.device.HeadUnit;
import com.bravevel.nakamichi_application_nq.device.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * The equalizer page (landscape) with the app connected to the head-unit stand-in: what the band
 * and filter controls and the chart send, and what the unit reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HeadUnit.Radio.class, HeadUnit.Air.class, Phone.Screen.class}, qualifiers = "w360dp-h640dp-xhdpi")
public class EqualizerPageTest {

    // The chart's plot starts 68 px from its left and ends 32 px above its bottom (ChartFragment).
    private static final int PLOT_LEFT = 68;
    // y subtracts this and the ChartConfig offset from the chart height, because screen y grows
    // downward while the plot's dB axis grows upward from its bottom edge.
    private static final int PLOT_BOTTOM_MARGIN = 32;

    private HeadUnit unit;
    private MainActivity activity;
    private View chart;

    @Before
    public void setUp() throws Exception {
        unit = new HeadUnit("00:1A:7D:DA:71:13");
        // The unit's parameters are set before the app starts and connects. The dialog tests
        // expect the two cutoffs back as "500" and "5000", and the drag test starts each filter's
        // point at them. stepIds143 holds the low filter's type code, which the filter-type test
        // replaces.
        unit.setParam(LookupTables.rangeStart66[0], 1);
        unit.setParam(LookupTables.stepIds143[0], 69);
        unit.setParam(LookupTables.stepIds139[0], 68);
        unit.setParam(LookupTables.stepIds144[0], AudioMath.freqToRaw(5000));
        unit.setParam(LookupTables.stepIds140[0], AudioMath.freqToRaw(500));
        activity = Phone.start();
        Phone.connect(activity);
        // The unit reports its level 1 (MSG_APP_VER), the user EQ preset and band 3 at 0 dB; the
        // band report selects band 3.
        unit.send(HeadUnit.frame(0, 0xF1, 1));
        unit.send(HeadUnit.frame(0, 0x6E));
        unit.send(HeadUnit.frame(0, 0xFC, 2, 18));
        // Waits for the title to read EQ-3, so the band report has been handled before the page
        // opens with that band selected.
        Phone.waitFor(() -> "EQ-3".contentEquals(text(activity.findViewById(R.id.tv_eq_num))));
        activity.findViewById(R.id.layout_page_eq).performClick();
        Phone.waitFor(() -> activity.findViewById(R.id.layout_eq_setup).isShown());
        Phone.turn();
        chart = activity.findViewById(R.id.chartview);
    }

    @After
    public void tearDown() {
        unit.close();
    }

    @Test
    public void bandGainDraggedOnTheChartReachesTheUnitAndTheUnitsLevelShows() {
        View band3 = activity.findViewById(R.id.layout_track_peq_3);
        // The tap on band 3's gain label comes first so that the drag acts on band 3.
        band3.findViewById(R.id.tv_peq_gain).performClick();
        waitForChart();
        // thresholdsC maps a band to its index in peqFreqs, so entry 2 gives band 3's centre
        // frequency; the drag runs straight up from 0 dB to 6 dB at that x.
        float x = x((float) AudioMath.peqFreqs[ParameterTables.thresholdsC[2]]);
        drag(x, y(0), x, y(6));

        // The band's gain byte is 18 plus the gain in dB, as the setUp report of 18 for 0 dB
        // shows, so a 6 dB drag must send 24.
        Phone.waitFor(() -> unit.received(HeadUnit.frame(0, 0xFC, 2, 18 + 6)));
        assertEquals("6dB", text(band3.findViewById(R.id.tv_peq_gain)));
        // The unit answers with 2 dB, and the label must follow that report rather than keep the 6
        // dB the drag set.
        unit.send(HeadUnit.frame(0, 0xFC, 2, 18 + 2));
        Phone.waitFor(() -> "2dB".contentEquals(text(band3.findViewById(R.id.tv_peq_gain))));
    }

    @Test
    public void filterTypePickedFromItsListAndCutoffTypedInTheCrossoverDialogReachTheUnit() {
        View low = activity.findViewById(R.id.layout_track_filter_l);
        low.findViewById(R.id.tv_filter_type).performClick();
        Phone.waitFor(() -> dialogView() != null && dialogView().findViewById(R.id.layout_dialog_items) != null);
        ((ViewGroup) dialogView().findViewById(R.id.layout_dialog_items)).getChildAt(0).performClick();
        // Butterworth with the unit's 24 dB/oct slope kept
        Phone.waitFor(() -> unit.getParam(LookupTables.stepIds143[0]) == AudioMath.lowFilterCodes[AudioMath.filterTypeOffsets[0] + 3]);
        assertEquals("Butterworth", text(low.findViewById(R.id.tv_filter_type)));

        View high = activity.findViewById(R.id.layout_track_filter_h);
        high.findViewById(R.id.tv_filter_freq).performClick();
        Phone.waitFor(() -> dialogView() != null && dialogView().findViewById(R.id.et_dialog_value) != null);
        assertEquals("500", text(dialogView().findViewById(R.id.et_dialog_value)).toString());
        ((EditText) dialogView().findViewById(R.id.et_dialog_value)).setText("1000");
        dialogView().findViewById(R.id.btn_dialog_ok).performClick();
        // After OK, the high filter's parameter must hold the raw step for 1000 Hz, and its label
        // shows the value in kHz with two decimals.
        Phone.waitFor(() -> unit.getParam(LookupTables.stepIds140[0]) == AudioMath.freqToRaw(1000));
        assertEquals("1.00kHz", text(high.findViewById(R.id.tv_filter_freq)));
        // the reused dialog opens at the low-pass cutoff
        Phone.waitFor(() -> dialogView() == null);
        // Because the first dialog was waited away, the dialog found next was opened by this tap,
        // so its 5000 must come from the low filter's cutoff and not from the 1000 just typed.
        low.findViewById(R.id.tv_filter_freq).performClick();
        Phone.waitFor(() -> dialogView() != null && dialogView().findViewById(R.id.et_dialog_value) != null);
        assertEquals("5000", text(dialogView().findViewById(R.id.et_dialog_value)).toString());
    }

    @Test
    public void aFilterDraggedOnTheChartStopsAtTheOtherFiltersCutoffAndNotBefore() {
        // Both targets lie less than 68 px (the plot's left edge) below the other filter's point.
        selectFilter(R.id.layout_track_filter_h);
        // The high filter moves from its 500 Hz point to 4000 Hz, still below the low filter's
        // 5000 Hz, so the assert expects it there unclamped.
        drag(x(500), y(-3), x(4000), y(-3));
        Phone.waitFor(() -> unit.getParam(LookupTables.stepIds140[0]) != AudioMath.freqToRaw(500));
        assertEquals(AudioMath.freqToRaw(4000), unit.getParam(LookupTables.stepIds140[0]));

        selectFilter(R.id.layout_track_filter_l);
        // The low filter is now dragged to 3150 Hz, below the high filter's new 4000 Hz; the
        // assert expects it held at 4000 Hz.
        drag(x(5000), y(-3), x(3150), y(-3));
        Phone.waitFor(() -> unit.getParam(LookupTables.stepIds144[0]) != AudioMath.freqToRaw(5000));
        assertEquals(AudioMath.freqToRaw(4000), unit.getParam(LookupTables.stepIds144[0]));
    }

    /**
     * Selects a filter as a user does: a tap on its cutoff, which opens the crossover dialog, then
     * cancel.
     */
    private void selectFilter(int panelId) {
        activity.findViewById(panelId).findViewById(R.id.tv_filter_freq).performClick();
        Phone.waitFor(() -> dialogView() != null && dialogView().findViewById(R.id.btn_dialog_cancel) != null);
        dialogView().findViewById(R.id.btn_dialog_cancel).performClick();
        Phone.waitFor(() -> dialogView() == null);
        waitForChart();
    }

    /**
     * Waits until the chart has drawn a frame at its present size: the plot the touches hit.
     */
    private void waitForChart() {
        // A picture whose width and height equal the view's shows that a frame has been drawn
        // since the last size change, such as the turn.
        Phone.waitFor(() -> Phone.picture(chart) != null && Phone.picture(chart).getWidth() == chart.getWidth()
                && Phone.picture(chart).getHeight() == chart.getHeight());
    }

    // ChartConfig gives the offset inside the plot, and PLOT_LEFT shifts it into view coordinates;
    // no view size is needed, so the method is static.
    private static float x(float hz) {
        return PLOT_LEFT + ChartConfig.valueToX(hz);
    }

    private float y(float dB) {
        return chart.getHeight() - PLOT_BOTTOM_MARGIN - ChartConfig.valueToY(dB);
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        // All three events share one down time, as one gesture needs; the move jumps straight to
        // the target, so the chart sees a single step.
        long time = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private View dialogView() {
        // Null while no fragment tagged dialog_style exists and also while it has no view yet, so
        // the waits can poll for both open and closed dialogs.
        return Phone.dialog(activity, "dialog_style") == null ? null : Phone.dialog(activity, "dialog_style").getView();
    }

    private static CharSequence text(View view) {
        return ((TextView) view).getText();
    }
}
