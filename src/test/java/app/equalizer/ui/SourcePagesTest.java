/*
 * Checks that frames from the HeadUnit switch MainActivity between its source pages and fill them,
 * and that the pages' buttons send frames back. Each test starts a connected activity with a fresh
 * HeadUnit and Choreographer frames paused. Incoming frames are built with HeadUnit.frame, or with
 * textOrder when they carry text, and the frames the app should send are built with
 * MessageBuilder. Views are read through the page they sit on, because several pages share view
 * ids. The USB and BT tests end with assertTheDiscTurnsUntilTheAppCloses, which closes the app.
 */
package app.equalizer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.eq.state.MessageBuilder;
import app.eq.state.MsgCode;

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

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The source pages as the head unit drives them: its order frames switch the page, its radio and
 * music frames fill them, and their buttons send frames back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HeadUnit.Radio.class, HeadUnit.Air.class})
public class SourcePagesTest {

    private HeadUnit unit;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The main grid shakes the selected source's icon without end. Robolectric would run
        // every frame of it at once; paused, frames come as the clock moves, as on a phone.
        ShadowChoreographer.setPaused(true);
        unit = new HeadUnit("00:1A:7D:DA:71:13");
        activity = Phone.start();
        Phone.connect(activity);
    }

    @After
    public void tearDown() {
        unit.close();
    }

    // Builds a channel-0 frame whose payload is the message code followed by the text's ASCII
    // bytes: "Hi" gives the code, 72, 105. Characters outside ASCII are encoded as '?'.
    private static byte[] textOrder(MsgCode code, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        int[] payload = new int[bytes.length + 1];
        payload[0] = code.getValue();
        for (int i = 0; i < bytes.length; i++) {
            payload[i + 1] = bytes[i];
        }
        return HeadUnit.frame(0, payload);
    }

    // Looks the view up inside one page, since ids such as tv_radio_freq and tv_artist occur on
    // more than one page.
    private String text(int pageId, int viewId) {
        return ((TextView) activity.findViewById(pageId).findViewById(viewId)).getText().toString();
    }

    private String modeText() {
        return ((TextView) activity.findViewById(R.id.tv_curr_mode)).getText().toString();
    }

    private void tapEntry(int textId) {
        activity.findViewById(textId).performClick();
    }

    @Test
    public void aSourceOrderFromTheUnitOpensItsPageAndNamesItInTheTitleBar() {
        // the order comes while the preset page is open, and takes its place
        activity.findViewById(R.id.layout_page_setting).performClick();
        Phone.waitFor(() -> activity.findViewById(R.id.tv_setting_mode_1).isShown());
        // Taken before the order arrives; the aux page is layout_aux's first child.
        View auxPage = ((ViewGroup) activity.findViewById(R.id.layout_aux)).getChildAt(0);
        unit.send(HeadUnit.frame(0, MsgCode.MSG_SYS_AUX_IN.getValue()));
        Phone.waitFor(() -> auxPage.isShown());
        assertEquals(activity.getString(R.string.main_entry_aux), modeText());
        // Neither the grid nor the preset page stays shown once the aux page is up.
        assertFalse(activity.findViewById(R.id.layout_main_grid).isShown());
        assertFalse(activity.findViewById(R.id.tv_setting_mode_1).isShown());
    }

    @Test
    public void theIdleCodeReturnsToTheMainPageAndDisconnectsASecondLater() {
        tapEntry(R.id.tv_main_entry_radio);
        Phone.waitFor(() -> activity.findViewById(R.id.tv_radio_brand).isShown());
        ToggleButton connect = (ToggleButton) activity.findViewById(R.id.btn_dev_connect);

        unit.send(HeadUnit.frame(0, MsgCode.MSG_SYS_IDLE.getValue()));
        Phone.waitFor(() -> activity.findViewById(R.id.layout_main_grid).isShown());
        // Checked right after the grid appears: the toggle is still on, so the disconnect comes
        // after the page change and not with it.
        assertTrue(connect.isChecked());
        Phone.waitFor(() -> !connect.isChecked());
    }

    @Test
    public void theRadioPageShowsTheUnitsStationsAndSendsTheBandButton() {
        tapEntry(R.id.tv_main_entry_radio);
        // The radio entry sends MSG_SYS_RADIO with no value.
        Phone.waitFor(() -> unit.received(MessageBuilder.buildValueFrame(MsgCode.MSG_SYS_RADIO, null)));
        unit.send(HeadUnit.frame(0, MsgCode.MSG_RADIO_BAND.getValue(), 1, 2));
        // The frequency 9005 travels as its high and low bytes, and this list entry ends up in the
        // layout_ch2 view.
        unit.send(HeadUnit.frame(0, MsgCode.MSG_RADIO_LIST.getValue(), 1, 2, 9005 >> 8, 9005 & 0xFF));
        unit.send(HeadUnit.frame(0, MsgCode.MSG_RADIO_FREQ.getValue(), 0, 9005 >> 8, 9005 & 0xFF));
        // 9005 is shown as 90.05, with two decimals.
        Phone.waitFor(() -> text(R.id.layout_radio, R.id.tv_radio_freq).equals("90.05"));
        assertEquals("FM2", text(R.id.layout_radio, R.id.tv_radio_brand));
        assertEquals("90.05", text(R.id.layout_ch2, R.id.tv_radio_freq));

        activity.findViewById(R.id.btn_band).performClick();
        // From FM2, band 1 in the report, Band asks for band 2. The second argument repeats the
        // report's second byte: 2 here, and 0 and 1 in the cases below, where bands 4 and 3 both
        // go to 0.
        Phone.waitFor(() -> unit.received(MessageBuilder.buildFrame48(2, 2)));

        // with AM enabled by the unit, AM2 (band 4) is the last band: Band wraps to FM1
        unit.send(HeadUnit.frame(0, MsgCode.MSG_RADIO_AM_EN.getValue(), 1));
        unit.send(HeadUnit.frame(0, MsgCode.MSG_RADIO_BAND.getValue(), 4, 0));
        Phone.waitFor(() -> text(R.id.layout_radio, R.id.tv_radio_brand).equals("AM2"));
        activity.findViewById(R.id.btn_band).performClick();
        Phone.waitFor(() -> unit.received(MessageBuilder.buildFrame48(0, 0)));

        // with AM turned off on an AM band, Band wraps to FM1 too
        unit.send(HeadUnit.frame(0, MsgCode.MSG_RADIO_AM_EN.getValue(), 0));
        unit.send(HeadUnit.frame(0, MsgCode.MSG_RADIO_BAND.getValue(), 3, 1));
        Phone.waitFor(() -> text(R.id.layout_radio, R.id.tv_radio_brand).equals("AM1"));
        activity.findViewById(R.id.btn_band).performClick();
        Phone.waitFor(() -> unit.received(MessageBuilder.buildFrame48(0, 1)));
    }

    @Test
    public void theUsbPageShowsTheUnitsTrackAndSendsPlay() {
        // The unit's USB order alone opens the USB page, with no tap.
        unit.send(HeadUnit.frame(0, MsgCode.MSG_SYS_USB.getValue()));
        unit.send(textOrder(MsgCode.MSG_MUSIC_ID3_ARTIST, "Some Artist"));
        // Times come as minute and second bytes and are shown zero-padded: 3, 30 as 03:30, and
        // below, 1, 5 as 01:05.
        unit.send(HeadUnit.frame(0, MsgCode.MSG_MUSIC_TOTAL_TIME.getValue(), 3, 30));
        unit.send(HeadUnit.frame(0, MsgCode.MSG_MUSIC_CURR_TIME.getValue(), 1, 5));
        Phone.waitFor(() -> text(R.id.layout_usb, R.id.tv_curr_time).equals("01:05"));
        assertEquals(activity.getString(R.string.main_entry_usb), modeText());
        assertEquals("Some Artist", text(R.id.layout_usb, R.id.tv_artist));
        assertEquals("03:30", text(R.id.layout_usb, R.id.tv_all_time));

        activity.findViewById(R.id.layout_usb).findViewById(R.id.btn_play).performClick();
        Phone.waitFor(() -> unit.received(MessageBuilder.buildValueFrame(MsgCode.MSG_MUSIC_PP, null)));

        // The play report starts the disc turning, which the helper then checks.
        unit.send(HeadUnit.frame(0, MsgCode.MSG_MUSIC_PLAY.getValue()));
        assertTheDiscTurnsUntilTheAppCloses(R.id.layout_usb);
    }

    @Test
    public void theBtPageShowsTheLinkAndTrackAndSendsNext() {
        tapEntry(R.id.tv_main_entry_bt);
        Phone.waitFor(() -> unit.received(MessageBuilder.buildValueFrame(MsgCode.MSG_SYS_BT, null)));
        unit.send(HeadUnit.frame(0, MsgCode.MSG_SYS_BT.getValue()));
        // A link state of 2 shows the audio-connected text.
        unit.send(HeadUnit.frame(0, MsgCode.MSG_RCSP_BT_CONNECT.getValue(), 2));
        unit.send(textOrder(MsgCode.MSG_MUSIC_ID3_ARTIST, "Other Artist"));
        Phone.waitFor(() -> text(R.id.layout_bt, R.id.tv_artist).equals("Other Artist"));
        assertEquals(activity.getString(R.string.bt_audio_connected), text(R.id.layout_bt, R.id.tv_bt_status));

        activity.findViewById(R.id.layout_bt).findViewById(R.id.btn_next).performClick();
        Phone.waitFor(() -> unit.received(MessageBuilder.buildValueFrame(MsgCode.MSG_BT_NEXT_FILE, null)));

        assertTheDiscTurnsUntilTheAppCloses(R.id.layout_bt);
    }

    /**
     * The page's disc turns while a track plays, and turns no more once the app is closed.
     */
    private void assertTheDiscTurnsUntilTheAppCloses(int pageId) {
        View disc = activity.findViewById(pageId).findViewById(R.id.iv_disk);
        // The helper waits for the rotation to leave this value, then runs a further second of
        // animation before closing.
        float start = disc.getRotation();
        Phone.waitFor(() -> disc.getRotation() != start);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Phone.close();
        // Read after Phone.close; another second of main-looper time must leave it unchanged, and
        // the delta of 0 asks for an exact match.
        float stopped = disc.getRotation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(stopped, disc.getRotation(), 0f);
    }
}
