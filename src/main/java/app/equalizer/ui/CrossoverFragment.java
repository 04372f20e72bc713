/*
 * Shows a crossover screen with three pages of step controls: 4.1, 2-way and 3-way. Each control's
 * index is kept in timeTable, scaleTable or freqTable on the SystemPara singleton, and each change
 * is sent to DataDecoder as a frame built by MessageBuilder.buildCrossoverFrame. onCreateView
 * inflates the layout, and bindViews looks up the views through the static id tables, so index j
 * of each control array matches index j of its SystemPara array. A value change finds its
 * control's index, clamps linked HPF and LPF controls against each other, stores the value, sends
 * it and refreshes which slope controls are visible. refreshAllValues loads the stored arrays back
 * into the controls, and selectChannel stores the page index in errorCode and sends it as frame 0.
 */
package app.equalizer.ui;

import android.app.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.eq.state.DataDecoder;
import app.eq.state.MessageBuilder;
import app.eq.state.SystemPara;

import com.bravevel.nakamichi_application_nq.R;
import com.bravevel.nakamichi_application_nq.view.StepBtnLinerLayout;

/**
 * Uses the framework android.app.Fragment API. The view fields are set in onCreateView through
 * bindViews, and the stored values reach the controls only when refreshAllValues is called.
 */
public class CrossoverFragment extends Fragment {
    /**
     * The tab labels and page layouts share one index: 0 is the 4.1 page, 1 the 2-way page and 2
     * the 3-way page. refreshChannelSelection compares this same index with errorCode.
     */
    private static final int[] channelTextIds = {R.id.tv_network_41, R.id.tv_network_2way, R.id.tv_network_3way};
    private static final int[] channelLayoutIds = {R.id.layout_network_41, R.id.layout_network_2way, R.id.layout_network_3way};
    /**
     * An entry's position here is its index into sbll_xo_41 and timeTable, and that index plus 1
     * is the frame number sent. Reordering entries changes which stored value and which frame each
     * control drives.
     */
    private static final int[] frontStepIds = {R.id.sbll_xover_41_front_hpf_freq, R.id.sbll_xover_41_front_hpf_slope, R.id.sbll_xover_41_front_lpf_freq, R.id.sbll_xover_41_front_lpf_slope, R.id.sbll_xover_41_front_phase, R.id.sbll_xover_41_front_gain, R.id.sbll_xover_41_rear_hpf_freq, R.id.sbll_xover_41_rear_hpf_slope, R.id.sbll_xover_41_rear_lpf_freq, R.id.sbll_xover_41_rear_lpf_slope, R.id.sbll_xover_41_rear_phase, R.id.sbll_xover_41_rear_gain, R.id.sbll_xover_41_subwoofer_lpf_freq, R.id.sbll_xover_41_subwoofer_lpf_slope, R.id.sbll_xover_41_subwoofer_phase, R.id.sbll_xover_41_subwoofer_gain};
    /**
     * Order fixes each control's index into sbll_xo_3way and freqTable, and its frame number j +
     * 32. The woofer HPF pair sits at 18 and 19 and the right tweeter gain last at 20, so they
     * send frames 50, 51 and 52.
     */
    private static final int[] threeWayStepIds = {R.id.sbll_xover_3way_tweeter_hpf_freq, R.id.sbll_xover_3way_tweeter_hpf_slope, R.id.sbll_xover_3way_tweeter_phase, R.id.sbll_xover_3way_tweeter_gain, R.id.sbll_xover_3way_mid_hpf_freq, R.id.sbll_xover_3way_mid_hpf_slope, R.id.sbll_xover_3way_mid_lpf_freq, R.id.sbll_xover_3way_mid_lpf_slope, R.id.sbll_xover_3way_mid_phase, R.id.sbll_xover_3way_front_gain, R.id.sbll_xover_3way_woofer_lpf_freq, R.id.sbll_xover_3way_woofer_lpf_slope, R.id.sbll_xover_3way_woofer_phase, R.id.sbll_xover_3way_woofer_gain, R.id.sbll_xover_3way_subwoofer_lpf_freq, R.id.sbll_xover_3way_subwoofer_lpf_slope, R.id.sbll_xover_3way_subwoofer_phase, R.id.sbll_xover_3way_subwoofer_gain, R.id.sbll_xover_3way_woofer_hpf_freq, R.id.sbll_xover_3way_woofer_hpf_slope, R.id.sbll_xover_3way_tweeter_gain_r};
    /**
     * Order fixes each control's index into sbll_xo_2way and scaleTable. Entries 0 to 14 send
     * frame j + 17 (17 to 31). The last four, 15 to 18, send 53 to 56 through the explicit cases
     * in xo_2way_volume_listener.
     */
    private static final int[] twoWayStepIds = {R.id.sbll_xover_2way_tweeter_hpf_freq, R.id.sbll_xover_2way_tweeter_gain_l, R.id.sbll_xover_2way_tweeter_gain_r, R.id.sbll_xover_2way_front_hpf_freq, R.id.sbll_xover_2way_front_hpf_slope, R.id.sbll_xover_2way_front_phase, R.id.sbll_xover_2way_front_gain, R.id.sbll_xover_2way_rear_hpf_freq, R.id.sbll_xover_2way_rear_hpf_slope, R.id.sbll_xover_2way_rear_phase, R.id.sbll_xover_2way_rear_gain, R.id.sbll_xover_2way_subwoofer_lpf_freq, R.id.sbll_xover_2way_subwoofer_lpf_slope, R.id.sbll_xover_2way_subwoofer_phase, R.id.sbll_xover_2way_subwoofer_gain, R.id.sbll_xover_2way_tweeter_hpf_slope, R.id.sbll_xover_2way_tweeter_phase, R.id.sbll_xover_2way_front_lpf_freq, R.id.sbll_xover_2way_front_lpf_slope};
    /**
     * Set by bindViews. These view fields stay null until onCreateView has run, so each public
     * method that touches them needs the view created first.
     */
    LinearLayout layout_warning;
    Button btn_warning;
    /**
     * Both arrays have three entries and are filled in bindViews from channelTextIds and
     * channelLayoutIds, in the same order.
     */
    TextView[] tv_channel;
    LinearLayout[] layout_channel;
    /**
     * refreshAllValues switches this label's text between two literal channel strings, depending
     * on getVolumeLevel().
     */
    TextView tv_41_sub_ch;
    TextView tv_2way_front_name;
    /**
     * Step controls for each page, indexed like the matching SystemPara array: sbll_xo_41 with
     * timeTable, sbll_xo_2way with scaleTable and sbll_xo_3way with freqTable.
     */
    StepBtnLinerLayout[] sbll_xo_41;
    StepBtnLinerLayout[] sbll_xo_2way;
    StepBtnLinerLayout[] sbll_xo_3way;
    /**
     * One listener serves both the three tab labels and the warning button, and tells them apart
     * by reference comparison.
     */
    private View.OnClickListener channel_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A label click sends the page index again even when that page is already selected,
            // because selectChannel does not compare it with the current errorCode.
            for (int i = 0; i < 3; i++) {
                if (v == CrossoverFragment.this.tv_channel[i]) {
                    CrossoverFragment.this.selectChannel(i);
                }
            }
            // The warning button only hides the warning layout. Showing it again needs
            // setWarningVisible(true).
            if (v == CrossoverFragment.this.btn_warning) {
                CrossoverFragment.this.setWarningVisible(false);
            }
        }
    };
    /**
     * Handles the 4.1 page. It finds the control's index j, adjusts the requested index i for the
     * linked HPF and LPF controls and caps some high values. It then stores the result in
     * timeTable[j] and sends frame j + 1.
     */
    StepBtnLinerLayout.OnValueChangeListener xo_41_volume_listener = new StepBtnLinerLayout.OnValueChangeListener() {
        @Override
        public void onValueChanged(int i, String str, String[] strArr, StepBtnLinerLayout sll) {
            // Searches the 16 controls by identity. A control not found in sbll_xo_41 falls
            // through, and nothing is stored or sent.
            for (int j = 0; j < CrossoverFragment.this.sbll_xo_41.length; j++) {
                if (sll == CrossoverFragment.this.sbll_xo_41[j]) {
                    // Only indices 0 and 6 (HPF frequencies) and 2 and 8 (LPF frequencies) are
                    // adjusted here. Slopes, phases, gains and the subwoofer controls go straight
                    // to the cap check and the store below.
                    switch (j) {
                        case 0:
                        case 6:
                            // HPF frequency is limited by the selected LPF frequency
                            int lpfValue = j == 0 ? SystemPara.getInstance().timeTable[2] : SystemPara.getInstance().timeTable[8];
                            // An LPF index k from 1 to 11 caps the HPF index at k + 15, and the
                            // control is moved back to that cap. Example: timeTable[2] is 3 and
                            // the user steps the front HPF to 20, so i becomes 18. An LPF index of
                            // 0, or one above 11, leaves i untouched here.
                            switch (lpfValue) {
                                case 1:
                                    // The test is >= rather than >, so setValue is also called
                                    // when i already equals the cap. In that case i does not
                                    // change. Otherwise setValue moves the control and i is
                                    // updated, so the stored and sent values match the display.
                                    if (i >= 16) {
                                        sll.setValue(16);
                                        i = 16;
                                    }
                                    break;
                                case 2:
                                    if (i >= 17) {
                                        sll.setValue(17);
                                        i = 17;
                                    }
                                    break;
                                case 3:
                                    if (i >= 18) {
                                        sll.setValue(18);
                                        i = 18;
                                    }
                                    break;
                                case 4:
                                    if (i >= 19) {
                                        sll.setValue(19);
                                        i = 19;
                                    }
                                    break;
                                case 5:
                                    if (i >= 20) {
                                        sll.setValue(20);
                                        i = 20;
                                    }
                                    break;
                                case 6:
                                    if (i >= 21) {
                                        sll.setValue(21);
                                        i = 21;
                                    }
                                    break;
                                case 7:
                                    if (i >= 22) {
                                        sll.setValue(22);
                                        i = 22;
                                    }
                                    break;
                                case 8:
                                    if (i >= 23) {
                                        sll.setValue(23);
                                        i = 23;
                                    }
                                    break;
                                case 9:
                                    if (i >= 24) {
                                        sll.setValue(24);
                                        i = 24;
                                    }
                                    break;
                                case 10:
                                    if (i >= 25) {
                                        sll.setValue(25);
                                        i = 25;
                                    }
                                    break;
                                case 11:
                                    if (i >= 26) {
                                        sll.setValue(26);
                                        i = 26;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                        case 8:
                            // LPF frequency skips the values below the HPF frequency: it jumps to 0 when
                            // stepping down and to the lowest allowed value when stepping up
                            int hpfValue = j == 2 ? SystemPara.getInstance().timeTable[0] : SystemPara.getInstance().timeTable[6];
                            // An HPF index h from 17 to 27 makes LPF indices 1 to h - 16
                            // unavailable, and the lowest allowed non-zero LPF index is h - 15.
                            // This is the inverse of the HPF cap above: HPF h needs LPF at least h
                            // - 15, just as LPF k allows HPF at most k + 15. Other HPF indices
                            // impose nothing.
                            switch (hpfValue) {
                                case 17:
                                    switch (i) {
                                        case 1:
                                            // timeTable[j] still holds the previous LPF index
                                            // here, because the write happens only after the
                                            // switch. Example with HPF 20: from 0, stepping up to
                                            // 1 gives 0 <= 1, so i jumps to 5. From 5, stepping
                                            // down to 4 gives 5 > 4, so i drops to 0. A request of
                                            // 3 made from 0 also lands on 5.
                                            if (SystemPara.getInstance().timeTable[j] <= i) {
                                                i = 2;
                                            } else {
                                                i = 0;
                                            }
                                            // Moves the control to the adjusted index, so the
                                            // displayed value matches what is stored and sent.
                                            sll.setValue(i);
                                            break;
                                    }
                                    break;
                                case 18:
                                    switch (i) {
                                        case 1:
                                        case 2:
                                            if (SystemPara.getInstance().timeTable[j] <= i) {
                                                i = 3;
                                            } else {
                                                i = 0;
                                            }
                                            sll.setValue(i);
                                            break;
                                    }
                                    break;
                                case 19:
                                    switch (i) {
                                        case 1:
                                        case 2:
                                        case 3:
                                            if (SystemPara.getInstance().timeTable[j] <= i) {
                                                i = 4;
                                            } else {
                                                i = 0;
                                            }
                                            sll.setValue(i);
                                            break;
                                    }
                                    break;
                                case 20:
                                    switch (i) {
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                            if (SystemPara.getInstance().timeTable[j] <= i) {
                                                i = 5;
                                            } else {
                                                i = 0;
                                            }
                                            sll.setValue(i);
                                            break;
                                    }
                                    break;
                                case 21:
                                    switch (i) {
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                            if (SystemPara.getInstance().timeTable[j] <= i) {
                                                i = 6;
                                            } else {
                                                i = 0;
                                            }
                                            sll.setValue(i);
                                            break;
                                    }
                                    break;
                                case 22:
                                    switch (i) {
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                            if (SystemPara.getInstance().timeTable[j] <= i) {
                                                i = 7;
                                            } else {
                                                i = 0;
                                            }
                                            sll.setValue(i);
                                            break;
                                    }
                                    break;
                                case 23:
                                    switch (i) {
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                            if (SystemPara.getInstance().timeTable[j] <= i) {
                                                i = 8;
                                            } else {
                                                i = 0;
                                            }
                                            sll.setValue(i);
                                            break;
                                    }
                                    break;
                                case 24:
                                    switch (i) {
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                            if (SystemPara.getInstance().timeTable[j] <= i) {
                                                i = 9;
                                            } else {
                                                i = 0;
                                            }
                                            sll.setValue(i);
                                            break;
                                    }
                                    break;
                                case 25:
                                    switch (i) {
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                            if (SystemPara.getInstance().timeTable[j] <= i) {
                                                i = 10;
                                            } else {
                                                i = 0;
                                            }
                                            sll.setValue(i);
                                            break;
                                    }
                                    break;
                                case 26:
                                    switch (i) {
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                            if (SystemPara.getInstance().timeTable[j] <= i) {
                                                i = 11;
                                            } else {
                                                i = 0;
                                            }
                                            sll.setValue(i);
                                            break;
                                    }
                                    break;
                                case 27:
                                    switch (i) {
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                            if (SystemPara.getInstance().timeTable[j] <= i) {
                                                i = 12;
                                            } else {
                                                i = 0;
                                            }
                                            sll.setValue(i);
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                    }
                    // HPF and subwoofer LPF frequencies are capped at 19 unless the level is 15
                    if (SystemPara.getInstance().getVolumeLevel() == 15 || !((j == 0 || j == 6 || j == 12) && i > 19)) {
                        SystemPara.getInstance().timeTable[j] = i;
                    } else {
                        CrossoverFragment.this.sbll_xo_41[j].setValue(19);
                        SystemPara.getInstance().timeTable[j] = 19;
                    }
                    // The frame number is j + 1, so 4.1 controls use frames 1 to 16. The value is
                    // read back from timeTable after the store, so it is the clamped value.
                    DataDecoder.getInstance().sendPacket(MessageBuilder.buildCrossoverFrame(j + 1, SystemPara.getInstance().timeTable[j]));
                    // Run after every change, because moving a frequency index to or from 0 hides
                    // or shows its slope control.
                    CrossoverFragment.this.updateFrontVisibility();
                    // Returning ends the search once the matching control is handled, so each
                    // callback processes at most one entry.
                    return;
                }
            }
        }

        @Override
        public void onStepFinished(StepBtnLinerLayout sll) {
        }
    };
    /**
     * Handles the 2-way page in the same shape as the 4.1 listener, but stores into scaleTable.
     * The HPF and LPF pairing applies only when getVolumeLevel() is 20 or 23. Those are the same
     * levels for which refreshAllValues shows the front LPF controls at 17 and 18.
     */
    StepBtnLinerLayout.OnValueChangeListener xo_2way_volume_listener = new StepBtnLinerLayout.OnValueChangeListener() {
        @Override
        public void onValueChanged(int i, String str, String[] strArr, StepBtnLinerLayout sll) {
            for (int j = 0; j < CrossoverFragment.this.sbll_xo_2way.length; j++) {
                if (sll == CrossoverFragment.this.sbll_xo_2way[j]) {
                    // For any other level, the requested index is stored unchanged, with no
                    // pairing and no cap.
                    if (SystemPara.getInstance().getVolumeLevel() == 20 || SystemPara.getInstance().getVolumeLevel() == 23) {
                        switch (j) {
                            case 3:
                                // HPF frequency is limited by the selected LPF frequency
                                switch (SystemPara.getInstance().scaleTable[17]) {
                                    case 1:
                                        if (i >= 16) {
                                            sll.setValue(16);
                                            i = 16;
                                        }
                                        break;
                                    case 2:
                                        if (i >= 17) {
                                            sll.setValue(17);
                                            i = 17;
                                        }
                                        break;
                                    case 3:
                                        if (i >= 18) {
                                            sll.setValue(18);
                                            i = 18;
                                        }
                                        break;
                                }
                                break;
                            case 17:
                                // LPF frequency skips the values below the HPF frequency
                                switch (SystemPara.getInstance().scaleTable[3]) {
                                    case 17:
                                        switch (i) {
                                            case 1:
                                                if (SystemPara.getInstance().scaleTable[j] <= i) {
                                                    i = 2;
                                                } else {
                                                    i = 0;
                                                }
                                                sll.setValue(i);
                                                break;
                                        }
                                        break;
                                    case 18:
                                        switch (i) {
                                            case 1:
                                            case 2:
                                                if (SystemPara.getInstance().scaleTable[j] <= i) {
                                                    i = 3;
                                                } else {
                                                    i = 0;
                                                }
                                                sll.setValue(i);
                                                break;
                                        }
                                        break;
                                    case 19:
                                        switch (i) {
                                            case 1:
                                            case 2:
                                            case 3:
                                                if (SystemPara.getInstance().scaleTable[j] <= i) {
                                                    i = 4;
                                                } else {
                                                    i = 0;
                                                }
                                                sll.setValue(i);
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                        }
                    }
                    // Stored before sending, so the frame below carries the adjusted index and
                    // updateTwoWayVisibility sees it.
                    SystemPara.getInstance().scaleTable[j] = i;
                    // Indices 0 to 14 map to frame j + 17, giving 17 to 31. Indices 15 to 18 take
                    // 53 to 56. With j + 17 they would have been 32 to 35, which the 3-way page
                    // already uses for its indices 0 to 3.
                    switch (j) {
                        case 15:
                            DataDecoder.getInstance().sendPacket(MessageBuilder.buildCrossoverFrame(53, SystemPara.getInstance().scaleTable[j]));
                            break;
                        case 16:
                            DataDecoder.getInstance().sendPacket(MessageBuilder.buildCrossoverFrame(54, SystemPara.getInstance().scaleTable[j]));
                            break;
                        case 17:
                            DataDecoder.getInstance().sendPacket(MessageBuilder.buildCrossoverFrame(55, SystemPara.getInstance().scaleTable[j]));
                            break;
                        case 18:
                            DataDecoder.getInstance().sendPacket(MessageBuilder.buildCrossoverFrame(56, SystemPara.getInstance().scaleTable[j]));
                            break;
                        default:
                            DataDecoder.getInstance().sendPacket(MessageBuilder.buildCrossoverFrame(j + 17, SystemPara.getInstance().scaleTable[j]));
                            break;
                    }
                    // Refreshes slope visibility for the five frequency and slope pairs on this
                    // page.
                    CrossoverFragment.this.updateTwoWayVisibility();
                    return;
                }
            }
        }

        @Override
        public void onStepFinished(StepBtnLinerLayout sll) {
        }
    };
    /**
     * Handles the 3-way page. The mid HPF and LPF pair at indices 4 and 6 is adjusted for every
     * level. The woofer LPF and HPF pair at 10 and 18 is adjusted with limits that depend on
     * whether getVolumeLevel() is 20 or 23. The value is then stored in freqTable[j] and sent as
     * frame j + 32.
     */
    StepBtnLinerLayout.OnValueChangeListener xo_3way_volume_listener = new StepBtnLinerLayout.OnValueChangeListener() {
        @Override
        public void onValueChanged(int i, String str, String[] strArr, StepBtnLinerLayout sll) {
            for (int j = 0; j < CrossoverFragment.this.sbll_xo_3way.length; j++) {
                if (sll == CrossoverFragment.this.sbll_xo_3way[j]) {
                    switch (j) {
                        case 4:
                            // mid HPF frequency is limited by the selected mid LPF frequency
                            switch (SystemPara.getInstance().freqTable[6]) {
                                case 1:
                                    if (i >= 16) {
                                        sll.setValue(16);
                                        i = 16;
                                    }
                                    break;
                                case 2:
                                    if (i >= 17) {
                                        sll.setValue(17);
                                        i = 17;
                                    }
                                    break;
                                case 3:
                                    if (i >= 18) {
                                        sll.setValue(18);
                                        i = 18;
                                    }
                                    break;
                            }
                            break;
                        case 6:
                            // mid LPF frequency skips the values below the mid HPF frequency
                            switch (SystemPara.getInstance().freqTable[4]) {
                                case 17:
                                    switch (i) {
                                        case 1:
                                            if (SystemPara.getInstance().freqTable[j] <= i) {
                                                i = 2;
                                            } else {
                                                i = 0;
                                            }
                                            sll.setValue(i);
                                            break;
                                    }
                                    break;
                                case 18:
                                    switch (i) {
                                        case 1:
                                        case 2:
                                            if (SystemPara.getInstance().freqTable[j] <= i) {
                                                i = 3;
                                            } else {
                                                i = 0;
                                            }
                                            sll.setValue(i);
                                            break;
                                    }
                                    break;
                                case 19:
                                    switch (i) {
                                        case 1:
                                        case 2:
                                        case 3:
                                            if (SystemPara.getInstance().freqTable[j] <= i) {
                                                i = 4;
                                            } else {
                                                i = 0;
                                            }
                                            sll.setValue(i);
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 10:
                            // woofer LPF frequency skips the values below the woofer HPF frequency
                            if (SystemPara.getInstance().getVolumeLevel() == 20 || SystemPara.getInstance().getVolumeLevel() == 23) {
                                switch (SystemPara.getInstance().freqTable[18]) {
                                    // Example: woofer HPF is 16 and the stored LPF is 5. Stepping
                                    // down to 4 gives 5 > 4, so i becomes 0. From 0, stepping up
                                    // to 1 gives 0 <= 1, so i jumps to 5.
                                    case 13:
                                        switch (i) {
                                            case 1:
                                                if (SystemPara.getInstance().freqTable[j] <= i) {
                                                    i = 2;
                                                } else {
                                                    i = 0;
                                                }
                                                sll.setValue(i);
                                                break;
                                        }
                                        break;
                                    case 14:
                                        switch (i) {
                                            case 1:
                                            case 2:
                                                if (SystemPara.getInstance().freqTable[j] <= i) {
                                                    i = 3;
                                                } else {
                                                    i = 0;
                                                }
                                                sll.setValue(i);
                                                break;
                                        }
                                        break;
                                    case 15:
                                        switch (i) {
                                            case 1:
                                            case 2:
                                            case 3:
                                                if (SystemPara.getInstance().freqTable[j] <= i) {
                                                    i = 4;
                                                } else {
                                                    i = 0;
                                                }
                                                sll.setValue(i);
                                                break;
                                        }
                                        break;
                                    case 16:
                                        switch (i) {
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 4:
                                                if (SystemPara.getInstance().freqTable[j] <= i) {
                                                    i = 5;
                                                } else {
                                                    i = 0;
                                                }
                                                sll.setValue(i);
                                                break;
                                        }
                                        break;
                                    case 17:
                                        switch (i) {
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 4:
                                            case 5:
                                                if (SystemPara.getInstance().freqTable[j] <= i) {
                                                    i = 6;
                                                } else {
                                                    i = 0;
                                                }
                                                sll.setValue(i);
                                                break;
                                        }
                                        break;
                                    case 18:
                                        switch (i) {
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 4:
                                            case 5:
                                            case 6:
                                                if (SystemPara.getInstance().freqTable[j] <= i) {
                                                    i = 7;
                                                } else {
                                                    i = 0;
                                                }
                                                sll.setValue(i);
                                                break;
                                        }
                                        break;
                                    case 19:
                                        switch (i) {
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 4:
                                            case 5:
                                            case 6:
                                            case 7:
                                                if (SystemPara.getInstance().freqTable[j] <= i) {
                                                    i = 8;
                                                } else {
                                                    i = 0;
                                                }
                                                sll.setValue(i);
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // Outside levels 20 and 23, only woofer HPF indices 17 to 19
                                // constrain the LPF, with the lowest allowed LPF at 2 to 4.
                                switch (SystemPara.getInstance().freqTable[18]) {
                                    case 17:
                                        switch (i) {
                                            case 1:
                                                if (SystemPara.getInstance().freqTable[j] <= i) {
                                                    i = 2;
                                                } else {
                                                    i = 0;
                                                }
                                                sll.setValue(i);
                                                break;
                                        }
                                        break;
                                    case 18:
                                        switch (i) {
                                            case 1:
                                            case 2:
                                                if (SystemPara.getInstance().freqTable[j] <= i) {
                                                    i = 3;
                                                } else {
                                                    i = 0;
                                                }
                                                sll.setValue(i);
                                                break;
                                        }
                                        break;
                                    case 19:
                                        switch (i) {
                                            case 1:
                                            case 2:
                                            case 3:
                                                if (SystemPara.getInstance().freqTable[j] <= i) {
                                                    i = 4;
                                                } else {
                                                    i = 0;
                                                }
                                                sll.setValue(i);
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 18:
                            // woofer HPF frequency is limited by the selected woofer LPF frequency
                            if (SystemPara.getInstance().getVolumeLevel() == 20 || SystemPara.getInstance().getVolumeLevel() == 23) {
                                switch (SystemPara.getInstance().freqTable[10]) {
                                    case 1:
                                        if (i >= 12) {
                                            sll.setValue(12);
                                            i = 12;
                                        }
                                        break;
                                    case 2:
                                        if (i >= 13) {
                                            sll.setValue(13);
                                            i = 13;
                                        }
                                        break;
                                    case 3:
                                        if (i >= 14) {
                                            sll.setValue(14);
                                            i = 14;
                                        }
                                        break;
                                    case 4:
                                        if (i >= 15) {
                                            sll.setValue(15);
                                            i = 15;
                                        }
                                        break;
                                    case 5:
                                        if (i >= 16) {
                                            sll.setValue(16);
                                            i = 16;
                                        }
                                        break;
                                    case 6:
                                        if (i >= 17) {
                                            sll.setValue(17);
                                            i = 17;
                                        }
                                        break;
                                    case 7:
                                        if (i >= 18) {
                                            sll.setValue(18);
                                            i = 18;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // Here the cap follows the same k + 15 rule as the mid pair and
                                // the other pages, and LPF indices above 3 set no cap.
                                switch (SystemPara.getInstance().freqTable[10]) {
                                    case 1:
                                        if (i >= 16) {
                                            sll.setValue(16);
                                            i = 16;
                                        }
                                        break;
                                    case 2:
                                        if (i >= 17) {
                                            sll.setValue(17);
                                            i = 17;
                                        }
                                        break;
                                    case 3:
                                        if (i >= 18) {
                                            sll.setValue(18);
                                            i = 18;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                    }
                    // freqTable[j] is written only here, after the switch, which is why the
                    // comparisons above still see the previous index.
                    SystemPara.getInstance().freqTable[j] = i;
                    // j + 32 keeps 3-way frames (32 to 52) after the 4.1 range (1 to 16) and the
                    // 2-way range (17 to 31).
                    DataDecoder.getInstance().sendPacket(MessageBuilder.buildCrossoverFrame(j + 32, SystemPara.getInstance().freqTable[j]));
                    CrossoverFragment.this.updateThreeWayVisibility();
                    return;
                }
            }
        }

        @Override
        public void onStepFinished(StepBtnLinerLayout sll) {
        }
    };

    /**
     * Shows only the page whose index equals SystemPara's errorCode and marks that page's label
     * selected, while hiding and unmarking the others. An errorCode outside 0 to 2 leaves every
     * page hidden and no label selected.
     */
    private void refreshChannelSelection() {
        for (int i = 0; i < 3; i++) {
            if (SystemPara.getInstance().errorCode == i) {
                this.tv_channel[i].setSelected(true);
                this.layout_channel[i].setVisibility(View.VISIBLE);
            } else {
                this.tv_channel[i].setSelected(false);
                this.layout_channel[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each check hides the slope control that belongs to a frequency control when that frequency
     * index is 0. In twoWayStepIds order the pairs are 0/15, 3/4, 7/8, 11/12 and 17/18. The stored
     * slope values are kept; only visibility changes.
     */
    private void updateTwoWayVisibility() {
        if (SystemPara.getInstance().scaleTable[0] == 0) {
            this.sbll_xo_2way[15].setVisibility(View.GONE);
        } else {
            this.sbll_xo_2way[15].setVisibility(View.VISIBLE);
        }
        if (SystemPara.getInstance().scaleTable[3] == 0) {
            this.sbll_xo_2way[4].setVisibility(View.GONE);
        } else {
            this.sbll_xo_2way[4].setVisibility(View.VISIBLE);
        }
        if (SystemPara.getInstance().scaleTable[7] == 0) {
            this.sbll_xo_2way[8].setVisibility(View.GONE);
        } else {
            this.sbll_xo_2way[8].setVisibility(View.VISIBLE);
        }
        if (SystemPara.getInstance().scaleTable[11] == 0) {
            this.sbll_xo_2way[12].setVisibility(View.GONE);
        } else {
            this.sbll_xo_2way[12].setVisibility(View.VISIBLE);
        }
        // refreshAllValues also forces index 18 visible for levels 20 and 23. Because this method
        // runs after that, a front LPF index of 0 still hides it.
        if (SystemPara.getInstance().scaleTable[17] == 0) {
            this.sbll_xo_2way[18].setVisibility(View.GONE);
        } else {
            this.sbll_xo_2way[18].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the same rule to the six 3-way pairs (0/1, 4/5, 6/7, 10/11, 14/15, 18/19): a
     * frequency index of 0 hides the slope at the next index.
     */
    private void updateThreeWayVisibility() {
        if (SystemPara.getInstance().freqTable[0] == 0) {
            this.sbll_xo_3way[1].setVisibility(View.GONE);
        } else {
            this.sbll_xo_3way[1].setVisibility(View.VISIBLE);
        }
        if (SystemPara.getInstance().freqTable[4] == 0) {
            this.sbll_xo_3way[5].setVisibility(View.GONE);
        } else {
            this.sbll_xo_3way[5].setVisibility(View.VISIBLE);
        }
        if (SystemPara.getInstance().freqTable[6] == 0) {
            this.sbll_xo_3way[7].setVisibility(View.GONE);
        } else {
            this.sbll_xo_3way[7].setVisibility(View.VISIBLE);
        }
        if (SystemPara.getInstance().freqTable[10] == 0) {
            this.sbll_xo_3way[11].setVisibility(View.GONE);
        } else {
            this.sbll_xo_3way[11].setVisibility(View.VISIBLE);
        }
        if (SystemPara.getInstance().freqTable[14] == 0) {
            this.sbll_xo_3way[15].setVisibility(View.GONE);
        } else {
            this.sbll_xo_3way[15].setVisibility(View.VISIBLE);
        }
        if (SystemPara.getInstance().freqTable[18] == 0) {
            this.sbll_xo_3way[19].setVisibility(View.GONE);
        } else {
            this.sbll_xo_3way[19].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the same rule to the five 4.1 pairs (0/1, 2/3, 6/7, 8/9, 12/13): a frequency index
     * of 0 hides its slope control.
     */
    private void updateFrontVisibility() {
        if (SystemPara.getInstance().timeTable[0] == 0) {
            this.sbll_xo_41[1].setVisibility(View.GONE);
        } else {
            this.sbll_xo_41[1].setVisibility(View.VISIBLE);
        }
        if (SystemPara.getInstance().timeTable[2] == 0) {
            this.sbll_xo_41[3].setVisibility(View.GONE);
        } else {
            this.sbll_xo_41[3].setVisibility(View.VISIBLE);
        }
        if (SystemPara.getInstance().timeTable[6] == 0) {
            this.sbll_xo_41[7].setVisibility(View.GONE);
        } else {
            this.sbll_xo_41[7].setVisibility(View.VISIBLE);
        }
        if (SystemPara.getInstance().timeTable[8] == 0) {
            this.sbll_xo_41[9].setVisibility(View.GONE);
        } else {
            this.sbll_xo_41[9].setVisibility(View.VISIBLE);
        }
        if (SystemPara.getInstance().timeTable[12] == 0) {
            this.sbll_xo_41[13].setVisibility(View.GONE);
        } else {
            this.sbll_xo_41[13].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up each view once through the static id tables and attaches the shared listeners.
     * Loading the stored values into the controls is done separately by refreshAllValues.
     */
    private void bindViews(View v) {
        LinearLayout layout_main = (LinearLayout) v.findViewById(R.id.layout_main);
        this.layout_warning = (LinearLayout) v.findViewById(R.id.layout_warning);
        this.btn_warning = (Button) v.findViewById(R.id.btn_warning);
        // The warning button shares channel_click. Field initializers run when the fragment is
        // constructed, so the listener already exists here.
        this.btn_warning.setOnClickListener(this.channel_click);
        this.tv_channel = new TextView[3];
        this.layout_channel = new LinearLayout[3];
        // Loop bounds 3, 16, 19 and 21 must equal the lengths of the matching id tables, or the
        // lookup throws ArrayIndexOutOfBoundsException. An id absent from fragment_xover_1 makes
        // findViewById return null, and the next call on it throws NullPointerException.
        for (int i = 0; i < 3; i++) {
            this.tv_channel[i] = (TextView) v.findViewById(channelTextIds[i]);
            this.tv_channel[i].setOnClickListener(this.channel_click);
            this.layout_channel[i] = (LinearLayout) v.findViewById(channelLayoutIds[i]);
        }
        this.tv_41_sub_ch = (TextView) v.findViewById(R.id.tv_41_sub_ch);
        // All 16 controls share one listener instance, which identifies the sender by reference.
        // The array must therefore be filled before any value change arrives.
        this.sbll_xo_41 = new StepBtnLinerLayout[16];
        for (int i2 = 0; i2 < 16; i2++) {
            this.sbll_xo_41[i2] = (StepBtnLinerLayout) v.findViewById(frontStepIds[i2]);
            this.sbll_xo_41[i2].setOnValueChangeListener(this.xo_41_volume_listener);
        }
        this.tv_2way_front_name = (TextView) v.findViewById(R.id.tv_2way_front_name);
        this.sbll_xo_2way = new StepBtnLinerLayout[19];
        for (int i3 = 0; i3 < 19; i3++) {
            this.sbll_xo_2way[i3] = (StepBtnLinerLayout) v.findViewById(twoWayStepIds[i3]);
            this.sbll_xo_2way[i3].setOnValueChangeListener(this.xo_2way_volume_listener);
        }
        this.sbll_xo_3way = new StepBtnLinerLayout[21];
        for (int i4 = 0; i4 < 21; i4++) {
            this.sbll_xo_3way[i4] = (StepBtnLinerLayout) v.findViewById(threeWayStepIds[i4]);
            this.sbll_xo_3way[i4].setOnValueChangeListener(this.xo_3way_volume_listener);
        }
        // Applies the current errorCode so that only one page is visible from the start.
        refreshChannelSelection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_xover_1, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stores the page index first, so refreshChannelSelection, which reads errorCode, shows the
     * new page. Frame 0 carries the index itself. A value outside 0 to 2 is stored and sent as
     * given, and refreshChannelSelection then hides all pages.
     */
    public void selectChannel(int i) {
        SystemPara.getInstance().errorCode = i;
        DataDecoder.getInstance().sendPacket(MessageBuilder.buildCrossoverFrame(0, SystemPara.getInstance().errorCode));
        refreshChannelSelection();
    }

    /**
     * Maps the flag to View.VISIBLE or View.GONE. GONE also removes the layout's space from the
     * parent.
     */
    public void setWarningVisible(boolean visible) {
        int i = View.GONE;
        if (visible) {
            i = View.VISIBLE;
        }
        this.layout_warning.setVisibility(i);
    }

    /**
     * Rebuilds the screen from SystemPara: tab labels and control layout from getVolumeLevel(),
     * control values from the three arrays, then page and slope visibility. It needs bindViews to
     * have run, since every view field is used.
     */
    public void refreshAllValues() {
        // Levels 8 and 15 hide the 2-way and 3-way tab labels and set the subwoofer channel text.
        // Only the labels are hidden; the errorCode check in refreshChannelSelection still decides
        // which page layout shows.
        int volumeLevel = SystemPara.getInstance().getVolumeLevel();
        if (volumeLevel == 8 || volumeLevel == 15) {
            this.tv_channel[1].setVisibility(View.GONE);
            this.tv_channel[2].setVisibility(View.GONE);
            this.tv_41_sub_ch.setText("CH5.CH6");
        } else {
            this.tv_channel[1].setVisibility(View.VISIBLE);
            this.tv_channel[2].setVisibility(View.VISIBLE);
            this.tv_41_sub_ch.setText("CH7");
        }
        // Levels 20 and 23 form the other split. The 4.1 LPF pair is hidden, the 2-way front LPF
        // pair is shown, and the 3-way woofer LPF gets the second item list. This matches the 20
        // and 23 branches in the listeners.
        if (SystemPara.getInstance().getVolumeLevel() == 20 || SystemPara.getInstance().getVolumeLevel() == 23) {
            this.sbll_xo_41[2].setVisibility(View.GONE);
            this.sbll_xo_41[3].setVisibility(View.GONE);
            this.tv_2way_front_name.setText("MIDWOOFER");
            this.sbll_xo_2way[17].setVisibility(View.VISIBLE);
            this.sbll_xo_2way[18].setVisibility(View.VISIBLE);
            // Set before the values are loaded below, so the stored freqTable[10] is applied only
            // after the item list for the current level is in place.
            this.sbll_xo_3way[10].setItemNames(getResources().getStringArray(R.array.array_xover_global_freq_2));
        } else {
            this.sbll_xo_41[2].setVisibility(View.VISIBLE);
            this.sbll_xo_41[3].setVisibility(View.VISIBLE);
            this.tv_2way_front_name.setText("FRONT");
            this.sbll_xo_2way[17].setVisibility(View.GONE);
            this.sbll_xo_2way[18].setVisibility(View.GONE);
            this.sbll_xo_3way[10].setItemNames(getResources().getStringArray(R.array.array_xover_global_freq_1));
        }
        // Values are loaded straight from the arrays without the HPF and LPF adjustments, so
        // whatever SystemPara holds is shown as is. The arrays must hold at least 16, 19 and 21
        // entries.
        for (int i = 0; i < this.sbll_xo_41.length; i++) {
            this.sbll_xo_41[i].setValue(SystemPara.getInstance().timeTable[i]);
        }
        for (int i2 = 0; i2 < this.sbll_xo_2way.length; i2++) {
            this.sbll_xo_2way[i2].setValue(SystemPara.getInstance().scaleTable[i2]);
        }
        for (int i3 = 0; i3 < this.sbll_xo_3way.length; i3++) {
            this.sbll_xo_3way[i3].setValue(SystemPara.getInstance().freqTable[i3]);
        }
        // The visibility passes run last, so they override the fixed visibility settings above
        // wherever a frequency index is 0.
        refreshChannelSelection();
        updateFrontVisibility();
        updateTwoWayVisibility();
        updateThreeWayVisibility();
    }
}
