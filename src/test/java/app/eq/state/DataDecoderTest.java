/*
 * Feeds frames built by HeadUnit.frame to the DataDecoder singleton and checks which SystemPara
 * field each one lands in and which message kind reaches the receive listener. setUp gives each
 * test a fresh SystemPara wired into the decoder, so a field asserted as 0 is one the frames left
 * alone. Besides the field mapping, the tests cover a bad checksum, a frame split over two reads
 * and a read holding more than one frame.
 */
package app.eq.state;

import static com.bravevel.nakamichi_application_nq.device.HeadUnit.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Device frames given to DataDecoder.receiveData as the service passes them on: decoded into
 * SystemPara where the pages read, and reported to the receive listener.
 */
public class DataDecoderTest {

    /**
     * Kinds and packets, in the order the listener got them.
     */
    private final List<MessageKind> kinds = new ArrayList<>();
    private final List<int[]> packets = new ArrayList<>();
    private SystemPara sp;

    @Before
    public void setUp() {
        // Clearing the singleton makes getInstance build a new one; the shared decoder is then
        // pointed at it.
        SystemPara.instance = null;
        sp = SystemPara.getInstance();
        DataDecoder.getInstance().deviceState = sp;
        DataDecoder.getInstance().setPacketReceiveListener((kind, packet) -> {
            kinds.add(kind);
            // The clone keeps the recorded packet as it was, even if the array passed in is
            // written again later.
            packets.add(packet.clone());
        });
    }

    private static void receive(int group, int... payload) {
        byte[] f = frame(group, payload);
        // The whole frame goes in as one read.
        DataDecoder.getInstance().receiveData(f, f.length);
    }

    @Test
    public void frameIsDecodedAndReachesTheListener() {
        receive(0, 0x64, 9);
        assertEquals(9, sp.getLevelSet().getHigh());
        assertEquals(List.of(MessageKind.ORDER), kinds);
        // Only the first eight bytes are compared; the last of them is 0x6D, which is 0x64 + 9.
        assertArrayEquals(new int[]{0xFF, 0xFE, 0, 2, 0x64, 9, 0, 0x6D}, Arrays.copyOf(packets.get(0), 8));

        receive(3, 0x40);
        assertEquals(MessageKind.DISPLAY, kinds.get(1));
        assertTrue(sp.powerOn);
    }

    @Test
    public void frameWithWrongChecksumIsDropped() {
        byte[] bad = frame(0, 0x64, 9);
        // Raising the last byte breaks the check, so the frame must change neither the level nor
        // the listener; the good frame after it shows the decoder still takes input.
        bad[bad.length - 1]++;
        DataDecoder.getInstance().receiveData(bad, bad.length);
        assertEquals(0, sp.getLevelSet().getHigh());
        assertTrue(kinds.isEmpty());

        receive(0, 0x64, 10);
        assertEquals(10, sp.getLevelSet().getHigh());
        assertEquals(1, kinds.size());
    }

    @Test
    public void frameSplitOverTwoCallsIsDecoded() {
        byte[] f = frame(0, 0x64, 11);
        // Five bytes alone make no callback; the rest of the bytes completes the frame.
        DataDecoder.getInstance().receiveData(Arrays.copyOf(f, 5), 5);
        assertTrue(kinds.isEmpty());
        DataDecoder.getInstance().receiveData(Arrays.copyOfRange(f, 5, f.length), f.length - 5);
        assertEquals(11, sp.getLevelSet().getHigh());
        assertEquals(List.of(MessageKind.ORDER), kinds);
    }

    @Test
    public void aReadHoldingAFrameAndTheStartOfTheNextDecodesBoth() {
        byte[] first = frame(0, 0x64, 12);
        byte[] second = frame(3, 0x40);
        // The read holds the first frame plus the first 3 bytes of the second. The level shows the
        // first frame decoded at once, and the kinds list shows the second completed by its
        // remaining bytes.
        byte[] read = Arrays.copyOf(first, first.length + 3);
        System.arraycopy(second, 0, read, first.length, 3);
        DataDecoder.getInstance().receiveData(read, read.length);
        assertEquals(12, sp.getLevelSet().getHigh());
        DataDecoder.getInstance().receiveData(Arrays.copyOfRange(second, 3, second.length), second.length - 3);
        assertEquals(List.of(MessageKind.ORDER, MessageKind.DISPLAY), kinds);
    }

    @Test
    public void textFramesKeepTheirWholeText() {
        // a label is cut after a media file's extension only
        receive(0, 0xB5, 'D', 'r', 'a', 'm', 'a');
        assertEquals("Drama", sp.getSourceState().getSourceName());
        // "Café" in UTF-8
        receive(0, 0x5D, 'C', 'a', 'f', 0xC3, 0xA9);
        assertEquals("Caf\u00e9", sp.getTrackInfo().getArtist());
    }

    @Test
    public void dspSubCodesStoreWhereThePagesRead() {
        receive(0, 0xE0, 0, 1);
        receive(0, 0xE0, 4, 2);
        receive(0, 0xE0, 5, 3);
        receive(0, 0xE0, 9, 4);
        receive(0, 0xE0, 28, 5);
        // Sub code 12 carries an index and a two-byte value, high byte first: 0x01, 0x2C is 300,
        // stored in presetValues[3].
        receive(0, 0xE0, 12, 3, 0x01, 0x2C);
        receive(0, 0xE0, 16, 12);
        receive(0, 0xE0, 21, 6, 9);
        receive(0, 0xE0, 15, 7);
        assertEquals(1, sp.localMode);
        assertEquals(2, sp.scrollSpeed);
        assertEquals(3, sp.dimLevel);
        assertEquals(4, sp.soundSettings.drcSlope);
        assertEquals(5, sp.soundSettings.tweeterHpfSlope);
        assertEquals(300, sp.presetValues[3]);
        assertEquals(12, sp.keyMode);
        assertEquals(9, sp.bandQ[6]);
        assertEquals(7, sp.soundSettings.subLpfFreq);
    }

    @Test
    public void appSettingsStoreWhereThePagesRead() {
        receive(0, 0xE1, 1, 1);
        receive(0, 0xE1, 14, 3);
        assertEquals(1, sp.rds);
        assertEquals(3, sp.brightness);
    }

    @Test
    public void crossoverIdsFillTheCrossoverTables() {
        receive(0, 0xE2, 0, 2);
        // Id 16 lands at timeTable[15], while ids 17 and 53 fill the two ends of scaleTable.
        receive(0, 0xE2, 16, 5);
        receive(0, 0xE2, 17, 6);
        receive(0, 0xE2, 53, 7);
        receive(0, 0xE2, 52, 8);
        assertEquals(2, sp.errorCode);
        assertEquals(5, sp.timeTable[15]);
        assertEquals(6, sp.scaleTable[0]);
        assertEquals(7, sp.scaleTable[15]);
        assertEquals(8, sp.freqTable[20]);
    }

    @Test
    public void eqPresetEchoSetsThePresetIndex() {
        // These frames carry no payload: the command byte alone sets sourceCount.
        receive(0, 0x6B);
        assertEquals(4, sp.sourceCount);
        receive(0, 0x71);
        assertEquals(7, sp.sourceCount);
        assertEquals(2, sp.eqMode);
    }

    @Test
    public void balanceAndFadeSetTheirSteps() {
        receive(0, 0x65, 3);
        receive(0, 0x66, 11);
        assertEquals(3, sp.volumeMaxSteps);
        assertEquals(11, sp.volumeMinSteps);
        // Balance and fade leave sourceCount at its default.
        assertEquals(0, sp.sourceCount);
    }

    @Test
    public void swcModeReplySetsTheCurrentMode() {
        receive(5, 0x04, 1);
        assertEquals(1, sp.currentMode);
        assertEquals(List.of(MessageKind.SWC), kinds);
    }
}
