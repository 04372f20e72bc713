/*
 * Tuning constants and threshold tables kept as public statics; only the arrays are final, so the
 * int and float fields can be reassigned at run time. Every threshold table is non-decreasing, A
 * has 15 entries and tops out at 344, B has 31 and the others 40, all ending at 357. Tables D and
 * E reach 40 entries by repeating 357 at the end, eight and eleven times.
 */
package app.config;

public class ParameterTables {

    public static int maxCount = 4048;
    public static int stepSize = 6;

    public static final int[] indexes = {0, 1, 2, 3};

    public static int defaultLevel = 8;
    public static int defaultDepth = 40;
    public static int defaultBand   = 3;
    /**
     * 40, the same as the length of thresholdsC, thresholdsD and thresholdsE.
     */
    public static int peqBandCount  = 40;

    public static int[] weights         = {2, 3, 5, 7, 1};

    // --- Table A ---
    public static final int[] thresholdsA = {20, 43, 92, 128, 153, 176, 189, 212,
            236, 260, 284, 296, 308, 331, 344};

    // --- Table B ---
    public static final int[] thresholdsB = {0, 5, 12, 20, 30, 43, 60, 80, 92, 105,
            117, 128, 140, 153, 164, 176, 189, 200, 212,
            224, 236, 248, 260, 272, 284, 296, 308, 320,
            331, 344, 357};

    // --- Table C ---
    public static final int[] thresholdsC = {10, 40, 60, 80, 90, 105, 128, 153, 174, 189, 200, 221,
            236, 248, 257, 265, 272, 278, 284, 289, 293, 298, 301,
            305, 308, 311, 315, 317, 320, 325, 329, 334, 337, 341,
            342, 344, 347, 350, 353, 357};

    // --- Table D ---
    public static final int[] thresholdsD = {10, 40, 60, 80, 90, 105, 128, 153, 174, 189, 200, 221, 236,
            248, 257, 265, 272, 284, 293, 301, 308, 315, 320, 325,
            329, 334, 337, 341, 344, 347, 350, 353, 357, 357, 357,
            357, 357, 357, 357, 357};

    // --- Table E ---
    public static final int[] thresholdsE = {5, 12, 20, 30, 43, 60, 80, 92, 105, 117, 128, 139,
            153, 164, 176, 189, 200, 212, 224, 236, 248, 260,
            272, 284, 296, 308, 320, 331, 344, 357, 357, 357,
            357, 357, 357, 357, 357, 357, 357, 357};

    public static float ratioLow  = 1.2f;
    public static float ratioHigh = 8.01f;
}
