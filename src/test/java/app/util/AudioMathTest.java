package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.config.ParameterTables;

/**
 * Round trips the pages and MainActivity rely on: a value written through AudioMath and read back
 * must give what was written, or the pages rewrite it on every reload.
 */
public class AudioMathTest {

    @Test
    public void frequencyRoundTrips() {
        for (int i = 0; i < AudioMath.peqFreqs.length; i++) {
            assertEquals(i, AudioMath.freqToRaw(AudioMath.peqFreqs[i]));
        }
        // EqSetupFragment.setFilterFreq: the first step at or above the frequency read back
        for (int k = 0; k < AudioMath.filterFreqs.length; k++) {
            double back = AudioMath.rawToFreq(AudioMath.freqToRaw(AudioMath.filterFreqs[k]));
            int index = 0;
            while (AudioMath.filterFreqs[index] < back) {
                index++;
            }
            assertEquals(k, index);
        }
        for (int j = 0; j < ParameterTables.defaultDepth; j++) {
            assertEquals(AudioMath.freqToRaw(AudioMath.peqFreqs[ParameterTables.thresholdsC[j]]), AudioMath.efxMixer[j]);
        }
    }

    @Test
    public void flatEffectRowIsTheZeroGain() {
        for (int j = 0; j < ParameterTables.defaultDepth; j++) {
            assertEquals(AudioMath.gainToRaw(0.0), AudioMath.efxValues[0][j]);
        }
        assertEquals(AudioMath.gainToRaw(0.0), AudioMath.efxValues15[0][0]);
    }

    @Test
    public void levelWordAndMuteRoundTrip() {
        for (boolean flag : new boolean[]{false, true}) {
            for (int level = -40; level <= 106; level++) {
                int word = AudioMath.composeValue(flag, level);
                assertEquals(flag, AudioMath.isOn(word));
                assertEquals(level, AudioMath.decodeLevel(word));
                assertTrue(word >= 0 && word < 0x10000);
            }
            assertEquals(flag, AudioMath.isBitSet(AudioMath.boolToInt(flag)));
        }
    }

    @Test
    public void qRoundTripsWithAndWithoutTheFlagBit() {
        for (double q : new double[]{1.2, 1.78, 7.6}) {
            int raw = (int) (AudioMath.qToRaw(q) / AudioMath.qScale);
            assertTrue(raw < 0x8000);
            // written as MainActivity.checkQFactorAndUpdate writes, read back as it reads
            double read = raw * AudioMath.qScale;
            assertEquals(q, AudioMath.qValues[AudioMath.qIndex(AudioMath.rawToQ((int) read))], 0.0);
            read = ((raw | 0x8000) & 0x7FFF) * AudioMath.qScale;
            assertEquals(q, AudioMath.qValuesFlagged[AudioMath.qIndex(AudioMath.rawToQ((int) read))], 0.0);
        }
    }
}
