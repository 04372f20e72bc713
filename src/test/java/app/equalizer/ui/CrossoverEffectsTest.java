/*
 * Each test first has the unit report a level and waits until SystemPara holds it. It then opens a
 * tab, clicks a + button and checks both the frame the unit receives and the item shown, then
 * sends a frame of its own and waits for the page to show it. The helpers plus and value find a
 * step control's parts by child order and class, without ids.
 */
package app.equalizer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.eq.state.SystemPara;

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


/**
 * The crossover pages and the effects page with the app connected to the head-unit stand-in. The
 * X-Over tab opens XoverFragment, or CrossoverFragment at the levels 2, 8, 15, 20 and 23 that the
 * unit reports in its MSG_APP_VER frame. A step control stepped by a click on its + button reports
 * the new item to its page, which sends it; the unit's frames refresh the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HeadUnit.Radio.class, HeadUnit.Air.class})
public class CrossoverEffectsTest {

    // A new unit and activity for each test, made by setUp.
    private HeadUnit unit;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        unit = new HeadUnit("00:1A:7D:DA:71:13");
        activity = Phone.start();
        Phone.connect(activity);
    }

    @After
    public void tearDown() {
        // The level lives on in the app's state for the next test: the unit reports level 1 again.
        unit.send(HeadUnit.frame(0, 0xF1, 1));
        // Waiting until the app holds level 1 before closing lets the frame be handled while the
        // connection is still open.
        Phone.waitFor(() -> SystemPara.getInstance().getVolumeLevel() == 1);
        unit.close();
    }

    @Test
    public void xoverPageAtLevel1SendsItsStepsAndShowsTheUnitsDspFrames() {
        unit.send(HeadUnit.frame(0, 0xF1, 1));
        Phone.waitFor(() -> SystemPara.getInstance().getVolumeLevel() == 1);
        activity.findViewById(R.id.layout_page_xover).performClick();
        View lpf = activity.findViewById(R.id.sbll_xover_sub_lpf_freq);
        Phone.waitFor(lpf::isShown);
        // Level 1 shows the sub LPF control and not layout_network_41, which level 8 brings.
        assertFalse(activity.findViewById(R.id.layout_network_41).isShown());

        plus(lpf).performClick();
        // One + sends sub code 15 with item index 1, the code DataDecoderTest stores as
        // subLpfFreq.
        Phone.waitFor(() -> unit.received(HeadUnit.frame(0, 0xE0, 15, 1)));
        assertEquals("50Hz", value(lpf));
        // The page takes the unit's item 5 and shows "125Hz".
        unit.send(HeadUnit.frame(0, 0xE0, 15, 5));
        Phone.waitFor(() -> "125Hz".equals(value(lpf)));
    }

    @Test
    public void crossoverPageAtLevel8SendsItsStepsAndShowsTheUnitsXoverFrames() {
        unit.send(HeadUnit.frame(0, 0xF1, 8));
        Phone.waitFor(() -> SystemPara.getInstance().getVolumeLevel() == 8);
        activity.findViewById(R.id.layout_page_xover).performClick();
        Phone.waitFor(() -> activity.findViewById(R.id.layout_network_41).isShown());
        // The reverse of the level 1 page: the network layout shows and the sub LPF control does
        // not.
        assertFalse(activity.findViewById(R.id.sbll_xover_sub_lpf_freq).isShown());

        View hpf = activity.findViewById(R.id.sbll_xover_41_front_hpf_freq);
        plus(hpf).performClick();
        Phone.waitFor(() -> unit.received(HeadUnit.frame(0, 0xE2, 1, 1)));
        assertEquals("20Hz", value(hpf));
        // A crossover frame with id 3 updates a control other than the one stepped, the front LPF.
        unit.send(HeadUnit.frame(0, 0xE2, 3, 7));
        Phone.waitFor(() -> "2.5kHz".equals(value(activity.findViewById(R.id.sbll_xover_41_front_lpf_freq))));
    }

    @Test
    public void effectsPageSendsItsStepsAndPresetsAndShowsTheUnitsFrames() {
        unit.send(HeadUnit.frame(0, 0xF1, 1));
        Phone.waitFor(() -> SystemPara.getInstance().getVolumeLevel() == 1);
        activity.findViewById(R.id.layout_page_efx).performClick();
        View bass = activity.findViewById(R.id.sbll_efx_xbass_freq);
        Phone.waitFor(bass::isShown);

        plus(bass).performClick();
        // The bass frequency goes out as sub code 4, item 1, shown as "60Hz".
        Phone.waitFor(() -> unit.received(HeadUnit.frame(0, 0xE0, 4, 1)));
        assertEquals("60Hz", value(bass));
        activity.findViewById(R.id.tv_efx_3).performClick();
        // Tapping the third effect sends a frame with command 0x6A alone and selects its layout.
        Phone.waitFor(() -> unit.received(HeadUnit.frame(0, 0x6A)));
        assertTrue(activity.findViewById(R.id.layout_efx_3).isSelected());

        unit.send(HeadUnit.frame(0, 0xE0, 4, 3));
        // The unit's item 3 for bass and its 0x6B frame move the page to "100Hz" and to the fifth
        // effect, deselecting the third.
        unit.send(HeadUnit.frame(0, 0x6B));
        Phone.waitFor(() -> activity.findViewById(R.id.layout_efx_5).isSelected());
        assertEquals("100Hz", value(bass));
        assertFalse(activity.findViewById(R.id.layout_efx_3).isSelected());

        // level 4 hides the bass controls and 3D, though a bass frequency is set; level 1 shows
        // them again
        View gain = activity.findViewById(R.id.sbll_efx_xbass_gain);
        View threeD = activity.findViewById(R.id.sbll_efx_3d);
        unit.send(HeadUnit.frame(0, 0xF1, 4));
        // Each level frame is followed by a bass frame, and each wait is on visibility, not on a
        // value.
        unit.send(HeadUnit.frame(0, 0xE0, 4, 3));
        Phone.waitFor(() -> !bass.isShown());
        assertFalse(gain.isShown());
        assertFalse(threeD.isShown());
        unit.send(HeadUnit.frame(0, 0xF1, 1));
        unit.send(HeadUnit.frame(0, 0xE0, 4, 3));
        Phone.waitFor(bass::isShown);
        assertTrue(gain.isShown());
        assertTrue(threeD.isShown());
    }

    private static Button plus(View stepControl) {
        ViewGroup group = (ViewGroup) stepControl;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Matches the text "+" that StepBtnLinerLayout gives its step-up button; contentEquals
            // compares against the CharSequence the button holds.
            if (group.getChildAt(i) instanceof Button && "+".contentEquals(((Button) group.getChildAt(i)).getText())) {
                return (Button) group.getChildAt(i);
            }
        }
        throw new AssertionError("no + button");
    }

    /**
     * The item a step control shows: its text between the two buttons.
     */
    private static String value(View stepControl) {
        ViewGroup group = (ViewGroup) stepControl;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Button is itself a TextView, so buttons are skipped, and i > 0 skips the title at
            // index 0, which leaves the item text.
            if (!(child instanceof Button) && i > 0 && child instanceof TextView) {
                return ((TextView) child).getText().toString();
            }
        }
        throw new AssertionError("no item text");
    }
}
