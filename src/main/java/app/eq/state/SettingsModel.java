/*
 * Holds one instance's settings state as public fields: fixed step arrays, list copies of those
 * arrays built in the constructor, and plain ints. The ints default to 0 except selected (5) and
 * the two slopes (1).
 */
package app.eq.state;

import java.util.ArrayList;

public class SettingsModel {
    /**
     * Fifteen points, 0 followed by 30 up to 300; copied into frequencyList.
     */
    public int[] frequencyPoints = {0, 30, 40, 50, 60, 70, 80, 90, 100, 120, 150, 180, 200, 250, 300};
    /**
     * Six steps 0 to 5; these fill balanceList.
     */
    public int[] channelSteps = {0, 1, 2, 3, 4, 5};
    /**
     * Seven steps from 0 down to -30 by 5; the constructor copies these into fadeList, not
     * balanceList.
     */
    public int[] balanceSteps = {0, -5, -10, -15, -20, -25, -30};
    public int[] gainPoints = {0, 30, 60, 80, 100, 120, 150, 180, 200, 250, 300};
    public int[] trebleSteps = {0, 1, 2, 3, 4, 5};
    /**
     * Same seven values as balanceSteps; these fill bassList.
     */
    public int[] bassSteps = {0, -5, -10, -15, -20, -25, -30};
    /**
     * Each list gets boxed copies made once in the constructor, so later writes to the source
     * arrays do not reach the lists.
     */
    public ArrayList<Integer> frequencyList = new ArrayList<>();
    public ArrayList<Integer> balanceList = new ArrayList<>();
    public ArrayList<Integer> fadeList = new ArrayList<>();
    public ArrayList<Integer> volumeList = new ArrayList<>();
    public ArrayList<Integer> offsetList = new ArrayList<>();
    public int selected = 5;
    public int total;
    public int count;
    public ArrayList<Integer> gainList = new ArrayList<>();
    public ArrayList<Integer> trebleList = new ArrayList<>();
    public ArrayList<Integer> bassList = new ArrayList<>();
    public int position;
    public int xOffset;
    public int yOffset;
    public int level;
    public int height;
    public int gain;
    public int volume;
    public int junction;
    // crossover and effect values the device reports (MSG_APP_DSP sub-codes); the HPF and LPF slopes are 1-based
    public int tweeterFreq;
    public int tweeterGain;
    public int tweeterHpfFreq;
    public int tweeterHpfSlope = 1;
    public int tweeterHpfGain;
    public int drcSlope;
    public int drcGain;
    public int subLpfFreq;
    public int subLpfSlope = 1;
    public int subLpfGain;
    public int subPhase;
    public int lpfFreq;
    public int lpfGain;

    public SettingsModel() {
        // Lists created but not kept
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();

        // Nine fixed values from 1000 to 12500, not taken from any array.
        volumeList.add(1000);
        volumeList.add(1600);
        volumeList.add(2500);
        volumeList.add(4000);
        volumeList.add(5000);
        volumeList.add(6300);
        volumeList.add(8000);
        volumeList.add(10000);
        volumeList.add(12500);

        // Six offsets, -5 through 0 inclusive, in ascending order.
        for (int i = -5; i <= 0; i++) {
            offsetList.add(i);
        }

        for (int i = 0; i < frequencyPoints.length; i++) {
            frequencyList.add(frequencyPoints[i]);
        }

        // fadeList receives balanceSteps, giving 0, -5, ..., -30.
        for (int i = 0; i < balanceSteps.length; i++) {
            fadeList.add(balanceSteps[i]);
        }

        // balanceList receives channelSteps, 0 to 5.
        for (int i = 0; i < channelSteps.length; i++) {
            balanceList.add(channelSteps[i]);
        }

        for (int i = 0; i < gainPoints.length; i++) {
            gainList.add(gainPoints[i]);
        }

        for (int i = 0; i < bassSteps.length; i++) {
            bassList.add(bassSteps[i]);
        }

        for (int i = 0; i < trebleSteps.length; i++) {
            trebleList.add(trebleSteps[i]);
        }
    }
}
