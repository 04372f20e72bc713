/*
 * Runs a two-tab crossover screen, a tweeter tab and a sub tab, each holding a column of
 * StepBtnLinerLayout step controls. Every step change writes the new value into the shared
 * SystemPara singleton and at once sends one frame built by MessageBuilder through DataDecoder, so
 * stored settings and the device are updated together. refresh works the other way, loading
 * SystemPara into the controls and hiding or showing tabs and rows according to getVolumeLevel,
 * autoMode and sourceLocked; it dereferences bound views, so it must follow onCreateView. Slope
 * steps are zero-based on screen and stored one higher.
 */
package app.equalizer.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.eq.state.DataDecoder;
import app.eq.state.MessageBuilder;
import app.eq.state.SystemPara;
import com.bravevel.nakamichi_application_nq.R;
import com.bravevel.nakamichi_application_nq.view.StepBtnLinerLayout;

public class XoverFragment extends Fragment {

    TextView tweeterTab;
    TextView subTab;
    LinearLayout tweeterLayout;
    LinearLayout subLayout;

    /**
     * Arrays are filled in the order of the id tables below; the listeners find the changed
     * control by reference against these slots.
     */
    StepBtnLinerLayout tweeterControls[];
    StepBtnLinerLayout subControls[];

    /**
     * 0 shows the tweeter tab; 1, and any other value, shows the sub tab, which is therefore the
     * default.
     */
    private int tabIndex = 1;
    /**
     * Positions 0 to 6 fix which setting and frame each tweeter control drives in
     * tweeterValueListener and refresh, so reordering the ids remaps them.
     */
    private static final int[] tweeterControlIds = {R.id.sbll_xover_tweeter_freq, R.id.sbll_xover_tweeter_gain, R.id.sbll_xover_tweeter_hpf_freq, R.id.sbll_xover_tweeter_hpf_slope, R.id.sbll_xover_tweeter_hpf_gain, R.id.sbll_xover_lpf_freq, R.id.sbll_xover_lpf_gain};
    /**
     * Positions 0 to 4 are the sub controls' slots; slot 4 drives keyMode rather than a
     * soundSettings field.
     */
    private static final int[] subControlIds = {R.id.sbll_xover_sub_lpf_freq, R.id.sbll_xover_sub_lpf_slope, R.id.sbll_xover_sub_lpf_gain, R.id.sbll_xover_sub_phase, R.id.sbll_xover_sub_lpf_gain_1};
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view that is neither tab leaves index at -1 and changes nothing.
            int index = -1;
            if (v == tweeterTab) {
                index = 0;
            } else if (v == subTab) {
                index = 1;
            }
            if (index != -1) {
                setSelectedTab(index);
            }
        }
    };
    StepBtnLinerLayout.OnValueChangeListener tweeterValueListener = new StepBtnLinerLayout.OnValueChangeListener() {
        @Override
        public void onValueChanged(int value, String displayValue, String[] items, StepBtnLinerLayout layout) {
            if (layout == tweeterControls[0]) {
                SystemPara.getInstance().soundSettings.tweeterFreq = value;
                DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame230(SystemPara.getInstance().soundSettings.tweeterFreq));
                // At volume levels 4, 12, 14 and 16 the slope row's visibility is left alone here;
                // refresh hides it for those levels. Otherwise a frequency step of 0 hides the
                // slope row and any other step shows it.
                if (SystemPara.getInstance().getVolumeLevel() != 4 && SystemPara.getInstance().getVolumeLevel() != 16 && SystemPara.getInstance().getVolumeLevel() != 12 && SystemPara.getInstance().getVolumeLevel() != 14) {
                    if (SystemPara.getInstance().soundSettings.tweeterFreq == 0) {
                        tweeterControls[3].setVisibility(View.GONE);
                    } else {
                        tweeterControls[3].setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (layout == tweeterControls[1]) {
                    SystemPara.getInstance().soundSettings.tweeterGain = value;
                    DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame231(SystemPara.getInstance().soundSettings.tweeterGain));
                } else if (layout == tweeterControls[2]) {
                    SystemPara.getInstance().soundSettings.tweeterHpfFreq = value;
                    DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame232(SystemPara.getInstance().soundSettings.tweeterHpfFreq));
                } else if (layout == tweeterControls[3]) {
                    // Stored one above the step: step 0 is saved as 1 and sent with
                    // buildFrame252(1), and refresh subtracts 1 again when loading it.
                    SystemPara.getInstance().soundSettings.tweeterHpfSlope = value + 1;
                    DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame252(SystemPara.getInstance().soundSettings.tweeterHpfSlope));
                } else if (layout == tweeterControls[4]) {
                    SystemPara.getInstance().soundSettings.tweeterHpfGain = value;
                    DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame234(SystemPara.getInstance().soundSettings.tweeterHpfGain));
                } else if (layout == tweeterControls[5]) {
                    // Indices 5 and 6 are the LPF rows that refresh hides when autoMode is set and
                    // sourceLocked is not.
                    SystemPara.getInstance().soundSettings.lpfFreq = value;
                    DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame253(SystemPara.getInstance().soundSettings.lpfFreq));
                } else if (layout == tweeterControls[6]) {
                    SystemPara.getInstance().soundSettings.lpfGain = value;
                    DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame254(SystemPara.getInstance().soundSettings.lpfGain));
                }
            }
        }

        // Nothing is sent on step end because every intermediate value was already sent in
        // onValueChanged.
        @Override
        public void onStepFinished(StepBtnLinerLayout layout) {
        }
    };
    StepBtnLinerLayout.OnValueChangeListener subValueListener = new StepBtnLinerLayout.OnValueChangeListener() {
        @Override
        public void onValueChanged(int value, String displayValue, String[] items, StepBtnLinerLayout layout) {
            if (layout == subControls[0]) {
                // At volume level 14 step 0 is refused: the control is moved to 1 and value
                // rewritten, so 1 is what gets stored and sent.
                if (SystemPara.getInstance().getVolumeLevel() == 14 && value == 0) {
                    layout.setValue(1);
                    value = 1;
                }
                SystemPara.getInstance().soundSettings.subLpfFreq = value;
                DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame239(SystemPara.getInstance().soundSettings.subLpfFreq));
                // The slope row is hidden when frequency is 0 or the level is 14, the same rule
                // refresh applies.
                if (SystemPara.getInstance().soundSettings.subLpfFreq == 0 || SystemPara.getInstance().getVolumeLevel() == 14) {
                    subControls[1].setVisibility(View.GONE);
                } else {
                    subControls[1].setVisibility(View.VISIBLE);
                }
            } else {
                if (layout == subControls[1]) {
                    // Same offset as the tweeter slope: step 2 is stored and sent as 3.
                    SystemPara.getInstance().soundSettings.subLpfSlope = value + 1;
                    DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame242(SystemPara.getInstance().soundSettings.subLpfSlope));
                } else if (layout == subControls[2]) {
                    SystemPara.getInstance().soundSettings.subLpfGain = value;
                    DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame243(SystemPara.getInstance().soundSettings.subLpfGain));
                } else if (layout == subControls[3]) {
                    SystemPara.getInstance().soundSettings.subPhase = value;
                    DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame244(SystemPara.getInstance().soundSettings.subPhase));
                } else if (layout == subControls[4]) {
                    // Writes keyMode on SystemPara itself, not soundSettings; refresh shows this
                    // control only at volume level 14.
                    SystemPara.getInstance().keyMode = value;
                    DataDecoder.getInstance().sendPacket(MessageBuilder.buildFrame240(SystemPara.getInstance().keyMode));
                }
            }
        }

        @Override
        public void onStepFinished(StepBtnLinerLayout layout) {
        }
    };

    /**
     * Keeps tab highlight and panel visibility together: exactly one tab is selected and only its
     * panel is visible.
     */
    private void updateTabState() {
        if (tabIndex == 0) {
            tweeterTab.setSelected(true);
            subTab.setSelected(false);
            tweeterLayout.setVisibility(View.VISIBLE);
            subLayout.setVisibility(View.GONE);
        } else {
            tweeterTab.setSelected(false);
            subTab.setSelected(true);
            tweeterLayout.setVisibility(View.GONE);
            subLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every id must exist in fragment_xover, or setOnValueChangeListener throws
     * NullPointerException; the final updateTabState makes the first display match tabIndex.
     */
    private void bindViews(View rootView) {
        tweeterLayout = (LinearLayout) rootView.findViewById(R.id.layout_xover_tweeter);
        subLayout = (LinearLayout) rootView.findViewById(R.id.layout_xover_sub);
        tweeterTab = (TextView) rootView.findViewById(R.id.tv_xover_tweeter);
        tweeterTab.setOnClickListener(tabClickListener);
        subTab = (TextView) rootView.findViewById(R.id.tv_xover_sub);
        subTab.setOnClickListener(tabClickListener);
        tweeterControls = new StepBtnLinerLayout[tweeterControlIds.length];
        for (int i = 0; i < tweeterControls.length; i++) {
            tweeterControls[i] = (StepBtnLinerLayout) rootView.findViewById(tweeterControlIds[i]);
            tweeterControls[i].setOnValueChangeListener(tweeterValueListener);
        }
        subControls = new StepBtnLinerLayout[subControlIds.length];
        for (int i = 0; i < subControls.length; i++) {
            subControls[i] = (StepBtnLinerLayout) rootView.findViewById(subControlIds[i]);
            subControls[i].setOnValueChangeListener(subValueListener);
        }
        updateTabState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_xover, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setSelectedTab(int tab) {
        // No range or clickability check: setSelectedTab(5) shows the sub panel just as 1 does.
        tabIndex = tab;
        updateTabState();
    }

    public void refresh() {
        int volumeLevel = SystemPara.getInstance().getVolumeLevel();
        // These levels lock the screen to the tweeter tab by selecting it and making the sub tab
        // unclickable.
        if (volumeLevel == 4 || volumeLevel == 12 || volumeLevel == 14 || volumeLevel == 16) {
            setSelectedTab(0);
            subTab.setClickable(false);
        } else {
            subTab.setClickable(true);
        }
        // Without autoMode the tweeter tab disappears and tabIndex becomes 1, overriding the
        // selection above: at level 4 with autoMode off the sub panel ends up showing.
        if (SystemPara.getInstance().autoMode) {
            tweeterTab.setVisibility(View.VISIBLE);
            if (SystemPara.getInstance().sourceLocked) {
                tweeterControls[5].setVisibility(View.VISIBLE);
                tweeterControls[6].setVisibility(View.VISIBLE);
            } else {
                tweeterControls[5].setVisibility(View.GONE);
                tweeterControls[6].setVisibility(View.GONE);
            }
        } else {
            tweeterTab.setVisibility(View.GONE);
            tabIndex = 1;
            updateTabState();
        }
        tweeterControls[0].setValue(SystemPara.getInstance().soundSettings.tweeterFreq);
        tweeterControls[1].setValue(SystemPara.getInstance().soundSettings.tweeterGain);
        tweeterControls[2].setValue(SystemPara.getInstance().soundSettings.tweeterHpfFreq);
        // Turns the stored one-based slope back into a step index, e.g. stored 3 becomes step 2.
        tweeterControls[3].setValue(SystemPara.getInstance().soundSettings.tweeterHpfSlope - 1);
        tweeterControls[4].setValue(SystemPara.getInstance().soundSettings.tweeterHpfGain);
        tweeterControls[5].setValue(SystemPara.getInstance().soundSettings.lpfFreq);
        tweeterControls[6].setValue(SystemPara.getInstance().soundSettings.lpfGain);
        // Re-reads the level and repeats the rule from tweeterValueListener: slope hidden at
        // levels 4, 12, 14 and 16 or when frequency is 0.
        volumeLevel = SystemPara.getInstance().getVolumeLevel();
        if (volumeLevel == 4 || volumeLevel == 16 || volumeLevel == 12 || volumeLevel == 14) {
            tweeterControls[3].setVisibility(View.GONE);
        } else if (SystemPara.getInstance().soundSettings.tweeterFreq == 0) {
            tweeterControls[3].setVisibility(View.GONE);
        } else {
            tweeterControls[3].setVisibility(View.VISIBLE);
        }

        subControls[1].setValue(SystemPara.getInstance().soundSettings.subLpfSlope - 1);
        subControls[2].setValue(SystemPara.getInstance().soundSettings.subLpfGain);
        subControls[3].setValue(SystemPara.getInstance().soundSettings.subPhase);
        subControls[4].setValue(SystemPara.getInstance().keyMode);
        if (SystemPara.getInstance().soundSettings.subLpfFreq == 0 || SystemPara.getInstance().getVolumeLevel() == 14) {
            subControls[1].setVisibility(View.GONE);
        } else {
            subControls[1].setVisibility(View.VISIBLE);
        }
        // Level 14 swaps the sub gain row for the keyMode row and gives the frequency control
        // another title and item list.
        if (SystemPara.getInstance().getVolumeLevel() == 14) {
            subControls[2].setVisibility(View.GONE);
            subControls[4].setVisibility(View.VISIBLE);
            subControls[0].setTitle(getResources().getString(R.string.freq));
            subControls[0].setItemNames(getResources().getStringArray(R.array.xover_sub_lpf_freq_1));
        } else {
            subControls[2].setVisibility(View.VISIBLE);
            subControls[4].setVisibility(View.GONE);
            subControls[0].setTitle(getResources().getString(R.string.lpf_freq));
            subControls[0].setItemNames(getResources().getStringArray(R.array.xover_sub_lpf_freq));
        }
        // Set last so the stored frequency is applied after setItemNames has loaded the list for
        // the current level.
        subControls[0].setValue(SystemPara.getInstance().soundSettings.subLpfFreq);
    }
}
