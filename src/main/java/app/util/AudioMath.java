package app.util;

import app.config.ParameterTables;

/**
 * Conversions between what the pages show and the 16-bit values of the DSP registers, and the
 * tables the pages index. The device's own encodings are not known; where the callers fix
 * nothing, each comment says which plain choice is made.
 */
public class AudioMath {

    /**
     * Band and filter frequencies in Hz; a frequency register holds an index into this table.
     * Entries 0..80 are 20..100 Hz in 1 Hz steps, so ParameterTables' thresholds 0, 5, 12, 20, 30,
     * 43, 60, 80 are 20, 25, 32, 40, 50, 63, 80, 100 Hz. From 100 Hz on, every 12th entry is an
     * ISO third-octave frequency (125, 160 .. 20000 Hz) with log-spaced steps between
     * (1/120 decade), rounded to whole Hz.
     */
    public static final double[] peqFreqs = new double[358];

    /**
     * Cutoff steps of the low- and high-pass filters: ISO third-octave frequencies. A high-pass
     * cutoff below the first (peqFreqs' 20 Hz) shows OFF, and so does a low-pass cutoff above the
     * last (20 kHz).
     */
    public static final double[] filterFreqs = {25, 31.5, 40, 50, 63, 80, 100, 125, 160, 200, 250,
            315, 400, 500, 630, 800, 1000, 1250, 1600, 2000, 2500, 3150, 4000, 5000, 6300, 8000,
            10000, 12500, 16000};

    /**
     * Default low-pass (register 144) and high-pass (register 140) cutoffs in Hz for routes 0..24
     * of ch_router_item: OFF, FL High, Mid, Low, High+Mid, Mid+Low, Full, the same six for FR,
     * RL/RR High, Low, Full, Center L, R, L+R, Sub L, R, L+R. 20000 and 20 Hz leave the filter
     * off; crossover points are the common 80 Hz (sub), 500 Hz and 5 kHz (3-way).
     */
    public static final double[] lowPassDefaults = {20000,
            20000, 5000, 500, 20000, 5000, 20000,
            20000, 5000, 500, 20000, 5000, 20000,
            20000, 5000, 20000, 20000, 5000, 20000,
            20000, 20000, 20000, 80, 80, 80};
    public static final double[] highPassDefaults = {20,
            5000, 500, 80, 500, 80, 20,
            5000, 500, 80, 500, 80, 20,
            5000, 80, 20, 5000, 80, 20,
            80, 80, 80, 20, 20, 20};

    /**
     * Routes of channels 0..7 for the 5.1, 2-way and 3-way networks. routes51 is
     * MainActivity.initDeviceParams' set; the other two keep its pairs (0/1 front, 2/3 rear,
     * 4/5 sub, 6/7) with left and right on each pair.
     */
    public static final int[] routes51 = {6, 12, 15, 18, 22, 23, 0, 0};
    public static final int[] routes2Way = {1, 7, 5, 11, 22, 23, 15, 18};
    public static final int[] routes3Way = {1, 7, 2, 8, 22, 23, 3, 9};

    /**
     * Register 86 codes of the limiter_releasetime items: the time in ms.
     */
    public static final int[] releaseTimeCodes = {10, 20, 50, 100, 200, 500, 1000};

    /**
     * Filter codes of registers 143 (low-pass) and 139 (high-pass), one per filterTypeOffsets[type]
     * + rate (filter_type: Butterworth, Linkwitz-Riley, Bessel; filter_rate: 6, 12, 18, 24 dB/oct).
     * The callers fix only EqualizerFragment.applyDefaultCrossover's 69 and 68; the codes count on
     * from them, which makes both Linkwitz-Riley 24 dB/oct, the usual crossover.
     */
    public static final int[] filterTypeOffsets = {0, 4, 8};
    public static final int[] lowFilterCodes = {62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73};
    public static final int[] highFilterCodes = {61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72};

    /**
     * Filter curve types before the registers are read: the crossover defaults above.
     */
    public static final int[] lowFilterTypes = {69};
    public static final int[] highFilterTypes = {68};

    /**
     * Splits a filter register code, looked up in its side's code table (lowFilterCodes or
     * highFilterCodes), into its filter_type and filter_rate indexes; null if the table lacks it.
     */
    public static int[] splitFilterCode(int[] codes, int code) {
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == code) {
                int type = 0;
                while (type + 1 < filterTypeOffsets.length && filterTypeOffsets[type + 1] <= i) {
                    type++;
                }
                return new int[]{type, i - filterTypeOffsets[type]};
            }
        }
        return null;
    }

    /**
     * EqSetupFragment's constructor reads entry 0 of one of these and discards it; nothing tells
     * more, so they are the two frequency tables.
     */
    public static boolean useAltTable = false;
    public static final double[] defaultTable = peqFreqs;
    public static final double[] altTable = filterFreqs;

    /**
     * Q register (150, and the pointsAll registers): raw = Q * 100, plus bit 0x8000 when
     * useFlagBit is set. Q read back is snapped to the nearest of qValues, common steps that hold
     * the Q the callers force (1.2, 1.78, 7.6); both modes use the same steps.
     */
    public static final double qScale = 1.0;
    public static final boolean useFlagBit = false;
    public static final double[] qValues = {0.5, 0.6, 0.7, 0.8, 0.9, 1.0, 1.2, 1.4, 1.6, 1.78, 2.0,
            2.5, 3.0, 3.5, 4.0, 5.0, 6.0, 7.6, 9.0, 12.0};
    public static final double[] qValuesFlagged = qValues;

    /**
     * Band gain rows (register 149) of the local effects, eight rows (channels) per effect and one
     * column per band, and the band frequencies (register 148) they go with. Effects 0..7 follow
     * eq_efx: User, Off, Pop, Classic, Rock, Jazz, Flat, Bass; EFX_SHAPES gives each one's whole
     * dB at 100 Hz, 1 kHz and 10 kHz, joined on a log frequency scale.
     */
    private static final int[][] EFX_SHAPES = {{0, 0, 0}, {0, 0, 0}, {1, 3, 1}, {3, 0, 3},
            {4, -2, 4}, {2, 1, 3}, {0, 0, 0}, {6, 0, 0}};
    public static final int[][] efxValues = new int[8 * EFX_SHAPES.length][40];
    public static final int[] efxMixer = new int[40];
    public static final int[][] efxValues15 = new int[8 * EFX_SHAPES.length][15];
    public static final int[] efxMixer15 = new int[15];

    static {
        double[] thirds = {100, 125, 160, 200, 250, 315, 400, 500, 630, 800};
        for (int i = 0; i < peqFreqs.length; i++) {
            if (i <= 80) {
                peqFreqs[i] = 20 + i;
            } else {
                int third = (i - 80) / 12;
                double base = thirds[third % 10] * Math.pow(10, third / 10);
                peqFreqs[i] = Math.round(base * Math.pow(10, ((i - 80) % 12) / 120.0));
            }
        }
        fillEfx(efxValues, efxMixer, ParameterTables.thresholdsC);
        fillEfx(efxValues15, efxMixer15, ParameterTables.thresholdsA);
    }

    private static void fillEfx(int[][] rows, int[] freqs, int[] thresholds) {
        for (int j = 0; j < freqs.length; j++) {
            freqs[j] = freqToRaw(peqFreqs[thresholds[j]]);
            double decades = Math.log10(peqFreqs[thresholds[j]] / 100.0);
            for (int row = 0; row < rows.length; row++) {
                int[] shape = EFX_SHAPES[row / 8];
                double db;
                if (decades <= 0) {
                    db = shape[0];
                } else if (decades < 1) {
                    db = shape[0] + (shape[1] - shape[0]) * decades;
                } else if (decades < 2) {
                    db = shape[1] + (shape[2] - shape[1]) * (decades - 1);
                } else {
                    db = shape[2];
                }
                rows[row][j] = gainToRaw(db);
            }
        }
    }

    /**
     * Index of the last peqFreqs entry at or below hz (0 below the table).
     */
    public static int freqToRaw(double hz) {
        int raw = 0;
        while (raw + 1 < peqFreqs.length && peqFreqs[raw + 1] <= hz) {
            raw++;
        }
        return raw;
    }

    public static double rawToFreq(int raw) {
        return peqFreqs[Math.max(0, Math.min(raw, peqFreqs.length - 1))];
    }

    /**
     * Band gain register: whole dB, 18 = 0 dB, as the app's own band levels.
     */
    public static int gainToRaw(double dB) {
        return (int) Math.round(dB) + 18;
    }

    /**
     * Flag + level word (registers 13 and 27): the flag in bit 8, the level as a signed byte, so
     * levels -128..127 come back as they were.
     */
    public static int composeValue(boolean flag, int level) {
        return (flag ? 0x100 : 0) | (level & 0xFF);
    }

    public static boolean isOn(int value) {
        return (value & 0x100) != 0;
    }

    public static int decodeLevel(int value) {
        return (byte) value;
    }

    /**
     * Mute register (3): bit 0.
     */
    public static boolean isBitSet(int value) {
        return (value & 1) != 0;
    }

    public static int boolToInt(boolean on) {
        return on ? 1 : 0;
    }

    public static double qToRaw(double q) {
        return Math.round(q * 100);
    }

    public static double rawToQ(int raw) {
        return raw / 100.0;
    }

    /**
     * Index of the qValues entry nearest to q.
     */
    public static int qIndex(double q) {
        int index = 0;
        for (int i = 1; i < qValues.length; i++) {
            if (Math.abs(qValues[i] - q) < Math.abs(qValues[index] - q)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Limiter threshold (register 87, 200..560): 0.1 dB steps up to 0 dB at 560.
     */
    public static double rawToDb(int raw) {
        return (raw - 560) / 10.0;
    }

    /**
     * Limiter attack (register 85, 3..100): 0.1 ms steps.
     */
    public static double rawToMs(int raw) {
        return raw / 10.0;
    }
}
